/*
 * A progress dialog with a fixed loading message that touches outside it do not dismiss. The back
 * key still cancels it unless the caller changes that.
 */
package com.velralio.ninewine.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框
 */
public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context) {
		super(context);
		setMessage("正在加载...");
		setCanceledOnTouchOutside(false);
	}
}
