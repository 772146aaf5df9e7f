package com.velralio.ninewine.home.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velralio.ninewine.R;

import java.util.List;

/** 
 * 功能：热门搜索的适配器 <br/>
 */
public class SearchAdapter extends BaseAdapter {

	private Activity activity;
	private List<String> list;

	public SearchAdapter(Activity activity, List<String> list) {
		this.activity = activity;
		this.list = list;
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewholder;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.item_search_hot, null);
			viewholder = new ViewHolder();
			viewholder.tv = (TextView) view.findViewById(R.id.item_search_hot_tv);
			view.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) view.getTag();
		}
		viewholder.tv.setText(list.get(position));
		return view;
	}

	public class ViewHolder {
		public TextView tv;
	}

}
