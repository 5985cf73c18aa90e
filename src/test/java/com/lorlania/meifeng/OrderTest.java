/*
 * Exercises the order flows through the app's screens and checks the effect on the stub server by
 * posting to its user endpoints with the logged-in token. Orders are seeded with statuses 1 to 5,
 * whose labels and action groups are listed in LABELS and BUTTONS by status − 1. Screens are
 * chained as the app chains them: the intent an activity starts is opened as the next activity,
 * and its result code and intent are fed back through receiveResult. The helpers at the end read
 * orders from the server, open details, and drive the construction list's rows and their popup
 * selectors.
 */
package com.lorlania.meifeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlania.meifeng.activity.CancelOrderActivity;
import com.lorlania.meifeng.activity.ConstructionConfirmationActivity;
import com.lorlania.meifeng.activity.OrderDetailsActivity;
import com.lorlania.meifeng.activity.OrderListActivity;
import com.lorlania.meifeng.activity.UserEvaluationActivity;
import com.lorlania.meifeng.jpush.MyReceiver;
import com.lorlania.meifeng.utils.PreferenceUtil;
import com.lorlania.meifeng.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The order list, details, cancel, construction list, remind, complete and the buyer's comment. */
public class OrderTest extends AppTest {
	/**
	 * The action group each status shows, indexed by status − 1; a row must show exactly the one
	 * that matches its status.
	 */
	static final int[] BUTTONS = {R.id.ll_status_1, R.id.item_fb_remind_buyers, R.id.item_fb_construction_complete,
			R.id.item_fb_check_user_integral, R.id.item_fb_order_canceled};
	/**
	 * The status labels, indexed the same way, so status 5 (cancelled) is LABELS[4].
	 */
	static final String[] LABELS = {"准备服务", "等待买家付款", "施工确认", "完成", "订单已取消"};

	@Test
	public void orderListTabsPagesRowsAndTapToDetails() throws Exception {
		String token = loginAs(VERIFIED);
		OrderListActivity a = open(OrderListActivity.class, new Intent().putExtra("order_type", "0"));
		PullToRefreshListView lv = list(a);
		// order_type "0" lists every status, five orders per page and ten after one pull.
		waitFor(() -> rows(lv) == 5);
		pull(lv, false);
		waitFor(() -> rows(lv) == 10);
		// The seeded statuses of the newest ten orders: each row shows its label and only its buttons.
		int[] statuses = {1, 2, 3, 1, 4, 1, 5, 3, 4, 1};
		// Each row is checked against its status. Status 2 at row 1, for example, must show
		// LABELS[1] and have only BUTTONS[1] visible.
		for (int i = 0; i < 10; i++) {
			View r = row(lv, i);
			assertEquals(LABELS[statuses[i] - 1], text(r, R.id.item_tv_order_state));
			for (int b = 0; b < BUTTONS.length; b++)
				assertEquals(b == statuses[i] - 1, r.findViewById(BUTTONS[b]).getVisibility() == View.VISIBLE);
		}
		// An empty status filter lists the orders in the same order as this tab, so element 1
		// pairs with row 1.
		JSONObject o = orders(token, "").getJSONObject(1);
		View r = row(lv, 1);
		assertEquals(Arrays.asList("王先生", "等待买家付款", "NO." + o.getString("order_sn"), "客厅墙面刷漆",
				"预约时间:" + o.getString("service_time"), "湖北省\t武汉市\t武昌区\n" + o.getString("address"),
				"¥" + o.getString("price"), "提醒业主"), texts(r));

		// A tab change loads that status from page 1; pulling down reloads page 1 without doubling rows.
		click(a, R.id.rb_oeder_list_under_construction);
		// Three orders are under construction.
		waitFor(() -> rows(lv) == 3);
		pull(lv, true);
		// Waiting for the progress dialog to close before counting shows that the reload replaced
		// the rows: still 3, not 6.
		waitFor(() -> !a.pd.isShowing());
		assertEquals(3, rows(lv));
		for (int i = 0; i < 3; i++) assertEquals("施工确认", text(row(lv, i), R.id.item_tv_order_state));
		// Past the last page only a toast shows.
		pull(lv, false);
		assertEquals("暂时无项目!", nextToast());
		assertEquals(3, rows(lv));
		// A failed reload ends the pull and leaves the list empty; the next pull loads it again.
		PreferenceUtil.setStringValue(a, "token", "x");
		pull(lv, true);
		assertEquals("请重新登录", nextToast());
		assertEquals(0, rows(lv));
		PreferenceUtil.setStringValue(a, "token", token);
		pull(lv, true);
		waitFor(() -> rows(lv) == 3);

		// Positions count the list header first, so position 3 is data row 2, whose order_id must
		// match element 2 of the status-3 orders.
		lv.getRefreshableView().performItemClick(row(lv, 2), 3, 3);
		Intent details = started(a, OrderDetailsActivity.class);
		assertEquals(orders(token, "3").getJSONObject(2).getString("order_id"), details.getStringExtra("order_id"));

		// order_type picks the starting tab: "1" the first status, none the completed orders.
		OrderListActivity prepare = open(OrderListActivity.class, new Intent().putExtra("order_type", "1"));
		// order_type "1" checks the first status tab and loads five orders in that status.
		assertTrue(((RadioButton) prepare.findViewById(R.id.rb_oeder_list_reservation_scale)).isChecked());
		waitFor(() -> rows(list(prepare)) == 5 && "准备服务".equals(text(row(list(prepare), 4), R.id.item_tv_order_state)));
		OrderListActivity done = open(OrderListActivity.class);
		// With no order_type, the completed tab is the one checked.
		assertTrue(((RadioButton) done.findViewById(R.id.rb_oeder_list_complete)).isChecked());
		waitFor(() -> rows(list(done)) == 5 && "完成".equals(text(row(list(done), 4), R.id.item_tv_order_state)));
	}

	@Test
	public void detailsShowTheOrderAndExactlyTheButtonsOfItsStatus() throws Exception {
		String token = loginAs(VERIFIED);
		// Element 0 of the status-2 orders supplies the expected values.
		JSONObject o = orders(token, "2").getJSONObject(0);
		OrderDetailsActivity d = details(o);
		// The first two visible texts are skipped; the next ten run from the order number to the
		// address.
		assertEquals(Arrays.asList("NO." + o.getString("order_sn"), "客厅墙面刷漆", "预约时间:" + o.getString("service_time"),
				"¥3480.00", "业主：", "王先生", "13900000012", "地址：", "湖北省\t武汉市\t武昌区", o.getString("address")),
				visibleTexts(d).subList(2, 12));
		ListView lines = d.findViewById(R.id.lv_order_details_projects);
		// Each construction line shows name, cost, material, spec, quantity and unit price: 30 ×
		// 80.00 = 2400.00.
		assertEquals(2, lines.getCount());
		assertEquals(Arrays.asList("地面铺砖", "¥2400.00", "抛光砖", "600×600", "30㎡", "单价：80.00元/㎡"), texts(row(lines, 0)));
		assertEquals("吊顶", text(row(lines, 1), R.id.item_tv_order_details_construction_project));

		int[] buttons = {R.id.ll_status_details, R.id.item_fb_order_details_buyers, R.id.item_fb_order_details_construction_complete,
				R.id.item_fb_order_details_check_user_integral, R.id.item_fb_order_details_order_canceled};
		// An order without a picture opens too.
		details(orders(token, "1").getJSONObject(2));
		// Details use their own button ids but the same rule: an order in status s shows only
		// buttons[s − 1].
		for (int status = 1; status <= 5; status++) {
			OrderDetailsActivity s = details(orders(token, String.valueOf(status)).getJSONObject(0));
			for (int b = 0; b < buttons.length; b++)
				assertEquals(b == status - 1, s.findViewById(buttons[b]).getVisibility() == View.VISIBLE);
			if (status == 1) {
				// Only status 1 offers the construction list, and it receives that order's id.
				Intent next = opens(s, R.id.item_fb_order_details_construction_confirmation, ConstructionConfirmationActivity.class);
				assertEquals(orders(token, "1").getJSONObject(0).getString("order_id"), next.getStringExtra("order_id"));
			}
		}
	}

	@Test
	public void cancelFromTheListWithOneMarkedReason() throws Exception {
		String token = loginAs(VERIFIED);
		OrderListActivity a = open(OrderListActivity.class, new Intent().putExtra("order_type", "1"));
		PullToRefreshListView lv = list(a);
		waitFor(() -> rows(lv) == 5);
		// So does the cancel screen of an order and buyer without pictures.
		click(row(lv, 2), R.id.item_fb_cancel_order);
		// That cancel screen is only opened, to prove it loads.
		open(CancelOrderActivity.class, nextStarted(a));
		// Row 1 of the status-1 list is element 1 of the server's status-1 orders.
		JSONObject o = orders(token, "1").getJSONObject(1);
		click(row(lv, 1), R.id.item_fb_cancel_order);
		Intent start = nextStarted(a);
		CancelOrderActivity c = open(CancelOrderActivity.class, start);
		assertEquals(Arrays.asList("卧室吊顶", "陈先生", "预约时间:" + o.getString("service_time"), "¥0.00"),
				visibleTexts(c).subList(2, 6));

		GridView reasons = c.findViewById(R.id.gv_reason_cancel);
		// Reasons are single-choice: tapping 0 and then 2 leaves only item 2 drawn in white.
		reasons.performItemClick(null, 0, 0);
		reasons.performItemClick(null, 2, 2);
		for (int i = 0; i < 5; i++)
			assertEquals(i == 2, ((TextView) row(reasons, i)).getCurrentTextColor() == c.getResources().getColor(R.color.white));
		click(c, R.id.tv_btn_reason_cancel);
		assertEquals("订单已取消", nextToast());
		assertTrue(c.isFinishing());
		// Status becomes 5, cancelled, and the stored reason is the text of item 2.
		assertEquals("5", info(token, o).getString("sell_status"));
		assertEquals("临时有事", info(token, o).getString("cancel_content"));

		// Feeding the result back removes the cancelled row, 5 − 1 = 4 rows, and the server's new
		// element 1 now sits at row 1.
		shadowOf(a).receiveResult(start, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals(4, rows(lv));
		assertEquals(orders(token, "1").getJSONObject(1).getString("title"), text(row(lv, 1), R.id.item_tv_order_list_name));
	}

	@Test
	public void cancelFromDetailsWithOtherReasonTyped() throws Exception {
		String token = loginAs(VERIFIED);
		JSONObject o = orders(token, "1").getJSONObject(0);
		OrderDetailsActivity d = details(o, "0");
		click(d, R.id.item_fb_order_details_cancel_order);
		Intent cancel = nextStarted(d);
		// The position given to details is passed on to the cancel screen.
		assertEquals("0", cancel.getStringExtra("position"));
		// Backing out of the cancel screen keeps details open.
		shadowOf(d).receiveResult(cancel, Activity.RESULT_CANCELED, null);
		assertFalse(d.isFinishing());
		CancelOrderActivity c = open(CancelOrderActivity.class, cancel);
		// Nothing marked: nothing is sent.
		click(c, R.id.tv_btn_reason_cancel);
		// No progress dialog was ever created, which shows that no request went out.
		assertNull(c.pd);
		// "其它" sends the typed text; empty, the server refuses and the screen stays.
		GridView reasons = c.findViewById(R.id.gv_reason_cancel);
		// Tapping 1 and then 4 leaves the last item marked, the one that sends the typed text.
		reasons.performItemClick(null, 1, 1);
		reasons.performItemClick(null, 4, 4);
		click(c, R.id.tv_btn_reason_cancel);
		assertEquals("请填写取消原因", nextToast());
		assertFalse(c.isFinishing());
		// The refused cancel leaves the order in status 1.
		assertEquals("1", info(token, o).getString("sell_status"));
		type(c, R.id.et_reason_cancel, "业主改期");
		click(c, R.id.tv_btn_reason_cancel);
		assertEquals("订单已取消", nextToast());
		assertEquals("业主改期", info(token, o).getString("cancel_content"));

		// Details closes and hands the list the row to remove.
		shadowOf(d).receiveResult(cancel, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		// On the cancel result, details finishes with code 1 and returns position "0" so that the
		// list can drop that row.
		assertTrue(d.isFinishing());
		assertEquals(1, shadowOf(d).getResultCode());
		assertEquals("0", shadowOf(d).getResultIntent().getStringExtra("position"));
	}

	@Test
	public void constructionListPricesRowsAndIsSent() throws Exception {
		String token = loginAs(VERIFIED);
		OrderListActivity a = open(OrderListActivity.class, new Intent().putExtra("order_type", "1"));
		PullToRefreshListView lv = list(a);
		waitFor(() -> rows(lv) == 5);
		JSONObject o = orders(token, "1").getJSONObject(0);
		click(row(lv, 0), R.id.item_fb_construction_confirmation);
		Intent start = nextStarted(a);
		ConstructionConfirmationActivity c = open(ConstructionConfirmationActivity.class, start);
		// The construction screen loads its project data behind a progress dialog, so rows are
		// added only after it closes.
		waitFor(() -> !c.pd.isShowing());

		View first = addRow(c);
		// pick returns the popup's items before tapping one; project 0 offers square metres as its
		// unit.
		assertEquals(Arrays.asList("墙面刷漆", "地面铺砖", "吊顶"), pick(first, R.id.spinner_select_project, 0));
		assertEquals("㎡", text(first, R.id.tv_pc_unit));
		assertEquals(Arrays.asList("环保乳胶漆", "防水涂料"), pick(first, R.id.spinner_select_material, 1));
		assertEquals("单价：45.00/㎡", text(first, R.id.tv_projects_unit_price));
		assertEquals(Arrays.asList("1.5mm", "2.0mm"), pick(first, R.id.tv_pc_tile, 1));
		// Unit price 45.00 × quantity 12 = 540.0 for the row.
		type(first, R.id.ed_item_project_num, "12");
		assertEquals("¥540.0", text(first, R.id.tv_pc_cost));

		View second = addRow(c);
		pick(second, R.id.spinner_select_project, 2);
		// Project 2 offers its own materials.
		assertEquals(Arrays.asList("石膏板", "铝扣板"), pick(second, R.id.spinner_select_material, 0));
		// Each row's spec list is its own material's, whichever material list was opened last.
		assertEquals(Arrays.asList("1.5mm", "2.0mm"), pick(first, R.id.tv_pc_tile, 1));
		pick(second, R.id.tv_pc_tile, 0);
		type(second, R.id.ed_item_project_num, "10");
		// The total adds the rows: 540.0 + 600.0 (10 units of the second row's material) = 1140.0.
		assertEquals("1140.0", text(c, R.id.tv_cc_cost));
		assertEquals("共有2个项目", text(c, R.id.tv_cc_projects_num));

		// A row without a project stops the submission; deleting rows updates count and total.
		View third = addRow(c);
		click(c, R.id.tv_btn_projects_confirmation);
		// The empty third row is refused for lacking a project.
		assertEquals("请选择施工项目!", toast());
		// Another material prices the quantity again, decimals too, and asks for its spec; another
		// project asks for the material again.
		pick(second, R.id.spinner_select_material, 1);
		// The new material prices the same 10 units at 750.0, that is 75 per unit.
		assertEquals("¥750.0", text(second, R.id.tv_pc_cost));
		type(second, R.id.ed_item_project_num, "10.5");
		// 10.5 × 75 = 787.5, so the total is 540 + 787.5 = 1327.5.
		assertEquals("1327.5", text(c, R.id.tv_cc_cost));
		// Rows are checked top to bottom: the second row lost its spec with the material change,
		// and that is reported before the third row's missing project.
		click(c, R.id.tv_btn_projects_confirmation);
		assertEquals("请选择规格!", toast());
		pick(second, R.id.spinner_select_project, 0);
		// Changing the project resets the material to the prompt text.
		assertEquals("请选择", text(second, R.id.spinner_select_material));
		click(second, R.id.img_del);
		click(third, R.id.img_del);
		// With both rows gone, only the first row's 540.0 and a count of one remain.
		assertEquals("540.0", text(c, R.id.tv_cc_cost));
		assertEquals("共有1个项目", text(c, R.id.tv_cc_projects_num));

		click(c, R.id.tv_btn_projects_confirmation);
		assertEquals("施工确认单已提交，等待业主付款", nextToast());
		JSONObject sent = info(token, o);
		// Only the remaining row is sent: status 2 (awaiting payment), price 540.00, and one line
		// with quantity 12.
		assertEquals("2", sent.getString("sell_status"));
		assertEquals("540.00", sent.getString("price"));
		JSONArray lines = sent.getJSONArray("lists");
		assertEquals(1, lines.length());
		assertEquals(Arrays.asList("墙面刷漆", "防水涂料", "2.0mm", "12"), Arrays.asList(lines.getJSONObject(0).getString("project_name"),
				lines.getJSONObject(0).getString("material_name"), lines.getJSONObject(0).getString("spec"), lines.getJSONObject(0).getString("square")));

		// The result removes the order from the status-1 list, 5 → 4 rows.
		shadowOf(a).receiveResult(start, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals(4, rows(lv));
		assertFalse(texts(row(lv, 0)).contains(o.getString("order_sn")));
	}

	@Test
	public void constructionListRefusesWhatIsMissingInOrder() throws Exception {
		String token = loginAs(VERIFIED);
		// Opened from a tapped push notification that names the order.
		JSONObject o = orders(token, "1").getJSONObject(0);
		// The push extra is JSON whose orderid names the order; the receiver starts the
		// construction screen with it as order_id.
		new MyReceiver().onReceive(app(), new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"orderid\":\"" + o.getString("order_id") + "\",\"num\":1}"));
		Intent push = shadowOf(app()).getNextStartedActivity();
		assertEquals(o.getString("order_id"), push.getStringExtra("order_id"));
		ConstructionConfirmationActivity c = open(ConstructionConfirmationActivity.class, push);
		waitFor(() -> !c.pd.isShowing());
		View r = addRow(c);
		// Without a project, neither material nor spec will open, and quantity stays disabled.
		click(r, R.id.spinner_select_material);
		assertEquals("请先选择施工项目!", toast());
		click(r, R.id.tv_pc_tile);
		assertEquals("请先选择施工项目!", toast());
		assertFalse(r.findViewById(R.id.ed_item_project_num).isEnabled());
		pick(r, R.id.spinner_select_project, 0);
		click(r, R.id.tv_pc_tile);
		// With a project chosen, the spec still needs a material first.
		assertEquals("请先选择材料!", toast());
		// Submission reports the first gap, the missing material.
		click(c, R.id.tv_btn_projects_confirmation);
		assertEquals("请选择材料!", toast());
		pick(r, R.id.spinner_select_material, 0);
		pick(r, R.id.tv_pc_tile, 2);
		// Picking the spec enables the quantity field.
		assertTrue(r.findViewById(R.id.ed_item_project_num).isEnabled());
		click(c, R.id.tv_btn_projects_confirmation);
		// With no quantity entered the submission is refused, and the order stays in status 1.
		assertEquals("请填写数量!", toast());
		assertEquals("1", info(token, o).getString("sell_status"));
	}

	@Test
	public void remindTheBuyerFromListAndDetails() throws Exception {
		String token = loginAs(VERIFIED);
		OrderListActivity a = open(OrderListActivity.class, new Intent().putExtra("order_type", "2"));
		// Two orders await payment.
		waitFor(() -> rows(list(a)) == 2);
		click(row(list(a), 1), R.id.item_fb_remind_buyers);
		assertEquals("已提醒业主尽快付款", nextToast());

		OrderDetailsActivity d = details(orders(token, "2").getJSONObject(0));
		click(d, R.id.item_fb_order_details_buyers);
		// Details answer the same action with a different toast from the list's.
		assertEquals("提醒成功", nextToast());
	}

	@Test
	public void completeTheWorkFromListAndDetails() throws Exception {
		String token = loginAs(VERIFIED);
		// Read before completing, so the indexes refer to all three orders under construction.
		JSONArray building = orders(token, "3");
		OrderListActivity a = open(OrderListActivity.class, new Intent().putExtra("order_type", "3"));
		PullToRefreshListView lv = list(a);
		waitFor(() -> rows(lv) == 3);
		click(row(lv, 1), R.id.item_fb_construction_complete);
		assertEquals("施工已完成", nextToast());
		// Completing row 1 removes it, and the former row 2 moves up; it is matched by order_sn
		// after the three-character "NO." prefix.
		assertEquals(2, rows(lv));
		assertEquals(building.getJSONObject(2).getString("order_sn"), text(row(lv, 1), R.id.item_tv_order_num).substring(3));
		assertEquals("4", info(token, building.getJSONObject(1)).getString("sell_status"));

		OrderDetailsActivity d = details(building.getJSONObject(0));
		click(d, R.id.item_fb_order_details_construction_complete);
		assertEquals("施工已完成", nextToast());
		// Completing from details also moves the order to status 4.
		assertEquals("4", info(token, building.getJSONObject(0)).getString("sell_status"));
		// The order just finished has no comment yet: the server's message shows.
		open(UserEvaluationActivity.class, new Intent().putExtra("order_id", building.getJSONObject(0).getString("order_id")));
		// The toast appears after the screen's load, so the test waits for it.
		waitFor(() -> "买家暂未评价".equals(toast()));
	}

	@Test
	public void theBuyersCommentFromListAndDetails() throws Exception {
		String token = loginAs(VERIFIED);
		// Without order_type the list opens on completed orders, whose row 0 is element 0 of
		// status 4.
		OrderListActivity a = open(OrderListActivity.class);
		waitFor(() -> rows(list(a)) == 5);
		click(row(list(a), 0), R.id.item_fb_check_user_integral);
		JSONObject o = orders(token, "4").getJSONObject(0);
		UserEvaluationActivity e = comment(nextStarted(a), R.mipmap.comment_star5);
		JSONObject c = post("user/OrderComment", "token=" + token + "&order_id=" + o.getString("order_id")).getJSONObject("msg");
		// The server gives the comment time in seconds, and × 1000 gives the milliseconds passed
		// to TimeUtil.gettime.
		assertEquals(Arrays.asList("刘女士", TimeUtil.gettime(c.getLong("time") * 1000), "师傅很专业，活干得干净利落。", "阳台墙面翻新"),
				visibleTexts(e).subList(2, 6));
		assertEquals("×1", text(e, R.id.item_tv_cancel_order_has_payed));
		assertEquals("¥" + o.getString("price"), text(e, R.id.tv_user_evaluation_price));

		// Details of a done order open the same screen for it; three stars show their image.
		OrderDetailsActivity d = details(orders(token, "4").getJSONObject(2));
		click(d, R.id.item_fb_order_details_check_user_integral);
		// Element 2 of the completed orders carries a three-star comment.
		comment(nextStarted(d), R.mipmap.comment_star3);
	}

	/** Opens the comment screen, waits for its pictures (two) and checks the star image. */
	static UserEvaluationActivity comment(Intent show, int star) {
		UserEvaluationActivity e = open(UserEvaluationActivity.class, show);
		LinearLayout pics = e.findViewById(R.id.ll_user_evaluation_pic);
		ImageView stars = e.findViewById(R.id.iv_user_evaluation_star);
		// Images arrive later, so the wait needs the star image, two picture views and the second
		// picture's image.
		waitForPictures(() -> stars.getDrawable() != null && pics.getChildCount() == 2
				&& ((ImageView) pics.getChildAt(1).findViewById(R.id.iv_pic)).getDrawable() != null);
		// getCreatedFromResId tells which drawable resource the star bitmap came from, so the
		// rating is checked by resource id.
		assertEquals(star, shadowOf(((BitmapDrawable) stars.getDrawable()).getBitmap()).getCreatedFromResId());
		return e;
	}

	// Helpers: server reads, the order list, the construction rows and their popups.

	static JSONArray orders(String token, String status) throws Exception {
		// Always page 1 of the server's list; an empty status lists every status.
		return post("user/OrderList", "token=" + token + "&status=" + status + "&page=1").getJSONArray("msg");
	}

	static JSONObject info(String token, JSONObject order) throws Exception {
		// The order's record sits under msg.order_info.
		return post("user/OrderInfo", "token=" + token + "&order_id=" + order.getString("order_id"))
				.getJSONObject("msg").getJSONObject("order_info");
	}

	/**
	 * position is optional, and only its first value is used.
	 */
	static OrderDetailsActivity details(JSONObject order, String... position) throws Exception {
		Intent i = new Intent().putExtra("order_id", order.getString("order_id"));
		if (position.length > 0) i.putExtra("position", position[0]);
		OrderDetailsActivity d = open(OrderDetailsActivity.class, i);
		// Waiting for the load dialog to close means the fields are filled before the caller reads
		// them.
		waitFor(() -> !d.pd.isShowing());
		return d;
	}

	static PullToRefreshListView list(Activity a) {
		return a.findViewById(R.id.ptrlv_list_order_list);
	}

	static View addRow(ConstructionConfirmationActivity c) {
		ViewGroup rows = c.findViewById(R.id.ll_projects_add);
		click(c, R.id.tv_btn_add_project);
		// A new row is appended last, so the last child is the one just added.
		return rows.getChildAt(rows.getChildCount() - 1);
	}

	/** Taps the selector, and in the popup that opens the item at index; gives the popup's items. */
	static List<String> pick(View row, int selector, int index) {
		click(row, selector);
		// The latest popup window is the one this tap opened; its list carries the id
		// tv_item_popup_text.
		ListView items = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_item_popup_text);
		List<String> names = new ArrayList<>();
		// Names are collected before the item is tapped, so they are the choices the selector
		// offered.
		for (int i = 0; i < items.getCount(); i++) names.add(((TextView) row(items, i)).getText().toString());
		items.performItemClick(null, index, index);
		return names;
	}
}
