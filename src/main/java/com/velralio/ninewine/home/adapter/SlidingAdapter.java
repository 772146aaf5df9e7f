/*
 * Binds strings into item_sliding rows; counting, recycling and text binding all come from
 * TextListAdapter.
 */
package com.velralio.ninewine.home.adapter;

import android.app.Activity;

import com.velralio.ninewine.R;

import java.util.List;

/** 
 * 功能：侧滑菜单帮助主题的适配器 <br/>
 */
public class SlidingAdapter extends TextListAdapter {

	public SlidingAdapter(Activity activity, List<String> list) {
		super(activity, list, R.layout.item_sliding);
	}

}
