/*
 * Checks the server for a newer app version, downloads the package on a background thread and
 * opens the system installer. Results reach the caller only through Handler messages:
 * getLastVersion posts what=1, and updateVersion posts what=2 for progress, 3 on completion and 4
 * on failure, so one handler can drive the whole flow. The list from getLastVersion carries the
 * address and version that updateVersion takes, and installApk opens the file it saved.
 */
package com.velralio.ninewine.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velralio.ninewine.entity.Version;
import com.velralio.ninewine.entity.pub.MsgList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

/**
 * 版本检查、下载与安装
 */
public class VersionUtils {

	/** 获取当前版本号 */
	public static String getCurrentVersion(Context context) {
		// Returns the empty string when the package lookup fails, and compareVersion reads that as
		// version 0.
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 获取服务器上的最新版本 结果发给handler:what=1,arg1=0成功,arg2=0已是最新/1有新版本,
	 * obj=版本列表(第0项为下载地址,第1项为版本号)
	 */
	public static void getLastVersion(final Handler handler,
			final Activity activity) {
		// This is a GET, since the body is null, sent to the escaped version URL. Volley delivers
		// both listeners on the main thread.
		JsonObjectRequest versionRequest = new JsonObjectRequest(
				StringUtil.preUrl(HttpUrls.VERSION_UPDATE), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.i("test", "versionJSONObject==" + response);
						Type type = new TypeToken<MsgList<Version>>() {
						}.getType();
						// Gson parses the raw JSON into MsgList<Version>. The anonymous TypeToken
						// subclass keeps the generic type argument that erasure would otherwise
						// drop.
						MsgList<Version> msgList = new Gson().fromJson(
								response.toString(), type);
						Message msg = handler.obtainMessage(1);
						if (msgList.isSuccess()) {
							List<Version> list = msgList.getData();
							msg.arg1 = 0;
							// The version of the second list entry is compared with the installed
							// one. E.g. server "1.10" against installed "1.9" gives 1, so arg2 is
							// 1; an equal or older server version gives 0.
							msg.arg2 = compareVersion(list.get(1).getIOS_news(),
									getCurrentVersion(activity)) > 0 ? 1 : 0;
							msg.obj = list;
						} else {
							// On a failed response, arg2 keeps its default of 0 and obj stays
							// null.
							msg.arg1 = 1;
						}
						handler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error shows a toast and reports arg1=1, the same as a
						// server-side failure, so the handler cannot tell the two apart.
						new ToastUtil(activity).showToast("版本检查失败,请查看网络是否畅通！");
						Message msg = handler.obtainMessage(1);
						msg.arg1 = 1;
						handler.sendMessage(msg);
					}
				});
		// The activity tag lets the queue cancel this request by that tag.
		versionRequest.setTag(activity);
		VolleyUtil.getQueue(activity).add(versionRequest);
	}

	/** 按数字逐段比较版本号,如"1.10">"1.9" */
	private static int compareVersion(String v1, String v2) {
		// Splits on literal dots, and a missing segment counts as 0, so "1.2" compares equal to
		// "1.2.0".
		String[] a = v1.split("\\.");
		String[] b = v2.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? toInt(a[i]) : 0;
			int y = i < b.length ? toInt(b[i]) : 0;
			if (x != y) {
				return x > y ? 1 : -1;
			}
		}
		return 0;
	}

	private static int toInt(String s) {
		// Strips non-digits, so a segment like "3beta" reads as 3 and an all-letter segment reads
		// as 0.
		s = s.replaceAll("\\D", "");
		return s.equals("") ? 0 : Integer.parseInt(s);
	}

	/**
	 * 在后台下载新版本 进度发给handler:what=2,arg1=百分比;what=3下载完成;what=4下载失败
	 */
	public static void updateVersion(final File savePath, final File saveFile,
			final String url, final Handler handler, final String version) {
		// Uses a plain thread because network I/O is not allowed on the main thread. Messages
		// carry progress back to the thread of the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.i("test", "下载版本" + version + ":" + url);
					savePath.mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(
							StringUtil.preUrl(url)).openConnection();
					// The declared content length is the denominator for the progress percentage.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(saveFile);
					byte[] buf = new byte[1024];
					int count = 0;
					int lastRate = 0;
					int numread;
					while ((numread = is.read(buf)) != -1) {
						fos.write(buf, 0, numread);
						count += numread;
						// Multiplying as long avoids int overflow on files over about 21 MB. E.g.
						// 512000 of 1024000 bytes gives 50.
						int rate = (int) (count * 100L / length);
						// 进度变化时才通知
						if (rate > lastRate) {
							// Messages go out at most once per whole percent, so at most 100
							// progress messages are sent.
							lastRate = rate;
							Message msg = handler.obtainMessage(2);
							msg.arg1 = rate;
							handler.sendMessage(msg);
						}
					}
					fos.close();
					is.close();
					handler.sendEmptyMessage(3);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}
			}
		}).start();
	}

	/** 安装apk */
	public static void installApk(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		// NEW_TASK lets the install start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
