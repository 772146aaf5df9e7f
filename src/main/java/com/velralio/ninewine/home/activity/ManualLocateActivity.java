/*
 * Lets the user pick an address by opening LocateSearchActivity and waiting for it to broadcast
 * the choice. A receiver registered in onCreate for the action "LocateSearchActivity" copies the
 * "address" extra into a result Intent. It then sets result code 100 and finishes, so the address
 * returns to the calling screen as this activity's result.
 */
package com.velralio.ninewine.home.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velralio.ninewine.R;
import com.velralio.ninewine.view.TitleBarStyle;

/**
 * 手动定位页面：搜索地址，选中的地址返回给调用页面
 */
public class ManualLocateActivity extends Activity {
	private TextView searchTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 自定义标题栏的样式一定要在setContentView前.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_manual_locate);
		TitleBarStyle.setStyle(this, View.VISIBLE, "选择地址", null);
		searchTv = (TextView) findViewById(R.id.manual_locate_search_tv);
		searchTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ManualLocateActivity.this, LocateSearchActivity.class));
			}
		});
		// The receiver field is created with the instance, before onCreate runs, so it is non-null
		// when registered here; onDestroy unregisters the same object.
		IntentFilter filter = new IntentFilter("LocateSearchActivity");
		registerReceiver(broadcastReceiver, filter);
	}

	public void title_right(View v) {

	}

	// 搜索页选中地址后，带着地址返回
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent data = new Intent();
			data.putExtra("address", intent.getStringExtra("address"));
			ManualLocateActivity.this.setResult(100, data);
			ManualLocateActivity.this.finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}
}
