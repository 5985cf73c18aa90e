/*
 * Dialog that asks for one line of text: confirm passes the EditText's contents to the
 * CallBackString and closes, while cancel closes without calling back.
 */
package com.lorlania.meifeng.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlania.meifeng.R;
import com.lorlania.meifeng.interfaces.CallBackString;

public class DialogInputContent extends Dialog {
	private CallBackString backString;
	private TextView dialog_tv_deirectories_add_group_cancel;
	private TextView dialog_tv_deirectories_add_group_make_sure;

	private EditText group_name ;

	public DialogInputContent(Context context, CallBackString backString) {
		super(context, R.style.my_dialog_style);
		this.backString = backString;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_deirectories_add_group);

		// Must follow setContentView and come before the listener setup below, which would
		// otherwise dereference null fields.
		findid();

		dialog_tv_deirectories_add_group_make_sure
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The text is passed raw, neither trimmed nor checked, so it may be empty
						// and the receiver has to validate it.
						backString.callback(group_name.getText().toString());
						dismiss();
					}

				});
		dialog_tv_deirectories_add_group_cancel
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

	}

	/**
	 * 说明：初始化控件.
	 */
	private void findid() {
		// All three ids must exist in dialog_deirectories_add_group, or these fields stay null.
		dialog_tv_deirectories_add_group_cancel = (TextView) findViewById(R.id.dialog_tv_deirectories_add_group_cancel);
		dialog_tv_deirectories_add_group_make_sure = (TextView) findViewById(R.id.dialog_tv_deirectories_add_group_make_sure);
		group_name = (EditText) findViewById(R.id.dialog_et_deirectories_add_group_name);
	}

}
