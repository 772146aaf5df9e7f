/*
 * Tests the cart on the main tab and in the cart activity, and holds the static helpers that the
 * checkout, pay and order tests reuse. The helpers either call the test server's /appapi/
 * endpoints over HTTP through HttpUtil, which sets up users, carts and orders without the UI, or
 * move through the UI and wait on TestHost.idleUntil until lists, dialogs or started activities
 * exist. A test usually seeds server state, opens a screen, taps rows and then checks the screen
 * texts and the server's cart, compared as strings such as "34x1 37x2". Each started activity is
 * taken from the shadow queue with next, which consumes it, so the calls must follow the order in
 * which the app starts activities.
 */
package com.velralio.ninewine.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.google.gson.*;
import com.velralio.ninewine.R;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.activity.MainActivity;
import com.velralio.ninewine.mine.activity.MyOrderActivity;
import com.velralio.ninewine.entity.Good;
import com.velralio.ninewine.products.activity.*;
import com.velralio.ninewine.shopping.activity.ShoppingOrderActivity;
import com.velralio.ninewine.util.*;
import com.velralio.ninewine.view.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The cart. Its static helpers are shared by the checkout, pay and order tests. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartFragmentTest {


	@BeforeClass
	public static void server() {
		TestHost.startServer();
	}

	/** The stand-in's answer to an /appapi/ request. */
	public static JsonObject api(String query) {
		// Checked exceptions are wrapped as IllegalStateException, so callers and idleUntil
		// lambdas can use it without a throws clause. A body that is not a JSON object also fails
		// here.
		try {
			return JsonParser.parseString(HttpUtil.executeGet("http://shop.example/appapi/" + query)).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** An order placed at the stand-in as 立即购买 places it; answers its order_sn. */
	public static String placeOrder(String uid, String goodsId, int n, String payName) {
		// zj_cat puts the new cart record's id in "msg". That id is then passed as rec_id to
		// add_order, whose "data" is the order_sn.
		String rec = api("CARTAPI.php?action=zj_cat&user_id=" + uid + "&goods_id=" + goodsId + "&goods_number=" + n).get("msg").getAsString();
		// The pay name is URL-encoded as UTF-8 because it can hold non-ASCII text.
		return api("CARTAPI.php?action=add_order&user_id=" + uid + "&consignee=A&mobile=1&address=B&rec_id=" + rec + "&pay_name="
				+ java.net.URLEncoder.encode(payName, java.nio.charset.StandardCharsets.UTF_8)).get("data").getAsString();
	}

	/** The first item of a CARTAPI list. */
	public static JsonObject newest(String query) {
		// Throws if "data" is empty, so callers must know the list has at least one item.
		return api("CARTAPI.php?action=" + query).getAsJsonArray("data").get(0).getAsJsonObject();
	}

	/** 我的 → 订单 */
	public static MyOrderActivity myOrders(MainActivity main) {
		MainActivity.tabhostFt.setCurrentTabByTag("我的账号");
		// The order entry exists only once the account tab has been inflated after the switch.
		TestHost.idleUntil(() -> main.findViewById(R.id.mine_order_tv) != null);
		main.findViewById(R.id.mine_order_tv).performClick();
		return next(main, MyOrderActivity.class);
	}

	public static JsonObject order(String sn) {
		return api("CARTAPI.php?action=order_view&order_sn=" + sn).getAsJsonObject("data");
	}

	/** Registers a new user at the stand-in and logs it in; answers its user_id. */
	public static String freshUser(Activity a) {
		// The phone number comes from the record that MineHost.freshUser creates, and the password
		// is fixed to match it.
		String phone = com.velralio.ninewine.mine.MineHost.freshUser("123456").get("mobile_phone").getAsString();
		TestHost.logIn(a, phone, "123456");
		// Answers an empty string if login did not store a userId.
		return PreferenceUtils.getPrefString(a, "userId", "");
	}

	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent from the queue, so each call returns the next
		// activity the app started. A null here fails with a NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens a goods detail page from the home page's hot list. */
	public static ProductsDetailActivity detail(MainActivity main, String goodsId) {
		ListView hot = (ListView) main.findViewById(R.id.home_hot_lv);
		TestHost.idleUntil(() -> hot.getAdapter() != null && hot.getAdapter().getCount() > 0);
		int i = 0;
		// Linear search with no bound check, so goodsId must be on the hot list. The clicked
		// position is the row where it was found.
		while (!((Good) hot.getAdapter().getItem(i)).getGoods_id().equals(goodsId)) {
			i++;
		}
		hot.performItemClick(null, i, i);
		ProductsDetailActivity d = next(main, ProductsDetailActivity.class);
		TextView name = (TextView) d.findViewById(R.id.product_detail_name_tv);
		// Also waits until the page's tagged Volley requests finish, so later clicks do not race
		// its loading.
		TestHost.idleUntil(() -> name.getText().length() > 0 && volleyIdle(d));
		return d;
	}

	/** No request that the activity sent (tagged with it) is in flight. */
	public static boolean volleyIdle(Activity a) {
		int[] n = { 0 };
		// cancelAll is used only to count. The predicate counts requests tagged with this activity
		// and then returns false, because n[0]++ < 0 is never true, so no request is cancelled.
		VolleyUtil.getQueue(a).cancelAll(r -> r.getTag() == a && n[0]++ < 0);
		return n[0] == 0;
	}

	public static AlertDialog dialog(String message) {
		// The wait matches on the message, so an older alert still showing is not mistaken for the
		// expected one.
		TestHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The app's own prompt (CustomDialog) now showing, or null. */
	public static Dialog prompt() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof CustomDialog && d.isShowing() ? d : null;
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The texts of several views, joined by "|". */
	public static String texts(Activity a, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids) {
			// A separator is added only once something has been written. For example, ids for a
			// price and a count give "￥127.00|结算(2)".
			b.append(b.length() > 0 ? "|" : "").append(text(a, id));
		}
		return b.toString();
	}

	/** Fields of a JSON object, joined by "|". */
	public static String fields(JsonObject o, String... names) {
		StringBuilder b = new StringBuilder();
		for (String n : names) {
			// Each field must exist, or o.get(n) is null and getAsString throws.
			b.append(b.length() > 0 ? "|" : "").append(o.get(n).getAsString());
		}
		return b.toString();
	}

	/** The list with n rows, laid out. */
	public static ListView rows(Activity a, int id, int n) {
		TestHost.idleUntil(() -> {
			ListView lv = (ListView) a.findViewById(id);
			// Requires a laid-out list with no pending layout request, so that getChildAt(row)
			// returns current row views. An adapter count alone could be ahead of the rows on
			// screen.
			return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() == n && lv.getChildCount() > 0 && !lv.isLayoutRequested();
		});
		return (ListView) a.findViewById(id);
	}

	private static void tap(ListView lv, int row, int id) {
		// Row indexes are child positions, which match adapter positions only while the list fits
		// on screen without scrolling.
		lv.getChildAt(row).findViewById(id).performClick();
		// An always-true condition, used here only for the idling the call performs.
		TestHost.idleUntil(() -> true);
	}

	/** The user's cart at the stand-in as "goods_id x number" items, e.g. "34x1 37x2". */
	public static String cart(String uid) {
		String c = "";
		for (JsonElement g : api("CARTAPI.php?action=get_cartview&user_id=" + uid).getAsJsonObject("data").getAsJsonArray("goods")) {
			c += " " + fields(g.getAsJsonObject(), "goods_id") + "x" + fields(g.getAsJsonObject(), "goods_number");
		}
		// trim removes the leading space, so an empty cart gives "".
		return c.trim();
	}

	/** A fresh user's cart holding 清泉 ¥36, 可乐 ¥55 and 尖庄 ¥49, opened on the 购物车 tab. */
	private static MainActivity cartTab(String[] uid) {
		// The user id is returned through uid[0], because the method already returns the activity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		uid[0] = freshUser(main);
		// Adds goods 34, 37 and 5, one of each, on the server rather than through the UI. They are
		// the three rows, in that order, that the tests index later.
		for (String g : new String[] { "34", "37", "5" }) {
			api("CARTAPI.php?action=add_cat&user_id=" + uid[0] + "&goods_id=" + g + "&goods_num=1");
		}
		MainActivity.tabhostFt.setCurrentTabByTag("购物车");
		rows(main, R.id.shoppingcart_lv, 3);
		return main;
	}

	@Test
	public void twoGoodsAddedFromTheirDetailPagesAreCountedAndSelectedInTheCart() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The receiver count is taken before the logged-out visit to the cart tab. Equal counts
		// after login show the tab unregistered its receiver when it was left.
		int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
		// 未登录时先看过购物车 Tab：切走后它的广播接收者已注销
		MainActivity.tabhostFt.setCurrentTabByTag("购物车");
		TestHost.idleUntil(() -> main.findViewById(R.id.empty_rl) != null && main.findViewById(R.id.empty_rl).isShown());
		MainActivity.tabhostFt.setCurrentTab(0);
		String uid = freshUser(main);
		assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
		ProductsDetailActivity water = detail(main, "34");
		// One increase makes two of the ¥36 water, so the cart opens at 2×36 + 55 = ¥127.00 with
		// both rows selected.
		water.findViewById(R.id.product_detail_num_increase_btn).performClick();
		water.findViewById(R.id.product_detail_shopping_add_tv).performClick();
		// The negative button stays on the detail page. The positive button on the second dialog
		// starts ProductsCartActivity, which next picks up.
		dialog("商品已加入购物车").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ProductsDetailActivity cola = detail(main, "37");
		cola.findViewById(R.id.product_detail_shopping_add_tv).performClick();
		dialog("商品已加入购物车").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestHost.idleUntil(() -> true);
		// Taken before the cart activity starts, so loading the cart must not leave an extra
		// looping thread.
		long left = TestHost.loopingThreads();
		ProductsCartActivity cart = next(cola, ProductsCartActivity.class);
		ListView lv = rows(cart, R.id.shoppingcart_lv, 2);
		assertEquals(left, TestHost.loopingThreads());
		assertEquals("清泉 天然矿泉水 550ml×24瓶", text(lv.getChildAt(0), R.id.item_shopping_name_tv));
		assertEquals("2", text(lv.getChildAt(0), R.id.item_shopping_num_tv));
		assertEquals("￥127.00|结算(2)", texts(cart, R.id.shoppingcart_buy_price_tv, R.id.shoppingcart_buy_sum_tv));

		// A second cola gives 72 + 110 = 182. Taking one water off gives 36 + 110 = 146, and the
		// server cart must show the same counts.
		tap(lv, 1, R.id.item_shopping_increase_btn);
		TestHost.idleUntil(() -> text(cart, R.id.shoppingcart_buy_price_tv).equals("￥182.0"));
		tap(lv, 0, R.id.item_shopping_subtract_btn);
		TestHost.idleUntil(() -> text(cart, R.id.shoppingcart_buy_price_tv).equals("￥146.0"));
		TestHost.idleUntil(() -> cart(uid).equals("34x1 37x2"));

		// Unticking cola leaves only one water selected: ¥36.0 and 结算(1).
		tap(lv, 1, R.id.item_shopping_ok_iv);
		assertEquals("￥36.0|结算(1)", texts(cart, R.id.shoppingcart_buy_price_tv, R.id.shoppingcart_buy_sum_tv));
		cart.findViewById(R.id.shoppingcart_buy_sum_tv).performClick();
		TestHost.idleUntil(() -> shadowOf(cart).peekNextStartedActivity() != null);
		Intent order = shadowOf(cart).getNextStartedActivity();
		assertEquals(ShoppingOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("product", order.getStringExtra("type"));
		// buyNum carries the cart record id of the selected row, not a count. A total of ¥36 is
		// under 49, so yunfei is 10.
		assertEquals(((Good) lv.getAdapter().getItem(0)).getCart_id(), order.getStringExtra("buyNum"));
		assertEquals(36.0, order.getDoubleExtra("buySum", 0), 0);
		assertEquals(10, order.getIntExtra("yunfei", -1));
	}

	@Test
	public void cartTabSumsTheSelectionAndPromptsForFreightUnder49() throws Exception {
		String[] uid = new String[1];
		long left = TestHost.loopingThreads();
		// Builds a fresh cart tab and checks that it leaves no extra looping thread.
		MainActivity main = cartTab(uid);
		assertEquals(left, TestHost.loopingThreads());
		ListView lv = (ListView) main.findViewById(R.id.shoppingcart_lv);
		View all = main.findViewById(R.id.shoppingcart_buy_all_iv);
		// All three rows are selected at first: 36 + 55 + 49 = 140.
		assertEquals("￥140.00", text(main, R.id.shoppingcart_buy_price_tv));
		assertFalse(all.isSelected());
		// 减到 1 件为止：不发请求，数量不变
		tap(lv, 0, R.id.item_shopping_subtract_btn);
		assertEquals("1", text(lv.getChildAt(0), R.id.item_shopping_num_tv));
		// Unticking cola gives 36 + 49 = 85 with two selected, and the select-all view becomes
		// selected.
		tap(lv, 1, R.id.item_shopping_ok_iv);
		assertEquals("￥85.0|结算(2)", texts(main, R.id.shoppingcart_buy_price_tv, R.id.shoppingcart_buy_sum_tv));
		assertTrue(all.isSelected());
		// The first select-all click selects all three rows (¥140.0). The second clears them, so
		// 结算(0) and checkout only shows a toast.
		all.performClick();
		assertEquals("￥140.0|结算(3)", texts(main, R.id.shoppingcart_buy_price_tv, R.id.shoppingcart_buy_sum_tv));
		all.performClick();
		assertEquals("结算(0)", text(main, R.id.shoppingcart_buy_sum_tv));
		main.findViewById(R.id.shoppingcart_buy_sum_tv).performClick();
		assertEquals("您还未选择商品！", ShadowToast.getTextOfLatestToast());
		// 49 元整不收运费，不提示
		TestHost.idleUntil(() -> true);
		// Only the ¥49 row is selected, which sits exactly at the threshold: no prompt, and yunfei
		// is 0.
		tap(lv, 2, R.id.item_shopping_ok_iv);
		main.findViewById(R.id.shoppingcart_buy_sum_tv).performClick();
		TestHost.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertNull(prompt());
		assertEquals(0, shadowOf(main).getNextStartedActivity().getIntExtra("yunfei", -1));
		// 不满 49 元先提示，确认后带上运费
		tap(lv, 2, R.id.item_shopping_ok_iv);
		tap(lv, 0, R.id.item_shopping_ok_iv);
		assertEquals("￥36.0", text(main, R.id.shoppingcart_buy_price_tv));
		main.findViewById(R.id.shoppingcart_buy_sum_tv).performClick();
		TestHost.idleUntil(() -> prompt() != null);
		assertEquals("您的订单不满49元，我们将额外收取配送费用。是否继续下单？", text(prompt().getWindow().getDecorView(), R.id.dialog_tip));
		prompt().findViewById(R.id.dialog_confirm_btn).performClick();
		TestHost.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent order = shadowOf(main).getNextStartedActivity();
		assertEquals(10, order.getIntExtra("yunfei", -1));
		assertEquals(36.0, order.getDoubleExtra("buySum", 0), 0);
		// Checkout does not change the server's cart.
		assertEquals("34x1 37x1 5x1", cart(uid[0]));
		// 这件已在别处移出购物车：服务器拒绝改数量，数量退回
		api("CARTAPI.php?action=delete_cart&user_id=" + uid[0] + "&rec_id=" + ((Good) lv.getAdapter().getItem(0)).getCart_id());
		tap(lv, 0, R.id.item_shopping_increase_btn);
		TestHost.idleUntil(() -> "购物车中没有该商品".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the list reloads with three rows, and row 0's count is back at 1.
		assertEquals("1", text(rows(main, R.id.shoppingcart_lv, 3).getChildAt(0), R.id.item_shopping_num_tv));
	}

	@Test
	public void cartTabDeletesInEditModeAndEmptyCartRecommendsGoods() {
		String[] uid = new String[1];
		MainActivity main = cartTab(uid);
		ListView lv = (ListView) main.findViewById(R.id.shoppingcart_lv);
		TextView edit = (TextView) main.findViewById(R.id.titlebar_right_tv);
		assertEquals("编辑", edit.getText().toString());
		// Edit mode swaps the checkout bar for the edit bar.
		edit.performClick();
		assertEquals("完成", edit.getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.shoppingcart_edit_rl).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.shoppingcart_buy_rl).getVisibility());
		// After the edit-all toggle nothing is ticked for deletion, so delete only shows a toast.
		main.findViewById(R.id.shoppingcart_edit_all_ll).performClick();
		main.findViewById(R.id.shoppingcart_edit_delete_tv).performClick();
		assertEquals("您还未选择商品！", ShadowToast.getTextOfLatestToast());
		// 编辑状态下勾选的才删，结算的勾选不受影响
		tap(lv, 0, R.id.item_shopping_ok_iv);
		tap(lv, 2, R.id.item_shopping_ok_iv);
		main.findViewById(R.id.shoppingcart_edit_delete_tv).performClick();
		rows(main, R.id.shoppingcart_lv, 1);
		assertEquals("已从购物车移除", ShadowToast.getTextOfLatestToast());
		assertEquals("气泡乐 可乐 330ml×24罐", text(lv.getChildAt(0), R.id.item_shopping_name_tv));
		assertEquals("￥55.00", text(main, R.id.shoppingcart_buy_price_tv));
		assertEquals("编辑", edit.getText().toString());
		assertEquals("37x1", cart(uid[0]));

		edit.performClick();
		// Entering edit mode again and deleting removes the last good. The empty view then loads
		// eight recommended goods, and the server cart is "".
		main.findViewById(R.id.shoppingcart_edit_delete_tv).performClick();
		HorizontalListView like = (HorizontalListView) main.findViewById(R.id.empty_like_hlv);
		TestHost.idleUntil(() -> like.getAdapter() != null && like.getAdapter().getCount() == 8);
		assertEquals(View.VISIBLE, main.findViewById(R.id.empty_rl).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.shoppingcart_buy_rl).getVisibility());
		assertEquals("", cart(uid[0]));
		like.performItemClick(null, 0, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ProductsDetailActivity.class.getName(), detail.getComponent().getClassName());
		// A recommendation click opens the detail page with that good's id in the "goodid" extra.
		assertEquals(((Good) like.getAdapter().getItem(0)).getGoods_id(), detail.getStringExtra("goodid"));
		// The empty view's button switches the tab host back to the first tab.
		main.findViewById(R.id.empty_go_btn).performClick();
		assertEquals(0, MainActivity.tabhostFt.getCurrentTab());
	}
}
