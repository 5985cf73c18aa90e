package com.lorlania.meifeng.pickerview.utils;

import android.view.Gravity;

import com.lorlania.meifeng.R;

public class PickerViewAnimateUtil {
    private static final int INVALID = -1;

    /**
     * Get default animation resource when not defined by the user
     *
     * @param direction the dialog gravity. Raging form Gravity.BOTTOM, Gravity.CENTER,
     *                  Gravity.TOP
     * @param isInAnimation in or out animation.
     * @return resource the resource id of the animation.
     */
    public static int getAnimationResource(int direction, boolean isInAnimation) {
        // Only BOTTOM has animations. CENTER, TOP and any other gravity return INVALID (-1) for
        // both in and out, so callers must check for -1.
        switch (direction) {
            case Gravity.BOTTOM:
                return isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
            case Gravity.CENTER:
                return isInAnimation ? INVALID : INVALID;
            case Gravity.TOP:
                return isInAnimation ? INVALID : INVALID;

            default:
                return INVALID;
        }
    }

}
