/*
 * Shows one Advert image per row in item_home_brand, taking each row's URL from the advert's
 * linkpic value. Loading and row recycling come from ImageListAdapter.
 */
package com.velralio.ninewine.home.adapter;

import android.app.Activity;

import com.velralio.ninewine.R;
import com.velralio.ninewine.entity.Advert;

import java.util.List;

/** 
 * 功能：首页品牌推荐的适配器(品牌图片) <br/>
 */
public class BrandMesuemAdapter extends ImageListAdapter<Advert> {

	public BrandMesuemAdapter(Activity activity, List<Advert> list) {
		super(activity, list, R.layout.item_home_brand);
	}

	@Override
	protected String getImageUrl(Advert item) {
		return item.getLinkpic();
	}

}
