/*
 * TextView that colors one character range of its text. The color, start and end are read from XML
 * attributes and can be changed later. Every change rebuilds the spannable from the text captured
 * at construction.
 */
package com.lorlania.meifeng.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorlania.meifeng.R;

public class VariedTextView extends TextView {

	/**
	 * Field initializers run after TextView's constructor, so this captures the XML text; later
	 * setText calls never update it, and each init recolors this original.
	 */
	private String text = getText().toString();
	private int start, end;
	private int vtvColor;

	public VariedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.VariedTextView);
		// Absent attributes keep the default of 0.
		vtvColor = array.getColor(R.styleable.VariedTextView_vtv_color, vtvColor);
		start = array.getInt(R.styleable.VariedTextView_vtv_start, start);
		end = array.getInt(R.styleable.VariedTextView_vtv_end, end);
		array.recycle();
		init();
	}

	private void init() {
		// 超出范围
		if (end > text.length()) {
			// Example: the text "Hello" with end 8 gets end 0, and any start above 0 then resets
			// both, leaving an empty colored span.
			end = 0;
		}
		// 范围错误
		if (start > end) {
			start = end = 0;
		}

		SpannableStringBuilder style = new SpannableStringBuilder(text);
		style.setSpan(new ForegroundColorSpan(vtvColor), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(style);
	}

	/**
	 * 设置颜色
	 * 
	 * @param vtvColor
	 */
	public void setColor(int vtvColor) {
		this.vtvColor = vtvColor;
		init();
	}

	/**
	 * 设置范围
	 * 
	 * @param start
	 *            起始位置
	 * @param end
	 *            结束位置
	 */
	public void setPosition(int start, int end) {
		this.start = start;
		this.end = end;
		init();
	}

}
