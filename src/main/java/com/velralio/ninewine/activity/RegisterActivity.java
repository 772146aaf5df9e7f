/*
 * Registers a new account by phone number in two network steps. Tapping the code button checks the
 * number, sends a sendcode request through the shared Volley queue, and starts a background
 * countdown that drives the button label through the handler. A successful reply stores the
 * returned code in msg. Tapping register checks each field, compares the typed code with msg and
 * sends the register request, closing the screen on success. Both requests are tagged with the
 * activity so that onDestroy can cancel them.
 */
package com.velralio.ninewine.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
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
import com.velralio.ninewine.util.PhoneUtil;
import com.velralio.ninewine.util.StringUtil;
import com.velralio.ninewine.util.ToastUtil;
import com.velralio.ninewine.util.VolleyUtil;
import com.velralio.ninewine.view.TitleBarStyle;

import java.lang.reflect.Type;
import java.net.URLEncoder;

import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {

	private EditText telEt, verificationEt, pwdEt;
	private Button verificationBtn, registerBtn;
	/**
	 * msg holds the code from the last successful sendcode reply. It stays null until such a reply
	 * arrives, so before that every register attempt fails the code comparison.
	 */
	private String tel, verification, pwd, msg;
	/**
	 * Seconds left before a code can be requested again. The countdown thread lowers it and the
	 * handler's what 0 branch resets it to 60.
	 */
	private int i = 60;
	private PhoneUtil phoneUtil;
	private ToastUtil toastUtil;
	private Gson gson = new Gson();
	/**
	 * The anonymous TypeToken subclass keeps the generic argument, so Gson builds a Msg<String>
	 * rather than a raw Msg.
	 */
	private Type type = new TypeToken<Msg<String>>() {
	}.getType();
	/**
	 * Created on the UI thread while the activity is built, so its messages run there and may
	 * touch the button. what 1 redraws the label with the current i, and what 0 restores the
	 * button.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				verificationBtn.setText("重新发送(" + i + ")");
			} else if (msg.what == 0) {
				verificationBtn.setText("获取验证码");
				verificationBtn.setClickable(true);
				i = 60;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_register);
		TitleBarStyle.setStyle(this, View.VISIBLE, "注册", null);
		phoneUtil = new PhoneUtil(this);
		toastUtil = new ToastUtil(this);
		initViews();
		setOnClicks();
	}

	public void title_right(View v) {
	}

	private void initViews() {
		pwdEt = (EditText) findViewById(R.id.register_pwd_et);
		telEt = (EditText) findViewById(R.id.register_tel_et);
		verificationEt = (EditText) findViewById(R.id.register_verification_et);
		verificationBtn = (Button) findViewById(R.id.register_get_verification_btn);
		registerBtn = (Button) findViewById(R.id.register_go_btn);
	}

	private void setOnClicks() {
		verificationBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_get_verification_btn:
			tel = telEt.getText().toString();
			Log.i("test", "电话==" + tel);
			if (tel == null || tel.equals("") || tel.length() <= 0) {
				toastUtil.showToast("手机号不能为空！");
			} else {
				// A number that fails judgePhoneNums is dropped with no toast. Only a passing
				// number sends a request and locks the button.
				if (phoneUtil.judgePhoneNums(tel)) {
					getVerification();
					// The button stays unclickable until the countdown thread posts what 0, which
					// stops repeat requests during the wait.
					verificationBtn.setClickable(false);
					verificationBtn.setText("重新发送(" + i + ")");
					// Countdown: tick once per second until the resend button is enabled again
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Worked through, i runs from 60 down to 1, posting one label update
							// and sleeping a second at each step. The button stays locked for
							// about 60 seconds before what 0 is posted.
							for (; i > 0; i--) {
								handler.sendEmptyMessage(1);
								if (i <= 0) {
									break;
								}
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							handler.sendEmptyMessage(0);
						}
					}).start();
				}
			}
			break;
		case R.id.register_go_btn:
			pwd = pwdEt.getText().toString();
			tel = telEt.getText().toString();
			verification = verificationEt.getText().toString();
			if (tel == null || tel.equals("") || tel.length() <= 0) {
				toastUtil.showToast("手机号不能为空！");
			} else if (verification == null || verification.equals("")
					|| verification.length() <= 0) {
				toastUtil.showToast("验证码不能为空！");
			} else if (!verification.equals(msg))
				toastUtil.showToast("验证码输入错误！");
			else if (pwd == null || pwd.equals("") || pwd.length() <= 0)
				toastUtil.showToast("密码不能为空！");
			else
				register();
			break;
		default:
			break;
		}
	}

	private void getVerification() {
		String verificationUrl = "http://shop.example/appapi/USERAPI.php"
				+ "?action=sendcode&mobile=" + telEt.getText().toString();
		Log.i("test", "verificationUrl==" + verificationUrl);
		JsonObjectRequest request = new JsonObjectRequest(
				StringUtil.preUrl(verificationUrl), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObj) {
						Log.i("test", "verificationJSONObject==" + jsonObj);
						// The reply is parsed with the shared type field. When the reply's success
						// flag is false, the server's message is shown instead of a code being
						// stored.
						Msg<String> msgString = gson.fromJson(
								jsonObj.toString(), type);
						try {
							if (msgString.isSuccess()) {
								msg = msgString.getMsg();
								Log.i("test", "msg==" + msg);
							} else {
								toastUtil.showToast(msgString.getMsg());
							}
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (arg0 != null)
							toastUtil.showToast("短信验证失败,请查看网络是否畅通！");
					}
				});
		// Tagging with the activity lets onDestroy cancel this request together with the register
		// request.
		request.setTag(this);
		VolleyUtil.getQueue(this).add(request);
	}

	private void register() {
		// The phone number is encoded once and reused for user_name, mobile and name, so all three
		// parameters carry the same value.
		String encodedTel = URLEncoder.encode(tel);
		String registerUrl = "http://shop.example/appapi/USERAPI.php" + "?action=user_register"
				+ "&user_name=" + encodedTel + "&password=" + URLEncoder.encode(pwd) + "&mobile="
				+ encodedTel + "&name=" + encodedTel + "&code=" + URLEncoder.encode(verification);
		// The password is left out of the log
		Log.i("test", "registerUrl==" + registerUrl.substring(0, registerUrl.indexOf("&password=")));
		JsonObjectRequest request = new JsonObjectRequest(
				StringUtil.preUrl(registerUrl), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObj) {
						Type type = new TypeToken<Msg<User>>() {
						}.getType();
						Log.i("test", "registerJSONObject==" + jsonObj);
						Gson gson = new Gson();
						Msg<User> msg = gson.fromJson(jsonObj.toString(), type);
						try {
							// On success the activity finishes and closes the screen. Otherwise
							// the server's message is shown and the user stays on the form.
							if (msg.isSuccess()) {
								toastUtil.showToast("注册成功！");
								finish();
							} else {
								toastUtil.showToast(msg.getMsg());
							}
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (arg0 != null)
							toastUtil.showToast("注册失败,请查看网络是否畅通！");
					}
				});
		request.setTag(this);
		VolleyUtil.getQueue(this).add(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every queued or running request tagged with this activity, so no callback shows
		// a toast or calls finish after the screen is gone.
		VolleyUtil.getQueue(this).cancelAll(this);
	}
}
