/*
 * Lets the user reset or change a password using a phone number and an SMS code. The title_type
 * extra picks the title and also what happens after success: "0" means forgot-password and leads
 * to LoginActivity, while any other value is change-password and finishes with a result code. The
 * send-code button requests an SMS and starts a 60-second countdown on that button. The confirm
 * button runs form validation, which calls onError or onSucess, and onSucess checks the password
 * length before submitting the form's params.
 */
package com.lorlania.meifeng.activity;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.lorlania.library.view.et.Form;
import com.lorlania.library.view.et.FormEditText;
import com.lorlania.meifeng.LoginActivity;
import com.lorlania.meifeng.R;
import com.lorlania.meifeng.base.DebugInterface;
import com.lorlania.meifeng.base.MyBaseActivity;
import com.lorlania.meifeng.base.MyUrl;
import com.lorlania.meifeng.interfaces.CallBackJSON;
import com.lorlania.meifeng.utils.CountDownUtils;
import com.lorlania.meifeng.utils.StringTools;

import java.util.HashMap;

import org.json.JSONObject;

public class ForgetPasswordsActivity extends MyBaseActivity implements
		Form.Validation {
	Form form;
	private FormEditText fet_forget_passwords_new_passwords;
	private FormEditText fet_forget_passwords_phone;
	private TextView tv_btn_forget_passwords_send_code;
	private DebugInterface di;

	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void initUI() {
		// 设置标题
		if ("0".equals(getIntent().getStringExtra("title_type"))) {
			setMyTitle("忘记密码");
		} else {
			setMyTitle("修改密码");
		}

		form = viewId(R.id.form);
		fet_forget_passwords_new_passwords = viewId(R.id.fet_forget_passwords_new_passwords);
		fet_forget_passwords_phone = viewId(R.id.fet_forget_passwords_phone);
		fet_forget_passwords_phone
				.setRegStr(StringTools.MOBILE_REG);
		tv_btn_forget_passwords_send_code = viewId(R.id.tv_btn_forget_passwords_send_code);

		di = new DebugInterface(aq, this);

	}

	@Override
	public void regUIEvent() {
		clickView(R.id.fb_forget_passwords_next_or_sure,
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Exceptions from validation are only printed, so a failing tap shows
						// nothing to the user.
						try {
							form.validation(ForgetPasswordsActivity.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		clickView(R.id.tv_btn_forget_passwords_send_code,
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						SendSms();
					}
				});
	}

	@Override
	public int getLayout() {
		return R.layout.activity_forget_passwords;
	}

	@Override
	public void onError(String error, FormEditText fet) {
		toastShort(error);
		fet.requestFocus();
	}

	@Override
	public void onSucess(HashMap<String, Object> params) {
		// 判断密码位数
		if (etString(fet_forget_passwords_new_passwords).length() < 6) {
			toastShort("新密码不能少于6位数!");
			fet_forget_passwords_new_passwords.requestFocus();
		} else {
			di.getBackstageData(params, getProgessDialog("正在提交...", true),
					MyUrl.ForgetPassword(), new CallBackJSON() {

						@Override
						public void onSuccess(JSONObject jsonObj) {
							// 提交成功时
							toastShort(jsonObj.optString("msg"));
							// title_type is read again here, so the same extra drives both the
							// title and the post-success path.
							if ("0".equals(getIntent().getStringExtra(
									"title_type"))) {
								activityFinish(LoginActivity.class);
							} else {
								// In the change-password flow, the caller receives result code
								// OUT_LODIN and this screen closes.
								setResult(StringTools.OUT_LODIN);
								finish();
							}
						}

						@Override
						public void onFailure(JSONObject jsonObj) {
							toastShort(jsonObj.optString("msg"));
						}
					});
		}
	}

	private void SendSms() {
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", getEditTextString(fet_forget_passwords_phone));
		// The SMS request carries the phone text and type "1", and goes through getData rather
		// than getBackstageData, unlike the password submit.
		params.put("type", "1");
		
		di.getData(params, getProgessDialog("正在加载...", true),
				MyUrl.SendSms(), new CallBackJSON() {

					@Override
					public void onSuccess(JSONObject jsonObj) {
						toastShort(jsonObj.optString("msg"));
						// The 60000 ms countdown with 500 ms ticks starts only after the server
						// accepts the request; on failure the button is left as it was.
						new CountDownUtils(60000, 500,
								tv_btn_forget_passwords_send_code, null, null)
								.start();
					}

					@Override
					public void onFailure(JSONObject jsonObj) {
						toastShort(jsonObj.optString("msg"));
					}
				});
	}
}
