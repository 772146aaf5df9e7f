/*
 * Stand-in for the MVC helper library's IDataAdapter (com.shizhefei.mvc), written from the app's
 * adapters (ProductsAdapter, CommentsAdapter, MyOrderAdapter), which are also the list's ListAdapter.
 */
package com.shizhefei.mvc;

public interface IDataAdapter<DATA> {

	/** 在主线程收到一页数据: isRefresh 为true时替换全部, 否则接在后面 */
	void notifyDataChanged(DATA data, boolean isRefresh);

	DATA getData();
}
