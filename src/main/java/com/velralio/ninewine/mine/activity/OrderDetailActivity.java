/*
 * Shows one order, fetched from the shop's order_view endpoint using the order id and type passed
 * in the launching intent. onCreate binds the views and attaches an empty adapter. getOrderDetail
 * then shows a progress dialog and starts a thread that enqueues the Volley request built in
 * initOrderDetail. The response is parsed with Gson into Msg<Order>, its fields are written to the
 * views, and the goods adapter is replaced; the intent's type decides whether totals appear in
 * points or in money. Requests are tagged with the activity so onDestroy can cancel them.
 */
package com.velralio.ninewine.mine.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velralio.ninewine.R;
import com.velralio.ninewine.entity.Good;
import com.velralio.ninewine.entity.Order;
import com.velralio.ninewine.entity.pub.Msg;
import com.velralio.ninewine.shopping.adapter.ShoppingOrderAdapter;
import com.velralio.ninewine.util.SpanBuilderText;
import com.velralio.ninewine.util.StringUtil;
import com.velralio.ninewine.util.ToastUtil;
import com.velralio.ninewine.util.VolleyUtil;
import com.velralio.ninewine.view.MyProgressDialog;
import com.velralio.ninewine.view.TitleBarStyle;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OrderDetailActivity extends Activity {
	/**
	 * Both are read from the intent in onCreate, before any request is built or any response is
	 * handled.
	 */
	private String orderid;
	private String type;
	private TextView nameTv,telTv,addressTv;
	private TextView ordernoTv,statusTv,dateTv,payTv,invoiceTv,integralTv;
	private TextView priceTv,costTv,freightTv;//商品总计
	private ListView lv;
	private TextView offDateTv;
	private LinearLayout dateLl;
	
	private List<Good> list = new ArrayList<Good>();
	
	private ToastUtil toastUtil;
	
	private ProgressDialog progress;
	
	private Order order;
	
	private ShoppingOrderAdapter sAdapter;
	
	/**
	 * Two-decimal format for freight and amount paid, e.g. 8 becomes "8.00".
	 */
	DecimalFormat df=new DecimalFormat("0.00");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.activity_mine_order_detail);
		TitleBarStyle.setStyle(this, View.VISIBLE, "订单详情", null);
		// type must be set before initViews, which hands it to the first adapter, and before the
		// response arrives, where type.equals is called on it.
		type=getIntent().getStringExtra("type");
		orderid=getIntent().getStringExtra("orderid");
		toastUtil=new ToastUtil(OrderDetailActivity.this);
		progress=new MyProgressDialog(this);
		initViews();
		getOrderDetail();
	}

	private void initViews() {
		nameTv=(TextView)findViewById(R.id.mine_order_detail_name_tv);
		telTv=(TextView)findViewById(R.id.mine_order_detail_tel_tv);
		addressTv=(TextView)findViewById(R.id.mine_order_detail_address_tv);
		

		lv=(ListView)findViewById(R.id.mine_order_detail_lv);
		// Starts with the empty list so the ListView has an adapter before the data loads; the
		// response swaps in a new adapter built over order.getGoods().
		sAdapter=new ShoppingOrderAdapter(this, list,0,type);
		lv.setAdapter(sAdapter);
		sAdapter.notifyDataSetChanged();
		
		ordernoTv=(TextView)findViewById(R.id.mine_order_detail_orderno_tv);
		statusTv=(TextView)findViewById(R.id.mine_order_detail_status_tv);
		dateTv=(TextView)findViewById(R.id.mine_order_detail_date_tv);
		payTv=(TextView)findViewById(R.id.mine_order_detail_pay_tv);
		invoiceTv=(TextView)findViewById(R.id.mine_order_detail_invoice_tv);
		priceTv=(TextView)findViewById(R.id.mine_order_detail_price_num_tv);
		freightTv=(TextView)findViewById(R.id.mine_order_detail_freight_num_tv);
		costTv=(TextView)findViewById(R.id.mine_order_detail_cost_tv);
		integralTv=(TextView)findViewById(R.id.mine_order_detail_integral_tv);
		offDateTv=(TextView)findViewById(R.id.mine_order_detail_off_date_tv);
		dateLl=(LinearLayout)findViewById(R.id.mine_order_detail_date_ll);
	}
	
	public void title_right(View view){}
	
	private void getOrderDetail() {
		// Both listeners dismiss this, including when the response is not a success or when
		// filling the views throws.
		progress.show();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// initOrderDetail only builds and enqueues the request. Because the Looper is quit
				// before loop(), loop() returns once pending messages are handled and the thread
				// ends; the network work itself goes through the Volley queue.
				Looper.prepare();
				initOrderDetail();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}
	
	private void initOrderDetail(){
		String url = "http://shop.example/appapi/CARTAPI.php?action=order_view&order_id="+orderid;
		Log.i("test", "orderDetailUrl=="+url);
		JsonObjectRequest json=new JsonObjectRequest(StringUtil.preUrl(url), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Type orderType=new TypeToken<Msg<Order>>(){}.getType();
				Log.i("test", "orderDetailJSONObject=="+response);
				Gson gson=new Gson();
				Msg<Order> msg=gson.fromJson(response.toString(), orderType);
				try {
					// When success is false nothing is written, so the views keep their layout
					// defaults and only the dialog is closed.
					if(msg.isSuccess()){
						order=msg.getData();
						nameTv.setText(order.getConsignee());
						telTv.setText(order.getMobile());
						addressTv.setText(order.getAddress());
			
						ordernoTv.setText("订单号："+order.getOrder_sn());
						statusTv.setText(order.getOrder_status());
						Log.i("test", "======="+order.getIntegral());
						// The adapter's mode comes from the order itself, not from the intent's
						// type: zero points gives "product", any other value gives "integral".
						if(order.getIntegral()==0){
							sAdapter=new ShoppingOrderAdapter(OrderDetailActivity.this, order.getGoods(),order.getIntegral(),"product");
						}else{
							sAdapter=new ShoppingOrderAdapter(OrderDetailActivity.this, order.getGoods(),order.getIntegral(),"integral");
						}
						lv.setAdapter(sAdapter);
						sAdapter.notifyDataSetChanged();
						// Points orders hide the date row and the earnable-points line, and show
						// the point total as both price and amount paid.
						if(type.equals("integral")){
							dateLl.setVisibility(View.GONE);
							priceTv.setText(order.getIntegral()+"积分");
							SpannableStringBuilder content=SpanBuilderText.change(OrderDetailActivity.this, R.color.red, "实付积分："+order.getIntegral(), 0, 0,5,0);
							costTv.setText(content);
							integralTv.setVisibility(View.GONE);
						}else{
							dateLl.setVisibility(View.VISIBLE);
							dateTv.setText(order.getFh_time());
							payTv.setText(order.getPay_name());
							// inv_type "1" shows yes; any other value shows no.
							if(order.getInv_type().equals("1")){
								invoiceTv.setText("是");
							}else{
								invoiceTv.setText("否");
							}
							priceTv.setText("￥"+order.getMoney());
							// Freight is the amount paid minus the goods total: sfk 128.0 and
							// money "120" give "8.00". Double.valueOf throws if money is not
							// numeric, which lands in the catch below.
							freightTv.setText("￥"+df.format(order.getSfk()-Double.valueOf(order.getMoney())));
							SpannableStringBuilder content=SpanBuilderText.change(OrderDetailActivity.this, R.color.red, "实付款："+df.format(order.getSfk()), 0, 0,4,0);
							costTv.setText(content);
							integralTv.setVisibility(View.VISIBLE);
							integralTv.setText("可获积分："+order.getSpjf());
						}
						offDateTv.setText("下单时间："+order.getAdd_time());
					}
					progress.dismiss();
				} catch (Exception e) {
					progress.dismiss();
					toastUtil.showToast("获取地址信息失败,请查看网络是否畅通！");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only the toast depends on a non-null error; the dialog is closed either way.
				if(error!=null){
					toastUtil.showToast("获取地址信息失败,请查看网络是否畅通！");
				}
				progress.dismiss();
			}
		});
		json.setTag(this);
		VolleyUtil.getQueue(OrderDetailActivity.this).add(json);
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Cancels every request tagged with this activity so no listener runs against destroyed
		// views.
		VolleyUtil.getQueue(OrderDetailActivity.this).cancelAll(this);
	}

	
}
