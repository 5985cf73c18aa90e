/*
 * Sets AQuery's encryption once in onCreate, which runs before any activity of the app starts;
 * LogInfo is a static shortcut to Log.i.
 */
package com.lorlania.meifeng.base;

import android.app.Application;
import android.util.Log;

import com.androidquery.AQuery;

/**
 * The application: requests and answers pass through NoEncryption.
 */
public class AppContext extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AQuery.setEncryption(new NoEncryption());
    }

    public static void LogInfo(String tag, String msg) {
        Log.i(tag, msg);
    }
}
