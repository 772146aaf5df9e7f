/*
 * Lets the signed-in user change their password. The three fields are validated on click, then a
 * background thread enqueues a Volley update_pw request carrying the user id and the URL-encoded
 * old and new passwords. The user is loaded from UserUtil once in onCreate, and the click handler
 * stores the entered passwords in fields that updateUserPwd later reads. On success the user info
 * is reloaded through UserUtil, and the server's message is shown in both outcomes; onDestroy
 * cancels requests tagged with the activity.
 */
package com.velralio.ninewine.mine.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velralio.ninewine.R;
import com.velralio.ninewine.entity.User;
import com.velralio.ninewine.entity.pub.Msg;
import com.velralio.ninewine.util.StringUtil;
import com.velralio.ninewine.util.ToastUtil;
import com.velralio.ninewine.util.UserUtil;
import com.velralio.ninewine.util.VolleyUtil;
import com.velralio.ninewine.view.MyProgressDialog;
import com.velralio.ninewine.view.TitleBarStyle;

import java.lang.reflect.Type;
import java.net.URLEncoder;

import org.json.JSONObject;

public class PwdModifyActivity extends Activity {
	private EditText oldEt,newEt,new2Et;//旧、新、再次输入的密码
	private Button okBtn;
	private String oldPwd;
	private String newPwd;
	private String new2Pwd;
	
	private ToastUtil toastUtil;
	private ProgressDialog progress;
	private String pwd;

	private UserUtil userUtil;
	private User user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.activity_mine_modify_pwd);
		TitleBarStyle.setStyle(this, View.VISIBLE, "修改密码", null);
		
		toastUtil=new ToastUtil(PwdModifyActivity.this);
		progress=new MyProgressDialog(this);
		userUtil=new UserUtil(PwdModifyActivity.this);
		// Read once here; updateUserPwd uses its id both for the request and for the refresh after
		// success.
		user=userUtil.getUser();
		
		initViews();
	}

	private void initViews() {
		oldEt=(EditText)findViewById(R.id.mine_modify_pwd_old_et);
		newEt=(EditText)findViewById(R.id.mine_modify_pwd_new_et);
		new2Et=(EditText)findViewById(R.id.mine_modify_pwd_new2_et);
		okBtn=(Button)findViewById(R.id.mine_modify_pwd_ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oldPwd=oldEt.getText().toString();
				newPwd=newEt.getText().toString();
				new2Pwd=new2Et.getText().toString();
				
				// Checks run in order (old, new, confirm, match), and each failure shows a toast
				// and stops. getText().toString() does not give null, so the empty-string test is
				// what rejects blank input.
				if(oldPwd==null||oldPwd.equals("")||oldPwd.length()<=0){
					toastUtil.showToast("请输入旧密码！");
				}else{
					if(newPwd==null||newPwd.equals("")||newPwd.length()<=0){
						toastUtil.showToast("请输入新密码！");
					}else{
						if(new2Pwd==null||new2Pwd.equals("")||new2Pwd.length()<=0){
							toastUtil.showToast("请再次输入新密码！");
						}else{
							if(!newPwd.equals(new2Pwd)){
								toastUtil.showToast("两次密码不一致！");
								// Only the confirmation field is cleared on mismatch, so the user
								// re-enters just the second copy.
								new2Et.setText("");
							}else{
								postDatas();
							}
						}
						
					}
				}
			}
		});
	}

	public void title_right(View view){}
	
	private void postDatas() {
		progress.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The Looper is quit before loop(), so the thread ends once updateUserPwd has
				// enqueued the request.
				Looper.prepare();
				updateUserPwd();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	private void updateUserPwd(){
	// URLEncoder.encode without a charset uses the platform default; user.getUser_id() is appended
	// as is.
	String url = "http://shop.example/appapi/USERAPI.php?action=update_pw&user_id="+user.getUser_id()+"&oldpassword="+URLEncoder.encode(oldPwd)+"&newspassword="+URLEncoder.encode(newPwd);
	// passwords are left out of the log
	Log.i("test", "userPwdUrl=="+url.substring(0, url.indexOf("&oldpassword=")));
	JsonObjectRequest json=new JsonObjectRequest(StringUtil.preUrl(url), null, new Response.Listener<JSONObject>() {
		@SuppressWarnings("unchecked")
		@Override
		public void onResponse(JSONObject response) {
			Type type=new TypeToken<Msg<String>>(){}.getType();
			Log.i("test", "userPwdJSONObject=="+response);
			Gson gson=new Gson();
			Msg<String> msg=gson.fromJson(response.toString(), type);
			try {
				if(msg.isSuccess()){
					// After the server accepts the change, reloads the user info for this id
					// through UserUtil.
					userUtil.getUserInfo(user.getUser_id(),0);
				}
				// Shows the server's own message, whether or not the change succeeded.
				toastUtil.showToast(msg.getMsg());
				progress.dismiss();
			} catch (Exception e) {
			}
		}
	}, new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// The dialog closes even when error is null; only the toast depends on it.
			if(error!=null){
				toastUtil.showToast("密码修改失败,请查看网络是否畅通！");
			}
			progress.dismiss();
		}
	});
		json.setTag(this);
		VolleyUtil.getQueue(PwdModifyActivity.this).add(json);
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Drops pending requests tagged with this activity so no callback touches it after
		// destruction.
		VolleyUtil.getQueue(PwdModifyActivity.this).cancelAll(this);
	}
}
