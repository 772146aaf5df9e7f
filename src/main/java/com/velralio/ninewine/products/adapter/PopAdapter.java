/*
 * Adapter for a filter popup that shows each option string as a radio button and keeps one option
 * checked. mSelect holds the checked position for this adapter. Clicking a row moves that position
 * through refresh and stores the index in preferences under the adapter's type key. The type
 * itself is also stored under "type", so other code can read which filter changed and which option
 * was chosen.
 */
package com.velralio.ninewine.products.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.velralio.ninewine.R;
import com.velralio.ninewine.util.PreferenceUtils;

import java.util.List;

/** 
 * 功能：酒类首页筛选的适配器 <br/>
 */
public class PopAdapter extends BaseAdapter {

	private Activity activity;
	private List<String> list;
	/**
	 * Static, so the value is shared by every PopAdapter instance and holds the last click from
	 * any of them.
	 */
	private static int cposition=0;//用来记录选中的位置
	private int mSelect = 0; // 用于标记选中项
	private String type;//筛选标签
	
	public PopAdapter(Activity activity, List<String> list, int default_position, String type) {
		this.list = list;
		this.activity = activity;
		mSelect = default_position;
		this.type=type;
	}

	@Override
	public int getCount() {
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewholder;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.item_pop, null);
			viewholder = new ViewHolder();
			viewholder.rb = (RadioButton) view.findViewById(R.id.item_pop_rb);
			view.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) view.getTag();
		}

		viewholder.rb.setText(list.get(position));
		// The check state is set in both branches because a recycled button may still carry the
		// check from another position.
		if (mSelect == position) {
			viewholder.rb.setChecked(true);
		} else {
			viewholder.rb.setChecked(false);
		}
		// Each bind creates a new listener that captures this row's position and replaces the
		// listener left from the view's previous position.
		viewholder.rb.setOnClickListener(new viewClick(position));

		return view;
	}

	public void refresh(int positon) {
		// Redraws only when the selection actually changes, so tapping the already checked option
		// does nothing.
		if (positon != mSelect) {
			mSelect = positon;
			notifyDataSetChanged();
		}
	}

	public class ViewHolder {
		public RadioButton rb;
	}

	private class viewClick implements View.OnClickListener {

		int currentPosition = 0;

		public viewClick(int position) {
			currentPosition = position;
		}

		@Override
		public void onClick(View arg0) {
			refresh(currentPosition);
			cposition=currentPosition;
			Log.i("test", "cposition="+cposition);
			// Only the five listed types store an index; any other type skips this step, but
			// "type" is still written below.
			if (type.equals("production")) {
				PreferenceUtils.setPrefInt(activity, "production", cposition);
			} else if (type.equals("flavor")) {
				PreferenceUtils.setPrefInt(activity, "flavor", cposition);
			} else if (type.equals("brand")) {
				PreferenceUtils.setPrefInt(activity, "brand", cposition);
			} else if (type.equals("price")) {
				PreferenceUtils.setPrefInt(activity, "price", cposition);
			} else if (type.equals("model")) {
				PreferenceUtils.setPrefInt(activity, "model", cposition);
			}
			//用来区分当前点的是哪个标签
			PreferenceUtils.setPrefString(activity, "type", type);
		}
	}
}
