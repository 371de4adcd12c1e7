/*
 * Passes a banner ad's successful load to the supplied Handler as empty message 121, so the
 * handler's owner decides, on that handler's thread, what to show.
 */
package com.tordetix.dialer.icaller.pstr;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;

public class BannerAdListener extends AdListener {

    private final Handler handler;

    public BannerAdListener(Context context, Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onAdLoaded() {
        // the call screens show adBar on 121
        handler.sendEmptyMessage(121);
    }
}
