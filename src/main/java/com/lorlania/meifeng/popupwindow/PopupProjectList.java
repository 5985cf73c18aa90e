/*
 * Drop-down popup listing ParentData items, one row each, rendered by the adapter. Tapping a row
 * closes the popup and reports the row index and that item's getName() result to the callback.
 * show toggles: it opens the popup next to the anchor when hidden and dismisses it when already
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
import com.lorlania.meifeng.adapter.PopupProjectAdapter;
import com.lorlania.meifeng.entity.ParentData;
import com.lorlania.meifeng.interfaces.CallBackPoiStr;

import java.util.ArrayList;

public class PopupProjectList extends PopupWindow {

    private View view;

    private ListView list;

    private PopupProjectAdapter adapter;

    public PopupProjectList(Activity mContext, final ArrayList<ParentData> arrayList, final CallBackPoiStr backPoiStr) {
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
        adapter = new PopupProjectAdapter(mContext, arrayList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PopupProjectList.this.dismiss();
                // Unlike the map-based popups, getName() is passed as is, so a null name reaches
                // the callback as null.
                backPoiStr.backposition(position, arrayList.get(position).getName());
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
