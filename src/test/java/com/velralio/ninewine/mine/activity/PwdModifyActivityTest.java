package com.velralio.ninewine.mine.activity;

import static com.velralio.ninewine.mine.MineHost.click;
import static com.velralio.ninewine.mine.MineHost.next;
import static com.velralio.ninewine.mine.MineHost.text;
import static com.velralio.ninewine.mine.MineHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velralio.ninewine.R;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.activity.MainActivity;
import com.velralio.ninewine.mine.MineHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PwdModifyActivityTest {

	private static boolean logsIn(String phone, String password) {
		return MineHost.server("USERAPI.php?action=user_login&username=" + phone + "&password=" + password).get("success")
				.getAsBoolean();
	}

	@Test
	public void changesThePasswordOnceTheOldOneIsRight() {
		String phone = MineHost.freshUser("old002").get("mobile_phone").getAsString();
		MainActivity main = MineHost.mine(phone, "old002").get();
		main.findViewById(R.id.mine_userinfo_rl).performClick();
		UserInfoActivity info = next(main, UserInfoActivity.class);
		info.findViewById(R.id.mine_info_modify_pwd_rl).performClick();
		PwdModifyActivity modify = next(info, PwdModifyActivity.class);
		assertEquals("请输入旧密码！", click(modify, R.id.mine_modify_pwd_ok_btn));
		type(modify, R.id.mine_modify_pwd_old_et, "old002");
		assertEquals("请输入新密码！", click(modify, R.id.mine_modify_pwd_ok_btn));
		type(modify, R.id.mine_modify_pwd_new_et, "new003");
		assertEquals("请再次输入新密码！", click(modify, R.id.mine_modify_pwd_ok_btn));
		type(modify, R.id.mine_modify_pwd_new2_et, "new004");
		assertEquals("两次密码不一致！", click(modify, R.id.mine_modify_pwd_ok_btn));
		assertEquals("", text(modify, R.id.mine_modify_pwd_new2_et));
		// 旧密码由服务器检查
		type(modify, R.id.mine_modify_pwd_old_et, "old003");
		type(modify, R.id.mine_modify_pwd_new2_et, "new003");
		assertEquals("原密码错误", click(modify, R.id.mine_modify_pwd_ok_btn));
		assertFalse(modify.isFinishing());
		assertTrue(logsIn(phone, "old002"));
		type(modify, R.id.mine_modify_pwd_old_et, "old002");
		assertEquals("密码修改成功", click(modify, R.id.mine_modify_pwd_ok_btn));
		TestHost.idleUntil(modify::isFinishing);
		assertTrue(logsIn(phone, "new003"));
		assertFalse(logsIn(phone, "old002"));
	}
}
