/*
 * Small replacement for the Acp permission library (not to be had): answers onGranted at once when
 * every permission is held, else lets AcpActivity ask the user and report the answer.
 */
package com.mylhyl.acp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class Acp {

    /** The listener of the request that AcpActivity is asking for. */
    static AcpListener listener;

    private final Context context;

    private Acp(Context context) {
        this.context = context;
    }

    public static Acp getInstance(Context context) {
        return new Acp(context);
    }

    public void request(AcpOptions options, AcpListener acpListener) {
        for (String permission : options.permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                listener = acpListener;
                Intent intent = new Intent(context, AcpActivity.class)
                        .putExtra(AcpActivity.PERMISSIONS, options.permissions);
                if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            }
        }
        acpListener.onGranted();
    }
}
