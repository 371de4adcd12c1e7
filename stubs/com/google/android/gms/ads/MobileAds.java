// Plain stand-in for the Google Mobile Ads SDK's start-up call; ad services are not rebuilt: it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
