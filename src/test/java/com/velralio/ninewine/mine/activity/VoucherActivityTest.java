/*
 * Logs in the seed account, opens its vouchers from the Mine tab and compares each row with the
 * server's current yhj list. It then checks that tapping a voucher keeps the screen open and that
 * the help link loads the voucher-help page.
 */
package com.velralio.ninewine.mine.activity;

import static com.velralio.ninewine.mine.MineHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velralio.ninewine.R;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.activity.MainActivity;
import com.velralio.ninewine.activity.SlidingmenuInfoActivity;
import com.velralio.ninewine.util.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoucherActivityTest {

	@Test
	public void listsTheSeedAccountsVouchersAndLinksToTheHelp() throws Exception {
		MainActivity main = mine("13800138000", "123456").get();
		long left = TestHost.loopingThreads(); // 此前留在消息循环中的线程不计
		main.findViewById(R.id.mine_voucher_rl).performClick();
		VoucherActivity vouchers = next(main, VoucherActivity.class);
		// 其他测试可能已用掉种子账户的券：以服务器此刻的可用券为准
		JsonArray served = server("CARTAPI.php?action=yhj&user_id=1").getAsJsonArray("data");
		assertTrue(served.size() > 0);
		ListView lv = (ListView) vouchers.findViewById(R.id.mine_voucher_lv);
		TestHost.idleUntil(() -> lv.getAdapter() != null);
		assertEquals(left, TestHost.loopingThreads());
		// The list must show exactly the server's vouchers, no more and no fewer.
		assertEquals(served.size(), lv.getCount());
		for (int i = 0; i < served.size(); i++) {
			JsonObject v = served.get(i).getAsJsonObject();
			View row = lv.getAdapter().getView(i, null, lv);
			// Each row shows user_money with "￥", the same amount plus "元优惠券", and change_time as
			// the expiry date.
			assertEquals("￥" + v.get("user_money").getAsString() + "|" + v.get("user_money").getAsString() + "元优惠券|有效期至"
					+ v.get("change_time").getAsString(), text(row, R.id.item_mine_voucher_money_tv) + "|"
					+ text(row, R.id.item_mine_voucher_name_tv) + "|" + text(row, R.id.item_mine_voucher_date_tv));
		}
		// 从我的进入时，点券不返回
		lv.performItemClick(null, 0, 0);
		// Opened from Mine, the screen stays open on a tap instead of returning a choice.
		assertFalse(vouchers.isFinishing());
		vouchers.findViewById(R.id.titlebar_right_tv).performClick();
		SlidingmenuInfoActivity help = next(vouchers, SlidingmenuInfoActivity.class);
		// The loaded help URL is fetched, and the page must carry the voucher-help title.
		String url = shadowOf((WebView) help.findViewById(R.id.product_parameter_wv)).getLastLoadedUrl();
		assertTrue(HttpUtil.executeGet(url).contains("<title>优惠券使用帮助</title>"));
	}
}
