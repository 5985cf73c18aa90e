package com.lorlania.meifeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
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

	/** Waits until the condition holds, letting the clock run: layout passes happen and Picasso hands on its pictures. */
	public static void waitForPictures(BooleanSupplier condition) {
		waitFor(() -> {
			layout();
			return condition.getAsBoolean();
		});
	}

	/** Lets the clock run a little, so that layout passes and delayed deliveries happen. */
	public static void layout() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** The app under test. */
	public static Application app() {
		return RuntimeEnvironment.getApplication();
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
		return Robolectric.buildActivity(type, intent.setClass(app(), type)).setup().get();
	}

	public static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent());
	}

	/** Logs in over HTTP as the app does and stores the token where every request reads it. */
	public static String loginAs(String mobile) throws Exception {
		JSONObject answer = post("index/Login", "mobile=" + mobile + "&password=" + PASSWORD);
		String token = answer.getJSONObject("msg").getString("token");
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("token", token).commit();
		return token;
	}

	/** The token that the app (or loginAs) stored. */
	public static String token() {
		return PreferenceManager.getDefaultSharedPreferences(app()).getString("token", "");
	}

	/** Fills the login screen and taps its button, as a person logs in. */
	public static LoginActivity login(String mobile, String password) {
		LoginActivity a = open(LoginActivity.class);
		type(a, R.id.fet_login_username, mobile);
		type(a, R.id.fet_login_passwords, password);
		click(a, R.id.fb_login_login);
		return a;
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

	/** The texts that a person sees on the screen, in order. */
	public static List<String> visibleTexts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** The texts of the view's shown text views, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v.getVisibility() != View.VISIBLE) return out;
		if (v instanceof TextView && ((TextView) v).length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}

	/** The text of the text view with that id (under a view or on a screen). */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Types the text into the field with that id (under a view, on a screen or in a dialog). */
	public static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	public static void type(Activity a, int id, String text) {
		type(a.getWindow().getDecorView(), id, text);
	}

	public static void type(Dialog d, int id, String text) {
		type(d.getWindow().getDecorView(), id, text);
	}

	/** Clicks the view with that id (under a view, on a screen or in a dialog). */
	public static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	public static void click(Activity a, int id) {
		click(a.getWindow().getDecorView(), id);
	}

	public static void click(Dialog d, int id) {
		click(d.getWindow().getDecorView(), id);
	}

	public static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** The intent that the screen started next, checking that it opens that screen. */
	public static Intent started(Activity a, Class<?> screen) {
		Intent started = nextStarted(a);
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return started;
	}

	/** Clicks the view and returns the intent it started, checking its screen. */
	public static Intent opens(Activity a, int id, Class<?> screen) {
		click(a, id);
		return started(a, screen);
	}

	/** The data rows that a list holds (a pull-to-refresh list's loading header and footer left out). */
	public static int rows(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	public static int rows(PullToRefreshListView p) {
		return rows(p.getRefreshableView());
	}

	/** The shown view of data row i, scrolled into view (a list's loading header left out). */
	public static View row(AbsListView lv, int i) {
		int at = i + (lv instanceof ListView ? ((ListView) lv).getHeaderViewsCount() : 0);
		layout();
		lv.setSelection(at);
		layout();
		return lv.getChildAt(at - lv.getFirstVisiblePosition());
	}

	public static View row(PullToRefreshListView p, int i) {
		return row(p.getRefreshableView(), i);
	}

	/** Drags a finger down (reload) or up (next page) across the view, as a person pulls it, and checks it refreshes. */
	public static <T extends View> void pull(PullToRefreshBase<T> p, boolean down) {
		layout();
		if (p.getRefreshableView() instanceof ListView) {
			// Scrolled to the very top or end first, as a person does before pulling.
			ListView lv = (ListView) p.getRefreshableView();
			for (int i = 0; i < 100 && lv.canScrollList(down ? -1 : 1); i++) lv.scrollListBy(down ? -50 : 50);
			layout();
		}
		List<State> states = new ArrayList<>();
		p.setOnPullEventListener((view, state, direction) -> states.add(state));
		float x = p.getWidth() / 2f, y = p.getHeight() / 2f, d = down ? 20 : -20;
		long t = SystemClock.uptimeMillis();
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 50; i++) p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + i * d, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + 50 * d, 0));
		assertTrue(states.toString(), states.contains(State.REFRESHING));
	}
}
