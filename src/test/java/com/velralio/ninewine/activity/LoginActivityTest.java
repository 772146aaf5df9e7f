/*
 * Drives the login screen and the register and password-retrieval screens it opens, reaching login
 * each time through the mine tab with open(), which keeps the MainActivity controller and the
 * LoginActivity in fields for the helpers. Input and clicks go through the MineHost helpers, and
 * each button's prompt is checked step by step before a valid entry goes through. The stored user
 * read through UserUtil is how each test sees logging in, registering and logging out take effect.
 */
package com.velralio.ninewine.activity;

import static com.velralio.ninewine.mine.MineHost.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.velralio.ninewine.R;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.entity.User;
import com.velralio.ninewine.mine.activity.UserInfoActivity;
import com.velralio.ninewine.util.UserUtil;
import com.velralio.ninewine.view.TitleBarStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** 登录页与从它打开的注册、忘记密码 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * Set by open(); after a login or logout its activity is paused and resumed so the mine tab
	 * shows the new state.
	 */
	private ActivityController<MainActivity> controller;
	private LoginActivity login;

	/** 我的 → 登录 */
	private void open() {
		controller = mine(null, null);
		controller.get().findViewById(R.id.mine_userinfo_rl).performClick();
		// next hands back the LoginActivity that the click started, so later typing and clicks act
		// on that instance.
		login = next(controller.get(), LoginActivity.class);
	}

	/** 在登录页登录，等它关闭 */
	private void logIn(String phone, String password) {
		type(login, R.id.login_tel_et, phone);
		type(login, R.id.login_pwd_et, password);
		// The success prompt is asserted before waiting, so a rejected login fails here with its
		// message instead of running into the 15 s timeout.
		assertEquals("登录成功！", click(login, R.id.login_go_btn));
		// The login screen finishing marks the end of the user lookup, after which the stored
		// phone must equal the one typed.
		TestHost.idleUntil(login::isFinishing);
		assertEquals(phone, new UserUtil(login).getUser().getMobile_phone());
	}

	@Test
	public void logsInFromMineShowsTheAccountAndLogsOut() {
		JsonObject user = freshUser("pw0001");
		String phone = user.get("mobile_phone").getAsString();
		open();
		MainActivity main = controller.get();
		// Before any login the user-info block on the mine tab is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.mine_user_info_rl).getVisibility());
		// The prompts follow the order the screen checks: empty phone, a phone that differs from a
		// valid one only in its first digit, empty password, then the wrong-password answer for
		// pw0002.
		assertEquals("手机号不能为空！", click(login, R.id.login_go_btn));
		type(login, R.id.login_tel_et, "23800138000");
		assertEquals("手机号码输入有误！", click(login, R.id.login_go_btn));
		type(login, R.id.login_tel_et, phone);
		assertEquals("密码不能为空！", click(login, R.id.login_go_btn));
		type(login, R.id.login_pwd_et, "pw0002");
		assertEquals("用户名或密码错误", click(login, R.id.login_go_btn));
		// A rejected login leaves no stored user.
		assertFalse(new UserUtil(main).checkUser());
		logIn(phone, "pw0001");
		// 回到我的：用户名、余额、积分
		controller.pause().resume();
		settle();
		// The three labels are joined with | so one assert compares name, balance and points with
		// the fresh user's server record.
		assertEquals("用户：" + phone + "|余额：" + user.get("money").getAsString() + "元|积分：" + user.get("jf").getAsString(),
				text(main, R.id.mine_name_tv) + "|" + text(main, R.id.mine_money_tv) + "|" + text(main, R.id.mine_integral_num_tv));
		assertEquals(View.VISIBLE, main.findViewById(R.id.mine_recharge_tv).getVisibility());
		// 个人信息 → 退出登录 → 确认
		main.findViewById(R.id.mine_userinfo_rl).performClick();
		UserInfoActivity info = next(main, UserInfoActivity.class);
		info.findViewById(R.id.mine_info_signout_btn).performClick();
		// Confirming the latest dialog logs out: the info screen finishes and UserUtil no longer
		// holds a user.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
		assertTrue(info.isFinishing());
		assertFalse(new UserUtil(main).checkUser());
		// A second pause and resume brings back the login prompt and hides the user block.
		controller.pause().resume();
		settle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.mine_login_tv).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.mine_user_info_rl).getVisibility());
	}

	@Test
	public void registersWithTheSentCodeAndLogsIn() {
		open();
		login.findViewById(R.id.login_register_btn).performClick();
		RegisterActivity reg = next(login, RegisterActivity.class);
		Button code = (Button) reg.findViewById(R.id.register_get_verification_btn);
		// Empty and malformed phones are refused before any code is sent, and the button keeps its
		// first label.
		assertEquals("手机号不能为空！", click(code));
		type(reg, R.id.register_tel_et, "12800138000");
		assertEquals("手机号码输入有误！", click(code));
		assertEquals("获取验证码", code.getText().toString());
		String phone = phone();
		type(reg, R.id.register_tel_et, phone);
		code.performClick();
		// After a valid send the button shows a 60 countdown and is not clickable; reaching 59
		// shows the countdown ticks on the main looper.
		assertEquals("重新发送(60)", code.getText().toString());
		assertFalse(code.isClickable());
		TestHost.idleUntil(() -> code.getText().toString().equals("重新发送(59)"));
		// smsCode gives the code that was sent; appending 0 turns it into a wrong code for the
		// first attempt.
		String sent = smsCode();
		type(reg, R.id.register_pwd_et, "wine24");
		type(reg, R.id.register_verification_et, sent + "0");
		assertEquals("验证码输入错误！", click(reg, R.id.register_go_btn));
		type(reg, R.id.register_verification_et, sent);
		assertEquals("注册成功！", click(reg, R.id.register_go_btn));
		assertTrue(reg.isFinishing());
		logIn(phone, "wine24");
	}

	@Test
	public void aRegisteredPhoneGetsNoCodeAndNoCodeMatches() {
		open();
		login.findViewById(R.id.login_register_btn).performClick();
		RegisterActivity reg = next(login, RegisterActivity.class);
		type(reg, R.id.register_tel_et, "13800138000");
		// The seed phone is already registered, so no code is sent, and with no code held an
		// entered code is refused.
		assertEquals("该手机号已注册", click(reg, R.id.register_get_verification_btn));
		assertEquals("验证码不能为空！", click(reg, R.id.register_go_btn));
		type(reg, R.id.register_verification_et, "123456");
		assertEquals("验证码输入错误！", click(reg, R.id.register_go_btn));
	}

	@Test
	public void setsANewPasswordByCodeThenLogsInWithIt() {
		String phone = freshUser("old001").get("mobile_phone").getAsString();
		open();
		login.findViewById(R.id.login_pwd_forget).performClick();
		PwdRetrieveActivity retrieve = next(login, PwdRetrieveActivity.class);
		// 1380013800 has only ten digits and is refused.
		type(retrieve, R.id.pwd_retrieve_tel_et, "1380013800");
		assertEquals("手机号码输入有误！", click(retrieve, R.id.pwd_retrieve_get_verification_btn));
		type(retrieve, R.id.pwd_retrieve_tel_et, phone);
		retrieve.findViewById(R.id.pwd_retrieve_get_verification_btn).performClick();
		String code = smsCode();
		type(retrieve, R.id.pwd_retrieve_verification_et, code + "0");
		type(retrieve, R.id.pwd_retrieve_pwd_et, "n&w#1+");
		assertEquals("验证码输入错误！", click(retrieve, R.id.pwd_retrieve_go_btn));
		type(retrieve, R.id.pwd_retrieve_verification_et, code);
		// With the right code the repeated password is checked next: first empty, then different.
		assertEquals("请再次输入密码！", click(retrieve, R.id.pwd_retrieve_go_btn));
		type(retrieve, R.id.pwd_retrieve_pwd_again_et, "new002");
		assertEquals("两次密码输入不一致！", click(retrieve, R.id.pwd_retrieve_go_btn));
		type(retrieve, R.id.pwd_retrieve_pwd_again_et, "n&w#1+");
		assertEquals("修改成功！", click(retrieve, R.id.pwd_retrieve_go_btn));
		assertTrue(retrieve.isFinishing());
		type(login, R.id.login_tel_et, phone);
		type(login, R.id.login_pwd_et, "old001");
		// After the change the old password is refused.
		assertEquals("用户名或密码错误", click(login, R.id.login_go_btn));
		// 密码里的 & # + 原样送到：只输前一段的不能登录
		type(login, R.id.login_pwd_et, "n");
		assertEquals("用户名或密码错误", click(login, R.id.login_go_btn));
		logIn(phone, "n&w#1+");
	}

	/** UserUtil 存下服务器上的用户；查不到的用户不改存下的用户；退出时清空 */
	@Test
	public void storesTheServersUserKeepsItOnAFailedLookupAndClearsIt() {
		// served is what UserUtil should store for this user, in the order fields() joins them:
		// server id, user name and name, empty photo, birthday and email, 0.00 money, 0 points, 保密
		// as sex, and the phone.
		JsonObject s = freshUser("util01");
		String served = String.join("|", s.get("user_id").getAsString(), s.get("user_name").getAsString(), "", "0.00", "0",
				s.get("name").getAsString(), "保密", "", "", s.get("mobile_phone").getAsString());
		open();
		UserUtil userUtil = new UserUtil(login);
		userUtil.getUserInfo(s.get("user_id").getAsString(), 1);
		TestHost.idleUntil(userUtil::checkUser);
		assertEquals(served, fields(userUtil.getUser()));
		// Looking up id 0 logs 用户不存在 under the tag test and keeps the stored user; with flag 0
		// only the found user then finishes the activity.
		userUtil.getUserInfo("0", 0);
		TestHost.idleUntil(() -> ShadowLog.getLogsForTag("test").stream().anyMatch(l -> l.msg.contains("用户不存在")));
		assertEquals(served, fields(userUtil.getUser()));
		assertFalse(login.isFinishing());
		userUtil.getUserInfo(s.get("user_id").getAsString(), 0);
		TestHost.idleUntil(login::isFinishing);
		userUtil.clearUser();
		// After clearUser all ten fields are empty, leaving nine separators.
		assertEquals("|||||||||", fields(userUtil.getUser()));
	}

	/** 带返回字样的标题栏：右边给的图片显示出来 */
	@Test
	public void theTitleBarWithBackShowsItsRightImage() {
		open();
		// Restyling the open login screen's title bar shows that passing a right image makes that
		// image view visible next to the back label.
		TitleBarStyle.setStyleWithBack(login, 0, "返回", "登录", R.drawable.small_logo);
		assertEquals("返回", text(login, R.id.titlebar_left_tv));
		assertEquals(View.VISIBLE, login.findViewById(R.id.titlebar_right_iv).getVisibility());
	}

	/**
	 * Joins the ten User fields in a fixed order so a whole user compares in one assertEquals.
	 */
	private static String fields(User u) {
		return String.join("|", u.getUser_id(), u.getUser_name(), u.getUser_photo(), u.getMoney(), u.getJf(), u.getName(), u.getSex(),
				u.getBirthday(), u.getEmail(), u.getMobile_phone());
	}
}
