/*
 * Shows a fixed store address from string resources under the custom title bar, with nothing
 * loaded from the network.
 */
package com.velralio.ninewine.home.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velralio.ninewine.R;
import com.velralio.ninewine.view.TitleBarStyle;

/**
 * 门店地址页面(地图处为占位框)
 */
public class MapAddressActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 自定义标题栏的样式一定要在setContentView前.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_map_address);
		TitleBarStyle.setStyle(this, View.VISIBLE, "门店地址", null);
		TextView addressTv = (TextView) findViewById(R.id.map_address_tv);
		addressTv.setText(R.string.store_address);
	}

	/**
	 * Public with a View argument, the signature an android:onClick handler needs; clicks routed
	 * here do nothing.
	 */
	public void title_right(View v) {

	}
}
