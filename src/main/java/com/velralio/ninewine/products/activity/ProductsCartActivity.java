/*
 * Shopping-cart screen. When a user is logged in, onResume resets the edit flag and loads the cart
 * from the server, and initCart fills the shared list, builds the list adapter, and sets the total
 * and the checkout count. With no user, or with an empty cart, it shows the empty panel and loads
 * a horizontal list of suggested goods. Selection flags on each Good drive two modes, buy and
 * edit, chosen by the "edit" preference integer (0 buy, 1 edit) that the title-bar button toggles.
 * Checkout first fetches freight for the displayed total and then opens the order screen; deletion
 * sends the chosen cart ids and reloads the cart.
 */
package com.velralio.ninewine.products.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velralio.ninewine.R;
import com.velralio.ninewine.activity.LoginActivity;
import com.velralio.ninewine.activity.MainActivity;
import com.velralio.ninewine.entity.Cart;
import com.velralio.ninewine.entity.Good;
import com.velralio.ninewine.entity.pub.Msg;
import com.velralio.ninewine.entity.pub.MsgList;
import com.velralio.ninewine.shopping.activity.ShoppingOrderActivity;
import com.velralio.ninewine.shopping.adapter.HistoryListAdapter;
import com.velralio.ninewine.shopping.adapter.ShoppingAdapter;
import com.velralio.ninewine.util.PreferenceUtils;
import com.velralio.ninewine.util.SpanBuilderText;
import com.velralio.ninewine.util.StringUtil;
import com.velralio.ninewine.util.ToastUtil;
import com.velralio.ninewine.util.UserUtil;
import com.velralio.ninewine.util.VolleyUtil;
import com.velralio.ninewine.view.HorizontalListView;
import com.velralio.ninewine.view.MyProgressDialog;
import com.velralio.ninewine.view.TitleBarStyle;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 商品购物车
 */
public class ProductsCartActivity extends Activity implements View.OnClickListener
{
	private View rootView;
	private ImageView allBuyIv, allEditIv;
	private RelativeLayout emptyRl, editRl, buyRl, allEditLayout;
	private Button goBtn;
	private TextView priceTv, buyTv, rightTv, deleteTv;
	private ListView lv;
	private HorizontalListView hlv;
	/**
	 * Scratch sum of price times quantity over the goods marked for buying. buySum adds into it,
	 * writes it to priceTv, then sets it back to zero, so it holds no value between calls.
	 */
	private double buySum;
	private ShoppingAdapter sAdapter;
	/**
	 * list holds the cart lines that the adapter shows and that every loop here walks. Callers
	 * replace it with a new empty list before getCart, because initCart only appends to it.
	 * likeList backs the suggestion strip and is indexed by click position.
	 */
	private List<Good> likeList, list;
	private List<Good> goodList = new ArrayList<Good>();
	/**
	 * Select-all flags in an inverted sense: true means not every line is marked, and the
	 * select-all icon then shows as selected. Clicking the icon sets every good to the opposite of
	 * the flag.
	 */
	private Boolean stateBuy = false;
	private Boolean stateEdit = false;
	/**
	 * Comma-separated cart ids of the goods chosen for checkout. It is built in the freight
	 * response and passed on without its trailing comma.
	 */
	private String buyNum = "";
	private String deleteNum = "";
	/**
	 * yunfei is the freight parsed from the server. stateBuyAll and stateEditAll are counters that
	 * buySum and editSum reset to zero after use. edit_b_e caches the "edit" preference.
	 */
	private int yunfei, stateBuyAll = 0, stateEditAll = 0, edit_b_e;
	private UserUtil userUtil;
	private ToastUtil toastUtil;
	private ProgressDialog progress;
	private String userid;
	private List<Good> buyList;
	@SuppressWarnings("rawtypes")
	private Gson gson;
	private Cart cart;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_shoppingcart);
		
		gson = new Gson();
		// 进度条对话框
		progress = new MyProgressDialog(this);
		toastUtil = new ToastUtil(this);

		// 初始化控件
		initViews();
		
		// 设置点击监听
		setOnClicks();

		// Both receivers are registered here and unregistered in onDestroy. The first recounts
		// according to the current mode; the second always recounts purchases.
		IntentFilter filter = new IntentFilter("ShoppingAdapter");
		registerReceiver(broadcastReceiver, filter);
		
		IntentFilter filter2 = new IntentFilter("ShoppingAdapter2");
        registerReceiver(broadcastReceiver2, filter2);
		
	}

	/**
	 * For an intent with action "ShoppingAdapter", reads the "edit" preference on each delivery.
	 * It recounts the purchase totals in buy mode (0) or the deletion marks in edit mode.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			edit_b_e = PreferenceUtils.getPrefInt(ProductsCartActivity.this, "edit", 0);
			if (edit_b_e == 0)
			{
				buySum();
			}
			else
			{
				editSum();
			}
		}
	};
	
	BroadcastReceiver broadcastReceiver2 = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			buySum();
		}
	};

	/**
	 * Cancels every pending request tagged with this activity (each request below sets that tag),
	 * so no response updates the views after destruction.
	 */
	public void onDestroy()
	{
		super.onDestroy();
		VolleyUtil.getQueue(this).cancelAll(this);
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(broadcastReceiver2);
	}

	/**
	 * Counts the goods marked for buying and sums price times quantity, then updates the checkout
	 * label, the select-all icon and the price. Example: two marked lines at 12.5 × 2 and 10 × 1
	 * give a label count of 2 and a price of "￥35.0". Price and quantity are parsed from the
	 * Good's strings, so a non-numeric value throws here.
	 */
	public void buySum()
	{
		for (int i = 0; i < list.size(); i++)
		{
			Good good = list.get(i);
			if (good.getStateBuy())
			{
				double price = Double.valueOf(good.getGoods_price());
				int number = Integer.valueOf(good.getGoods_number());
				buySum = buySum + price * number;
				stateBuyAll++;
			}
		}

		// The label text is "结算(" plus the count plus ")". The checkout click parses the number
		// back out of it, so this format must match that parsing.
		SpannableStringBuilder ss = SpanBuilderText.change(ProductsCartActivity.this,
				R.color.white, "结算(" + stateBuyAll + ")", 0, 27, 2,
				0);
		buyTv.setText(ss);

		// Fewer marked lines than the list size forces stateBuy to true and selects the icon; all
		// lines marked forces it to false. With an empty list the count 0 equals size 0, so the
		// icon ends up unselected.
		if (stateBuyAll < list.size())
		{
			if (stateBuy == false)
			{
				stateBuy = stateBuy ? false : true;
			}
			allBuyIv.setSelected(stateBuy);
		}
		else
		{
			if (stateBuy == true)
			{
				stateBuy = stateBuy ? false : true;
			}
			allBuyIv.setSelected(stateBuy);
		}
		priceTv.setText("￥" + buySum);
		buySum = 0;
		stateBuyAll = 0;
	}

	/**
	 * Same recount as buySum, but for deletion marks and without any price. It only sets stateEdit
	 * and the edit select-all icon, according to whether every line is marked.
	 */
	public void editSum()
	{
		for (int i = 0; i < list.size(); i++)
		{
			Good good = list.get(i);
			if (good.getStateEdit())
			{
				stateEditAll++;
			}
		}
		if (stateEditAll < list.size())
		{
			if (stateEdit == false)
			{
				stateEdit = stateEdit ? false : true;
			}
			allEditIv.setSelected(stateEdit);
		}
		else
		{
			if (stateEdit == true)
			{
				stateEdit = stateEdit ? false : true;
			}
			allEditIv.setSelected(stateEdit);
		}
		stateEditAll = 0;
	}

	/**
	 * 初始化控件
	 */
	private void initViews()
	{
		lv = (ListView) findViewById(R.id.shoppingcart_lv);
		emptyRl = (RelativeLayout) findViewById(R.id.empty_rl);
		hlv = (HorizontalListView) findViewById(R.id.empty_like_hlv);
		goBtn = (Button) findViewById(R.id.empty_go_btn);
		allBuyIv = (ImageView) findViewById(R.id.shoppingcart_buy_all_iv);
		allEditIv = (ImageView) findViewById(R.id.shoppingcart_edit_all_iv);
		allEditLayout = (RelativeLayout) findViewById(R.id.shoppingcart_edit_all_ll);
		priceTv = (TextView) findViewById(R.id.shoppingcart_buy_price_tv);
		buyTv = (TextView) findViewById(R.id.shoppingcart_buy_sum_tv);
		rightTv = (TextView) findViewById(R.id.titlebar_right_tv);
		buyRl = (RelativeLayout) findViewById(R.id.shoppingcart_buy_rl);
		editRl = (RelativeLayout) findViewById(R.id.shoppingcart_edit_rl);
		deleteTv = (TextView) findViewById(R.id.shoppingcart_edit_delete_tv);
	}

	/**
	 * 设置点击监听
	 */
	private void setOnClicks()
	{
		allBuyIv.setOnClickListener(this);
		allEditLayout.setOnClickListener(this);
		buyTv.setOnClickListener(this);
		rightTv.setOnClickListener(this);
		deleteTv.setOnClickListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				
			}
		});
		// Opens the detail screen for the tapped suggestion. position indexes likeList, which
		// initLike sets to the same list it hands to the adapter.
		hlv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(ProductsCartActivity.this, ProductsDetailActivity.class);
				intent.putExtra("type", "product");
				intent.putExtra("goodid", likeList.get(position)
						.getGoods_id());
				startActivity(intent);
			}
		});
		goBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.shoppingcart_buy_all_iv:
			// Flips the flag, then marks each good with its opposite, so after the click all goods
			// are marked when the flag is false and none when it is true. buySum then recomputes
			// the totals and re-derives the flag from the marks.
			stateBuy = stateBuy ? false : true;
			allBuyIv.setSelected(stateBuy);
			for (int i = 0; i < list.size(); i++)
			{
				Good good = list.get(i);
				good.setStateBuy(stateBuy ? false : true);
			}
			buySum();
			sAdapter.notifyDataSetChanged();
			break;
		case R.id.shoppingcart_edit_all_ll:
			stateEdit = stateEdit ? false : true;
			allEditIv.setSelected(stateEdit);
			for (int i = 0; i < list.size(); i++)
			{
				Good good = list.get(i);
				good.setStateEdit(stateEdit ? false : true);
			}
			editSum();
			sAdapter.notifyDataSetChanged();
			break;
		case R.id.shoppingcart_buy_sum_tv:
			// Reads the count back from the label by skipping the three-character prefix "结算(" and
			// the closing bracket: "结算(3)" gives substring 3..4, which is "3". Checkout starts
			// only if the count is above zero.
			if (Integer.valueOf(buyTv.getText().toString()
					.substring(3, buyTv.getText().toString().length() - 1)) > 0)
			{
				getFreight();
			}
			else
			{
				toastUtil.showToast("您还未选择商品！");
			}
			break;
		case R.id.shoppingcart_edit_delete_tv:
			// Rebuilds the deletion id list from scratch on each click. Ids 7 and 9 give "7,9,",
			// and the trailing comma is cut before the request, giving "7,9".
			deleteNum = "";
			for (int i = 0; i < list.size(); i++)
			{
				Good good = list.get(i);
				if (good.getStateEdit())
				{
					deleteNum = deleteNum + good.getCart_id() + ",";
				}
			}
			if (deleteNum != null)
			{
				if (!deleteNum.equals("") && deleteNum.length() > 0)
				{
					deleteCart(deleteNum.substring(0, deleteNum.length() - 1));
				}
				else
				{
					toastUtil.showToast("您还未选择商品！");
				}
			}
			else
			{
				toastUtil.showToast("您还未选择商品！");
			}
			break;
		// Returns to the main screen with index 1 and finishes this one.
		case R.id.empty_go_btn:
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("index", 1);
			startActivity(intent);
			this.finish();
			break;
		case R.id.titlebar_right_tv:
			// The title-bar button switches between buy mode and edit mode and swaps the bottom
			// bars. It stores the new mode in the "edit" preference, so the broadcast receiver and
			// initCart read the same mode. Without a user it opens login instead.
			if (userUtil.checkUser())
			{
				if (list.size() != 0 && list != null)
				{
					edit_b_e = PreferenceUtils.getPrefInt(this, "edit", 0);
					if (edit_b_e == 0)
					{
						rightTv.setText("完成");
						buyRl.setVisibility(View.GONE);
						editRl.setVisibility(View.VISIBLE);
						PreferenceUtils.setPrefInt(this, "edit", 1);
						edit_b_e = PreferenceUtils.getPrefInt(this, "edit", 0);
					}
					else
					{
						rightTv.setText("编辑");
						buyRl.setVisibility(View.VISIBLE);
						editRl.setVisibility(View.GONE);
						PreferenceUtils.setPrefInt(this, "edit", 0);
						edit_b_e = PreferenceUtils.getPrefInt(this, "edit", 0);
					}
				}
				else
				{
					emptyRl.setVisibility(View.VISIBLE);
					buyRl.setVisibility(View.GONE);
					editRl.setVisibility(View.GONE);
				}
			}
			else
			{
				Intent intentLogin = new Intent(this, LoginActivity.class);
				startActivity(intentLogin);
			}
			break;
		}
	}

	/**
	 * 运费接口请求
	 */
	private void getFreight()
	{
		// Sends the displayed total as the money parameter; substring(1) drops the leading "￥", so
		// "￥35.0" becomes 35.0. The freight reply therefore depends on priceTv having been set by
		// buySum or initCart.
		String url = "http://shop.example/appapi/CARTAPI.php?action=yf&money=" + Double.valueOf(priceTv.getText().toString()
				.substring(1, priceTv.getText().toString().length()));
		Log.i("test", "shoppingCartYunfeiUrl==" + url);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				StringUtil.preUrl(url), null,
				new Response.Listener<JSONObject>()
				{
					@SuppressWarnings("unchecked")
					@Override
					public void onResponse(JSONObject jObj)
					{
						Log.i("test", "shoppingCartFreightJSONObject==" + jObj);
						Gson gson = new Gson();
						Type type = new TypeToken<Msg<String>>()
						{
						}.getType();
						@SuppressWarnings("rawtypes")
						Msg msg = gson.fromJson(jObj.toString(), type);
						try
						{
							if (msg.isSuccess())
							{
								// The reply message carries the freight as an integer string. A
								// non-integer throws, the exception is caught, and the user stays
								// on this screen.
								yunfei = Integer.valueOf(msg.getMsg());
								buyNum = "";
								buyList = new ArrayList<Good>();
								for (int i = 0; i < list.size(); i++)
								{
									Good good = list.get(i);
									if (good.getStateBuy())
									{
										// Collects the marked goods and their cart ids. The caller
										// starts this request only when the count is above zero,
										// so buyNum is not empty when its last character is cut
										// below.
										buyNum = buyNum + good.getCart_id() + ",";
										buyList.add(good);
									}
								}
								Intent intent = new Intent(ProductsCartActivity.this, ShoppingOrderActivity.class);
								intent.putExtra("type", "product");
								intent.putExtra("buySum", Double.valueOf(priceTv.getText().toString()
										.substring(1, priceTv.getText().toString().length())));
								intent.putExtra("buyNum", buyNum.substring(0, buyNum.length() - 1));
								intent.putExtra("list", (Serializable) buyList);
								intent.putExtra("yunfei", yunfei);
								startActivity(intent);
							}
						}
						catch (Exception e)
						{
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError volleyError)
					{
						if (volleyError != null)
						{
							toastUtil.showToast("运费获取失败,请查看网络是否畅通！");
						}
						progress.dismiss();
					}
				});

		jsonObjectRequest.setTag(this);
		VolleyUtil.getQueue(this).add(jsonObjectRequest);
	}

	/**
	 * 购物车移除接口请求
	 */
	@SuppressWarnings("unchecked")
	private void deleteCart(String cartids)
	{
		// Asks the server to remove the given cart ids for the current user. cartids is a
		// comma-separated list without a trailing comma.
		String url = "http://shop.example/appapi/CARTAPI.php?action=delete_cart&user_id=" + userid + "&rec_id=" + cartids;
		Log.i("test", "shoppingCartDeleteUrl==" + url);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				StringUtil.preUrl(url), null,
				new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject jObj)
					{
						Type type = new TypeToken<Msg<String>>()
						{
						}.getType();
						Log.i("test", "shoppingCartDeleteJSONObject==" + jObj);
						@SuppressWarnings("rawtypes")
						Msg msg = gson.fromJson(jObj.toString(), type);
						try
						{
							if (msg.isSuccess())
							{
								// A fresh list is needed because initCart appends to it. The mode
								// is reset to buy before reloading.
								list = new ArrayList<Good>();
								PreferenceUtils.setPrefInt(ProductsCartActivity.this, "edit", 0);
								getCart();
							}
							// Shows the server's message on success and on failure alike.
							toastUtil.showToast(msg.getMsg());
						}
						catch (Exception e)
						{
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError volleyError)
					{
						if (volleyError != null)
						{
							toastUtil.showToast("购物车移除失败,请查看网络是否畅通！");
						}
					}
				});

		jsonObjectRequest.setTag(this);
		VolleyUtil.getQueue(this).add(jsonObjectRequest);
	}

	/**
	 * 购物车列表接口请求
	 */
	private void getCart()
	{
		// initCart dismisses the dialog on every outcome: success, parse error or network error.
		progress.show();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// initCart runs on a new thread that has a Looper prepared. It only builds the
				// request and adds it to the Volley queue; the thread's looper is then stopped.
				Looper.prepare();
				initCart();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 获取购物车列表
	 */
	@SuppressWarnings("unchecked")
	private void initCart()
	{
		String url = "http://shop.example/appapi/CARTAPI.php?action=get_cartview&user_id=" + userid;
		Log.i("test", "shoppingCarListUrl==" + url);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				StringUtil.preUrl(url), null,
				new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject jObj)
					{
						Type type = new TypeToken<Msg<Cart>>()
						{
						}.getType();
						Log.i("test", "shoppingCarListJSONObject==" + jObj);
						@SuppressWarnings("rawtypes")
						Msg msg = gson.fromJson(jObj.toString(), type);
						try
						{
							if (msg.isSuccess())
							{
								// Every fetched good starts marked both for buying and for
								// deletion. The checkout count therefore equals the list size, and
								// the total is the server's total price.
								cart = (Cart) msg.getData();

								goodList = cart.getGoods();
								for (Good good : goodList)
								{
									good.setStateBuy(true);
									good.setStateEdit(true);
									list.add(good);
								}
								
								sAdapter = new ShoppingAdapter(ProductsCartActivity.this, list);
								lv.setAdapter(sAdapter);
								sAdapter.notifyDataSetChanged();
								priceTv.setText("￥" + cart.getTotalprice());
								
								SpannableStringBuilder ss = SpanBuilderText.change(ProductsCartActivity.this,
										R.color.white, "结算(" + list.size() + ")", 0, 27, 2,
										0);
								buyTv.setText(ss);
							}
							else
							{
								sAdapter = new ShoppingAdapter(ProductsCartActivity.this, list);
								lv.setAdapter(sAdapter);
								sAdapter.notifyDataSetChanged();
							}
							// A non-empty cart hides the empty panel and shows the bar for the
							// stored mode. Both select-all icons are cleared, which in the
							// inverted sense matches every line being marked.
							if (list.size() != 0 && list != null)
							{
								emptyRl.setVisibility(View.GONE);
								buyRl.setVisibility(View.VISIBLE);
								editRl.setVisibility(View.VISIBLE);
								edit_b_e = PreferenceUtils.getPrefInt(ProductsCartActivity.this,
										"edit", 0);
								if (edit_b_e == 0)
								{
									rightTv.setText("编辑");
									buyRl.setVisibility(View.VISIBLE);
									editRl.setVisibility(View.GONE);
								}
								else
								{
									rightTv.setText("完成");
									buyRl.setVisibility(View.GONE);
									editRl.setVisibility(View.VISIBLE);
								}
								allBuyIv.setSelected(false);
								allEditIv.setSelected(false);
								priceTv.setText("￥" + cart.getTotalprice());
								buySum = 0.0;
								stateBuyAll = 0;
							}
							else
							{
								// An empty cart shows the empty panel and loads the suggestions
								// instead.
								emptyRl.setVisibility(View.VISIBLE);
								buyRl.setVisibility(View.GONE);
								editRl.setVisibility(View.GONE);

								// 初始化猜您喜欢商品列表
								initLike();
							}
							progress.dismiss();
						}
						catch (Exception e)
						{
							progress.dismiss();
							toastUtil.showToast("商品列表获取失败,请查看网络是否畅通！");
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError volleyError)
					{
						if (volleyError != null)
						{
							toastUtil.showToast("商品列表获取失败,请查看网络是否畅通！");
						}
						progress.dismiss();
					}
				});

		jsonObjectRequest.setTag(this);
		VolleyUtil.getQueue(this).add(jsonObjectRequest);
	}

	/**
	 * 猜您喜欢商品列表请求
	 */
	@SuppressWarnings("unchecked")
	private void initLike()
	{
		String url = "http://shop.example/appapi/GOODSAPI.php?action=love_goods";
		Log.i("test", "likeListUrl==" + url);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				StringUtil.preUrl(url), null,
				new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject jObj)
					{
						Type type = new TypeToken<MsgList<Good>>()
						{
						}.getType();
						Log.i("test", "likeListJSONObject==" + jObj);
						// Starts empty so that a failed reply still gives the adapter and the
						// click handler an empty list.
						likeList = new ArrayList<Good>();
						Gson gson = new Gson();
						@SuppressWarnings("rawtypes")
						MsgList msg = gson.fromJson(jObj.toString(), type);
						try
						{
							if (msg.isSuccess())
							{
								likeList = (List<Good>) msg.getData();

								hlv.setAdapter(new HistoryListAdapter(ProductsCartActivity.this,
										likeList));
							}
							else
							{
								hlv.setAdapter(new HistoryListAdapter(ProductsCartActivity.this,
										likeList));
							}
							progress.dismiss();
						}
						catch (Exception e)
						{
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError volleyError)
					{
						if (volleyError != null)
						{
							toastUtil.showToast("商品列表获取失败,请查看网络是否畅通！");
						}
						progress.dismiss();
					}
				});

		jsonObjectRequest.setTag(this);
		VolleyUtil.getQueue(this).add(jsonObjectRequest);
	}

	public void onResume()
	{
		super.onResume();
		// Every return to this screen starts in buy mode, with the title showing the edit label.
		PreferenceUtils.setPrefInt(this, "edit", 0);
		TitleBarStyle.setStyle(this, View.GONE, "购物车", "编辑");
		findViewById(R.id.titlebar).setBackgroundColor(
				getResources().getColor(R.color.titlebar_bg));

		userUtil = new UserUtil(this);
		if (userUtil.checkUser())
		{
			userid = userUtil.getUser()
					.getUser_id();

			// A new empty list before loading, since initCart appends the fetched goods to it.
			list = new ArrayList<Good>();
			getCart();
		}
		else
		{
			// Without a logged-in user, no cart is fetched; only the empty panel and the
			// suggestions are shown.
			emptyRl.setVisibility(View.VISIBLE);
			buyRl.setVisibility(View.GONE);
			editRl.setVisibility(View.GONE);

			// 初始化猜您喜欢商品列表
			initLike();
		}
	}
}
