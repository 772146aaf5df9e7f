/*
 * Shows the logged-in user's shopping cart, lets them mark goods to buy or delete, and hands the
 * marked goods to the order screen. onResume resets the mode preference "edit" to 0 (buy) and
 * either loads the cart or shows the empty layout with recommended goods. getCart runs initCart,
 * which fills the shared list that ShoppingAdapter displays and that the totals, delete and
 * checkout code all read. The adapter's broadcasts make buySum or editSum recount the marked
 * goods. Checkout first fetches the freight with getFreight, and a successful delete reloads the
 * whole cart.
 */
package com.velralio.ninewine.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.velralio.ninewine.products.activity.ProductsDetailActivity;
import com.velralio.ninewine.shopping.activity.ShoppingOrderActivity;
import com.velralio.ninewine.shopping.adapter.HistoryListAdapter;
import com.velralio.ninewine.shopping.adapter.ShoppingAdapter;
import com.velralio.ninewine.util.PreferenceUtils;
import com.velralio.ninewine.util.SpanBuilderText;
import com.velralio.ninewine.util.StringUtil;
import com.velralio.ninewine.util.ToastUtil;
import com.velralio.ninewine.util.UserUtil;
import com.velralio.ninewine.util.VolleyUtil;
import com.velralio.ninewine.view.CustomDialog;
import com.velralio.ninewine.view.HorizontalListView;
import com.velralio.ninewine.view.MyProgressDialog;
import com.velralio.ninewine.view.TitleBarStyle;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The preference "edit" holds the mode, 0 for the buy bar and 1 for the edit bar, and every branch
 * reads it fresh rather than trusting edit_b_e. Each Volley request is tagged with this fragment
 * so that onDestroy can cancel them together.
 */
public class ShoppingCartFragment extends Fragment implements View.OnClickListener {
	private View rootView;
	private ToastUtil toastUtil;
	private ListView lv;
	private RelativeLayout emptyRl, buyRl, editRl, allEditLayout;
	private List<Good> likeList;
	private HorizontalListView hlv;
	private Button goBtn;
	private ImageView allBuyIv, allEditIv;
	private TextView priceTv, buyTv, rightTv, deleteTv;
	private ShoppingAdapter sAdapter;
	/**
	 * list holds the cart goods and is the adapter's backing list; buyList collects the goods
	 * marked for purchase when checking out.
	 */
	private List<Good> list = new ArrayList<Good>(), buyList;
	private Cart cart;
	private List<Good> goodList = new ArrayList<Good>();
	/**
	 * These flags track the select-all icons: buySum and editSum leave them true when fewer than
	 * all goods are marked and false when every good is marked.
	 */
	private Boolean stateBuy = false, stateEdit = false;
	/**
	 * buySum and stateBuyAll are running totals that buySum adds to and then zeroes, so they must
	 * be 0 whenever buySum starts.
	 */
	private double buySum;
	// 1 编辑
	private int edit_b_e;
	/**
	 * buyNum and deleteNum are comma-separated cart ids sent to the order screen and to the delete
	 * request.
	 */
	private String userid, buyNum = "", deleteNum = "";
	private int stateBuyAll = 0, stateEditAll = 0;
	private ProgressDialog progress;
	private UserUtil userUtil;
	private Gson gson = new Gson();
	private CustomDialog dialog;
	/**
	 * Freight amount parsed from the freight response and passed to the order screen.
	 */
	private int yunfei;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_shoppingcart, null);
		toastUtil = new ToastUtil(getActivity());
		progress = new MyProgressDialog(getActivity());
		initViews();
		setOnClicks();
		// Both receivers are registered on the application context here and unregistered in
		// onDestroyView, so each view creation is paired with exactly one removal.
		IntentFilter filter = new IntentFilter("ShoppingAdapter");
		getActivity().getApplicationContext().registerReceiver(
				broadcastReceiver, filter);
		IntentFilter filter2 = new IntentFilter("ShoppingAdapter2");
		getActivity().getApplicationContext().registerReceiver(
				broadcastReceiver2, filter2);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().getApplicationContext().unregisterReceiver(broadcastReceiver);
		getActivity().getApplicationContext().unregisterReceiver(broadcastReceiver2);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels every queued request tagged with this fragment, so no response arrives after the
		// fragment is destroyed.
		VolleyUtil.getQueue(getActivity()).cancelAll(this);
	}

	/**
	 * Receives the "ShoppingAdapter" broadcast and recounts the buy totals in buy mode or the edit
	 * selection in edit mode.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			edit_b_e = PreferenceUtils.getPrefInt(getActivity(), "edit",
					0);
			if (edit_b_e == 0) {
				buySum();
			} else {
				editSum();
			}
		}
	};
	/**
	 * Receives the "ShoppingAdapter2" broadcast and always recounts the buy totals, whatever the
	 * mode.
	 */
	BroadcastReceiver broadcastReceiver2 = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			buySum();
		}
	};

	/**
	 * Adds price times quantity for every good whose buy flag is set and counts them. For example,
	 * goods at "12.5" x 2 and "30" x 1 give 25 + 30 = 55.0, so the label shows "￥55.0" and the
	 * button "结算(2)". The price and quantity strings are parsed, so a non-numeric value throws.
	 */
	public void buySum() {
		for (int i = 0; i < list.size(); i++) {
			Good good = list.get(i);
			if (good.getStateBuy()) {
				buySum += Double.valueOf(good.getGoods_price())
						* Integer.valueOf(good.getGoods_number());
				stateBuyAll++;
			}
		}
		SpannableStringBuilder spanBuilder = SpanBuilderText.change(
				getActivity(), R.color.white, "结算(" + stateBuyAll + ")", 0, 27,
				2, 0);
		buyTv.setText(spanBuilder);
		// With fewer than all goods marked, stateBuy ends true and the icon is selected; with all
		// marked, it ends false and the icon is cleared.
		if (stateBuyAll < list.size()) {
			if (!stateBuy) {
				stateBuy = !stateBuy;
			}
			allBuyIv.setSelected(stateBuy);
		} else {
			if (stateBuy) {
				stateBuy = stateBuy ? !stateBuy : true;
			}
			allBuyIv.setSelected(stateBuy);
		}
		// The checkout click and getFreight later read the amount back from this label's text, so
		// it must keep the "￥" prefix followed by a number.
		priceTv.setText("￥" + buySum);
		// Resets the accumulators so that the next call starts from zero.
		buySum = 0;
		stateBuyAll = 0;
	}

	/**
	 * Counts the goods whose edit flag is set and syncs stateEdit and the edit select-all icon the
	 * same way buySum does for buying.
	 */
	public void editSum() {
		for (int i = 0; i < list.size(); i++) {
			Good good = list.get(i);
			if (good.getStateEdit()) {
				stateEditAll++;
			}
		}
		if (stateEditAll < list.size()) {
			if (!stateEdit) {
				stateEdit = stateEdit ? !stateEdit : true;
			}
			allEditIv.setSelected(stateEdit);
		} else {
			if (stateEdit) {
				stateEdit = stateEdit ? !stateEdit : true;
			}
			allEditIv.setSelected(stateEdit);
		}
		stateEditAll = 0;
	}

	private void initViews() {
		lv = (ListView) rootView.findViewById(R.id.shoppingcart_lv);
		emptyRl = (RelativeLayout) rootView.findViewById(R.id.empty_rl);
		hlv = (HorizontalListView) rootView.findViewById(R.id.empty_like_hlv);
		goBtn = (Button) rootView.findViewById(R.id.empty_go_btn);
		allBuyIv = (ImageView) rootView
				.findViewById(R.id.shoppingcart_buy_all_iv);
		allEditIv = (ImageView) rootView
				.findViewById(R.id.shoppingcart_edit_all_iv);
		allEditLayout = (RelativeLayout) rootView
				.findViewById(R.id.shoppingcart_edit_all_ll);
		priceTv = (TextView) rootView
				.findViewById(R.id.shoppingcart_buy_price_tv);
		buyTv = (TextView) rootView.findViewById(R.id.shoppingcart_buy_sum_tv);
		rightTv = (TextView) rootView.findViewById(R.id.titlebar_right_tv);
		buyRl = (RelativeLayout) rootView.findViewById(R.id.shoppingcart_buy_rl);
		editRl = (RelativeLayout) rootView
				.findViewById(R.id.shoppingcart_edit_rl);
		deleteTv = (TextView) rootView
				.findViewById(R.id.shoppingcart_edit_delete_tv);
	}

	/**
	 * Taps on the cart list do nothing here. Taps on the recommended list open the product detail
	 * page for likeList at the tapped position, so likeList must already be loaded by initLike.
	 */
	private void setOnClicks() {
		allBuyIv.setOnClickListener(this);
		allEditLayout.setOnClickListener(this);
		buyTv.setOnClickListener(this);
		rightTv.setOnClickListener(this);
		deleteTv.setOnClickListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						ProductsDetailActivity.class);
				intent.putExtra("type", "product");
				intent.putExtra("goodid", likeList.get(position).getGoods_id());
				startActivity(intent);
			}
		});
		goBtn.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shoppingcart_buy_all_iv:
			// stateBuy is toggled first, and each good's buy flag is then set to its opposite. A
			// tap from false therefore sets stateBuy true and unmarks every good, after which
			// buySum recounts and the adapter redraws.
			stateBuy = !stateBuy;
			allBuyIv.setSelected(stateBuy);
			for (int i = 0; i < list.size(); i++) {
				Good good = list.get(i);
				good.setStateBuy(!stateBuy);
			}
			buySum();
			sAdapter.notifyDataSetChanged();
			break;
		case R.id.shoppingcart_buy_sum_tv:
			// Recovers the marked count from the button text: "结算(" is three characters, so
			// "结算(2)" gives substring(3, 4) = "2".
			int count = Integer.valueOf(buyTv.getText().toString().substring(3,
					buyTv.getText().toString().length() - 1));
			if (count <= 0) {
				toastUtil.showToast("您还未选择商品！");
			} else {
				// The amount after "￥" is compared with 49; below that, the dialog must be
				// confirmed before the freight is fetched, otherwise the freight is fetched at
				// once.
				if (Double.valueOf(priceTv.getText().toString().substring(1,
						priceTv.getText().toString().length())) < 49) {
					// 弹出
					dialog = new CustomDialog(getActivity(),
							R.style.dialog_style,
							R.layout.layout_custom_dialog,
							"购物提示", "您的订单不满49元，我们将额外收取配送费用。是否继续下单？",
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
									getFreight();
								}
							});
					dialog.show();
				} else {
					getFreight();
				}
			}
			break;
		case R.id.shoppingcart_edit_all_ll:
			// Same inverted toggle as for buying, but on the edit flags; editSum then resyncs the
			// icon.
			stateEdit = !stateEdit;
			allEditIv.setSelected(stateEdit);
			for (int i = 0; i < list.size(); i++) {
				Good good = list.get(i);
				good.setStateEdit(!stateEdit);
			}
			editSum();
			sAdapter.notifyDataSetChanged();
			break;
		case R.id.shoppingcart_edit_delete_tv:
			// Builds the ids of the goods marked for editing: ids 5 and 9 give "5,9,", and the
			// trailing comma is cut before the request.
			deleteNum = "";
			for (int i = 0; i < list.size(); i++) {
				Good good = list.get(i);
				if (good.getStateEdit()) {
					deleteNum += good.getCart_id() + ",";
				}
			}
			if (deleteNum == null || deleteNum.equals("")
					|| deleteNum.length() <= 0) {
				toastUtil.showToast("您还未选择商品！");
			} else {
				deleteCart(deleteNum.substring(0, deleteNum.length() - 1));
			}
			break;
		case R.id.empty_go_btn:
			// Switches the main tab host to its first tab.
			MainActivity.tabhostFt.setCurrentTab(0);
			break;
		case R.id.titlebar_right_tv:
			// userUtil is created in onResume, so this branch relies on onResume having run. When
			// the user is not logged in, the login screen opens instead.
			if (userUtil.checkUser()) {
				if (list.size() == 0 || list == null) {
					emptyRl.setVisibility(View.VISIBLE);
					buyRl.setVisibility(View.GONE);
					editRl.setVisibility(View.GONE);
				} else {
					// Flips the mode preference between 0 and 1, changing the title label and
					// swapping the buy bar and edit bar to match.
					edit_b_e = PreferenceUtils.getPrefInt(
							getActivity(), "edit", 0);
					if (edit_b_e == 0) {
						rightTv.setText("完成");
						buyRl.setVisibility(View.GONE);
						editRl.setVisibility(View.VISIBLE);
						PreferenceUtils.setPrefInt(getActivity(),
								"edit", 1);
						edit_b_e = PreferenceUtils.getPrefInt(
								getActivity(), "edit", 0);
					} else {
						rightTv.setText("编辑");
						buyRl.setVisibility(View.VISIBLE);
						editRl.setVisibility(View.GONE);
						PreferenceUtils.setPrefInt(getActivity(),
								"edit", 0);
						edit_b_e = PreferenceUtils.getPrefInt(
								getActivity(), "edit", 0);
					}
				}
			} else {
				Intent loginIntent = new Intent(getActivity(),
						LoginActivity.class);
				startActivity(loginIntent);
			}
			break;
		}
	}
	/**
	 * 取运费，成功后进入下单页
	 */
	private void getFreight() {
		// The money parameter is the amount parsed from the price label. On success the order
		// screen is opened; a failure of the request or its parsing shows a network toast.
		String shoppingCartFreightUrl = "http://shop.example/appapi/CARTAPI.php?action=yf&money="
				+ Double.valueOf(priceTv.getText().toString().substring(1,
								priceTv.getText().toString().length()));
		Log.i("test", "shoppingCartFreightUrl==" + shoppingCartFreightUrl);
		JsonObjectRequest shoppingCartFreightJsonObjectRequest = new JsonObjectRequest(
				StringUtil.preUrl(shoppingCartFreightUrl), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.i("test", "shoppingCartFreightJSONObject==" + response);
						Gson gson = new Gson();
						Type type = new TypeToken<Msg<String>>() {
							}.getType();
						final Msg<String> msg = gson.fromJson(response.toString(), type);
						try {
							if (msg.isSuccess()) {
								// The freight must arrive as an integer string; otherwise
								// Integer.valueOf throws and the catch shows the failure toast.
								yunfei = Integer.valueOf(msg.getMsg());
								buyNum = "";
								// Rebuilds the buy selection from the current buy flags, so the
								// order screen receives exactly the goods marked at the time the
								// response arrives.
								buyList = new ArrayList<Good>();
								for (int i = 0; i < list.size(); i++) {
									Good good = list.get(i);
									if (good.getStateBuy()) {
										buyNum += good.getCart_id() + ",";
										buyList.add(good);
									}
								}
								Intent intent = new Intent(getActivity(), ShoppingOrderActivity.class);
								intent.putExtra("type", "product");
								intent.putExtra("buySum", Double.valueOf(priceTv.getText().toString().substring(1, priceTv.getText().toString().length())));
								intent.putExtra("buyNum", buyNum.substring(0, buyNum.length() - 1));
								// The list is cast to Serializable so it can travel as an intent
								// extra; buyList is an ArrayList, which is Serializable.
								intent.putExtra("list", (Serializable) buyList);
								intent.putExtra("yunfei", yunfei);
								startActivity(intent);
							} 
						} catch (Exception e) {
							toastUtil.showToast("运费获取失败,请查看网络是否畅通！");
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							toastUtil.showToast("运费获取失败,请查看网络是否畅通！");
						}
						// Dismisses the progress dialog even on error, though this request never
						// shows it.
						progress.dismiss();
					}
				});
		shoppingCartFreightJsonObjectRequest.setTag(this);
		VolleyUtil.getQueue(getActivity()).add(
				shoppingCartFreightJsonObjectRequest);
	}

	/*
	 * 从购物车移除商品，cartids 为逗号分隔的购物车id
	 */
	private void deleteCart(final String cartids) {
		// Sends the comma-separated cart ids to the server for removal; on success the cart is
		// reloaded from scratch.
		String shoppingCartDeleteUrl = "http://shop.example/appapi/"
				+ "CARTAPI.php?action=delete_cart&user_id=" + userid
				+ "&rec_id=" + cartids;
		Log.i("test", "shoppingCartDeleteUrl==" + shoppingCartDeleteUrl);
		JsonObjectRequest shoppingCartDeleteJsonObjectRequest = new JsonObjectRequest(
				StringUtil.preUrl(shoppingCartDeleteUrl), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Type type = new TypeToken<Msg<String>>() {
						}.getType();
						Log.i("test", "shoppingCartDeleteJSONObject==" + response);
						final Msg<String> msg = gson.fromJson(response.toString(), type);
						try {
							if (msg.isSuccess()) {
								
								// The list must be emptied before getCart, because initCart
								// appends the fetched goods to the list instead of replacing it.
								// The mode also goes back to buy.
								list = new ArrayList<Good>();
								PreferenceUtils.setPrefInt(getActivity(), "edit", 0);
								getCart();
							} 
							// The server's message is toasted whether or not the delete succeeded.
							toastUtil.showToast(msg.getMsg());
						} catch (Exception e) {
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							toastUtil.showToast("购物车移除失败,请查看网络是否畅通！");
						}
					}
				});
		shoppingCartDeleteJsonObjectRequest.setTag(this);
		VolleyUtil.getQueue(getActivity()).add(
				shoppingCartDeleteJsonObjectRequest);
	}

	// 获取购物车
	private void getCart() {
		// The progress dialog is dismissed by initCart's response, error or exception paths.
		progress.show();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The worker thread prepares a Looper and asks it to quit before loop() is
				// entered, so the thread ends once initCart has queued its request.
				Looper.prepare();
				initCart();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		});
		thread.start();
	}

	/**
	 * Fetches the cart for userid. On success every good starts marked for both buying and
	 * deleting and is appended to list. Either way the adapter is rebuilt over list, and the empty
	 * layout, buy bar or edit bar is then chosen.
	 */
	private void initCart() {
		String shoppingCarListUrl = "http://shop.example/appapi/"
				+ "CARTAPI.php?action=get_cartview&user_id=" + userid;

		Log.i("test", "shoppingCarListUrl==" + shoppingCarListUrl);
		JsonObjectRequest shoppingCarListJsonObjectRequest = new JsonObjectRequest(
				StringUtil.preUrl(shoppingCarListUrl), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Type type = new TypeToken<Msg<Cart>>() {
						}.getType();
						Log.i("test", "shoppingCarListJSONObject==" + response);
						final Msg<Cart> msg = gson.fromJson(
								response.toString(), type);
						try {
						if (msg.isSuccess()) {
							cart = msg.getData();
							goodList = cart.getGoods();
							// Marking every good on load makes the button count equal list.size()
							// and the price equal the cart's total price.
							for (Good good : goodList) {
								good.setStateBuy(true);
								good.setStateEdit(true);
								list.add(good);
							}
							sAdapter = new ShoppingAdapter(getActivity(), list);
							lv.setAdapter(sAdapter);
							sAdapter.notifyDataSetChanged();
							priceTv.setText("￥" + cart.getTotalprice());
							SpannableStringBuilder spanBuilder = SpanBuilderText
									.change(getActivity(), R.color.white,
											"结算(" + list.size() + ")", 0, 27, 2, 0);
							buyTv.setText(spanBuilder);
						} else {
							sAdapter = new ShoppingAdapter(getActivity(), list);
							lv.setAdapter(sAdapter);
							sAdapter.notifyDataSetChanged();
						}
						// An empty cart also loads the recommended goods, so the empty layout has
						// something to show.
						if (list.size() == 0 || list == null) {
							emptyRl.setVisibility(View.VISIBLE);
							buyRl.setVisibility(View.GONE);
							editRl.setVisibility(View.GONE);
							initLike();
						} else {
							emptyRl.setVisibility(View.GONE);
							buyRl.setVisibility(View.VISIBLE);
							editRl.setVisibility(View.VISIBLE);
							edit_b_e = PreferenceUtils.getPrefInt(getActivity(), "edit", 0);
							if (edit_b_e == 0) {
								rightTv.setText("编辑");
								buyRl.setVisibility(View.VISIBLE);
								editRl.setVisibility(View.GONE);
							} else {
								rightTv.setText("完成");
								buyRl.setVisibility(View.GONE);
								editRl.setVisibility(View.VISIBLE);
							}
							// 正常情况
							allBuyIv.setSelected(false);
							allEditIv.setSelected(false);
							priceTv.setText("￥" + cart.getTotalprice());
							buySum = 0;
							stateBuyAll = 0;
						}
						progress.dismiss();
						} catch (Exception e) {
							progress.dismiss();
							toastUtil.showToast("商品列表获取失败,请查看网络是否畅通！");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							toastUtil.showToast("商品列表获取失败,请查看网络是否畅通！");
						}
						progress.dismiss();
					}
				});
		shoppingCarListJsonObjectRequest.setTag(this);
		VolleyUtil.getQueue(getActivity()).add(shoppingCarListJsonObjectRequest);
	}

	private void initLike() {
		// Loads recommended goods into the horizontal list. A failed response still sets an
		// adapter, over the empty likeList, so the list is cleared.
		String likeListUrl = "http://shop.example/appapi/GOODSAPI.php?action=love_goods";
		Log.i("test", "likeListUrl==" + likeListUrl);
		JsonObjectRequest likeListJsonObjectRequest = new JsonObjectRequest(
				StringUtil.preUrl(likeListUrl), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Type type = new TypeToken<MsgList<Good>>() {
						}.getType();
						Log.i("test", "likeListJSONObject==" + response);
						// likeList is replaced before parsing, so the item-click handler never
						// reads goods from an earlier load.
						likeList = new ArrayList<Good>();
						Gson gson = new Gson();
						final MsgList<Good> msg = gson.fromJson(response.toString(), type);
						try {
						if (msg.isSuccess()) {
							likeList = msg.getData();
							hlv.setAdapter(new HistoryListAdapter(getActivity(), likeList));
						} else {
							hlv.setAdapter(new HistoryListAdapter(getActivity(), likeList));
						}
						progress.dismiss();
					} catch (Exception e) {
					}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							toastUtil.showToast("商品列表获取失败,请查看网络是否畅通！");
						}
						progress.dismiss();
					}
				});
		likeListJsonObjectRequest.setTag(this);
		VolleyUtil.getQueue(getActivity()).add(likeListJsonObjectRequest);

	}

	@Override
	public void onResume() {
		// Each resume forces buy mode and reloads the cart, so selections made before the fragment
		// was hidden are discarded.
		super.onResume();
		// 首先编辑状态进行变化
		PreferenceUtils.setPrefInt(getActivity(), "edit", 0);
		// 标题栏状态
		TitleBarStyle.setStyle(getActivity(), View.GONE, "购物车", "编辑");
		rootView.findViewById(R.id.titlebar).setBackgroundColor(
				getResources().getColor(R.color.titlebar_bg));
		// 登录状态验证
		userUtil = new UserUtil(getActivity());
		if (userUtil.checkUser()) {
			userid = userUtil.getUser().getUser_id();
			// A fresh list is required because initCart appends to it; reusing the old one would
			// duplicate the goods.
			list = new ArrayList<Good>();
			getCart();
		} else {
			emptyRl.setVisibility(View.VISIBLE);
			buyRl.setVisibility(View.GONE);
			editRl.setVisibility(View.GONE);
			initLike();
		}
	}

}
