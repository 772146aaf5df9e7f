/*
 * Shows the signed-in user's saved addresses and links to adding a new one. The title extra picks
 * the mode: with the delivery-address title, tapping a row hands that Address back to the caller
 * as the result and closes the screen. The list is fetched through Volley in onCreate and again on
 * every onResume, so it refreshes after returning from the edit screen. Each response replaces the
 * list field that both the adapter and the item click read. Requests tagged with this activity are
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
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velralio.ninewine.R;
import com.velralio.ninewine.entity.Address;
import com.velralio.ninewine.entity.pub.MsgList;
import com.velralio.ninewine.mine.adapter.AddressAdapter;
import com.velralio.ninewine.shopping.activity.ShoppingOrderActivity;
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

public class MyAddressActivity extends Activity {
	private String title;
	
	private TextView addTv;
	private ListView lv;
	
	/**
	 * Starts empty so the field is never null before the first response; each response swaps in a
	 * new list.
	 */
	private List<Address> list=new ArrayList<Address>();
	private AddressAdapter aAdapter;
	
	private MyProgressDialog progress;
	private ToastUtil toastUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_mine_address);
		title=getIntent().getStringExtra("title");
		TitleBarStyle.setStyle(this, View.VISIBLE, title, null);
		toastUtil=new ToastUtil(this);
		progress=new MyProgressDialog(this);
		initViews();
		
		getAddress();
	}
	
	public void title_right(View view){
		
	}
	
	private void initViews(){
		addTv=(TextView) findViewById(R.id.mine_address_add_tv);
		lv=(ListView) findViewById(R.id.mine_address_lv);
		// Rows respond to taps only in this mode. title comes from the intent and must be present,
		// or equals throws here.
		if(title.equals("收货地址")){
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					Intent intent=new Intent(MyAddressActivity.this,ShoppingOrderActivity.class);
					// Returns result code 100 with the tapped Address as the "address" extra. The
					// entry is read from the current list field, which is the adapter's list after
					// a successful load.
					intent.putExtra("address",list.get(position));
					setResult(100, intent);
					finish();
				}
			});
		}
		
		addTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent intent=new Intent(MyAddressActivity.this,MyAddressEditActivity.class);
					// MyAddressEditActivity runs in modify mode only for its modify title, so this
					// title opens it in add mode.
					intent.putExtra("title","添加地址");
					startActivity(intent);
			}
		});
	}
	
	

	private void getAddress() {
		progress.show();
		new Thread(new Runnable() {
			public void run() {
				// The Looper is prepared, the request is queued, and the looper is quit before
				// loop(), so the thread exits right after queueing.
				Looper.prepare();
				initAddress();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}
	
	
		private void initAddress() {
			String userid=PreferenceUtils.getPrefString(this, "userId", "");
			String addressListUrl="http://shop.example/appapi/USERAPI.php?action=user_address&user_id="+userid;
			Log.i("test", "addressListUrl==" + addressListUrl);
			JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(addressListUrl), null,
					new Response.Listener<JSONObject>() {
						public void onResponse(JSONObject response) {
							Type addressType = new TypeToken<MsgList<Address>>() {}.getType();
							Log.i("test", "addressListJSONObject==" + response);
							Gson gson = new Gson();
							// The list is reset before parsing. On success it is replaced by the
							// server data, and a new adapter is built on it.
							list=new ArrayList<Address>();
							MsgList<Address> msgList = gson.fromJson(response.toString(),addressType);
							try {
								if (msgList.isSuccess()) {
									list=msgList.getData();
									aAdapter= new AddressAdapter(MyAddressActivity.this,list);
									lv.setAdapter(aAdapter);
									aAdapter.notifyDataSetChanged();
								} else {
									toastUtil.showToast(msgList.getMsg());
								}
								// The dialog is dismissed whether or not the server reports
								// success.
								progress.dismiss();
							} catch (Exception e) {
								
							}
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							if(error!=null)
								toastUtil.showToast("地址信息失败,请查看网络是否畅通！");
							progress.dismiss();
						}
					});
			request.setTag(this);
			VolleyUtil.getQueue(this).add(request);
		}

		@Override
		protected void onResume() {
			super.onResume();
			// Runs on every return to this screen, so an address added or edited elsewhere shows
			// up. On first start it follows the call made in onCreate.
			getAddress();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Cancels queued or running requests tagged with this activity so their callbacks are
			// not delivered after destruction.
			VolleyUtil.getQueue(this).cancelAll(this);
		}
}
