/*
 * Tests DataSource paging against the local server's JSON lists. refresh fetches the first page,
 * loadMore fetches the next one, and pages hold ten items. The comment list for goods 1 is first
 * read whole with HttpUtil to know the page sizes to expect. A second source on goods 4 has a
 * short first page, and a collect list grown one goods at a time shows that hasMore follows each
 * refresh.
 */
package com.velralio.ninewine.util;

import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.entity.Good;
import com.velralio.ninewine.entity.GoodComments;
import com.velralio.ninewine.mine.MineHost;
import com.velralio.ninewine.entity.pub.MsgList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Type;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataSourceTest {

	/**
	 * The TypeToken keeps the full generic type, so Gson builds a MsgList of GoodComments rather
	 * than raw maps.
	 */
	private static final Type TYPE = new TypeToken<MsgList<GoodComments>>() {}.getType();
	private static final String URL = "http://shop.example/appapi/CARTAPI.php?action=comment_list&goods_id=";

	@Test
	public void pagesTenAtATimeUntilAShortPage() throws Exception {
		TestHost.startServer();
		// 商品 1 的评价：种子里 12 条（评价订单会添）
		List<GoodComments> all = new Gson().<MsgList<GoodComments>>fromJson(HttpUtil.executeGet(URL + "1"), TYPE).getData();
		assertTrue(all.size() > 10 && all.size() < 20);
		DataSource<GoodComments> source = new DataSource<GoodComments>(null, TYPE, URL + "1");
		assertEquals(all.get(0).getContent(), source.refresh().get(0).getContent());
		assertTrue(source.hasMore());
		// The second page holds the rest; for example, 12 comments give a page of 2, shorter than
		// ten, after which hasMore is false.
		assertEquals(all.size() - 10, source.loadMore().size());
		assertFalse(source.hasMore());
		// 刷新后从第一页重来，下一页仍是第二页
		assertEquals(10, source.refresh().size());
		assertTrue(source.hasMore());
		assertEquals(all.get(10).getUser_name(), source.loadMore().get(0).getUser_name());
		assertFalse(source.hasMore());

		DataSource<GoodComments> few = new DataSource<GoodComments>(null, TYPE, URL + "4");
		assertEquals(2, few.refresh().size());
		assertFalse(few.hasMore());
		// 短页之后，刷新得到满页：又有下一页
		String uid = MineHost.freshUser("ds0001").get("user_id").getAsString();
		DataSource<Good> collected = new DataSource<Good>(null, new TypeToken<MsgList<Good>>() {}.getType(),
				"http://shop.example/appapi/GOODSAPI.php?action=collect_list&user_id=" + uid);
		for (int id = 1; id <= 11; id++) {
			HttpUtil.executeGet("http://shop.example/appapi/GOODSAPI.php?action=add_collect&user_id=" + uid + "&goods_id=" + id);
			// For example, after 9 adds the refresh gives 9 rows and no more; at 10 it gives ten
			// and more; at 11 it still gives ten, since refresh reads only the first page.
			assertEquals(Math.min(id, 10) + "|" + (id > 9), collected.refresh().size() + "|" + collected.hasMore());
		}
	}
}
