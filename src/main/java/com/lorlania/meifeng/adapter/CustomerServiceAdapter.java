/*
 * Turns after-sales records, each a map of strings, into rows of item_list_customer_service with
 * four texts: order id, info, nickname and mobile. getView inflates only when no recycled view is
 * given and keeps the text views in a ViewHolder on the row's tag. The constructor keeps a
 * reference to the caller's list.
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
 * 售后服务列表
 */
public class CustomerServiceAdapter extends BaseAdapter {
    private Context context;
    /**
     * The constructor replaces this with its argument; null gives a count of 0.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();

    public CustomerServiceAdapter(Context context, ArrayList<HashMap<String, String>> arrayList) {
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
            view = LayoutInflater.from(context).inflate(R.layout.item_list_customer_service, null);
            holder = new ViewHolder();
            holder.item_tv_cs_order_id = (TextView) view.findViewById(R.id.item_tv_cs_order_id);
            holder.item_tv_cs_info = (TextView) view.findViewById(R.id.item_tv_cs_info);
            holder.item_tv_cs_nikename = (TextView) view.findViewById(R.id.item_tv_cs_nikename);
            holder.item_tv_cs_mobile = (TextView) view.findViewById(R.id.item_tv_cs_mobile);
            view.setTag(holder);
        } else {
            // A recycled row keeps its holder in the tag, so no lookup by id is repeated.
            holder = (ViewHolder) view.getTag();
        }
        HashMap<String, String> map = arrayList.get(i);
        // The label is joined to the raw value, so order id 123 shows as 订单号:123, and a missing
        // "order_id" shows as 订单号:null because string joining turns null into "null".
        holder.item_tv_cs_order_id.setText("订单号:" + map.get("order_id"));
        // The other fields go to setText as they are, so a missing key leaves that text empty.
        holder.item_tv_cs_info.setText(map.get("info"));
        holder.item_tv_cs_nikename.setText(map.get("nikename"));
        holder.item_tv_cs_mobile.setText(map.get("mobile"));
        return view;
    }

    class ViewHolder {
        TextView item_tv_cs_order_id, item_tv_cs_info, item_tv_cs_nikename, item_tv_cs_mobile;
    }
}
