/*
 * Order-confirmation screen: it takes the goods, total, freight, quantity, cart ids and a purchase
 * type from the launching intent, shows the goods and totals, reloads the user's addresses on
 * every resume, and submits an order with the chosen address, delivery time, payment mode and
 * invoice flag. For the types "direct" and "integral" it first asks the server to create a cart
 * entry and keeps the returned id in cartids. Leaving by the title-bar back icon or the back key,
 * and destruction of the screen, ask the server to delete that entry. Each request starts on a new
 * thread with a prepared Looper and is tagged with this activity, so onDestroy can cancel pending
 * ones.
 */
package com.velralio.ninewine.shopping.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velralio.ninewine.R;
import com.velralio.ninewine.entity.Address;
import com.velralio.ninewine.entity.Good;
import com.velralio.ninewine.entity.pub.Msg;
import com.velralio.ninewine.entity.pub.MsgList;
import com.velralio.ninewine.mine.activity.MyAddressActivity;
import com.velralio.ninewine.mine.activity.MyAddressEditActivity;
import com.velralio.ninewine.shopping.adapter.ShoppingOrderAdapter;
import com.velralio.ninewine.util.PreferenceUtils;
import com.velralio.ninewine.util.StringUtil;
import com.velralio.ninewine.util.ToastUtil;
import com.velralio.ninewine.util.UserUtil;
import com.velralio.ninewine.util.VolleyUtil;
import com.velralio.ninewine.view.CustomDialog;
import com.velralio.ninewine.view.DateTimePickerDialog;
import com.velralio.ninewine.view.MyProgressDialog;
import com.velralio.ninewine.view.TitleBarStyle;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ShoppingOrderActivity extends Activity implements
		OnClickListener{
	private ImageView leftIv;
	
	private TextView priceTv;
	private TextView freightTv;
	private TextView costTv;
	private TextView priceNameTv;
	private TextView postTv;

	private ToastUtil toastUtil;
	private ProgressDialog progress;

	/**
	 * Address sent with the order; null means none is chosen and blocks submission. It is set from
	 * the server's default entry or from the address-list result, and it is cleared when the list
	 * comes back empty.
	 */
	private Address address;
	private List<Address> addressList = new ArrayList<Address>();
	private List<Good> list = new ArrayList<Good>();
	/**
	 * Goods total from the "buySum" extra; for the "integral" type it is a points amount, not
	 * money.
	 */
	private double price;
	/**
	 * Freight from the "yunfei" extra; it is added to price for the shown total and for the cost
	 * handed to the payment screen.
	 */
	private int yunfei;
	/**
	 * Record id sent with the order and with the delete call; it starts as the "buyNum" extra and
	 * is replaced by the server's reply for the "direct" and "integral" types.
	 */
	private String cartids;
	private int count;
	/**
	 * Purchase type: "direct", "integral" or any other value for a plain cart checkout. It selects
	 * the URLs, labels and cleanup; onCreate calls equals on it, so the extra must be present.
	 */
	private String type;
	
	/**
	 * Sent as pay_name; the value "货到付款" skips the payment screen after a successful order.
	 */
	private String payMode = "在线支付";
	/**
	 * Invoice flag sent as inv_type: 1 for yes, 0 for no.
	 */
	private int invoice = 0;

	private String userid;
	/**
	 * Stays 0 until an address reply reports success; after that, tapping the address row opens
	 * the address list for a result instead of the add-address screen.
	 */
	private int addressState = 0;
	/**
	 * While true, the next address load shows the default address. It becomes false once the user
	 * picks an address, so a reload keeps that pick while it is still in the list.
	 */
	private Boolean addState = true;

	private Gson gson = new Gson();
	/**
	 * Shared Gson type for the cart-id and order replies, whose payload is a string.
	 */
	private Type stringType = new TypeToken<Msg<String>>() {
	}.getType();
	
	/**
	 * Two-decimal money format, e.g. 5 becomes "5.00" and 68.456 becomes "68.46".
	 */
	DecimalFormat df = new DecimalFormat("0.00");

	private RelativeLayout addressRl;
	private RelativeLayout addressExistRl;
	private TextView emptyTv, nameTv, telTv, addressTv;

	private ListView lv;
	private ShoppingOrderAdapter sAdapter;
	
	private TextView datetimeTv;
	private RelativeLayout datetimeRl;
	
	private LinearLayout productLl;
	
	private RadioButton onlineRb;
	private RadioButton indoorRb;
	private RadioButton yesRb;
	private RadioButton noRb;
	
	private EditText messageEt;
	private CustomDialog tipDialog;
	
	private TextView worktimeTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shopping_order);
		TitleBarStyle.setStyle(this, View.VISIBLE, "订单填写", null);
		type = getIntent().getStringExtra("type");
		count = getIntent().getIntExtra("count", 0);
		cartids = getIntent().getStringExtra("buyNum");
		// initViews reads element 0 of this list, so the launching intent must pass a non-empty
		// list.
		list = (List<Good>) getIntent().getSerializableExtra("list");
		price = getIntent().getDoubleExtra("buySum", 0);
		yunfei = getIntent().getIntExtra("yunfei", 0);
		toastUtil = new ToastUtil(this);
		progress = new MyProgressDialog(this);
		userid = PreferenceUtils
				.getPrefString(ShoppingOrderActivity.this, "userId", "");
		// Views are bound before getWorktime because its response writes into worktimeTv.
		initViews();
		getWorktime();
		Log.i("test", "type=======" + type);
		// Only these two types need a server-side cart entry; a plain cart checkout already has
		// its ids in the "buyNum" extra.
		if (type.equals("direct")||type.equals("integral")) {
			getCartid();
		}
		 // Registered on the application context, so onDestroy has to unregister from that same
		 // context.
		 IntentFilter intentFilter = new IntentFilter("DateTimePickerDialog");
		 getApplicationContext().registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and again on every return to the screen, so an address added or
		// edited elsewhere shows up here.
		getAddress();
	}

	private void initViews() {
		leftIv = (ImageView) findViewById(R.id.titlebar_left_iv);
		addressRl = (RelativeLayout) findViewById(R.id.shopping_order_address_rl);
		addressExistRl = (RelativeLayout) findViewById(R.id.shopping_order_address_exist_rl);
		emptyTv = (TextView) findViewById(R.id.shopping_order_address_empty_tv);
		nameTv = (TextView) findViewById(R.id.shopping_order_name_tv);
		telTv = (TextView) findViewById(R.id.shopping_order_tel_tv);
		addressTv = (TextView) findViewById(R.id.shopping_order_address_tv);

		lv = (ListView) findViewById(R.id.shopping_order_lv);
		// Only the first good's jf value is read: blank or null gives 0, otherwise its integer
		// value goes to the adapter.
		if(list.get(0).getJf()==null||list.get(0).getJf().equals("")||list.get(0).getJf().length()==0){
			sAdapter = new ShoppingOrderAdapter(ShoppingOrderActivity.this, list,0, type);
		}else{
			sAdapter = new ShoppingOrderAdapter(ShoppingOrderActivity.this, list,Integer.valueOf(list.get(0).getJf()), type);
		}

		lv.setAdapter(sAdapter);
		sAdapter.notifyDataSetChanged();
	
		datetimeRl = (RelativeLayout) findViewById(R.id.shopping_order_datetime_rl);
		datetimeTv = (TextView) findViewById(R.id.shopping_order_datetime_tv);
		worktimeTv = (TextView) findViewById(R.id.shopping_order_worktime_tv);
		productLl = (LinearLayout) findViewById(R.id.shopping_order_product_ll);
		onlineRb = (RadioButton) findViewById(R.id.shopping_order_pay_online_rb);
		indoorRb = (RadioButton) findViewById(R.id.shopping_order_pay_indoor_rb);
		yesRb = (RadioButton) findViewById(R.id.shopping_order_invoice_yes_rb);
		noRb = (RadioButton) findViewById(R.id.shopping_order_invoice_no_rb);
		messageEt = (EditText) findViewById(R.id.shopping_order_message_et); 
				
		priceNameTv = (TextView) findViewById(R.id.shopping_order_price_tv);
		priceTv = (TextView) findViewById(R.id.shopping_order_price_num_tv);
		freightTv = (TextView) findViewById(R.id.shopping_order_freight_num_tv);
		costTv = (TextView) findViewById(R.id.shopping_order_cost_tv);

		postTv = (TextView) findViewById(R.id.shopping_order_post_tv);	
		// Off until setOnClicks attaches a listener; on Android, setting a click listener also
		// makes the view clickable again.
		postTv.setClickable(false);

		// Points purchase: the product section is hidden and the price is labelled as points. The
		// total is cast to int, so a price of 120.7 shows "实付积分：120".
		if (type.equals("integral")) {
			productLl.setVisibility(View.GONE);
			priceNameTv.setText("消耗积分");
			priceTv.setText(df.format(price));
	
			costTv.setText("实付积分：" + (int) price);
		} else {
			
			// Money purchase: with price 58.5 and freight 10, the lines read "￥58.50", "￥10.00"
			// and "实付款：￥68.50".
			priceTv.setText("￥" + df.format(price));
			freightTv.setText("￥" + df.format(yunfei));
			costTv.setText("实付款：￥" + df.format(price + yunfei));
		}

	}
	public void title_right(View v) {

	}
	/**
	 * Called from every address callback, success or error, so clicks only work once the first
	 * address request has finished. Calling it again just replaces the same listeners.
	 */
	private void setOnClicks() {
		leftIv.setOnClickListener(this);
		addressRl.setOnClickListener(this);
		datetimeRl.setOnClickListener(this);
		onlineRb.setOnClickListener(this);
		indoorRb.setOnClickListener(this);
		yesRb.setOnClickListener(this);
		noRb.setOnClickListener(this);
		postTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_iv:
			// Direct and points purchases delete their temporary cart entry, and deleteCart's
			// callbacks finish the screen; a cart checkout finishes at once.
			if (type.equals("direct")||type.equals("integral")) {
				deleteCart();
			} else {
				finish();
			}

			break;
		case R.id.shopping_order_address_rl:
			if (addressState == 0) {
				Intent intent = new Intent(ShoppingOrderActivity.this,
						MyAddressEditActivity.class);
				intent.putExtra("title", "添加地址");
				startActivity(intent);
			} else {
				Intent intent = new Intent(ShoppingOrderActivity.this,
						MyAddressActivity.class);
				intent.putExtra("title", "收货地址");
				// onActivityResult checks the result code, not this request code, so the list
				// screen must answer with result code 100.
				startActivityForResult(intent, 100);
			}
			break;
		case R.id.shopping_order_datetime_rl:
			// The picker opens at the current time; its callback checks the chosen time against
			// working hours and a window of up to about three days ahead.
			DateTimePickerDialog dialog = new DateTimePickerDialog(this, System.currentTimeMillis());
		    dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
		      @Override
		      public void OnDateTimeSet(AlertDialog dialog, long date) {
		    	  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						Log.i("test", "时间=="+String.valueOf(date)+"--"+String.valueOf(System.currentTimeMillis()));
					    // Formatting to seconds and parsing back drops milliseconds from both
					    // times, so diff is a whole number of seconds.
					    Date d1 = sdf.parse(String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)));
					    Date d2 = sdf.parse(String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis())));
					    
					    long diff = d1.getTime() - d2.getTime();//这样得到的差值是毫秒级别
					    // Integer division truncates toward zero, so every part keeps the sign of
					    // diff. For 1 day 2 h 30 min ahead, diff is 95,400,000 and splits into 1,
					    // 2, 30, 0. For 90 s in the past, diff is -90,000 and splits into 0, 0,
					    // -1, -30.
					    long days = diff / (1000 * 60 * 60 * 24);
					  
					    long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);
					    long minutes = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60);
					    long second = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60)-minutes*(1000* 60))/(1000);
					    Log.i("test", ""+days+"天"+hours+"小时"+minutes+"分"+second+"秒");
					    // Characters 11–12 of "yyyy-MM-dd HH:mm:ss" are the hour digits. Any pick
					    // whose hour is 00–09 is rejected, whatever the day.
					    int fh = Integer.valueOf(String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)).substring(11,13));
					    if(fh<10){
					    	tipDialog = new CustomDialog(ShoppingOrderActivity.this, R.style.dialog_style, R.layout.layout_custom_dialog, "购物提示", "您选择的时间不在工作时间内，请重新选择！",
				            		new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											tipDialog.dismiss();
										}
									});
				        	tipDialog.show();
					    }else{
						    // days counts whole 24-hour periods, so a pick 2 days and 23 hours
						    // ahead still passes this check.
						    if(days>=0&&days<=2){
						    	// A negative remainder means the pick is earlier than now within
						    	// the same day count, so the pick is rejected.
						    	if(hours<0){
						        	tipDialog = new CustomDialog(ShoppingOrderActivity.this, R.style.dialog_style, R.layout.layout_custom_dialog, "购物提示", "配送时间不能早于当前时间，请重新选择！",
						            		new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													tipDialog.dismiss();
												}
											});
						        	tipDialog.show();
						    	}else if(minutes<0){
						        	tipDialog = new CustomDialog(ShoppingOrderActivity.this, R.style.dialog_style, R.layout.layout_custom_dialog, "购物提示", "配送时间不能早于当前时间，请重新选择！",
						            		new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													tipDialog.dismiss();
												}
											});
						        	tipDialog.show();
						    	}else if(minutes==0){
							    	if(second>0){
								    	datetimeTv.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date));
							    	}else{
							    		datetimeTv.setText("立即送出");
							    	}
						    	}else{
							    	datetimeTv.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date));
						    	}
						    }else if(days<0){
					        	tipDialog = new CustomDialog(ShoppingOrderActivity.this, R.style.dialog_style, R.layout.layout_custom_dialog, "购物提示", "配送时间不能早于当前时间，请重新选择！",
					            		new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												tipDialog.dismiss();
											}
										});
					        	tipDialog.show();
						    }else if(days>2){
						    	tipDialog = new CustomDialog(ShoppingOrderActivity.this, R.style.dialog_style, R.layout.layout_custom_dialog, "购物提示", "配送时间不能超过当前时间3天，请重新选择！",
					            		new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												tipDialog.dismiss();
											}
										});
					        	tipDialog.show();
					        	datetimeTv.setText("立即送出");
						    }
					    }
					} catch (Exception e) {
					    e.printStackTrace();
					}
		      }
		    });
		    dialog.show();
			break;
		case R.id.shopping_order_pay_online_rb:
			payMode = "在线支付";
			break;
		case R.id.shopping_order_pay_indoor_rb:
			payMode = "货到付款";
			break;
		case R.id.shopping_order_invoice_yes_rb:
			invoice = 1;
			break;
		case R.id.shopping_order_invoice_no_rb:
			invoice = 0;
			break;
		case R.id.shopping_order_post_tv:
			// Without an address only a toast appears, and nothing is sent.
			if (address != null) {
				// Points orders skip the working-hours check and the progress dialog; the button
				// is disabled before sending.
				if (type.equals("integral")) {
					postTv.setClickable(false);
					postCartOrder();
				}else{
			    	// Immediate delivery is checked against the current hour, using the same 10
			    	// o'clock lower bound as the picker.
			    	if(datetimeTv.getText().toString().equals("立即送出")){
			    		int fh = Integer.valueOf(String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis())).substring(11,13));
					    if(fh<10){
					    	tipDialog = new CustomDialog(ShoppingOrderActivity.this, R.style.dialog_style, R.layout.layout_custom_dialog, "购物提示", "当前时间不在工作时间内，请选择在工作时间内送出！",
				            		new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											tipDialog.dismiss();
										}
									});
				        	tipDialog.show();
					    }else{
							// The button is disabled to stop a double submit; the failure branches
							// of postOrder enable it again.
							progress.show();
							postTv.setClickable(false);
							Log.i("test", "测试33333333=========");
							postCartOrder();
					    }
			    	}else{
					    // The field holds "yyyy-MM-dd HH:mm" here, so characters 11–12 are the
					    // hour, e.g. a pick at 14:30 gives 14.
					    int fh = Integer.valueOf(datetimeTv.getText().toString().substring(11,13));
					    if(fh<10){
					    	tipDialog = new CustomDialog(ShoppingOrderActivity.this, R.style.dialog_style, R.layout.layout_custom_dialog, "购物提示", "您选择的时间不在工作时间内，请重新选择！",
				            		new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											tipDialog.dismiss();
										}
									});
				        	tipDialog.show();
					    }else{
							progress.show();
							postTv.setClickable(false);
							Log.i("test", "测试4444444444=========");
							postCartOrder();
					    }
			    	}
				}
			} else {
				toastUtil.showToast("您还未选择地址！");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picked address replaces the shown one, and addState false makes the reload in onResume
		// keep it.
		if (resultCode == 100) {
			addressExistRl.setVisibility(View.VISIBLE);
			emptyTv.setVisibility(View.GONE);
			address = (Address) data.getSerializableExtra("address");
			nameTv.setText(address.getConsignee());
			telTv.setText(address.getMobile());
			addressTv.setText(address.getAddress());
			addState = false;
		}
	}
	/**
	 * Any broadcast with the action "DateTimePickerDialog" resets the delivery time to immediate
	 * delivery.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		 
		 @Override
		 public void onReceive(Context context, Intent intent) {
			 datetimeTv.setText("立即送出");
		 }
	 };
	// 获取地址信息
	private void getAddress() {
		// Shown here and dismissed in every branch of initAddress's callbacks.
		progress.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				initAddress();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	private void initAddress() {
		String url = "http://shop.example/appapi/USERAPI.php?action=user_address"
				+ "&user_id=" + userid;
		Log.i("test", "addressListUrl==" + url);
		JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(url),
				null, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Type type = new TypeToken<MsgList<Address>>() {
						}.getType();
						Log.i("test", "addressListJSONObject==" + response);
						MsgList<Address> msgList = gson.fromJson(
								response.toString(), type);
						try {
							// Success marks addresses as loaded, even when the list is empty,
							// which changes what the address row opens.
							if (msgList.isSuccess()) {
								addressState = 1;
								addressList = msgList.getData();
								// Every entry flagged as default is written to the views, so if
								// several are flagged, the last one wins; num counts them.
								if (addState) {
									if (addressList.size() > 0) {
										int num = 0;
										for (Address a : addressList) {
											if (a.getIs_default()==1) {
												address = a;
												nameTv.setText(a.getConsignee());
												telTv.setText(a.getMobile());
												addressTv.setText(a.getAddress());
												addressExistRl
														.setVisibility(View.VISIBLE);
												emptyTv.setVisibility(View.GONE);
												num++;
											}
										}
										// Entries exist but none is a default, so the user is
										// asked to choose one.
										if (num == 0) {
											addressExistRl
													.setVisibility(View.GONE);
											emptyTv.setVisibility(View.VISIBLE);
											emptyTv.setText("请选择收货地址以确保商品顺利到达（可设置默认地址）");
										}
									}
								} else {
									// j counts entries that match the shown name, phone and
									// address. None matching means the picked address is gone, so
									// the view falls back to the default.
									if (addressList.size() > 0) {
										Address add = new Address();
										int j = 0;
										for (Address a : addressList) {
											if (a.getConsignee().equals(
													nameTv.getText().toString())
													&& a.getMobile()
															.equals(telTv
																	.getText()
																	.toString())
													&& a.getAddress()
															.equals(addressTv
																	.getText()
																	.toString())) {
												j++;
											}
											if (a.getIs_default()==1) {
												add = a;
											}
										}
										if (j == 0) {
											// With no default entry, add stays a blank Address;
											// its null consignee clears address instead of keeping
											// an empty one.
											address = add.getConsignee() == null ? null : add;//没有默认地址时不留空地址
											nameTv.setText(add.getConsignee());
											telTv.setText(add.getMobile());
											addressTv.setText(add.getAddress());
										}
									}
								}
								// An empty list clears the choice and sets addState to true, so
								// the next load picks a default again.
								if (addressList.size() == 0) {
									addressExistRl.setVisibility(View.GONE);
									emptyTv.setVisibility(View.VISIBLE);
									emptyTv.setText("暂无收货地址（请添加）");
									address = null;
									addState = true;
								}
							}
							setOnClicks();
							progress.dismiss();
						} catch (Exception e) {
							setOnClicks();
							progress.dismiss();
							toastUtil.showToast("获取地址信息失败,请查看网络是否畅通！");
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							toastUtil.showToast("获取地址信息失败,请查看网络是否畅通！");
						}
						setOnClicks();
						progress.dismiss();
					}
				});
		request.setTag(this);
		VolleyUtil.getQueue(this).add(request);
	}

	private void getWorktime() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Looper.prepare();
				// Work hours are fetched for display only; the 10 o'clock checks in onClick do not
				// use this reply.
				initWorktime();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	private void initWorktime() {
		String url = "http://shop.example/appapi/CARTAPI.php?action=work_time";
		Log.i("test", "worktimeUrl==" + url);
		JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(url),
				null, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Type type = new TypeToken<Msg<String>>() {
						}.getType();
						Log.i("test", "worktimeJSONObject==" + response);
						Msg<String> msg = gson.fromJson(
								response.toString(), type);
						try {
							if(msg.isSuccess()){
								worktimeTv.setText("工作时间："+msg.getMsg());
							}
						} catch (Exception e) {
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							toastUtil.showToast("获取工作时间失败,请查看网络是否畅通！");
						}
						// The shared progress dialog is closed here even though getWorktime never
						// shows it.
						progress.dismiss();
					}
				});
		request.setTag(this);
		VolleyUtil.getQueue(this).add(request);
	}
	/* 获取商品cartids */
	private void getCartid() {
		progress.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				initCartid();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	private void initCartid() {
		// The URL is built only for the two types that onCreate sends here.
		String url = "";
		if (type.equals("direct")) {
			// Direct purchases also send the first good's spjf value; points purchases send only
			// the goods id and the quantity.
			url = "http://shop.example/appapi/CARTAPI.php?action=zj_cat"
					+ "&user_id=" + userid + "&goods_id="
					+ list.get(0).getGoods_id() + "&goods_number=" + count+"&spjf="+list.get(0).getSpjf();
		} else if (type.equals("integral")) {
			url = "http://shop.example/appapi/CARTAPI.php?action=add_jfcat"
					+ "&user_id=" + userid + "&goods_id="
					+list.get(0).getGoods_id() + "&goods_number=" + count;
		}
		Log.i("test", "cartidUrl==" + url);
		JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(url),
				null, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i("test", "cartidJSONObject==" + response);
						Msg<String> msg = gson.fromJson(
								response.toString(), stringType);
						try {
							if (msg.isSuccess()) {
								// The server's message is the new record id, used later by
								// postOrder and deleteCart.
								cartids = msg.getMsg();
							}
							progress.dismiss();
						} catch (Exception e) {
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							toastUtil.showToast("获取购物车id失败,请查看网络是否畅通！");
						}
						progress.dismiss();
					}
				});
		request.setTag(this);
		VolleyUtil.getQueue(this).add(request);
	}

	private void postCartOrder() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				postOrder();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}
	private void postOrder() {
		String url;
		// Points orders send a fixed best_time and postscript and no delivery time, pay mode or
		// invoice flag.
		if(type.equals("integral")){
			url = "http://shop.example/appapi/CARTAPI.php?action=add_jforder"
					+ "&user_id=" + userid
					+ "&consignee=" + URLEncoder.encode(address.getConsignee()) + "&mobile="
					+ address.getMobile() + "&address=" + URLEncoder.encode(address.getAddress())
					+ "&best_time=" + "20分钟送达" + "&postscript=" + URLEncoder.encode("无") + "&rec_id="
					+ cartids;
			Log.i("test", "integralOrderUrl==" + url);
		}else{
			// Money orders send the buyer's message, the shown delivery text (either the immediate
			// text or "yyyy-MM-dd HH:mm"), the pay mode and the invoice flag, each URL-encoded
			// except the flag.
			url = "http://shop.example/appapi/CARTAPI.php?action=add_order"
					+ "&user_id=" + userid
					+ "&consignee=" + URLEncoder.encode(address.getConsignee()) + "&mobile="
					+ address.getMobile() + "&address=" + URLEncoder.encode(address.getAddress())
					+ "&best_time=" + URLEncoder.encode("20分钟送达") + "&postscript=" + URLEncoder.encode(messageEt.getText().toString()) + "&rec_id="
					+ cartids+"&fh_time="+URLEncoder.encode(datetimeTv.getText().toString())+"&pay_name="+URLEncoder.encode(payMode)+"&inv_type="+invoice;
			Log.i("test", "goodOrderUrl==" + url);
		}
		JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(url),
				null, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i("test", "shoppingCartOrderJSONObject==" + response);
						Msg<String> msg = gson.fromJson(
								response.toString(), stringType);
						try {
							if (msg.isSuccess()) {
								if(type.equals("integral")){
									UserUtil userUtil = new UserUtil(ShoppingOrderActivity.this);
									// The user data is refetched, presumably to update the points
									// balance; the screen closes only when the success dialog is
									// confirmed.
									userUtil.getUserInfo(userid, 1);
									new AlertDialog.Builder(ShoppingOrderActivity.this)
									.setMessage("兑换成功").setPositiveButton("确定",new DialogInterface.OnClickListener() {  
										  
					                    @Override  
					                    public void onClick(DialogInterface dialog,int which) {  
					                    	finish();
					                    }  
					                }).setCancelable(false).show();
								}else{
									// Online payment opens the payment screen with the order
									// number from the reply's data; for cash on delivery the
									// screen just closes.
									if(!payMode.equals("货到付款")){
										Intent intent=new Intent(ShoppingOrderActivity.this,PayActivity.class);
										intent.putExtra("type", "good");
										intent.putExtra("orderno", msg.getData());
										// Same total as the shown cost, e.g. 58.5 plus 10 gives
										// 68.5.
										intent.putExtra("cost", price+yunfei);
										startActivity(intent);
									}
									finish();
									toastUtil.showToast(msg.getMsg());
								}
							} else {
								// A rejected order shows the server's message and enables the
								// button for another try.
								toastUtil.showToast(msg.getMsg());
								postTv.setClickable(true);
							}
							progress.dismiss();
						} catch (Exception e) {
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							toastUtil.showToast("提交订单失败,请查看网络是否畅通！");
						}
						// A network failure also enables the submit button again.
						postTv.setClickable(true);
						progress.dismiss();
					}
				});
		request.setTag(this);
		VolleyUtil.getQueue(this).add(request);
	}

	/**
	 * Removes the temporary cart entry identified by cartids; both the success and the error
	 * callback finish the screen.
	 */
	private void deleteCart() {
		String url = "http://shop.example/appapi/CARTAPI.php?action=delete_cart"
				+ "&user_id=" + userid + "&rec_id="
				+ cartids;
		Log.i("test", "shoppingCartDeleteUrl==" + url);
		JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(url),
				null, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Type type = new TypeToken<Msg<String>>() {
						}.getType();
						Log.i("test", "shoppingCartDeleteJSONObject==" + response);
						Msg<String> msg = gson.fromJson(
								response.toString(), type);
						try {
							// The result is ignored; the screen closes whether the delete worked
							// or not.
							msg.isSuccess();
						} catch (Exception e) {
						}
						finish();
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						finish();
						if (error != null) {
							toastUtil.showToast("购物车移除失败,请查看网络是否畅通！");
						}
					}
				});
		request.setTag(this);
		VolleyUtil.getQueue(this).add(request);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs the same exit logic as the title-bar back icon.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (type.equals("direct")||type.equals("integral")) {
				deleteCart();
			} else {
				finish();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver, deletes the temporary cart entry for direct and points
		// purchases, then cancels the requests tagged with this activity.
		super.onDestroy();
		getApplicationContext().unregisterReceiver(broadcastReceiver);
		if (type.equals("direct")||type.equals("integral")) {
			deleteCart();
		}
		VolleyUtil.getQueue(this).cancelAll(this);
	}
}
