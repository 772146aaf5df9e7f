/*
 * Binds a list of orders to list rows and runs the actions each row offers. A row shows the order
 * number, then either the cash amount paid or the points spent, then the goods as one detailed
 * item or as a horizontal strip, plus one or two status-dependent buttons. A button's click is
 * decided by re-reading its text, so the texts chosen from the order status double as commands.
 * Cancelling and confirming receipt go through Volley requests whose callbacks change the shared
 * `list` by position and rebind. Confirming receipt chains two requests: the points call (action
 * spjf) runs first, and only on success does the receipt call (action qrsh) run.
 */
package com.velralio.ninewine.mine.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velralio.ninewine.R;
import com.velralio.ninewine.entity.Good;
import com.velralio.ninewine.entity.Order;
import com.velralio.ninewine.entity.pub.Msg;
import com.velralio.ninewine.mine.activity.EvaluationOrderActivity;
import com.velralio.ninewine.mine.activity.OrderDetailActivity;
import com.velralio.ninewine.shopping.activity.PayActivity;
import com.velralio.ninewine.util.SpanBuilderText;
import com.velralio.ninewine.util.StringUtil;
import com.velralio.ninewine.util.ToastUtil;
import com.velralio.ninewine.util.ToolImage;
import com.velralio.ninewine.util.UserUtil;
import com.velralio.ninewine.util.VolleyUtil;
import com.velralio.ninewine.view.HorizontalListView;
import com.velralio.ninewine.view.MyProgressDialog;
import com.shizhefei.mvc.IDataAdapter;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as both the ListView adapter and the paging data holder; notifyDataChanged and getData at
 * the end expose the same `list` that rendering and network callbacks use.
 */
public class MyOrderAdapter extends BaseAdapter implements IDataAdapter<List<Order>> {

	private Activity activity;
	private List<Order> list = new ArrayList<Order>();
	/**
	 * Holds only the goods of the most recently bound multi-goods row; each strip gets its own
	 * adapter over that row's goods.
	 */
	private List<Good> hlvGoodList = new ArrayList<Good>();
	private ProgressDialog progress;
	private ToastUtil toastUtil;

	/**
	 * Holds the message text of the last successful points call until a confirmed receipt resets
	 * it to "0".
	 */
	private String integral;

	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	/**
	 * Two fixed decimals, e.g. 12.5 becomes "12.50" and 3 becomes "3.00".
	 */
	DecimalFormat df = new DecimalFormat("0.00");

	/**
	 * Creates the progress dialog, image loader and toast helper that getView and the request
	 * callbacks rely on; the list starts empty and is filled through notifyDataChanged.
	 */
	public MyOrderAdapter(Activity context) {
		this.activity = context;
		progress = new MyProgressDialog(context);
		imageLoader = ToolImage.initImageLoader(context);
		toastUtil = new ToastUtil(activity);
	}

	/**
	 * Keeps the caller's list itself as the backing list, so removals and status changes made here
	 * show up in the caller's list too.
	 */
	public MyOrderAdapter(Activity context, List<Order> list) {
		this.activity = context;
		this.list = list;

	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an order's id shifts after an earlier order is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;

		ViewHolder viewholder;
		// Inflates only when no recycled row is offered; the holder stored in the tag saves later
		// findViewById lookups.
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.item_mine_order, null);
			viewholder = new ViewHolder();
			viewholder.orderno_tv = (TextView) view.findViewById(R.id.item_mine_orderno_tv);
			viewholder.price_tv = (TextView) view.findViewById(R.id.item_mine_order_price_tv);
			viewholder.order_hlv = (HorizontalListView) view.findViewById(R.id.item_mine_order_hlv);

			viewholder.order_single_rl = (RelativeLayout) view.findViewById(R.id.item_mine_order_single_rl);
			viewholder.order_single_iv = (ImageView) view.findViewById(R.id.item_mine_order_single_iv);
			viewholder.order_single_name_tv = (TextView) view.findViewById(R.id.item_mine_order_single_name_tv);
			viewholder.order_single_price_tv = (TextView) view.findViewById(R.id.item_mine_order_single_price_tv);
			viewholder.order_single_num_tv = (TextView) view.findViewById(R.id.item_mine_order_single_num_tv);
			viewholder.action_tv = (TextView) view.findViewById(R.id.item_mine_order_action_tv);
			viewholder.action2_tv = (TextView) view.findViewById(R.id.item_mine_order_action2_tv);

			view.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) view.getTag();
		}
		final Order order = list.get(position);

		viewholder.orderno_tv.setText("订单号：" + order.getOrder_sn());
		// Zero points means a cash order; any other value is a points order, which is always drawn
		// in the single-item layout from its first goods entry.
		if (order.getIntegral() == 0) {
			// Formats the cash paid to two places, e.g. sfk 12.5 yields "实付款：￥12.50".
			SpannableStringBuilder spanBuilder = SpanBuilderText.change(activity, R.color.deep_black, "实付款：￥" + df.format(order.getSfk()), 0, 0, 4, 0);
			viewholder.price_tv.setText(spanBuilder);
			// Exactly one item uses the single layout; zero or several items go to the strip, so
			// an empty goods list shows an empty strip.
			if (order.getGoods().size() == 1) {
				viewholder.order_hlv.setVisibility(View.GONE);
				viewholder.order_single_rl.setVisibility(View.VISIBLE);
				imageLoader.displayImage(order.getGoods().get(0).getGoods_img(), viewholder.order_single_iv, ToolImage.getFadeOptions(R.drawable.ic_default_small, R.drawable.ic_default_small, R.drawable.ic_default_small));
				viewholder.order_single_name_tv.setText(order.getGoods().get(0).getGoods_name());
				viewholder.order_single_price_tv.setText("￥" + order.getGoods().get(0).getGoods_price());
				viewholder.order_single_num_tv.setText("数量  " + order.getGoods().get(0).getGoods_number());
			} else {
				hlvGoodList = order.getGoods();
				viewholder.order_hlv.setVisibility(View.VISIBLE);
				viewholder.order_single_rl.setVisibility(View.GONE);
				viewholder.order_hlv.setAdapter(new MyOrderHisAdapter(activity, hlvGoodList));
			}

		} else {
			// Indexes the first goods entry, so a points order with no goods throws
			// IndexOutOfBoundsException here.
			SpannableStringBuilder spanBuilder = SpanBuilderText.change(activity, R.color.deep_black, "花费积分：" + order.getIntegral() + "个", 0, 0, 5, 0);
			viewholder.price_tv.setText(spanBuilder);
			viewholder.order_hlv.setVisibility(View.GONE);
			viewholder.order_single_rl.setVisibility(View.VISIBLE);
			imageLoader.displayImage(order.getGoods().get(0).getGoods_img(), viewholder.order_single_iv, ToolImage.getFadeOptions(R.drawable.ic_default_small, R.drawable.ic_default_small, R.drawable.ic_default_small));
			viewholder.order_single_name_tv.setText(order.getGoods().get(0).getGoods_name());
			viewholder.order_single_price_tv.setText(order.getGoods().get(0).getJf() + "积分");
			viewholder.order_single_num_tv.setText("数量  " + order.getGoods().get(0).getGoods_number());
		}

		// Maps the server status text to button texts; a null status throws, and a status matching
		// none of these leaves whatever texts the recycled row last had.
		if (order.getOrder_status().equals("待付款")) {
			viewholder.action2_tv.setVisibility(View.VISIBLE);
			viewholder.action2_tv.setText("取消订单");
			viewholder.action_tv.setText("去支付");
		} else if (order.getOrder_status().equals("配货中")) {
			viewholder.action2_tv.setVisibility(View.GONE);
			viewholder.action_tv.setText("配送中");
		} else if (order.getOrder_status().equals("待收货")) {
			viewholder.action2_tv.setVisibility(View.GONE);
			viewholder.action_tv.setText("确认收货");
		} else if (order.getOrder_status().equals("待评价")) {
			// Points orders awaiting evaluation are shown as complete, so they never get the
			// evaluate action.
			if (order.getIntegral() == 0) {
				viewholder.action2_tv.setVisibility(View.GONE);
				viewholder.action_tv.setText("立即评价");
			} else {
				viewholder.action2_tv.setVisibility(View.GONE);
				viewholder.action_tv.setText("订单完成");
			}
		} else if (order.getOrder_status().equals("已评价")) {
			viewholder.action2_tv.setVisibility(View.GONE);
			viewholder.action_tv.setText("订单完成");
		} else if (order.getOrder_status().equals("已取消")) {
			viewholder.action2_tv.setVisibility(View.GONE);
			viewholder.action_tv.setText("订单取消");
		}

		final ViewHolder holder = viewholder;

		// Dispatches on the button's current text, so these comparisons must match the texts set
		// above exactly; texts such as "配送中", "订单完成" or "订单取消" do nothing on click.
		viewholder.action_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (holder.action_tv.getText().toString().equals("去支付")) {
					Intent intent = new Intent(activity, PayActivity.class);
					intent.putExtra("type", "good");
					intent.putExtra("orderno", order.getOrder_sn());
					intent.putExtra("cost", order.getSfk());
					activity.startActivity(intent);

				} else if (holder.action_tv.getText().toString().equals("确认收货")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
					builder.setMessage("您确认货物已收到吗？");
					builder.setTitle("收货提示");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming starts the points request; the receipt request follows
							// only if that succeeds.
							initOrderIntegral(position);
							dialog.dismiss();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();

				} else if (holder.action_tv.getText().toString().equals("立即评价")) {
					Intent intent = new Intent(activity, EvaluationOrderActivity.class);
					// The position is passed along with the order id so the evaluation screen can
					// refer back to this row.
					intent.putExtra("order_id", list.get(position).getOrder_id());
					intent.putExtra("position", position);
					activity.startActivity(intent);
				}
			}
		});
		// The second button is only visible for orders awaiting payment, where it reads cancel
		// order.
		viewholder.action2_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postDelete(position);
			}
		});

		// The detail screen is told whether this is a cash ("product") or points ("integral")
		// order.
		viewholder.order_single_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, OrderDetailActivity.class);
				if (order.getIntegral() == 0) {
					intent.putExtra("type", "product");
				} else {
					intent.putExtra("type", "integral");
				}
				intent.putExtra("orderid", order.getOrder_id());
				activity.startActivity(intent);
			}
		});
		// Opens the detail screen when the finger lifts; returning true consumes every event, so
		// the strip's own touch handling never runs. The type is always "product" because strips
		// only appear for cash orders.
		viewholder.order_hlv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent(activity, OrderDetailActivity.class);
					intent.putExtra("type", "product");
					intent.putExtra("orderid", order.getOrder_id());
					activity.startActivity(intent);
				}
				return true;
			}
		});
		return view;
	}

	/**
	 * Caches a row's views once at inflation; getView rebinds all of them on every call because
	 * rows are recycled.
	 */
	public class ViewHolder {
		public TextView orderno_tv, price_tv, order_tv, action_tv, action2_tv;
		public HorizontalListView order_hlv;
		public RelativeLayout order_single_rl;
		public ImageView order_single_iv;
		public TextView order_single_name_tv, order_single_price_tv, order_single_num_tv;
	}

	/** 取消订单 */
	private void postDelete(final int position) {
		// The dialog shown here is dismissed only by the request callbacks. The worker thread
		// prepares a looper, enqueues the request and quits the looper right away, so the thread
		// does not stay alive waiting.
		progress.show();
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				deleteOrder(position);
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	private void deleteOrder(final int position) {
		// Reads the order by position when the request is built, so the position must still point
		// at the same order.
		String orderDeleteUrl = "http://shop.example/appapi/CARTAPI.php?action=delete_order&order_id=" + list.get(position).getOrder_id();
		Log.i("test", "orderDeleteUrl==" + orderDeleteUrl);
		JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(orderDeleteUrl), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					Log.i("test", "JSONObject==" + response);
					// Boolean.valueOf accepts only "true", ignoring case; a missing key throws
					// JSONException, which lands in the catch and shows the failure toast. Any
					// other value just closes the dialog.
					if (Boolean.valueOf(response.getString("success"))) {
						// Removes by object, so the first equal order in the list goes.
						list.remove(getItem(position));
						// When the last order is removed, a broadcast with action "MyOrderAdapter"
						// goes out instead of a rebind.
						if (list.size() == 0) {
							Intent intent = new Intent("MyOrderAdapter");
							activity.sendBroadcast(intent);
						} else {
							notifyDataSetChanged();
						}
						toastUtil.showToast("取消成功");
					}
					progress.dismiss();
				} catch (Exception e) {
					progress.dismiss();
					toastUtil.showToast("订单取消失败,请查看网络是否畅通！");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null) {
					toastUtil.showToast("订单取消失败,请查看网络是否畅通！");
				}
				progress.dismiss();
			}
		});
		// Tagging with this adapter lets the queue cancel all of its requests together through
		// cancelAll.
		request.setTag(this);
		// 将请求加入全局队列中
		VolleyUtil.getQueue(activity).add(request);

	}

	/**
	 * No progress dialog is shown for this step. A success flag of false does nothing, and
	 * exceptions inside the try are swallowed without a toast.
	 */
	private void initOrderIntegral(final int position) {
		String orderIntegralUrl = "http://shop.example/appapi/CARTAPI.php?action=spjf&order_sn=" + list.get(position).getOrder_sn();
		Log.i("test", "orderIntegralUrl==" + orderIntegralUrl);
		JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(orderIntegralUrl), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i("test", "orderIntegralJSONObject==" + response);
				Gson gson = new Gson();
				Type type = new TypeToken<Msg<String>>() {
				}.getType();
				// The body is parsed with Gson into Msg<String> rather than read field by field.
				Msg<String> msg = gson.fromJson(response.toString(), type);
				try {
					if (msg.isSuccess()) {
						integral = msg.getMsg();

						UserUtil userUtil = new UserUtil(activity);
						// Asks UserUtil to reload the current user's info, so the points total
						// shown elsewhere can catch up.
						userUtil.getUserInfo(userUtil.getUser().getUser_id(), 1);

						postReceive(position);
					}

				} catch (Exception e) {
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null) {
					toastUtil.showToast("确认收货失败,请查看网络是否畅通！");
				}
			}
		});
		request.setTag(this);
		VolleyUtil.getQueue(activity).add(request);
	}

	/** 确定收货 */
	private void postReceive(final int position) {
		// Works like postDelete: the dialog waits for the callbacks, and the thread exits once the
		// request is queued.
		progress.show();
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				ReceiveOrder(position);
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	private void ReceiveOrder(final int position) {
		String orderReceiveUrl = "http://shop.example/appapi/CARTAPI.php?action=qrsh&order_sn=" + list.get(position).getOrder_sn();
		Log.i("test", "orderDeleteUrl==" + orderReceiveUrl);
		JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(orderReceiveUrl), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					Log.i("test", "JSONObject==" + response);
					if (Boolean.valueOf(response.getString("success"))) {
						// Updating the status locally and rebinding flips the button, e.g. a cash
						// order goes from "确认收货" to "立即评价" without reloading.
						list.get(position).setOrder_status("待评价");
						notifyDataSetChanged();
						integral = "0";
					}
					progress.dismiss();
				} catch (Exception e) {
					progress.dismiss();
					toastUtil.showToast("确认收货失败,请查看网络是否畅通！");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null) {
					toastUtil.showToast("确认收货失败,请查看网络是否畅通！");
				}
				progress.dismiss();
			}
		});
		request.setTag(this);
		// 将请求加入全局队列中
		VolleyUtil.getQueue(activity).add(request);
	}

	@Override
	public void notifyDataChanged(List<Order> datas, boolean isRefresh) {
		if (isRefresh) {
			list.clear();
		}
		list.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public List<Order> getData() {
		// Returns the live backing list, not a copy.
		return list;
	}

}
