/*
 * Shows the member's home screen: profile, income, order count and an order-taking switch, all
 * filled by MemberIndex from the server using the stored token. That load runs again on pull-down
 * or when the bond screen returns RESULT_CODE. initUI binds the views, creates the DebugInterface
 * used by every request, attaches a badge to the mail icon and registers NumberBroacastReceiver to
 * set the badge count; onDestroy unregisters it. regUIEvent wires the tiles to other screens, five
 * of them to OrderListActivity with order_type "0" to "4". The field flag mirrors the switch:
 * MemberIndex sets it from the server, and OrderTaking flips it after a successful change.
 */
package com.lorlania.meifeng.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlania.meifeng.LoginActivity;
import com.lorlania.meifeng.R;
import com.lorlania.meifeng.base.BaseActivity;
import com.lorlania.meifeng.base.DebugInterface;
import com.lorlania.meifeng.base.MyUrl;
import com.lorlania.meifeng.interfaces.CallBackJSON;
import com.lorlania.library.view.CircleImageView;
import com.lorlania.meifeng.utils.PreferenceUtil;
import com.lorlania.meifeng.utils.StringTools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jauker.widget.BadgeView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONObject;

public class HomePageActivity extends BaseActivity {
	private ImageView iv_hp_mail;
	private DebugInterface di;
	private CircleImageView iv_hp_head_pic;
	private PullToRefreshScrollView sc_home;
	private NumberBroacastReceiver mReceiver;
	BadgeView bv;
	ImageView cb_hp_orders_status;
	private TextView tv_hp_authentication_status;
	/**
	 * Time in ms of the last back press that showed the exit hint; 0 means none yet, so the first
	 * press always shows the hint.
	 */
	private long exitTime = 0;// 双击
	/**
	 * Order-taking state: 2 means off (hp_work_off shown) and 1 means on. It starts at 2 until
	 * MemberIndex reads the server's value.
	 */
	int flag=2;
	@Override
	public void updateUI(Message msg) {
	}

	@Override
	public void initUI() {
		iv_hp_mail = viewId(R.id.iv_hp_mail);
		iv_hp_head_pic = viewId(R.id.iv_hp_head_pic);
		cb_hp_orders_status = viewId(R.id.cb_hp_orders_status);
		tv_hp_authentication_status = viewId(R.id.tv_hp_authentication_status);
		sc_home = viewId(R.id.sc_home);
		// Only pull-down refreshing is enabled; it reaches MemberIndex through the listener set in
		// regUIEvent.
		sc_home.setMode(Mode.PULL_FROM_START);
		di = new DebugInterface(aq, this);
        bv = new BadgeView(this);
        bv.setTargetView(iv_hp_mail);
		// Registered here and unregistered in onDestroy; a broadcast with this action and an int
		// extra "num" updates the mail badge.
		mReceiver = new NumberBroacastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.NumberBroacastReceiver");
        registerReceiver(mReceiver, intentFilter);
		// First load of the home data; it needs sc_home and di assigned above.
		MemberIndex();
	}
	
	@Override
	public void regUIEvent() {
		// Relies on initUI having already assigned sc_home.
		sc_home.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				MemberIndex();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			}
		});
		clickView(R.id.rl_hp_orders, new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity(new Intent(HomePageActivity.this, OrderListActivity.class).putExtra("order_type", "0"));
				tv_hp_authentication_status.setVisibility(View.GONE);
			}
		});
		clickView(R.id.iv_hp_mail, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the unread count on the server first; the mailbox only opens if that call
				// succeeds.
				unSetNum();
			}
		});
		clickView(R.id.iv_hp_setting, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opened for a result so onActivityResult can log out when settings return
				// OUT_LODIN.
				startActivityForResult(new Intent(HomePageActivity.this, SettingActivity.class),
						StringTools.IN_SETTING);
			}
		});
		clickView(R.id.ll_hp_income_today, new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity(TodayIncomeActivity.class);
			}
		});
		clickView(R.id.tv_hp_reservation_scale, new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity(new Intent(HomePageActivity.this, OrderListActivity.class).putExtra("order_type", "1"));
			}
		});
		clickView(R.id.tv_hp_pending_construction, new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity(new Intent(HomePageActivity.this, OrderListActivity.class).putExtra("order_type", "2"));
			}
		});
		clickView(R.id.tv_hp_under_construction, new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity(new Intent(HomePageActivity.this, OrderListActivity.class).putExtra("order_type", "3"));
			}
		});
		clickView(R.id.tv_hp_complete, new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity(new Intent(HomePageActivity.this, OrderListActivity.class).putExtra("order_type", "4"));
			}
		});

		clickView(R.id.tv_hp_bank_card, new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity(BankCardsActivity.class);
			}
		});
		clickView(R.id.tv_hp_evaluation_management, new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity(EvaluationManagementActivity.class);
			}
		});
		// When flag is 2 (off) it sends type 1 to turn order taking on, otherwise type 2 to turn
		// it off. The third argument is the current state, which OrderTaking uses to pick the new
		// icon on success.
		cb_hp_orders_status.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			if(flag==2){
				OrderTaking(1, "正在打开接单状态...",2);
			}else{
				OrderTaking(2, "正在关闭接单状态...",1);
			}
			}
		});
		clickView(R.id.tv_hp_qualification_management, new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity(CertificateListActivity.class);
			}
		});
		clickView(R.id.tv_hp_balance, new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity(TodayIncomeActivity.class);
			}
		});
		clickView(R.id.tv_hp_bond, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// BondActivity returning RESULT_CODE makes onActivityResult reload the home data.
				startActivityForResult(new Intent(HomePageActivity.this,BondActivity.class), StringTools.REQUEST_CODE);
			}
		});
		clickView(R.id.tv_hp_after_sale_service, new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity(CustomerServiceActivity.class);
			}
		});
		clickView(R.id.tv_hp_withdrawals, new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity(new Intent(HomePageActivity.this, WithdrawalsActivity.class).putExtra("type", "2"));
			}
		});
	}
	/**
	 * Only on success does this open MailBoxActivity and hide the badge, so a failed call leaves
	 * the badge showing and just toasts the server's msg.
	 */
	private void unSetNum() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", aq.getString("token"));
		di.getBackstageData(map, null, MyUrl.unsetNum(), new CallBackJSON() {
			@Override
			public void onSuccess(JSONObject json) {
							activity(MailBoxActivity.class);
							bv.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(JSONObject json) {
				toastShort(json.optString("msg"));
			}
		});

	}
	@Override
	public int getLayout() {
		return R.layout.activity_homepage;
	}

	private void MemberIndex() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", aq.getString("token"));

		// Ends the pull indicator at once rather than in the callbacks, so it is already closed
		// whichever way the request ends.
		sc_home.onRefreshComplete();
		di.getBackstageData(map, getProgessDialog("正在加载...", true), MyUrl.MemberIndex(), new CallBackJSON() {

			@Override
			public void onSuccess(JSONObject json) {
				// All profile fields are read from the "msg" object of the response.
				JSONObject jsonObject = json.optJSONObject("msg");
				// An empty picture address would make Picasso throw, so it is skipped.
				if (!"".equals(jsonObject.optString("avatar")))
					Picasso.with(context).load(jsonObject.optString("avatar")).resize(200, 200)
					.into(iv_hp_head_pic);
				setText(R.id.tv_hp_username, jsonObject.optString("nikename"));
				// Only authentication 2 counts as verified; any other value, including a missing
				// one (optInt gives 0), shows the unverified label.
				if (jsonObject.optInt("authentication") == 2) {
					setText(R.id.tv_hp_authentication_status, "(已认证)");
				} else {
					setText(R.id.tv_hp_authentication_status, "(未认证)");
				}
				setText(R.id.tv_hp_phone, jsonObject.optString("mobile"));
				setText(R.id.tv_hp_location, jsonObject.optString("location"));
				setText(R.id.tv_hp_income_today, "¥" + jsonObject.optString("today_money"));
				setText(R.id.tv_hp_income, "¥" + jsonObject.optString("money"));
				setText(R.id.tv_hp_order_count, "(" + jsonObject.optString("order_num") + ")");
				// sale "2" means order taking is off and anything else is treated as on; flag is
				// synced so that the next tap asks for the opposite state.
				if("2".equals(jsonObject.optString("sale"))){
					cb_hp_orders_status.setImageResource(R.mipmap.hp_work_off);
					flag=2;
				}else{
					cb_hp_orders_status.setImageResource(R.mipmap.hp_work_on);
					flag=1;
				}
			}

			@Override
			public void onFailure(JSONObject json) {
				toastShort(json.optString("msg"));
			}
		});

	}
	/**
	 * type is the value sent to the server (1 on, 2 off), s is the progress text and flags is the
	 * state before the change. Example: with flag 2 the switch calls OrderTaking(1, ..., 2); on
	 * success flags is 2, so the on icon is shown and flag becomes 1. On failure the icon and flag
	 * stay as they were.
	 */
	private void OrderTaking(int type,String s,int flags) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", aq.getString("token"));
		map.put("type", (type));

		di.getBackstageData(map, getProgessDialog(s, true), MyUrl.OrderTaking(), new CallBackJSON() {

			@Override
			public void onSuccess(JSONObject json) {
			if(flags==2){
				cb_hp_orders_status.setImageResource(R.mipmap.hp_work_on);
				flag=1;
			}else{
				cb_hp_orders_status.setImageResource(R.mipmap.hp_work_off);
				flag=2;
			}
				toastShort(json.optString("msg"));
			}

			@Override
			public void onFailure(JSONObject json) {
				toastShort(json.optString("msg"));
			}
		});

	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back press more than 2000 ms after the last hint shows the hint again and restarts the
		// window; a press within 2000 ms sends the task to the back and finishes. Example: presses
		// at t and t+1500 exit, but presses at t and t+2500 show the hint twice.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出「百变家」", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {

				moveTaskToBack(true);
				finish();
			}

			// Returning true consumes the back key-down here instead of passing it to super.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// IN_SETTING is the request code used for SettingActivity. Result OUT_LODIN from it clears
		// the stored token and "islogin" and returns to login.
		if (requestCode == StringTools.IN_SETTING && resultCode == StringTools.OUT_LODIN) {
			PreferenceUtil.setStringValue(this, "token", "");
			PreferenceUtil.setBooleanValue(this, "islogin", false);
			Intent intent = new Intent(HomePageActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		// Checked separately from the settings case; a successful bond screen result reloads the
		// home data.
		if (requestCode == StringTools.REQUEST_CODE && resultCode == StringTools.RESULT_CODE) {
			MemberIndex();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initUI.
		unregisterReceiver(mReceiver);
	}
	class NumberBroacastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
				// A missing "num" extra sets the badge count to 0.
				int num = intent.getIntExtra("num", 0);
				bv.setBadgeCount(num);
		}

	}
}
