/*
 * Shows a full-size dropdown popup under an anchor view with a translucent backdrop. The confirm
 * button in the content sends a broadcast chosen by the type string and then closes the popup,
 * while a click on the supplied layout only closes it. One PopupWindow is created on the first
 * show and reused, with its content and settings applied again on each call.
 */
package com.velralio.ninewine.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.velralio.ninewine.R;

/**<pre>PopupWindow封装</pre>*/
public class PopWindow{
	
	private Activity activity;
	private PopupWindow popupWindow;
	
	/**<pre>构造方法</pre>*/
	public PopWindow(Activity activity){
        this.activity=activity;
    }
	
	/**<pre>关闭弹窗</pre>*/
	public void dismiss() {
        if (popupWindow != null) {
        	popupWindow.dismiss();
        }
   }
	
	/**<pre>弹出popupWindow</pre>*/
	@SuppressWarnings("deprecation")
	public void showWindow(View view,LinearLayout ll,View locationView, final String type) {
		Button btn = (Button) view.findViewById(R.id.pop_ok_btn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendBroadCast(type);
				dismiss();
			}
		});
		
		ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		if (popupWindow == null) {
			popupWindow = new PopupWindow(activity);
		}
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(view);
		popupWindow.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
		popupWindow.setHeight(LinearLayout.LayoutParams.FILL_PARENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#30000000"))); 
		popupWindow.showAsDropDown(locationView, 0, 0);
		popupWindow.update();
    }
	
	/**<pre>发送不同的广播
	 * 发送监听具体区分的广播</pre>*/
	public void sendBroadCast(String type){
		Intent i = null;
		// type must be non-null: "product" sends one action and any other value sends the
		// classification action, so receivers tell the two apart by action name.
		if(type.equals("product")){
			i=new Intent("PopWindow_product");
		}else{
			i=new Intent("PopWindow_classification");
		}
        activity.sendBroadcast(i);
    }
	
	
}
