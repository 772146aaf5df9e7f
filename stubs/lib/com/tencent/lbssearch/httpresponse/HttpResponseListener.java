/*
 * Stand-in for Tencent's place search (com.tencent.lbssearch), written from LocateSearchActivity's
 * calls: the answer to a search, delivered on the main thread.
 */
package com.tencent.lbssearch.httpresponse;

import org.apache.http.Header;

public interface HttpResponseListener {

	void onSuccess(int statusCode, Header[] headers, BaseObject object);

	void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);
}
