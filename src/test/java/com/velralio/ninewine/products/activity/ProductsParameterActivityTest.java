/*
 * Checks the goods parameter screen. The test opens the first goods in the home screen's promotion
 * grid, taps the parameter row on its detail screen and builds ProductsParameterActivity from the
 * intent that tap started. The shown helper builds that activity for an intent, waits until its
 * WebView has received HTML through loadDataWithBaseURL, and returns that HTML. The HTML must hold
 * the description's fields and image but neither the page heading nor the goods_desc marker, and
 * an unknown goods id must give an empty string.
 */
package com.velralio.ninewine.products.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.velralio.ninewine.R;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ProductsParameterActivityTest {

	@Test
	public void showsOnlyTheDescriptionPartOfTheGoodsPage() {
		TestHost.startServer();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView promotions = (GridView) main.findViewById(R.id.home_promotion_recommend_hlv);
		// The grid is clicked only after both its adapter and its item listener are set; a click
		// before the listener exists would start nothing.
		TestHost.idleUntil(() -> promotions.getAdapter() != null && promotions.getOnItemClickListener() != null);
		promotions.performItemClick(null, 0, 0);
		ProductsDetailActivity detail = Robolectric.buildActivity(ProductsDetailActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// The parameter row gets its click listener only after the detail data has loaded, so the
		// test waits for that listener before clicking.
		TestHost.idleUntil(() -> detail.findViewById(R.id.product_detail_parameter_rl).hasOnClickListeners());
		detail.findViewById(R.id.product_detail_parameter_rl).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(ProductsParameterActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("goodid"));
		String shown = shown(intent);
		for (String part : new String[] { "品名：赤水坊 飞天酱香 53度 500ml", "分类：白酒", "品牌：赤水坊", "特点：贵州、酱香型",
				"零售价：￥1899.00", "<img src=\"http://shop.example/images/red.png\"" }) {
			assertTrue(part, shown.contains(part));
		}
		// 页头的 h1 标题与标记在截取的部分之外
		assertFalse(shown.contains("<h1>"));
		assertFalse(shown.contains("goods_desc"));

		// 服务器上没有的商品：空白页
		assertEquals("", shown(new Intent(intent).putExtra("goodid", "9999")));
	}

	private static String shown(Intent intent) {
		ShadowWebView web = shadowOf((android.webkit.WebView) Robolectric.buildActivity(ProductsParameterActivity.class, intent)
				.setup().get().findViewById(R.id.product_parameter_wv));
		// Loading is asynchronous; until the activity hands HTML to the WebView, the last
		// loadDataWithBaseURL record is null.
		TestHost.idleUntil(() -> web.getLastLoadDataWithBaseURL() != null);
		return web.getLastLoadDataWithBaseURL().data;
	}
}
