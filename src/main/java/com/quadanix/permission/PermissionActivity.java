/*
 * Runs one runtime permission request for PermissionRequester and hands the outcome back to it.
 * onCreate reads the extras, the system answers in onRequestPermissionsResult, and every path ends
 * in finishWith. finishWith takes the callback stored under key, reports granted or denied and
 * finishes. When the request is refused and a tip was asked for, a dialog comes first and its
 * buttons lead to finishWith.
 */
package com.quadanix.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

/**
 * Asks for the permissions PermissionRequester hands it, reports the answer to the waiting callback and finishes.
 * Extras: "permission" (String[]), "key", "showTip" and "tip" (PermissionRequester.PermissionTip).
 */
public class PermissionActivity extends Activity {

    /**
     * Matched in onRequestPermissionsResult, so results for any other request code are ignored.
     */
    private static final int REQUEST_CODE = 64;

    private String[] permissions;
    private String key;
    private boolean showTip;
    private PermissionRequester.PermissionTip tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra("permission");
        key = getIntent().getStringExtra("key");
        showTip = getIntent().getBooleanExtra("showTip", false);
        tip = (PermissionRequester.PermissionTip) getIntent().getSerializableExtra("tip");
        // Extras are read again on every create, but the request is made only on the first, so a
        // recreated activity waits for the pending answer instead of asking twice.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE) return;
        // grantResults is not read: the outcome comes from PermissionRequester.hasPermissions on
        // the permissions taken from the intent, not on the array passed in.
        if (PermissionRequester.hasPermissions(this, this.permissions)) {
            finishWith(true);
        } else if (showTip && tip != null) {
            showTipDialog();
        } else {
            finishWith(false);
        }
    }

    private void showTipDialog() {
        // The dialog cannot be cancelled, so it ends only through one of its two buttons, and both
        // report denied.
        new AlertDialog.Builder(this)
                .setTitle(tip.title)
                .setMessage(tip.message)
                .setCancelable(false)
                .setPositiveButton(tip.confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Denied is reported right away, before the user comes back from the
                        // settings screen.
                        PermissionRequester.openAppSettings(PermissionActivity.this);
                        finishWith(false);
                    }
                })
                .setNegativeButton(tip.cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWith(false);
                    }
                })
                .show();
    }

    private void finishWith(boolean granted) {
        // When nothing comes back for key, no callback runs but the activity still finishes.
        PermissionCallback callback = PermissionRequester.removeCallback(key);
        if (callback != null) {
            if (granted) {
                callback.onPermissionsGranted(permissions);
            } else {
                callback.onPermissionsDenied(permissions);
            }
        }
        finish();
    }
}
