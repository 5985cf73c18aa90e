package com.lorlania.meifeng.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    /**
     * The time in milliseconds as "yyyy-MM-dd HH:mm".
     */
    public static String gettime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }
}
