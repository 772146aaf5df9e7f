/*
 * Checks StringUtil.preUrl. Characters allowed in a URL stay as they are, non-ASCII characters and
 * spaces become UTF-8 %XX escapes, a well-formed %XX stays, and a stray % becomes %25.
 */
package com.velralio.ninewine.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void preUrlEncodesOnlyWhatCannotStandInAUrl() {
		String legal = "http://shop.example/appapi/USERAPI.php?action=update_zl&user_id=7&name=a-b_c.d~e&x=[1]:@!$'()*+,;=#top";
		assertEquals(legal, StringUtil.preUrl(legal));
		assertEquals("http://shop.example/a.php?sex=%E7%94%B7&name=Li%20Lei", StringUtil.preUrl("http://shop.example/a.php?sex=男&name=Li Lei"));
		// 已有的 %XX 不再编码；不成 %XX 的 % 编码为 %25
		assertEquals("title=%E7%94%B7&off=50%25&bad=%25zz&end=%25", StringUtil.preUrl("title=%E7%94%B7&off=50%&bad=%zz&end=%"));
		// 四字节的字符整个编码
		assertEquals("note=%F0%9F%8D%B7ok", StringUtil.preUrl("note=\uD83C\uDF77ok"));
	}
}
