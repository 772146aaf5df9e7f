package com.velralio.ninewine.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.activity.MainActivity;
import com.velralio.ninewine.util.HttpUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The user's side of the 我的 tests: fresh users, the 我的 tab, typing and tapping, the SMS code, the camera. */
public final class MineHost {

	private MineHost() {
	}

	public static String phone() {
		return String.format("139%08d", System.nanoTime() / 1000 % 100000000);
	}

	/** A user registered at the stand-in (its user data) */
	public static JsonObject freshUser(String password) {
		String p = phone();
		String code = server("USERAPI.php?action=sendcode&mobile=" + p).get("msg").getAsString();
		return server("USERAPI.php?action=user_register&user_name=" + p + "&password=" + password + "&mobile=" + p + "&name=" + p + "&code=" + code)
				.getAsJsonObject("data");
	}

	public static JsonObject server(String path) {
		TestHost.startServer();
		try {
			return JsonParser.parseString(HttpUtil.executeGet("http://shop.example/appapi/" + path)).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** MainActivity, the user (if any) logged in, on tab 我的账号 */
	public static ActivityController<MainActivity> mine(String phone, String password) {
		TestHost.startServer();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		if (phone != null) {
			TestHost.logIn(main.get(), phone, password);
		}
		MainActivity.tabhostFt.setCurrentTabByTag("我的账号");
		settle();
		return main;
	}

	/** Idles past the screens' short delays */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** The activity that the tap started, built from its intent */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static View inPopup(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps, then answers the toast that the tap brings */
	public static String click(Activity a, int id) {
		return click(a.findViewById(id));
	}

	public static String click(View v) {
		ShadowToast.reset();
		v.performClick();
		TestHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The code that the stand-in sent: it answers it in place of an SMS, and the app logs it */
	public static String smsCode() {
		TestHost.idleUntil(() -> ShadowLog.getLogsForTag("test").stream().anyMatch(l -> l.msg.startsWith("msg==")));
		return ShadowLog.getLogsForTag("test").stream().filter(l -> l.msg.startsWith("msg==")).findFirst().get().msg.substring(5);
	}

	/** The camera (or the gallery), then the crop screen answer the tap on item with JPEG pictures; answers the cropped file */
	public static File answerPhoto(Activity host, View item, boolean camera) throws Exception {
		Robolectric.setupContentProvider(Media.class, "media");
		item.performClick();
		IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, asked.intent.getAction());
		Uri shot = camera ? asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : Uri.fromFile(new File(host.getCacheDir(), "g.jpg"));
		jpeg(shot, 640, camera ? 0x8b1a1a : 0x1a5e8b);
		shadowOf(host).receiveResult(asked.intent, Activity.RESULT_OK, camera ? null : new Intent().setData(shot));
		IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP|" + shot.getPath(), crop.intent.getAction() + "|" + crop.intent.getData().getPath());
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		jpeg(out, crop.intent.getIntExtra("outputX", 0), ImageIO.read(new File(shot.getPath())).getRGB(0, 0));
		shadowOf(host).receiveResult(crop.intent, Activity.RESULT_OK, null);
		return new File(out.getPath());
	}

	private static void jpeg(Uri to, int size, int rgb) throws Exception {
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, size, size);
		ImageIO.write(img, "jpg", new File(to.getPath()));
	}

	/** Whether url serves just what the file holds */
	public static boolean serves(String url, File file) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return Arrays.equals(in.readAllBytes(), Files.readAllBytes(file.toPath()));
		}
	}

	/** The device's media provider, as far as MediaStore.scanFile asks it: the scanned file's Uri */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		@Override
		public boolean onCreate() { return true; }
		@Override
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override
		public String getType(Uri u) { return null; }
		@Override
		public Uri insert(Uri u, ContentValues v) { return null; }
		@Override
		public int delete(Uri u, String s, String[] a) { return 0; }
		@Override
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}
