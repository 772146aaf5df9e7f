/*
 * Base for adapters that show one remote image per row. A subclass passes its row layout, which
 * must contain item_image_iv, and supplies each item's URL through getImageUrl. getView inflates
 * or reuses a row, then asks the adapter's ImageLoader to load that URL into the row's ImageView.
 */
package com.velralio.ninewine.home.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velralio.ninewine.R;
import com.velralio.ninewine.util.ToolImage;

import java.util.List;

/** 
 * 功能：一行一张图片的列表适配器,各行的layout中图片控件为item_image_iv <br/>
 */
public abstract class ImageListAdapter<T> extends BaseAdapter {

	private Activity activity;
	private List<T> list;
	private int layout;
	private ImageLoader imageLoader;

	protected ImageListAdapter(Activity activity, List<T> list, int layout) {
		this.activity = activity;
		this.list = list;
		this.layout = layout;
		// One loader per adapter, obtained once here rather than for each row.
		imageLoader = ToolImage.initImageLoader(activity);
	}

	/**
	 * 一项的图片地址
	 */
	protected abstract String getImageUrl(T item);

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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewholder;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(layout, null);
			viewholder = new ViewHolder();
			viewholder.iv = (ImageView) view.findViewById(R.id.item_image_iv);
			view.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) view.getTag();
		}
		// Runs for reused rows too, so a recycled ImageView is pointed at the new URL; the same
		// default drawable fills all three option arguments.
		imageLoader.displayImage(getImageUrl(list.get(position)), viewholder.iv, ToolImage.getFadeOptions(
				R.drawable.ic_default_small, R.drawable.ic_default_small, R.drawable.ic_default_small));
		return view;
	}

	public class ViewHolder {
		public ImageView iv;
	}

}
