/*
 * Drives the income, withdrawal, bank-card and bond screens after logging in as VERIFIED, and
 * checks both what the views show and what the server reports back through post. The tests rely on
 * the same seeded figures: a balance of 3000.00, a bond of 1000.00 and two cards ending 4567 and
 * 6543. Screens are chained the way the app chains them. The intent an activity started is opened
 * as the next activity, and its result code is fed back through receiveResult, so the order of
 * these steps follows the real navigation.
 */
package com.lorlania.meifeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlania.meifeng.activity.AddBankCardActivity;
import com.lorlania.meifeng.activity.BankCardsActivity;
import com.lorlania.meifeng.activity.BondActivity;
import com.lorlania.meifeng.activity.BondListActivity;
import com.lorlania.meifeng.activity.CompensationDetailsActivity;
import com.lorlania.meifeng.activity.HomePageActivity;
import com.lorlania.meifeng.activity.PayBondActivity;
import com.lorlania.meifeng.activity.TodayIncomeActivity;
import com.lorlania.meifeng.activity.WithdrawalsActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Today's income, withdrawals, bank cards and the bond, through the screens against the stub server. */
public class MoneyTest extends AppTest {

	@Test
	public void todayIncomePagesRecordsAndSwitchesToBondRecords() throws Exception {
		loginAs(VERIFIED);
		TodayIncomeActivity today = open(TodayIncomeActivity.class);
		PullToRefreshListView list = today.findViewById(R.id.ptrlv_today_income_reminder);
		// The first page holds five transaction records; later pages are added by pulling.
		waitFor(() -> rows(list) == 5);
		assertEquals("¥2060.00", text(today, R.id.tv_ti_income_today));
		assertEquals("¥3000.00", text(today, R.id.tv_today_income));
		assertEquals("2", text(today, R.id.tv_ti_bank_card_num));
		assertTrue(lines(list).get(0), lines(list).get(0).startsWith("订单收入 +860.00 卫生间防水翻新 订单完工"));
		assertTrue(lines(list).get(2), lines(list).get(2).startsWith("提现 -500.00"));

		// Pulling with false asks for the next page: three more records make eight, and a further
		// pull has nothing to add, so only a toast appears and the count stays at eight.
		pull(list, false);
		waitFor(() -> rows(list) == 8);
		pull(list, false);
		assertEquals("暂无更多的交易记录!", nextToast());
		assertEquals(8, rows(list));
		// Pulling with true reloads from the first page, so the count drops back to five rather
		// than growing.
		pull(list, true);
		waitFor(() -> rows(list) == 5);

		((RadioButton) today.findViewById(R.id.rb_ti_bond_record)).setChecked(true);
		// Waiting on the first row's text as well as the count keeps the check from passing on the
		// old five transaction rows.
		waitFor(() -> rows(list) == 5 && lines(list).get(0).startsWith("补缴保证金 +200.00"));
		assertTrue(lines(list).get(1).contains("-200.00"));
		pull(list, false);
		// The bond records have one record past the first page, so one pull gives six.
		waitFor(() -> rows(list) == 6);
		((RadioButton) today.findViewById(R.id.rb_ti_transaction_record)).setChecked(true);
		// Returning to transactions reloads page one: five rows, not the eight paged before.
		waitFor(() -> rows(list) == 5 && lines(list).get(0).startsWith("订单收入"));

		opens(today, R.id.ll_my_bank_cards, BankCardsActivity.class);
	}

	@Test
	public void withdrawToAChosenCardLowersTheBalanceAndReloadsIncome() throws Exception {
		loginAs(VERIFIED);
		TodayIncomeActivity today = open(TodayIncomeActivity.class);
		PullToRefreshListView list = today.findViewById(R.id.ptrlv_today_income_reminder);
		// Paging to eight rows first lets the later reload be seen resetting the list to five.
		waitFor(() -> rows(list) == 5);
		pull(list, false);
		waitFor(() -> rows(list) == 8);
		click(today, R.id.fb_today_income_withdrawals);
		Intent request = nextStarted(today);
		// Opened from today's income, the withdrawal screen gets type "1", and on success it
		// finishes with a result.
		assertEquals("1", request.getStringExtra("type"));
		WithdrawalsActivity w = open(WithdrawalsActivity.class, request);
		waitFor(() -> text(w, R.id.total).equals("总金额 ¥3000.00"));

		// A card must be chosen before the amount is looked at, so an empty form asks for the
		// account first.
		click(w, R.id.tv_withdrawals_sure);
		assertEquals("请选择账户!", toast());
		click(w, R.id.rl_withdrawals_choose_bank);
		Dialog pay = ShadowDialog.getLatestDialog();
		ListView cards = pay.findViewById(R.id.lv_pay_bank);
		waitFor(() -> rows(cards) == 2);
		// The card dialog marks a single card: tapping the first and then the second leaves only
		// the second flagged.
		cards.performItemClick(null, 0, 0);
		cards.performItemClick(null, 1, 0);
		assertEquals("[中国建设银行 4567, 中国工商银行 6543 已选]", lines(cards).toString());
		// The dialog's add button starts the add-card screen, and the dialog can still be
		// confirmed afterwards.
		click(pay, R.id.dialog_pay_add);
		started(w, AddBankCardActivity.class);
		click(pay, R.id.tv_pay_enter);
		assertEquals("中国工商银行", text(w, R.id.tv_withdrawals_bank_name));
		// Only the last four digits show, behind masked groups separated by tabs.
		assertEquals("****\t****\t****\t***\t6543", text(w, R.id.tv_withdrawals_bank_num));

		click(w, R.id.tv_withdrawals_sure);
		assertEquals("请输入提现金额!", toast());
		EditText amount = w.findViewById(R.id.tv_withdrawals_amount);
		amount.setText("5000");
		// 5000 exceeds the 3000.00 balance, so the server refuses and the screen stays open.
		click(w, R.id.tv_withdrawals_sure);
		assertEquals("余额不足", nextToast());
		amount.setText("500");
		click(w, R.id.tv_withdrawals_sure);
		assertEquals("提现申请已提交", nextToast());
		// 500 is accepted; the screen finishes with result code 1 for the income screen.
		assertTrue(w.isFinishing());
		assertEquals(1, shadowOf(w).getResultCode());

		// Result code 1 makes the income screen reload both figures and the list: 3000.00 − 500 =
		// 2500.00, and the list is back to five rows with the new withdrawal first.
		shadowOf(today).receiveResult(request, 1, null);
		waitFor(() -> text(today, R.id.tv_today_income).equals("¥2500.00") && rows(list) == 5);
		assertTrue(lines(list).get(0).startsWith("提现 -500.00 提现至中国工商银行(尾号6543)"));
		// From the bond tab, the records tab comes back with the balance records.
		((RadioButton) today.findViewById(R.id.rb_ti_bond_record)).setChecked(true);
		waitFor(() -> rows(list) > 0 && lines(list).get(0).startsWith("补缴保证金"));
		// A result that arrives while the bond tab is shown switches the radio back to
		// transactions before reloading.
		shadowOf(today).receiveResult(request, 1, null);
		waitFor(() -> rows(list) == 5 && lines(list).get(0).startsWith("提现 -500.00"));
		assertTrue(((RadioButton) today.findViewById(R.id.rb_ti_transaction_record)).isChecked());

		// Opened from Home (type "2") the screen stays and shows the lowered total.
		WithdrawalsActivity home = open(WithdrawalsActivity.class, new Intent().putExtra("type", "2"));
		// The Home entry reads the total anew, 2500.00 after the first withdrawal.
		waitFor(() -> text(home, R.id.total).equals("总金额 ¥2500.00"));
		click(home, R.id.rl_withdrawals_choose_bank);
		Dialog choose = ShadowDialog.getLatestDialog();
		ListView homeCards = choose.findViewById(R.id.lv_pay_bank);
		waitFor(() -> rows(homeCards) == 2);
		homeCards.performItemClick(null, 0, 0);
		click(choose, R.id.tv_pay_enter);
		type(home, R.id.tv_withdrawals_amount, "200");
		click(home, R.id.tv_withdrawals_sure);
		assertEquals("提现申请已提交", nextToast());
		// The screen stays open and lowers its total in place: 2500 − 200 shows as 2300.0 with one
		// decimal, while the server reports 2300.00.
		assertEquals("总金额 ¥2300.0", text(home, R.id.total));
		assertEquals("2300.00", finance().getString("banlance"));
		type(home, R.id.tv_withdrawals_amount, "99.5");
		click(home, R.id.tv_withdrawals_sure);
		assertEquals("提现申请已提交", nextToast());
		// Decimal amounts subtract the same way: 2300.0 − 99.5 = 2200.5.
		assertEquals("总金额 ¥2200.5", text(home, R.id.total));
	}

	@Test
	public void bankCardsAddDeleteAndPick() throws Exception {
		loginAs(VERIFIED);
		BankCardsActivity cards = open(BankCardsActivity.class);
		PullToRefreshListView list = cards.findViewById(R.id.ptrlv_eva_manage);
		waitFor(() -> rows(list) == 2);
		// Each card row shows the bank, the holder and the last four digits, in the server's
		// order.
		assertEquals("[中国建设银行 张三 4567, 中国工商银行 张三 6543]", lines(list).toString());

		click(cards, R.id.iv_add);
		Intent request = nextStarted(cards);
		AddBankCardActivity add = open(AddBankCardActivity.class, request);
		EditText number = add.findViewById(R.id.et_add_bank_bank_number);
		type(add, R.id.et_add_bank_name, "张三");
		type(add, R.id.et_add_bank_bank_name, "中国农业银行");
		number.setText("622848001");
		// Nine digits are refused with a format toast, and the add screen stays open.
		click(add, R.id.tv_btn_add_bank_card_next);
		assertEquals("银行卡号格式不正确", nextToast());
		assertTrue(!add.isFinishing());
		number.append("2345678901");
		// After appending, the number is nineteen digits long, and the field regroups it in fours
		// with spaces as it is typed.
		assertEquals("6228 4800 1234 5678 901", number.getText().toString());
		click(add, R.id.tv_btn_add_bank_card_next);
		assertEquals("添加成功", nextToast());
		assertTrue(add.isFinishing());
		// The add screen's own result code is handed back, which makes the list reload to three
		// cards; the new card is last, ending 8901.
		shadowOf(cards).receiveResult(request, shadowOf(add).getResultCode(), null);
		waitFor(() -> rows(list) == 3);
		assertEquals("中国农业银行 张三 8901", lines(list).get(2));
		assertEquals("3", finance().getString("bank_num"));

		// Positions on the refreshable view count a header first, so position 1 is the first card,
		// the one ending 4567.
		list.getRefreshableView().performItemClick(null, 1, 0);
		Dialog ask = ShadowDialog.getLatestDialog();
		click(ask, R.id.dialog_tv_delete_cancel);
		// Cancelling the question leaves all three cards.
		assertEquals(3, rows(list));
		list.getRefreshableView().performItemClick(null, 1, 0);
		click(ShadowDialog.getLatestDialog(), R.id.dialog_tv_delete_make_sure);
		assertEquals("删除成功", nextToast());
		// Confirming deletes that card and leaves the other two in order, and the server's card
		// count drops to 2.
		assertEquals("[中国工商银行 张三 6543, 中国农业银行 张三 8901]", lines(list).toString());
		assertEquals("2", finance().getString("bank_num"));

		// With type "1" the card list acts as a picker: a tap finishes with RESULT_OK and the
		// card's bank_id as account_id.
		BankCardsActivity pick = open(BankCardsActivity.class, new Intent().putExtra("type", "1"));
		PullToRefreshListView pickList = pick.findViewById(R.id.ptrlv_eva_manage);
		waitFor(() -> rows(pickList) == 2);
		pickList.getRefreshableView().performItemClick(null, 2, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		// Position 2 is data row 1 once the header is counted, so the expected id is element 1 of
		// the server's card list.
		String id = post("user/BankList", "token=" + token()).getJSONArray("msg").getJSONObject(1).getString("bank_id");
		assertEquals(id, shadowOf(pick).getResultIntent().getStringExtra("account_id"));
	}

	@Test
	public void payTheBondFromTheBalanceThenHomeReloads() throws Exception {
		loginAs(VERIFIED);
		HomePageActivity home = open(HomePageActivity.class);
		// Home shows the 3000.00 balance before the bond is paid.
		waitFor(() -> text(home, R.id.tv_hp_income).equals("¥3000.00"));
		click(home, R.id.tv_hp_bond);
		Intent bondRequest = nextStarted(home);
		BondActivity bond = open(BondActivity.class, bondRequest);
		waitFor(() -> text(bond, R.id.tv_bond).equals("1000.00元"));
		click(bond, R.id.btn_bd_pay);
		Intent payRequest = nextStarted(bond);
		PayBondActivity pay = open(PayBondActivity.class, payRequest);
		waitFor(() -> text(pay, R.id.tv_pb_bond_cost).equals("¥1000.00"));
		// Opening the pay screen creates a bond order whose number starts with BZ.
		assertTrue(text(pay, R.id.tv_pay_bond_order_num).startsWith("BZ"));

		click(pay, R.id.fb_pay_bond_pay);
		Dialog method = ShadowDialog.getLatestDialog();
		click(method, R.id.rl_wxpay);
		click(method, R.id.rl_balance);
		// The method dialog keeps a single choice: picking WeChat and then the balance hides
		// WeChat's tick.
		assertEquals(View.GONE, method.findViewById(R.id.iv_pm_wxpay_selected).getVisibility());
		click(method, R.id.tv_pm_enter);
		// Paying 1000.00 from the balance moves it into the bond (1000 + 1000 = 2000.00) and sets
		// result code 1.
		assertEquals("支付成功", nextToast());
		assertEquals(1, shadowOf(pay).getResultCode());
		assertEquals("2000.00", post("user/BondMoney", "token=" + token()).getString("msg"));

		// The results travel back down the chain. The bond screen finishes on code 1 and hands its
		// own code to Home, which reloads the balance: 3000 − 1000 = 2000.00.
		shadowOf(bond).receiveResult(payRequest, 1, null);
		assertTrue(bond.isFinishing());
		shadowOf(home).receiveResult(bondRequest, shadowOf(bond).getResultCode(), null);
		waitFor(() -> text(home, R.id.tv_hp_income).equals("¥2000.00"));
	}

	@Test
	public void payTheBondByWeChatLeavesItUnpaid() throws Exception {
		loginAs(VERIFIED);
		PayBondActivity pay = open(PayBondActivity.class);
		waitFor(() -> text(pay, R.id.tv_pb_bond_cost).length() > 0);
		String sn = text(pay, R.id.tv_pay_bond_order_num);
		click(pay, R.id.fb_pay_bond_pay);
		Dialog method = ShadowDialog.getLatestDialog();
		click(method, R.id.rl_wxpay);
		click(method, R.id.tv_pm_enter);
		// Choosing WeChat closes the screen once the pay request has been handed over.
		waitFor(pay::isFinishing);
		// The last request recorded by WXAPIFactory carries the package value and a prepay id
		// starting with wx.
		assertEquals("Sign=WXPay", WXAPIFactory.lastReq.packageValue);
		assertTrue(WXAPIFactory.lastReq.prepayId.startsWith("wx"));
		// No payment completed, so the bond stays at 1000.00 and the open bond order keeps the
		// same sn the screen showed.
		assertEquals("1000.00", post("user/BondMoney", "token=" + token()).getString("msg"));
		assertEquals(sn, post("user/BondOrder", "token=" + token()).getJSONObject("msg").getString("sn"));
	}

	@Test
	public void thawTheBondToAPickedCard() throws Exception {
		loginAs(VERIFIED);
		BondActivity bond = open(BondActivity.class);
		waitFor(() -> text(bond, R.id.tv_bond).equals("1000.00元"));
		click(bond, R.id.btn_bd_thaw);
		Intent request = nextStarted(bond);
		// Thawing first asks for a card through a picker intent with type "1".
		assertEquals("1", request.getStringExtra("type"));
		// The picker's answer, card 0 ending 4567, sends the thaw request.
		shadowOf(bond).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("account_id", cardId()));
		assertEquals("解冻申请已提交", nextToast());
		// The whole bond is released, 1000.00 down to 0.00, and the newest bond record names the
		// card it went back to.
		assertEquals("0.00", post("user/BondMoney", "token=" + token()).getString("msg"));
		JSONObject last = post("user/BondList", "token=" + token()).getJSONArray("msg").getJSONObject(0);
		assertEquals("解冻退回至中国建设银行(尾号4567)", last.getString("status"));
	}

	@Test
	public void bondBillPagesAndOpensACompensation() throws Exception {
		loginAs(VERIFIED);
		BondActivity bond = open(BondActivity.class);
		click(bond, R.id.tv_bond_bill);
		BondListActivity bill = open(BondListActivity.class, nextStarted(bond));
		PullToRefreshListView list = bill.findViewById(R.id.ptrlv_bond_list);
		// Bond records also page five at a time: five, then six, then a toast.
		waitFor(() -> rows(list) == 5);
		pull(list, false);
		waitFor(() -> rows(list) == 6);
		pull(list, false);
		assertEquals("暂无更多的保证金记录!", nextToast());

		// Row 1 is a compensation deduction, the kind whose text ends with the claim link.
		View deduction = row(list, 1);
		assertTrue(line(deduction), line(deduction).startsWith("赔付扣除 -200.00"));
		assertTrue(line(deduction).endsWith("查看赔付"));
		// The deduction's row, scrolled away and reused for an ordinary record, hides the link again.
		Adapter a = ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
		// Building row 2's view from row 1's view, as the list does when scrolling, checks that
		// the adapter hides the link again on a recycled view.
		String reused = line(a.getView(2, a.getView(1, null, null), null));
		assertTrue(reused, reused.startsWith("缴纳保证金 +500.00") && !reused.contains("查看赔付"));
		click(deduction, R.id.item_tv_check_compensation);
		Intent claim = nextStarted(bill);
		// Tapping the link starts the compensation screen, which fills in the claimant, phone and
		// explanation once loaded.
		CompensationDetailsActivity details = open(CompensationDetailsActivity.class, claim);
		waitFor(() -> text(details, R.id.tv_cd_user).length() > 0);
		assertEquals("赵女士", text(details, R.id.tv_cd_user));
		assertEquals("13900000013", text(details, R.id.tv_cd_phone));
		assertEquals("墙面刷漆后一周出现开裂，申请赔付返工费用。", text(details, R.id.tv_cd_explain));
	}

	@Test
	public void moneyRulesRefuseWhatTheBalanceAndBondCannotCover() throws Exception {
		loginAs(VERIFIED);
		String t = "token=" + token();
		// The server checks the card before the amount: without account_id it asks for a card even
		// though 100 is a valid amount.
		assertEquals("请选择账户", post("user/Withdrawals", t + "&price=100").getString("msg"));
		// A zero amount is refused once a card is given.
		assertEquals("请输入正确的提现金额", post("user/Withdrawals", t + "&price=0&account_id=" + cardId()).getString("msg"));
		// A paid order is paid once; the next bond order is a new one.
		String id = post("user/BondOrder", t).getJSONObject("msg").getString("bond_id");
		// Paying bond order id with type=1 succeeds once, and the same id is then refused as
		// already paid.
		assertEquals("支付成功", post("pay/actionPays", t + "&type=1&id=" + id).getString("msg"));
		assertEquals("该订单已支付", post("pay/actionPays", t + "&type=1&id=" + id).getString("msg"));
		assertTrue(!id.equals(post("user/BondOrder", t).getJSONObject("msg").getString("bond_id")));

		// 500 left: the next bond of 1000 can't be paid from the balance, and the screen stays.
		post("user/Withdrawals", t + "&price=1500&account_id=" + cardId());
		PayBondActivity pay = open(PayBondActivity.class);
		waitFor(() -> text(pay, R.id.tv_pb_bond_cost).length() > 0);
		click(pay, R.id.fb_pay_bond_pay);
		// Confirming without touching a method pays from the balance, which the server refuses
		// here.
		click(ShadowDialog.getLatestDialog(), R.id.tv_pm_enter);
		assertEquals("余额不足", nextToast());
		assertTrue(!pay.isFinishing());
		// The refused payment leaves the balance untouched at 500.00.
		assertEquals("500.00", finance().getString("banlance"));

		// Thawing twice: the second time there is nothing left.
		BondActivity bond = open(BondActivity.class);
		click(bond, R.id.btn_bd_thaw);
		Intent request = nextStarted(bond);
		shadowOf(bond).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("account_id", cardId()));
		assertEquals("解冻申请已提交", nextToast());
		// The same picker result arriving a second time finds no frozen bond to release.
		shadowOf(bond).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("account_id", cardId()));
		assertEquals("暂无可解冻的保证金", nextToast());
		// Only a deduction has a claim to show.
		String paid = post("user/BondList", t).getJSONArray("msg").getJSONObject(1).getString("bond_id");
		// Index 1 of the bond list is not a deduction, so asking for its claim gets the refusal
		// message.
		assertEquals("该记录没有赔付信息", post("user/SeeBond", t + "&bond_id=" + paid).getString("msg"));
	}

	// Helpers

	static String cardId() throws Exception {
		// The bank_id of the first card the server lists, the one ending 4567 in these tests.
		return post("user/BankList", "token=" + token()).getJSONArray("msg").getJSONObject(0).getString("bank_id");
	}

	static JSONObject finance() throws Exception {
		// The FinanceList msg object; tests read banlance and bank_num from it as strings.
		return post("user/FinanceList", "token=" + token()).getJSONObject("msg");
	}

	/** Each data row's visible texts, joined by spaces. */
	static List<String> lines(ListView lv) {
		List<String> lines = new ArrayList<>();
		// rows(lv) bounds the loop, so only data rows are read.
		for (int i = 0; i < rows(lv); i++) lines.add(line(row(lv, i)));
		return lines;
	}

	static List<String> lines(PullToRefreshListView p) {
		return lines(p.getRefreshableView());
	}

	static String line(View v) {
		return String.join(" ", texts(v));
	}
}
