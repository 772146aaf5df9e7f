/*
 * Shows the goods of one order as images, one item_order_his row per Good, using goods_img as the
 * URL handed to ImageListAdapter's loader.
 */
package com.velralio.ninewine.mine.adapter;

import android.app.Activity;

import com.velralio.ninewine.R;
import com.velralio.ninewine.entity.Good;
import com.velralio.ninewine.home.adapter.ImageListAdapter;

import java.util.List;

/** 
 * 功能：订单中多个商品的图片横向列表的适配器 <br/>
 */
public class MyOrderHisAdapter extends ImageListAdapter<Good> {

	public MyOrderHisAdapter(Activity activity, List<Good> list) {
		super(activity, list, R.layout.item_order_his);
	}

	@Override
	protected String getImageUrl(Good item) {
		return item.getGoods_img();
	}

}
