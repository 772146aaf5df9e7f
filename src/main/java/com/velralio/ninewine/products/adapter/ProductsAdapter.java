/*
 * Adapter for product lists that renders each Good in one of three styles, chosen by the type
 * string given at construction: "integral" for points-exchange items, "product" for ordinary goods
 * with an optional promotion, and "promotion" for promotional goods. It implements IDataAdapter,
 * so a paging controller can replace or append pages through notifyDataChanged and read them
 * through getData. The image loader is obtained once in the constructor. Row views are recycled
 * through a ViewHolder in the view tag, so each branch of getView sets the visibility of the views
 * it uses.
 */
package com.velralio.ninewine.products.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velralio.ninewine.R;
import com.velralio.ninewine.entity.Good;
import com.velralio.ninewine.util.SpanBuilderText;
import com.velralio.ninewine.util.ToolImage;
import com.shizhefei.mvc.IDataAdapter;

import java.util.ArrayList;
import java.util.List;

/** 
 * 
 * 功能：商品的适配器 <br/>
 */
public class ProductsAdapter extends BaseAdapter implements IDataAdapter<List<Good>>{

	private Activity activity;
	/**
	 * Starts empty, so the two-argument constructor works with notifyDataChanged; the
	 * three-argument constructor replaces it with the caller's list itself.
	 */
	private List<Good> list= new ArrayList<Good>();
	private String type;//产品，积分商品，促销商品
	private ImageLoader imageLoader;

	public ProductsAdapter(Activity activity, String type) {
		this.activity = activity;
		this.type=type;
		imageLoader = ToolImage.initImageLoader(activity);   
	}

	public ProductsAdapter(Activity activity, List<Good> list, String type) {
		this.activity = activity;
		this.list = list;
		this.type=type;
		imageLoader = ToolImage.initImageLoader(activity);   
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
			view = LayoutInflater.from(activity).inflate(R.layout.item_product, null);
			viewholder = new ViewHolder();
			viewholder.default_iv = (ImageView) view.findViewById(R.id.item_product_default_iv);
			viewholder.iv = (ImageView) view.findViewById(R.id.item_product_iv);
			viewholder.name_tv = (TextView) view.findViewById(R.id.item_product_name_tv);
			viewholder.price_tv = (TextView) view.findViewById(R.id.item_product_price_tv);
			viewholder.old_price_tv = (TextView) view.findViewById(R.id.item_product_old_price_tv);
			viewholder.scroe_tv = (TextView) view.findViewById(R.id.item_product_score_tv);
			viewholder.commentsSum_tv = (TextView) view.findViewById(R.id.item_product_comments_sum_tv);
			viewholder.integral_tv = (TextView) view.findViewById(R.id.item_product_integral_tv);
			viewholder.exchange_tv = (TextView) view.findViewById(R.id.item_product_exchange_sum_tv);
			view.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) view.getTag();
		}

		Good bean = list.get(position);
		imageLoader.displayImage(bean.getGoods_img(), viewholder.iv, ToolImage.getFadeOptions(R.drawable.ic_default_small,R.drawable.ic_default_small,R.drawable.ic_default_small));
		viewholder.name_tv.setText(bean.getGoods_name());
		// The type field is compared with equals, so it must be non-null; a value other than the
		// three handled ones updates only the image and the name.
		if (type.equals("integral")) {//积分商品
			viewholder.default_iv.setVisibility(View.GONE);
			viewholder.price_tv.setVisibility(View.GONE);
			viewholder.scroe_tv.setVisibility(View.GONE);
			viewholder.commentsSum_tv.setVisibility(View.GONE);
			viewholder.integral_tv.setVisibility(View.VISIBLE);
			// The points requirement goes through SpanBuilderText with the red colour before it is
			// set on the view.
			viewholder.integral_tv.setText(SpanBuilderText.change(activity, R.color.red, "所需积分："+bean.getJf(), 0,35, 5, 0));
			viewholder.exchange_tv.setVisibility(View.VISIBLE);
			viewholder.exchange_tv.setText("已有"+bean.getRenshu()+"人兑换");
		} else if (type.equals("product")) {//商品
			// An is_cx of 1 marks a promotion, and any other value shows the regular price alone;
			// for example, a promote price of 88 and a goods price of 128 show "促销价：￥88" above a
			// struck-through "原价：￥128".
			if (bean.getIs_cx()==1) {//促销
				viewholder.default_iv.setVisibility(View.VISIBLE);
				viewholder.price_tv.setText("促销价：￥"+bean.getPromote_price());
				viewholder.old_price_tv.setVisibility(View.VISIBLE);
				viewholder.old_price_tv.setText("原价：￥"+bean.getGoods_price());
				// ORs the strike-through bit into the current paint flags, so the other flags are
				// kept.
				viewholder.old_price_tv.getPaint().setFlags(viewholder.old_price_tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				viewholder.default_iv.setVisibility(View.GONE);
				viewholder.price_tv.setText("￥"+bean.getGoods_price());
				viewholder.old_price_tv.setVisibility(View.GONE);
			}
			// In this branch the price is coloured red whether or not the item is on promotion.
			viewholder.price_tv.setTextColor(activity.getResources().getColor(R.color.red));
			viewholder.scroe_tv.setText("评分："+bean.getFenshu());
			viewholder.commentsSum_tv.setVisibility(View.VISIBLE);
			viewholder.commentsSum_tv.setText(bean.getRenshu()+"人评论");
		} else if (type.equals("promotion")) {//促销
			viewholder.default_iv.setVisibility(View.VISIBLE);
			viewholder.price_tv.setText("促销价：￥"+bean.getPromote_price());
			viewholder.price_tv.setTextColor(activity.getResources().getColor(R.color.red));
			viewholder.old_price_tv.setVisibility(View.VISIBLE);
			viewholder.old_price_tv.setText("原价：￥"+bean.getGoods_price());
			viewholder.old_price_tv.getPaint().setFlags(viewholder.old_price_tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			viewholder.scroe_tv.setText("评分："+bean.getFenshu());
			viewholder.commentsSum_tv.setVisibility(View.VISIBLE);
			viewholder.commentsSum_tv.setText(bean.getRenshu()+"人评论");
		}

		return view;
	}
	
	public class ViewHolder {
		public ImageView iv, default_iv;
		public TextView name_tv, price_tv, scroe_tv, commentsSum_tv, integral_tv, old_price_tv, exchange_tv;
		public RelativeLayout commentsRl;
	}

	/**
	 * When isRefresh is true the list is cleared first, so it holds only the new page; when false
	 * the page is appended after the current rows. With the three-argument constructor, both cases
	 * change the caller's list.
	 */
	@Override
	public void notifyDataChanged(List<Good> data, boolean isRefresh) {
		if (isRefresh) {
			list.clear();
		}
		list.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public List<Good> getData() {
		return list;
	}

}
