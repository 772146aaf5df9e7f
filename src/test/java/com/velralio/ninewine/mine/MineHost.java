package com.velralio.ninewine.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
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
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The user's side of the 我的 jobs: fresh users at the stand-in, the 我的 tab, typing, the next screen, the SMS code. */
public final class MineHost {

	private MineHost() {
	}

	/** An unused phone number (13x, 11 digits) */
	public static String phone() {
		return String.format("139%08d", System.nanoTime() / 1000 % 100000000);
	}

	/** A user registered at the stand-in, answers its user_view data */
	public static JsonObject freshUser(String password) {
		String phone = phone();
		return server("USERAPI.php?action=user_register&user_name=" + phone + "&password=" + password + "&mobile=" + phone
				+ "&name=" + phone).getAsJsonObject("data");
	}

	/** What the stand-in answers (the envelope) */
	public static JsonObject server(String path) {
		TestHost.startServer();
		try {
			return JsonParser.parseString(HttpUtil.executeGet("http://shop.example/appapi/" + path)).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** MainActivity started, the user (if any) logged in, tab 我的账号 shown once its delayed texts are set */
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

	/** Idles the main looper past the screens' short delays */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** The activity that the click started, built from its intent */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** A view of the pop-up window shown last */
	public static View inPopup(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks, then waits for the toast it brings */
	public static String click(Activity a, int id) {
		return click(a.findViewById(id));
	}

	public static String click(View v) {
		ShadowToast.reset();
		v.performClick();
		TestHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The device's part of a head photo: the camera (or gallery) and the crop screen answer the requests that a tap on
	 * the photo pop-up's item starts from host with JPEG pictures. Answers the cropped file.
	 */
	public static File answerPhoto(Activity host, View popupItem, boolean camera) {
		try {
			if (camera) {
				Robolectric.setupContentProvider(Media.class, "media");
			}
			popupItem.performClick();
			ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
			Intent answer = null;
			Uri shot;
			if (camera) {
				assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
				shot = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			} else {
				assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
				shot = Uri.fromFile(new File(host.getCacheDir(), "gallery.jpg"));
				answer = new Intent().setData(shot);
			}
			jpeg(shot, 640, camera ? 0x8b1a1a : 0x1a5e8b);
			shadowOf(host).receiveResult(asked.intent, Activity.RESULT_OK, answer);
			// 裁剪：把这张图缩成 outputX 见方
			ShadowActivity.IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
			assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
			assertEquals(shot.getPath(), crop.intent.getData().getPath());
			jpeg(crop.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getIntExtra("outputX", 0),
					ImageIO.read(new File(shot.getPath())).getRGB(0, 0));
			shadowOf(host).receiveResult(crop.intent, Activity.RESULT_OK, null);
			return new File(crop.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Whether the file at url holds just what the file holds */
	public static boolean serves(String url, File file) {
		try (InputStream in = new URL(url).openStream()) {
			return Arrays.equals(in.readAllBytes(), Files.readAllBytes(file.toPath()));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void jpeg(Uri to, int size, int rgb) throws IOException {
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, size, size);
		ImageIO.write(img, "jpg", new File(to.getPath()));
	}

	/** The device's media provider, as far as MediaStore.scanFile needs it: the scanned file's Uri */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The code that the stand-in sent (in place of the SMS, the app logs it) */
	public static String smsCode() {
		TestHost.idleUntil(() -> ShadowLog.getLogsForTag("test").stream().anyMatch(l -> l.msg.startsWith("msg==")));
		String code = null;
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("test")) {
			code = l.msg.startsWith("msg==") ? l.msg.substring(5) : code;
		}
		return code;
	}
}
