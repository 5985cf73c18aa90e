/*
 * Shows a seller's order list. For each order the "sell_status" value sets the state label and
 * which action buttons show. Every branch sets the visibility of the same five controls, so a
 * recycled row never keeps the previous order's buttons. Button presses are passed out through
 * four callback interfaces given to the constructor, except "check evaluation", which opens
 * UserEvaluationActivity itself with the order_id. The adapter never changes the list or the
 * order's status. The caller must update the data and refresh.
 */
package com.lorlania.meifeng.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlania.library.view.CircleImageView;
import com.lorlania.library.view.FilterButton;
import com.lorlania.meifeng.R;
import com.lorlania.meifeng.activity.UserEvaluationActivity;
import com.lorlania.meifeng.interfaces.CallBackFlag;
import com.lorlania.meifeng.interfaces.CallBackPosition;
import com.lorlania.meifeng.interfaces.CallBackPositionID;
import com.lorlania.meifeng.interfaces.CallBackString;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description:  订单列表的适配器
 */
public class OrderListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Replaced by the constructor's list and held by reference.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    /**
     * Called with the position and order_id when construction-complete is pressed.
     */
    private CallBackPositionID backPosition;
    /**
     * Called with only the order_id when remind-buyer is pressed.
     */
    private CallBackString backString;
    /**
     * Called with the position when cancel-order is pressed.
     */
    private CallBackPosition callBackPosition;
    /**
     * Called with the position when construction-confirmation is pressed.
     */
    private CallBackFlag callBackFlag;

    public OrderListAdapter(Context context, ArrayList<HashMap<String, String>> arrayList, CallBackPositionID backPosition, CallBackString backString, CallBackPosition callBackPosition, CallBackFlag callBackFlag) {
        this.context = context;
        this.arrayList = arrayList;
        this.backPosition = backPosition;
        this.backString = backString;
        this.callBackPosition = callBackPosition;
        this.callBackFlag = callBackFlag;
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
        // The id is only the position, so it is not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is given. Its views are cached in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_order_list, null);
            holder = new ViewHolder();
            holder.item_civ_order_list_customer_head = (CircleImageView) convertView.findViewById(R.id.item_civ_order_list_customer_head);
            holder.item_iv_order_list_shop_pic = (ImageView) convertView.findViewById(R.id.item_iv_order_list_shop_pic);
            holder.item_fb_cancel_order = (FilterButton) convertView.findViewById(R.id.item_fb_cancel_order);
            holder.item_fb_construction_confirmation = (FilterButton) convertView.findViewById(R.id.item_fb_construction_confirmation);
            holder.item_fb_construction_complete = (FilterButton) convertView.findViewById(R.id.item_fb_construction_complete);
            holder.item_fb_remind_buyers = (FilterButton) convertView.findViewById(R.id.item_fb_remind_buyers);
            holder.item_fb_check_user_integral = (FilterButton) convertView.findViewById(R.id.item_fb_check_user_integral);
            holder.item_fb_order_canceled = (FilterButton) convertView.findViewById(R.id.item_fb_order_canceled);
            holder.item_tv_order_num = (TextView) convertView.findViewById(R.id.item_tv_order_num);
            holder.item_tv_order_state = (TextView) convertView.findViewById(R.id.item_tv_order_state);
            holder.item_tv_order_list_name = (TextView) convertView.findViewById(R.id.item_tv_order_list_name);
            holder.item_tv_customer_name = (TextView) convertView.findViewById(R.id.item_tv_customer_name);
            holder.item_tv_order_appointment_time = (TextView) convertView.findViewById(R.id.item_tv_order_appointment_time);
            holder.item_tv_customer_location = (TextView) convertView.findViewById(R.id.item_tv_customer_location);
            holder.item_tv_order_cost = (TextView) convertView.findViewById(R.id.item_tv_order_cost);
            holder.ll_status_1=(LinearLayout)convertView.findViewById(R.id.ll_status_1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final HashMap<String, String> map = arrayList.get(position);
        holder.item_tv_order_num.setText("NO." + map.get("order_sn"));
        // The status is compared as a string. "1" to "4" pick ready-to-serve, awaiting payment,
        // construction confirmation and done. For example "3" gives 施工确认 and shows only the
        // construction-complete button.
        if ("1".equals(map.get("sell_status"))) {
            holder.item_tv_order_state.setText("准备服务");
            holder.ll_status_1.setVisibility(View.VISIBLE);
            holder.item_fb_remind_buyers.setVisibility(View.GONE);
            holder.item_fb_construction_complete.setVisibility(View.GONE);
            holder.item_fb_check_user_integral.setVisibility(View.GONE);
            holder.item_fb_order_canceled.setVisibility(View.GONE);
        } else if ("2".equals(map.get("sell_status"))) {
            holder.item_tv_order_state.setText("等待买家付款");
            holder.item_fb_remind_buyers.setVisibility(View.VISIBLE);
            holder.ll_status_1.setVisibility(View.GONE);
            holder.item_fb_construction_complete.setVisibility(View.GONE);
            holder.item_fb_check_user_integral.setVisibility(View.GONE);
            holder.item_fb_order_canceled.setVisibility(View.GONE);
        } else if ("3".equals(map.get("sell_status"))) {
            holder.item_tv_order_state.setText("施工确认");
            holder.item_fb_construction_complete.setVisibility(View.VISIBLE);
            holder.item_fb_remind_buyers.setVisibility(View.GONE);
            holder.ll_status_1.setVisibility(View.GONE);
            holder.item_fb_check_user_integral.setVisibility(View.GONE);
            holder.item_fb_order_canceled.setVisibility(View.GONE);
        } else if ("4".equals(map.get("sell_status"))) {
            holder.item_tv_order_state.setText("完成");
            holder.item_fb_check_user_integral.setVisibility(View.VISIBLE);
            holder.item_fb_order_canceled.setVisibility(View.GONE);
            holder.item_fb_remind_buyers.setVisibility(View.GONE);
            holder.ll_status_1.setVisibility(View.GONE);
            holder.item_fb_construction_complete.setVisibility(View.GONE);
        } else {
            holder.item_tv_order_state.setText("订单已取消");
            holder.item_fb_order_canceled.setVisibility(View.VISIBLE);
            holder.ll_status_1.setVisibility(View.GONE);
            holder.item_fb_remind_buyers.setVisibility(View.GONE);
            holder.item_fb_construction_complete.setVisibility(View.GONE);
            holder.item_fb_check_user_integral.setVisibility(View.GONE);
        }
        // The customer name comes from the "nikename" key, spelled this way.
        holder.item_tv_customer_name.setText(map.get("nikename"));
        holder.item_tv_order_list_name.setText(map.get("title"));
        // Province, city and district are separated by tabs, and the street address goes on a
        // second line. A missing key shows as "null".
        holder.item_tv_customer_location.setText(map.get("prov") + "\t" + map.get("city") + "\t" + map.get("dist") + "\n" + map.get("address"));
        holder.item_tv_order_appointment_time.setText("预约时间:" + map.get("service_time"));
        // The price is shown as is with a ¥ prefix.
        holder.item_tv_order_cost.setText("¥"+map.get("price"));

        // Both images are scaled to 100×100 px. An empty path goes in as null, which loads nothing and
        // clears the view, as it is cleared while a picture loads.
        Picasso.with(context).load("".equals(map.get("avatar")) ? null : map.get("avatar")).resize(100, 100).into(holder.item_civ_order_list_customer_head);
        Picasso.with(context).load("".equals(map.get("img")) ? null : map.get("img")).resize(100, 100).into(holder.item_iv_order_list_shop_pic);


        // The listeners are set again on every bind, so they capture this bind's position and map
        // and not those of a recycled row's old order.
        holder.item_fb_construction_confirmation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBackFlag.flag(position);
            }
        });
        holder.item_fb_cancel_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBackPosition.b_position(position);
            }
        });
        holder.item_fb_check_user_integral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_NEW_TASK lets the start work when the context is not an Activity.
                // The order is passed as the "order_id" extra.
                context.startActivity(new Intent(context, UserEvaluationActivity.class).putExtra("order_id",map.get("order_id")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        holder.item_fb_construction_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reports the order. The status change and the refresh are up to the caller.
                backPosition.backposition(position, map.get("order_id"));
            }
        });
        holder.item_fb_remind_buyers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the order_id is passed, not the position.
                backString.callback(map.get("order_id"));
            }
        });
        return convertView;
    }

    /**
     * Cached child views of one inflated row, stored in its tag.
     */
    class ViewHolder {
        CircleImageView item_civ_order_list_customer_head;
        ImageView item_iv_order_list_shop_pic;
        FilterButton item_fb_order_accept_order, item_fb_cancel_order, item_fb_construction_confirmation, item_fb_remind_buyers, item_fb_check_user_integral,item_fb_construction_complete,item_fb_order_canceled;
        TextView item_tv_order_num, item_tv_order_state, item_tv_order_list_name, item_tv_customer_name, item_tv_order_appointment_time, item_tv_customer_location, item_tv_order_cost;
        LinearLayout ll_status_1;
    }
}
