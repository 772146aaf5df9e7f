/*
 * Binds a list of Good entries to rows that show each product's image and one price. Inflated rows
 * are reused through a ViewHolder kept in the row's tag. For each row, getView hands the image URL
 * to the shared image loader, passing the same small default drawable for all three image options.
 * It then picks the discount badge and the price from the promotion flag.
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

public class HistoryListAdapter extends BaseAdapter {

	private List<Good> list;
	private Activity activity;
	private ImageLoader imageLoader;

	public HistoryListAdapter(Activity activity, List<Good> list) {
		this.list = list;
		this.activity = activity;
		imageLoader = ToolImage.initImageLoader(activity);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, but getItem and getView index the list directly, so the
		// list must be non-null whenever rows exist.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are only positions, so an id follows the slot, not the product, if the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder viewholder = null;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(
					R.layout.item_historylist_product, null);
			viewholder = new ViewHolder();
			viewholder.default_iv = (ImageView) view
					.findViewById(R.id.item_historylist_product_default_iv);
			viewholder.iv = (ImageView) view
					.findViewById(R.id.item_historylist_product_iv);
			viewholder.tv = (TextView) view
					.findViewById(R.id.item_historylist_product_price_tv);

			// Storing the holder in the tag lets a recycled row skip the findViewById lookups in
			// the else branch.
			view.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) view.getTag();
		}
		Good good = list.get(position);
		imageLoader.displayImage(good.getGoods_img(), viewholder.iv, ToolImage
				.getFadeOptions(R.drawable.ic_default_small,
						R.drawable.ic_default_small,
						R.drawable.ic_default_small));
		// 若该物品正在打折,显示折扣价,底色为红色图片
		if (good.getIs_cx() == 1) {
			viewholder.default_iv.setVisibility(View.VISIBLE);
			viewholder.tv.setText("￥" + good.getPromote_price());
		} else {
			viewholder.default_iv.setVisibility(View.GONE);
			viewholder.tv.setText("￥" + good.getGoods_price());
		}
		return view;
	}

	public class ViewHolder {
		public ImageView iv;
		public ImageView default_iv;
		public TextView tv;
	}

}
