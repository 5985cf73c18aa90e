/*
 * Mailbox summary screen: initUI fetches, with the stored token, the unread total and the latest
 * system and order messages, then shows each message's content and formatted time. The two rows
 * open OrderReminderActivity, passing type "0" for system pushes and "1" for order reminders. The
 * static timedate turns the server's seconds strings into readable times.
 */
package com.lorlania.meifeng.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

import com.lorlania.meifeng.R;
import com.lorlania.meifeng.base.DebugInterface;
import com.lorlania.meifeng.base.MyBaseActivity;
import com.lorlania.meifeng.base.MyUrl;
import com.lorlania.meifeng.interfaces.CallBackJSON;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class MailBoxActivity extends MyBaseActivity{

	private DebugInterface di;
	@Override
	public void updateUI(Message msg) {
		
	}

	@Override
	public void initUI() {
		setMyTitle("信箱");
		di = new DebugInterface(aq, this);
		MsgList();
	}

	@Override
	public void regUIEvent() {
		clickView(R.id.ll_mailbox_system_push, new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity(new Intent(MailBoxActivity.this, OrderReminderActivity.class).putExtra("type", "0"));
				
			}
		});
		clickView(R.id.ll_mailbox_order_reminder, new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity(new Intent(MailBoxActivity.this, OrderReminderActivity.class).putExtra("type", "1"));
			}
		});
	}
	 /**
	  * Converts a Unix time in seconds, given as a decimal string, to "yyyy-MM-dd HH:mm:ss" in the
	  * device's default time zone. Empty input gives an empty string; non-numeric input, or a value
	  * outside int range, throws NumberFormatException.
	  */
	 public static String timedate(String time){
	        if ("".equals(time)) return "";
	        SimpleDateFormat sdr =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        // Parsed as an int and multiplied by 1000L, so the product is a long and cannot
	        // overflow; for example "60" becomes 60000 ms after the epoch.
	        int i = Integer.parseInt(time);
	        return sdr.format(new Date(i*1000L));
	    }
	@Override
	public int getLayout() {
		return R.layout.activity_mailbox;
	}
	private void MsgList() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", aq.getString("token"));
		di.getBackstageData(map, getProgessDialog("正在加载...", true), MyUrl.MsgList(), new CallBackJSON() {

			@Override
			public void onSuccess(JSONObject json) {
				JSONObject jsonObject = json.optJSONObject("msg");
				JSONObject order = jsonObject.optJSONObject("order");
				JSONObject system = jsonObject.optJSONObject("system");
				// "nums" from the "msg" object fills the circle count view, while the content and
				// time fields below come from its nested "system" and "order" objects.
				setText(R.id.tv_mailbox_circle_num, jsonObject.optString("nums"));
				setText(R.id.tv_mailbox_content, system.optString("content"));
				setText(R.id.tv_mailbox_order_content, order.optString("content"));
				// optString gives "" for a missing "time", which timedate shows as no date.
				setText(R.id.tv_mailbox_date, timedate(system.optString("time")));
				setText(R.id.tv_mailbox_order_date, timedate(order.optString("time")));
			}

			@Override
			public void onFailure(JSONObject json) {
				toastShort(json.optString("msg"));
			}
		});

	}
}
