/*
 * Drives PromotionMainActivity, the goods list screen, both from MainActivity's home entries and
 * from a hand-built intent. Each test starts the server through TestHost, builds MainActivity, and
 * waits with TestHost.idleUntil for the asynchronous loads to finish. It then takes the intent
 * that a click recorded and builds the list from it with open, which checks the target class and
 * waits for the first page. title reads the list's title bar, and detail clicks a row and returns
 * the ProductsDetailActivity intent. The assertions cover row counts, titles, paging, refresh, and
 * the "type" and "goodid" extras handed to the detail screen.
 */
package com.velralio.ninewine.home.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.*;

import com.velralio.ninewine.R;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.activity.MainActivity;
import com.velralio.ninewine.entity.Good;
import com.velralio.ninewine.products.activity.ProductsDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PromotionMainActivityTest {

	@Test
	public void homeEntriesOpenTheirGoodsLists() {
		TestHost.startServer();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView brands = (GridView) main.findViewById(R.id.home_brand_recommend_hlv);
		View wedding = main.findViewById(R.id.home_wine_first_iv);
		// The click sits inside the wait: && only reaches performClick once the brand grid has an
		// adapter, and it keeps clicking on each poll until an activity start is recorded, so the
		// tap lands only after the home data has loaded.
		TestHost.idleUntil(() -> brands.getAdapter() != null && wedding.performClick()
				&& shadowOf(main).peekNextStartedActivity() != null);
		// getNextStartedActivity consumes the intent that peekNextStartedActivity only looked at,
		// so the next call sees the brand click's intent rather than this one.
		ListView lv = open(shadowOf(main).getNextStartedActivity(), 9);
		assertEquals("婚庆喜酒", title(lv));
		// Brand item 0 opens a list of 3 goods, each named with the brand prefix "赤水坊".
		brands.performItemClick(null, 0, 0);
		lv = open(shadowOf(main).getNextStartedActivity(), 3);
		for (int i = 0; i < 3; i++) {
			assertTrue(((Good) lv.getItemAtPosition(i)).getGoods_name().startsWith("赤水坊"));
		}
		// Rows of an ordinary goods list send type "product" to the detail screen.
		assertEquals("product", detail(lv, 2).getStringExtra("type"));

		((GridView) main.findViewById(R.id.home_category_gv)).performItemClick(null, 6, 6);
		// Category item 6 opens the "积分商城" list of 4 goods, whose detail intents carry type
		// "integral" and the row's goods id as "goodid".
		lv = open(shadowOf(main).getNextStartedActivity(), 4);
		assertEquals("积分商城", title(lv));
		Intent detail = detail(lv, 3);
		assertEquals("integral", detail.getStringExtra("type"));
		assertEquals(((Good) lv.getItemAtPosition(3)).getGoods_id(), detail.getStringExtra("goodid"));

		// 没有结果的搜索：空列表，不显示回到顶部
		Intent none = new Intent(main, PromotionMainActivity.class).putExtra("title", "没有这种酒");
		PromotionMainActivity empty = Robolectric.buildActivity(PromotionMainActivity.class, none).setup().get();
		View top = empty.findViewById(R.id.product_main_top_iv);
		// Here GONE is the sign that loading finished with nothing, whereas open waits for VISIBLE
		// to know a page has shown.
		TestHost.idleUntil(() -> top.getVisibility() == View.GONE);
		assertEquals(0, ((ListView) empty.findViewById(R.id.product_main_lv)).getCount());
	}

	@Test
	public void promotionsLoadTheSecondPageAtTheEndAndAPullStartsAgain() throws Exception {
		TestHost.startServer();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View more = main.findViewById(R.id.home_promotion_tv);
		TestHost.idleUntil(more::hasOnClickListeners);
		more.performClick();
		ListView lv = open(shadowOf(main).getNextStartedActivity(), 10);
		lv.setSelection(9);
		TestHost.idleUntil(() -> lv.getCount() == 12);
		assertEquals("promotion", detail(lv, 11).getStringExtra("type"));

		SwipeRefreshLayout srl = (SwipeRefreshLayout) ((Activity) lv.getContext()).findViewById(R.id.product_main_swipeRefreshLayout);
		// The refresh listener is read by reflection from SwipeRefreshLayout's private mListener
		// field, so that onRefresh can be called directly in place of a pull gesture.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
		// The refresh counts as finished only when the list is back to the first page of 10 and
		// the spinner has stopped.
		TestHost.idleUntil(() -> lv.getCount() == 10 && !srl.isRefreshing());
	}

	/** 打开列表页，等到第一页的 n 行 */
	private static ListView open(Intent intent, int rows) {
		// Fails fast if the click opened some other screen instead of the goods list.
		assertEquals(PromotionMainActivity.class.getName(), intent.getComponent().getClassName());
		PromotionMainActivity activity = Robolectric.buildActivity(PromotionMainActivity.class, intent).setup().get();
		ListView lv = (ListView) activity.findViewById(R.id.product_main_lv);
		// The count alone is not enough, because the back-to-top view turns VISIBLE only once a
		// non-empty page has shown.
		TestHost.idleUntil(() -> lv.getCount() == rows && activity.findViewById(R.id.product_main_top_iv).getVisibility() == View.VISIBLE);
		return lv;
	}

	private static String title(ListView lv) {
		return ((TextView) ((Activity) lv.getContext()).findViewById(R.id.titlebar_title_tv)).getText().toString();
	}

	private static Intent detail(ListView lv, int position) {
		// performItemClick with a null view still reaches the list's item-click listener, which
		// records the detail screen's start.
		lv.performItemClick(null, position, position);
		Intent intent = shadowOf((Activity) lv.getContext()).getNextStartedActivity();
		assertEquals(ProductsDetailActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
