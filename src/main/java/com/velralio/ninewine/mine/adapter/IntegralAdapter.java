/*
 * Binds a list of Integral records to rows showing type, amount, action and time. Each inflated
 * row keeps its TextViews in a ViewHolder stored as its tag, and the type text is coloured by its
 * value.
 */
package com.velralio.ninewine.mine.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velralio.ninewine.R;
import com.velralio.ninewine.entity.Integral;

import java.util.ArrayList;
import java.util.List;

public class IntegralAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * The empty initial list is replaced by the constructor argument, which may be null; getCount
	 * then reports zero rows.
	 */
	private List<Integral> list = new ArrayList<Integral>();

	public IntegralAdapter(Activity activity, List<Integral> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		// The layout is inflated only when no recycled view is offered; otherwise the views found
		// earlier come from the tag.
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.item_integral,
					null);
			holder = new ViewHolder();
			holder.type_tv = (TextView) view
					.findViewById(R.id.item_integral_type_tv);
			holder.integral_tv = (TextView) view
					.findViewById(R.id.item_integral_tv);
			holder.action_tv = (TextView) view
					.findViewById(R.id.item_integral_action_tv);
			holder.time_tv = (TextView) view
					.findViewById(R.id.item_integral_time_tv);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Integral item = list.get(position);
		holder.type_tv.setText(item.getType());
		// Only a type exactly equal to "获得" is coloured green; any other value, including
		// null-free variants with spaces, falls to red.
		if (item.getType().equals("获得")) {
			holder.type_tv.setTextColor(activity.getResources().getColor(
					R.color.green));
		} else {
			holder.type_tv.setTextColor(activity.getResources().getColor(
					R.color.red));
		}
		holder.integral_tv.setText(item.getIntegral());
		holder.action_tv.setText(item.getType_goods());
		holder.time_tv.setText(item.getAdd_time());
		return view;
	}

	/**
	 * The four TextViews of one record row, looked up once per inflated row.
	 */
	public class ViewHolder {
		public TextView type_tv;
		public TextView integral_tv;
		public TextView action_tv;
		public TextView time_tv;
	}
}
