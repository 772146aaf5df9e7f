/*
 * Tests PayActivity paying an order from the seed account's balance. The helpers work in steps:
 * balance reads the balance from the server's money action; pay places an online order on the
 * server and opens PayActivity with the type, orderno and cost extras the order list's pay action
 * also sends; chooseVoucher opens VoucherActivity, taps its first row and feeds that activity's
 * result back into PayActivity. Unqualified helpers such as api, order, next, text, texts, rows
 * and volleyIdle come from the static import of ShoppingCartFragmentTest. The tests share server
 * data, so each reads the balance or voucher count first and compares against it.
 */
package com.velralio.ninewine.shopping.activity;

import static com.velralio.ninewine.fragment.ShoppingCartFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.velralio.ninewine.R;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.activity.MainActivity;
import com.velralio.ninewine.entity.Voucher;
import com.velralio.ninewine.mine.activity.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

/** Paying an online order from the seed account's balance. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

	/**
	 * The server is started once for the whole class, so orders, balance and vouchers carry over
	 * from one test to the next.
	 */
	@BeforeClass
	public static void server() {
		TestHost.startServer();
	}

	private static double balance() {
		// The balance is the data field of the money action read as a double; the tests compare it
		// with a 0.001 tolerance.
		return api("CARTAPI.php?action=money&user_id=1").get("data").getAsDouble();
	}

	/** An online order of the seed account placed at the stand-in, opened in PayActivity as 去支付 does. */
	private static PayActivity pay(MainActivity main, String goodsId, int number) {
		String sn = placeOrder("1", goodsId, number, "在线支付");
		// cost is taken from the server's sfk field for the new order, so the screen starts from
		// the amount the server totalled.
		Intent intent = new Intent(main, PayActivity.class).putExtra("type", "good").putExtra("orderno", sn)
				.putExtra("cost", order(sn).get("sfk").getAsDouble());
		PayActivity p = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
		// The money text fills only when the balance request answers, so waiting for it means the
		// screen's requests have come in.
		TestHost.idleUntil(() -> text(p, R.id.pay_money_tv).length() > 0);
		return p;
	}

	/** Chooses the first voucher in VoucherActivity (type pay); answers its value. */
	private static String chooseVoucher(PayActivity p, int vouchers) {
		p.findViewById(R.id.pay_voucher_rl).performClick();
		// Peeking leaves the started intent queued. The same intent is handed to receiveResult
		// below so that the result matches this request.
		Intent choose = shadowOf(p).peekNextStartedActivityForResult().intent;
		assertEquals("pay", choose.getStringExtra("type"));
		VoucherActivity v = next(p, VoucherActivity.class);
		ListView lv = rows(v, R.id.mine_voucher_lv, vouchers);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// VoucherActivity's result code and intent are passed back by hand, since the two
		// activities were built separately and nothing delivers the result between them.
		shadowOf(p).receiveResult(choose, shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
		TestHost.idleUntil(() -> volleyIdle(p));
		// The answer is the first voucher's user_money string, which callers prefix for the label
		// or parse to subtract from the cost.
		return ((Voucher) lv.getAdapter().getItem(0)).getUser_money();
	}

	@Test
	public void onlineOrderIsPaidFromTheBalanceThroughMyOrders() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestHost.logIn(main);
		double before = balance();
		// Goods 34 costs 46, which is the cost extra and the later balance drop asserted below.
		ShoppingOrderActivity o = ShoppingOrderActivityTest.buyNow(detail(main, "34"));
		ShoppingOrderActivityTest.pickTime(o, 1, 12);
		o.findViewById(R.id.shopping_order_post_tv).performClick();
		TestHost.idleUntil(() -> o.isFinishing());
		// Submitting an online-pay order finishes the order screen and starts PayActivity. Peeking
		// keeps that intent in place for next below.
		Intent intent = shadowOf(o).peekNextStartedActivity();
		String sn = fields(newest("order_list&user_id=1"), "order_sn");
		assertEquals("good", intent.getStringExtra("type"));
		assertEquals(sn, intent.getStringExtra("orderno"));
		assertEquals(46.0, intent.getDoubleExtra("cost", 0), 0);
		PayActivity later = next(o, PayActivity.class);
		TestHost.idleUntil(() -> text(later, R.id.pay_money_tv).length() > 0);
		// The expected string joins the order number, cost and current balance with "|", in the
		// order the three views are passed.
		assertEquals(sn + "|￥46.00|" + String.format("￥%.2f", before), texts(later, R.id.pay_orderno_tv, R.id.pay_cost_tv, R.id.pay_money_tv));
		// This first pay screen is closed unpaid, so the order stays unpaid and shows a 去支付 action
		// in My Orders.
		later.finish();

		MyOrderActivity orders = myOrders(main);
		ListView lv = (ListView) orders.findViewById(R.id.mine_order_lv);
		TestHost.idleUntil(() -> lv.getChildCount() > 0 && text(lv.getChildAt(0), R.id.item_mine_orderno_tv).equals("订单号：" + sn));
		View row = lv.getChildAt(0);
		assertEquals("去支付", text(row, R.id.item_mine_order_action_tv));
		row.findViewById(R.id.item_mine_order_action_tv).performClick();
		PayActivity p = next(orders, PayActivity.class);
		TestHost.idleUntil(() -> text(p, R.id.pay_money_tv).length() > 0);
		p.findViewById(R.id.pay_ok_btn).performClick();
		TestHost.idleUntil(() -> p.isFinishing());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// After paying, the list row's action changes to 配送中, the server status reads 待收货, and the
		// balance drops by exactly 46.
		TestHost.idleUntil(() -> text(lv.getChildAt(0), R.id.item_mine_order_action_tv).equals("配送中"));
		assertEquals("待收货", order(sn).get("order_status").getAsString());
		assertEquals(before - 46, balance(), 0.001);
	}

	@Test
	public void promotedGoodsOpenedFromTheHotListIsTotalledAtItsPromotionPrice() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestHost.logIn(main);
		// 汾清 玻汾：零售价 ¥45，促销价 ¥39，在热销列表里
		ShoppingOrderActivity o = ShoppingOrderActivityTest.buyNow(detail(main, "9"));
		// The buySum extra already carries the promotion price of 39 rather than the retail price
		// of 45.
		assertEquals(39.0, o.getIntent().getDoubleExtra("buySum", 0), 0);
		ShoppingOrderActivityTest.pickTime(o, 1, 12);
		o.findViewById(R.id.shopping_order_post_tv).performClick();
		TestHost.idleUntil(() -> o.isFinishing());
		PayActivity p = next(o, PayActivity.class);
		String sn = fields(newest("order_list&user_id=1"), "order_sn");
		// The pay screen's cost must equal the server's sfk for the order, formatted to two
		// decimals.
		assertEquals(String.format("￥%.2f", order(sn).get("sfk").getAsDouble()), text(p, R.id.pay_cost_tv));
	}

	@Test
	public void voucherLowersTheAmountButShortBalanceAndPromotionOrdersAreRefused() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestHost.logIn(main);
		double before = balance();
		int vouchers = api("CARTAPI.php?action=yhj&user_id=1").getAsJsonArray("data").size();
		// 干邑之星 XO ¥1488，件数超过余额
		int n = (int) (before / 1488) + 1;
		PayActivity p = pay(main, "24", n);
		assertEquals(String.format("￥%.2f", 1488.0 * n), text(p, R.id.pay_cost_tv));
		String value = chooseVoucher(p, vouchers);
		assertEquals(value + "元优惠券", text(p, R.id.pay_voucher_tv));
		assertEquals(String.format("￥%.2f", 1488.0 * n - Double.parseDouble(value)), text(p, R.id.pay_cost_tv));
		p.findViewById(R.id.pay_ok_btn).performClick();
		// The refused payment must leave the screen open, the order unpaid, the balance unchanged
		// and the voucher count unchanged.
		TestHost.idleUntil(() -> volleyIdle(p));
		assertEquals("余额不足，请先充值", ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
		assertEquals("待付款", order(text(p, R.id.pay_orderno_tv)).get("order_status").getAsString());
		assertEquals(before, balance(), 0.001);
		assertEquals(vouchers, api("CARTAPI.php?action=yhj&user_id=1").getAsJsonArray("data").size());

		// 促销商品（赤水坊 飞天，促销价 ¥1399）的订单不能用优惠券，应付金额不变
		PayActivity promotion = pay(main, "1", 1);
		// The voucher is still picked in VoucherActivity; the refusal comes when the result
		// reaches PayActivity, which keeps the placeholder label and the full amount.
		chooseVoucher(promotion, vouchers);
		assertEquals("促销商品不能使用优惠券", ShadowToast.getTextOfLatestToast());
		assertEquals("选择优惠券 >", text(promotion, R.id.pay_voucher_tv));
		assertEquals("￥1399.00", text(promotion, R.id.pay_cost_tv));
	}
}
