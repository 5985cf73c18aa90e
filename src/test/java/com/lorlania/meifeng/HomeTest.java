/*
 * Robolectric tests that drive Home and the screens it leads to against the stub shop server, each
 * test starting from a reset server. Most tests open Home through the home helper, which logs in
 * over HTTP and waits until the member's phone number appears. They then click views, send
 * broadcasts or pull lists, and wait for toasts, badge text or row counts. Server state is changed
 * or read with direct posts, so a test can tell whether a screen really reloaded. Paged lists are
 * checked as first page, next page, then a pull-down back to the first page.
 */
package com.lorlania.meifeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlania.meifeng.activity.BankCardsActivity;
import com.lorlania.meifeng.activity.BondActivity;
import com.lorlania.meifeng.activity.CertificateListActivity;
import com.lorlania.meifeng.activity.ConstructionConfirmationActivity;
import com.lorlania.meifeng.activity.CustomerServiceActivity;
import com.lorlania.meifeng.activity.EvaluationManagementActivity;
import com.lorlania.meifeng.activity.ForgetPasswordsActivity;
import com.lorlania.meifeng.activity.HomePageActivity;
import com.lorlania.meifeng.activity.MailBoxActivity;
import com.lorlania.meifeng.activity.ModifyAuthenticationActivity;
import com.lorlania.meifeng.activity.ModifyDataActivity;
import com.lorlania.meifeng.activity.OrderListActivity;
import com.lorlania.meifeng.activity.OrderReminderActivity;
import com.lorlania.meifeng.activity.SettingActivity;
import com.lorlania.meifeng.activity.TodayIncomeActivity;
import com.lorlania.meifeng.activity.WebViewActivity;
import com.lorlania.meifeng.activity.WithdrawalsActivity;
import com.lorlania.meifeng.utils.PreferenceUtil;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopServer;

/** Home, the mail badge and mailbox, push messages, settings, after-sale service and comment replies. */
public class HomeTest extends AppTest {

	@Test
	public void homeShowsTheMemberAndSwitchesOrderTaking() throws Exception {
		HomePageActivity home = home(VERIFIED);
		assertEquals("张师傅", text(home, R.id.tv_hp_username));
		assertEquals("(已认证)", text(home, R.id.tv_hp_authentication_status));
		assertEquals("湖北省武汉市洪山区", text(home, R.id.tv_hp_location));
		// Both amounts are shown with a ¥ sign and two decimals.
		assertEquals("¥2060.00", text(home, R.id.tv_hp_income_today));
		assertEquals("¥3000.00", text(home, R.id.tv_hp_income));
		assertEquals("(19)", text(home, R.id.tv_hp_order_count));
		assertEquals(R.mipmap.hp_work_on, icon(home));
		ImageView avatar = home.findViewById(R.id.iv_hp_head_pic);
		// waitForPictures lets the clock run, because the avatar is handed over only after a
		// delay; a width of 200 means the downloaded picture, not a placeholder.
		waitForPictures(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 200);

		// Each tap flips order taking; the toast, the icon and the server's "sale" field ("2" off,
		// "1" on) are checked together.
		click(home, R.id.cb_hp_orders_status);
		assertEquals("已停止接单", nextToast());
		assertEquals(R.mipmap.hp_work_off, icon(home));
		assertEquals("2", memberIndex().getString("sale"));
		click(home, R.id.cb_hp_orders_status);
		assertEquals("已开始接单", nextToast());
		assertEquals(R.mipmap.hp_work_on, icon(home));
		assertEquals("1", memberIndex().getString("sale"));

		// Pull-down, and the bond page's result 1, reload Home with what the server now holds.
		post("user/OrderTaking", "token=" + token() + "&type=2");
		pull(home.findViewById(R.id.sc_home), true);
		// The state was changed only on the server, so the icon can turn only through the reload
		// the pull starts.
		waitFor(() -> icon(home) == R.mipmap.hp_work_off);
		Intent bond = opens(home, R.id.tv_hp_bond, BondActivity.class);
		post("user/OrderTaking", "token=" + token() + "&type=1");
		// Result code 1 stands for the bond page coming back; Home must then fetch the "1" just
		// posted.
		shadowOf(home).receiveResult(bond, 1, null);
		waitFor(() -> icon(home) == R.mipmap.hp_work_on);
	}

	@Test
	public void homeEntriesOpenTheirScreens() throws Exception {
		HomePageActivity home = home(VERIFIED);
		int[] orders = {R.id.rl_hp_orders, R.id.tv_hp_reservation_scale, R.id.tv_hp_pending_construction,
				R.id.tv_hp_under_construction, R.id.tv_hp_complete};
		for (int i = 0; i < orders.length; i++) {
			// Each order entry passes its place in the array as order_type, "0" to "4".
			assertEquals(String.valueOf(i), opens(home, orders[i], OrderListActivity.class).getStringExtra("order_type"));
		}
		opens(home, R.id.ll_hp_income_today, TodayIncomeActivity.class);
		opens(home, R.id.tv_hp_balance, TodayIncomeActivity.class);
		opens(home, R.id.tv_hp_bank_card, BankCardsActivity.class);
		opens(home, R.id.tv_hp_evaluation_management, EvaluationManagementActivity.class);
		opens(home, R.id.tv_hp_qualification_management, CertificateListActivity.class);
		opens(home, R.id.tv_hp_after_sale_service, CustomerServiceActivity.class);
		// Withdrawals from Home pass type "2".
		assertEquals("2", opens(home, R.id.tv_hp_withdrawals, WithdrawalsActivity.class).getStringExtra("type"));
		opens(home, R.id.iv_hp_setting, SettingActivity.class);
	}

	@Test
	public void homeRules() throws Exception {
		// A member who is not verified yet, with order taking off.
		HomePageActivity home = home(NEW_USER);
		assertEquals("(未认证)", text(home, R.id.tv_hp_authentication_status));
		assertEquals(R.mipmap.hp_work_off, icon(home));
		// A refused call (the session is gone) changes neither the icon nor the mail badge.
		badge(home, 2);
		// Resetting the server drops the session, so the stored token is refused from here on.
		ShopServer.reset();
		click(home, R.id.cb_hp_orders_status);
		assertEquals("请重新登录", nextToast());
		assertEquals(R.mipmap.hp_work_off, icon(home));
		click(home, R.id.iv_hp_mail);
		assertEquals("请重新登录", nextToast());
		assertEquals("2", badgeText(home));
		// A refused mail tap starts no screen.
		assertNull(nextStarted(home));
		// A closed Home no longer listens for the mail count.
		Intent count = new Intent("android.intent.action.NumberBroacastReceiver");
		// Receivers are counted before a second Home is set up and destroyed; an equal count
		// afterwards means it unregistered on destroy.
		int listening = shadowOf(app()).getReceiversForIntent(count).size();
		Robolectric.buildActivity(HomePageActivity.class).setup().destroy();
		assertEquals(listening, shadowOf(app()).getReceiversForIntent(count).size());
	}

	@Test
	public void mailBadgeOpensTheMailboxAndItsLists() throws Exception {
		HomePageActivity home = home(VERIFIED);
		// The badge is hidden until a count arrives.
		assertNull(badgeText(home));
		badge(home, 3);
		assertEquals("3", badgeText(home));
		// The server reports 5 while the badge shows 3: the badge follows the broadcast, not the
		// server.
		assertEquals("5", post("user/MsgList", "token=" + token()).getJSONObject("msg").getString("nums"));

		click(home, R.id.iv_hp_mail);
		// The badge hides once the mailbox is tapped.
		waitFor(() -> badgeText(home) == null);
		// The mailbox is opened with the intent Home started, so it gets the same extras.
		MailBoxActivity mail = open(MailBoxActivity.class, nextStarted(home));
		waitFor(() -> text(mail, R.id.tv_mailbox_content).length() > 0);
		assertEquals("0", text(mail, R.id.tv_mailbox_circle_num));
		assertEquals("平台公告第7期：请按时完成施工并上传照片", text(mail, R.id.tv_mailbox_content));
		assertEquals("订单提醒：卫生间防水翻新", text(mail, R.id.tv_mailbox_order_content));
		assertTrue(text(mail, R.id.tv_mailbox_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		click(mail, R.id.ll_mailbox_system_push);
		OrderReminderActivity system = open(OrderReminderActivity.class, nextStarted(mail));
		assertEquals("系统推送", text(system, R.id.include_title_text));
		PullToRefreshListView list = system.findViewById(R.id.ptrlv_list_order_reminder);
		// The first page holds 5 messages and the next page 2 more, so 7 in all; the third pull
		// finds nothing and toasts.
		waitFor(() -> rows(list) == 5);
		// Rows of system push hide the bottom part that order-reminder rows show.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.ll_bottom).getVisibility());
		pull(list, false);
		waitFor(() -> rows(list) == 7);
		assertEquals("平台公告第1期：请按时完成施工并上传照片", text(row(list, 6), R.id.item_tv_content));
		pull(list, false);
		assertEquals("暂无更多的数据!", nextToast());
		pull(list, true);
		waitFor(() -> rows(list) == 5);

		click(mail, R.id.ll_mailbox_order_reminder);
		OrderReminderActivity orders = open(OrderReminderActivity.class, nextStarted(mail));
		assertEquals("订单提醒", text(orders, R.id.include_title_text));
		PullToRefreshListView list2 = orders.findViewById(R.id.ptrlv_list_order_reminder);
		waitFor(() -> rows(list2) == 5);
		View first = row(list2, 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.ll_bottom).getVisibility());
		assertEquals("李女士", text(first, R.id.item_tv_customer_name));
		pull(list2, false);
		waitFor(() -> rows(list2) == 6);
		// A buyer without pictures shows the placeholders, not a recycled row's pictures. A failed next
		// page ends its spinner and is asked for again.
		for (int id : new int[]{R.id.item_civ_customer_head, R.id.item_iv_order_shop_pic})
			assertEquals(R.mipmap.ic_placeholder, shadowOf(((ImageView) row(list2, 5).findViewById(id)).getDrawable()).getCreatedFromResId());
		pull(list2, true);
		waitFor(() -> rows(list2) == 5);
		// A bad token makes the next page fail.
		PreferenceUtil.setStringValue(orders, "token", "x");
		pull(list2, false);
		assertEquals("请重新登录", nextToast());
		loginAs(VERIFIED);
		// The same pull asks again for the page that failed, so the count reaches 6 only if the
		// failure was not taken as loaded.
		pull(list2, false);
		waitFor(() -> rows(list2) == 6);

		// A member with no messages yet: the previews come without a time, and show no date.
		loginAs(NEW_USER);
		MailBoxActivity none = open(MailBoxActivity.class);
		waitFor(() -> text(none, R.id.tv_mailbox_content).length() > 0);
		assertEquals("", text(none, R.id.tv_mailbox_order_date));
	}

	@Test
	public void pushMessagesSetTheBadgeAndOpenTheOrder() throws Exception {
		HomePageActivity home = home(VERIFIED);
		// A received message carries the count as JSON under the push extra.
		app().sendBroadcast(push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"num\":4}"));
		waitFor(() -> "4".equals(badgeText(home)));

		// Opening a notification clears the badge and opens the order named in the payload.
		app().sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"orderid\":\"1000\"}"));
		waitFor(() -> badgeText(home) == null);
		// The start is read from the application, since no activity starts it here.
		Intent opened = shadowOf(app()).getNextStartedActivity();
		assertEquals(ConstructionConfirmationActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("1000", opened.getStringExtra("order_id"));
		// Without the payload, or with one that is not JSON, nothing happens.
		app().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app().getPackageName()).putExtra("x", 1));
		app().sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED, "orderid=1000"));
		// The main looper is idled so both broadcasts are handled before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void settingsFollowTheReminderSwitchAndLogOut() throws Exception {
		HomePageActivity home = home(VERIFIED);
		// These are stored before settings opens, because its check boxes are read from them.
		PreferenceUtil.setStringValue(app(), "order_send", "1");
		PreferenceUtil.setBooleanValue(app(), "islogin", true);
		click(home, R.id.iv_hp_setting);
		Intent settingIntent = nextStarted(home);
		SettingActivity setting = open(SettingActivity.class, settingIntent);
		assertEquals("1.0", text(setting, R.id.cb_setting_version_num));
		CheckBox remind = setting.findViewById(R.id.cb_setting_order_remind_push);
		assertTrue(remind.isChecked());
		assertTrue(((CheckBox) setting.findViewById(R.id.cb_setting_system_push)).isChecked());
		remind.performClick();
		assertEquals("订单提醒已关闭", nextToast());
		// Switching the reminder off stores "2" locally and on the server, checked through the
		// answer of a fresh login.
		assertEquals("2", PreferenceUtil.getStringValue(app(), "order_send"));
		assertEquals("2", post("index/Login", "mobile=" + VERIFIED + "&password=" + PASSWORD).getJSONObject("msg").getString("order_send"));
		// A new settings screen reads the stored "2" and shows both boxes off.
		SettingActivity again = open(SettingActivity.class);
		assertFalse(((CheckBox) again.findViewById(R.id.cb_setting_order_remind_push)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.cb_setting_system_push)).isChecked());
		// A changed password (result 273) closes settings with 273 too; Home ends the session
		// and the next start opens Login.
		Intent password = opens(again, R.id.rl_setting_modify_passwords, ForgetPasswordsActivity.class);
		assertEquals("1", password.getStringExtra("title_type"));
		shadowOf(again).receiveResult(password, 273, null);
		assertTrue(again.isFinishing());
		assertEquals(273, shadowOf(again).getResultCode());
		shadowOf(home).receiveResult(settingIntent, 273, null);
		// Ending the session leaves an empty token.
		assertEquals("", PreferenceUtil.getStringValue(app(), "token"));
		started(home, LoginActivity.class);
		assertTrue(home.isFinishing());
		// The launcher now goes to Login.
		assertEquals(LoginActivity.class, StartTest.launch().getClass());

		// The first settings screen, still open, is used for the remaining entries.
		opens(setting, R.id.rl_setting_modify_data, ModifyDataActivity.class);
		opens(setting, R.id.rl_setting_modify_authentication, ModifyAuthenticationActivity.class);
		Intent about = opens(setting, R.id.tv_setting_about_us, WebViewActivity.class);
		WebViewActivity web = open(WebViewActivity.class, about);
		assertEquals("关于我们", text(web, R.id.include_title_text));
		// The web page loads the url passed in the intent.
		assertEquals(about.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.wv_web_view)).getLastLoadedUrl());

		// Cancel keeps the member in; confirm logs out with 273 as above.
		click(setting, R.id.fb_setting_logout);
		Dialog exit = ShadowDialog.getLatestDialog();
		// Cancel only closes the dialog.
		click(exit, R.id.dialog_tv_exit_cancel);
		assertFalse(exit.isShowing());
		assertFalse(setting.isFinishing());
		click(setting, R.id.fb_setting_logout);
		click(ShadowDialog.getLatestDialog(), R.id.dialog_tv_exit_make_sure);
		assertTrue(setting.isFinishing());
		assertEquals(273, shadowOf(setting).getResultCode());
	}

	@Test
	public void afterSaleServiceListsPageByPage() throws Exception {
		loginAs(VERIFIED);
		CustomerServiceActivity service = open(CustomerServiceActivity.class);
		PullToRefreshListView list = service.findViewById(R.id.ptrlv_bond_list);
		// Five rows on the first page and one more on the next; the pull-down goes back to five.
		waitFor(() -> rows(list) == 5);
		View first = row(list, 0);
		assertEquals("墙面有少量掉漆，需要补刷", text(first, R.id.item_tv_cs_info));
		// The order id is shown after a label, as digits only.
		assertTrue(text(first, R.id.item_tv_cs_order_id).matches("订单号:\\d+"));
		assertEquals("13900000015", text(first, R.id.item_tv_cs_mobile));
		pull(list, false);
		waitFor(() -> rows(list) == 6);
		pull(list, true);
		waitFor(() -> rows(list) == 5);
	}

	@Test
	public void commentsGetRepliesAndEditedReplies() throws Exception {
		loginAs(VERIFIED);
		EvaluationManagementActivity comments = open(EvaluationManagementActivity.class);
		PullToRefreshListView list = comments.findViewById(R.id.ptrlv_eva_manage);
		waitFor(() -> rows(list) == 5);
		// A reply after paging reloads from page 1. The last comment's reply field is an empty array: no reply.
		pull(list, false);
		waitFor(() -> rows(list) == 6);
		// Row 5 is the last comment, which has no reply, so it offers a plain reply.
		assertEquals("回复", text(row(list, 5), R.id.item_tv_reply));
		View replied = row(list, 0);
		// A comment that has a reply shows it inside the row and offers to edit it.
		assertEquals("感谢您的认可，欢迎再次光临！", text(replied, R.id.tv_content_inside));
		assertEquals("修改回复", text(replied, R.id.item_tv_reply));
		View second = row(list, 1);
		assertEquals("回复", text(second, R.id.item_tv_reply));
		assertEquals("陈先生", text(second, R.id.item_tv_evaluation_name));
		assertTrue(text(second, R.id.item_tv_evaluation_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		ImageView stars = row(list, 2).findViewById(R.id.item_iv_evaluation_rating);
		// Picasso hands its pictures over in batches after a short delay.
		waitForPictures(() -> stars.getDrawable() != null);
		// Row 2's rating picture comes from the three-star resource.
		assertEquals(R.mipmap.comment_star3, shadowOf(((BitmapDrawable) stars.getDrawable()).getBitmap()).getCreatedFromResId());

		click(second, R.id.item_tv_reply);
		answer("谢谢，会继续努力");
		assertEquals("回复成功", nextToast());
		// After the reply the list is back to 5 rows, so it reloaded from page 1, and row 1 now
		// shows the reply.
		waitFor(() -> rows(list) == 5 && row(list, 1).findViewById(R.id.item_ll_content_inside).getVisibility() == View.VISIBLE);
		assertEquals("谢谢，会继续努力", text(row(list, 1), R.id.tv_content_inside));
		assertEquals("修改回复", text(row(list, 1), R.id.item_tv_reply));

		// So does an edit.
		pull(list, false);
		waitFor(() -> rows(list) == 6);
		click(row(list, 1), R.id.item_tv_reply);
		answer("已上门处理");
		assertEquals("修改成功", nextToast());
		waitFor(() -> rows(list) == 5 && "已上门处理".equals(text(row(list, 1), R.id.tv_content_inside)));
		// The server's comment 1 holds the edited reply under "next".
		assertEquals("已上门处理", comment(1).getJSONObject("next").getString("content"));

		// Cancel sends nothing; an empty reply is refused by the server.
		click(row(list, 2), R.id.item_tv_reply);
		Dialog d = ShadowDialog.getLatestDialog();
		type(d, R.id.dialog_et_deirectories_add_group_name, "不发送");
		// Cancel closes the dialog with the typed text unsent.
		click(d, R.id.dialog_tv_deirectories_add_group_cancel);
		click(row(list, 2), R.id.item_tv_reply);
		answer("");
		assertEquals("请填写回复内容", nextToast());
		// Neither the cancel nor the empty reply stored a reply on the server.
		assertFalse(comment(2).has("next"));

		pull(list, false);
		waitFor(() -> rows(list) == 6);
		// Rows shown again on scrolling show their own comment, with no reply where it has none.
		assertEquals("回复", text(row(list, 4), R.id.item_tv_reply));
		assertEquals(View.GONE, row(list, 4).findViewById(R.id.item_ll_content_inside).getVisibility());
		pull(list, false);
		// A pull past the last page toasts that there are no more comments.
		assertEquals("暂时没有评价!", nextToast());
	}

	// Helpers

	private static HomePageActivity home(String mobile) throws Exception {
		loginAs(mobile);
		HomePageActivity home = open(HomePageActivity.class);
		// The phone number appears only once the member data has arrived.
		waitFor(() -> text(home, R.id.tv_hp_phone).equals(mobile));
		return home;
	}

	private static JSONObject memberIndex() throws Exception {
		return post("user/MemberIndex", "token=" + token()).getJSONObject("msg");
	}

	/**
	 * Reads comment i straight from the server's list.
	 */
	private static JSONObject comment(int i) throws Exception {
		return post("user/CommentList", "token=" + token()).getJSONArray("msg").getJSONObject(i);
	}

	private static int icon(Activity home) {
		// The resource id that the order-taking button's current drawable was made from.
		return shadowOf(((ImageView) home.findViewById(R.id.cb_hp_orders_status)).getDrawable()).getCreatedFromResId();
	}

	private static void badge(Activity home, int num) {
		// Idling makes the receiver run before the caller checks the badge.
		home.sendBroadcast(new Intent("android.intent.action.NumberBroacastReceiver").putExtra("num", num));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The number on the mail icon's badge, or null while it is hidden. */
	private static String badgeText(Activity home) {
		ViewGroup box = (ViewGroup) home.findViewById(R.id.iv_hp_mail).getParent();
		// The badge is the second child of the mail icon's parent.
		TextView badge = (TextView) box.getChildAt(1);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
	}

	private static Intent push(String action, String extra) {
		// The package category and the JSON text under EXTRA_EXTRA are what the push broadcast
		// carries.
		return new Intent(action).addCategory(app().getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, extra);
	}

	/** Types into the open input dialog and confirms. */
	private static void answer(String text) {
		// The latest dialog is the reply dialog opened just before.
		Dialog d = ShadowDialog.getLatestDialog();
		type(d, R.id.dialog_et_deirectories_add_group_name, text);
		click(d, R.id.dialog_tv_deirectories_add_group_make_sure);
	}
}
