/*
 * Writes one info line to the log naming the app, its id and the starting activity.
 */
package com.tordetix.dialer.icaller.pstr;

import android.app.Activity;
import android.util.Log;

public class AnalyticsHelper {

    public static void init(Activity activity, String appId, String appName) {
        Log.i("AnalyticsHelper", "start of " + appName + " (" + appId + ") in " + activity.getLocalClassName());
    }
}
