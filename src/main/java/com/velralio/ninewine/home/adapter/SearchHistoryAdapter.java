/*
 * Binds strings into item_search_history rows through TextListAdapter, which stores the caller's
 * list object itself.
 */
package com.velralio.ninewine.home.adapter;

import android.app.Activity;

import com.velralio.ninewine.R;

import java.util.List;

/** 
 * 功能：搜索历史的适配器 <br/>
 */
public class SearchHistoryAdapter extends TextListAdapter {
	/**
	 * 引用调用方的列表,清空历史后notifyDataSetChanged即可刷新
	 */
	public SearchHistoryAdapter(Activity activity, List<String> list) {
		super(activity, list, R.layout.item_search_history);
	}

}
