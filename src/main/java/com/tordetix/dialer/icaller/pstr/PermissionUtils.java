/*
 * Asks the user for groups of runtime permissions, requesting only those not yet granted, and
 * opens the system overlay-permission screen when drawing over other apps is not allowed. Each
 * group check goes through request. request filters the group with checkSelfPermission and makes
 * one requestPermissions call with request code 100, or none when all are granted.
 */
package com.tordetix.dialer.icaller.pstr;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class PermissionUtils {

    private static final int REQUEST_CODE = 100;

    public static void checkCallPermission(Activity activity, Context context) {
        request(activity, context, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.PROCESS_OUTGOING_CALLS);
    }

    public static void checkStoragePermission(Activity activity, Context context) {
        request(activity, context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void checkContactsPermission(Activity activity, Context context) {
        request(activity, context, Manifest.permission.READ_CONTACTS);
    }

    /**
     * Overlay access is granted on a settings screen for this package rather than through
     * requestPermissions, so it gets its own check.
     */
    public static void checkOverlayPermission(Activity activity, Context context) {
        if (!Settings.canDrawOverlays(context)) {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName())));
        }
    }

    private static void request(Activity activity, Context context, String... permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Example: with READ_PHONE_STATE granted and the other three call permissions missing, one
        // request for those three is sent; with all four granted, nothing is asked.
        if (!missing.isEmpty()) activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }
}
