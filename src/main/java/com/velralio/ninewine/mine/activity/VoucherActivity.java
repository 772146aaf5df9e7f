/*
 * Shows the signed-in user's vouchers in a list, fetched as JSON from the shop API and parsed with
 * Gson into a MsgList of Voucher. onCreate sets up the title bar, dialog and list, then getVoucher
 * shows the progress dialog and starts a thread that runs initVoucher, which queues a Volley
 * request. The success listener replaces the list field and installs a new VoucherAdapter, and
 * both listeners dismiss the dialog. When the intent extra "type" is "pay", tapping a row hands
 * that voucher back to the caller with result code 100. Requests are tagged with the activity and
 * cancelled in onDestroy.
 */
package com.velralio.ninewine.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velralio.ninewine.R;
import com.velralio.ninewine.activity.SlidingmenuInfoActivity;
import com.velralio.ninewine.entity.Voucher;
import com.velralio.ninewine.entity.pub.MsgList;
import com.velralio.ninewine.mine.adapter.VoucherAdapter;
import com.velralio.ninewine.shopping.activity.PayActivity;
import com.velralio.ninewine.util.PreferenceUtils;
import com.velralio.ninewine.util.StringUtil;
import com.velralio.ninewine.util.ToastUtil;
import com.velralio.ninewine.util.VolleyUtil;
import com.velralio.ninewine.view.MyProgressDialog;
import com.velralio.ninewine.view.TitleBarStyle;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VoucherActivity extends Activity {
	private VoucherAdapter vAdapter;
	private List<Voucher> list = new ArrayList<Voucher>();
	private ListView lv;
	private MyProgressDialog progress;
	/**
	 * Mode read from the intent extra "type"; only the value "pay" turns row taps into a selection
	 * returned to the caller.
	 */
	private String type;

	private ToastUtil toastUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, so TitleBarStyle can
		// fill that title area afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_mine_voucher);

		TitleBarStyle.setStyle(this, View.VISIBLE, "优惠券", "使用帮助"); // 样式编写于
																// TitleBarStyle类中
		progress = new MyProgressDialog(this);
		toastUtil = new ToastUtil(this);

		type = getIntent().getStringExtra("type");
		lv = (ListView) findViewById(R.id.mine_voucher_lv);

		getVoucher();

		// 从支付页进入时，点击优惠券后将其返回给PayActivity
		if (type.equals("pay")) {
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(VoucherActivity.this,
							PayActivity.class);
					// Reads the list field, which the success listener set to the same list it
					// gave the adapter, so position matches the tapped row.
					intent.putExtra("voucher", list.get(position));
					// The caller gets result code 100 with the voucher under the key "voucher".
					VoucherActivity.this.setResult(100, intent);
					VoucherActivity.this.finish();
				}
			});
		}
	}

	/**
	 * Opens the help screen, passing its title as the "title" extra.
	 */
	public void title_right(View v) {
		Intent intent = new Intent(this, SlidingmenuInfoActivity.class);
		intent.putExtra("title", "优惠券使用帮助");
		startActivity(intent);
	}

	private void getVoucher() {
		progress.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The thread gets its own Looper before initVoucher runs; quitSafely is called
				// before loop, so loop returns once messages already due are handled and the
				// thread ends.
				Looper.prepare();
				initVoucher();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();

	}

	private void initVoucher() {
		// When no user id is stored, the default empty string is still sent as user_id.
		String userid = PreferenceUtils.getPrefString(this, "userId", "");
		// 优惠券
		String voucherUrl = "http://shop.example/appapi/CARTAPI.php?action="
				+ "yhj" + "&user_id=" + userid;
		Log.i("test", "voucherUrl==" + voucherUrl);
		JsonObjectRequest request = new JsonObjectRequest(
				StringUtil.preUrl(voucherUrl), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject arg0) {
						Log.i("test", "voucherJSONObject==" + arg0);
						Type type = new TypeToken<MsgList<Voucher>>() {
						}.getType();
						Gson gson = new Gson();
						MsgList<Voucher> msg = gson.fromJson(arg0.toString(),
								type);
						try {
							if (msg.isSuccess()) {
								// The field is replaced, not filled, so the new adapter and the
								// click listener share this one list.
								list = msg.getData();
								vAdapter = new VoucherAdapter(
										VoucherActivity.this, list);
								lv.setAdapter(vAdapter);
								vAdapter.notifyDataSetChanged();
							}
							progress.dismiss();
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (arg0 != null) {
							toastUtil.showToast("优惠券失败,请查看网络是否畅通！");
						}
						progress.dismiss();
					}
				});
		// Tagging with the activity lets onDestroy cancel this request by that tag.
		request.setTag(this);
		VolleyUtil.getQueue(this).add(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every request tagged with this activity, so Volley does not deliver their
		// responses after the screen is gone.
		VolleyUtil.getQueue(this).cancelAll(this);
	}
}
