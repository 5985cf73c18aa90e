package com.lorlania.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A plain button, as the layouts name it.
 */
public class FilterButton extends Button {

	public FilterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
