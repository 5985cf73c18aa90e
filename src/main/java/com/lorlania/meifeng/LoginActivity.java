/*
 * Sign-in screen. initUI binds the form fields, requires the phone-number pattern on the username
 * and refills the saved number. The login button runs the form's validation, which reports back
 * through onError (a toast) or onSucess with the field values. onSucess adds the stored lat and
 * lng and posts to the login URL through di. On a good reply it stores the token and user data,
 * queues a push-alias request on mHandler, and opens the identity screen or the home screen.
 * Leaving by back needs two presses within two seconds.
 */
package com.lorlania.meifeng;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lorlania.library.view.et.Form;
import com.lorlania.library.view.et.FormEditText;
import com.lorlania.meifeng.activity.AuthenticationActivity;
import com.lorlania.meifeng.activity.ForgetPasswordsActivity;
import com.lorlania.meifeng.activity.HomePageActivity;
import com.lorlania.meifeng.activity.SignupActivity;
import com.lorlania.meifeng.base.AppContext;
import com.lorlania.meifeng.base.BaseActivity;
import com.lorlania.meifeng.base.DebugInterface;
import com.lorlania.meifeng.base.MyUrl;
import com.lorlania.meifeng.interfaces.CallBackJSON;
import com.lorlania.meifeng.utils.PreferenceUtil;
import com.lorlania.meifeng.utils.StringTools;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements Form.Validation {

	private DebugInterface di;

	private TextView tv_btn_login_forget_passwords;
	Form form;
	private FormEditText fet_login_username, fet_login_passwords;
	// 退出时间
	private long exitTime = 0;

	// 设置别名
	private static final int MSG_SET_ALIAS = 1001;

	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void initUI() {
		form = viewId(R.id.form);
		JPushInterface.init(this);
		// onSucess uses di, so initUI must run before the login button can be tapped.
		di = new DebugInterface(aq, this);
		tv_btn_login_forget_passwords = viewId(R.id.tv_btn_login_forget_passwords);

		fet_login_username = viewId(R.id.fet_login_username);
		// Form validation rejects a username that does not match StringTools.MOBILE_REG.
		fet_login_username
				.setRegStr(StringTools.MOBILE_REG);
		fet_login_passwords = viewId(R.id.fet_login_passwords);
		// Only the number is remembered; the password is typed each time.
		if (null != PreferenceUtil.getStringValue(this, "usernumber"))
		{
			fet_login_username.setText(PreferenceUtil.getStringValue(this,
					"usernumber"));
		}

	}

	@Override
	public void regUIEvent() {
		tv_btn_login_forget_passwords.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity(new Intent(LoginActivity.this,
						ForgetPasswordsActivity.class).putExtra("title_type",
						"0"));
			}
		});
		clickView(R.id.tv_btn_login_reg, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity(SignupActivity.class);
			}
		});

		clickView(R.id.fb_login_login, new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					// Results come back through this activity's Form.Validation methods; an
					// exception is only printed, so the tap then shows nothing.
					form.validation(LoginActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public int getLayout() {
		return R.layout.activity_login;
	}

	@Override
	public void onError(String error, FormEditText field) {
		toastShort(error);
	}

	@Override
	public void onSucess(HashMap<String, Object> list) {
		// Location values that were never stored are put into the request as they are read,
		// possibly null.
		list.put("lat", PreferenceUtil.getStringValue(this, "lat"));
		list.put("lng", PreferenceUtil.getStringValue(this, "lng"));
		di.getBackstageData(list, getProgessDialog("正在加载...", true),
				MyUrl.Login(), new CallBackJSON() {

					@Override
					public void onSuccess(JSONObject jsonObject) {
						JSONObject msg = jsonObject.optJSONObject("msg");
						aq.save("token", msg.optString("token"));
						PreferenceUtil.setStringValue(LoginActivity.this,
								"usernumber", fet_login_username.getText()
										.toString());
						// The password is not kept; one stored by an earlier login is removed.
						PreferenceUtil.setStringValue(LoginActivity.this,
								"userpassword", null);
						PreferenceUtil.setStringValue(LoginActivity.this,
								"order_send", msg.optString("order_send"));
						// 设置别名
						mHandler.sendMessage(mHandler.obtainMessage(
								MSG_SET_ALIAS, msg.optString("uid")));

						// optString gives an empty string for both a missing and an empty idcard,
						// and either case opens authentication without setting islogin. Only a
						// non-empty idcard marks the user logged in before going home.
						if ("".equals(msg.optString("idcard")))
						{
							activityFinish(AuthenticationActivity.class);
						} else
						{
							PreferenceUtil.setBooleanValue(LoginActivity.this,
									"islogin", true);
							activityFinish(HomePageActivity.class);

						}
					}

					@Override
					public void onFailure(JSONObject jsonObject) {
						toastShort(jsonObject.optString("msg"));
					}
				});

	}

	/**
	 * ********************************极光推送******************************
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			// Only code 6002 retries: the same alias is posted again after 60,000 ms, and this
			// repeats for as long as that code comes back. Any other failure code is only logged.
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				AppContext.LogInfo(TAG, logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				AppContext.LogInfo(TAG, logs);
				mHandler.sendMessageDelayed(mHandler.obtainMessage(
						MSG_SET_ALIAS, alias), 1000 * 60);
				break;

			default:
				logs = "Failed with errorCode = " + code;
				AppContext.LogInfo(TAG, logs);
			}

		}

	};

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * immediate and delayed alias requests both run there.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case MSG_SET_ALIAS:
				AppContext.LogInfo(TAG, "Set alias in handler.");
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;

			default:
				AppContext.LogInfo(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// exitTime starts at 0, so the first press always shows the toast. With a first press
			// at t, a second press at t+1500 is within 2000 ms and exits, while one at t+2500
			// shows the toast again and restarts the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出「百变家」",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				moveTaskToBack(true);
				finish();
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
		// Only the back key's down event is consumed here; every other event, including back's up
		// event, goes to the superclass.
		return true;
	}

}
