package com.velralio.ninewine.activity;

import static com.velralio.ninewine.mine.MineHost.click;
import static com.velralio.ninewine.mine.MineHost.next;
import static com.velralio.ninewine.mine.MineHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velralio.ninewine.R;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.mine.MineHost;
import com.velralio.ninewine.util.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PwdRetrieveActivityTest {

	private LoginActivity login;

	/** 我的 → 登录 → 忘记密码 */
	private PwdRetrieveActivity open() {
		MainActivity main = MineHost.mine(null, null).get();
		main.findViewById(R.id.mine_userinfo_rl).performClick();
		login = next(main, LoginActivity.class);
		login.findViewById(R.id.login_pwd_forget).performClick();
		return next(login, PwdRetrieveActivity.class);
	}

	@Test
	public void setsANewPasswordByCodeThenLogsInWithIt() {
		String phone = MineHost.freshUser("old001").get("mobile_phone").getAsString();
		PwdRetrieveActivity retrieve = open();
		type(retrieve, R.id.pwd_retrieve_tel_et, phone);
		retrieve.findViewById(R.id.pwd_retrieve_get_verification_btn).performClick();
		String code = MineHost.smsCode();
		type(retrieve, R.id.pwd_retrieve_verification_et, code);
		type(retrieve, R.id.pwd_retrieve_pwd_et, "new001");
		type(retrieve, R.id.pwd_retrieve_pwd_again_et, "new002");
		assertEquals("两次密码输入不一致！", click(retrieve, R.id.pwd_retrieve_go_btn));
		type(retrieve, R.id.pwd_retrieve_pwd_again_et, "new001");
		assertEquals("修改成功！", click(retrieve, R.id.pwd_retrieve_go_btn));
		assertTrue(retrieve.isFinishing());
		type(login, R.id.login_tel_et, phone);
		type(login, R.id.login_pwd_et, "old001");
		assertEquals("用户名或密码错误", click(login, R.id.login_go_btn));
		type(login, R.id.login_pwd_et, "new001");
		assertEquals("登录成功！", click(login, R.id.login_go_btn));
		TestHost.idleUntil(login::isFinishing);
		assertEquals(phone, new UserUtil(login).getUser().getUser_name());
	}

	@Test
	public void refusesAWrongCodeMissingFieldsAndAnUnknownPhone() {
		PwdRetrieveActivity retrieve = open();
		assertEquals("手机号不能为空！", click(retrieve, R.id.pwd_retrieve_get_verification_btn));
		type(retrieve, R.id.pwd_retrieve_tel_et, "1380013800");
		assertEquals("手机号码输入有误！", click(retrieve, R.id.pwd_retrieve_get_verification_btn));
		assertEquals("验证码不能为空！", click(retrieve, R.id.pwd_retrieve_go_btn));
		// 未注册的手机号收不到验证码，任何验证码都不对
		String phone = MineHost.phone();
		type(retrieve, R.id.pwd_retrieve_tel_et, phone);
		retrieve.findViewById(R.id.pwd_retrieve_get_verification_btn).performClick();
		TestHost.idleUntil(() -> ShadowLog.getLogsForTag("test").stream()
				.anyMatch(l -> l.msg.contains("该手机号未注册")));
		type(retrieve, R.id.pwd_retrieve_verification_et, "123456");
		assertEquals("验证码输入错误！", click(retrieve, R.id.pwd_retrieve_go_btn));
	}
}
