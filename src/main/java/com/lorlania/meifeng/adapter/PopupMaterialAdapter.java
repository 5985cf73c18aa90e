/*
 * Lists material or size choices in a popup: each row of item_popup_list_text shows the "name"
 * entry of one map. Rows are recycled through a ViewHolder on the tag, and the list given to the
 * constructor is kept by reference.
 */
package com.lorlania.meifeng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlania.meifeng.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 材料和规格弹出框的列表，每行显示 "name"
 */
public class PopupMaterialAdapter extends BaseAdapter {
    private Context context;
    /**
     * The wildcard lets lists of HashMap<String, String> and of HashMap<String, Object> both be
     * passed; entries are only read.
     */
    private ArrayList<? extends Map<String, ?>> arrayList;

    public PopupMaterialAdapter(Context context, ArrayList<? extends Map<String, ?>> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_popup_list_text, null);
            holder = new ViewHolder();
            holder.item_tv_popup_name = (TextView) view.findViewById(R.id.item_tv_popup_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Joining with "" turns any value into text, so a number 5 shows as 5 and a missing "name"
        // shows as null.
        holder.item_tv_popup_name.setText(arrayList.get(i).get("name") + "");
        return view;
    }

    class ViewHolder {
        TextView item_tv_popup_name;
    }
}
