/*
 * Turns a list of file paths into grid cells of item_gv_modify_data_case_pic, each loading its
 * picture from disk through Picasso. Cells are recycled through a ViewHolder on the tag. The
 * constructor keeps the caller's list, so adding a path and calling notifyDataSetChanged shows it.
 */
package com.lorlania.meifeng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorlania.meifeng.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * The picked pictures (file paths) of a new case, one image each.
 */
public class PhotoListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> list;

    public PhotoListAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives no cells.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing the parent with false applies the grid's layout parameters without attaching
            // the cell; the grid attaches it itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gv_modify_data_case_pic, parent, false);
            holder = new ViewHolder();
            holder.iv_case_pic = (ImageView) convertView.findViewById(R.id.iv_case_pic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each path is decoded scaled to 200×200 pixels with the centre cropped, so a 400×300
        // photo loses side strips rather than being stretched; the request goes into the reused
        // ImageView on every call.
        Picasso.with(context).load(new File(list.get(position))).resize(200, 200).centerCrop().into(holder.iv_case_pic);
        return convertView;
    }

    class ViewHolder {
        ImageView iv_case_pic;
    }
}
