/*
 * Stand-in for the MVC helper library's OnStateChangeListener (com.shizhefei.mvc), written from the
 * app's listeners. All calls come on the main thread; on the end calls, result is the page that was
 * loaded, or null when the data source failed.
 */
package com.shizhefei.mvc;

public interface OnStateChangeListener<DATA> {

	void onStartRefresh(IDataAdapter<DATA> adapter);

	void onEndRefresh(IDataAdapter<DATA> adapter, DATA result);

	void onStartLoadMore(IDataAdapter<DATA> adapter);

	void onEndLoadMore(IDataAdapter<DATA> adapter, DATA result);
}
