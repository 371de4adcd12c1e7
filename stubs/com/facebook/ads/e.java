// Plain stand-in for the Facebook ads SDK's start-up call; ad services are not rebuilt: it does nothing.
package com.facebook.ads;

import android.content.Context;

public class e {
    public static void a(Context context) {
    }
}
