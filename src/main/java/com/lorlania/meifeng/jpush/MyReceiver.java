/*
 * Handles JPush broadcasts whose extra payload is JSON. Any parsed payload is rebroadcast with its
 * "num" count, and when the action is a tapped notification, the payload's "orderid" opens the
 * construction confirmation screen. Intents with no extra payload are ignored whatever their
 * action, and the other JPush actions do nothing here.
 */
package com.lorlania.meifeng.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.lorlania.meifeng.activity.ConstructionConfirmationActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		Intent mIntent = new Intent();
		JSONObject jsonObject = null;
		String pushStr = bundle.getString(JPushInterface.EXTRA_EXTRA);
		if (pushStr != null) {
			try {
				// Malformed JSON is ignored like a missing payload: no count broadcast, and a tap opens nothing.
				jsonObject = new JSONObject(pushStr);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			if (jsonObject != null) {
				mIntent.setAction("android.intent.action.NumberBroacastReceiver");
				// optInt yields 0 when "num" is absent or not numeric, so listeners still get a
				// count.
				mIntent.putExtra("num", jsonObject.optInt("num"));
				context.sendBroadcast(mIntent);
			}
			if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

			} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

			} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

			} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
				// The broadcast intent is reused, so the started activity also carries the
				// broadcast action and the "num" extra.
				mIntent.setClass(context, ConstructionConfirmationActivity.class);
				mIntent.putExtra("order_id", jsonObject.optString("orderid"));
				// NEW_TASK is required because a receiver's Context is not an Activity; CLEAR_TOP
				// drops activities above an existing instance of that screen.
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mIntent);
			} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {

			} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {

			} else {

			}
		}
	}

}
