/*
 * selectedPosition is the one piece of state shared by getView and the click handler. A click
 * writes it, notifyDataSetChanged makes every visible row rebind against it, and only then is the
 * listener called, so the highlight has already moved when the caller reacts. The starting value
 * comes from the constructor, and a position outside the list highlights nothing.
 */
package com.velralio.ninewine.products.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velralio.ninewine.R;

import java.util.List;

/** 
 * 功能：分类页左侧类别列表的适配器 <br/>
 * 选中行用选中背景,其余行用普通背景;点击某行即选中它并回调监听
 */
public class MenuItemAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;
	private int selectedPosition;//选中的位置
	private int selectedDrawable;//选中背景
	private int normalDrawable;//普通背景
	private OnItemClickListener onItemClickListener;

	public MenuItemAdapter(Context context, int selectedPosition, List<String> list, int selectedDrawable, int normalDrawable) {
		this.context = context;
		this.selectedPosition = selectedPosition;
		this.list = list;
		this.selectedDrawable = selectedDrawable;
		this.normalDrawable = normalDrawable;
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
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewholder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_menu, null);
			viewholder = new ViewHolder();
			viewholder.tv = (TextView) view.findViewById(R.id.item_menu_tv);
			view.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) view.getTag();
		}
		viewholder.tv.setText(list.get(position));
		// 复用的行保留着上一次的背景,所以两种情况都要设置
		if (position == selectedPosition) {
			view.setBackgroundResource(selectedDrawable);
		} else {
			view.setBackgroundResource(normalDrawable);
		}
		// A new listener is attached on each bind because the row may be reused at another
		// position, and the handler captures this call's final position.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedPosition = position;
				notifyDataSetChanged();
				// setOnItemClickListener must have been called before rows can be clicked, as this
				// call uses the listener directly.
				onItemClickListener.onItemClick(v, position);
			}
		});
		return view;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	public class ViewHolder {
		public TextView tv;
	}

}
