/*
 * Builds a year-month-day picker from the pickerview_time layout and lays it over the activity's
 * content view while shown. It is removed on confirm or, once setCancelable(true) is called, on a
 * tap on its root view. The year and month wheels share one listener that recomputes the day
 * wheel's upper bound. setTime and the confirm handler recompute that bound too, so the day kept
 * is never past the month's end. On confirm the three wheel values become a Date at midnight of
 * that day, handed to the listener when one is set.
 */
package com.lorlania.meifeng.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.NumberPicker;

import com.lorlania.meifeng.R;
import com.lorlania.meifeng.pickerview.utils.PickerViewAnimateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择器: a panel of year, month and day that slides up from the bottom of the activity;
 * the confirm word hands the date to the OnTimeSelectListener.
 */
public class TimePickerView {

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final ViewGroup decorView;
    private final View rootView;
    private final View panel;
    private final NumberPicker year, month, day;
    private OnTimeSelectListener timeSelectListener;

    /**
     * The context must be an Activity, since it is cast to find the content view. The layout is
     * inflated against that view for its layout params but stays detached until show().
     */
    public TimePickerView(Context context, Type type) {
        decorView = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        rootView = LayoutInflater.from(context).inflate(R.layout.pickerview_time, decorView, false);
        panel = rootView.findViewById(R.id.pv_panel);
        year = (NumberPicker) rootView.findViewById(R.id.pv_year);
        month = (NumberPicker) rootView.findViewById(R.id.pv_month);
        day = (NumberPicker) rootView.findViewById(R.id.pv_day);
        // Years run from 1900 to 2100 and months from 1 to 12 as the user sees them; the day's
        // upper bound is left to updateDays.
        year.setMinValue(1900);
        year.setMaxValue(2100);
        month.setMinValue(1);
        month.setMaxValue(12);
        day.setMinValue(1);
        NumberPicker.OnValueChangeListener yearOrMonthChanged = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        year.setOnValueChangedListener(yearOrMonthChanged);
        month.setOnValueChangedListener(yearOrMonthChanged);
        rootView.findViewById(R.id.pv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeSelectListener != null) {
                    updateDays(); // a day past the month's end (set in code) comes back as its last day
                    Calendar calendar = Calendar.getInstance();
                    calendar.clear();
                    // Calendar months start at 0, hence the minus one; clear() leaves the hour,
                    // minute and second at zero.
                    calendar.set(year.getValue(), month.getValue() - 1, day.getValue());
                    timeSelectListener.onTimeSelect(calendar.getTime());
                }
                // The panel closes on confirm even when no listener is set.
                dismiss();
            }
        });
        setTime(null);
    }

    /** Shows this date; null shows today. */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        // Year and month go in before updateDays so that the day wheel's bound fits the shown
        // month before the day is set; otherwise a 31 could be cut down to an earlier month's end.
        year.setValue(calendar.get(Calendar.YEAR));
        month.setValue(calendar.get(Calendar.MONTH) + 1);
        updateDays();
        day.setValue(calendar.get(Calendar.DAY_OF_MONTH));
    }

    /** Whether the wheels go round from the last value to the first. */
    public void setCyclic(boolean cyclic) {
        year.setWrapSelectorWheel(cyclic);
        month.setWrapSelectorWheel(cyclic);
        day.setWrapSelectorWheel(cyclic);
    }

    /** Whether a tap outside the panel closes it. */
    public void setCancelable(boolean cancelable) {
        // A null listener takes the tap-to-close handler away again.
        rootView.setOnClickListener(cancelable ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        } : null);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        timeSelectListener = listener;
    }

    public void show() {
        // The parent check stops a second show() from adding the same view twice, which addView
        // refuses.
        if (rootView.getParent() == null) {
            decorView.addView(rootView);
            panel.startAnimation(AnimationUtils.loadAnimation(rootView.getContext(),
                    PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true)));
        }
    }

    private void dismiss() {
        // Taken off at once, so the screen answers at once after the tap.
        decorView.removeView(rootView);
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Day 1 always exists, so the calendar stays in the chosen month: 2024 with month 2 gives
        // 29, and 2023 with month 2 gives 28.
        calendar.set(year.getValue(), month.getValue() - 1, 1);
        day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }
}
