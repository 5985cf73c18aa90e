/*
 * Swipe-back base activity whose helpers all go through one AQuery instance to set the title,
 * text, visibility and click listeners of views found by id or by reference.
 */
package com.lorlania.meifeng.base;

import android.view.View;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.lorlania.library.activity.GDSSwipeBackActivity;
import com.lorlania.meifeng.R;

public abstract class MyBaseActivity extends GDSSwipeBackActivity {

    /**
     * Built during construction, before onCreate runs, with this activity as its context.
     */
    public AQuery aq = new AQuery(this);


    public void setMyTitle(String title) {
        // Needs a view with id include_title_text in the current layout, since that is the only
        // view this targets.
        aq.id(R.id.include_title_text).text(title);
    }

    /**
     * 说明：返回键.
     */
    public void back(View v) {
        finish();
    }

    public void hideView(View v) {
        aq.id(v).visibility(View.GONE);
    }

    public void hideView(int viewid) {
        aq.id(viewid).visibility(View.GONE);
    }

    public void showAdd(View.OnClickListener listener) {
        aq.id(R.id.iv_add).visibility(View.VISIBLE).clicked(listener);
    }

    public void showView(int viewid) {
        aq.id(viewid).visibility(View.VISIBLE);
    }

    public void clickView(int viewId, View.OnClickListener listener) {
        aq.id(viewId).clicked(listener);
    }

    public void clickView(View view, View.OnClickListener listener) {
        aq.id(view).clicked(listener);
    }

    /**
     * 说明：获取EditText内容.
     */
    public String getEditTextString(EditText e) {
        // A null EditText gives an empty string; otherwise the text is trimmed, so "  abc "
        // returns "abc".
        return e == null ? "" : e.getText().toString().trim();
    }

    /**
     * 说明：设置文字内容.
     */
    public void setText(int viewid, String title) {
        aq.id(viewid).text(title);
    }


}
