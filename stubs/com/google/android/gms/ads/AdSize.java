// Plain stand-in for the Google Mobile Ads banner size; ad services are not rebuilt.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize g = new AdSize();
}
