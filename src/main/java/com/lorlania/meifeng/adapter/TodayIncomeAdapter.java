/*
 * Turns transaction records, each a map of strings, into rows of item_list_today_income with
 * title, content, time and signed price. getView inflates only when no recycled view is given and
 * keeps the four text views in a ViewHolder on the tag. The time text comes from
 * EvaluationManagementAdapter.timedate, and the sign of the price depends on "type". The
 * constructor keeps a reference to the caller's list.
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
 * 交易记录
 */
public class TodayIncomeAdapter extends BaseAdapter {
    private Context context;
    /**
     * The constructor replaces this with its argument; null gives a count of 0.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();

    public TodayIncomeAdapter(Context context, ArrayList<HashMap<String, String>> arrayList) {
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
            view = LayoutInflater.from(context).inflate(R.layout.item_list_today_income, null);
            holder = new ViewHolder();
            holder.item_tv_ti_title = (TextView) view.findViewById(R.id.item_tv_ti_title);
            holder.item_tv_ti_content = (TextView) view.findViewById(R.id.item_tv_ti_content);
            holder.item_tv_ti_time = (TextView) view.findViewById(R.id.item_tv_ti_time);
            holder.item_tv_ti_price = (TextView) view.findViewById(R.id.item_tv_ti_price);
            view.setTag(holder);
        } else {
            // A recycled row brings its holder, so no lookup by id is repeated.
            holder = (ViewHolder) view.getTag();
        }
        HashMap<String, String> map = arrayList.get(i);
        holder.item_tv_ti_title.setText(map.get("title"));
        holder.item_tv_ti_content.setText(map.get("content"));
        // "time" is in seconds, as in the bond records.
        holder.item_tv_ti_time.setText(EvaluationManagementAdapter.timedate(map.get("time")));
        // As in the bond records, type "1" is money going out ("-"); every other type is income ("+").
        if ("1".equals(map.get("type"))) {
            // Type "1" with price "20.00" shows -20.00; the price text is used as given, so a
            // value that already carries a sign gets a second one.
            holder.item_tv_ti_price.setText("-" + map.get("price"));
        } else {
            // A missing type falls here too, since "1".equals(null) is false, so price 15 shows
            // +15, and a missing price shows +null.
            holder.item_tv_ti_price.setText("+" + map.get("price"));
        }
        return view;
    }

    class ViewHolder {
        TextView item_tv_ti_title, item_tv_ti_content, item_tv_ti_time, item_tv_ti_price;
    }
}
