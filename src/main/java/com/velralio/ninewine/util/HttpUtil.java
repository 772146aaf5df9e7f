/*
 * Performs a blocking GET on a URL that is first escaped by StringUtil.preUrl, and returns the
 * whole body decoded as UTF-8.
 */
package com.velralio.ninewine.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

	/**
	 * 同步GET请求，返回UTF-8文本（不能在主线程调用）
	 */
	public static String executeGet(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(StringUtil.preUrl(url)).openConnection();
		try {
			// getInputStream sends the request, and an HTTP error status or a network failure
			// surfaces here as IOException. The finally block still disconnects in that case.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// Reads in 4 KB chunks until read returns -1 at end of stream, so the full body is
			// buffered in memory.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
