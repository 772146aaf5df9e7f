/*
 * A ScrollView that reports its vertical scroll offset to a single listener on every scroll
 * change.
 */
package com.velralio.ninewine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动距离的ScrollView
 */
public class MyScrollView extends ScrollView {

	private OnScrollListener onScrollListener;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// super runs first so the ScrollView's own handling is done before the callback. Only the
		// new top offset t is passed on, not the old value or the horizontal position.
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScroll(t);
		}
	}

	/**
	 * 滚动回调，y为纵向滚动距离
	 */
	public interface OnScrollListener {
		void onScroll(int y);
	}
}
