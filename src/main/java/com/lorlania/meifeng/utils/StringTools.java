package com.lorlania.meifeng.utils;

/**
 * Shared request and result codes (OUT_LODIN and IN_SETTING are 273 and 274) and the pattern of
 * a mobile number.
 */
public class StringTools {
    public static final int REQUEST_CODE = 0;
    public static final int RESULT_CODE = 1;
    public static final int OUT_LODIN = 0X111;
    public static final int IN_SETTING = 0X112;
    /**
     * A mobile number: 11 digits, starting with 1 and a second digit from 1 to 9, e.g. 13812345678.
     */
    public static final String MOBILE_REG = "^((11[0-9])|(12[0-9])|(13[0-9])|(14[0-9])|(15[0-9])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$";
}
