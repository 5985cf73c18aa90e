/*
 * Small replacement for the Acp permission library (not to be had): an invisible activity that asks
 * the user for the permissions and hands the answer to the waiting AcpListener.
 */
package com.mylhyl.acp;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AcpActivity extends Activity {

    static final String PERMISSIONS = "permissions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) requestPermissions(getIntent().getStringArrayExtra(PERMISSIONS), 1);
    }

    /** Reads what is held now, so a dismissed request counts as denied. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<String> denied = new ArrayList<>();
        for (String permission : getIntent().getStringArrayExtra(PERMISSIONS)) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) denied.add(permission);
        }
        finish();
        AcpListener acpListener = Acp.listener;
        Acp.listener = null;
        if (denied.isEmpty()) acpListener.onGranted();
        else acpListener.onDenied(denied);
    }
}
