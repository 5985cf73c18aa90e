/*
 * Bottom sheet that lists bank cards for a payment, lets the user mark one, and on confirm reports
 * that card's bank_id, bank_name and bank_number through CallBackThreeStr. The list is the
 * caller's own ArrayList of maps, held by reference, so the "isChecked" marks written on taps land
 * in the caller's maps too. The add button opens AddBankCardActivity without touching this list.
 */
package com.lorlania.meifeng.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlania.meifeng.R;
import com.lorlania.meifeng.activity.AddBankCardActivity;
import com.lorlania.meifeng.adapter.DialogPaymentAdapter;
import com.lorlania.meifeng.interfaces.CallBackThreeStr;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogPay extends Dialog {
    private Activity context;
    private TextView dialog_pay_add;
    private TextView tv_pay_enter;
    private ListView lv_pay_bank;
    private DialogPaymentAdapter adapter;
    /**
     * This empty list is replaced in the constructor by the caller's list.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();

    public DialogPay(Activity context, ArrayList<HashMap<String, String>> arrayList, CallBackThreeStr backThreeStr) {
        super(context, R.style.style_dialog);
        this.context = context;
        this.arrayList = arrayList;
        this.backThreeStr = backThreeStr;
    }

    private CallBackThreeStr backThreeStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay);
        // Anchored at the bottom, full width and as tall as its content.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawableResource(R.color.white);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        lv_pay_bank = (ListView) findViewById(R.id.lv_pay_bank);
        dialog_pay_add = (TextView) findViewById(R.id.dialog_pay_add);
        tv_pay_enter = (TextView) findViewById(R.id.tv_pay_enter);
        adapter = new DialogPaymentAdapter(context, arrayList);
        lv_pay_bank.setAdapter(adapter);
        lv_pay_bank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears every mark, then sets the tapped row, so one row is marked after a tap;
                // tapping row 2 of three leaves marks "0", "0", "1".
                for (int i = 0; i < arrayList.size(); i++) {
                    arrayList.get(i).put("isChecked", "0");
                }
                arrayList.get(position).put("isChecked", "1");
                adapter.notifyDataSetChanged();

            }
        });
        dialog_pay_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts from the hosting Activity; the dialog stays open and its list is not
                // reloaded here.
                context.startActivity(new Intent(getContext(), AddBankCardActivity.class));
            }
        });
        tv_pay_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls back once per entry marked "1"; with none marked, the dialog still closes
                // without a callback.
                for (int i = 0; i < arrayList.size(); i++) {
                    if ("1".equals(arrayList.get(i).get("isChecked"))) {
                        backThreeStr.backThreeStr(arrayList.get(i).get("bank_id"),arrayList.get(i).get("bank_name"),arrayList.get(i).get("bank_number"));
                    }
                }
                dismiss();
            }
        });

    }

    public void show(int gravity) {
        // Shown first so that onCreate has run and the window exists before its attributes are
        // changed.
        super.show();
        Window window = getWindow();
        window.setWindowAnimations(R.style.dialog_animation); // 添加动画
        WindowManager.LayoutParams lp = window.getAttributes();

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width becomes the screen width in pixels, and the gravity passed in replaces the BOTTOM
        // set in onCreate.
        lp.width = dm.widthPixels; // 设置宽度
        lp.gravity = gravity;
        getWindow().setAttributes(lp);
    }

}
