/*
 * Keeps one shared interstitial ad and shows it either at once, if it is already loaded, or as
 * soon as the next load completes. When show is set, loadAndShow either shows a loaded ad or
 * raises showWhenLoaded. When load is set and no ad is loaded, it calls preload, which replaces
 * the shared ad; the new ad's listener clears the flag and shows the ad on load.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.vma.ios.dialer.screen.R;

public class InterstitialHelper {

    private static InterstitialAd interstitialAd;
    private static boolean showWhenLoaded = false;

    public static void preload(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.admob_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (showWhenLoaded) {
                    showWhenLoaded = false;
                    interstitialAd.show();
                }
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static void loadAndShow(boolean load, boolean show, Context context, String placement) {
        // interstitialAd is null until preload first runs, so on the first call loaded is false
        // and a show request is deferred.
        boolean loaded = interstitialAd != null && interstitialAd.isLoaded();
        if (show && loaded) {
            interstitialAd.show();
        } else if (show) {
            showWhenLoaded = true;
        }
        if (load && !loaded) preload(context);
    }
}
