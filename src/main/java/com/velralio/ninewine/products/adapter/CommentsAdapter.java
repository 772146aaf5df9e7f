/*
 * Adapter for a product's comment list that shows the user name, date, text and star rating in
 * each row. It implements IDataAdapter, so a paging controller from the shizhefei mvc library can
 * push pages through notifyDataChanged and read back the current list with getData. Rows reuse
 * views through a ViewHolder held in the view tag.
 */
package com.velralio.ninewine.products.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velralio.ninewine.R;
import com.velralio.ninewine.entity.GoodComments;
import com.shizhefei.mvc.IDataAdapter;

import java.util.ArrayList;
import java.util.List;

/** 
 * 
 * 功能：评论的适配器 <br/>
 */
public class CommentsAdapter extends BaseAdapter implements IDataAdapter<List<GoodComments>>{

	private Activity activity;
	/**
	 * Starts as an empty list, so with the one-argument constructor pages can be added through
	 * notifyDataChanged straight away.
	 */
	private List<GoodComments> list= new ArrayList<GoodComments>();

	public CommentsAdapter(Activity activity) {
		this.activity = activity;
	}
	
	public CommentsAdapter(Activity activity, List<GoodComments> list) {
		// Keeps the caller's list object itself, so later clear and addAll calls change that same
		// list.
		this.list = list;
		this.activity = activity;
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
			view = LayoutInflater.from(activity).inflate(R.layout.item_product_comment, null);
			viewholder = new ViewHolder();
			viewholder.stars_rb = (RatingBar) view.findViewById(R.id.item_product_comment_stars_rb);
			viewholder.user_tv = (TextView) view.findViewById(R.id.item_product_comment_name_tv);
			viewholder.date_tv = (TextView) view.findViewById(R.id.item_product_comment_date_tv);
			viewholder.content_tv = (TextView) view.findViewById(R.id.item_product_comment_content_tv);
			view.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) view.getTag();
		}

		GoodComments bean = list.get(position);
		viewholder.user_tv.setText(bean.getUser_name());
		viewholder.date_tv.setText(bean.getAdd_time());
		viewholder.content_tv.setText(bean.getContent());
		// The rank is turned into a whole number through Integer.valueOf before it sets the
		// rating; for example, a rank of 4 sets the bar to 4.0.
		viewholder.stars_rb.setRating(Integer.valueOf(bean.getComment_rank()).intValue());

		return view;
	}
	
	public class ViewHolder {
		public TextView user_tv;
		public TextView date_tv;
		public TextView content_tv;
		public RatingBar stars_rb;
	}

	@Override
	public void notifyDataChanged(List<GoodComments> data, boolean isRefresh) {
		// A refresh replaces the contents, while any other call appends the next page after the
		// existing rows; notifyDataSetChanged then redraws the list.
		if (isRefresh) {
			list.clear();
		}
		list.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public List<GoodComments> getData() {
		return list;
	}

}
