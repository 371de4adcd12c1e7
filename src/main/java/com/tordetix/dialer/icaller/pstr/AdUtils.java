/*
 * Starts the Mobile Ads SDK and records that it ran. Ads count as enabled only after that start
 * and while the ads_enabled resource is true. The pending ad goes through InterstitialHelper: it
 * is shown at once if loaded, or else loaded and shown when ready.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.vma.ios.dialer.screen.R;

public class AdUtils {

    private static boolean initialized = false;

    public static void initAds(Context context) {
        MobileAds.initialize(context);
        initialized = true;
    }

    public static boolean isAdEnabled(Context context) {
        return initialized && context.getResources().getBoolean(R.bool.ads_enabled);
    }

    public static void loadPendingAd(Context context) {
        InterstitialHelper.loadAndShow(true, true, context, "pending");
    }
}
