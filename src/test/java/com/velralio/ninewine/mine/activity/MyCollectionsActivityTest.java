/*
 * Registers a fresh user, collects goods 1 to 12 through the server, and reads the server's
 * collect_list to fix the expected order. The collections screen is then opened from the 我的 tab.
 * The test checks the first page of 10 against the server's order, the second page that arrives on
 * scrolling to the end, and opening a row's detail. Last, it swipes the first row left with
 * synthetic touch events and deletes it through the revealed menu button.
 */
package com.velralio.ninewine.mine.activity;

import static com.velralio.ninewine.mine.MineHost.*;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velralio.ninewine.R;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.activity.MainActivity;
import com.velralio.ninewine.entity.Good;
import com.velralio.ninewine.products.activity.ProductsDetailActivity;
import com.velralio.ninewine.view.swipemenulistview.SwipeMenuListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCollectionsActivityTest {

	@Test
	public void listsPagesOpensAndSwipeDeletesCollections() {
		JsonObject user = freshUser("coll01");
		String list = "GOODSAPI.php?action=collect_list&user_id=" + user.get("user_id").getAsString();
		for (int id = 1; id <= 12; id++) {
			server("GOODSAPI.php?action=add_collect&user_id=" + user.get("user_id").getAsString() + "&goods_id=" + id);
		}
		JsonArray served = server(list).getAsJsonArray("data");
		MainActivity main = mine(user.get("mobile_phone").getAsString(), "coll01").get();
		main.findViewById(R.id.mine_collection_tv).performClick();
		MyCollectionsActivity collections = next(main, MyCollectionsActivity.class);
		SwipeMenuListView lv = (SwipeMenuListView) collections.findViewById(R.id.mine_collection_lv);
		// The first page holds 10 of the 12 collected goods.
		TestHost.idleUntil(() -> lv.getCount() == 10);
		for (int i = 0; i < 10; i++) {
			assertEquals(served.get(i).getAsJsonObject().get("goods_name").getAsString(), ((Good) lv.getItemAtPosition(i)).getGoods_name());
		}
		// 滚到底加载下一页
		lv.setSelection(9);
		// settle on each poll lets the list's delayed page load run until all 12 rows are there.
		TestHost.idleUntil(() -> {
			settle();
			return lv.getCount() == 12;
		});
		lv.performItemClick(null, 0, 0);
		ProductsDetailActivity detail = next(collections, ProductsDetailActivity.class);
		// The detail screen gets the row's goods id as its "goodid" extra.
		assertEquals(served.get(0).getAsJsonObject().get("goods_id").getAsString(), detail.getIntent().getStringExtra("goodid"));
		// 左滑第一行，点删除
		lv.setSelection(0);
		settle();
		ViewGroup row = (ViewGroup) lv.getChildAt(0);
		// Every event shares the down time t. The x coordinate moves from 300 to 50, a leftward
		// drag of 250 pixels at the row's vertical middle.
		long t = SystemClock.uptimeMillis();
		float y = row.getTop() + row.getHeight() / 2f;
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 300 }, { MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_MOVE, 50 },
				{ MotionEvent.ACTION_UP, 50 } }) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], y, 0));
		}
		// Child 1 of the swiped row is the menu's delete button.
		TextView delete = (TextView) row.getChildAt(1);
		// The menu is fully open when the row has scrolled by exactly the button's width.
		assertEquals(delete.getWidth(), row.getScrollX());
		assertEquals("删除", delete.getText().toString());
		assertEquals("已取消收藏", click(delete));
		// The deletion shows both in the list and on the server, 11 each, and the old second row
		// moves up to position 0.
		assertEquals(11, lv.getCount());
		assertEquals(11, server(list).getAsJsonArray("data").size());
		assertEquals(served.get(1).getAsJsonObject().get("goods_name").getAsString(), ((Good) lv.getItemAtPosition(0)).getGoods_name());
	}
}
