package com.velralio.ninewine.mine.activity;

import static com.velralio.ninewine.mine.MineHost.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velralio.ninewine.R;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.activity.MainActivity;
import com.velralio.ninewine.entity.Good;
import com.velralio.ninewine.mine.MineHost;
import com.velralio.ninewine.products.activity.ProductsDetailActivity;
import com.velralio.ninewine.view.swipemenulistview.SwipeMenuListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyCollectionsActivityTest {

	private String userId;

	private JsonArray served() {
		return MineHost.server("GOODSAPI.php?action=collect_list&user_id=" + userId).getAsJsonArray("data");
	}

	private static String name(SwipeMenuListView lv, int i) {
		return ((Good) lv.getAdapter().getItem(i)).getGoods_name();
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void listsOpensAndSwipeDeletesCollections() {
		JsonObject user = MineHost.freshUser("coll01");
		userId = user.get("user_id").getAsString();
		for (int id = 1; id <= 12; id++) {
			MineHost.server("GOODSAPI.php?action=add_collect&user_id=" + userId + "&goods_id=" + id);
		}
		MainActivity main = MineHost.mine(user.get("mobile_phone").getAsString(), "coll01").get();
		main.findViewById(R.id.mine_collection_tv).performClick();
		MyCollectionsActivity collections = next(main, MyCollectionsActivity.class);
		SwipeMenuListView lv = (SwipeMenuListView) collections.findViewById(R.id.mine_collection_lv);
		TestHost.idleUntil(() -> lv.getCount() == 10);
		JsonArray served = served();
		for (int i = 0; i < 10; i++) {
			assertEquals(served.get(i).getAsJsonObject().get("goods_name").getAsString(), name(lv, i));
		}
		// 滚到底加载下一页
		lv.setSelection(9);
		TestHost.idleUntil(() -> {
			MineHost.settle();
			return lv.getCount() == 12;
		});
		// 打开一件
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		ProductsDetailActivity detail = next(collections, ProductsDetailActivity.class);
		assertEquals(served.get(0).getAsJsonObject().get("goods_id").getAsString(), detail.getIntent().getStringExtra("goodid"));
		// 左滑第一行，点删除
		lv.setSelection(0);
		MineHost.settle();
		ViewGroup row = (ViewGroup) lv.getChildAt(0);
		float y = row.getTop() + row.getHeight() / 2f;
		touch(lv, MotionEvent.ACTION_DOWN, 300, y);
		touch(lv, MotionEvent.ACTION_MOVE, 200, y);
		touch(lv, MotionEvent.ACTION_MOVE, 50, y);
		touch(lv, MotionEvent.ACTION_UP, 50, y);
		TextView delete = (TextView) row.getChildAt(1);
		assertEquals(delete.getWidth(), row.getScrollX());
		assertEquals("删除", delete.getText().toString());
		ShadowToast.reset();
		delete.performClick();
		TestHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(11, lv.getCount());
		assertEquals(11, served().size());
		assertEquals(served.get(1).getAsJsonObject().get("goods_name").getAsString(), name(lv, 0));
	}
}
