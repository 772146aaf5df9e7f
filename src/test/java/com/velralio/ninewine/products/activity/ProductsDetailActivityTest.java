/*
 * Two tests of ProductsDetailActivity against the test server. The first logs in, collects goods 1
 * through the API and opens the first home promotion. It checks name, prices, image count, the
 * per-second countdown and the comment summary against goods_view, then the quantity stepper,
 * collect toggling against collect_list, and the share, dial and home actions. It ends by sharing
 * a goods the server lacks. The second opens the first ordinary and first promotional goods from
 * the hot list and checks which price, countdown and points views show.
 */
package com.velralio.ninewine.products.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.velralio.ninewine.R;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.activity.MainActivity;
import com.velralio.ninewine.entity.Good;
import com.velralio.ninewine.util.HttpUtil;
import com.velralio.ninewine.util.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import org.json.JSONObject;

@RunWith(RobolectricTestRunner.class)
public class ProductsDetailActivityTest {

	@Test
	public void promotionDetailCountsDownCollectsSharesAndDials() throws Exception {
		TestHost.startServer();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestHost.logIn(main);
		String uid = new UserUtil(main).getUser().getUser_id();
		// Collected beforehand, so the page opens in the collected state and the first click
		// cancels.
		HttpUtil.executeGet("http://shop.example/appapi/GOODSAPI.php?action=add_collect&goods_id=1&user_id=" + uid);
		GridView promotions = (GridView) main.findViewById(R.id.home_promotion_recommend_hlv);
		TestHost.idleUntil(() -> promotions.getAdapter() != null && promotions.getOnItemClickListener() != null);
		promotions.performItemClick(null, 0, 0);
		// Counted before opening, so opening the detail page must add no looping thread.
		long threads = TestHost.loopingThreads();
		ProductsDetailActivity detail = open(shadowOf(main).getNextStartedActivity());
		assertEquals(threads, TestHost.loopingThreads());
		assertEquals("赤水坊 飞天酱香 53度 500ml", text(detail, R.id.product_detail_name_tv));
		assertEquals("促销价：￥1399.00", text(detail, R.id.product_detail_price_tv));
		assertEquals("零售价：￥1499.00", text(detail, R.id.product_detail_old_price_tv));
		assertEquals("2张", text(detail, R.id.adv_cycle_imagesize_tv));
		// 促销还剩 50 小时内：2 天多，每秒减一
		assertEquals(View.VISIBLE, detail.findViewById(R.id.product_detail_promotion_ll).getVisibility());
		assertEquals("2", text(detail, R.id.time_limited_days_tv));
		long left = left(detail);
		// Advancing the main looper by one second must lower the countdown by exactly one second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(left - 1, left(detail));
		ListView comments = (ListView) detail.findViewById(R.id.product_detail_comments_lv);
		TestHost.idleUntil(() -> comments.getAdapter() != null);
		// The detail page's comment preview holds three rows.
		assertEquals(3, comments.getAdapter().getCount());
		JSONObject served = new JSONObject(HttpUtil.executeGet("http://shop.example/appapi/GOODSAPI.php?action=goods_view&id=1"))
				.getJSONObject("data");
		assertEquals("好评率：" + served.getString("hpl"), text(detail, R.id.product_detail_comments_percent_tv));
		assertEquals("(" + served.getInt("num") + "人评价)", text(detail, R.id.product_detail_comments_sum_tv));

		// 数量：加到 3，减到 1 后不再减
		for (int i = 0; i < 5; i++) {
			detail.findViewById(i < 2 ? R.id.product_detail_num_increase_btn : R.id.product_detail_num_subtract_btn).performClick();
			// Two increases give 2 then 3. Three decreases give max(1,2)=2, max(1,1)=1 and
			// max(1,0)=1, so the count never drops below 1.
			assertEquals(String.valueOf(i < 2 ? i + 2 : Math.max(1, 4 - i)), text(detail, R.id.product_detail_num_tv));
		}

		// 已收藏的：取消、再收藏、再取消，服务器跟着变
		detail.title_right(null);
		PopupWindow menu = shadowOf(main.getApplication()).getLatestPopupWindow();
		View collect = menu.getContentView().findViewById(R.id.pop_detail_collect_tv);
		for (String toast : new String[] { "取消收藏", "收藏成功", "取消收藏" }) {
			boolean before = collect.isSelected();
			collect.performClick();
			// The selection flips only after the server answers, so the toast and the server are
			// checked after the wait.
			TestHost.idleUntil(() -> collect.isSelected() != before);
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
			assertEquals(!before, collected(uid, "1"));
		}

		menu.getContentView().findViewById(R.id.pop_detail_share_tv).performClick();
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// Sharing wraps an ACTION_SEND intent in a chooser.
		assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		detail.findViewById(R.id.product_detail_shopping_phone_tv).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0000-5550100", dial.getDataString());
		menu.getContentView().findViewById(R.id.pop_detail_home_tv).performClick();
		Intent home = shadowOf(detail).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// Home returns to MainActivity with index 1 and finishes the detail page.
		assertEquals(1, home.getIntExtra("index", 0));
		assertTrue(detail.isFinishing());

		// 详情未到（服务器上没有的商品）时分享
		ProductsDetailActivity none = Robolectric.buildActivity(ProductsDetailActivity.class,
				new Intent(main, ProductsDetailActivity.class).putExtra("type", "product").putExtra("goodid", "9999")).setup().get();
		none.title_right(null);
		shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_detail_share_tv).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(none).getNextStartedActivity().getAction());
	}

	@Test
	public void priceShownFollowsTheGoodsKind() {
		TestHost.startServer();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView hot = (ListView) main.findViewById(R.id.home_hot_lv);
		TestHost.idleUntil(() -> hot.getAdapter() != null && hot.getOnItemClickListener() != null);
		// 热销里第一件普通商品与第一件促销商品（热销按销量排，会变）
		for (int kind = 0; kind < 2; kind++) {
			int i = 0;
			while (((Good) hot.getAdapter().getItem(i)).getIs_cx() != kind) {
				i++;
			}
			Good good = (Good) hot.getAdapter().getItem(i);
			boolean cx = kind == 1;
			hot.performItemClick(null, i, i);
			ProductsDetailActivity detail = open(shadowOf(main).getNextStartedActivity());
			assertEquals("商品详情", text(detail, R.id.titlebar_title_tv));
			// Promotional goods show the promotion price, and ordinary goods show "云杉价" with the
			// regular price.
			assertEquals(cx ? "促销价：￥" + good.getPromote_price() : "云杉价：￥" + good.getGoods_price(),
					text(detail, R.id.product_detail_price_tv));
			assertEquals(cx ? View.VISIBLE : View.GONE, detail.findViewById(R.id.product_detail_promotion_ll).getVisibility());
			// Only ordinary goods show points, and the countdown only promotional ones.
			assertEquals(cx ? View.GONE : View.VISIBLE, detail.findViewById(R.id.product_detail_integral_tv).getVisibility());
			if (!cx) {
				assertEquals("积分：" + good.getSpjf(), text(detail, R.id.product_detail_integral_tv));
			}
		}

	}

	private static ProductsDetailActivity open(Intent intent) {
		assertEquals(ProductsDetailActivity.class.getName(), intent.getComponent().getClassName());
		ProductsDetailActivity detail = Robolectric.buildActivity(ProductsDetailActivity.class, intent).setup().get();
		// The increase button gets its listener only once the page has loaded, so this wait marks
		// a loaded page.
		TestHost.idleUntil(() -> detail.findViewById(R.id.product_detail_num_increase_btn).hasOnClickListeners());
		return detail;
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** 倒计时显示的总秒数 */
	private static long left(ProductsDetailActivity detail) {
		// Converts the four countdown fields to seconds. For example, 2 days 3 hours 4 minutes 5
		// seconds gives 172800 + 10800 + 240 + 5 = 183845.
		return Long.parseLong(text(detail, R.id.time_limited_days_tv)) * 86400 + Long.parseLong(text(detail, R.id.time_limited_hours_tv)) * 3600
				+ Long.parseLong(text(detail, R.id.time_limited_minutes_tv)) * 60 + Long.parseLong(text(detail, R.id.time_limited_seconds_tv));
	}

	private static boolean collected(String uid, String goodsId) throws Exception {
		// A substring check on the collect_list JSON for the goods id as a quoted string value.
		return HttpUtil.executeGet("http://shop.example/appapi/GOODSAPI.php?action=collect_list&user_id=" + uid)
				.contains("\"goods_id\":\"" + goodsId + "\"");
	}

}
