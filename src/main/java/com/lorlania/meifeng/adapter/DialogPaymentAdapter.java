/*
 * Turns the bank cards offered for a withdrawal into rows of item_lv_pay_bank, showing "bank_name"
 * and "bank_number" and a selection mark. Rows are recycled through a ViewHolder on the tag. The
 * caller's list is kept by reference, so setting "isChecked" to "1" on one map and calling
 * notifyDataSetChanged moves the mark.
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
 * 提现-选择银行卡; the row whose "isChecked" is "1" shows its mark
 */
public class DialogPaymentAdapter extends BaseAdapter {
    private Context context;
    /**
     * The constructor replaces this with its argument; null gives a count of 0.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();

    public DialogPaymentAdapter(Context context, ArrayList<HashMap<String, String>> arrayList) {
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
            view = LayoutInflater.from(context).inflate(R.layout.item_lv_pay_bank, null);
            holder = new ViewHolder();
            holder.item_tv_pay_bank_name = (TextView) view.findViewById(R.id.item_tv_pay_bank_name);
            holder.item_tv_pay_bank_number = (TextView) view.findViewById(R.id.item_tv_pay_bank_number);
            holder.item_tv_pay_selected = (TextView) view.findViewById(R.id.item_tv_pay_selected);
            view.setTag(holder);
        } else {
            // A reused row brings its holder, so its views are not looked up again.
            holder = (ViewHolder) view.getTag();
        }
        HashMap<String, String> map = arrayList.get(i);
        holder.item_tv_pay_bank_name.setText(map.get("bank_name"));
        holder.item_tv_pay_bank_number.setText(map.get("bank_number"));
        // Visibility is set on every call, not only for the marked row, since a recycled row may
        // come from a marked position; GONE also removes the mark's space, and a missing
        // "isChecked" counts as unmarked.
        holder.item_tv_pay_selected.setVisibility("1".equals(map.get("isChecked")) ? View.VISIBLE : View.GONE);
        return view;
    }

    class ViewHolder {
        TextView item_tv_pay_bank_name, item_tv_pay_bank_number, item_tv_pay_selected;
    }
}
