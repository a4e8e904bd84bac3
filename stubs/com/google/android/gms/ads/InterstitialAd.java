/*
 * Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads). An ad service is not
 * rebuilt: this plain stand-in takes the calls, but its ads never load, so isLoaded() stays false and
 * nothing is ever shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /** No ad service here: the request never fills. */
    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
