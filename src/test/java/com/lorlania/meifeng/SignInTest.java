/*
 * Drives the sign-in screens through Robolectric against ShopServer: form checks and server errors
 * on login, where a successful login leads depending on identity, what ends up in preferences and
 * as the JPush alias, registration and password reset with SMS codes read from ShopServer, and how
 * DebugInterface routes answers. Each test opens its own activity and reads results from toasts,
 * started intents and PreferenceUtil. The helpers for typing, clicking, waiting and opening come
 * from AppTest.
 */
package com.lorlania.meifeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lorlania.meifeng.activity.AuthenticationActivity;
import com.lorlania.meifeng.activity.ForgetPasswordsActivity;
import com.lorlania.meifeng.activity.ForgetPasswordsNextActivity;
import com.lorlania.meifeng.activity.HomePageActivity;
import com.lorlania.meifeng.activity.SignupActivity;
import com.lorlania.meifeng.base.DebugInterface;
import com.lorlania.meifeng.interfaces.CallBackJSON;
import com.lorlania.meifeng.utils.PreferenceUtil;

import java.time.Duration;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Log in, register, forgot password. */
public class SignInTest extends AppTest {
	/**
	 * Must not be registered yet: index/SendSms without a type refuses a known number, and the
	 * registration test signs this number up.
	 */
	static final String NEWCOMER = "13912345678";

	@Test
	public void loginChecksTheFormThenTheServer() {
		// Form checks come before any request: empty number, bad format, then empty password. None
		// of them stores the number.
		LoginActivity a = login("", PASSWORD);
		assertEquals("请输入手机号", toast());
		type(a, R.id.fet_login_username, "12345");
		click(a, R.id.fb_login_login);
		assertEquals("手机号格式不正确", toast());
		type(a, R.id.fet_login_username, VERIFIED);
		type(a, R.id.fet_login_passwords, "");
		click(a, R.id.fb_login_login);
		assertEquals("请输入密码", toast());
		assertNull(PreferenceUtil.getStringValue(app(), "usernumber"));

		// A well-formed login with the wrong password reaches index/Login, whose 密码错误 answer shows
		// as a toast and again stores nothing.
		login(VERIFIED, "654321");
		assertEquals("密码错误", nextToast());
		assertNull(PreferenceUtil.getStringValue(app(), "usernumber"));
	}

	@Test
	public void verifiedAccountLogsInToHomeAndIsRemembered() {
		LoginActivity a = login(VERIFIED, PASSWORD);
		// The login answer arrives asynchronously, so the test waits until the activity finishes
		// before checking the started screen and the saved values.
		waitFor(a::isFinishing);
		started(a, HomePageActivity.class);
		assertTrue(PreferenceUtil.getBooleanValue(app(), "islogin"));
		assertFalse(PreferenceUtil.getStringValue(app(), "token").isEmpty());
		assertEquals("1", PreferenceUtil.getStringValue(app(), "order_send"));
		// The JPush stub records the alias in setAliasAndTags, so the test waits until it is set
		// before comparing.
		waitFor(() -> JPushInterface.alias != null);
		assertEquals("1000", JPushInterface.alias);

		// The number is remembered, the password neither kept nor filled in.
		assertNull(PreferenceUtil.getStringValue(app(), "userpassword"));
		LoginActivity next = open(LoginActivity.class);
		assertEquals(VERIFIED, text(next, R.id.fet_login_username));
		assertEquals("", text(next, R.id.fet_login_passwords));
	}

	@Test
	public void accountWithoutIdentityGoesToAuthentication() {
		// The login still finishes for this account but leads to AuthenticationActivity and leaves
		// islogin false.
		LoginActivity a = login(NEW_USER, PASSWORD);
		waitFor(a::isFinishing);
		started(a, AuthenticationActivity.class);
		assertFalse(PreferenceUtil.getBooleanValue(app(), "islogin"));
	}

	@Test
	public void loginLinksAndBackTwiceLeaves() {
		LoginActivity a = open(LoginActivity.class);
		Intent forget = opens(a, R.id.tv_btn_login_forget_passwords, ForgetPasswordsActivity.class);
		// title_type 0 opens the reset screen as 忘记密码 and 1 opens it as 修改密码, as the two password
		// tests show.
		assertEquals("0", forget.getStringExtra("title_type"));
		TextView reg = a.findViewById(R.id.tv_btn_login_reg);
		Spanned coloured = (Spanned) reg.getText();
		// The registration link must colour just 立即注册 with the accent colour, checked through the
		// first ForegroundColorSpan in its text.
		ForegroundColorSpan span = coloured.getSpans(0, coloured.length(), ForegroundColorSpan.class)[0];
		assertEquals("立即注册", coloured.subSequence(coloured.getSpanStart(span), coloured.getSpanEnd(span)).toString());
		assertEquals(a.getResources().getColor(R.color.accent), span.getForegroundColor());
		reg.performClick();
		started(a, SignupActivity.class);

		// The first back press only warns with a toast and keeps the screen; the second finishes
		// it.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出「百变家」", toast());
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void registerWithSmsCodeThenLogIn() {
		SignupActivity a = open(SignupActivity.class);
		type(a, R.id.fet_signup_username, NEWCOMER);
		TextView send = a.findViewById(R.id.tv_btn_signup_send_code);
		CharSequence label = send.getText();
		send.performClick();
		waitFor(() -> ShopServer.smsCode(NEWCOMER) != null);
		waitFor(() -> !send.isEnabled());
		// Sending the code disables the button; 61 seconds of looper time must bring back both the
		// enabled state and the original label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(send.isEnabled());
		assertEquals(label, send.getText());

		// The right code is read from ShopServer, where index/SendSms keeps a random six-digit
		// string per number.
		type(a, R.id.fet_signup_code, ShopServer.smsCode(NEWCOMER));
		type(a, R.id.fet_signup_passwords, "abcdef");
		// abcdef against abcdeg tests the confirmation check; the code is the right one here, so
		// only the mismatch can fail.
		type(a, R.id.fet_signup_passwords_input_again, "abcdeg");
		click(a, R.id.fb_signup_sure);
		assertEquals("两次输入的密码不一致!", toast());

		type(a, R.id.fet_signup_passwords_input_again, "abcdef");
		// Picks a code that is surely wrong: 000000, or 111111 when the sent code happens to be
		// 000000, so index/Reg answers 验证码错误 and the screen stays open.
		type(a, R.id.fet_signup_code, "000000".equals(ShopServer.smsCode(NEWCOMER)) ? "111111" : "000000");
		click(a, R.id.fb_signup_sure);
		assertEquals("验证码错误", nextToast());
		assertFalse(a.isFinishing());

		type(a, R.id.fet_signup_code, ShopServer.smsCode(NEWCOMER));
		click(a, R.id.fb_signup_sure);
		assertEquals("注册成功", nextToast());
		assertTrue(a.isFinishing());
		started(a, LoginActivity.class);

		// An account made by index/Reg has an empty idcard_number, so logging in with it leads to
		// AuthenticationActivity.
		LoginActivity l = login(NEWCOMER, "abcdef");
		waitFor(l::isFinishing);
		started(l, AuthenticationActivity.class);
	}

	@Test
	public void forgotPasswordSetsANewOne() throws Exception {
		ForgetPasswordsActivity a = open(ForgetPasswordsActivity.class, new Intent().putExtra("title_type", "0"));
		assertEquals("忘记密码", text(a, R.id.include_title_text));
		type(a, R.id.fet_forget_passwords_phone, VERIFIED);
		click(a, R.id.tv_btn_forget_passwords_send_code);
		waitFor(() -> ShopServer.smsCode(VERIFIED) != null);
		type(a, R.id.fet_forget_passwords_code, ShopServer.smsCode(VERIFIED));
		// Five characters are refused with the screen's own message; the server's message for a
		// short password has no 数!.
		type(a, R.id.fet_forget_passwords_new_passwords, "12345");
		click(a, R.id.fb_forget_passwords_next_or_sure);
		assertEquals("新密码不能少于6位数!", toast());

		type(a, R.id.fet_forget_passwords_new_passwords, "newpass");
		click(a, R.id.fb_forget_passwords_next_or_sure);
		waitFor(a::isFinishing);
		started(a, LoginActivity.class);
		// Checks the server directly: the new password now logs in with code 200 and the old one
		// no longer does.
		assertEquals("200", post("index/Login", "mobile=" + VERIFIED + "&password=newpass").getString("code"));
		assertFalse("200".equals(post("index/Login", "mobile=" + VERIFIED + "&password=" + PASSWORD).getString("code")));
	}

	@Test
	public void changePasswordFromSettingsAnswers273() throws Exception {
		// Asks for a reset code directly (type 1, which needs a registered number), so the code
		// field can be filled without the screen's send button.
		post("index/SendSms", "mobile=" + VERIFIED + "&type=1");
		ForgetPasswordsActivity a = open(ForgetPasswordsActivity.class, new Intent().putExtra("title_type", "1"));
		assertEquals("修改密码", text(a, R.id.include_title_text));
		type(a, R.id.fet_forget_passwords_phone, VERIFIED);
		type(a, R.id.fet_forget_passwords_code, ShopServer.smsCode(VERIFIED));
		type(a, R.id.fet_forget_passwords_new_passwords, "newpass");
		click(a, R.id.fb_forget_passwords_next_or_sure);
		waitFor(a::isFinishing);
		// In 修改密码 mode, success ends the screen with result code 273.
		assertEquals(273, shadowOf(a).getResultCode());
	}

	@Test
	public void nextScreenChecksBothPasswords() {
		ForgetPasswordsNextActivity a = open(ForgetPasswordsNextActivity.class);
		type(a, R.id.fet_forget_passwords_new_passwords, "123");
		type(a, R.id.fet_forget_passwords_new_passwords_input_again, "123");
		// The length check comes first: 123 is refused for its length although both fields match,
		// then 1234567 against 123 fails the match.
		click(a, R.id.fb_forget_passwords_sure);
		assertEquals("新密码不能少于6位数!", toast());
		type(a, R.id.fet_forget_passwords_new_passwords, "1234567");
		click(a, R.id.fb_forget_passwords_sure);
		assertEquals("两次密码输入不一致!", toast());
		type(a, R.id.fet_forget_passwords_new_passwords_input_again, "1234567");
		click(a, R.id.fb_forget_passwords_sure);
		assertEquals("修改成功", toast());
	}

	/** DebugInterface: no network, or no JSON answer, only shows a toast; the code picks success or failure. */
	@Test
	public void requestsRouteByNetworkAnswerAndCode() {
		LoginActivity a = open(LoginActivity.class);
		String[] seen = new String[1];
		CallBackJSON record = new CallBackJSON() {
			@Override
			public void onSuccess(JSONObject json) {
				seen[0] = "success";
			}

			@Override
			public void onFailure(JSONObject json) {
				seen[0] = "failure " + json.optString("code");
			}
		};
		DebugInterface di = new DebugInterface(a.aq, a);
		// An image URL answers with something that is not JSON, and DebugInterface only shows
		// 访问失败.
		di.getBackstageData(new HashMap<>(), null, BASE.replace("/api/", "/img/x.png"), record);
		assertEquals("访问失败", nextToast());
		HashMap<String, Object> sms = new HashMap<>();
		sms.put("mobile", NEWCOMER);
		// index/SendSms answers with code 0 and a message. getData counts that as success, while
		// getBackstageData passes it to onFailure with the code. NEWCOMER stays unregistered, so
		// the second call is accepted too.
		di.getData(sms, null, BASE + "index/SendSms", record);
		waitFor(() -> seen[0] != null);
		assertEquals("success", seen[0]);
		seen[0] = null;
		di.getBackstageData(sms, null, BASE + "index/SendSms", record);
		waitFor(() -> seen[0] != null);
		assertEquals("failure 0", seen[0]);

		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the login shows exactly one toast and no token is stored.
		shadowOf(cm).setActiveNetworkInfo(null);
		int toasts = ShadowToast.shownToastCount();
		login(VERIFIED, PASSWORD);
		assertEquals("网络异常!请检查网络!", nextToast());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertNull(PreferenceUtil.getStringValue(app(), "token"));
	}
}
