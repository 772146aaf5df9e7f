package com.velralio.ninewine.fragment;

import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.velralio.ninewine.R;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.activity.MainActivity;
import com.velralio.ninewine.mine.MineHost;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

	@Test
	public void headPhotoFromMineIsUploadedAndShown() {
		JsonObject user = MineHost.freshUser("head01");
		MainActivity main = MineHost.mine(user.get("mobile_phone").getAsString(), "head01").get();
		ImageView head = (ImageView) main.findViewById(R.id.mine_head_iv);
		head.performClick();
		File crop = MineHost.answerPhoto(main, MineHost.inPopup(R.id.photo_pop_photos), false);
		TestHost.idleUntil(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
		String photo = MineHost.server("USERAPI.php?action=user_view&user_id=" + user.get("user_id").getAsString())
				.getAsJsonObject("data").get("user_photo").getAsString();
		assertTrue(MineHost.serves(photo, crop));
		TestHost.idleUntil(() -> head.getDrawable() != null);
	}
}
