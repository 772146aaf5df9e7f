/*
 * Edits one text field of the profile, nickname or email, chosen by the "title" extra, with the
 * "content" extra as the starting text. Pressing OK runs updateUserInfo on a worker thread, which
 * queues a Volley GET. The GET carries every profile field, with only the edited one taken from
 * the text box. On success it sets result code 1 for nickname or 3 for email, with the new text in
 * "content", for UserInfoActivity to display. The screen does not close itself, and onDestroy
 * cancels its tagged requests.
 */
package com.velralio.ninewine.mine.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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

public class UserInfoEditActivity extends Activity {

	private EditText contentEt;
	private Button okBtn;
	private String title, content;
	private ProgressDialog progress;
	private User user;
	private String userid;
	private UserUtil userUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 设置自定义标题头
		setContentView(R.layout.activity_mine_userinfo_edit);
		// The title must be present, because initViews and updateUserInfo call equals on it to
		// pick the field being edited.
		title = getIntent().getStringExtra("title");
		TitleBarStyle.setStyle(this, View.VISIBLE, title, null);
		content = getIntent().getStringExtra("content");
		toastUtil = new ToastUtil(UserInfoEditActivity.this);
		userUtil = new UserUtil(UserInfoEditActivity.this);
		user = userUtil.getUser();
		userid = user.getUser_id();
		initViews();
	}

	private void initViews() {
		progress = new MyProgressDialog(UserInfoEditActivity.this);
		contentEt = (EditText) findViewById(R.id.mine_userinfo_edit_et);
		okBtn = (Button) findViewById(R.id.mine_userinfo_edit_ok_btn);
		contentEt.setText(content);
		// Only the email title switches the keyboard to email input; the nickname keeps the
		// layout's input type.
		if (title.equals("邮箱")) {
			contentEt.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				postUpdateUser();
			}
		});
	}

	public void title_right(View view) {
	}

	/**
	 * 修改个人信息线程
	 * 
	 */
	private void postUpdateUser() {
		progress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				updateUserInfo();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 修改个人信息，创建请求并加入请求队列
	 */
	private void updateUserInfo() {
		/**
		 * 创建请求,提交修改用户信息
		 */
		String url = "";
		// Each branch sends all fields and swaps in the edited text for its own field,
		// URL-encoded. Any other title leaves the URL empty.
		if (title.equals("昵称")) {
			url = "http://shop.example/appapi/USERAPI.php?action=update_zl&user_id="
					+ user.getUser_id()
					+ "&user_name="
					+ user.getUser_name()
					+ "&name="
					+ URLEncoder.encode(contentEt.getText().toString())
					+ "&sex="
					+ user.getSex()
					+ "&birthday="
					+ user.getBirthday()
					+ "&email="
					+ URLEncoder.encode(user.getEmail());
			Log.i("test", "userNicknameUrl==" + url);
		} else if (title.equals("邮箱")) {
			url = "http://shop.example/appapi/USERAPI.php?action=update_zl&user_id="
					+ user.getUser_id()
					+ "&user_name="
					+ user.getUser_name()
					+ "&name="
					+ URLEncoder.encode(user.getName())
					+ "&sex="
					+ user.getSex()
					+ "&birthday="
					+ user.getBirthday()
					+ "&email="
					+ URLEncoder.encode(contentEt.getText().toString());
			Log.i("test", "userEmailUrl==" + url);
		}
		JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(url), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Type type = new TypeToken<Msg<String>>() {}.getType();
						Log.i("test", "updateInfoJSONObject==" + response);
						Gson gson = new Gson();
						Msg<String> msgString = gson.fromJson(
								response.toString(), type);
						try {
							// The result intent is set only on success, with the code
							// UserInfoActivity checks for. A non-success reply shows nothing but
							// still closes the progress dialog. An exception while handling the
							// reply shows the network-failure toast.
							if (msgString.isSuccess()) {
								Intent intent = new Intent(
										UserInfoEditActivity.this,
										UserInfoActivity.class);
								intent.putExtra("content", contentEt.getText()
										.toString());
								if (title.equals("昵称")) {
									setResult(1, intent);
								} else if (title.equals("邮箱")) {
									setResult(3, intent);
								}
								userUtil.getUserInfo(userid, 0);
								toastUtil.showToast(title + "修改成功！");
							}
							progress.dismiss();
						} catch (Exception e) {
							progress.dismiss();
							toastUtil.showToast("用户信息更新失败,请查看网络是否畅通！");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (arg0 != null) {
							toastUtil.showToast("用户信息更新失败,请查看网络是否畅通！");
						}
						progress.dismiss();
					}
				});
		// 给请求添加TAG标签
		request.setTag(this);
		// 将请求加入全局队列中
		VolleyUtil.getQueue(UserInfoEditActivity.this).add(request);
	}

	private ToastUtil toastUtil;

	/**
	 * Cancels every queued Volley request tagged with this activity, so no listener runs after the
	 * screen is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 在activity执行onDestroy时执行mQueue.cancelAll(TAG)，撤销所有请求。
		VolleyUtil.getQueue(UserInfoEditActivity.this).cancelAll(this);
	}
}
