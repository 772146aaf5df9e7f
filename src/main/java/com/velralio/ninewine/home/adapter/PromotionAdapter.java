/*
 * Binds a list of Good items to rows of a promotion list, each row showing an image, a name, a
 * promotional price and a discount. The constructor stores the list and builds an ImageLoader
 * through ToolImage. getView reuses recycled rows through a ViewHolder kept in the view tag, so
 * the findViewById lookups happen only when a row is first inflated.
 */
package com.velralio.ninewine.home.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velralio.ninewine.R;
import com.velralio.ninewine.entity.Good;
import com.velralio.ninewine.util.ToolImage;

import java.util.List;

public class PromotionAdapter extends BaseAdapter {
	private Activity activity;
	private List<Good> list;
	private String type;
	
	private ImageLoader imageLoader;
	
	public PromotionAdapter(Activity activity,List<Good> list,String type) {
		this.list=list;
		this.activity=activity;
		this.type=type;
		
		imageLoader=ToolImage.initImageLoader(activity);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing here.
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id stays tied to an item only while the list order
		// is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder=null;
		// A new row is inflated and its child views are cached in a holder stored as the tag. A
		// recycled row reads that holder back, which works because every row this adapter creates
		// carries one.
		if(convertView==null){
			convertView=LayoutInflater.from(activity).inflate(R.layout.item_home_promotion_product, null); 
			viewholder=new ViewHolder();
			viewholder.iv=(ImageView) convertView.findViewById(R.id.item_home_promotion_product_iv);
			viewholder.name_tv=(TextView) convertView.findViewById(R.id.item_home_promotion_product_name_tv);
			viewholder.price_tv=(TextView) convertView.findViewById(R.id.item_home_promotion_product_price_tv);
			viewholder.discount_tv=(TextView) convertView.findViewById(R.id.item_home_promotion_product_discount_tv);
			convertView.setTag(viewholder);
		}else {
			viewholder=(ViewHolder) convertView.getTag();
		}
		Good product=list.get(position);
		// The same drawable is passed for all three placeholder arguments of getFadeOptions.
		imageLoader.displayImage(product.getGoods_img(),viewholder.iv, ToolImage.getFadeOptions(
				R.drawable.ic_default_small, R.drawable.ic_default_small, R.drawable.ic_default_small));
		viewholder.name_tv.setText(product.getGoods_name());
		viewholder.price_tv.setText("￥"+product.getPromote_price());
		// Values are concatenated as they are, so a getZk value of 8 shows as "8折" and a null one
		// as "null折".
		viewholder.discount_tv.setText(product.getZk()+"折");
		
		return convertView;
	}
	
	public class ViewHolder{
		public ImageView iv;
		public TextView name_tv,price_tv,discount_tv;
	}

}
