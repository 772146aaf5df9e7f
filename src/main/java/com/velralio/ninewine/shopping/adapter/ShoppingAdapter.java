/*
 * Shows the cart rows and sends quantity changes to the server. Each row has an image, the name,
 * the current price, the original price struck through, a quantity with plus and minus buttons,
 * and a selection mark. The mark follows the stored "edit" preference: 0 uses each good's buy flag
 * and any other value uses its edit flag, and a click on the mark toggles that flag. Plus and
 * minus call numRefresh, which changes the quantity locally, shows the progress dialog and calls
 * updateCart; if the update is refused or fails, putBack restores the old quantity. Broadcasts
 * tell the host screen to recount: "ShoppingAdapter" after a selection change, and
 * "ShoppingAdapter2" after a quantity change on a selected item or after a restore.
 */
package com.velralio.ninewine.shopping.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velralio.ninewine.R;
import com.velralio.ninewine.entity.Good;
import com.velralio.ninewine.entity.pub.Msg;
import com.velralio.ninewine.util.PreferenceUtils;
import com.velralio.ninewine.util.StringUtil;
import com.velralio.ninewine.util.ToastUtil;
import com.velralio.ninewine.util.ToolImage;
import com.velralio.ninewine.util.VolleyUtil;
import com.velralio.ninewine.view.MyProgressDialog;

import java.util.List;

import org.json.JSONObject;

public class ShoppingAdapter extends BaseAdapter {

	private List<Good> list;
	private Activity activity;
	/**
	 * Holds only the good of the last bound row; the click listeners read list.get(position)
	 * instead.
	 */
	private Good good;
	private ImageLoader imageLoader;
	private int edit_b_e;
	private ToastUtil toastUtil;
	private ProgressDialog progress;
	/**
	 * Pending step shared by all rows: a click moves it from zero to +1 or -1, and numRefresh adds
	 * it to the quantity.
	 */
	private int count = 0;
	private ViewHolder viewholder;

	public ShoppingAdapter(Activity activity, List<Good> list) {
		this.list = list;
		this.activity = activity;
		progress = new MyProgressDialog(activity);
		imageLoader = ToolImage.initImageLoader(activity);
		toastUtil = new ToastUtil(activity);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.item_shopping,
					null);
			viewholder = new ViewHolder();
			viewholder.iv = (ImageView) view
					.findViewById(R.id.item_shopping_iv);
			viewholder.default_iv = (ImageView) view
					.findViewById(R.id.item_shopping_default_iv);
			viewholder.iv_ok = (ImageView) view
					.findViewById(R.id.item_shopping_ok_iv);
			viewholder.increase = (Button) view
					.findViewById(R.id.item_shopping_increase_btn);
			viewholder.subtract = (Button) view
					.findViewById(R.id.item_shopping_subtract_btn);
			viewholder.name_tv = (TextView) view
					.findViewById(R.id.item_shopping_name_tv);
			viewholder.price_tv = (TextView) view
					.findViewById(R.id.item_shopping_price_tv);
			viewholder.old_price_tv = (TextView) view
					.findViewById(R.id.item_shopping_old_price_tv);
			viewholder.num = (TextView) view
					.findViewById(R.id.item_shopping_num_tv);

			view.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) view.getTag();
		}
		good = list.get(position);
		imageLoader.displayImage(good.getGoods_img(), viewholder.iv, ToolImage
				.getFadeOptions(R.drawable.ic_default_small,
						R.drawable.ic_default_small,
						R.drawable.ic_default_small));
		// 若该物品正在打折,显示折扣价,底色为红色图片
		if (good.getIs_cx() == 1) {
			viewholder.default_iv.setVisibility(View.VISIBLE);
		} else {
			viewholder.default_iv.setVisibility(View.GONE);
		}
		viewholder.name_tv.setText(good.getGoods_name());
		viewholder.price_tv.setText("￥" + good.getGoods_price());
		viewholder.old_price_tv.setText("￥" + good.getShop_price());
		// 设置删除线
		viewholder.old_price_tv.getPaint().setFlags(
				viewholder.old_price_tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		// Read on every bind, so a switch between checkout and edit mode shows after the next
		// notifyDataSetChanged.
		edit_b_e = PreferenceUtils.getPrefInt(activity, "edit", 0);
		// 选择框的是否选择的显示
		if (edit_b_e == 0) {
			// 结算状态
			if (good.getStateBuy()) {
				viewholder.iv_ok.setImageResource(R.drawable.ic_selected_sel);
			} else {
				viewholder.iv_ok.setImageResource(R.drawable.ic_selected_nor);
			}
		} else {
			// 编辑状态
			if (good.getStateEdit()) {
				viewholder.iv_ok.setImageResource(R.drawable.ic_selected_sel);
			} else {
				viewholder.iv_ok.setImageResource(R.drawable.ic_selected_nor);
			}
		}
		// The quantity is kept as a String, so it is shown as text and not looked up as a resource
		// id.
		viewholder.num.setText(good.getGoods_number());
		// Reset on every bind and after every step, so each click steps by one.
		count = 0;
		// Listeners are replaced on each bind and capture this row's position, so a recycled view
		// acts on the item it now shows.
		viewholder.increase.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				count++;
				Log.i("test", position + "点击加" + count);
				// numRefresh runs before the broadcast, so the receiver sees the new local
				// quantity; the server answers later.
				numRefresh(position);
				// 当主页面的总价和已选中数量的对象列表没有该对象时,不发送广播进行price的刷新和该物品的添加
				if (list.get(position).getStateBuy()) {
					Intent it = new Intent("ShoppingAdapter2");
					activity.sendBroadcast(it);

				}

			}
		});
		viewholder.subtract.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				count--;
				Log.i("test", position + "点击减" + count);
				numRefresh(position);
				if (list.get(position).getStateBuy()) {
					Intent it = new Intent("ShoppingAdapter2");
					activity.sendBroadcast(it);
				}

			}
		});
		viewholder.iv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is toggled and the list redrawn before the broadcast, so the receiver
				// reads the new selection state.
				imgRefresh(position); // 刷新图片的显示
				Intent it = new Intent("ShoppingAdapter");
				activity.sendBroadcast(it);
			}
		});
		return view;
	}

	/**
	 * 刷新加减数字的显示
	 * */
	public void numRefresh(int position) {
		// number keeps the quantity from before the step; updateCart hands it to putBack if the
		// server does not accept the change.
		Good good = list.get(position);
		String number = good.getGoods_number();
		// At quantity 1 only a positive step is applied, so minus never takes an item below 1.
		// Example: "1" with count -1 stays "1" and sends no request, while "3" with -1 becomes "2"
		// and sends an update, keeping "3" for a restore.
		if (Integer.valueOf(good.getGoods_number()) == 1) {
			if (count > 0) {
				good.setGoods_number(String.valueOf(Integer.valueOf(good
						.getGoods_number())
						+ count));
				progress.show();
				updateCart(position, number);
			}
		} else {
			good.setGoods_number(String.valueOf(Integer.valueOf(good
					.getGoods_number())
					+ count));
			progress.show();
			updateCart(position, number);
		}
		Log.i("test", "--" + good.getGoods_number());
		count = 0;
		notifyDataSetChanged();
	}

	/**
	 * 刷新图片的显示
	 * */
	public void imgRefresh(int position) {
		Good good = list.get(position);
		// 通过判断状态值,进行图片改变和已选中状态的改变
		edit_b_e = PreferenceUtils.getPrefInt(activity, "edit", 0);
		if (edit_b_e == 0) {
			// Checkout mode toggles the buy flag, which the quantity listeners check before they
			// broadcast; edit mode toggles a separate flag.
			good.setStateBuy(!good.getStateBuy() ? true : false);
		} else {
			good.setStateEdit(!good.getStateEdit() ? true : false);
		}
		notifyDataSetChanged();
	}

	public class ViewHolder {
		public ImageView iv;
		public ImageView default_iv;
		public ImageView iv_ok;
		public TextView name_tv;
		private Button increase;
		private Button subtract;
		private TextView num;
		public TextView price_tv;
		public TextView old_price_tv;
	}

	/**
	 * 更新购物车信息
	 * */
	private void updateCart(final int position, final String number) {
		// Sends the quantity already written into the item, so the local value changes before the
		// server answers; a refusal or a failed request puts the previous number back.
		String shoppingCartUpdateUrl = "http://shop.example/appapi/CARTAPI.php?action=update_cart&rec_id="
				+ list.get(position).getCart_id() + "&goods_number="
				+ list.get(position).getGoods_number();
		Log.i("test", "shoppingCartUpdateUrl==" + shoppingCartUpdateUrl);
		JsonObjectRequest shoppingCartUpdate = new JsonObjectRequest(
				StringUtil.preUrl(shoppingCartUpdateUrl), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// TypeToken captures the generic type Msg<String>, so Gson can fill the
						// generic field, which Msg.class alone could not.
						java.lang.reflect.Type type = new TypeToken<Msg<String>>() {
						}.getType();
						Log.i("test", "shoppingCartUpdateJSONObject==" + response);
						Gson gson = new Gson();
						Msg<String> msg = gson.fromJson(response.toString(), type);
						try {
							// A reply whose success flag is false restores the previous quantity;
							// the server message is shown as a toast in either case.
							if (!msg.isSuccess()) {
								putBack(position, number);
							}
							toastUtil.showToast(msg.getMsg());
							progress.dismiss(); // 显示信息后取消对话框
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The toast needs a non-null error, but the quantity is restored and the
						// dialog dismissed on every failure.
						if (error != null) {

							toastUtil.showToast("更新购物车失败,请查看网络是否畅通！");
						}
						putBack(position, number);
						progress.dismiss();
					}
				});
		// Tagging with this adapter lets the Volley queue cancel all of its cart requests at once
		// through cancelAll with the same tag.
		shoppingCartUpdate.setTag(this);
		VolleyUtil.getQueue(activity).add(shoppingCartUpdate);
	}

	/** 服务器没有存下的数量退回原数，并重算合计 */
	private void putBack(int position, String number) {
		// Writes back the quantity captured before the step, redraws, and asks the host to recount
		// even when the item is not selected.
		list.get(position).setGoods_number(number);
		notifyDataSetChanged();
		activity.sendBroadcast(new Intent("ShoppingAdapter2"));
	}
}
