/*
 * Shows the lines of one order, read-only, one map per line. Each row shows the project, material,
 * tile spec, quantity with its unit, unit price and subtotal. The values are set as text straight
 * from the map's keys, with no arithmetic. Nothing is clickable.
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

public class OrderDetailsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Replaced by the constructor's list and held by reference, so the caller's changes show after
     * notifyDataSetChanged.
     */
    private ArrayList<HashMap<String,String>> arrayList=new ArrayList<>();
    public OrderDetailsAdapter(Context context,ArrayList<HashMap<String,String>> arrayList){
        this.arrayList=arrayList;
        this.context=context;
    }


    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return arrayList==null?0:arrayList.size();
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
        // later findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_order_details, null);
            holder = new ViewHolder();
            holder.item_tv_order_details_ceramic_tile_size = (TextView) convertView.findViewById(R.id.item_tv_order_details_ceramic_tile_size);
            holder.item_tv_order_details_construction_project = (TextView) convertView.findViewById(R.id.item_tv_order_details_construction_project);
            holder.item_tv_order_details_material = (TextView) convertView.findViewById(R.id.item_tv_order_details_material);
            holder.item_tv_order_details_number = (TextView) convertView.findViewById(R.id.item_tv_order_details_number);
            holder.item_tv_order_details_unit_price = (TextView) convertView.findViewById(R.id.item_tv_order_details_unit_price);
            holder.item_tv_order_details_subtotal = (TextView) convertView.findViewById(R.id.item_tv_order_details_subtotal);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HashMap<String, String> map = arrayList.get(position);
        holder.item_tv_order_details_construction_project.setText(map.get("project_name"));
        holder.item_tv_order_details_material.setText(map.get("material_name"));
        holder.item_tv_order_details_ceramic_tile_size.setText(map.get("spec"));
        // "square" and "unit" are joined with no separator, so "12" and "㎡" give "12㎡". A missing
        // key adds the text "null".
        holder.item_tv_order_details_number.setText(map.get("square")+map.get("unit"));
        // Always written per square metre. For example material_price "45" gives "单价：45元/㎡".
        holder.item_tv_order_details_unit_price.setText("单价："+map.get("material_price")+"元/㎡");
        // The subtotal is the map's "price", shown as is with a ¥ prefix. It is not worked out
        // from quantity and unit price here.
        holder.item_tv_order_details_subtotal.setText("¥"+map.get("price"));

        return convertView;
    }

    class ViewHolder {
        TextView item_tv_order_details_construction_project,item_tv_order_details_material,
        item_tv_order_details_ceramic_tile_size,item_tv_order_details_number,
        item_tv_order_details_unit_price,item_tv_order_details_subtotal;
    }
}
