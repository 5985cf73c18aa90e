/*
 * Turns a list of deposit records, each a map of strings, into list rows. getView reuses rows
 * through a ViewHolder kept in the view's tag. On each bind it writes the formatted time, the
 * signed price and the status, and wires that record's compensation link to open
 * CompensationDetailsActivity with its bond_id.
 */
package com.lorlania.meifeng.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlania.meifeng.R;
import com.lorlania.meifeng.activity.CompensationDetailsActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 保证金记录
 */
public class BondListAdapter extends BaseAdapter {
    /**
     * The constructor replaces this with the caller's list, and getCount treats a null list as
     * empty.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    private Context context;

    public BondListAdapter(Context context, ArrayList<HashMap<String, String>> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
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
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_list_bond, null);
            holder = new ViewHolder();
            holder.item_tv_cost = (TextView) view.findViewById(R.id.item_tv_cost);
            holder.item_tv_reason = (TextView) view.findViewById(R.id.item_tv_reason);
            holder.item_tv_source_account = (TextView) view.findViewById(R.id.item_tv_source_account);
            holder.item_tv_destination_account = (TextView) view.findViewById(R.id.item_tv_destination_account);
            holder.item_tv_time = (TextView) view.findViewById(R.id.item_tv_time);
            holder.item_tv_check_compensation = (TextView) view.findViewById(R.id.item_tv_check_compensation);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final HashMap<String, String> map = arrayList.get(i);
        // A new listener is set on every bind, so a recycled row always opens the record it
        // currently shows.
        holder.item_tv_check_compensation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FLAG_ACTIVITY_NEW_TASK lets the start succeed when the adapter's context is not
                // an Activity.
                context.startActivity(new Intent(context, CompensationDetailsActivity.class).putExtra("bond_id", map.get("bond_id")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        holder.item_tv_time.setText(timedate(map.get("time")));
        // Type "1" is a deduction. It is shown with "-" and reveals the compensation link. Every
        // other type is shown with "+" and hides it (a recycled row may have shown it).
        if ("1".equals(map.get("type"))) {
            holder.item_tv_cost.setText("-" + map.get("price"));
            holder.item_tv_check_compensation.setVisibility(View.VISIBLE);
        } else {
            holder.item_tv_cost.setText("+" + map.get("price"));
            holder.item_tv_check_compensation.setVisibility(View.GONE);
        }
        holder.item_tv_reason.setText(map.get("status"));
        return view;
    }


    class ViewHolder {
        TextView item_tv_cost, item_tv_reason, item_tv_source_account, item_tv_destination_account, item_tv_time, item_tv_check_compensation;

    }

    /**
     * Reads time as whole seconds; for example, "1500000000" becomes 1500000000000 ms through the
     * long multiply. The result is formatted in the device's default time zone.
     */
    private String timedate(String time) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int i = Integer.parseInt(time);
        return sdr.format(new Date(i * 1000L));

    }
}
