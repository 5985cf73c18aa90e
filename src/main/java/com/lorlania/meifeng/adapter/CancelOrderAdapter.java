/*
 * Turns the cancel reasons, each a map of strings, into cells of item_gv_cancel_reason showing
 * "reason". Rows are recycled through a ViewHolder kept in the view's tag, and each call recolours
 * the cell from its "isChecked" value. The constructor keeps a reference to the caller's list, so
 * flipping "isChecked" in a map and calling notifyDataSetChanged redraws the mark.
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
import java.util.HashMap;

/**
 * 取消订单的原因; the reason whose "isChecked" is "1" is shown marked
 */
public class CancelOrderAdapter extends BaseAdapter {
    private Context context;
    /**
     * The constructor replaces this with its argument; a null list makes getCount return 0.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();

    public CancelOrderAdapter(Context context, ArrayList<HashMap<String, String>> arrayList) {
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
        // Ids are positions, not stable keys.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_gv_cancel_reason, null);
            holder = new ViewHolder();
            holder.item_tv_cancel_reason = (TextView) view.findViewById(R.id.item_tv_cancel_reason);
            view.setTag(holder);
        } else {
            // A reused cell brings its holder, so the text view is not looked up again.
            holder = (ViewHolder) view.getTag();
        }
        HashMap<String, String> map = arrayList.get(i);
        holder.item_tv_cancel_reason.setText(map.get("reason"));
        // A marked reason is drawn in the accent colour with white text.
        if ("1".equals(map.get("isChecked"))) {
            holder.item_tv_cancel_reason.setBackgroundResource(R.color.accent);
            holder.item_tv_cancel_reason.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            // Both branches set both colours because a recycled cell may still carry the marked
            // colours of another position; with no "isChecked" key, "1".equals(null) is false and
            // the cell is drawn plain.
            holder.item_tv_cancel_reason.setBackgroundResource(R.color.line);
            holder.item_tv_cancel_reason.setTextColor(context.getResources().getColor(R.color.text_dark));
        }
        return view;
    }

    class ViewHolder {
        TextView item_tv_cancel_reason;
    }
}
