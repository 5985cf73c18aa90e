package com.lorlania.meifeng;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Shared setup: the stub shop server on this machine, and waiting for its answers on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	public static final String VERIFIED = "13800000001", NEW_USER = "13800000002", PASSWORD = "123456";
	static final String BASE = ShopServer.start();

	static {
		System.setProperty("meifeng.baseUrl", BASE);
	}

	@Before
	public void resetServer() {
		ShopServer.reset();
	}

	/** Idles the main looper until the condition holds (answers come back on it), at most 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a new toast and returns it. */
	public static String nextToast() {
		int before = ShadowToast.shownToastCount();
		waitFor(() -> ShadowToast.shownToastCount() > before);
		return toast();
	}

	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	public static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent());
	}

	/** Logs in over HTTP as the app does and stores the token where every request reads it. */
	public static String loginAs(String mobile) throws Exception {
		JSONObject answer = post("index/Login", "mobile=" + mobile + "&password=" + PASSWORD);
		String token = answer.getJSONObject("msg").getString("token");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("token", token).commit();
		return token;
	}

	/** A direct call to the stub server, for preparing or checking its state. */
	public static JSONObject post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	public static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** The texts that a person sees on the screen, in order. */
	public static List<String> visibleTexts(Activity a) {
		List<String> texts = new ArrayList<>();
		collect(a.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
		}
	}

	public static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}
