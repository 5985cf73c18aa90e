/*
 * Shows a list of editable cases, each row with a title, a text that can be collapsed or expanded,
 * and a strip of pictures. Whether a row is expanded is kept in the case's own map under "show",
 * so getView rebuilds every row from the data and not from leftover view state. Toggling a row and
 * pressing delete both go out through the CallBackPositionID passed in: Call(position) on toggle
 * and backposition(position, case_id) on delete. After each row's text is bound, setPic rebuilds
 * its picture strip from the "img" JSON.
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

import com.lorlania.meifeng.R;
import com.lorlania.meifeng.interfaces.CallBackPositionID;
import com.lorlania.meifeng.utils.TextDrawbleUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Description:  修改资料中案例的适配器
 */
public class ModifyDataCaseAdapter extends BaseAdapter {
    private Context context;
    /**
     * Replaced by the constructor's list and held by reference, so the caller's maps get their
     * "show" key written here and the caller's later edits show after notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    private CallBackPositionID backPositionID;

    public ModifyDataCaseAdapter(Context context, ArrayList<HashMap<String, String>> arrayList, CallBackPositionID backPositionID) {
        this.context = context;
        this.arrayList = arrayList;
        this.backPositionID = backPositionID;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list asks for no rows.
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it changes when rows are added or removed above it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is no recycled view. Its child views are found once
        // and cached in the tag, so later binds skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_modify_data_case, null);
            holder = new ViewHolder();

            holder.item_tv_modify_data_case_content_hide = (TextView) convertView.findViewById(R.id.item_tv_modify_data_case_content_hide);
            holder.item_tv_modify_data_case_title = (TextView) convertView.findViewById(R.id.item_tv_modify_data_case_title);
            holder.item_tv_modify_data_case_content_show = (TextView) convertView.findViewById(R.id.item_tv_modify_data_case_content_show);
            holder.item_tv_modify_data_case_show_or_hide = (TextView) convertView.findViewById(R.id.item_tv_modify_data_case_show_or_hide);
            holder.item_iv_modify_data_case_edit = (ImageView) convertView.findViewById(R.id.item_iv_modify_data_case_edit);
            holder.item_iv_modify_data_case_del = (ImageView) convertView.findViewById(R.id.item_iv_modify_data_case_del);
            holder.item_ll_case_pic = (LinearLayout) convertView.findViewById(R.id.item_ll_case_pic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so the listeners below capture this bind's map and position. They are set again on
        // every bind, so a recycled row's buttons act on the case it now shows.
        final HashMap<String, String> map = arrayList.get(position);
        holder.item_tv_modify_data_case_title.setText(map.get("title"));
        holder.item_tv_modify_data_case_content_show.setText(map.get("content"));
        holder.item_tv_modify_data_case_content_hide.setText(map.get("content"));
        // A recycled row takes this case's own state: expanded when "show" is "1", else collapsed.
        boolean show = "1".equals(map.get("show"));
        holder.item_tv_modify_data_case_content_hide.setVisibility(show ? View.GONE : View.VISIBLE);
        holder.item_tv_modify_data_case_content_show.setVisibility(show ? View.VISIBLE : View.GONE);
        holder.item_tv_modify_data_case_show_or_hide.setText(show ? "收回" : "更多");
        // Uses the same call as the click handler, so a fresh bind and a click leave the button
        // looking the same.
        TextDrawbleUtil.ReplaceDrawble(context, show ? R.mipmap.ifo_arrow_up : R.mipmap.ifo_arrow_down, holder.item_tv_modify_data_case_show_or_hide, 3);

        // Final copy of the holder for the anonymous listener to capture.
        final ViewHolder clickHolder = holder;
        holder.item_tv_modify_data_case_show_or_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the collapsed text is visible, expand the row: show the full text and label
                // the button "收回" with an up arrow. Otherwise collapse it and label it "更多" with a
                // down arrow. Both branches keep the state in the case's map, report the position
                // and then refresh the list.
                if (clickHolder.item_tv_modify_data_case_content_hide.getVisibility() == View.VISIBLE) {
                    clickHolder.item_tv_modify_data_case_content_hide.setVisibility(View.GONE);
                    clickHolder.item_tv_modify_data_case_content_show.setVisibility(View.VISIBLE);
                    clickHolder.item_tv_modify_data_case_show_or_hide.setText("收回");
                    TextDrawbleUtil.ReplaceDrawble(context, R.mipmap.ifo_arrow_up, clickHolder.item_tv_modify_data_case_show_or_hide, 3);
                    map.put("show", "1");
                    backPositionID.Call(position);
                    // The redraw rebuilds every row from its "show" value, so the map must be
                    // written before this call or the row would jump back.
                    notifyDataSetChanged();
                } else {
                    clickHolder.item_tv_modify_data_case_content_hide.setVisibility(View.VISIBLE);
                    clickHolder.item_tv_modify_data_case_content_show.setVisibility(View.GONE);
                    clickHolder.item_tv_modify_data_case_show_or_hide.setText("更多");
                    TextDrawbleUtil.ReplaceDrawble(context, R.mipmap.ifo_arrow_down, clickHolder.item_tv_modify_data_case_show_or_hide, 3);
                    map.put("show", "0");
                    backPositionID.Call(position);
                    notifyDataSetChanged();
                }
            }
        });
        // Only reports the position and case_id. The adapter does not remove the case itself, so
        // the caller must change the list and refresh it.
        holder.item_iv_modify_data_case_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPositionID.backposition(position, map.get("case_id"));
            }
        });

        // Runs on every bind, after the text, so each row's strip matches its current case.
        setPic(position, holder);

        return convertView;
    }

    /**
     * Cached child views of one inflated row, stored in the row's tag.
     */
    class ViewHolder {
        TextView item_tv_modify_data_case_title, item_tv_modify_data_case_content_show, item_tv_modify_data_case_content_hide, item_tv_modify_data_case_show_or_hide;
        ImageView item_iv_modify_data_case_edit, item_iv_modify_data_case_del;
        LinearLayout item_ll_case_pic;
    }

    /**
     * "img" must parse as a JSON array of picture URLs. If parsing throws, the error is printed
     * and the strip is left empty.
     */
    private void setPic(int position, ViewHolder holder) {
        try {
            // img 字段是图片地址的 JSON 数组
            JSONArray img = new JSONArray(arrayList.get(position).get("img"));
            if (holder.item_ll_case_pic != null) {
                // The strip may belong to a recycled row, so old pictures are cleared first.
                // Otherwise each bind would add to them.
                holder.item_ll_case_pic.removeAllViews();
            }
            if (img != null && img.length() > 0) {
                // One small view per array entry, in array order. For example ["a", "", "c"] gives
                // three cells, and the middle one gets no picture loaded.
                for (int i = 0; i < img.length(); i++) {
                    View v = LayoutInflater.from(context).inflate(R.layout.item_gv_modify_data_case_pic, null);
                    ImageView pic = (ImageView) v.findViewById(R.id.iv_case_pic);
                    // optString gives "" when an entry is missing. A blank entry skips the load
                    // but still adds its cell, so the cell count always equals the array length.
                    if (!img.optString(i).equals("")) {
                        // Each picture is scaled to 200×200 px before it is shown.
                        Picasso.with(context).load(img.optString(i)).resize(200, 200).into(pic);
                    }
                    holder.item_ll_case_pic.addView(v);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            holder.item_ll_case_pic.removeAllViews();
        }
    }
}
