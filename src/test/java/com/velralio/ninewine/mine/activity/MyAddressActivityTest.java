/*
 * Tests address management, starting from the 我的 tab of a freshly registered user. Addresses are
 * added through the area picker: ManualLocateActivity, then a LocateSearchActivity suggestion,
 * whose result code 100 goes back to the edit screen. The tests also cover validation toasts,
 * editing, moving the default flag, picking an address while ordering, and deleting. served reads
 * the server's list and rows reads the on-screen rows, both as "address|default," so the two can
 * be compared. open must run first, because it sets the fields that every other helper uses.
 */
package com.velralio.ninewine.mine.activity;

import static com.velralio.ninewine.mine.MineHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.velralio.ninewine.R;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.activity.MainActivity;
import com.velralio.ninewine.home.activity.LocateSearchActivity;
import com.velralio.ninewine.home.activity.ManualLocateActivity;
import com.velralio.ninewine.products.activity.ProductsDetailActivity;
import com.velralio.ninewine.shopping.activity.ShoppingOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class MyAddressActivityTest {

	/**
	 * Set by open: the fresh user's phone and id, the list activity's controller, and its
	 * ListView.
	 */
	private String phone, userId;
	private ActivityController<MyAddressActivity> list;
	private ListView lv;

	/** 我的 → 地址管理 */
	private void open() {
		JsonObject user = freshUser("addr01");
		phone = user.get("mobile_phone").getAsString();
		userId = user.get("user_id").getAsString();
		MainActivity main = mine(phone, "addr01").get();
		main.findViewById(R.id.mine_address_rl).performClick();
		// The controller is kept so that save can pause and resume the list, as returning from the
		// edit screen would.
		list = Robolectric.buildActivity(MyAddressActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		lv = (ListView) list.get().findViewById(R.id.mine_address_lv);
	}

	/** 服务器上的地址：地址|是否默认，逗号隔开 */
	private String served() {
		StringBuilder b = new StringBuilder();
		// is_default is appended as the JSON element's own text, so served equals rows only when
		// the server sends it as a bare 1 or 0.
		for (Object a : server("USERAPI.php?action=user_address&user_id=" + userId).getAsJsonArray("data")) {
			b.append(((JsonObject) a).get("address").getAsString()).append("|").append(((JsonObject) a).get("is_default")).append(",");
		}
		return b.toString();
	}

	/** 列表中显示的地址：地址|是否显示默认，逗号隔开 */
	private String rows() {
		StringBuilder b = new StringBuilder();
		// Only the attached child views are read, that is, the rows currently laid out on screen.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			b.append(text(row, R.id.item_mine_address_address_tv)).append("|")
					.append(row.findViewById(R.id.item_mine_address_default_iv).getVisibility() == View.VISIBLE ? 1 : 0).append(",");
		}
		return b.toString();
	}

	/** 等列表刷新成 expected */
	private void shows(String expected) {
		try {
			// settle runs on every poll, so the screens' delayed reloads get a chance to happen
			// between checks.
			TestHost.idleUntil(() -> {
				settle();
				return rows().equals(expected);
			});
		} catch (AssertionError e) {
			// When the wait times out, this assertion replaces the bare timeout with a message
			// showing the expected text and the shown text.
			assertEquals(expected, rows());
		}
	}

	private MyAddressEditActivity edit(int row) {
		lv.getChildAt(row).findViewById(R.id.item_mine_address_modify_iv).performClick();
		return next(list.get(), MyAddressEditActivity.class);
	}

	/**
	 * The click's toast must match, and the edit screen must be finishing, before the list is
	 * cycled.
	 */
	private void save(MyAddressEditActivity edit, String expected) {
		assertEquals(expected, click(edit, R.id.shopping_address_edit_ok_btn));
		assertTrue(edit.isFinishing());
		list.pause().resume();
	}

	/** 添加：地区从选择地址页 → 搜索页的联想中选第 place 个 */
	private MyAddressEditActivity add(String keyword, int place, String dz) {
		list.get().findViewById(R.id.mine_address_add_tv).performClick();
		MyAddressEditActivity edit = next(list.get(), MyAddressEditActivity.class);
		edit.findViewById(R.id.shopping_address_edit_area_ll).performClick();
		IntentForResult asked = shadowOf(edit).getNextStartedActivityForResult();
		ManualLocateActivity locate = Robolectric.buildActivity(ManualLocateActivity.class, asked.intent).setup().get();
		locate.findViewById(R.id.manual_locate_search_tv).performClick();
		LocateSearchActivity search = next(locate, LocateSearchActivity.class);
		type(search, R.id.locate_search_et, keyword);
		ListView places = (ListView) search.findViewById(R.id.locate_search_lv);
		// The suggestions must be visible and hold more than place rows before the one at index
		// place can be clicked.
		TestHost.idleUntil(() -> places.getVisibility() == View.VISIBLE && places.getCount() > place);
		places.performItemClick(null, place, place);
		TestHost.idleUntil(locate::isFinishing);
		assertEquals(100, shadowOf(locate).getResultCode());
		// The locate screen's result is handed to the edit screen by hand, which fills its area
		// field.
		shadowOf(edit).receiveResult(asked.intent, 100, shadowOf(locate).getResultIntent());
		type(edit, R.id.shopping_address_edit_name_et, "李先生");
		type(edit, R.id.shopping_address_edit_address_et, dz);
		return edit;
	}

	@Test
	public void addsEditsMakesDefaultPicksAndDeletesAddresses() throws Exception {
		open();
		long left = TestHost.loopingThreads(); // 此前留在消息循环中的线程不计
		// The detail is left empty here so that the first save fails with the "详细门牌不能为空！" toast.
		MyAddressEditActivity edit = add("福州", 0, "");
		assertEquals("三坊七巷", text(edit, R.id.shopping_address_edit_city_tv));
		assertEquals("详细门牌不能为空！", click(edit, R.id.shopping_address_edit_ok_btn));
		type(edit, R.id.shopping_address_edit_address_et, "南后街1号");
		type(edit, R.id.shopping_address_edit_tel_et, "1390000");
		assertEquals("手机号码输入有误！", click(edit, R.id.shopping_address_edit_ok_btn));
		type(edit, R.id.shopping_address_edit_tel_et, phone);
		save(edit, "地址添加成功");
		edit = add("厦门", 1, "中山路2号");
		// Tapping choose_iv marks this second address as the default, so the first address shows
		// 0.
		edit.findViewById(R.id.shopping_address_edit_address_choose_iv).performClick();
		save(edit, "地址添加成功");
		// Each row's text is the area followed by the detail, for example "三坊七巷" and "南后街1号".
		shows("三坊七巷南后街1号|0,中山路步行街中山路2号|1,");
		// 修改第一个并设为默认
		edit = edit(0);
		assertEquals("三坊七巷|南后街1号", text(edit, R.id.shopping_address_edit_city_tv) + "|"
				+ text(edit, R.id.shopping_address_edit_address_et));
		type(edit, R.id.shopping_address_edit_address_et, "南后街9号");
		// Making the first address the default clears the flag on the second, so only one row
		// shows 1.
		edit.findViewById(R.id.shopping_address_edit_address_choose_iv).performClick();
		save(edit, "地址修改成功");
		shows("三坊七巷南后街9号|1,中山路步行街中山路2号|0,");
		// The shown list must match the server's, in both order and default flags.
		assertEquals(rows(), served());
		assertEquals(left, TestHost.loopingThreads());
		// 下单时：商品详情 → 立即购买 → 订单填写先显示默认地址，改选第二个
		Intent good = new Intent(list.get(), ProductsDetailActivity.class).putExtra("type", "product").putExtra("goodid", "2");
		ProductsDetailActivity detail = Robolectric.buildActivity(ProductsDetailActivity.class, good).setup().get();
		TestHost.idleUntil(() -> text(detail, R.id.product_detail_name_tv).length() > 0);
		detail.findViewById(R.id.product_detail_shopping_buy_tv).performClick();
		ShoppingOrderActivity order = next(detail, ShoppingOrderActivity.class);
		// The order screen starts out showing the default address.
		TestHost.idleUntil(() -> text(order, R.id.shopping_order_address_tv).equals("三坊七巷南后街9号"));
		order.findViewById(R.id.shopping_order_address_rl).performClick();
		IntentForResult asked = shadowOf(order).getNextStartedActivityForResult();
		// Started for a result from the order screen, a row click returns the chosen address
		// instead of opening an editor. Its result code and intent are forwarded to the order
		// screen.
		MyAddressActivity pick = Robolectric.buildActivity(MyAddressActivity.class, asked.intent).setup().get();
		ListView rows = (ListView) pick.findViewById(R.id.mine_address_lv);
		TestHost.idleUntil(() -> rows.getCount() == 2);
		rows.performItemClick(null, 1, 1);
		shadowOf(order).receiveResult(asked.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals("中山路步行街中山路2号", text(order, R.id.shopping_order_address_tv));
		// 删除第二个
		left = TestHost.loopingThreads();
		lv.getChildAt(1).findViewById(R.id.item_mine_address_del_iv).performClick();
		shows("三坊七巷南后街9号|1,");
		// 只改默认地址的门牌，它仍是默认
		edit = edit(0);
		// The edit screen opens with choose_iv already selected for the default address. Leaving
		// it untouched keeps that address the default.
		assertTrue(edit.findViewById(R.id.shopping_address_edit_address_choose_iv).isSelected());
		type(edit, R.id.shopping_address_edit_address_et, "南后街8号");
		save(edit, "地址修改成功");
		assertEquals("三坊七巷南后街8号|1,", served());
		assertEquals(left, TestHost.loopingThreads());
	}
}
