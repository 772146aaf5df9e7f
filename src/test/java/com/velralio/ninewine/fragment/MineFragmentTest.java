/*
 * Drives the account tab's update check, the shared-text intents and the logged-in head image
 * through a Robolectric-built MainActivity against the test server that TestHost starts once per
 * class. openMine builds the activity, switches the tab host to the account tab and waits until
 * the update row exists, so every click comes after that wait. The update tests follow one chain:
 * a row click, then the offer dialog, then its confirm button, then either a progress notification
 * and an install intent or a failure toast. One test calls VersionUtils directly to check which
 * installed version names lead to an offer.
 */
package com.velralio.ninewine.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.velralio.ninewine.R;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.activity.MainActivity;
import com.velralio.ninewine.mine.MineHost;
import com.velralio.ninewine.products.activity.ProductsDetailActivity;
import com.velralio.ninewine.util.VersionUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

	@BeforeClass
	public static void server() {
		// Runs once for the whole class, before any activity is built, because every test depends
		// on server answers.
		TestHost.startServer();
	}

	private static MainActivity openMine() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// tabhostFt is static, so the tab switch reaches the activity that was just built without
		// a reference to it.
		MainActivity.tabhostFt.setCurrentTabByTag("我的账号");
		// The tab's views are inflated after the switch, so the update row can be null until the
		// looper has run.
		TestHost.idleUntil(() -> main.findViewById(R.id.mine_update_rl) != null);
		return main;
	}

	@Test
	public void newerVersionIsOfferedDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
		MainActivity main = openMine();
		main.findViewById(R.id.mine_update_rl).performClick();
		TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("更新提醒", ((TextView) offer.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals("发现新版本:1.1,是否下载更新? ", ((TextView) offer.findViewById(R.id.dialog_tip)).getText().toString());
		offer.findViewById(R.id.dialog_confirm_btn).performClick();
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification and its RemoteViews are captured right after the confirm click, while
		// the download is still running. After the install intent appears, the manager holds no
		// notification.
		Notification downloading = shadowOf(notifications).getNotification(0);
		RemoteViews progress = downloading.contentView;
		// The install activity starts only after the file is written, so waiting for it means the
		// download has finished.
		TestHost.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		// 下载中通知显示进度, 下完后撤掉
		View shown = progress.apply(main, null);
		// Applying the captured RemoteViews shows the last state written into them. The progress
		// reads 99% and not 100% because that is the last update before the notification is
		// removed.
		assertEquals("NineWine.apk 正在下载...", ((TextView) shown.findViewById(R.id.download_name_tv)).getText().toString());
		assertEquals("99%", ((TextView) shown.findViewById(R.id.download_progress_tv)).getText().toString());
		assertEquals(99, ((ProgressBar) shown.findViewById(R.id.download_progressbar)).getProgress());
		assertEquals(0, shadowOf(notifications).size());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("NineWine.apk", apk.getName());
		// The saved file must match the server's 1.1 package byte for byte, so a truncated or
		// partly written download fails here.
		try (InputStream in = new URL("http://shop.example/download/NineWine-1.1.apk").openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
	}

	/** 下载失败后再检查更新，仍提示新版本 */
	@Test
	public void afterAFailedDownloadTheUpdateIsOfferedAgain() throws Exception {
		// The server's "apk" path is pointed at a file that does not exist, so every download
		// fails. The old value returned by field is written back in the finally block so that
		// later tests see the server unchanged.
		Object db = TestHost.serverData();
		Object apk = TestHost.field(db, "apk", "/download/none.apk");
		try {
			MainActivity main = openMine();
			for (int i = 0; i < 2; i++) {
				// The toast from the previous round would satisfy the wait at once, so it is
				// cleared before each round.
				ShadowToast.reset();
				main.findViewById(R.id.mine_update_rl).performClick();
				// prompt() returns only the app's own dialog while it is showing. The second round
				// proves the offer comes back after a failure.
				TestHost.idleUntil(() -> ShoppingCartFragmentTest.prompt() != null);
				ShoppingCartFragmentTest.prompt().findViewById(R.id.dialog_confirm_btn).performClick();
				TestHost.idleUntil(() -> "网络出错,下载失败!".equals(ShadowToast.getTextOfLatestToast()));
			}
		} finally {
			TestHost.field(db, "apk", apk);
		}
	}

	/** 登录后的头像在线程里取来，线程随后结束 */
	@Test
	public void theLoggedInHeadIsFetchedByAThreadThatEnds() throws Exception {
		// Counts the looping threads before login, so that equal counts afterwards show the
		// head-fetching thread did not stay alive.
		long left = TestHost.loopingThreads();
		MainActivity main = MineHost.mine("13800138000", "123456").get();
		TestHost.idleUntil(() -> ((ImageView) main.findViewById(R.id.mine_head_iv)).getDrawable() != null);
		assertEquals(left, TestHost.loopingThreads());
	}

	/** 已装的版本与替身服务器的 1.1 逐段按数字比较 */
	@Test
	public void onlyAVersionNewerByItsNumberedPartsIsOffered() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Editing the package manager's own PackageInfo changes the installed version name that
		// getLastVersion reads.
		PackageInfo installed = shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName());
		// Each pair holds an installed version name and the expected arg2, where 1 means 1.1 is
		// offered. Comparison is by number in each dotted part: "1.0.9" gives 1,0 against 1,1, so
		// it is offered, while "1.09" and "1.10" give 9 and 10 against 1, so they are not offered.
		String[][] cases = { { "1.0", "1" }, { "1.0.9", "1" }, { "0.9.9", "1" }, { "1.1", "0" }, { "1.1.0", "0" }, { "1.09", "0" }, { "1.10", "0" },
				{ "2", "0" } };
		for (String[] c : cases) {
			installed.versionName = c[0];
			Message[] answer = new Message[1];
			VersionUtils.getLastVersion(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					// Looper recycles a message after handleMessage returns, so a copy is kept for
					// the later asserts.
					answer[0] = Message.obtain(msg);
				}
			}, main);
			TestHost.idleUntil(() -> answer[0] != null);
			assertEquals(1, answer[0].what);
			assertEquals(0, answer[0].arg1);
			// The version name is used as the failure message, so a failure names the case that
			// broke.
			assertEquals(c[0], Integer.parseInt(c[1]), answer[0].arg2);
		}
	}

	/**
	 * Both share buttons wrap an ACTION_SEND intent in a chooser. The subject is fixed, and the
	 * text is the given sentence followed by a space and the download link.
	 */
	private static void assertShared(Intent chooser, String text) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("九号酒窖", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(text + " http://a.app.qq.com/o/simple.jsp?pkgname=com.velralio.ninewine", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareFromAGoodsDetailAndFromMineHandsTitleAndTextToTheChooser() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView promotions = (GridView) main.findViewById(R.id.home_promotion_recommend_hlv);
		// The item click needs at least two promotion entries, because it targets position 1.
		TestHost.idleUntil(() -> promotions.getAdapter() != null && promotions.getAdapter().getCount() > 1);
		promotions.performItemClick(null, 1, 1);
		ProductsDetailActivity detail = Robolectric.buildActivity(ProductsDetailActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		TextView name = (TextView) detail.findViewById(R.id.product_detail_name_tv);
		TestHost.idleUntil(() -> name.getText().length() > 0);
		detail.findViewById(R.id.titlebar_right_iv).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.pop_detail_share_tv).performClick();
		// The detail page's text ends with a full stop after the link, and the account tab's text
		// does not. Each assert pins its own wording.
		assertShared(shadowOf(detail).getNextStartedActivity(),
				"我在用云杉网APP订购自己喜爱的酒水，20分钟到货。下载地址：http://a.app.qq.com/o/simple.jsp?pkgname=com.velralio.ninewine。");
		MainActivity.tabhostFt.setCurrentTabByTag("我的账号");
		TestHost.idleUntil(() -> main.findViewById(R.id.mine_share_rl) != null);
		main.findViewById(R.id.mine_share_rl).performClick();
		assertShared(shadowOf(main).getNextStartedActivity(),
				"我在用玖酒网APP订购自己喜爱的酒水，20分钟到货。下载地址：http://a.app.qq.com/o/simple.jsp?pkgname=com.velralio.ninewine");
	}
}
