/*
 * Shows a list of uploaded certificates, one row per map with name, number, mechanism, level and
 * validity strings. Each row's delete label reports its position through the Call interface. The
 * adapter never changes the list itself, so a row goes away only when the Call implementation
 * edits the list and refreshes the adapter.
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
 *  上传证件列表适配器
 */
public class CertificateListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HashMap<String, String>> list;
    private Call call;

    public CertificateListAdapter(Context context, ArrayList<HashMap<String, String>> list, Call call) {
        this.context = context;
        this.list = list;
        this.call = call;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the row's map.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_certificate_list, null);
            holder = new ViewHolder();
            holder.tv_identification_document = (TextView) view.findViewById(R.id.tv_identification_document);
            holder.tv_number = (TextView) view.findViewById(R.id.tv_number);
            holder.tv_mechanism_name = (TextView) view.findViewById(R.id.tv_mechanism_name);
            holder.tv_grade = (TextView) view.findViewById(R.id.tv_grade);
            holder.tv_term_of_validity = (TextView) view.findViewById(R.id.tv_term_of_validity);
            holder.tv_identification_delete = (TextView) view.findViewById(R.id.tv_identification_delete);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.tv_identification_document.setText(list.get(position).get("name"));
        holder.tv_number.setText(list.get(position).get("number"));
        holder.tv_mechanism_name.setText(list.get(position).get("mechanism"));
        holder.tv_grade.setText(list.get(position).get("level"));
        holder.tv_term_of_validity.setText(list.get(position).get("validity"));
        // Rebound on every getView, so a recycled row reports the position it now shows.
        holder.tv_identification_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                call.delete(position);
            }
        });
        return view;
    }

    class ViewHolder {
        TextView tv_identification_document, tv_number, tv_mechanism_name, tv_grade, tv_term_of_validity, tv_identification_delete;

    }

    /**
     * delete receives an index into the list passed to the constructor.
     */
    public interface Call {
        void delete(int position);
    }
}
