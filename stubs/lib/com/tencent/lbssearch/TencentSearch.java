/*
 * Stand-in for Tencent's place search (com.tencent.lbssearch), written from LocateSearchActivity's
 * calls. The map service can't be had here: suggestion() matches the keyword against the place list
 * in Places, working off the main thread and answering on it, as the network client would.
 */
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;

import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.SuggestionParam;
import com.tencent.lbssearch.object.result.SuggestionResultObject;

import org.apache.http.Header;

public class TencentSearch {

	private final Handler handler;

	public TencentSearch(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	/** 关键字补全: 在后台线程查找, 在主线程回调 */
	public void suggestion(final SuggestionParam param, final HttpResponseListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final SuggestionResultObject result = new SuggestionResultObject();
				result.data = Places.find(param.getKeyword(), param.getRegion());
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onSuccess(200, new Header[0], result);
					}
				});
			}
		}).start();
	}
}
