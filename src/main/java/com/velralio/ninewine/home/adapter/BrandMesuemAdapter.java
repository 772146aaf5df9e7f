package com.velralio.ninewine.home.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velralio.ninewine.R;
import com.velralio.ninewine.entity.Advert;
import com.velralio.ninewine.util.ToolImage;

import java.util.List;

/** 
 * 功能：首页品牌推荐的适配器(品牌图片) <br/>
 */
public class BrandMesuemAdapter extends BaseAdapter {

	private Activity activity;
	private List<Advert> list;
	private ImageLoader imageLoader;

	public BrandMesuemAdapter(Activity activity, List<Advert> list) {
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
			view = LayoutInflater.from(activity).inflate(R.layout.item_home_brand, null);
			viewholder = new ViewHolder();
			viewholder.iv = (ImageView) view.findViewById(R.id.item_home_brand_iv);
			view.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) view.getTag();
		}
		imageLoader.displayImage(list.get(position).getLinkpic(), viewholder.iv, ToolImage.getFadeOptions(
				R.drawable.ic_default_small, R.drawable.ic_default_small, R.drawable.ic_default_small));
		return view;
	}

	public class ViewHolder {
		public ImageView iv;
	}

}
