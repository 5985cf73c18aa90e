/*
 * Gives activities one shared AQuery helper for setting click listeners and text on views by
 * resource id.
 */
package com.lorlania.meifeng.base;

import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.lorlania.library.activity.GDSBaseActivity;

public abstract class BaseActivity extends GDSBaseActivity {
	public AQuery aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so aq is already set if that call reaches subclass code
		// that uses it.
		aq = new AQuery(this);
		super.onCreate(savedInstanceState);

	}

	public void clickView(int viewId, View.OnClickListener listener) {
		aq.id(viewId).clicked(listener);
	}

	public void setText(int viewid,String title){
		aq.id(viewid).text(title);
	}

}
