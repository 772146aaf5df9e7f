/*
 * Drives the points screen end to end for a freshly registered user who is logged in on the Mine
 * tab. The first visit checks the zero balance and the empty-state layout. Then, through the
 * server API, the test adds goods to the cart, places a cash-on-delivery order, records the
 * order's goods points and confirms receipt. It resumes MainActivity so the cached user picks up
 * those points. The second visit checks the balance, the single record row, the points-mall link
 * and the help page, whose loaded URL is fetched to check its title.
 */
package com.velralio.ninewine.mine.activity;

import static com.velralio.ninewine.mine.MineHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.velralio.ninewine.R;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.activity.MainActivity;
import com.velralio.ninewine.activity.SlidingmenuInfoActivity;
import com.velralio.ninewine.home.activity.PromotionMainActivity;
import com.velralio.ninewine.util.HttpUtil;
import com.velralio.ninewine.util.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyIntegralActivityTest {

	@Test
	public void showsPointsAndRecordsAfterAReceiptAndLinksToTheMallAndHelp() throws Exception {
		JsonObject user = freshUser("jf0001");
		String id = user.get("user_id").getAsString();
		// The controller is kept, rather than only the activity, so the test can pause and resume
		// MainActivity after the order changes the user's points.
		ActivityController<MainActivity> main = mine(user.get("mobile_phone").getAsString(), "jf0001");
		long left = TestHost.loopingThreads(); // 此前留在消息循环中的线程不计
		main.get().findViewById(R.id.mine_integral_tv).performClick();
		MyIntegralActivity none = next(main.get(), MyIntegralActivity.class);
		// Before any order the balance reads "0个", and once loading finishes the empty-state
		// layout becomes visible.
		assertEquals("0个", text(none, R.id.mine_integral_num_tv));
		TestHost.idleUntil(() -> none.findViewById(R.id.mine_integral_null_rl).getVisibility() == View.VISIBLE);
		// The screen must leave no new looping thread behind; threads counted after login are
		// excluded.
		assertEquals(left, TestHost.loopingThreads());
		// 下单（货到付款），确认收货前记入商品积分，再回到我的
		String rec = server("CARTAPI.php?action=zj_cat&user_id=" + id + "&goods_id=2&goods_number=3").get("msg").getAsString();
		// zj_cat's msg is the cart row id that add_order takes as rec_id. add_order's data is the
		// order number that spjf and qrsh both need.
		String sn = server("CARTAPI.php?action=add_order&user_id=" + id + "&rec_id=" + rec + "&pay_name=货到付款").get("data")
				.getAsString();
		// spjf's msg is the order's points as text. The same string must then appear in the cached
		// user, the balance label and the record row.
		String points = server("CARTAPI.php?action=spjf&order_sn=" + sn).get("msg").getAsString();
		server("CARTAPI.php?action=qrsh&order_sn=" + sn);
		// Pausing and resuming makes MainActivity refresh, and the following wait polls the cached
		// user until its jf equals the granted points.
		main.pause().resume();
		TestHost.idleUntil(() -> new UserUtil(main.get()).getUser().getJf().equals(points));
		main.get().findViewById(R.id.mine_integral_tv).performClick();
		MyIntegralActivity integral = next(main.get(), MyIntegralActivity.class);
		assertEquals(points + "个", text(integral, R.id.mine_integral_num_tv));
		ListView lv = (ListView) integral.findViewById(R.id.mine_integral_lv);
		// Exactly one record is expected: the one written by the receipt.
		TestHost.idleUntil(() -> lv.getCount() == 1);
		// The row is built straight from the adapter, so the check does not depend on the ListView
		// having laid out children.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("获得|" + points + "|订单" + sn + "购物赠送", text(row, R.id.item_integral_type_tv) + "|"
				+ text(row, R.id.item_integral_tv) + "|" + text(row, R.id.item_integral_action_tv));
		assertEquals(View.GONE, integral.findViewById(R.id.mine_integral_null_rl).getVisibility());
		// 积分商城
		integral.findViewById(R.id.mine_integral_cost_rl).performClick();
		// The points mall reuses PromotionMainActivity, told apart only by its title extra.
		assertEquals("积分商城", next(integral, PromotionMainActivity.class).getIntent().getStringExtra("title"));
		// 积分使用帮助
		integral.findViewById(R.id.mine_integral_help_tv).performClick();
		SlidingmenuInfoActivity help = next(integral, SlidingmenuInfoActivity.class);
		String url = shadowOf((WebView) help.findViewById(R.id.product_parameter_wv)).getLastLoadedUrl();
		// The URL the WebView loaded is fetched again over HTTP, and the page must carry the
		// points-help title.
		assertTrue(HttpUtil.executeGet(url).contains("<title>积分使用帮助</title>"));
	}
}
