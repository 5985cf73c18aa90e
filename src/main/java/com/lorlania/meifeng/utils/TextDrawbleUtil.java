package com.lorlania.meifeng.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * Swaps one compound drawable of a TextView.
 */
public class TextDrawbleUtil {

    /**
     * Puts the drawable res at index (0 left, 1 top, 2 right, 3 bottom, the order of
     * setCompoundDrawables) and keeps the other three.
     */
    public static void ReplaceDrawble(Context context, int res, TextView textView, int index) {
        Drawable drawable = context.getResources().getDrawable(res);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        Drawable[] drawables = textView.getCompoundDrawables();
        drawables[index] = drawable;
        textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
}
