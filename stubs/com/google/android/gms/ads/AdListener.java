/*
 * Stand-in for the Google Mobile Ads SDK's AdListener, which is not served by
 * Maven Central. onAdOpened is called when the user opens (taps) an ad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdOpened() {
    }
}
