package com.velralio.ninewine.mine.activity;

import static com.velralio.ninewine.mine.MineHost.click;
import static com.velralio.ninewine.mine.MineHost.next;
import static com.velralio.ninewine.mine.MineHost.text;
import static com.velralio.ninewine.mine.MineHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.lbssearch.object.result.SuggestionResultObject.SuggestionData;
import com.velralio.ninewine.R;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.activity.MainActivity;
import com.velralio.ninewine.home.activity.LocateSearchActivity;
import com.velralio.ninewine.home.activity.ManualLocateActivity;
import com.velralio.ninewine.mine.MineHost;
import com.velralio.ninewine.products.activity.ProductsDetailActivity;
import com.velralio.ninewine.shopping.activity.ShoppingOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MyAddressActivityTest {

	private String phone, userId;
	private MainActivity main;
	private ActivityController<MyAddressActivity> list;

	/** 我的 → 地址管理 */
	private MyAddressActivity open() {
		JsonObject user = MineHost.freshUser("addr01");
		phone = user.get("mobile_phone").getAsString();
		userId = user.get("user_id").getAsString();
		main = MineHost.mine(phone, "addr01").get();
		main.findViewById(R.id.mine_address_rl).performClick();
		list = Robolectric.buildActivity(MyAddressActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		return list.get();
	}

	private JsonArray served() {
		return MineHost.server("USERAPI.php?action=user_address&user_id=" + userId).getAsJsonArray("data");
	}

	private static View row(ListView lv, int count, int i) {
		TestHost.idleUntil(() -> {
			MineHost.settle();
			return lv.getAdapter() != null && lv.getAdapter().getCount() == count && lv.getChildCount() == count;
		});
		return lv.getChildAt(i);
	}

	/** 添加：地区从选择地址页 → 搜索页的联想结果中选第 place 个 */
	private void add(MyAddressActivity addresses, String keyword, int place, String dz, boolean isDefault) {
		addresses.findViewById(R.id.mine_address_add_tv).performClick();
		MyAddressEditActivity edit = next(addresses, MyAddressEditActivity.class);
		assertEquals(phone, text(edit, R.id.shopping_address_edit_tel_et));
		edit.findViewById(R.id.shopping_address_edit_area_ll).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(edit).getNextStartedActivityForResult();
		ManualLocateActivity locate = Robolectric.buildActivity(ManualLocateActivity.class, asked.intent).setup().get();
		locate.findViewById(R.id.manual_locate_search_tv).performClick();
		LocateSearchActivity search = next(locate, LocateSearchActivity.class);
		type(search, R.id.locate_search_et, keyword);
		ListView places = (ListView) search.findViewById(R.id.locate_search_lv);
		TestHost.idleUntil(() -> places.getAdapter() != null && places.getVisibility() == View.VISIBLE);
		String title = ((SuggestionData) places.getAdapter().getItem(place)).title;
		places.performItemClick(null, place, place);
		TestHost.idleUntil(locate::isFinishing);
		assertEquals(100, shadowOf(locate).getResultCode());
		shadowOf(edit).receiveResult(asked.intent, 100, shadowOf(locate).getResultIntent());
		assertEquals(title, text(edit, R.id.shopping_address_edit_city_tv));
		type(edit, R.id.shopping_address_edit_name_et, "李先生");
		type(edit, R.id.shopping_address_edit_address_et, dz);
		if (isDefault) {
			edit.findViewById(R.id.shopping_address_edit_address_choose_iv).performClick();
		}
		save(edit, "地址添加成功");
	}

	private void save(MyAddressEditActivity edit, String expected) {
		assertEquals(expected, click(edit, R.id.shopping_address_edit_ok_btn));
		assertTrue(edit.isFinishing());
		list.pause().resume();
	}

	private static String shown(View row) {
		return ((TextView) row.findViewById(R.id.item_mine_address_address_tv)).getText() + "|"
				+ row.findViewById(R.id.item_mine_address_default_iv).getVisibility();
	}

	@Test
	public void addsEditsMakesDefaultAndDeletesAddresses() {
		MyAddressActivity addresses = open();
		ListView lv = (ListView) addresses.findViewById(R.id.mine_address_lv);
		add(addresses, "福州", 0, "南后街1号", false);
		add(addresses, "厦门", 1, "中山路2号", true);
		assertEquals("三坊七巷南后街1号|" + View.INVISIBLE, shown(row(lv, 2, 0)));
		assertEquals("中山路步行街中山路2号|" + View.VISIBLE, shown(row(lv, 2, 1)));
		assertEquals("李先生", ((TextView) row(lv, 2, 0).findViewById(R.id.item_mine_address_name_tv)).getText().toString());
		// 修改第一个并设为默认
		row(lv, 2, 0).findViewById(R.id.item_mine_address_modify_iv).performClick();
		MyAddressEditActivity edit = next(addresses, MyAddressEditActivity.class);
		assertEquals("三坊七巷", text(edit, R.id.shopping_address_edit_city_tv));
		assertEquals("南后街1号", text(edit, R.id.shopping_address_edit_address_et));
		type(edit, R.id.shopping_address_edit_address_et, "南后街9号");
		edit.findViewById(R.id.shopping_address_edit_address_choose_iv).performClick();
		save(edit, "地址修改成功");
		TestHost.idleUntil(() -> {
			MineHost.settle();
			return shown(row(lv, 2, 0)).equals("三坊七巷南后街9号|" + View.VISIBLE);
		});
		assertEquals("中山路步行街中山路2号|" + View.INVISIBLE, shown(row(lv, 2, 1)));
		// 删除第二个
		row(lv, 2, 1).findViewById(R.id.item_mine_address_del_iv).performClick();
		row(lv, 1, 0);
		assertEquals(1, served().size());
		assertEquals("三坊七巷南后街9号", served().get(0).getAsJsonObject().get("address").getAsString());
	}

	/** 直接在服务器上建的地址（测试的准备） */
	private void serverAdd(String cs, String dz, int isDefault) {
		MineHost.server("USERAPI.php?action=add_address&user_id=" + userId + "&consignee=li&mobile=" + phone + "&cs=" + cs + "&dz="
				+ dz + "&is_default=" + isDefault);
	}

	@Test
	public void keepsOneDefaultAndEditingTheDefaultKeepsIt() {
		MyAddressActivity addresses = open();
		serverAdd("a", "1", 1);
		serverAdd("b", "2", 0);
		list.pause().resume();
		ListView lv = (ListView) addresses.findViewById(R.id.mine_address_lv);
		// 改默认地址的门牌，默认不变
		row(lv, 2, 0).findViewById(R.id.item_mine_address_modify_iv).performClick();
		MyAddressEditActivity edit = next(addresses, MyAddressEditActivity.class);
		assertTrue(edit.findViewById(R.id.shopping_address_edit_address_choose_iv).isSelected());
		type(edit, R.id.shopping_address_edit_address_et, "11");
		save(edit, "地址修改成功");
		assertEquals(1, served().get(0).getAsJsonObject().get("is_default").getAsInt());
		// 点两下默认，等于没点
		row(lv, 2, 1).findViewById(R.id.item_mine_address_modify_iv).performClick();
		edit = next(addresses, MyAddressEditActivity.class);
		edit.findViewById(R.id.shopping_address_edit_address_choose_iv).performClick();
		edit.findViewById(R.id.shopping_address_edit_address_choose_iv).performClick();
		assertEquals(false, edit.findViewById(R.id.shopping_address_edit_address_choose_iv).isSelected());
		save(edit, "地址修改成功");
		assertEquals("1|0", served().get(0).getAsJsonObject().get("is_default") + "|" + served().get(1).getAsJsonObject().get("is_default"));
		// 新的默认地址取代旧的
		row(lv, 2, 1).findViewById(R.id.item_mine_address_modify_iv).performClick();
		edit = next(addresses, MyAddressEditActivity.class);
		edit.findViewById(R.id.shopping_address_edit_address_choose_iv).performClick();
		save(edit, "地址修改成功");
		assertEquals("0|1", served().get(0).getAsJsonObject().get("is_default") + "|" + served().get(1).getAsJsonObject().get("is_default"));
		TestHost.idleUntil(() -> shown(row(lv, 2, 0)).equals("a11|" + View.INVISIBLE));
		assertEquals("b2|" + View.VISIBLE, shown(row(lv, 2, 1)));
	}

	@Test
	public void refusesMissingFieldsAndAMalformedPhone() {
		MyAddressActivity addresses = open();
		addresses.findViewById(R.id.mine_address_add_tv).performClick();
		MyAddressEditActivity edit = next(addresses, MyAddressEditActivity.class);
		type(edit, R.id.shopping_address_edit_name_et, "");
		assertEquals("联系人不能为空！", click(edit, R.id.shopping_address_edit_ok_btn));
		type(edit, R.id.shopping_address_edit_name_et, "李先生");
		type(edit, R.id.shopping_address_edit_tel_et, "");
		assertEquals("手机号不能为空！", click(edit, R.id.shopping_address_edit_ok_btn));
		type(edit, R.id.shopping_address_edit_tel_et, "1390000");
		assertEquals("手机号码输入有误！", click(edit, R.id.shopping_address_edit_ok_btn));
		type(edit, R.id.shopping_address_edit_tel_et, phone);
		assertEquals("详细门牌不能为空！", click(edit, R.id.shopping_address_edit_ok_btn));
		assertEquals(false, edit.isFinishing());
		assertEquals(0, served().size());
	}

	@Test
	public void picksAnAddressForCheckout() {
		open();
		serverAdd("a", "1", 0);
		serverAdd("b", "2", 1);
		// 商品详情 → 立即购买 → 订单填写：先显示默认地址
		Intent good = new Intent(main, ProductsDetailActivity.class).putExtra("type", "product").putExtra("goodid", "2");
		ProductsDetailActivity detail = Robolectric.buildActivity(ProductsDetailActivity.class, good).setup().get();
		TestHost.idleUntil(() -> text(detail, R.id.product_detail_name_tv).length() > 0);
		detail.findViewById(R.id.product_detail_shopping_buy_tv).performClick();
		ShoppingOrderActivity order = next(detail, ShoppingOrderActivity.class);
		TestHost.idleUntil(() -> text(order, R.id.shopping_order_address_tv).equals("b2"));
		order.findViewById(R.id.shopping_order_address_rl).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(order).getNextStartedActivityForResult();
		assertEquals("收货地址", asked.intent.getStringExtra("title"));
		MyAddressActivity pick = Robolectric.buildActivity(MyAddressActivity.class, asked.intent).setup().get();
		ListView lv = (ListView) pick.findViewById(R.id.mine_address_lv);
		lv.performItemClick(row(lv, 2, 0), 0, 0);
		assertTrue(pick.isFinishing());
		shadowOf(order).receiveResult(asked.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals("a1", text(order, R.id.shopping_order_address_tv));
		assertEquals("li", text(order, R.id.shopping_order_name_tv));
	}
}
