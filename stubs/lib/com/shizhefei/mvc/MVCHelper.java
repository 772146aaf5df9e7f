/*
 * Stand-in for the MVC helper library's MVCHelper (com.shizhefei.mvc), written from the app's calls.
 * It drives a list: the data source runs on a background thread and each page reaches the adapter
 * (also the list's ListAdapter) on the main thread. Scrolling to the last row loads the next page
 * while the data source hasMore(). A refresh replaces any load still running; a data source that
 * throws ends the load with no data.
 */
package com.shizhefei.mvc;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

public abstract class MVCHelper<DATA> {

	private final AbsListView contentView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private IDataSource<DATA> dataSource;
	private IDataAdapter<DATA> dataAdapter;
	private OnStateChangeListener<DATA> onStateChangeListener;
	private int loadId;// 每次加载加一, 旧加载的结果不再送到适配器
	private boolean loading;
	private boolean destroyed;

	protected MVCHelper(AbsListView contentView) {
		this.contentView = contentView;
		contentView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 最后一行已经显示, 加载下一页
				if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
						&& dataSource.hasMore()) {
					load(false);
				}
			}
		});
	}

	/** 显示或收起下拉刷新的进度 */
	protected abstract void showRefreshing(boolean refreshing);

	public View getContentView() {
		return contentView;
	}

	public void setDataSource(IDataSource<DATA> dataSource) {
		this.dataSource = dataSource;
	}

	public void setAdapter(IDataAdapter<DATA> adapter) {
		this.dataAdapter = adapter;
		contentView.setAdapter((ListAdapter) adapter);
	}

	public void setOnStateChangeListener(OnStateChangeListener<DATA> listener) {
		this.onStateChangeListener = listener;
	}

	public void refresh() {
		load(true);
	}

	public void destory() {
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
	}

	private void load(final boolean refresh) {
		if (destroyed) {
			return;
		}
		final int id = ++loadId;
		final IDataSource<DATA> source = dataSource;
		loading = true;
		if (refresh) {
			showRefreshing(true);
			if (onStateChangeListener != null) {
				onStateChangeListener.onStartRefresh(dataAdapter);
			}
		} else if (onStateChangeListener != null) {
			onStateChangeListener.onStartLoadMore(dataAdapter);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				DATA data = null;
				try {
					data = refresh ? source.refresh() : source.loadMore();
				} catch (Exception e) {
					Log.w("MVCHelper", "load failed", e);
				}
				final DATA result = data;
				handler.post(new Runnable() {
					@Override
					public void run() {
						loaded(id, refresh, result);
					}
				});
			}
		}).start();
	}

	private void loaded(int id, boolean refresh, DATA result) {
		if (destroyed || id != loadId) {
			return;
		}
		loading = false;
		if (refresh) {
			showRefreshing(false);
		}
		if (result != null) {
			dataAdapter.notifyDataChanged(result, refresh);
		}
		if (onStateChangeListener != null) {
			if (refresh) {
				onStateChangeListener.onEndRefresh(dataAdapter, result);
			} else {
				onStateChangeListener.onEndLoadMore(dataAdapter, result);
			}
		}
	}
}
