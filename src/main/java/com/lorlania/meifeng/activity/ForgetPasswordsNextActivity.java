/*
 * Second password screen: it checks that the new password has at least 6 characters and that the
 * repeated entry matches, then shows a success toast. The confirm button runs form validation,
 * which reports to onError or onSucess. onSucess makes no network request and does not use params.
 * The title follows the same title_type rule as the first screen.
 */
package com.lorlania.meifeng.activity;

import android.os.Message;
import android.view.View;

import com.lorlania.library.view.et.Form;
import com.lorlania.library.view.et.FormEditText;
import com.lorlania.meifeng.R;
import com.lorlania.meifeng.base.MyBaseActivity;

import java.util.HashMap;

public class ForgetPasswordsNextActivity extends MyBaseActivity implements
		Form.Validation {
	Form form;
	private FormEditText fet_forget_passwords_new_passwords;
	private FormEditText fet_forget_passwords_new_passwords_input_again;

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
		fet_forget_passwords_new_passwords_input_again = viewId(R.id.fet_forget_passwords_new_passwords_input_again);

	}

	@Override
	public void regUIEvent() {
		clickView(R.id.fb_forget_passwords_sure, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// Validation exceptions are only printed, so the tap then has no visible
					// effect.
					form.validation(ForgetPasswordsNextActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public int getLayout() {
		return R.layout.activity_forget_passwords_next;
	}

	@Override
	public void onError(String error, FormEditText fet) {
		toastShort(error);
		// Focus moves to the field the form flagged, so the user lands on the input named in the
		// error toast.
		fet.requestFocus();
	}

	public void validation(View v) {

	}

	@Override
	public void onSucess(HashMap<String, Object> params) {
		// 判断密码位数
		if (etString(fet_forget_passwords_new_passwords).length() < 6) {
			toastShort("新密码不能少于6位数!");
			fet_forget_passwords_new_passwords.requestFocus();
		} else if (!etString(fet_forget_passwords_new_passwords_input_again)
				.equals(etString(fet_forget_passwords_new_passwords))) {
			toastShort("两次密码输入不一致!");
			fet_forget_passwords_new_passwords_input_again.requestFocus();
		} else {
			toastShort("修改成功");
		}
	}
}
