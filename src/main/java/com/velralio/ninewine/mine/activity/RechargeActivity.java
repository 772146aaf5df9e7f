/*
 * Tops up the logged-in user's balance. It loads and shows the current balance on start. When the
 * amount field is non-empty, it first runs PaymentService.pay and registers the recharge with the
 * server only if the listener reports paid. After a successful registration it clears the field,
 * reloads the balance and calls userUtil.getUserInfo. Every request is tagged with the activity so
 * onDestroy can cancel them all.
 */
package com.velralio.ninewine.mine.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import billing.PaymentService;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velralio.ninewine.R;
import com.velralio.ninewine.entity.pub.Msg;
import com.velralio.ninewine.util.HttpUrls;
import com.velralio.ninewine.util.StringUtil;
import com.velralio.ninewine.util.ToastUtil;
import com.velralio.ninewine.util.UserUtil;
import com.velralio.ninewine.util.VolleyUtil;
import com.velralio.ninewine.view.MyProgressDialog;
import com.velralio.ninewine.view.TitleBarStyle;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * 账户充值页面
 */
public class RechargeActivity extends Activity {
	private TextView moneyTv;// 余额
	private EditText amountEt;// 充值金额
	private Button okBtn;
	private String userid;
	private ToastUtil toastUtil;
	private MyProgressDialog progress;
	private UserUtil userUtil;
	private Gson gson = new Gson();
	/**
	 * TypeToken keeps the generic Msg<String> type, which a plain class literal would lose to
	 * erasure, so Gson can fill data as a String.
	 */
	private Type stringType = new TypeToken<Msg<String>>() {
	}.getType();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_mine_recharge);
		TitleBarStyle.setStyle(this, View.VISIBLE, "充值", null);
		toastUtil = new ToastUtil(this);
		progress = new MyProgressDialog(this);
		userUtil = new UserUtil(this);
		userid = userUtil.getUser().getUser_id();
		moneyTv = (TextView) findViewById(R.id.mine_recharge_money_tv);
		amountEt = (EditText) findViewById(R.id.mine_recharge_amount_et);
		okBtn = (Button) findViewById(R.id.mine_recharge_ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Final so the anonymous payment listener can capture it.
				final String amount = amountEt.getText().toString();
				// Only an exactly empty field is stopped here; any other text goes to payment and
				// into the URL as typed.
				if (amount.equals("")) {
					toastUtil.showToast("请输入充值金额！");
					return;
				}
				// 先由支付服务付款，付款成功后再向服务器登记充值
				PaymentService.pay(RechargeActivity.this, amount, new PaymentService.PaymentListener() {
					@Override
					public void onResult(boolean paid) {
						if (paid) {
							recharge(amount);
						} else {
							toastUtil.showToast("支付未完成，余额未变！");
						}
					}
				});
			}
		});
		// The request is queued, so the balance label keeps its layout text until the response
		// arrives; a network failure only shows a toast.
		getMoney();
	}

	public void title_right(View v) {

	}

	// 账户余额
	private void getMoney() {
		String url = HttpUrls.USER_MONEY + "&user_id=" + userid;
		JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(url), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Msg<String> msg = gson.fromJson(response.toString(), stringType);
						if (msg.isSuccess()) {
							moneyTv.setText("余额：" + msg.getData() + "元");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						toastUtil.showToast("余额获取失败,请查看网络是否畅通！");
					}
				});
		request.setTag(this);
		VolleyUtil.getQueue(this).add(request);
	}

	// 登记充值，成功后刷新余额和本地用户信息
	private void recharge(String amount) {
		// Shown before queuing and dismissed in both listeners, so every outcome closes it.
		progress.show();
		// The amount is appended exactly as entered, for example 50 gives &money=50.
		String url = HttpUrls.USER_RECHARGE + "&user_id=" + userid + "&money=" + amount;
		JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(url), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Msg<String> msg = gson.fromJson(response.toString(), stringType);
						if (msg.isSuccess()) {
							amountEt.setText("");
							getMoney();
							userUtil.getUserInfo(userid, 1);
						}
						// The server's message is shown for both success and failure.
						toastUtil.showToast(msg.getMsg());
						progress.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						toastUtil.showToast("充值失败,请查看网络是否畅通！");
						progress.dismiss();
					}
				});
		request.setTag(this);
		VolleyUtil.getQueue(this).add(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling by tag drops pending balance and recharge responses, so no listener touches
		// this activity's views after it is gone.
		VolleyUtil.getQueue(this).cancelAll(this);
	}
}
