/*
 * Shows customer reviews as list rows, each built from a map of strings with avatar, content,
 * nikename, time, star and optional reply fields. getView recycles rows through a ViewHolder,
 * loads the avatar and one of six star drawables with Picasso, and formats the Unix-seconds time
 * with timedate. Whether a reply already exists decides both the button label and which of the two
 * CallBackPosition callbacks, reply or modify_reply, gets the row's position on click.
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
import com.lorlania.meifeng.interfaces.CallBackPosition;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 评价管理
 */
public class EvaluationManagementAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    /**
     * reply is called for rows without a stored reply and modify_reply for rows that have one;
     * both receive the row's position.
     */
    private CallBackPosition reply, modify_reply;

    public EvaluationManagementAdapter(Context context, ArrayList<HashMap<String, String>> arrayList, CallBackPosition reply, CallBackPosition modify_reply) {
        this.context = context;
        this.arrayList = arrayList;
        this.reply = reply;
        this.modify_reply = modify_reply;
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
            view = LayoutInflater.from(context).inflate(R.layout.item_prlv_em, null);

            holder = new ViewHolder();
            holder.civ_em_head = (CircleImageView) view.findViewById(R.id.civ_em_head);
            holder.item_iv_evaluation_rating = (ImageView) view.findViewById(R.id.item_iv_evaluation_rating);
            holder.item_ll_content_inside = (LinearLayout) view.findViewById(R.id.item_ll_content_inside);
            holder.item_tv_evaluation_content = (TextView) view.findViewById(R.id.item_tv_evaluation_content);
            holder.item_tv_evaluation_name = (TextView) view.findViewById(R.id.item_tv_evaluation_name);
            holder.item_tv_evaluation_time = (TextView) view.findViewById(R.id.item_tv_evaluation_time);
            holder.tv_time_inside = (TextView) view.findViewById(R.id.tv_time_inside);
            holder.tv_content_inside = (TextView) view.findViewById(R.id.tv_content_inside);
            holder.item_tv_reply = (TextView) view.findViewById(R.id.item_tv_reply);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final HashMap<String, String> map = arrayList.get(i);
        // The avatar URL is loaded resized to 100 by 100 pixels, whatever its source size.
        Picasso.with(context).load(map.get("avatar")).resize(100, 100).into(holder.civ_em_head);
        holder.item_tv_evaluation_content.setText(map.get("content"));
        holder.item_tv_evaluation_name.setText(map.get("nikename"));
        holder.item_tv_evaluation_time.setText(timedate(map.get("time")));
        // Star values "0" to "4" pick the matching drawable. Any other value, including "5" or a
        // missing key, shows five stars.
        if ("0".equals(map.get("star"))){
            Picasso.with(context).load(R.mipmap.comment_star0).into(holder.item_iv_evaluation_rating);
        }else if ("1".equals(map.get("star"))){
            Picasso.with(context).load(R.mipmap.comment_star1).into(holder.item_iv_evaluation_rating);
        }else if ("2".equals(map.get("star"))){
            Picasso.with(context).load(R.mipmap.comment_star2).into(holder.item_iv_evaluation_rating);
        }else if ("3".equals(map.get("star"))){
            Picasso.with(context).load(R.mipmap.comment_star3).into(holder.item_iv_evaluation_rating);
        }else if ("4".equals(map.get("star"))){
            Picasso.with(context).load(R.mipmap.comment_star4).into(holder.item_iv_evaluation_rating);
        }else {
            Picasso.with(context).load(R.mipmap.comment_star5).into(holder.item_iv_evaluation_rating);
        }
        // A non-null "content_inside" marks an existing reply. Its block is shown and the button
        // is relabelled "修改回复"; otherwise both are reset, as a recycled row may carry another's.
        if (map.get("content_inside")!=null){
            holder.item_ll_content_inside.setVisibility(View.VISIBLE);
            holder.tv_content_inside.setText(map.get("content_inside"));
            holder.item_tv_reply.setText("修改回复");
            holder.tv_time_inside.setText(map.get("time_inside"));

        } else {
            holder.item_ll_content_inside.setVisibility(View.GONE);
            holder.item_tv_reply.setText("回复");
        }
        // The label set just above decides the callback. A listener is set on every bind, so a
        // recycled row never keeps the previous row's callback or position.
        if ("回复".equals(holder.item_tv_reply.getText().toString())){
            holder.item_tv_reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reply.b_position(i);
                }
            });
        }else {
            holder.item_tv_reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    modify_reply.b_position(i);
                }
            });
        }
        return view;
    }

    class ViewHolder {
        CircleImageView civ_em_head;
        ImageView item_iv_evaluation_rating;
        LinearLayout item_ll_content_inside;
        TextView item_tv_evaluation_content, item_tv_evaluation_name, item_tv_evaluation_time, tv_time_inside, tv_content_inside, item_tv_reply;

    }

    /**
     * Static, so it can be called without an adapter instance. It takes whole seconds; for
     * example, "1500000000" × 1000L gives 1500000000000 ms, which is formatted as yyyy-MM-dd
     * HH:mm:ss in the default time zone.
     */
    public static String timedate(String time) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int i = Integer.parseInt(time);
        return sdr.format(new Date(i * 1000L));

    }
}
