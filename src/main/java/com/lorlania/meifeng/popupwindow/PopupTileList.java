/*
 * Drop-down popup listing string maps, one row per entry, rendered by the adapter. Tapping a row
 * closes the popup and reports the row index and that entry's "name" value to the callback. show
 * toggles: it opens the popup next to the anchor when hidden and dismisses it when already
 * showing.
 */
package com.lorlania.meifeng.popupwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorlania.meifeng.R;
import com.lorlania.meifeng.adapter.PopupTileAdapter;
import com.lorlania.meifeng.interfaces.CallBackPoiStr;

import java.util.ArrayList;
import java.util.HashMap;

public class PopupTileList extends PopupWindow {

    private View view;

    private ListView list;

    private PopupTileAdapter adapter;

    public PopupTileList(Activity mContext, final ArrayList<HashMap<String, String>> arrayList, final CallBackPoiStr backPoiStr) {
        view = LayoutInflater.from(mContext).inflate(
                R.layout.item_project_popup_list, null);
        setContentView(view);

        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        // A non-null background, even a transparent one, works with setOutsideTouchable so that
        // touches outside dismiss the popup.
        setBackgroundDrawable(cd);

        list = (ListView) view.findViewById(R.id.tv_item_popup_text);
        adapter = new PopupTileAdapter(mContext, arrayList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PopupTileList.this.dismiss();
                // Concatenating with "" turns a missing "name" key into the text "null" instead of
                // passing null.
                backPoiStr.backposition(position, arrayList.get(position).get("name") + "");
            }
        });
    }

    public void show(View parent) {
        if (!isShowing()) {
            // The x offset is the anchor's layout width parameter, so a 120 px wide anchor puts
            // the popup 120 px right and 18 px below; MATCH_PARENT or WRAP_CONTENT give offsets of
            // -1 or -2.
            showAsDropDown(parent, parent.getLayoutParams().width, 18);
        } else {
            dismiss();
        }
    }
}
