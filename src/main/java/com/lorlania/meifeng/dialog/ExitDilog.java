package com.lorlania.meifeng.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.lorlania.meifeng.R;
import com.lorlania.meifeng.utils.StringTools;

/**
 * Asks before logging out. Confirming closes the activity with result StringTools.OUT_LODIN, so
 * its caller ends the session and returns to the login screen; cancelling only closes.
 */
public class ExitDilog extends Dialog {
    private Activity activity;

    public ExitDilog(Activity activity) {
        super(activity, R.style.my_dialog_style);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);

        findViewById(R.id.dialog_tv_exit_make_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                activity.setResult(StringTools.OUT_LODIN);
                activity.finish();
            }
        });
        findViewById(R.id.dialog_tv_exit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
