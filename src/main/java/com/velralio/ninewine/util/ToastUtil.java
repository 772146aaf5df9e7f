/*
 * Shows short toasts on the activity given at construction, and keeps a reference to that
 * activity.
 */
package com.velralio.ninewine.util;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtil {
	private Activity activity;

	public ToastUtil(Activity activity) {
		this.activity = activity;
	}

	public void showToast(String text) {
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}
}
