/*
 * Keeps one Volley request queue for each application context and creates it on first use. When a
 * different application context arrives, the old queue is stopped and a new one is built.
 * synchronized stops two threads from creating separate queues at the same time.
 */
package com.velralio.ninewine.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 整个应用共用一个请求队列(队列属于应用本身,应用重新创建时换新队列)
 */
public class VolleyUtil {
	private static RequestQueue queue;
	private static Context app;

	public static synchronized RequestQueue getQueue(Context context) {
		// The contexts are compared by identity, not with equals.
		if (queue == null || app != context.getApplicationContext()) {
			if (queue != null) {
				queue.stop();
			}
			app = context.getApplicationContext();
			queue = Volley.newRequestQueue(app);
		}
		return queue;
	}
}
