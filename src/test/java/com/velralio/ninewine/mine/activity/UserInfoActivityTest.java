/*
 * Three tests of the profile screen. Each starts from open(), which logs a freshly registered user
 * into the Mine tab and opens UserInfoActivity, leaving user and main in fields. served reads a
 * field back from the user_view API, so edits are checked on the server. edit drives the editor
 * that the profile page starts for result and passes its result back explicitly. The tests cover
 * nickname, email, sex and birthday; the head photo from camera or gallery; and the password
 * change.
 */
package com.velralio.ninewine.mine.activity;

import static com.velralio.ninewine.mine.MineHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.velralio.ninewine.R;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.activity.MainActivity;
import com.velralio.ninewine.util.UserUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

	/**
	 * Both fields are set by open(), so served and the head-photo loop can only run after it.
	 */
	private JsonObject user;
	private MainActivity main;

	/** 新用户登录，我的 → 个人信息 */
	private UserInfoActivity open() {
		user = freshUser("info01");
		main = mine(user.get("mobile_phone").getAsString(), "info01").get();
		main.findViewById(R.id.mine_userinfo_rl).performClick();
		return next(main, UserInfoActivity.class);
	}

	private String served(String field) {
		return server("USERAPI.php?action=user_view&user_id=" + user.get("user_id").getAsString()).getAsJsonObject("data")
				.get(field).getAsString();
	}

	/** 昵称或邮箱：编辑页改好后把结果交回个人信息页 */
	private void edit(UserInfoActivity info, int row, String title, String value) {
		info.findViewById(row).performClick();
		// The row starts the editor for a result; the captured intent carries the title the editor
		// must show.
		IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(title, asked.intent.getStringExtra("title"));
		// The editor is built from that same intent, so it edits the field the row asked for.
		UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class, asked.intent).setup().get();
		type(edit, R.id.mine_userinfo_edit_et, value);
		assertEquals(title + "修改成功！", click(edit, R.id.mine_userinfo_edit_ok_btn));
		TestHost.idleUntil(edit::isFinishing);
		// The editor's result code and intent are delivered to the profile page, which then
		// updates its label.
		shadowOf(info).receiveResult(asked.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	@Test
	public void editsNicknameEmailSexAndBirthday() throws Exception {
		UserInfoActivity info = open();
		long left = TestHost.loopingThreads(); // 此前留在消息循环中的线程不计
		String phone = user.get("mobile_phone").getAsString();
		// A new user shows the phone as both nickname and phone number, and "保密" as sex.
		assertEquals(phone + "|" + phone + "|保密", text(info, R.id.mine_info_nick_tv) + "|" + text(info, R.id.mine_info_tel_tv) + "|"
				+ text(info, R.id.mine_info_sex_tv));
		edit(info, R.id.mine_info_nickname_rl, "昵称", "小李");
		assertEquals("小李", text(info, R.id.mine_info_nick_tv));
		edit(info, R.id.mine_info_email_rl, "邮箱", "li@shop.example");
		assertEquals("li@shop.example", text(info, R.id.mine_info_email_tv));
		info.findViewById(R.id.mine_info_sex_rl).performClick();
		assertEquals("性别修改成功！", click(inPopup(R.id.sex_pop_female)));
		assertEquals("女", text(info, R.id.mine_info_sex_tv));
		// 本地用户随之刷新，之后的修改不会把旧值送回
		assertEquals("女", new UserUtil(info).getUser().getSex());
		info.findViewById(R.id.mine_info_birthday_rl).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so 4 is May and the label reads "1995-5-20", without zero
		// padding.
		picker.updateDate(1995, 4, 20);
		assertEquals("生日修改成功！", click(picker.getButton(DialogInterface.BUTTON_POSITIVE)));
		assertEquals("1995-5-20", text(info, R.id.mine_info_birthday_tv));
		// All four edits must have reached the server, not only the labels.
		assertEquals("小李|li@shop.example|女|1995-5-20", served("name") + "|" + served("email") + "|" + served("sex") + "|"
				+ served("birthday"));
		assertEquals(left, TestHost.loopingThreads());
	}

	/** 头像：个人信息页拍照、从相册选，再从我的页的头像选 */
	@Test
	public void uploadsAHeadPhotoTakenOrPickedAndShowsIt() throws Exception {
		UserInfoActivity info = open();
		// Round 0 takes a photo on the profile page, round 1 picks one from the gallery there, and
		// round 2 picks from the gallery through the Mine page's head image.
		for (int i = 0; i < 3; i++) {
			Activity host = i < 2 ? info : main;
			ImageView head = (ImageView) host.findViewById(i < 2 ? R.id.mine_info_head_iv : R.id.mine_head_iv);
			String before = served("user_photo");
			Object shown = head.getDrawable();
			// Cleared so the wait below sees this round's toast rather than the previous round's.
			ShadowToast.reset();
			host.findViewById(i < 2 ? R.id.mine_info_head_rl : R.id.mine_head_iv).performClick();
			// answerPhoto returns the cropped file, which the server must then serve as the new
			// photo.
			File crop = answerPhoto(host, inPopup(i == 0 ? R.id.photo_pop_take : R.id.photo_pop_photos), i == 0);
			TestHost.idleUntil(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
			// Each upload must change the stored photo path.
			assertNotEquals(before, served("user_photo"));
			assertTrue(serves(served("user_photo"), crop));
			// Checked by identity: the head view must get a new drawable object.
			TestHost.idleUntil(() -> head.getDrawable() != shown);
		}
	}

	@Test
	public void changesThePasswordOnceTheOldOneIsRight() throws Exception {
		UserInfoActivity info = open();
		long left = TestHost.loopingThreads(); // 此前留在消息循环中的线程不计
		String login = "USERAPI.php?action=user_login&username=" + user.get("mobile_phone").getAsString() + "&password=";
		info.findViewById(R.id.mine_info_modify_pwd_rl).performClick();
		PwdModifyActivity modify = next(info, PwdModifyActivity.class);
		// Checks run in order: old password, new, repeat, then match. A mismatch also clears the
		// repeat field.
		assertEquals("请输入旧密码！", click(modify, R.id.mine_modify_pwd_ok_btn));
		type(modify, R.id.mine_modify_pwd_old_et, "info02");
		assertEquals("请输入新密码！", click(modify, R.id.mine_modify_pwd_ok_btn));
		// "&", "#" and "+" must survive URL encoding; the login below sends them as %26, %23 and
		// %2B.
		type(modify, R.id.mine_modify_pwd_new_et, "a&b#1+");
		assertEquals("请再次输入新密码！", click(modify, R.id.mine_modify_pwd_ok_btn));
		type(modify, R.id.mine_modify_pwd_new2_et, "new004");
		assertEquals("两次密码不一致！", click(modify, R.id.mine_modify_pwd_ok_btn));
		assertEquals("", text(modify, R.id.mine_modify_pwd_new2_et));
		// 旧密码由服务器检查
		type(modify, R.id.mine_modify_pwd_new2_et, "a&b#1+");
		// The wrong old password passes every local check and is refused only by the server.
		assertEquals("原密码错误", click(modify, R.id.mine_modify_pwd_ok_btn));
		type(modify, R.id.mine_modify_pwd_old_et, "info01");
		assertEquals("密码修改成功", click(modify, R.id.mine_modify_pwd_ok_btn));
		TestHost.idleUntil(modify::isFinishing);
		assertEquals(left, TestHost.loopingThreads());
		// Afterwards the new password logs in and the old one is rejected.
		assertEquals("登录成功", server(login + "a%26b%231%2B").get("msg").getAsString());
		assertEquals("用户名或密码错误", server(login + "info01").get("msg").getAsString());
	}
}
