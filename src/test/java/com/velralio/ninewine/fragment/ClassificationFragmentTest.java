package com.velralio.ninewine.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velralio.ninewine.R;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.activity.MainActivity;
import com.velralio.ninewine.entity.Brand;
import com.velralio.ninewine.entity.Good;
import com.velralio.ninewine.products.activity.ProductsMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassificationFragmentTest {

	@BeforeClass
	public static void server() {
		TestHost.startServer();
	}

	@Test
	public void categoriesShowTheirBrandsAndAttributesOpenTheFilteredList() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.tabhostFt.setCurrentTabByTag("分类");
		TestHost.idleUntil(() -> main.findViewById(R.id.classification_title_lv) != null);
		ListView categories = (ListView) main.findViewById(R.id.classification_title_lv);
		GridView brands = (GridView) main.findViewById(R.id.classification_detail_gv);
		RadioGroup rg = (RadioGroup) main.findViewById(R.id.classification_rg);
		TestHost.idleUntil(() -> categories.getAdapter() != null && brands.getAdapter() != null && rg.getChildCount() == 3);
		String[] names = { "白酒", "葡萄酒", "洋酒", "黄酒", "啤酒", "饮料" };
		assertEquals(6, categories.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			assertEquals(names[i], categories.getAdapter().getItem(i));
		}
		assertEquals(4, brands.getAdapter().getCount());
		buttons(rg, "产地", "香型", "价格");

		categories.getAdapter().getView(3, null, categories).performClick();
		TestHost.idleUntil(() -> rg.getChildCount() == 3 && ((TextView) rg.getChildAt(1)).getText().equals("种类"));
		buttons(rg, "产地", "种类", "价格");
		assertEquals(3, brands.getAdapter().getCount());
		assertEquals("会稽坊", ((Brand) brands.getAdapter().getItem(1)).getBrand_name());
		brands.performItemClick(null, 1, 1);
		Intent brand = shadowOf(main).getNextStartedActivity();
		assertEquals("黄酒", brand.getStringExtra("title"));
		assertEquals("13", ((Brand) brand.getSerializableExtra("brand")).getBid());
		shows(brand, 1, "会稽坊");

		// 没选就点确定：整个分类
		rg.getChildAt(0).performClick();
		latestPop(main).getContentView().findViewById(R.id.pop_ok_btn).performClick();
		shows(opened(main, 7), 4, "");
		assertEquals("上海", choose(main, rg, 0, 2));
		shows(opened(main, 7), 1, "老上海");
		assertEquals("花雕", choose(main, rg, 1, 1));
		Intent kind = opened(main, 7);
		assertEquals("model", kind.getStringExtra("classification"));
		shows(kind, 2, "花雕");
		assertEquals("100元以下", choose(main, rg, 2, 1));
		Intent price = opened(main, 7);
		assertEquals("price", price.getStringExtra("classification"));
		assertEquals(1, price.getIntExtra("position", 0));
		shows(price, 4, "");
	}

	private static void buttons(RadioGroup rg, String... names) {
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) rg.getChildAt(i)).getText().toString());
		}
	}

	private static PopupWindow latestPop(MainActivity main) {
		return shadowOf(main.getApplication()).getLatestPopupWindow();
	}

	/** 点属性按钮，在弹出的网格里选第 position 项，点确定；答选中项的文字 */
	private static String choose(MainActivity main, RadioGroup rg, int button, int position) {
		rg.getChildAt(button).performClick();
		PopupWindow pop = latestPop(main);
		GridView gv = (GridView) pop.getContentView().findViewById(R.id.pop_gv);
		gv.getAdapter().getView(position, null, gv).findViewById(R.id.item_pop_rb).performClick();
		pop.getContentView().findViewById(R.id.pop_ok_btn).performClick();
		return (String) gv.getAdapter().getItem(position);
	}

	/** 广播送到后分类页打开的商品列表 */
	private static Intent opened(MainActivity main, int catId) {
		TestHost.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ProductsMainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("黄酒", intent.getStringExtra("title"));
		assertEquals(catId, intent.getIntExtra("cat_id", 0));
		return intent;
	}

	private static void shows(Intent intent, int rows, String part) {
		ListView lv = (ListView) Robolectric.buildActivity(ProductsMainActivity.class, intent).setup().get()
				.findViewById(R.id.product_main_lv);
		TestHost.idleUntil(() -> {
			if (lv.getCount() != rows) {
				return false;
			}
			for (int i = 0; i < rows; i++) {
				if (!((Good) lv.getItemAtPosition(i)).getGoods_name().contains(part)) {
					return false;
				}
			}
			return true;
		});
	}
}
