/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd, which is not served by
 * Maven Central. It loads no ad, and show() displays nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void show() {
    }
}
