package com.velralio.ninewine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.view.View;
import android.widget.TextView;

import com.velralio.ninewine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsWithFourTabsAndTheHelpDrawer() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Robolectric's TabHost keeps the tab specs itself
		ShadowTabHost tabs = shadowOf(MainActivity.tabhostFt);
		for (String name : new String[] { "首页", "分类", "购物车", "我的账号" }) {
			View indicator = shadowOf(tabs.getSpecByTag(name)).getIndicatorAsView();
			TextView label = (TextView) indicator.findViewById(R.id.main_bottom_tabbar_tv);
			assertEquals(name, label.getText().toString());
		}
		ListView help = (ListView) activity.findViewById(R.id.slidingmenu_lv);
		assertTrue(help.getAdapter().getCount() > 0);
		assertEquals("购物流程", help.getAdapter().getItem(0));
	}
}
