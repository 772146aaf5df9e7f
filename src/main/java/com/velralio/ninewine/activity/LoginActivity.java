/*
 * Collects a phone number and password, checks them locally, and sends them as query parameters of
 * a JSON request through the shared Volley queue. onClick validates the input first, then calls
 * toLogin, which shows the progress dialog and starts a thread that runs inLogin. The reply is
 * parsed into Msg<User>, and on success the user id is handed to UserUtil.getUserInfo. Each
 * request is tagged with this activity so that onDestroy can cancel whatever is still pending.
 */
package com.velralio.ninewine.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velralio.ninewine.R;
import com.velralio.ninewine.entity.User;
import com.velralio.ninewine.entity.pub.Msg;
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

/*
 * 登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private TextView forgetTv;// 忘记密码
	private Button loginBtn, registerBtn;// 登录、注册按钮
	private EditText telEt, pwdEt;// 电话、密码
	private String tel, pwd;// 电话、密码
	private ToastUtil toast;// 提示
	private PhoneUtil phoneUtil;// 判断手机号码是否正确
	private ProgressDialog progress; //进度条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_login);
		TitleBarStyle.setStyle(LoginActivity.this, View.VISIBLE,
				"登录", null);
		toast = new ToastUtil(LoginActivity.this);
		progress = new MyProgressDialog(LoginActivity.this);
		phoneUtil = new PhoneUtil(LoginActivity.this);
		initViews();
		setOnClicks();
	}

	public void title_right(View v) {
	}

	private void initViews() {// 初始化
		telEt = (EditText) findViewById(R.id.login_tel_et);
		pwdEt = (EditText) findViewById(R.id.login_pwd_et);
		loginBtn = (Button) findViewById(R.id.login_go_btn);
		registerBtn = (Button) findViewById(R.id.login_register_btn);
		forgetTv = (TextView) findViewById(R.id.login_pwd_forget);
	}

	private void setOnClicks() {// 设置点击监听
		loginBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		forgetTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.login_go_btn:// 登录按钮
			tel = telEt.getText().toString();
			pwd = pwdEt.getText().toString();
			// Each check returns at once, so only the first failing field is reported. An empty
			// phone number gets its own toast here, but this branch only returns on a bad format,
			// so any message for that case must come from judgePhoneNums itself.
			if (tel == null || tel.equals("") || tel.length() <= 0) {
				toast.showToast("手机号不能为空！");
				return;
			}
			if (!phoneUtil.judgePhoneNums(tel)) {
				return;
			}
			if (pwd == null || pwd.equals("") || pwd.length() <= 0) {
				toast.showToast("密码不能为空！");
				return;
			}
			toLogin();
			break;
		case R.id.login_register_btn:// 注册按钮
			intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.login_pwd_forget:// 忘记密码
			intent = new Intent(LoginActivity.this, PwdRetrieveActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	
	/**
	 * The progress dialog is shown before the worker thread starts. Only the response and error
	 * listeners in inLogin dismiss it.
	 */
	private void toLogin() {// 登录
		progress.show();
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				inLogin();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
			}).start();
	}

	@SuppressWarnings("unchecked")
	private void inLogin() {// 登录
		// Both values are URL-encoded so that characters such as & or spaces cannot split the
		// query. The log line masks the password by replacing exactly this encoded substring, so
		// both places must encode it the same way.
		String loginUrl = "http://shop.example/appapi/USERAPI.php?action=user_login&username=" + URLEncoder.encode(tel)
				+ "&password=" + URLEncoder.encode(pwd);
		// 日志中不输出密码
		Log.i("test", "loginUrl==" + loginUrl.replace("&password=" + URLEncoder.encode(pwd), "&password=***"));
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(
				StringUtil.preUrl(loginUrl), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject arg0) {
						// The TypeToken keeps the generic argument User, which a plain Msg.class
						// would lose to erasure, so Gson can build the data field as a User.
						Type type = new TypeToken<Msg<User>>() {
						}.getType();
						Log.i("test", "loginJSONObject==" + arg0);
						Gson gson = new Gson();
						Msg<User> msg = gson.fromJson(arg0.toString(), type);
						try {
							// On success only the user's id is used here, and UserUtil.getUserInfo
							// is called with a second argument of 0 to load the rest. On failure
							// the server's own message text is shown.
							if (msg.isSuccess()) {
								User user = msg.getData();
								
								UserUtil userUtil = new UserUtil(LoginActivity.this);
								userUtil.getUserInfo(user.getUser_id(), 0);

								toast.showToast("登录成功！");
							}else{
								toast.showToast(msg.getMsg());
							}
							progress.dismiss();
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError arg0) {
						// The dialog is dismissed and the network-failure toast is shown only when
						// Volley passes a non-null error.
						if (arg0 != null) {
							progress.dismiss();
							toast.showToast("登录失败,请查看网络是否畅通！");
						}
					}
				});
		// Tagging the request with the activity lets onDestroy cancel it through cancelAll with
		// the same tag. The listeners are then not run for a request that is still pending at that
		// point.
		mJsonObjectRequest.setTag(LoginActivity.this);
		VolleyUtil.getQueue(LoginActivity.this).add(mJsonObjectRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VolleyUtil.getQueue(LoginActivity.this).cancelAll(LoginActivity.this);
	}

}
