/*
 * Shows a goods item's picture-and-text description. On a background AsyncTask it fetches the
 * mobile goods page for the "goodid" extra with jsoup, keeps the part between the goods_desc_begin
 * and goods_desc_end markers, and cleans it with jsoup's relaxed whitelist. The result is loaded
 * as HTML into the progress web view on the main thread.
 */
package com.velralio.ninewine.products.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;

import com.velralio.ninewine.R;
import com.velralio.ninewine.view.ProgressWebView;
import com.velralio.ninewine.view.TitleBarStyle;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Whitelist;

/**
 * 图文详情界面
 * 
 */
public class ProductsParameterActivity extends Activity {
	private ProgressWebView web;

	private String goodid;
	private WebSettings settings;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_products_parameter);
		
		TitleBarStyle.setStyle(this, View.VISIBLE, "图文详情",
				null);
		goodid = getIntent().getStringExtra("goodid");
		initViews();
		getDatas();

	}

	private void initViews() {
		web = (ProgressWebView) findViewById(R.id.product_parameter_wv);
		settings = web.getSettings();
		settings.setDefaultFontSize(18);
		settings.setJavaScriptEnabled(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// setDisplayZoomControls exists only from API 11, so it is called only when SDK_INT is
		// above 10.
		if (Build.VERSION.SDK_INT > 10) {
			settings.setDisplayZoomControls(true);
		}

	}

	public void title_right(View v) {
	
	}

	private void getDatas() {

		loadWebview();

	}

	private void loadWebview() {
		String goodDetailparemeterUrl = "http://m.shop.example/goods.php?id="
				+ goodid;
		Log.i("test", "goodDetailparemeterUrl=="+goodDetailparemeterUrl);
		new MyAsnycTask().execute(goodDetailparemeterUrl); // new联网

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 异步联网，截取商品详情片段
	 * 
	 */
	private class MyAsnycTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			Document doc = null;

			try {
				// Waits up to 9000 ms; any failure leaves doc null.
				doc = Jsoup.connect(params[0]).timeout(9000).get();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (doc == null || !doc.html().contains("goods_desc_begin")) {
				// An empty result makes the web view show an empty page, also for a page without the
				// description markers.
				return "";
			}

			// Takes the text after the first begin marker, up to the first end marker after it;
			// with no end marker, the rest of the page is kept.
			String msg = doc.html().split("goods_desc_begin")[1].split("goods_desc_end")[0];
			// Removes tags and attributes outside the relaxed whitelist; the page URL serves as
			// the base for resolving relative links.
			msg = Jsoup.clean(msg, params[0], Whitelist.relaxed());
			Log.i("test", "详情=="+msg);
			return msg;
		}
		@Override
		protected void onPostExecute(String result) {
			
			// The base URL is null, so the page is resolved against no site.
			web.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
		}
	}
}
