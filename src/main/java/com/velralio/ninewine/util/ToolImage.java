/*
 * Sets up the Universal Image Loader singleton and builds display options for it. initImageLoader
 * configures the loader only on the first call, so later calls with other contexts reuse that
 * first configuration. getFadeOptions does not depend on the loader; its result is what callers
 * pass along with each display request.
 */
package com.velralio.ninewine.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * 图片加载（Universal Image Loader）
 */
public class ToolImage {

	/**
	 * 取得ImageLoader，第一次调用时完成配置
	 */
	public static ImageLoader initImageLoader(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			// Builds with the application context so the loader does not hold an activity. The
			// settings are lower-priority threads, one cached size per image in memory, MD5-hashed
			// disk file names, and last-in-first-out loading, so the most recently requested
			// images load first.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.diskCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.build();
			imageLoader.init(config);
		}
		return imageLoader;
	}

	/**
	 * 显示参数：加载中、地址为空、加载失败时的占位图，内存和磁盘缓存，淡入显示
	 */
	public static DisplayImageOptions getFadeOptions(int loading, int empty, int fail) {
		// RGB_565 uses half the memory of ARGB_8888 but drops alpha. Images fade in over 300 ms.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(loading)
				.showImageForEmptyUri(empty)
				.showImageOnFail(fail)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
	}
}
