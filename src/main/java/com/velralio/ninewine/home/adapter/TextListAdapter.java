/*
 * Shows a list of strings, one per row, in a caller-chosen layout whose text view is item_text_tv.
 * It stores the caller's list reference, so edits to that list appear after notifyDataSetChanged.
 * Rows are recycled through a ViewHolder kept in each view's tag.
 */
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
 * 功能：一行一段文字的列表适配器,各行的layout中文字控件为item_text_tv <br/>
 */
public class TextListAdapter extends BaseAdapter {

	private Activity activity;
	private List<String> list;
	private int layout;

	public TextListAdapter(Activity activity, List<String> list, int layout) {
		this.activity = activity;
		this.list = list;
		this.layout = layout;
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
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewholder;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(layout, null);
			viewholder = new ViewHolder();
			viewholder.tv = (TextView) view.findViewById(R.id.item_text_tv);
			view.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) view.getTag();
		}
		// Set on every call so that a reused row shows the current position's text.
		viewholder.tv.setText(list.get(position));
		return view;
	}

	public class ViewHolder {
		public TextView tv;
	}

}
