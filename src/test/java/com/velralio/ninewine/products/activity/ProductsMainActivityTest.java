/*
 * Runs the category product list end to end against the local test server. The test opens the home
 * screen, taps the first category and builds ProductsMainActivity from the intent that tap
 * started. It then checks that each attribute choice reloads the list. The choose helper clicks
 * one attribute button, picks a grid item in the popup that button opens and confirms it. The
 * shows helper waits until the list has a given row count and every row's goods name contains a
 * given text. The test ends by checking that the list appends a second page and that a row on it
 * opens the detail screen.
 */
package com.velralio.ninewine.products.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.*;

import com.velralio.ninewine.R;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.activity.MainActivity;
import com.velralio.ninewine.entity.Good;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class ProductsMainActivityTest {

	@Test
	public void eachAttributeChoiceReloadsTheCategoryFiltered() throws Exception {
		TestHost.startServer();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView categories = (GridView) main.findViewById(R.id.home_category_gv);
		TestHost.idleUntil(() -> categories.getAdapter() != null);
		categories.performItemClick(null, 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The looper-thread count is taken before the list screen is built and compared once its
		// data has arrived, so loading the list must not leave extra looping threads behind.
		long left = TestHost.loopingThreads();
		ProductsMainActivity activity = Robolectric.buildActivity(ProductsMainActivity.class, intent).setup().get();
		assertEquals("白酒", ((TextView) activity.findViewById(R.id.titlebar_title_tv)).getText().toString());
		RadioGroup rg = (RadioGroup) activity.findViewById(R.id.product_main_rg);
		ListView lv = (ListView) activity.findViewById(R.id.product_main_lv);
		// Both the four attribute buttons and a full first page of ten rows must be present before
		// any choice is tried.
		TestHost.idleUntil(() -> rg.getChildCount() == 4 && lv.getCount() == 10);
		assertEquals(left, TestHost.loopingThreads());
		String[] buttons = { "产地", "香型", "品牌", "价格" };
		for (int i = 0; i < 4; i++) {
			assertEquals(buttons[i], ((TextView) rg.getChildAt(i)).getText().toString());
		}
		// Each choice is checked twice: first by the grid item's own text, then by the rows that
		// reload after the OK button.
		assertEquals("四川", choose(activity, 0, 2));
		shows(lv, 4, "蜀韵");
		assertEquals("酱香型", choose(activity, 1, 1));
		shows(lv, 3, "赤水坊");
		assertEquals("汾清", choose(activity, 2, 3));
		shows(lv, 3, "汾清");
		assertEquals("1000元以上", choose(activity, 3, 4));
		shows(lv, 1, "赤水坊 飞天酱香");
		// 全部：整个分类，第二页在列表末尾加载
		assertEquals("全部", choose(activity, 0, 0));
		shows(lv, 10, "");
		// Selecting the last of the ten rows brings the list end into view, which loads the next
		// page; the wait expects 12 rows, so that page holds two.
		lv.setSelection(9);
		TestHost.idleUntil(() -> lv.getCount() == 12);
		// Position 11 is on the appended page, so this click proves that appended rows open the
		// detail screen with their own goods id.
		lv.performItemClick(null, 11, 11);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals("product", detail.getStringExtra("type"));
		assertEquals(((Good) lv.getItemAtPosition(11)).getGoods_id(), detail.getStringExtra("goodid"));
	}

	/** 点属性按钮，在弹出的网格里选第 position 项，点确定；答选中项的文字 */
	private static String choose(ProductsMainActivity activity, int button, int position) {
		((RadioGroup) activity.findViewById(R.id.product_main_rg)).getChildAt(button).performClick();
		// The popup is read from what Robolectric recorded as the latest popup window, and the
		// grid is found inside that window's content view.
		PopupWindow pop = shadowOf(activity.getApplication()).getLatestPopupWindow();
		GridView gv = (GridView) pop.getContentView().findViewById(R.id.pop_gv);
		// The radio button is taken from the row view the adapter builds for position and clicked
		// before OK; the text returned is the adapter's item at that same position.
		gv.getAdapter().getView(position, null, gv).findViewById(R.id.item_pop_rb).performClick();
		pop.getContentView().findViewById(R.id.pop_ok_btn).performClick();
		return (String) gv.getAdapter().getItem(position);
	}

	/**
	 * Polls instead of asserting at once because the list reloads asynchronously. An empty part
	 * matches every name, so it checks only the count.
	 */
	private static void shows(ListView lv, int rows, String part) {
		TestHost.idleUntil(() -> lv.getCount() == rows
				&& IntStream.range(0, rows).allMatch(i -> ((Good) lv.getItemAtPosition(i)).getGoods_name().contains(part)));
	}
}
