package com.lorlania.library.view.et;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.lorlania.library.R;

/**
 * A field of a Form. Its rules come from the layout (FormAttr): app:key names it in the form's
 * map, app:ignore leaves it out of the map (it is still checked), app:nullable lets it stay empty,
 * app:nullTips is the message when it is empty and app:formatTip the message when the text does
 * not match the pattern that setRegStr gives.
 */
public class FormEditText extends EditText {
	String key;
	boolean ignore;
	private boolean nullable;
	private String nullTips;
	private String regStr;
	private String formatTip;

	public FormEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormAttr);
		key = a.getString(R.styleable.FormAttr_key);
		ignore = a.getBoolean(R.styleable.FormAttr_ignore, false);
		nullable = a.getBoolean(R.styleable.FormAttr_nullable, false);
		nullTips = a.getString(R.styleable.FormAttr_nullTips);
		formatTip = a.getString(R.styleable.FormAttr_formatTip);
		a.recycle();
	}

	/**
	 * The pattern the text must match.
	 */
	public void setRegStr(String regStr) {
		this.regStr = regStr;
	}

	String value() {
		return getText().toString().trim();
	}

	/**
	 * The message of the rule that the text breaks, or null when it passes.
	 */
	String check() {
		String value = value();
		if (value.length() == 0) {
			return nullable ? null : tip(nullTips);
		}
		if (regStr != null && !value.matches(regStr)) {
			return tip(formatTip);
		}
		return null;
	}

	private static String tip(String message) {
		return message == null ? "" : message;
	}
}
