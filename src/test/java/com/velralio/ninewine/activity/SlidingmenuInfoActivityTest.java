/*
 * Checks that help topics open SlidingmenuInfoActivity with their title and that its WebView loads
 * a page headed by that title from the test shop server. Topics are reached from the right-side
 * drawer, the mine tab's about row after a login, the points screen's help link and the voucher
 * screen's title bar; the second test opens each title directly. The server is started once for
 * the class, and assertArticle is the check both tests share.
 */
package com.velralio.ninewine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.velralio.ninewine.R;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.mine.activity.MyIntegralActivity;
import com.velralio.ninewine.mine.activity.VoucherActivity;
import com.velralio.ninewine.util.HttpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidingmenuInfoActivityTest {

	@BeforeClass
	public static void server() {
		// One server start serves both tests.
		TestHost.startServer();
	}

	/** 从屏幕右边缘向左拖动 */
	static void swipeFromRightEdge(Activity activity) {
		// The events go to the decor view as one drag that starts 5 px inside the right edge at
		// mid-height and moves 150 px left over 100 ms.
		View decor = activity.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		float x = decor.getWidth() - 5, y = decor.getHeight() / 2f;
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 150, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 150, y, 0));
	}

	/** 打开帮助页：标题栏显示标题，网页是替身服务器上同名的文章 */
	private static void assertArticle(Intent intent, String title) throws Exception {
		assertEquals(SlidingmenuInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(title, intent.getStringExtra("title"));
		// The info screen is built from the intent as delivered, so its title bar and WebView
		// reflect the real extras.
		SlidingmenuInfoActivity info = Robolectric.buildActivity(SlidingmenuInfoActivity.class, intent).setup().get();
		assertEquals(title, ((TextView) info.findViewById(R.id.titlebar_title_tv)).getText().toString());
		String url = shadowOf((WebView) info.findViewById(R.id.product_parameter_wv)).getLastLoadedUrl();
		// The URL the WebView last loaded is fetched again and must hold an h3 heading equal to
		// the title; the URL doubles as the failure message.
		assertTrue(url, HttpUtil.executeGet(url).contains("<h3>" + title + "</h3>"));
	}

	@Test
	public void helpTopicsOpenTheirArticlesFromTheDrawerMineAndTheHelpLinks() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView topics = (ListView) main.findViewById(R.id.slidingmenu_lv);
		assertTrue(!topics.isShown());
		swipeFromRightEdge(main);
		assertTrue(topics.isShown());
		for (int position : new int[] { 1, 5 }) {
			// Rows 1 and 5 stand for 联系我们 and 预约配送; each started intent is taken off the queue
			// before the next click.
			topics.performItemClick(topics.getChildAt(position), position, position);
			assertArticle(shadowOf(main).getNextStartedActivity(), position == 1 ? "联系我们" : "预约配送");
		}
		// 我的 → 关于我们: 先登录
		MainActivity.tabhostFt.setCurrentTabByTag("我的账号");
		// The mine tab builds its views after the switch, so the about row is waited for.
		TestHost.idleUntil(() -> main.findViewById(R.id.mine_about_rl) != null);
		main.findViewById(R.id.mine_about_rl).performClick();
		// With no stored user the about row starts LoginActivity instead; after TestHost.logIn
		// stores the seed user the same click opens the article.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		TestHost.logIn(main);
		main.findViewById(R.id.mine_about_rl).performClick();
		assertArticle(shadowOf(main).getNextStartedActivity(), "关于我们");
		// 积分 → 积分使用帮助, 优惠券 → 标题栏右边 → 优惠券使用帮助
		main.findViewById(R.id.mine_integral_tv).performClick();
		// The points and voucher screens are built from the intents the mine tab started, so their
		// help links run with real extras.
		MyIntegralActivity integral = Robolectric.buildActivity(MyIntegralActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		integral.findViewById(R.id.mine_integral_help_tv).performClick();
		assertArticle(shadowOf(integral).getNextStartedActivity(), "积分使用帮助");
		main.findViewById(R.id.mine_voucher_rl).performClick();
		VoucherActivity voucher = Robolectric.buildActivity(VoucherActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		TextView help = (TextView) voucher.findViewById(R.id.titlebar_right_tv);
		assertEquals("使用帮助", help.getText().toString());
		help.performClick();
		assertArticle(shadowOf(voucher).getNextStartedActivity(), "优惠券使用帮助");
	}

	@Test
	public void everyHelpTitleLoadsTheArticleOfThatTitle() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView topics = (ListView) main.findViewById(R.id.slidingmenu_lv);
		// The three titles reachable only from the mine screens are joined with the drawer's
		// topics.
		List<String> titles = new ArrayList<String>(Arrays.asList("关于我们", "积分使用帮助", "优惠券使用帮助"));
		for (int i = 0; i < topics.getAdapter().getCount(); i++) {
			titles.add((String) topics.getAdapter().getItem(i));
		}
		// Counting distinct titles catches a topic listed twice, which would leave the total short
		// of 18.
		assertEquals(18, new HashSet<String>(titles).size());
		for (String title : titles) {
			assertArticle(new Intent(main, SlidingmenuInfoActivity.class).putExtra("title", title), title);
		}
	}
}
