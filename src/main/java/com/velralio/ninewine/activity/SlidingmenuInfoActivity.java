/*
 * Shows one help article in a WebView, chosen by the title passed in the launching intent, which
 * also becomes the title bar text. onCreate configures the WebView, then getDatas shows the
 * progress dialog and loadWebview maps the title to an article URL and loads it. The chrome client
 * keeps the dialog open while the page loads and closes it at full progress, and onDestroy closes
 * it as well.
 */
package com.velralio.ninewine.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.velralio.ninewine.R;
import com.velralio.ninewine.view.MyProgressDialog;
import com.velralio.ninewine.view.TitleBarStyle;

public class SlidingmenuInfoActivity extends FragmentActivity {

	private WebView web;
	private WebSettings settings;
	private String title;
	/**
	 * A single dialog shared by getDatas, the chrome client and onDestroy.
	 */
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_slidingmenu_info);
		// The title extra must be present, because loadWebview calls title.equals and would throw
		// on null.
		title = getIntent().getStringExtra("title");
		TitleBarStyle.setStyle(this, View.VISIBLE, title, null);
		progress = new MyProgressDialog(this);
		web = (WebView) findViewById(R.id.product_parameter_wv);
		settings = web.getSettings();// 获得webview的设置类
		settings.setDefaultTextEncodingName("utf-8");
		settings.setJavaScriptEnabled(true);// 使用js
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 设置布局算法
		// LOAD_CACHE_ELSE_NETWORK serves a cached copy even when it has expired and goes to the
		// network only when nothing is cached. As a result, an article already viewed can show
		// without a connection.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		getDatas();
	}

	public void title_right(View v) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the dialog if the activity ends before loading reaches 100.
		progress.dismiss();
	}

	private void getDatas() {
		progress.show();
		loadWebview();
	}

	private void loadWebview() {
		// The client is set before loadUrl so that progress events from this load reach it.
		web.setWebChromeClient(new MyWebChromeClient());
		// Each listed title maps to a fixed article_id on the helpnews endpoint, and a title not
		// in the list leaves infoUrl empty.
		String infoUrl = "";
		if (title.equals("购物流程")) {
			infoUrl = "http://shop.example/appapi/helpnews.php?article_id=37";
		}else if (title.equals("联系我们")) {
			infoUrl = "http://shop.example/appapi/helpnews.php?article_id=38";
		}else if (title.equals("购烟问题")) {
			infoUrl = "http://shop.example/appapi/helpnews.php?article_id=39";
		}else if (title.equals("会员等级")) {
			infoUrl = "http://shop.example/appapi/helpnews.php?article_id=60";
		}else if (title.equals("满49免运费")) {
			infoUrl = "http://shop.example/appapi/helpnews.php?article_id=40";
		}else if (title.equals("预约配送")) {
			infoUrl = "http://shop.example/appapi/helpnews.php?article_id=56";
		}else if (title.equals("配送范围")) {
			infoUrl = "http://shop.example/appapi/helpnews.php?article_id=57";
		}else if (title.equals("货到付款")) {
			infoUrl = "http://shop.example/appapi/helpnews.php?article_id=41";
		}else if (title.equals("在线支付")) {
			infoUrl = "http://shop.example/appapi/helpnews.php?article_id=42";
		}else if (title.equals("上门自提")) {
			infoUrl = "http://shop.example/appapi/helpnews.php?article_id=58";
		}else if (title.equals("退换货流程")) {
			infoUrl = "http://shop.example/appapi/helpnews.php?article_id=43";
		}else if (title.equals("退换货政策")) {
			infoUrl = "http://shop.example/appapi/helpnews.php?article_id=44";
		}else if (title.equals("发票问题")) {
			infoUrl = "http://shop.example/appapi/helpnews.php?article_id=45";
		}else if (title.equals("假一赔十")) {
			infoUrl = "http://shop.example/appapi/helpnews.php?article_id=46";
		}else if (title.equals("积分使用帮助")) {
			infoUrl = "http://shop.example/appapi/helpnews.php?article_id=47";
		}else if (title.equals("婚喜宴用酒")) {
			infoUrl = "http://shop.example/appapi/helpnews.php?article_id=59";
		}else if (title.equals("优惠券使用帮助")) {
			infoUrl = "http://shop.example/appapi/helpnews.php?article_id=62";
		}else if (title.equals("关于我们")) {
			infoUrl = "http://shop.example/appapi/helpnews.php?article_id=48";
		}
		Log.i("test", "infoUrl=" + infoUrl);
		web.loadUrl(infoUrl);
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Any value under 100 shows the dialog again. For example, 10 and then 70 keep it up,
			// and 100 dismisses it.
			if (newProgress != 100) {
				progress.show();
			} else {
				progress.dismiss();
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
