/*
 * Shows order reminders, one map per row. Each row shows the message text, order title, customer
 * name and phone, time and location, and two pictures loaded with Picasso. When a picture path is
 * empty the row shows a placeholder. "msg_type" decides whether the bottom bar of a row shows. All
 * fields are set again on every bind, so recycled rows keep nothing from an earlier reminder.
 */
package com.lorlania.meifeng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlania.library.view.CircleImageView;
import com.lorlania.meifeng.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description: 订单提醒的适配器. Display-only rows for order reminders, with no click handling.
 */
public class OrderReminderAdapter extends BaseAdapter {
    private Context context;
    /**
     * Replaced by the constructor's list and held by reference, so the caller's changes show after
     * notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();

    public OrderReminderAdapter(Context context, ArrayList<HashMap<String, String>> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is given. The holder in the tag spares
        // later lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_order_reminder, null);
            holder = new ViewHolder();
            holder.item_civ_customer_head = (CircleImageView) convertView.findViewById(R.id.item_civ_customer_head);
            holder.item_iv_order_shop_pic = (ImageView) convertView.findViewById(R.id.item_iv_order_shop_pic);
            holder.item_tv_content = (TextView) convertView.findViewById(R.id.item_tv_content);
            holder.item_tv_order_name = (TextView) convertView.findViewById(R.id.item_tv_order_name);
            holder.item_tv_customer_name = (TextView) convertView.findViewById(R.id.item_tv_customer_name);
            holder.item_tv_customer_phone = (TextView) convertView.findViewById(R.id.item_tv_customer_phone);
            holder.item_tv_customer_location = (TextView) convertView.findViewById(R.id.item_tv_customer_location);
            holder.item_tv_order_time = (TextView) convertView.findViewById(R.id.item_tv_order_time);
            holder.ll_bottom = (LinearLayout) convertView.findViewById(R.id.ll_bottom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HashMap<String, String> map = arrayList.get(position);
        holder.item_tv_content.setText(map.get("content"));
        holder.item_tv_order_name.setText(map.get("title"));
        // The customer name comes from the "nikename" key, spelled this way.
        holder.item_tv_customer_name.setText(map.get("nikename"));
        holder.item_tv_customer_phone.setText(map.get("mobile"));
        holder.item_tv_order_time.setText(map.get("time"));
        // Province, city, district and address are joined with no separator, and a missing key
        // adds the text "null".
        holder.item_tv_customer_location.setText(map.get("prov") + map.get("city") + map.get("dist") + map.get("address"));
        // Loading is skipped only for an empty string, which shows the placeholder of a new row and
        // drops a recycled row's picture and its pending load. A missing key is null and still
        // reaches Picasso.
        if(!"".equals(map.get("avatar"))) {
            // The avatar is scaled to 100×100 px.
            Picasso.with(context).load(map.get("avatar")).resize(100, 100).into(holder.item_civ_customer_head);
        } else {
            Picasso.with(context).cancelRequest(holder.item_civ_customer_head);
            holder.item_civ_customer_head.setImageResource(R.mipmap.ic_placeholder);
        }
        // The shop picture follows the same empty-path rule as the avatar above, with the same
        // 100×100 px scaling.
        if(!"".equals(map.get("img"))) {
            Picasso.with(context).load(map.get("img")).resize(100, 100).into(holder.item_iv_order_shop_pic);
        } else {
            Picasso.with(context).cancelRequest(holder.item_iv_order_shop_pic);
            holder.item_iv_order_shop_pic.setImageResource(R.mipmap.ic_placeholder);
        }
        // Only the exact string "0" hides the bottom bar. Any other value, null included, shows
        // it, so a recycled row always gets the visibility its own data calls for.
        if("0".equals(map.get("msg_type"))){
            holder.ll_bottom.setVisibility(View.GONE);
        } else {
            holder.ll_bottom.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Cached child views of one inflated row, stored in its tag.
     */
    class ViewHolder {
        CircleImageView item_civ_customer_head;
        ImageView item_iv_order_shop_pic;
        TextView item_tv_order_name, item_tv_content, item_tv_customer_name,item_tv_customer_phone,item_tv_customer_location,item_tv_order_time;
        LinearLayout ll_bottom;
    }
}
