// Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service: see InterstitialAd.java.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
