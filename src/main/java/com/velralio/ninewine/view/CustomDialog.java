/*
 * A dialog that inflates a layout supplied by the caller and fills in a title and a message. The
 * confirm button runs the caller's listener, and the cancel button dismisses the dialog. Only the
 * six-argument constructor sets the title, message and listener. With the other two constructors,
 * those fields stay null.
 */
package com.velralio.ninewine.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velralio.ninewine.R;

public class CustomDialog extends Dialog implements View.OnClickListener {

	private TextView title;
	private TextView tip;
	private Button confirmBtn;
	private Button cancelBtn;

	Activity activity;
	int layoutRes;

	public static final int TOAST_TIME = 1000;

	String mtitle ;// 对话框标题
	String mtip ;//对话框内容
	
	View.OnClickListener listenner;
	// 构造器
	public CustomDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	// 构造器
	public CustomDialog(Activity activity, int resLayout) {
		super(activity);
		this.activity = activity;
		this.layoutRes = resLayout;
	}

	// 构造器
	public CustomDialog(Activity activity, int theme, int resLayout,String mtitle,String mtip,View.OnClickListener listenner) {
		super(activity, theme);
		this.activity = activity;
		this.layoutRes = resLayout;
		this.mtitle=mtitle;
		this.mtip=mtip;
		this.listenner=listenner;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain dialog_title, dialog_tip, dialog_confirm_btn and
		// dialog_cancel_btn. Without them, initView fails on a null view.
		this.setContentView(layoutRes);
		System.out.println("onCreate");

		initView(mtitle,mtip);

	}

	// 初始化界面控件
	private void initView(String title,String tip) {

		this.title = (TextView) this.findViewById(R.id.dialog_title);
		this.tip = (TextView) this.findViewById(R.id.dialog_tip);
		this.confirmBtn = (Button) this.findViewById(R.id.dialog_confirm_btn);
		this.cancelBtn = (Button) this.findViewById(R.id.dialog_cancel_btn);

		confirmBtn.setTextColor(0xFF1E90FF);
		cancelBtn.setTextColor(0xFF1E90FF);

		this.title.setText(title);
		this.tip.setText(tip);
		// Confirm does not dismiss the dialog by itself, so the caller's listener has to close it
		// if needed.
		confirmBtn.setOnClickListener(listenner);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the cancel button is routed here, because confirm has its own listener.
		switch (v.getId()) {
		case R.id.dialog_cancel_btn:
			dismiss();
			break;

		default:
			break;
		}
	}
	
}
