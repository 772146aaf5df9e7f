/*
 * Checks MainActivity at start-up and on the back key: the four bottom tabs carry their labels,
 * the right-side help drawer lists topics beginning with 购物流程, and back first closes an open
 * drawer, then warns once, then finishes.
 */
package com.velralio.ninewine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.ListView;
import android.view.View;
import android.widget.TextView;

import com.velralio.ninewine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsWithFourTabsAndTheHelpDrawer() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Robolectric's TabHost keeps the tab specs itself
		ShadowTabHost tabs = shadowOf(MainActivity.tabhostFt);
		for (String name : new String[] { "首页", "分类", "购物车", "我的账号" }) {
			// Each tab's indicator view holds the label TextView, whose text must equal the tag
			// its spec was registered under.
			View indicator = shadowOf(tabs.getSpecByTag(name)).getIndicatorAsView();
			TextView label = (TextView) indicator.findViewById(R.id.main_bottom_tabbar_tv);
			assertEquals(name, label.getText().toString());
		}
		ListView help = (ListView) activity.findViewById(R.id.slidingmenu_lv);
		assertTrue(help.getAdapter().getCount() > 0);
		assertEquals("购物流程", help.getAdapter().getItem(0));
	}

	@Test
	public void backClosesTheDrawerThenAsksOnceMoreThenFinishes() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View help = activity.findViewById(R.id.slidingmenu_lv);
		// The drawer is opened with the same right-edge drag the help-article tests use.
		SlidingmenuInfoActivityTest.swipeFromRightEdge(activity);
		assertTrue(help.isShown());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.dispatchKeyEvent(back);
		assertFalse(help.isShown());
		// The first back only closes the drawer, so the exit warning has not been shown yet.
		assertNotEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.dispatchKeyEvent(back);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.dispatchKeyEvent(back);
		assertTrue(activity.isFinishing());
	}
}
