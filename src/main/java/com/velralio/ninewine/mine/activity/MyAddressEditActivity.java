/*
 * Adds a new shipping address or modifies an existing one, depending on whether the title extra
 * equals the modify title. onCreate prefills name and phone from the current user; in modify mode
 * it then overwrites all fields from the Address passed in the intent. The area text can be set by
 * ManualLocateActivity's result or by a "LocateSearchActivity" broadcast. That broadcast is caught
 * by a receiver registered on the application context and released in onDestroy. The confirm
 * button validates input, then a background thread queues a Volley GET to the add or edit action,
 * and a successful reply closes the screen.
 */
package com.velralio.ninewine.mine.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velralio.ninewine.R;
import com.velralio.ninewine.entity.Address;
import com.velralio.ninewine.entity.pub.Msg;
import com.velralio.ninewine.home.activity.ManualLocateActivity;
import com.velralio.ninewine.util.PhoneUtil;
import com.velralio.ninewine.util.StringUtil;
import com.velralio.ninewine.util.ToastUtil;
import com.velralio.ninewine.util.UserUtil;
import com.velralio.ninewine.util.VolleyUtil;
import com.velralio.ninewine.view.MyProgressDialog;
import com.velralio.ninewine.view.TitleBarStyle;

import java.lang.reflect.Type;
import java.net.URLEncoder;

import org.json.JSONObject;

public class MyAddressEditActivity extends Activity implements View.OnClickListener{
	private String title,username,tel,area,address;
	/**
	 * Tracks the default-address toggle. It mirrors the selected state of defaultIv and is sent as
	 * is_default 1 or 0.
	 */
	private boolean state=false;
	
	private PhoneUtil phoneUtil;
	private ToastUtil toastUtil;
	private UserUtil userUtil;
	
	private LinearLayout areaLl;
	private EditText nameEt,telEt,addressEt;
	private ImageView defaultIv;
	private TextView areaTv;
	private Button postBtn;
	private MyProgressDialog progress;
	
	private Address addressInfo;
	/**
	 * Set only in modify mode, from the passed Address. In add mode it stays 0 and is not sent.
	 */
	private int addressid;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_mine_address_edit);
		progress=new MyProgressDialog(this);
		phoneUtil=new PhoneUtil(this);
		toastUtil=new ToastUtil(this);
		userUtil=new UserUtil(this);
		title=getIntent().getStringExtra("title");
		TitleBarStyle.setStyle(this, View.VISIBLE, title, null);
		initViews();
		setOnClicks();
		// Modify mode runs after initViews, so the user's own name and phone set there are
		// replaced by the address's values.
		if(title.equals("地址修改")){
			addressInfo=(Address) getIntent().getSerializableExtra("address");
			initDatas();
		}
		IntentFilter filter = new IntentFilter("LocateSearchActivity");
		// The receiver is registered on the application context, so it must be unregistered on
		// that same context, as onDestroy does.
		getApplicationContext().registerReceiver(broadcastReceiver, filter);
	}
	
	public void title_right(View view){
		
	}
	
	private void initViews(){
		areaLl=(LinearLayout) findViewById(R.id.shopping_address_edit_area_ll);
		nameEt=(EditText) findViewById(R.id.shopping_address_edit_name_et);
		telEt=(EditText) findViewById(R.id.shopping_address_edit_tel_et);
		addressEt=(EditText) findViewById(R.id.shopping_address_edit_address_et);
		areaTv=(TextView) findViewById(R.id.shopping_address_edit_city_tv);
		defaultIv=(ImageView) findViewById(R.id.shopping_address_edit_address_choose_iv);
		postBtn=(Button) findViewById(R.id.shopping_address_edit_ok_btn);
		nameEt.setText(userUtil.getUser().getName());
		telEt.setText(userUtil.getUser().getMobile_phone());
	}
	
	private void setOnClicks(){
		areaLl.setOnClickListener(this);
		defaultIv.setOnClickListener(this);
		postBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.shopping_address_edit_area_ll :
				Intent intent=new Intent(MyAddressEditActivity.this,ManualLocateActivity.class);
				// Uses request code 100. onActivityResult checks only the result code, which must
				// also be 100.
				startActivityForResult(intent,100);
				break;
				
			case R.id.shopping_address_edit_address_choose_iv :
				state=!state;
				defaultIv.setSelected(state);
				break;
				
			case R.id.shopping_address_edit_ok_btn :
				// Name, area and detail are URL-encoded before the checks. Encoding keeps an empty
				// string empty, so the emptiness checks still work. The phone is used as typed.
				username=URLEncoder.encode(nameEt.getText().toString());
				tel=telEt.getText().toString();
				area=URLEncoder.encode(areaTv.getText().toString());
				address=URLEncoder.encode(addressEt.getText().toString());
				
				if(username==null|| username.equals("") || username.length()<= 0){
					toastUtil.showToast("联系人不能为空！");
				}else if (tel == null || tel.equals("") || tel.length() <=0) {
					toastUtil.showToast("手机号不能为空！");
				}else if(phoneUtil.judgePhoneNums(tel)) {
					if(address==null|| address.equals("") || address.length()<= 0){
						toastUtil.showToast("详细门牌不能为空！");
					}else{
						postUserAddress();
					}
				}
				break;
		}
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        // Any other result code leaves the area text untouched.
        if(resultCode==100){
        	String address=data.getStringExtra("address");
        	areaTv.setText(address);
        }
	}
    
    private void initDatas(){
    	addressid=addressInfo.getAddress_id();
    	nameEt.setText(addressInfo.getConsignee());
    	telEt.setText(addressInfo.getMobile());
    	// The area text keeps its layout default when the stored area is null or empty.
    	if(addressInfo.getCs()!=null && !addressInfo.getCs().equals("") && addressInfo.getCs().length()!=0){
    		areaTv.setText(addressInfo.getCs());
    	}
    	addressEt.setText(addressInfo.getDz());
    	// Only is_default 1 turns the toggle on; any other value leaves it off.
    	if(addressInfo.getIs_default()==1){
    		state=true;
    		defaultIv.setSelected(true);
    	}
    }
    
    private void postUserAddress(){
    	progress.show();
    	// The thread prepares a Looper, queues the request and quits the looper before loop(), so
    	// loop() returns at once. The reply is handled by the Volley listeners.
    	new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				postAddress();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
    }
    
    private void postAddress(){
    	int isdefault=0;
    	if(state)
    		isdefault=1;
    	String addressEditUrl;
    	// Modify sends address_id to the edit action, and add omits it. In both, a toggle that is
    	// on ends the URL with is_default=1.
    	if(title.equals("地址修改")){
    		addressEditUrl="http://shop.example/appapi/USERAPI.php?action=edit_address&user_id="+userUtil.getUser().getUser_id()+"&address_id="+addressid+"&consignee="+username+"&mobile="+tel+"&cs="+area+"&dz="+address+"&is_default="+isdefault;
    	}else{
    		addressEditUrl="http://shop.example/appapi/USERAPI.php?action=add_address&user_id="+userUtil.getUser().getUser_id()+"&consignee="+username+"&mobile="+tel+"&cs="+area+"&dz="+address+"&is_default="+isdefault;
    	}
		Log.i("test", "addressEditUrl==" + addressEditUrl);
		JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(addressEditUrl), null,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						Type type = new TypeToken<Msg<String>>() {}.getType();
						Log.i("test", "addressEditJSONObject==" + response);
						Gson gson = new Gson();
						Msg<String> msg = gson.fromJson(response.toString(),type);
						try {
							// On success the server message is shown and the screen closes. On
							// failure no message is shown here; only the dialog is dismissed.
							if (msg.isSuccess()) {
								toastUtil.showToast(msg.getMsg());
								finish();
							} 
							progress.dismiss();
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						// Any error shows a fixed hint, and the dialog is dismissed in every error
						// case.
						if(error!=null)
							toastUtil.showToast("地址编辑失败,请查看网络是否畅通！");
						progress.dismiss();
					}
				});
		request.setTag(this);
		VolleyUtil.getQueue(this).add(request);
    }
    
    BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast's "address" extra replaces the area text, the same way as the
			// activity-result path.
			String address=intent.getStringExtra("address");
			areaTv.setText(address);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the receiver and cancels requests tagged with this activity so neither calls
		// back into a finished screen.
		getApplicationContext().unregisterReceiver(broadcastReceiver);
		VolleyUtil.getQueue(this).cancelAll(this);
	}

}
