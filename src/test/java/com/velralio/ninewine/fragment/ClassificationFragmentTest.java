/*
 * Exercises the category tab: six categories, a brand grid and three attribute buttons that change
 * with the chosen category, and the product lists these lead to. An attribute button opens a popup
 * grid whose OK button ends in ProductsMainActivity being started, checked by opened() for 黄酒,
 * cat_id 7 and the chosen classification key. The second test rewrites the server's category data
 * through reflection and puts it back in finally, so later tests see the original data.
 */
package com.velralio.ninewine.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.*;

import com.velralio.ninewine.R;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.activity.MainActivity;
import com.velralio.ninewine.entity.Brand;
import com.velralio.ninewine.entity.Good;
import com.velralio.ninewine.products.activity.ProductsMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class ClassificationFragmentTest {

	@Test
	public void categoriesShowTheirBrandsAndAttributesOpenTheFilteredList() throws Exception {
		TestHost.startServer();
		// Threads of the app parked in Looper.loop are counted before the tab opens; the count
		// after switching category must match.
		long left = TestHost.loopingThreads();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.tabhostFt.setCurrentTabByTag("分类");
		TestHost.idleUntil(() -> main.findViewById(R.id.classification_title_lv) != null);
		ListView categories = (ListView) main.findViewById(R.id.classification_title_lv);
		GridView brands = (GridView) main.findViewById(R.id.classification_detail_gv);
		RadioGroup rg = (RadioGroup) main.findViewById(R.id.classification_rg);
		// The adapters and the three buttons all come from server answers, so all are waited for.
		TestHost.idleUntil(() -> categories.getAdapter() != null && brands.getAdapter() != null && rg.getChildCount() == 3);
		String[] names = { "白酒", "葡萄酒", "洋酒", "黄酒", "啤酒", "饮料" };
		assertEquals(6, categories.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			assertEquals(names[i], categories.getAdapter().getItem(i));
		}
		assertEquals(4, brands.getAdapter().getCount());
		// The first category's buttons read origin, aroma type, price.
		assertEquals("产地香型价格", labels(rg));

		// Clicking the row view from getView selects position 3, 黄酒, whose buttons become origin,
		// kind, price and whose grid holds three brands.
		categories.getAdapter().getView(3, null, categories).performClick();
		TestHost.idleUntil(() -> labels(rg).equals("产地种类价格"));
		assertEquals(3, brands.getAdapter().getCount());
		assertEquals(left, TestHost.loopingThreads());
		// Brand 1 starts the product list with the category title and the Brand object as extras.
		brands.performItemClick(null, 1, 1);
		Intent brand = shadowOf(main).getNextStartedActivity();
		assertEquals("黄酒", brand.getStringExtra("title"));
		assertEquals("会稽坊", ((Brand) brand.getSerializableExtra("brand")).getBrand_name());
		// 品牌进来的列表：属性按钮的选择按分类筛选
		ProductsMainActivity byBrand = shows(open(brand), 1, "会稽坊");
		RadioGroup buttons = (RadioGroup) byBrand.findViewById(R.id.product_main_rg);
		TestHost.idleUntil(() -> labels(buttons).equals("产地种类品牌价格"));
		assertEquals("花雕", choose(byBrand, buttons, 1, 1));
		shows(byBrand, 2, "花雕");

		// 没选就点确定：上次选的那一类的“全部”，整个分类
		rg.getChildAt(0).performClick();
		shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_ok_btn).performClick();
		// An OK with nothing chosen is sent as a model filter and lists all four 黄酒 products; an
		// empty part matches any name.
		shows(opened(main, "model"), 4, "");
		assertEquals("上海", choose(main, rg, 0, 2));
		shows(opened(main, "production"), 1, "老上海");
		assertEquals("加饭酒", choose(main, rg, 1, 2));
		shows(opened(main, "model"), 2, "");
		// Price choice 1 is 100元以下, which all four products meet.
		assertEquals("100元以下", choose(main, rg, 2, 1));
		shows(opened(main, "price"), 4, "");
	}

	/** 第一类没有品牌：分类照样列出；没有分类：进度框关掉并提示 */
	@Test
	public void aFirstCategoryWithoutBrandsOrNoCategoryAtAllClosesTheDialog() throws Exception {
		TestHost.startServer();
		// serverData reaches the server's db through the dispatcher thread's class loader; field
		// with null only reads.
		Object db = TestHost.serverData();
		List<?> all = (List<?>) TestHost.field(db, "categories", null);
		// The first category's brands are emptied and the old list is kept for restoring.
		Object brands = TestHost.field(all.get(0), "brand", List.of());
		try {
			ListView categories = (ListView) classification().findViewById(R.id.classification_title_lv);
			// Even with no brands in the first category the dialog closes and all six categories
			// list.
			TestHost.idleUntil(() -> categories.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(6, categories.getAdapter().getCount());
			// With no categories at all the tab shows 暂无数据 and also closes the dialog.
			TestHost.field(db, "categories", List.of());
			classification();
			TestHost.idleUntil(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			TestHost.field(all.get(0), "brand", brands);
			TestHost.field(db, "categories", all);
		}
	}

	/**
	 * Builds a fresh MainActivity on the category tab and waits until the fragment's list view
	 * exists.
	 */
	private static MainActivity classification() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.tabhostFt.setCurrentTabByTag("分类");
		TestHost.idleUntil(() -> main.findViewById(R.id.classification_title_lv) != null);
		return main;
	}

	/**
	 * Joins the button texts with no separator, such as 产地 + 香型 + 价格.
	 */
	private static String labels(RadioGroup rg) {
		String labels = "";
		for (int i = 0; i < rg.getChildCount(); i++) {
			labels += ((TextView) rg.getChildAt(i)).getText();
		}
		return labels;
	}

	/** 点属性按钮，在弹出的网格里选第 position 项，点确定；答选中项的文字 */
	private static String choose(Activity activity, RadioGroup rg, int button, int position) {
		rg.getChildAt(button).performClick();
		PopupWindow pop = shadowOf(activity.getApplication()).getLatestPopupWindow();
		GridView gv = (GridView) pop.getContentView().findViewById(R.id.pop_gv);
		// The radio button inside the adapter's view for position is clicked, OK applies it, and
		// the item text comes from the same adapter.
		gv.getAdapter().getView(position, null, gv).findViewById(R.id.item_pop_rb).performClick();
		pop.getContentView().findViewById(R.id.pop_ok_btn).performClick();
		return (String) gv.getAdapter().getItem(position);
	}

	/** 广播送到后分类页打开的黄酒商品列表 */
	private static ProductsMainActivity opened(MainActivity main, String classification) {
		TestHost.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("黄酒", intent.getStringExtra("title"));
		assertEquals(7, intent.getIntExtra("cat_id", 0));
		assertEquals(classification, intent.getStringExtra("classification"));
		return open(intent);
	}

	private static ProductsMainActivity open(Intent intent) {
		assertEquals(ProductsMainActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ProductsMainActivity.class, intent).setup().get();
	}

	/**
	 * Waits until the list holds exactly rows items and each name contains part, then returns the
	 * activity so calls can chain.
	 */
	private static ProductsMainActivity shows(ProductsMainActivity activity, int rows, String part) {
		ListView lv = (ListView) activity.findViewById(R.id.product_main_lv);
		TestHost.idleUntil(() -> lv.getCount() == rows
				&& IntStream.range(0, rows).allMatch(i -> ((Good) lv.getItemAtPosition(i)).getGoods_name().contains(part)));
		return activity;
	}
}
