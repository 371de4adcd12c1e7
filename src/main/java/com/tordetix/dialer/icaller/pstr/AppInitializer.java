package com.tordetix.dialer.icaller.pstr;

import android.content.Context;

/**
 * Keeps no guard of its own; each call initializes ads again.
 */
public class AppInitializer {

    // Callers run this once per process (AppState flags): a call screen may start the process
    // before MainActivity ever does.
    public static void init(Context context) {
        AdUtils.initAds(context);
    }
}
