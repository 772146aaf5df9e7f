/*
 * Recharges a fresh user's balance through RechargeActivity while flipping PaymentService's static
 * paid flag by reflection. With the flag off, a valid amount is refused and neither the server
 * balance nor the label changes. With it on, zero is rejected and 100 succeeds; server, label,
 * cleared input and cached user must then all show 100.00.
 */
package com.velralio.ninewine.mine.activity;

import static com.velralio.ninewine.mine.MineHost.*;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.velralio.ninewine.R;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.activity.MainActivity;
import com.velralio.ninewine.util.UserUtil;

import billing.PaymentService;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

	/** Sets the billing stand-in's answer; only tests do this. */
	private static void paid(boolean paid) throws ReflectiveOperationException {
		// The field is static, which is why it is set on null.
		Field f = PaymentService.class.getDeclaredField("paid");
		f.setAccessible(true);
		f.setBoolean(null, paid);
	}

	@Test
	public void anUnpaidRechargeLeavesTheBalanceAndAPaidOneGrowsIt() throws ReflectiveOperationException {
		JsonObject user = freshUser("pay001");
		String money = "CARTAPI.php?action=money&user_id=" + user.get("user_id").getAsString();
		MainActivity main = mine(user.get("mobile_phone").getAsString(), "pay001").get();
		main.findViewById(R.id.mine_recharge_tv).performClick();
		RechargeActivity recharge = next(main, RechargeActivity.class);
		// The balance must have loaded before the first click, so the later label checks compare
		// against a loaded value.
		TestHost.idleUntil(() -> text(recharge, R.id.mine_recharge_money_tv).equals("余额：0.00元"));
		assertEquals("请输入充值金额！", click(recharge, R.id.mine_recharge_ok_btn));
		type(recharge, R.id.mine_recharge_amount_et, "100");
		// 支付服务的替身答“未付款”
		assertEquals("支付未完成，余额未变！", click(recharge, R.id.mine_recharge_ok_btn));
		settle();
		assertEquals("0.00", server(money).get("data").getAsString());
		assertEquals("余额：0.00元", text(recharge, R.id.mine_recharge_money_tv));
		paid(true);
		// The flag is static, so the finally block restores false even when an assertion in
		// between fails.
		try {
			type(recharge, R.id.mine_recharge_amount_et, "0");
			// An amount of 0 is rejected even though payment would succeed.
			assertEquals("充值金额有误", click(recharge, R.id.mine_recharge_ok_btn));
			type(recharge, R.id.mine_recharge_amount_et, "100");
			assertEquals("充值成功", click(recharge, R.id.mine_recharge_ok_btn));
		} finally {
			paid(false);
		}
		assertEquals("100.00", server(money).get("data").getAsString());
		TestHost.idleUntil(() -> text(recharge, R.id.mine_recharge_money_tv).equals("余额：100.00元"));
		// A successful recharge clears the amount field.
		assertEquals("", text(recharge, R.id.mine_recharge_amount_et));
		TestHost.idleUntil(() -> new UserUtil(recharge).getUser().getMoney().equals("100.00"));
	}
}
