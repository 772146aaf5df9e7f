/*
 * Pays an existing order from the account balance. The order number and cost arrive as Intent
 * extras; on start the screen shows them and loads the balance. Picking a voucher opens
 * VoucherActivity for a result and asks the server whether this order accepts vouchers. Only after
 * approval does it keep the voucher and show the reduced cost. Paying sends the order and voucher
 * amount; on success it broadcasts the order number within this app, calls getUserInfo and closes.
 */
package com.velralio.ninewine.shopping.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velralio.ninewine.R;
import com.velralio.ninewine.entity.Voucher;
import com.velralio.ninewine.entity.pub.Msg;
import com.velralio.ninewine.mine.activity.VoucherActivity;
import com.velralio.ninewine.util.HttpUrls;
import com.velralio.ninewine.util.StringUtil;
import com.velralio.ninewine.util.ToastUtil;
import com.velralio.ninewine.util.UserUtil;
import com.velralio.ninewine.util.VolleyUtil;
import com.velralio.ninewine.view.MyProgressDialog;
import com.velralio.ninewine.view.TitleBarStyle;

import java.lang.reflect.Type;
import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 订单支付页面(余额支付，可选优惠券)
 */
public class PayActivity extends Activity implements View.OnClickListener {
	private TextView ordernoTv, costTv, moneyTv, voucherTv;
	private RelativeLayout voucherRl;
	private Button payBtn;
	private String orderno, userid;
	/**
	 * Original order cost, never reduced in place; the voucher is only subtracted for display and
	 * sent separately as yhj.
	 */
	private double cost;
	private Voucher voucher;// 选中的优惠券
	private ToastUtil toastUtil;
	private MyProgressDialog progress;
	private UserUtil userUtil;
	private Gson gson = new Gson();
	private Type stringType = new TypeToken<Msg<String>>() {
	}.getType();
	/**
	 * Always two decimals, for example 99.5 shows as 99.50 and 7 as 7.00.
	 */
	DecimalFormat df = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 自定义标题栏的样式一定要在setContentView前.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_pay);
		TitleBarStyle.setStyle(this, View.VISIBLE, "订单支付", null);
		toastUtil = new ToastUtil(this);
		progress = new MyProgressDialog(this);
		userUtil = new UserUtil(this);
		userid = userUtil.getUser().getUser_id();
		orderno = getIntent().getStringExtra("orderno");
		// A missing cost extra reads as 0.
		cost = getIntent().getDoubleExtra("cost", 0);
		initViews();
		getMoney();
	}

	public void title_right(View v) {

	}

	private void initViews() {
		ordernoTv = (TextView) findViewById(R.id.pay_orderno_tv);
		costTv = (TextView) findViewById(R.id.pay_cost_tv);
		moneyTv = (TextView) findViewById(R.id.pay_money_tv);
		voucherTv = (TextView) findViewById(R.id.pay_voucher_tv);
		voucherRl = (RelativeLayout) findViewById(R.id.pay_voucher_rl);
		payBtn = (Button) findViewById(R.id.pay_ok_btn);
		ordernoTv.setText(orderno);
		costTv.setText("￥" + df.format(cost));
		voucherRl.setOnClickListener(this);
		payBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_voucher_rl:
			Intent intent = new Intent(this, VoucherActivity.class);
			intent.putExtra("type", "pay");
			startActivityForResult(intent, 100);
			break;
		case R.id.pay_ok_btn:
			pay();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 100 is handled, whatever the request code; any other result leaves the
		// current voucher unchanged.
		if (resultCode == 100) {
			// The voucher must come back as a Serializable extra named voucher; it is not kept
			// until the server approves it.
			checkVoucher((Voucher) data.getSerializableExtra("voucher"));
		}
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
							moneyTv.setText("￥" + msg.getData());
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

	// 订单能否使用优惠券(促销订单不能使用)，能用则从应付金额中减去
	private void checkVoucher(final Voucher v) {
		progress.show();
		// The check sends only the user and order, not the voucher, so approval means this order
		// accepts vouchers at all.
		String url = HttpUrls.USER_VOUCHER_USE + "&user_id=" + userid + "&order_sn=" + orderno;
		JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(url), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Msg<String> msg = gson.fromJson(response.toString(), stringType);
						if (msg.isSuccess()) {
							// Stored only on approval, so a rejected choice leaves any earlier
							// voucher in force.
							voucher = v;
							voucherTv.setText(v.getUser_money() + "元优惠券");
							// Computed from the unchanged cost, so picking another voucher
							// replaces the discount rather than stacking it: cost 120 with a 20
							// voucher shows 100.00.
							costTv.setText("￥" + df.format(cost - Double.valueOf(v.getUser_money())));
						} else {
							// On rejection the server's message explains why, and the displayed
							// cost is not touched.
							toastUtil.showToast(msg.getMsg());
						}
						progress.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						toastUtil.showToast("优惠券使用失败,请查看网络是否畅通！");
						progress.dismiss();
					}
				});
		request.setTag(this);
		VolleyUtil.getQueue(this).add(request);
	}

	// 余额支付
	private void pay() {
		progress.show();
		// yhj：所用优惠券的面值，未选为0
		String url = HttpUrls.USER_PAY + "&user_id=" + userid + "&order_sn=" + orderno
				+ "&yhj=" + (voucher == null ? "0" : voucher.getUser_money());
		JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(url), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Msg<String> msg = gson.fromJson(response.toString(), stringType);
						// Dismissed before branching, since the success branch finishes the
						// activity.
						progress.dismiss();
						if (msg.isSuccess()) {
							// 通知订单列表该订单已支付
							Intent it = new Intent("PayActivity");
							// Limiting the broadcast to this app's package keeps other apps from
							// receiving it; the action string is PayActivity.
							it.setPackage(getPackageName());
							it.putExtra("orderno", orderno);
							sendBroadcast(it);
							userUtil.getUserInfo(userid, 1);
							toastUtil.showToast(msg.getMsg());
							finish();
						} else {
							toastUtil.showToast(msg.getMsg());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						toastUtil.showToast("支付失败,请查看网络是否畅通！");
						progress.dismiss();
					}
				});
		request.setTag(this);
		VolleyUtil.getQueue(this).add(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests tagged with this activity so no response reaches its views after
		// destruction.
		VolleyUtil.getQueue(this).cancelAll(this);
	}
}
