/*
 * Percent-encodes a URL one character at a time. Allowed URL characters pass through, existing %XX
 * escapes are kept, and every other character becomes its UTF-8 bytes in %XX form.
 */
package com.velralio.ninewine.util;

import java.nio.charset.StandardCharsets;

public class StringUtil {

	/**
	 * URL中合法的字符（不含%），其余字符按UTF-8编码为%XX
	 */
	private static final String URL_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-._~:/?#[]@!$&'()*+,;=";
	private static final String HEX = "0123456789ABCDEF";

	/**
	 * 处理拼好的URL：空格、中文等不能出现在URL中的字符转为%XX，已有的%XX保持不变
	 */
	public static String preUrl(String url) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// A '%' that is not followed by two hex digits is itself encoded, as %25.
			if (URL_CHARS.indexOf(c) >= 0 || (c == '%' && isEscape(url, i))) {
				sb.append(c);
			} else {
				// A surrogate pair is encoded as one unit, so a character outside the BMP yields
				// its full UTF-8 sequence. A space becomes %20.
				int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
				for (byte b : url.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
					// Shifting and masking with 0xF turns a signed byte into two hex digits, e.g.
					// byte -28 (0xE4) gives "E4".
					sb.append('%').append(HEX.charAt((b >> 4) & 0xF)).append(HEX.charAt(b & 0xF));
				}
				i = end - 1;
			}
		}
		return sb.toString();
	}

	private static boolean isEscape(String url, int i) {
		// The length check makes sure both characters after the '%' exist before they are tested.
		return i + 2 < url.length() && Character.digit(url.charAt(i + 1), 16) >= 0
				&& Character.digit(url.charAt(i + 2), 16) >= 0;
	}
}
