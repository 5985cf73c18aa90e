/*
 * Confirmation dialog: the confirm button reports 1 through the CallBackFlag and closes, while
 * cancel only closes, so the caller hears nothing on cancel.
 */
package com.lorlania.meifeng.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorlania.meifeng.R;
import com.lorlania.meifeng.interfaces.CallBackFlag;

public class DialogDelete extends Dialog {
    private CallBackFlag backFlag;
    private TextView dialog_tv_delete_cancel;
    private TextView dialog_tv_delete_make_sure;

    public DialogDelete(Context context, CallBackFlag backFlag) {
        super(context, R.style.my_dialog_style);
        this.backFlag = backFlag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete);

        // Lookups follow setContentView, since before it the dialog has no views and findViewById
        // returns null.
        dialog_tv_delete_make_sure = (TextView) findViewById(R.id.dialog_tv_delete_make_sure);
        dialog_tv_delete_cancel = (TextView) findViewById(R.id.dialog_tv_delete_cancel);
        dialog_tv_delete_make_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so the dialog is still showing while it runs;
                // 1 is the only value this dialog ever sends.
                backFlag.flag(1);
                dismiss();
            }

        });
        dialog_tv_delete_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

}
