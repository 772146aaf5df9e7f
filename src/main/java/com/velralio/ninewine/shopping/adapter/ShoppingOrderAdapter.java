/*
 * Binds the goods of an order to rows that show image, name, price and quantity, reusing rows
 * through a ViewHolder stored in the row tag. The type string passed to the constructor picks the
 * price text for every row. The image URL goes to the shared image loader with the same small
 * default drawable for all three image options.
 */
package com.velralio.ninewine.shopping.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velralio.ninewine.R;
import com.velralio.ninewine.entity.Good;
import com.velralio.ninewine.util.ToolImage;

import java.util.List;

public class ShoppingOrderAdapter extends BaseAdapter {

	private List<Good> list;
	private Activity activity;
	private ImageLoader imageLoader;
	private int integral; // 订单总积分
	/**
	 * equals is called on it at every bind, so it must be non-null.
	 */
	private String type;

	public ShoppingOrderAdapter(Activity activity, List<Good> list,
			int integral, String type) {
		this.list = list;
		this.activity = activity;
		this.integral = integral;
		this.type = type;
		imageLoader = ToolImage.initImageLoader(activity);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, but getItem and getView assume the list is non-null.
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
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder viewholder = null;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(
					R.layout.item_shopping_order, null);
			viewholder = new ViewHolder();
			viewholder.iv = (ImageView) view
					.findViewById(R.id.item_shopping_order_iv);
			viewholder.name_tv = (TextView) view
					.findViewById(R.id.item_shopping_order_name_tv);
			viewholder.price_tv = (TextView) view
					.findViewById(R.id.item_shopping_order_price_tv);
			viewholder.num_tv = (TextView) view
					.findViewById(R.id.item_shopping_order_num_tv);
			view.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) view.getTag();
		}
		Good good = list.get(position);
		imageLoader.displayImage(good.getGoods_img(), viewholder.iv, ToolImage
				.getFadeOptions(R.drawable.ic_default_small,
						R.drawable.ic_default_small,
						R.drawable.ic_default_small));
		viewholder.name_tv.setText(good.getGoods_name());
		// Example: type "integral" with a points value of 500 shows "500积分"; any other type shows
		// "￥" followed by the goods price.
		if (type.equals("integral")) {
			viewholder.price_tv.setText(good.getJf() + "积分");
		} else {
			viewholder.price_tv.setText("￥" + good.getGoods_price());
		}
		// The "x " prefix gives labels such as "x 2" for a quantity of 2.
		viewholder.num_tv.setText("x " + good.getGoods_number());
		return view;
	}

	public class ViewHolder {
		public ImageView iv;
		public TextView name_tv;
		public TextView price_tv;
		public TextView num_tv;
	}

}
