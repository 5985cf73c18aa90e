/*
 * Checks where the app's start leads. launch plays the launcher intent into the splash, advances
 * the main looper two seconds, builds the activity the splash started and prints its visible
 * texts. Without a login the splash leads to LoginActivity; with islogin set it leads to
 * HomePageActivity showing the verified status.
 */
package com.lorlania.meifeng;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lorlania.meifeng.activity.HomePageActivity;
import com.lorlania.meifeng.activity.StartPageActivity;
import com.lorlania.meifeng.utils.PreferenceUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start (README): the launcher part, the 2-second splash, then the screen it opens, printed. */
public class StartTest extends AppTest {

	@Test
	public void splashOpensLoginThenHomeOnceLoggedIn() throws Exception {
		assertEquals(LoginActivity.class, launch().getClass());

		loginAs(VERIFIED);
		PreferenceUtil.setBooleanValue(app(), "islogin", true);
		Activity home = launch();
		assertEquals(HomePageActivity.class, home.getClass());
		assertEquals("(已认证)", text(home, R.id.tv_hp_authentication_status));
	}

	/** Plays the launcher intent, lets the splash run, and prints the screen that then shows. */
	static Activity launch() throws Exception {
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		StartPageActivity splash = Robolectric.buildActivity(StartPageActivity.class, launcher).setup().get();
		// Two seconds of looper time let the splash's start fire; if it starts nothing by then,
		// next is null and the lookup below throws.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<Activity> type = (Class<Activity>) Class.forName(next.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(type, next).setup().get();
		if (screen instanceof HomePageActivity) {
			// The home page fills in the phone number after a request, so the printout waits for
			// it.
			waitFor(() -> text(screen, R.id.tv_hp_phone).length() > 0);
		}
		System.out.println("Screen: " + type.getSimpleName() + "\n  " + String.join("\n  ", visibleTexts(screen)));
		return screen;
	}
}
