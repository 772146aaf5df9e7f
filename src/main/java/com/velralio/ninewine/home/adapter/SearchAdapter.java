/*
 * Binds plain strings into item_search_hot rows; all list behaviour comes from TextListAdapter.
 */
package com.velralio.ninewine.home.adapter;

import android.app.Activity;

import com.velralio.ninewine.R;

import java.util.List;

/** 
 * 功能：热门搜索的适配器 <br/>
 */
public class SearchAdapter extends TextListAdapter {

	public SearchAdapter(Activity activity, List<String> list) {
		super(activity, list, R.layout.item_search_hot);
	}

}
