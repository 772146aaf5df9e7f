/*
 * Tests SearchActivity: hot words loaded into the header HorizontalListView, the empty-input
 * toast, searching by hot word, typed text or history, and the history that is kept in the
 * "history" preference. Each search starts PromotionMainActivity with the word as its "title"
 * extra, and reopening SearchActivity shows the stored words newest first. The history ListView
 * counts two rows beyond the words, and the newest word sits at position 1. The second test checks
 * how the history is capped and how repeats are handled.
 */
package com.velralio.ninewine.home.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.velralio.ninewine.R;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.activity.MainActivity;
import com.velralio.ninewine.entity.Good;
import com.velralio.ninewine.util.PreferenceUtils;
import com.velralio.ninewine.view.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Test
	public void searchesByHotWordAndTypedTextAndKeepsTheHistory() throws Exception {
		TestHost.startServer();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestHost.idleUntil(() -> main.findViewById(R.id.titlebar_search_content_tv).hasOnClickListeners());
		main.findViewById(R.id.titlebar_search_content_tv).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		// The count of looping threads is taken before SearchActivity is built and compared after
		// the hot words load, so the load must leave no extra thread behind.
		long left = TestHost.loopingThreads();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
		HorizontalListView hot = (HorizontalListView) search.findViewById(R.id.search_header_hlv);
		TestHost.idleUntil(() -> hot.getAdapter() != null);
		// The hot-word header holds 8 words, with "干红" at index 1.
		assertEquals(8, hot.getAdapter().getCount());
		assertEquals("干红", hot.getAdapter().getItem(1));
		assertEquals(left, TestHost.loopingThreads());

		// 空的搜索只提示
		search.findViewById(R.id.search_ok_tv).performClick();
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());

		// Tapping a hot word searches for it at once and stores it in the history.
		hot.performItemClick(null, 1, 1);
		assertEquals("干红", shadowOf(search).getNextStartedActivity().getStringExtra("title"));
		((EditText) search.findViewById(R.id.search_content_et)).setText("赤水坊");
		search.findViewById(R.id.search_ok_tv).performClick();
		Intent results = shadowOf(search).getNextStartedActivity();
		assertEquals(PromotionMainActivity.class.getName(), results.getComponent().getClassName());
		assertEquals("赤水坊", results.getStringExtra("title"));

		PromotionMainActivity list = Robolectric.buildActivity(PromotionMainActivity.class, results).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.product_main_lv);
		// The wait is for the first rows to arrive, and the exact count of 4 is then asserted on
		// its own.
		TestHost.idleUntil(() -> lv.getCount() > 0);
		assertEquals(4, lv.getCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(true, ((Good) lv.getItemAtPosition(i)).getGoods_name().startsWith("赤水坊"));
		}

		// 再次进入：历史在，最新的在前，点历史再搜；清空后没有了
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
		ListView history = (ListView) again.findViewById(R.id.search_history_lv);
		assertEquals(2 + 2, history.getCount());
		assertEquals("赤水坊", history.getItemAtPosition(1));
		assertEquals("干红", history.getItemAtPosition(2));
		history.performItemClick(null, 2, 2);
		assertEquals("干红", shadowOf(again).getNextStartedActivity().getStringExtra("title"));
		again.findViewById(R.id.search_footer_btn).performClick();
		assertEquals(2, history.getCount());
		// The default "x" shows that clearing writes an empty string rather than removing the key,
		// and that leaves only the 2 non-word rows.
		assertEquals("", PreferenceUtils.getPrefString(again, "history", "x"));
	}

	@Test
	public void historyKeepsTheFiveNewestWithoutRepeats() {
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
		SearchActivity search = controller.get();
		EditText content = (EditText) search.findViewById(R.id.search_content_et);
		for (String word : new String[] { "a", "b", "c", "d", "e", "c", "f", "g" }) {
			content.setText(word);
			search.findViewById(R.id.search_ok_tv).performClick();
			// 结果页打开又返回
			controller.pause().stop().restart().start().resume();
		}
		assertEquals("g,f,e,d,c", PreferenceUtils.getPrefString(search, "history", ""));
		ListView history = (ListView) search.findViewById(R.id.search_history_lv);
		assertEquals(5 + 2, history.getCount());
		assertEquals("g", history.getItemAtPosition(1));
		// Position 5 is the oldest of the five kept words.
		assertEquals("c", history.getItemAtPosition(5));
	}
}
