/*
 * A WebView with a 3 dp horizontal progress bar overlaid at its top, driven by page load progress
 * from a WebChromeClient.
 */
package com.velralio.ninewine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.velralio.ninewine.util.DensityUtil;

/**
 * 顶部带加载进度条的WebView
 */
public class ProgressWebView extends WebView {

	private ProgressBar progressbar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// WebView's layout params take width, height, x and y, so the bar sits at 0,0 with full
		// width and 3 dp height.
		progressbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(context, 3), 0, 0));
		addView(progressbar);
		// The chrome client is set here, so a later setWebChromeClient call by the caller replaces
		// it and the bar stops updating.
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// 加载完成后隐藏进度条
				if (newProgress == 100) {
					// Progress runs from 0 to 100. Any value below 100, including the start of a
					// new load, shows the bar again.
					progressbar.setVisibility(View.GONE);
				} else {
					progressbar.setVisibility(View.VISIBLE);
					progressbar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}
}
