/*
 * Stand-in for the MVC helper library's MVCSwipeRefreshHelper (com.shizhefei.mvc), written from the
 * app's calls. The list it drives is the list view inside the SwipeRefreshLayout; a pull refreshes,
 * and the layout's spinner shows while a refresh runs.
 */
package com.shizhefei.mvc;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

public class MVCSwipeRefreshHelper<DATA> extends MVCHelper<DATA> {

	private final SwipeRefreshLayout swipeRefreshLayout;

	public MVCSwipeRefreshHelper(SwipeRefreshLayout swipeRefreshLayout) {
		super(findList(swipeRefreshLayout));
		this.swipeRefreshLayout = swipeRefreshLayout;
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
	}

	/** 布局里的第一个列表 */
	private static AbsListView findList(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof AbsListView) {
				return (AbsListView) child;
			}
			if (child instanceof ViewGroup) {
				AbsListView list = findList((ViewGroup) child);
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}

	@Override
	protected void showRefreshing(boolean refreshing) {
		swipeRefreshLayout.setRefreshing(refreshing);
	}
}
