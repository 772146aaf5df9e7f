package com.velralio.ninewine.activity;

import static com.velralio.ninewine.mine.MineHost.click;
import static com.velralio.ninewine.mine.MineHost.next;
import static com.velralio.ninewine.mine.MineHost.text;
import static com.velralio.ninewine.mine.MineHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.gson.JsonObject;
import com.velralio.ninewine.R;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.mine.MineHost;
import com.velralio.ninewine.mine.activity.UserInfoActivity;
import com.velralio.ninewine.util.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void logsInFromMineShowsTheAccountAndLogsOut() {
		JsonObject user = MineHost.freshUser("pw0001");
		String phone = user.get("mobile_phone").getAsString();
		ActivityController<MainActivity> controller = MineHost.mine(null, null);
		MainActivity main = controller.get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.mine_login_tv).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.mine_recharge_tv).getVisibility());
		main.findViewById(R.id.mine_userinfo_rl).performClick();
		LoginActivity login = next(main, LoginActivity.class);
		type(login, R.id.login_tel_et, phone);
		type(login, R.id.login_pwd_et, "pw0002");
		assertEquals("用户名或密码错误", click(login, R.id.login_go_btn));
		assertFalse(new UserUtil(main).checkUser());
		type(login, R.id.login_pwd_et, "pw0001");
		assertEquals("登录成功！", click(login, R.id.login_go_btn));
		TestHost.idleUntil(login::isFinishing);
		// 回到我的：用户名、余额、积分
		controller.pause().resume();
		MineHost.settle();
		assertEquals("用户：" + phone, text(main, R.id.mine_name_tv));
		assertEquals("余额：" + user.get("money").getAsString() + "元", text(main, R.id.mine_money_tv));
		assertEquals("积分：" + user.get("jf").getAsString(), text(main, R.id.mine_integral_num_tv));
		assertEquals(View.VISIBLE, main.findViewById(R.id.mine_recharge_tv).getVisibility());
		// 个人信息 → 退出登录 → 确认
		main.findViewById(R.id.mine_userinfo_rl).performClick();
		UserInfoActivity info = next(main, UserInfoActivity.class);
		info.findViewById(R.id.mine_info_signout_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
		assertTrue(info.isFinishing());
		assertFalse(new UserUtil(main).checkUser());
		assertEquals("", new UserUtil(main).getUser().getUser_id());
		controller.pause().resume();
		MineHost.settle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.mine_login_tv).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.mine_user_info_rl).getVisibility());
	}

	@Test
	public void checksThePhoneAndPasswordBeforeAskingTheServer() {
		MainActivity main = MineHost.mine(null, null).get();
		main.findViewById(R.id.mine_userinfo_rl).performClick();
		LoginActivity login = next(main, LoginActivity.class);
		assertEquals("手机号不能为空！", click(login, R.id.login_go_btn));
		type(login, R.id.login_tel_et, "23800138000");
		assertEquals("手机号码输入有误！", click(login, R.id.login_go_btn));
		type(login, R.id.login_tel_et, "13800138000");
		assertEquals("密码不能为空！", click(login, R.id.login_go_btn));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(new UserUtil(login).checkUser());
	}
}
