package com.velralio.ninewine.mine.activity;

import static com.velralio.ninewine.mine.MineHost.click;
import static com.velralio.ninewine.mine.MineHost.next;
import static com.velralio.ninewine.mine.MineHost.text;
import static com.velralio.ninewine.mine.MineHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.velralio.ninewine.R;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.activity.MainActivity;
import com.velralio.ninewine.mine.MineHost;
import com.velralio.ninewine.util.UserUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

	private JsonObject user;

	private UserInfoActivity open() {
		user = MineHost.freshUser("info01");
		MainActivity main = MineHost.mine(user.get("mobile_phone").getAsString(), "info01").get();
		main.findViewById(R.id.mine_userinfo_rl).performClick();
		return next(main, UserInfoActivity.class);
	}

	private String served(String field) {
		return MineHost.server("USERAPI.php?action=user_view&user_id=" + user.get("user_id").getAsString()).getAsJsonObject("data")
				.get(field).getAsString();
	}

	/** 昵称或邮箱：编辑页改好后把结果交回个人信息页 */
	private void edit(UserInfoActivity info, int row, String title, String value) {
		info.findViewById(row).performClick();
		ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(title, started.intent.getStringExtra("title"));
		UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class, started.intent).setup().get();
		type(edit, R.id.mine_userinfo_edit_et, value);
		assertEquals(title + "修改成功！", click(edit, R.id.mine_userinfo_edit_ok_btn));
		TestHost.idleUntil(edit::isFinishing);
		shadowOf(info).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	@Test
	public void editsNicknameEmailSexAndBirthday() {
		UserInfoActivity info = open();
		String phone = user.get("mobile_phone").getAsString();
		assertEquals(phone, text(info, R.id.mine_info_nick_tv));
		assertEquals(phone, text(info, R.id.mine_info_tel_tv));
		assertEquals("保密", text(info, R.id.mine_info_sex_tv));
		edit(info, R.id.mine_info_nickname_rl, "昵称", "小李");
		assertEquals("小李", text(info, R.id.mine_info_nick_tv));
		edit(info, R.id.mine_info_email_rl, "邮箱", "li@shop.example");
		assertEquals("li@shop.example", text(info, R.id.mine_info_email_tv));
		assertEquals("小李", served("name"));
		assertEquals("li@shop.example", served("email"));
		info.findViewById(R.id.mine_info_sex_rl).performClick();
		assertEquals("性别修改成功！", click(MineHost.inPopup(R.id.sex_pop_female)));
		assertEquals("女", text(info, R.id.mine_info_sex_tv));
		assertEquals("女", served("sex"));
		// 本地用户随之刷新，之后的修改不会改回旧值
		TestHost.idleUntil(() -> new UserUtil(info).getUser().getSex().equals("女"));
		info.findViewById(R.id.mine_info_birthday_rl).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(1995, 4, 20);
		assertEquals("生日修改成功！", click(picker.getButton(DialogInterface.BUTTON_POSITIVE)));
		assertEquals("1995-5-20", text(info, R.id.mine_info_birthday_tv));
		assertEquals("1995-5-20", served("birthday"));
		assertEquals("小李|li@shop.example|女", served("name") + "|" + served("email") + "|" + served("sex"));
	}

	@Test
	public void uploadsAHeadPhotoTakenOrPickedAndShowsIt() throws Exception {
		UserInfoActivity info = open();
		ImageView head = (ImageView) info.findViewById(R.id.mine_info_head_iv);
		for (int from : new int[] { R.id.photo_pop_take, R.id.photo_pop_photos }) {
			String before = served("user_photo");
			Object shown = head.getDrawable();
			ShadowToast.reset();
			info.findViewById(R.id.mine_info_head_rl).performClick();
			File crop = MineHost.answerPhoto(info, MineHost.inPopup(from), from == R.id.photo_pop_take);
			TestHost.idleUntil(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
			assertNotEquals(before, served("user_photo"));
			assertTrue(MineHost.serves(served("user_photo"), crop));
			TestHost.idleUntil(() -> head.getDrawable() != shown);
		}
	}
}
