/*
 * Resets a password by phone. The user asks for an SMS code, waits out a countdown on the resend
 * button, then submits the phone number, the code and the new password twice. getVerification
 * stores the code returned in the server's msg field, and the finish button compares the typed
 * code with it before findPwd sends the update. The countdown thread and the Handler share the
 * field i: the thread counts it down and the Handler draws the current value on the main thread.
 * Requests are tagged with the activity so onDestroy can cancel those still pending.
 */
package com.velralio.ninewine.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velralio.ninewine.R;
import com.velralio.ninewine.util.PhoneUtil;
import com.velralio.ninewine.util.StringUtil;
import com.velralio.ninewine.util.ToastUtil;
import com.velralio.ninewine.util.VolleyUtil;
import com.velralio.ninewine.view.TitleBarStyle;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 密码找回
 *
 */
public class PwdRetrieveActivity extends Activity implements View.OnClickListener{

	private EditText telEt, verificationEt, pwdEt, pwdAgainEt;// 手机号码、验证码、密码、确认密码
	private Button verificationBtn, okBtn;
	private PhoneUtil phoneUtil;
	private ToastUtil toastUtil;
	/**
	 * msg holds the code from the last successful code response and is null until one arrives.
	 */
	private String tel, verification, pwd, pwdAgain, msg;
	/**
	 * Seconds left on the resend countdown. It starts at 60, and the Handler sets it to 30 when a
	 * countdown ends, so later countdowns start from 30.
	 */
	private int i = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_pwd_retrieve);
		TitleBarStyle.setStyle(PwdRetrieveActivity.this, View.VISIBLE,
				"忘记密码", null);
		phoneUtil = new PhoneUtil(PwdRetrieveActivity.this);
		toastUtil = new ToastUtil(PwdRetrieveActivity.this);
		initViews();
		setOnClicks();
	}
	
	public void title_right(View v) {
	}
	
	private void initViews() {// 初始化
		telEt = (EditText) findViewById(R.id.pwd_retrieve_tel_et);
		verificationEt = (EditText) findViewById(R.id.pwd_retrieve_verification_et);
		pwdEt = (EditText) findViewById(R.id.pwd_retrieve_pwd_et);
		pwdAgainEt = (EditText) findViewById(R.id.pwd_retrieve_pwd_again_et);
		verificationBtn = (Button) findViewById(R.id.pwd_retrieve_get_verification_btn);
		okBtn = (Button) findViewById(R.id.pwd_retrieve_go_btn);
	}
	
	private void setOnClicks() {// 设置点击监听
		verificationBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pwd_retrieve_get_verification_btn:// 获取验证码按钮
			tel = telEt.getText().toString();
			Log.i("test","电话=="+tel);
			if (tel == null || tel.equals("") || tel.length() <= 0) {
				toastUtil.showToast("手机号不能为空！");
				return;
			}
			if (!phoneUtil.judgePhoneNums(tel)) {
				return;
			}
			// The request and the countdown start only after the phone number passes both checks.
			getVerification();

			// The button is made unclickable before the thread starts, so it cannot be pressed
			// again until message 0 restores it.
			verificationBtn.setClickable(false);
			//设置验证码按钮为倒计时重新发送
			verificationBtn.setText("重新发送(" + i + ")");
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Each pass posts message 1 and then sleeps one second, so starting from 60
					// the loop runs about a minute. When i reaches 0 the loop ends and message 0
					// is sent.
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
			break;
		case R.id.pwd_retrieve_go_btn:// 完成按钮
			pwd = pwdEt.getText().toString();
			pwdAgain = pwdAgainEt.getText().toString();
			tel = telEt.getText().toString();
			verification = verificationEt.getText().toString();
			//手机号判断
			if (tel == null || tel.equals("") || tel.length() <= 0) {
				toastUtil.showToast("手机号不能为空！");
				return;
			}
			// 验证码判断
			if (verification == null || verification.equals("")
					|| verification.length() <= 0) {
				toastUtil.showToast("验证码不能为空！");
				return;
			}
			// The typed code must equal the stored msg exactly. If no code response has succeeded
			// yet, msg is null and this check always fails.
			if (!verification.equals(msg)) {
				toastUtil.showToast("验证码输入错误！");
				return;
			}
			// 密码判断
			if (pwd == null || pwd.equals("") || pwd.length() <= 0) {
				toastUtil.showToast("密码不能为空！");
				return;
			}
			// 密码判断
			if (pwdAgain == null || pwdAgain.equals("") || pwdAgain.length() <= 0) {
				toastUtil.showToast("请再次输入密码！");
				return;
			}
			//两次输入密码判断
			if (!pwd.equals(pwdAgain)) {
				toastUtil.showToast("两次密码输入不一致！");
				return;
			}
			//找回密码
			findPwd();
			break;
		default:
			break;
		}
	}

	/**
	 * Being an activity field, the Handler is created on the main thread, so handleMessage runs
	 * there and may update the button. It reads i when the message is handled, not when it was
	 * sent.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				verificationBtn.setText("重新发送(" + i + ")");
			} else if (msg.what == 0) {
				verificationBtn.setText("获取验证码");
				verificationBtn.setClickable(true);
				i = 30;
			}
		}
	};
	
	private void getVerification(){// 获取验证码
		String verificationUrl = "http://shop.example/appapi/USERAPI.php?action=sendcodeupdate&mobile="
				+telEt.getText().toString();
		Log.i("test","verificationUrl=="+verificationUrl);
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(StringUtil
				.preUrl(verificationUrl), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				try {
					Log.i("test","JSONObject=="+arg0);
					// Boolean.valueOf yields true only for the string "true", ignoring case; any
					// other value takes the failure branch. A missing key throws JSONException,
					// which the empty catch drops without a toast.
					if (Boolean.valueOf(arg0.getString("success"))) {
						msg =  arg0.getString("msg");
						Log.i("test","msg=="+msg);
					}else{
						toastUtil.showToast(arg0.getString("msg"));
					}
				} catch (Exception e) {
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError arg0) {
				if (arg0 != null) {
					toastUtil.showToast("短信验证失败,请查看网络是否畅通！");
				}
			}
		});
		mJsonObjectRequest.setTag(this);
		VolleyUtil.getQueue(this).add(mJsonObjectRequest);
	}
	
	private void findPwd(){// 找回密码
		// tel, verification and pwd are the values read in onClick, URL-encoded here. The log line
		// masks the password by replacing this exact encoded substring.
		String pwdUrl = "http://shop.example/appapi/USERAPI.php?action=user_update&mobile="
				+URLEncoder.encode(tel)+"&code="+URLEncoder.encode(verification)+"&password="+URLEncoder.encode(pwd);
		// 日志中不输出密码
		Log.i("test","pwdUrl=="+pwdUrl.replace("&password="+URLEncoder.encode(pwd), "&password=***"));
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(StringUtil
				.preUrl(pwdUrl), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				try {
					Log.i("test","JSONObject=="+arg0);
					// On success the activity finishes itself; otherwise the server's message is
					// appended to the failure toast.
					if (Boolean.valueOf(arg0.getString("success"))) {
						toastUtil.showToast("修改成功！");
						PwdRetrieveActivity.this.finish();
					}else{
						toastUtil.showToast("修改失败！"+arg0.getString("msg"));
					}
				} catch (Exception e) {
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError arg0) {
				if (arg0 != null) {
					toastUtil.showToast("密码找回失败,请查看网络是否畅通！");
				}
			}
		});
		mJsonObjectRequest.setTag(this);
		VolleyUtil.getQueue(this).add(mJsonObjectRequest);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every request tagged with this activity, so their listeners are not run after
		// the activity is destroyed.
		VolleyUtil.getQueue(this).cancelAll(this);
	}

}
