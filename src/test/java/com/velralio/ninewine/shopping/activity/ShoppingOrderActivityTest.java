/*
 * Tests ShoppingOrderActivity, the checkout screen, for both money orders and integral-mall
 * exchanges against the local test server. The public helpers buyNow and pickTime are also used by
 * PayActivityTest. buyNow presses buy on a detail screen, confirms the prompt if one appears, and
 * returns the order screen once its requests finish. pickTime sets the date and time in the
 * delivery dialog and returns the text the screen should show. The find helper searches a view
 * tree depth first to reach the dialog's pickers. Most tests start from a user made by freshUser,
 * while the integral tests use the logged-in seed account and compare its points before and after.
 */
package com.velralio.ninewine.shopping.activity;

import static com.velralio.ninewine.fragment.ShoppingCartFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.google.gson.JsonObject;
import com.velralio.ninewine.R;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.activity.MainActivity;
import com.velralio.ninewine.entity.*;
import com.velralio.ninewine.home.activity.PromotionMainActivity;
import com.velralio.ninewine.mine.activity.*;
import com.velralio.ninewine.products.activity.ProductsDetailActivity;
import com.velralio.ninewine.util.PreferenceUtils;
import com.velralio.ninewine.view.DateTimePickerDialog;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Checkout and integral exchange. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingOrderActivityTest {

	/**
	 * The server runs once for the class, so addresses, orders and points made by one test stay
	 * visible to the others.
	 */
	@BeforeClass
	public static void server() {
		TestHost.startServer();
	}

	/**
	 * Returns v when it is an instance of c. Otherwise it recurses into each child in order and
	 * returns the first match, or null when v is not a ViewGroup or no descendant matches.
	 */
	private static <T extends View> T find(View v, Class<T> c) {
		for (int i = 0; !c.isInstance(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), c);
			if (t != null) {
				return t;
			}
		}
		return c.isInstance(v) ? c.cast(v) : null;
	}

	/** Chooses "today + days, hour:30" in the order page's DateTimePickerDialog and presses 确定; answers that time as shown. */
	public static String pickTime(Activity order, int days, int hour) {
		order.findViewById(R.id.shopping_order_datetime_rl).performClick();
		DateTimePickerDialog d = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
		// The chosen day is counted from the real current time, so days 1 and hour 12 mean
		// tomorrow at 12:30 whenever the test runs.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 30);
		// DatePicker takes a zero-based month, the same as Calendar.MONTH, so the calendar's
		// fields pass straight through.
		find(d.getWindow().getDecorView(), DatePicker.class).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		TimePicker t = find(d.getWindow().getDecorView(), TimePicker.class);
		t.setHour(hour);
		t.setMinute(30);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestHost.idleUntil(() -> true);
		// The answer uses the yyyy-MM-dd HH:mm form; the cart test compares it with both the
		// screen text and the server's fh_time.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime());
	}

	/** The order page opened by 立即购买 on a goods detail page, once its answers are in. */
	public static ShoppingOrderActivity buyNow(ProductsDetailActivity d) {
		d.findViewById(R.id.product_detail_shopping_buy_tv).performClick();
		// The buy tap either starts the order screen at once or first shows a prompt dialog, so
		// the wait accepts whichever comes first.
		TestHost.idleUntil(() -> prompt() != null || shadowOf(d).peekNextStartedActivity() != null);
		if (prompt() != null) {
			prompt().findViewById(R.id.dialog_confirm_btn).performClick();
			TestHost.idleUntil(() -> shadowOf(d).peekNextStartedActivity() != null);
		}
		ShoppingOrderActivity o = next(d, ShoppingOrderActivity.class);
		// Waiting for volleyIdle lets the order screen's requests finish, so callers can read its
		// texts right away.
		TestHost.idleUntil(() -> volleyIdle(o));
		return o;
	}

	private static ProductsDetailActivity integralDetail(MainActivity main, String goodsId) {
		GridView category = (GridView) main.findViewById(R.id.home_category_gv);
		TestHost.idleUntil(() -> category.getAdapter() != null);
		// Position 6 of the home category grid opens PromotionMainActivity, whose list holds four
		// goods here.
		category.performItemClick(null, 6, 6);
		PromotionMainActivity mall = next(main, PromotionMainActivity.class);
		ListView lv = (ListView) mall.findViewById(R.id.product_main_lv);
		TestHost.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4);
		int i = 0;
		// Searches the listed goods by id; callers pass 39 or 40.
		while (!((Good) lv.getAdapter().getItem(i)).getGoods_id().equals(goodsId)) {
			i++;
		}
		lv.performItemClick(null, i, i);
		ProductsDetailActivity d = next(mall, ProductsDetailActivity.class);
		TestHost.idleUntil(() -> text(d, R.id.product_detail_name_tv).length() > 0 && volleyIdle(d));
		return d;
	}

	private static int points() {
		// Points are the jf field of the user_view action for account 1, read as an int.
		return api("USERAPI.php?action=user_view&user_id=1").getAsJsonObject("data").get("jf").getAsInt();
	}

	@Test
	public void cartCheckoutWithAPickedAddressTimeCashOnDeliveryInvoiceAndMessage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String uid = freshUser(main);
		// Two addresses are added, and only the second is marked default; the screen is expected
		// to preselect that one.
		api("USERAPI.php?action=add_address&user_id=" + uid + "&consignee=Li&mobile=13900000001&cs=Shanghai&dz=Road1&is_default=0");
		api("USERAPI.php?action=add_address&user_id=" + uid + "&consignee=Wang&mobile=13900000002&cs=Beijing&dz=Road2&is_default=1");
		api("CARTAPI.php?action=add_cat&user_id=" + uid + "&goods_id=34&goods_num=1");
		api("CARTAPI.php?action=add_cat&user_id=" + uid + "&goods_id=37&goods_num=1");
		// tabhostFt is a static field on MainActivity; switching to the cart tab by its tag shows
		// the cart list.
		MainActivity.tabhostFt.setCurrentTabByTag("购物车");
		rows(main, R.id.shoppingcart_lv, 2);
		main.findViewById(R.id.shoppingcart_buy_sum_tv).performClick();
		TestHost.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		ShoppingOrderActivity o = next(main, ShoppingOrderActivity.class);
		TestHost.idleUntil(() -> text(o, R.id.shopping_order_worktime_tv).length() > 0 && text(o, R.id.shopping_order_name_tv).length() > 0);
		// The two goods cost 46 and 45, so the price is 91 with zero freight and 91 to pay.
		assertEquals("Wang|BeijingRoad2|工作时间：10:00-22:00|￥91.00|￥0.00|实付款：￥91.00", texts(o, R.id.shopping_order_name_tv,
				R.id.shopping_order_address_tv, R.id.shopping_order_worktime_tv, R.id.shopping_order_price_num_tv,
				R.id.shopping_order_freight_num_tv, R.id.shopping_order_cost_tv));

		o.findViewById(R.id.shopping_order_address_rl).performClick();
		Intent pick = shadowOf(o).peekNextStartedActivityForResult().intent;
		MyAddressActivity addresses = next(o, MyAddressActivity.class);
		ListView lv = rows(addresses, R.id.mine_address_lv, 2);
		// The list order is not assumed; the row to tap is found by its consignee.
		int li = "Li".equals(((Address) lv.getAdapter().getItem(0)).getConsignee()) ? 0 : 1;
		lv.performItemClick(null, li, li);
		// MyAddressActivity's result is passed back by hand; the screen must switch to the
		// non-default address.
		shadowOf(o).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		assertEquals("Li", text(o, R.id.shopping_order_name_tv));
		String time = pickTime(o, 1, 12);
		assertEquals(time, text(o, R.id.shopping_order_datetime_tv));
		// Cash on delivery, an invoice and a message are chosen here; the server order must later
		// show them as pay_name, inv_type 1 and postscript.
		o.findViewById(R.id.shopping_order_pay_indoor_rb).performClick();
		o.findViewById(R.id.shopping_order_invoice_yes_rb).performClick();
		((TextView) o.findViewById(R.id.shopping_order_message_et)).setText("放在门口");
		o.findViewById(R.id.shopping_order_post_tv).performClick();
		TestHost.idleUntil(() -> o.isFinishing());
		assertEquals("订单提交成功", ShadowToast.getTextOfLatestToast());
		// With cash on delivery no pay screen starts, the order goes straight to 待收货 and the cart
		// is left empty.
		assertNull(shadowOf(o).getNextStartedActivity());

		JsonObject order = newest("order_list&user_id=" + uid);
		assertEquals("Li|ShanghaiRoad1|" + time + "|货到付款|待收货|1|放在门口|91.0", fields(order, "consignee", "address", "fh_time",
				"pay_name", "order_status", "inv_type", "postscript", "sfk"));
		assertEquals(2, order.getAsJsonArray("goods").size());
		assertEquals("", cart(uid));
	}

	@Test
	public void orderPageChecksTheAddressAndTheDeliveryTime() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		freshUser(main);
		ShoppingOrderActivity o = buyNow(detail(main, "34"));
		// A fresh user has no address, so submitting is refused at once with a toast.
		assertEquals("暂无收货地址（请添加）", text(o, R.id.shopping_order_address_empty_tv));
		assertEquals("实付款：￥46.00", text(o, R.id.shopping_order_cost_tv));
		o.findViewById(R.id.shopping_order_post_tv).performClick();
		assertEquals("您还未选择地址！", ShadowToast.getTextOfLatestToast());

		// Each row gives days from today, an hour and the tip expected: 8:30 is before the 10:00
		// start of working hours, yesterday is in the past, and four days passes the three-day
		// limit.
		String[][] refused = { { "1", "8", "您选择的时间不在工作时间内，请重新选择！" }, { "-1", "12", "配送时间不能早于当前时间，请重新选择！" },
				{ "4", "12", "配送时间不能超过当前时间3天，请重新选择！" } };
		for (String[] r : refused) {
			pickTime(o, Integer.parseInt(r[0]), Integer.parseInt(r[1]));
			assertEquals(r[2], text(prompt().getWindow().getDecorView(), R.id.dialog_tip));
			prompt().findViewById(R.id.dialog_confirm_btn).performClick();
			// Every refused time leaves the screen's delivery text at 立即送出.
			assertEquals("立即送出", text(o, R.id.shopping_order_datetime_tv));
		}
		// Two days ahead at 21:30 is accepted because it is inside 10:00-22:00 and within three
		// days.
		String time = pickTime(o, 2, 21);
		assertEquals(time, text(o, R.id.shopping_order_datetime_tv));
		o.findViewById(R.id.shopping_order_datetime_rl).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		TestHost.idleUntil(() -> text(o, R.id.shopping_order_datetime_tv).equals("立即送出"));
	}

	@Test
	public void chosenAddressDeletedWithNoDefaultLeftIsNotSubmitted() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String uid = freshUser(main);
		// Neither address is marked default, so the screen shows a prompt to choose rather than
		// filling one in.
		for (String name : new String[] { "Li", "Wang" }) {
			api("USERAPI.php?action=add_address&user_id=" + uid + "&consignee=" + name + "&mobile=13900000001&cs=Shanghai&dz=Road1&is_default=0");
		}
		ProductsDetailActivity d = detail(main, "37");
		d.findViewById(R.id.product_detail_shopping_buy_tv).performClick();
		// The thread count is taken as in the category list test; opening the order screen must
		// not leave looping threads behind.
		long left = TestHost.loopingThreads();
		ActivityController<ShoppingOrderActivity> c = Robolectric.buildActivity(ShoppingOrderActivity.class, shadowOf(d).getNextStartedActivity()).setup();
		ShoppingOrderActivity o = c.get();
		TestHost.idleUntil(() -> text(o, R.id.shopping_order_address_empty_tv).startsWith("请选择收货地址"));
		assertEquals(left, TestHost.loopingThreads());
		// 选了 Li，之后 Li 被删去，余下的也不是默认地址
		Address li = new com.google.gson.Gson().fromJson(api("USERAPI.php?action=user_address&user_id=" + uid).getAsJsonArray("data").get(0), Address.class);
		// The first address is delivered straight into onActivityResult under the "address" extra,
		// as the address picker would return it.
		shadowOf(o).callOnActivityResult(100, 100, new Intent().putExtra("address", li));
		api("USERAPI.php?action=delete_address&address_id=" + li.getAddress_id());
		// Pausing and resuming makes the screen check its address again; with the chosen one
		// deleted and no default left, the name clears and submitting is refused.
		c.pause().resume();
		TestHost.idleUntil(() -> text(o, R.id.shopping_order_name_tv).isEmpty());
		o.findViewById(R.id.shopping_order_post_tv).performClick();
		assertEquals("您还未选择地址！", ShadowToast.getTextOfLatestToast());
		c.pause().stop().destroy();
		// After the screen is destroyed, no receiver for the "DateTimePickerDialog" action may
		// stay registered.
		assertFalse(shadowOf(o.getApplication()).hasReceiverForIntent(new Intent("DateTimePickerDialog")));
	}

	@Test
	public void integralMallGoodIsExchangedForPointsAndListedInIntegralOrders() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestHost.logIn(main);
		int before = points();
		ProductsDetailActivity d = integralDetail(main, "39");
		// Goods 39 is priced in points, and its detail screen hides the add-to-cart button.
		assertEquals("积分：200", text(d, R.id.product_detail_price_tv));
		assertEquals(View.GONE, d.findViewById(R.id.product_detail_shopping_add_tv).getVisibility());
		ShoppingOrderActivity o = buyNow(d);
		// The exchange labels the price as points and fills in the seed account's default
		// consignee, with the goods list section hidden.
		assertEquals("消耗积分|实付积分：200|张先生", texts(o, R.id.shopping_order_price_tv, R.id.shopping_order_cost_tv, R.id.shopping_order_name_tv));
		assertEquals(View.GONE, o.findViewById(R.id.shopping_order_product_ll).getVisibility());
		o.findViewById(R.id.shopping_order_post_tv).performClick();
		dialog("兑换成功").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestHost.idleUntil(() -> o.isFinishing());
		assertEquals(before - 200, points());
		// Besides the server's points, the local "integral" preference must reach the new total.
		TestHost.idleUntil(() -> PreferenceUtils.getPrefString(main, "integral", "").equals(String.valueOf(before - 200)));

		MyOrderActivity orders = myOrders(main);
		// The integral radio button switches My Orders to the integral order list, which must show
		// the new order on top.
		orders.findViewById(R.id.titlebar_fragment_integral_rb).performClick();
		ListView lv = (ListView) orders.findViewById(R.id.mine_order_lv);
		String sn = fields(newest("order_jflist&user_id=1"), "order_sn");
		TestHost.idleUntil(() -> lv.getChildCount() > 0 && text(lv.getChildAt(0), R.id.item_mine_orderno_tv).equals("订单号：" + sn));
		assertEquals("花费积分：200个|200积分|确认收货", texts(orders, R.id.item_mine_order_price_tv, R.id.item_mine_order_single_price_tv,
				R.id.item_mine_order_action_tv));
	}

	@Test
	public void integralExchangeIsRefusedWhenPointsAreShort() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		freshUser(main);
		ProductsDetailActivity d = integralDetail(main, "39");
		d.findViewById(R.id.product_detail_shopping_buy_tv).performClick();
		// A fresh user's points fall short, so the buy tap is refused locally and no order screen
		// starts.
		assertEquals("积分不足，无法购买", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(d).getNextStartedActivity());

		// 本地只比一件的积分；买几件超过余下的积分时由服务器拒绝
		TestHost.logIn(main);
		int before = points(), orders = api("CARTAPI.php?action=order_jflist&user_id=1").getAsJsonArray("data").size();
		ProductsDetailActivity decanter = integralDetail(main, "40");
		// Each tap adds one to the count. For example, 2000 points gives before / 800 = 2 taps, so
		// 3 pieces cost 2400, more than the balance.
		for (int n = 1; n <= before / 800; n++) {
			decanter.findViewById(R.id.product_detail_num_increase_btn).performClick();
		}
		ShoppingOrderActivity o = buyNow(decanter);
		assertEquals("实付积分：" + (before / 800 + 1) * 800, text(o, R.id.shopping_order_cost_tv));
		o.findViewById(R.id.shopping_order_post_tv).performClick();
		// The server refuses the exchange. The submit button stays clickable, and neither the
		// points nor the integral order count change.
		TestHost.idleUntil(() -> "积分不足，无法兑换".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(o.findViewById(R.id.shopping_order_post_tv).isClickable());
		assertEquals(before, points());
		assertEquals(orders, api("CARTAPI.php?action=order_jflist&user_id=1").getAsJsonArray("data").size());
	}
}
