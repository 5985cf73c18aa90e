package com.lorlania.meifeng.utils;

/**
 * Shared request and result codes. OUT_LODIN and IN_SETTING are 273 and 274.
 */
public class StringTools {
    public static final int REQUEST_CODE = 0;
    public static final int RESULT_CODE = 1;
    public static final int OUT_LODIN = 0X111;
    public static final int IN_SETTING = 0X112;
}
