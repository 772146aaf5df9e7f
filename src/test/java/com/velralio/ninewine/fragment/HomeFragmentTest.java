/*
 * Tests the home tab against the test shop server: the hot list matches the server's hot_goods
 * answer, each category, promotion, brand and wine-culture entry starts its screen with the
 * expected extras, the more row grows the hot list from 10 to 30 in steps of ten, and the title
 * search bar fades in with scrolling. home() waits for each asynchronous part of the page before a
 * test clicks. One test empties the ad list and cuts the wine list on the server through
 * reflection, restoring both in finally.
 */
package com.velralio.ninewine.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.*;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velralio.ninewine.R;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.activity.MainActivity;
import com.velralio.ninewine.entity.Good;
import com.velralio.ninewine.entity.pub.MsgList;
import com.velralio.ninewine.home.activity.HomeContactActivity;
import com.velralio.ninewine.home.activity.PromotionMainActivity;
import com.velralio.ninewine.products.activity.ProductsDetailActivity;
import com.velralio.ninewine.products.activity.ProductsMainActivity;
import com.velralio.ninewine.util.HttpUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	@BeforeClass
	public static void server() {
		TestHost.startServer();
	}

	@Test
	public void homePageListsTheServersHotGoods() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView hot = (ListView) activity.findViewById(R.id.home_hot_lv);
		// The list fills only once the server answers, so the test idles until it has rows.
		TestHost.idleUntil(() -> hot.getAdapter() != null && hot.getAdapter().getCount() > 0);
		// The same endpoint is fetched directly and parsed with Gson into MsgList<Good> to get the
		// expected order.
		MsgList<Good> served = new Gson().fromJson(
				HttpUtil.executeGet("http://shop.example/appapi/GOODSAPI.php?action=hot_goods"),
				new TypeToken<MsgList<Good>>() {}.getType());
		List<Good> goods = served.getData();
		// The first ten served goods are compared by name, in order.
		assertEquals(10, hot.getAdapter().getCount());
		for (int i = 0; i < 10; i++) {
			assertEquals(goods.get(i).getGoods_name(), ((Good) hot.getAdapter().getItem(i)).getGoods_name());
		}
	}

	@Test
	public void everyHomeEntryOpensItsScreen() {
		MainActivity activity = home();
		// The banner count label reads 3张 for three banners.
		assertEquals("3张", ((TextView) activity.findViewById(R.id.adv_cycle_imagesize_tv)).getText().toString());
		GridView categories = (GridView) activity.findViewById(R.id.home_category_gv);
		String[] names = { "白酒", "葡萄酒", "洋酒", "黄酒", "啤酒", "饮料" };
		// Category ids by grid position, e.g. position 3, 黄酒, carries cat_id 7; positions 6 and 7
		// open the points mall and the contact screen.
		int[] ids = { 1, 4, 5, 7, 12, 17 };
		for (int i = 0; i < 6; i++) {
			Intent intent = click(activity, categories, i, ProductsMainActivity.class);
			assertEquals(names[i], intent.getStringExtra("title"));
			assertEquals(ids[i], intent.getIntExtra("cat_id", 0));
		}
		assertEquals("积分商城", click(activity, categories, 6, PromotionMainActivity.class).getStringExtra("title"));
		click(activity, categories, 7, HomeContactActivity.class);

		GridView promotions = (GridView) activity.findViewById(R.id.home_promotion_recommend_hlv);
		assertEquals(3, promotions.getAdapter().getCount());
		// Promotion 2 opens the detail of that item, passing its goods_id as goodid.
		assertEquals(((Good) promotions.getAdapter().getItem(2)).getGoods_id(),
				click(activity, promotions, 2, ProductsDetailActivity.class).getStringExtra("goodid"));
		activity.findViewById(R.id.home_promotion_tv).performClick();
		assertEquals("促销商品", shadowOf(activity).getNextStartedActivity().getStringExtra("title"));

		GridView brands = (GridView) activity.findViewById(R.id.home_brand_recommend_hlv);
		assertEquals(6, brands.getAdapter().getCount());
		Intent brand = click(activity, brands, 2, PromotionMainActivity.class);
		assertEquals("圣爱美隆庄园", brand.getStringExtra("title"));
		// Brand extras are strings, unlike the category grid's int cat_id.
		assertEquals("4", brand.getStringExtra("cat_id"));
		assertEquals("5", brand.getStringExtra("bid"));

		int[] images = { R.id.home_wine_first_iv, R.id.home_wine_second_iv, R.id.home_wine_third_iv, R.id.home_wine_fourth_iv,
				R.id.home_wine_ad_iv };
		String[] titles = { "婚庆喜酒", "聚会请酒", "礼之用", "商务宴酒", "好酒推荐" };
		for (int i = 0; i < 5; i++) {
			activity.findViewById(images[i]).performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(PromotionMainActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(titles[i], intent.getStringExtra("title"));
			// The wine images carry cat_id 101 to 105 in order, e.g. the fourth, 商务宴酒, carries
			// 104.
			assertEquals(String.valueOf(101 + i), intent.getStringExtra("cat_id"));
		}
	}

	@Test
	public void moreGrowsTheHotListToThirtyAndPullAndScrollKeepIt() throws Exception {
		MainActivity activity = home();
		ListView hot = (ListView) activity.findViewById(R.id.home_hot_lv);
		TextView more = (TextView) activity.findViewById(R.id.home_more_tv);
		// Two clicks take the list to 20 and then 30, each waited for.
		for (int shown : new int[] { 20, 30 }) {
			activity.findViewById(R.id.home_more_rl).performClick();
			TestHost.idleUntil(() -> hot.getAdapter().getCount() == shown);
		}
		// At 30 the more label reads 已加载完毕.
		assertEquals("已加载完毕", more.getText().toString());
		// 第四次点不再请求；下拉刷新后仍是 30 件
		activity.findViewById(R.id.home_more_rl).performClick();
		ListAdapter thirty = hot.getAdapter();
		SwipeRefreshLayout srl = (SwipeRefreshLayout) activity.findViewById(R.id.home_swipeRefreshLayout);
		// The listener is read from the private mListener field so onRefresh can be called
		// directly without a pull gesture.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
		// A refresh installs a new adapter; once it differs from the 30-item one the refresh is
		// done, and the count must still be 30.
		TestHost.idleUntil(() -> hot.getAdapter() != thirty);
		assertEquals(30, hot.getAdapter().getCount());

		// 标题搜索框随滚动显现
		View sv = activity.findViewById(R.id.home_sv);
		View title = activity.findViewById(R.id.titlebar_search_ll);
		// The asserted values fit an alpha that grows with scroll up to 110 px and then stays at
		// 255: 55 gives 55 * 255 / 110 = 127, 0 gives 0, 400 gives 255.
		sv.scrollTo(0, 400);
		assertEquals(255, title.getBackground().getAlpha());
		sv.scrollTo(0, 0);
		assertEquals(0, title.getBackground().getAlpha());
		sv.scrollTo(0, 55);
		assertEquals(55 * 255 / 110, title.getBackground().getAlpha());
	}

	/** 酒文化只有一项、广告为空：页面照样能点，没有数据的图只提示 */
	@Test
	public void oneWineEntryAndNoAdKeepThePageWorking() throws Exception {
		Object db = TestHost.serverData();
		// ad is replaced by an empty list at once, while tj is read first and then cut to its
		// first entry.
		List<?> wine = (List<?>) TestHost.field(db, "tj", null), ad = (List<?>) TestHost.field(db, "ad", List.of());
		TestHost.field(db, "tj", wine.subList(0, 1));
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			// The first wine image works only after its data arrives, so it is clicked until an
			// activity starts.
			TestHost.idleUntil(() -> activity.findViewById(R.id.home_wine_first_iv).performClick() && shadowOf(activity).getNextStartedActivity() != null);
			// Earlier toasts are cleared so the assert sees only the second image's.
			ShadowToast.reset();
			activity.findViewById(R.id.home_wine_second_iv).performClick();
			// With one wine entry the second image has no data behind it and only shows 暂无数据.
			assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		} finally {
			TestHost.field(db, "tj", wine);
			TestHost.field(db, "ad", ad);
		}
	}

	/** 首页全部加载完，婚庆喜酒图能打开 */
	private static MainActivity home() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView hot = (ListView) activity.findViewById(R.id.home_hot_lv);
		GridView promotions = (GridView) activity.findViewById(R.id.home_promotion_recommend_hlv);
		GridView brands = (GridView) activity.findViewById(R.id.home_brand_recommend_hlv);
		View first = activity.findViewById(R.id.home_wine_first_iv);
		TestHost.idleUntil(() -> hot.getAdapter() != null && promotions.getAdapter() != null && brands.getAdapter() != null
				&& first.hasOnClickListeners() && ((TextView) activity.findViewById(R.id.adv_cycle_imagesize_tv)).length() > 0);
		// 酒文化的应答可能晚于广告：点到打开为止
		TestHost.idleUntil(() -> first.performClick() && shadowOf(activity).getNextStartedActivity() != null);
		// The wait consumed the successful click's intent, so none is left and each test starts
		// with an empty started-activity queue.
		assertNull(shadowOf(activity).getNextStartedActivity());
		return activity;
	}

	/**
	 * Clicks an adapter item, checks that the next started intent targets next, and returns it for
	 * further checks.
	 */
	private static Intent click(MainActivity activity, android.widget.AdapterView<?> view, int position, Class<?> next) {
		view.performItemClick(view.getChildAt(position), position, position);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
