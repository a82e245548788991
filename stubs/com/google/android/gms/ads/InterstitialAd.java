/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd, which is not served by
 * Maven Central. A load completes at once with an empty ad, which show() uses up
 * without displaying anything.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
        // Loaded at once, where the SDK loads asynchronously and isLoaded is false until then.
        mLoaded = true;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        mLoaded = false;
    }
}
