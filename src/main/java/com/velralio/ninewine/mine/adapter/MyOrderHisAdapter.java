package com.velralio.ninewine.mine.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velralio.ninewine.R;
import com.velralio.ninewine.entity.Good;
import com.velralio.ninewine.util.ToolImage;

import java.util.List;

/** 
 * 功能：订单中多个商品的图片横向列表的适配器 <br/>
 */
public class MyOrderHisAdapter extends BaseAdapter {

	private Activity activity;
	private List<Good> list;
	private ImageLoader imageLoader;

	public MyOrderHisAdapter(Activity activity, List<Good> list) {
		this.activity = activity;
		this.list = list;
		imageLoader = ToolImage.initImageLoader(activity);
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
			view = LayoutInflater.from(activity).inflate(R.layout.item_order_his, null);
			viewholder = new ViewHolder();
			viewholder.iv = (ImageView) view.findViewById(R.id.item_order_his_iv);
			view.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) view.getTag();
		}
		imageLoader.displayImage(list.get(position).getGoods_img(), viewholder.iv, ToolImage.getFadeOptions(
				R.drawable.ic_default_small, R.drawable.ic_default_small, R.drawable.ic_default_small));
		return view;
	}

	public class ViewHolder {
		public ImageView iv;
	}

}
