package com.lorlania.library.view.et;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * A vertical layout whose FormEditText fields, at any depth, are checked together.
 */
public class Form extends LinearLayout {

	public interface Validation {
		void onError(String message, FormEditText field);

		void onSucess(HashMap<String, Object> params);
	}

	public Form(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Checks the fields in layout order; reports the first that fails, else the key and trimmed
	 * value of every field that is not ignored.
	 */
	public void validation(Validation validation) throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (collect(this, params, validation)) {
			validation.onSucess(params);
		}
	}

	private boolean collect(ViewGroup group, HashMap<String, Object> params, Validation validation) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof FormEditText) {
				FormEditText field = (FormEditText) child;
				String error = field.check();
				if (error != null) {
					validation.onError(error, field);
					return false;
				}
				if (!field.ignore) {
					params.put(field.key, field.value());
				}
			} else if (child instanceof ViewGroup && !collect((ViewGroup) child, params, validation)) {
				return false;
			}
		}
		return true;
	}
}
