/*
 * Stand-in for the MVC helper library's IDataSource (com.shizhefei.mvc), written from the app's
 * DataSource. MVCHelper calls refresh() and loadMore() off the main thread.
 */
package com.shizhefei.mvc;

public interface IDataSource<DATA> {

	/** 取第一页 */
	DATA refresh() throws Exception;

	/** 取下一页 */
	DATA loadMore() throws Exception;

	/** 还有没有下一页 */
	boolean hasMore();
}
