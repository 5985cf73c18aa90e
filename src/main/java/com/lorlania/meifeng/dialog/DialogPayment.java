/*
 * Bottom sheet for choosing between a balance row and a wxpay row. Tapping a row shows its
 * checkmark, hides the other one and records the choice in flag. Confirm reports flag through
 * CallBackFlag and closes. The codes are 0 for balance and 1 for wxpay.
 */
package com.lorlania.meifeng.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlania.meifeng.R;
import com.lorlania.meifeng.interfaces.CallBackFlag;

public class DialogPayment extends Dialog {
    private Context context;
    private ImageView balance_selected, wxpay_selected;
    private RelativeLayout balance, wxpay;
    private TextView sure;

    private CallBackFlag backFlag;
    /**
     * Starts at 0, so confirming without a tap reports the balance choice; the checkmarks shown
     * before any tap come from the layout, not from this field. The value persists if the same
     * instance is shown again.
     */
    int flag = 0;

    public DialogPayment(Context context, CallBackFlag backFlag) {
        super(context, R.style.style_dialog);
        this.context = context;
        this.backFlag = backFlag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_paymoent_method);
        // Anchored at the bottom, full width and as tall as its content.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawableResource(R.color.white);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        balance = (RelativeLayout) findViewById(R.id.rl_balance);
        wxpay = (RelativeLayout) findViewById(R.id.rl_wxpay);
        balance_selected = (ImageView) findViewById(R.id.iv_pm_balance_selected);
        wxpay_selected = (ImageView) findViewById(R.id.iv_pm_wxpay_selected);
        sure = (TextView) findViewById(R.id.tv_pm_enter);

        balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row click sets both marks, so exactly one of them is visible after any tap.
                balance_selected.setVisibility(View.VISIBLE);
                wxpay_selected.setVisibility(View.GONE);
                flag = 0;
            }
        });
        wxpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                balance_selected.setVisibility(View.GONE);
                wxpay_selected.setVisibility(View.VISIBLE);
                flag = 1;
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backFlag.flag(flag);
                dismiss();
            }
        });

    }


}
