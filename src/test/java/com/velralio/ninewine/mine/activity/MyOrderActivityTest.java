/*
 * Two tests of the order list. The first places thirteen orders through helpers shared with
 * ShoppingCartFragmentTest. It follows them through paging, status tabs, cancelling an unpaid
 * order, confirming receipt, evaluating and the order detail, reading the server's status after
 * each step. The second feeds MyOrderAdapter a hand-built list with one order per status. It
 * checks each row's actions, price text and goods strip, then the intents started by the pay
 * action and a row click.
 */
package com.velralio.ninewine.mine.activity;

import static com.velralio.ninewine.fragment.ShoppingCartFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.google.gson.*;
import com.google.gson.reflect.TypeToken;
import com.velralio.ninewine.R;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.activity.MainActivity;
import com.velralio.ninewine.entity.Order;
import com.velralio.ninewine.mine.adapter.MyOrderAdapter;
import com.velralio.ninewine.products.activity.ProductsDetailActivity;
import com.velralio.ninewine.shopping.activity.PayActivity;
import com.velralio.ninewine.util.PreferenceUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** My orders. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {

	/**
	 * Starts the test server once, before either test runs.
	 */
	@BeforeClass
	public static void server() {
		TestHost.startServer();
	}

	/**
	 * Reads the status from the server's order record, so assertions check the backend rather than
	 * the row text.
	 */
	private static String status(String sn) {
		return order(sn).get("order_status").getAsString();
	}

	/**
	 * Clicks the i-th radio button of the tab group and hands the expected row count n to rows.
	 */
	private static ListView tab(MyOrderActivity orders, int i, int n) {
		((RadioGroup) orders.findViewById(R.id.mine_order_rg)).getChildAt(i).performClick();
		return rows(orders, R.id.mine_order_lv, n);
	}

	@Test
	public void ordersByStatusArePagedCancelledReceivedEvaluatedAndDetailed() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String uid = freshUser(main);
		// Ten cash-on-delivery orders of goods 34 plus three more give 13 orders, one more page
		// than the ten shown at first.
		for (int i = 0; i < 10; i++) {
			placeOrder(uid, "34", 1, "货到付款");
		}
		String wine = placeOrder(uid, "14", 1, "货到付款");
		placeOrder(uid, "37", 1, "在线支付");
		// Placed last, this order is expected at the top of the list.
		String unpaid = placeOrder(uid, "37", 1, "在线支付");
		MyOrderActivity orders = myOrders(main);
		ListView lv = (ListView) orders.findViewById(R.id.mine_order_lv);
		// A non-null adapter alone is not enough: getChildAt(0) below needs a laid-out row.
		TestHost.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10 && lv.getChildCount() > 0);
		assertEquals("订单号：" + unpaid, text(lv.getChildAt(0), R.id.item_mine_orderno_tv));
		// Selecting the last row of the first page loads the next one, so 10 + 3 = 13.
		lv.setSelection(9);
		TestHost.idleUntil(() -> lv.getAdapter().getCount() == 13);

		long left = TestHost.loopingThreads(); // 此前留在消息循环中的线程不计
		// Tab 1 holds the two online-pay orders. Cancelling the top one through its second action
		// leaves one row.
		View row = tab(orders, 1, 2).getChildAt(0);
		assertEquals("去支付", text(row, R.id.item_mine_order_action_tv));
		row.findViewById(R.id.item_mine_order_action2_tv).performClick();
		rows(orders, R.id.mine_order_lv, 1);
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		assertEquals("已取消", status(unpaid));

		// Tab 2 shows the first ten of the eleven cash-on-delivery orders, with the goods-14 order
		// on top.
		tab(orders, 2, 10);
		TextView action = (TextView) lv.getChildAt(0).findViewById(R.id.item_mine_order_action_tv);
		assertEquals("圣爱美隆庄园 起泡酒 750ml", text(lv.getChildAt(0), R.id.item_mine_order_single_name_tv));
		assertEquals("确认收货", action.getText().toString());
		action.performClick();
		// Confirming receipt asks through a dialog; only its positive button sends the request.
		dialog("您确认货物已收到吗？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestHost.idleUntil(() -> action.getText().toString().equals("立即评价"));
		assertEquals("待评价", status(wine));
		// Receipt credits the order's points (23) to the user on the server, the same figure the
		// detail page later shows.
		assertEquals(23, api("USERAPI.php?action=user_view&user_id=" + uid).getAsJsonObject("data").get("jf").getAsInt());
		// The local "integral" preference catches up with the server afterwards, so it is polled.
		TestHost.idleUntil(() -> PreferenceUtils.getPrefString(main, "integral", "").equals("23"));

		// The same action view now reads "立即评价" and opens the evaluation screen.
		action.performClick();
		EvaluationOrderActivity evaluation = next(orders, EvaluationOrderActivity.class);
		evaluation.findViewById(R.id.evaluation_comment_ok_btn).performClick();
		// Empty content is refused with a toast before anything is sent.
		assertEquals("评价内容不能为空！", ShadowToast.getTextOfLatestToast());
		((RatingBar) evaluation.findViewById(R.id.evaluation_comment_stars_rb)).setRating(4);
		((TextView) evaluation.findViewById(R.id.evaluation_comment_content_et)).setText("气泡细腻，冰镇后更好");
		evaluation.findViewById(R.id.evaluation_comment_ok_btn).performClick();
		TestHost.idleUntil(() -> evaluation.isFinishing());
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		TestHost.idleUntil(() -> action.getText().toString().equals("订单完成"));
		assertEquals("已评价", status(wine));
		assertEquals(left, TestHost.loopingThreads());
		// The newest comment on goods 14 must carry the rating set above, as a string.
		JsonObject comment = newest("comment_list&goods_id=14");
		assertEquals("4", comment.get("comment_rank").getAsString());
		// The product page is built directly, and its first comment row must show the text just
		// submitted.
		ProductsDetailActivity goods = Robolectric.buildActivity(ProductsDetailActivity.class,
				new Intent().putExtra("type", "product").putExtra("goodid", "14")).setup().get();
		ListView comments = (ListView) goods.findViewById(R.id.product_detail_comments_lv);
		TestHost.idleUntil(() -> comments.getAdapter() != null && comments.getChildCount() > 0);
		assertEquals("气泡细腻，冰镇后更好", text(comments.getChildAt(0), R.id.item_product_comment_content_tv));

		// Recounted here, because the product page above may have started looping threads of its
		// own.
		left = TestHost.loopingThreads();
		lv.getChildAt(0).findViewById(R.id.item_mine_order_single_rl).performClick();
		OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
		TestHost.idleUntil(() -> text(detail, R.id.mine_order_detail_status_tv).length() > 0);
		// Expected order number, status, payment, total and points, joined by bars.
		assertEquals("订单号：" + wine + "|已评价|货到付款|￥228.00|可获积分：23", texts(detail, R.id.mine_order_detail_orderno_tv,
				R.id.mine_order_detail_status_tv, R.id.mine_order_detail_pay_tv, R.id.mine_order_detail_price_num_tv,
				R.id.mine_order_detail_integral_tv));
		assertEquals(left, TestHost.loopingThreads());
	}

	@Test
	public void orderStatusDecidesTheRowsActions() {
		MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		// Ordinary goods carry a price. The gift carries jf, a points cost, instead.
		String good = "{goods_name:'清泉',goods_price:'36.00',goods_number:'1'}", gift = "{goods_name:'开瓶器',jf:'200',goods_number:'1'}";
		String[] statuses = { "待付款", "配货中", "待收货", "待评价", "待评价", "已评价", "已取消" };
		StringBuilder json = new StringBuilder("[");
		for (int i = 0; i < statuses.length; i++) {
			// Each order gets its index as id and "SN" plus index as number, with sfk 46. Order 4
			// is a points order costing 200 with the gift, and order 2 has two ordinary goods.
			json.append(i > 0 ? "," : "").append(String.format("{order_id:'%d',order_sn:'SN%d',order_status:'%s',sfk:46,integral:%d,goods:[%s]}",
					i, i, statuses[i], i == 4 ? 200 : 0, i == 4 ? gift : i == 2 ? good + "," + good : good));
		}
		List<Order> list = new Gson().fromJson(json.append("]").toString(), new TypeToken<List<Order>>() {}.getType());
		MyOrderAdapter adapter = new MyOrderAdapter(activity);
		adapter.notifyDataChanged(list, true);
		String[] actions = { "去支付", "配送中", "确认收货", "立即评价", "订单完成", "订单完成", "订单取消" };
		// Each row is passed the previous row as convertView. A reused row must therefore reset
		// fields such as the second action's visibility for its own status.
		View recycled = null;
		for (int i = 0; i < actions.length; i++) {
			View row = adapter.getView(i, recycled, null);
			assertEquals(statuses[i], actions[i], text(row, R.id.item_mine_order_action_tv));
			// 只有待付款的订单另有“取消订单”
			assertEquals(statuses[i], i == 0 ? "取消订单" : "GONE", row.findViewById(R.id.item_mine_order_action2_tv).getVisibility() == View.GONE
					? "GONE" : text(row, R.id.item_mine_order_action2_tv));
			// The points order shows points spent. The rest show sfk 46 as "￥46.00".
			assertEquals(i == 4 ? "花费积分：200个" : "实付款：￥46.00", text(row, R.id.item_mine_order_price_tv));
			// The goods strip is shown only for order 2, the one with two goods.
			assertEquals(i == 2 ? View.VISIBLE : View.GONE, row.findViewById(R.id.item_mine_order_hlv).getVisibility());
			recycled = row;
		}
		// The pay action starts PayActivity with the order number and sfk as a double cost.
		adapter.getView(0, null, null).findViewById(R.id.item_mine_order_action_tv).performClick();
		Intent pay = shadowOf(activity).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("SN0", pay.getStringExtra("orderno"));
		assertEquals(46.0, pay.getDoubleExtra("cost", 0), 0);
		// Clicking the points order's row opens the detail with type "integral" and its order id.
		adapter.getView(4, null, null).findViewById(R.id.item_mine_order_single_rl).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("integral", detail.getStringExtra("type"));
		assertEquals("4", detail.getStringExtra("orderid"));
	}
}
