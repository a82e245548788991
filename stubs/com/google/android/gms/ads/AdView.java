/*
 * Stand-in for the Google Mobile Ads SDK's AdView, which is not served by
 * Maven Central. A plain empty view of the ad's size: it loads and shows no ad,
 * and a tap on it tells the listener that the ad was opened.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize mAdSize = AdSize.BANNER;
    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        requestLayout();
    }

    public void destroy() {
        mAdListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (mAdSize.getWidth() * density), (int) (mAdSize.getHeight() * density));
    }

    @Override
    public boolean performClick() {
        if (mAdListener != null) {
            mAdListener.onAdOpened();
        }
        return super.performClick();
    }
}
