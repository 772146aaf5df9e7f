/*
 * Feeds Classification entries to an AdapterView, one item_home_category view per entry with its
 * icon and name. getView reuses a recycled row when given one and reads its ImageView and TextView
 * from the ViewHolder kept in the row's tag, so findViewById runs only when a row is first
 * inflated.
 */
package com.velralio.ninewine.home.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velralio.ninewine.R;
import com.velralio.ninewine.entity.Classification;

import java.util.List;

/** 
 * 功能：首页分类的适配器(图标+名称) <br/>
 */
public class ClassificationAdapter extends BaseAdapter {

	private List<Classification> list;
	private Activity activity;

	public ClassificationAdapter(List<Classification> list, Activity activity) {
		this.list = list;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null list reports zero items instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewholder;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.item_home_category, null);
			viewholder = new ViewHolder();
			viewholder.iv = (ImageView) view.findViewById(R.id.item_home_category_iv);
			viewholder.tv = (TextView) view.findViewById(R.id.item_home_category_tv);
			view.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) view.getTag();
		}
		Classification bean = list.get(position);
		// 图标是本地资源
		viewholder.iv.setImageResource(bean.getDrawable());
		viewholder.tv.setText(bean.getName());
		return view;
	}

	public class ViewHolder {
		public ImageView iv;
		public TextView tv;
	}

}
