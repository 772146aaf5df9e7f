package com.velralio.ninewine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velralio.ninewine.util.HttpUtil;
import com.velralio.ninewine.util.UserUtil;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The host's part for tests and the start: the shop server stand-in, and the main looper idled until the app's answers arrive.
 */
public final class TestHost {

	private TestHost() {
	}

	public static void startServer() {
		try {
			shop.ShopServer.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Logs the seed account in as LoginActivity does: the stored user comes from the app's UserUtil. */
	public static void logIn(Activity activity) {
		logIn(activity, "13800138000", "123456");
	}

	public static void logIn(Activity activity, String phone, String password) {
		try {
			JsonObject answer = JsonParser.parseString(HttpUtil.executeGet(
					"http://shop.example/appapi/USERAPI.php?action=user_login&username=" + phone + "&password=" + password))
					.getAsJsonObject();
			new UserUtil(activity).getUserInfo(answer.getAsJsonObject("data").get("user_id").getAsString(), 1);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		idleUntil(() -> !new UserUtil(activity).getUser().getUser_id().isEmpty());
	}

	/** Idles the main looper until the condition holds; fails after 15 s. */
	public static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Threads that the app's own code keeps in Looper.loop(), counted once the count has held for 200 ms */
	public static long loopingThreads() throws InterruptedException {
		long n = -1;
		for (int same = 0; same < 10;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			long now = Thread.getAllStackTraces().values().stream().filter(f -> Arrays.stream(f).anyMatch(e -> e.getClassName().equals("android.os.Looper")
					&& e.getMethodName().endsWith("loop")) && Arrays.stream(f).anyMatch(e -> e.getClassName().startsWith("com.velralio."))).count();
			same = now == n ? same + 1 : 0;
			n = now;
		}
		return n;
	}

	/** The shop server stand-in's data, held in the sandbox that started the server */
	public static Object serverData() throws Exception {
		java.lang.reflect.Field db = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("HTTP-Dispatcher")).findFirst().get()
				.getContextClassLoader().loadClass("shop.ShopServer").getDeclaredField("db");
		db.setAccessible(true);
		return db.get(null);
	}

	/** Answers the named field of object, first setting it to value unless value is null */
	public static Object field(Object object, String name, Object value) throws Exception {
		java.lang.reflect.Field f = object.getClass().getDeclaredField(name);
		f.setAccessible(true);
		Object old = f.get(object);
		if (value != null) {
			f.set(object, value);
		}
		return old;
	}
}
