package com.lorlania.meifeng.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on a send-code button: while it runs the button shows the seconds left (followed by
 * suffix, "秒" when null) and cannot be pressed; at the end it shows finishText (its own text
 * when null) and can be pressed again.
 */
public class CountDownUtils extends CountDownTimer {
    private TextView button;
    private String suffix;
    private CharSequence finishText;

    public CountDownUtils(long millisInFuture, long countDownInterval, TextView button, String suffix,
                          String finishText) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.suffix = suffix == null ? "秒" : suffix;
        this.finishText = finishText == null ? button.getText() : finishText;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setText((millisUntilFinished + 999) / 1000 + suffix);
    }

    @Override
    public void onFinish() {
        button.setText(finishText);
        button.setEnabled(true);
    }
}
