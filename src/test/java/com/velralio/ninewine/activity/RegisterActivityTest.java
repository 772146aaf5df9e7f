package com.velralio.ninewine.activity;

import static com.velralio.ninewine.mine.MineHost.click;
import static com.velralio.ninewine.mine.MineHost.next;
import static com.velralio.ninewine.mine.MineHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.velralio.ninewine.R;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.mine.MineHost;
import com.velralio.ninewine.util.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	private LoginActivity login;

	/** 我的 → 登录 → 注册 */
	private RegisterActivity open() {
		MainActivity main = MineHost.mine(null, null).get();
		main.findViewById(R.id.mine_userinfo_rl).performClick();
		login = next(main, LoginActivity.class);
		login.findViewById(R.id.login_register_btn).performClick();
		return next(login, RegisterActivity.class);
	}

	@Test
	public void registersWithTheSentCodeAndLogsIn() {
		RegisterActivity reg = open();
		String phone = MineHost.phone();
		Button code = (Button) reg.findViewById(R.id.register_get_verification_btn);
		type(reg, R.id.register_tel_et, phone);
		code.performClick();
		assertEquals("重新发送(60)", code.getText().toString());
		assertFalse(code.isClickable());
		TestHost.idleUntil(() -> code.getText().toString().equals("重新发送(59)"));
		String sent = MineHost.smsCode();
		type(reg, R.id.register_pwd_et, "wine2024");
		type(reg, R.id.register_verification_et, sent.equals("000000") ? "111111" : "000000");
		assertEquals("验证码输入错误！", click(reg, R.id.register_go_btn));
		assertFalse(MineHost.server("USERAPI.php?action=user_login&username=" + phone + "&password=wine2024").get("success").getAsBoolean());
		type(reg, R.id.register_verification_et, sent);
		assertEquals("注册成功！", click(reg, R.id.register_go_btn));
		assertTrue(reg.isFinishing());
		// 回到登录页，用新账号登录
		type(login, R.id.login_tel_et, phone);
		type(login, R.id.login_pwd_et, "wine2024");
		assertEquals("登录成功！", click(login, R.id.login_go_btn));
		TestHost.idleUntil(login::isFinishing);
		assertEquals(phone, new UserUtil(login).getUser().getMobile_phone());
	}

	@Test
	public void refusesMissingOrMalformedPhonesCodesAndPasswords() {
		RegisterActivity reg = open();
		Button code = (Button) reg.findViewById(R.id.register_get_verification_btn);
		assertEquals("手机号不能为空！", click(reg, R.id.register_get_verification_btn));
		for (String bad : new String[] { "1380013800", "12800138000", "1380013800a" }) {
			type(reg, R.id.register_tel_et, bad);
			assertEquals(bad, "手机号码输入有误！", click(reg, R.id.register_get_verification_btn));
			assertEquals("获取验证码", code.getText().toString());
		}
		// 已注册的手机号：服务器拒发验证码
		type(reg, R.id.register_tel_et, "13800138000");
		assertEquals("该手机号已注册", click(reg, R.id.register_get_verification_btn));
		type(reg, R.id.register_tel_et, "");
		assertEquals("手机号不能为空！", click(reg, R.id.register_go_btn));
		type(reg, R.id.register_tel_et, MineHost.phone());
		assertEquals("验证码不能为空！", click(reg, R.id.register_go_btn));
		// 没有收到验证码时，任何验证码都不对
		type(reg, R.id.register_verification_et, "123456");
		assertEquals("验证码输入错误！", click(reg, R.id.register_go_btn));
	}
}
