/*
 * Stand-in for ShareSDK's framework (cn.sharesdk.framework), written from the app's calls. Sharing to
 * social platforms needs their sign-in services, which can't be had here; the OnekeyShare stand-in
 * hands the share to Android's own share chooser, which needs no set-up.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/** 系统的分享选择器不需要初始化, 这里没有要准备的东西 */
	public static void initSDK(Context context) {
	}
}
