/*
 * Opens the contact page from the home category grid and checks its title, its version text and
 * the intent behind each row. openContact is package-visible, and MyDriverActivityTest uses it to
 * reach the driver booking page through the same path. The driver row depends on login state:
 * logged out it starts LoginActivity, and after TestHost.logIn it starts MyDriverActivity.
 */
package com.velralio.ninewine.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.velralio.ninewine.R;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.activity.LoginActivity;
import com.velralio.ninewine.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeContactActivityTest {

	@BeforeClass
	public static void server() {
		TestHost.startServer();
	}

	/** 首页分类的第8项: 联系我们 */
	static HomeContactActivity openContact(MainActivity main) {
		GridView categories = (GridView) main.findViewById(R.id.home_category_gv);
		// Waits for all eight category cells to exist, because the click passes the eighth child
		// view.
		TestHost.idleUntil(() -> categories.getChildCount() == 8);
		categories.performItemClick(categories.getChildAt(7), 7, 7);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(HomeContactActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(HomeContactActivity.class, intent).setup().get();
	}

	private static Intent click(HomeContactActivity contact, int id) {
		contact.findViewById(id).performClick();
		// Each click consumes one started intent, so every assert sees only the intent its own
		// click produced.
		return shadowOf(contact).getNextStartedActivity();
	}

	@Test
	public void contactShowsTheVersionDialsOpensTheDriverAndTheStoreAddress() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeContactActivity contact = openContact(main);
		assertEquals("联系我们", ((TextView) contact.findViewById(R.id.titlebar_title_tv)).getText().toString());
		// 清单里的 versionName
		assertEquals("V1.0", ((TextView) contact.findViewById(R.id.home_contact_version_tv)).getText().toString());
		// Both phone rows produce ACTION_DIAL with a tel: URI. Nothing is placed as a call.
		Intent dial = click(contact, R.id.home_contact_custom_rl);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0000-0000000", dial.getDataString());
		dial = click(contact, R.id.home_contact_join_rl);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10000000000", dial.getDataString());
		// 代驾: 未登录先登录, 登录后进我要代驾
		assertEquals(LoginActivity.class.getName(), click(contact, R.id.home_contact_drive_rl).getComponent().getClassName());
		// Logs in on the same activity, so the next click on the same row takes the logged-in
		// branch.
		TestHost.logIn(contact);
		assertEquals(MyDriverActivity.class.getName(), click(contact, R.id.home_contact_drive_rl).getComponent().getClassName());
		Intent map = click(contact, R.id.home_contact_address_rl);
		assertEquals(MapAddressActivity.class.getName(), map.getComponent().getClassName());
		// The map page is built from the intent it was started with, and shows its title and the
		// store address text.
		MapAddressActivity address = Robolectric.buildActivity(MapAddressActivity.class, map).setup().get();
		assertEquals("门店地址", ((TextView) address.findViewById(R.id.titlebar_title_tv)).getText().toString());
		assertEquals("福建省福州市鼓楼区五一北路168号", ((TextView) address.findViewById(R.id.map_address_tv)).getText().toString());
	}
}
