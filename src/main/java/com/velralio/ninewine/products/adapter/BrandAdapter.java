/*
 * Supplies a list or grid with one row per Brand, each showing the brand logo and name. The
 * constructor gets an image loader from ToolImage once, and getView reuses recycled row views
 * through a ViewHolder kept in the view's tag, so inflation and view lookups happen only for new
 * rows.
 */
package com.velralio.ninewine.products.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velralio.ninewine.R;
import com.velralio.ninewine.entity.Brand;
import com.velralio.ninewine.util.ToolImage;

import java.util.List;

/** 
 * 
 * 功能：品牌的适配器 <br/>
 */
public class BrandAdapter extends BaseAdapter {

	private Activity activity;
	private List<Brand> list;
	private ImageLoader imageLoader;

	public BrandAdapter(List<Brand> list, Activity activity) {
		this.list = list;
		this.activity = activity;
		imageLoader = ToolImage.initImageLoader(activity);   
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the widget draws no rows instead of failing.
		return list==null?0:list.size();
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
	public View getView(int positon, View view, ViewGroup parent) {
		ViewHolder viewholder;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.item_classification_brand, null);
			viewholder = new ViewHolder();
			viewholder.iv = (ImageView) view.findViewById(R.id.item_brand_iv);
			viewholder.tv = (TextView) view.findViewById(R.id.item_brand_tv);
			view.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) view.getTag();
		}

		Brand bean = list.get(positon);
		// The logo loads asynchronously into the row's ImageView, and the same small default
		// drawable is passed in all three argument slots of the fade options.
		imageLoader.displayImage(bean.getLogo(), viewholder.iv, ToolImage.getFadeOptions(R.drawable.ic_default_small,R.drawable.ic_default_small,R.drawable.ic_default_small));
		viewholder.tv.setText(bean.getBrand_name());

		return view;
	}

	public class ViewHolder {
		private ImageView iv;
		private TextView tv;
	}

}
