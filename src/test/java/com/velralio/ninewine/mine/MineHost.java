package com.velralio.ninewine.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.activity.MainActivity;
import com.velralio.ninewine.util.HttpUtil;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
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

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks, then waits for the toast it brings */
	public static String click(Activity a, int id) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		TestHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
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
