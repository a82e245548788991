/*
 * Shows or hides AdMob banners and picks a banner size for a given area. The show call packs its
 * flag and view into a Runnable passed to sActivity.runOnUiThread, because changing view
 * visibility and loading ads must happen on the UI thread, so sActivity has to be set first.
 */
package com.zenrevio.globals;

import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Adds constants for Admob test devices.
 */
public class VomaAdContext extends VomaContext {
	static public final String	TEST_DEVICE_GALAXY_S            = "9AF3ED58062C431DB366B048315AB008";
    static public final String	TEST_DEVICE_GALAXY_S3           = "BDA4FF225A6FD344D1E6E13AF6B45048";
    static public final String	TEST_DEVICE_FIRE_HDX7           = "F2BD7D87A37C766AFA27C7B042154C4F";

	static public void showAdmobAdOnUiThread(boolean yesNo, AdView adView) {
		class AdMobTask implements Runnable {
			final boolean yesNo;
			final AdView adView;

			AdMobTask(boolean _yesNo, AdView _adView) {
				yesNo = _yesNo;
				adView = _adView;
			}

			private void showAdmobAd(boolean yesNo, AdView adView) {
				try {
					// A true flag with a view makes it visible and loads a new request, a false
					// flag hides it as GONE, and a null view is skipped either way.
					final boolean sanityCheck = yesNo && adView != null;
					if (sanityCheck) {
						adView.setVisibility(View.VISIBLE);
						AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
						adRequestBuilder
								.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
						adRequestBuilder.addTestDevice(TEST_DEVICE_GALAXY_S);
                        adRequestBuilder.addTestDevice(TEST_DEVICE_GALAXY_S3);
                        adRequestBuilder.addTestDevice(TEST_DEVICE_FIRE_HDX7);
						AdRequest adRequest = adRequestBuilder.build();
						adView.loadAd(adRequest);
					} else if (adView != null)
						adView.setVisibility(View.GONE);
				} catch (Exception ex) {
					VomaDebugContext.LogE();
					ex.printStackTrace();
				}
			}

			@Override
			public void run() {
				showAdmobAd(yesNo, adView);
			}
		}
		sActivity.runOnUiThread(new AdMobTask(yesNo, adView));
	}

	public static AdSize getBestAdSize(int availWidthInPx, int availHeightInPx) {
		// The thresholds below are in dp, so the pixel sizes are converted first.
		float availWidthInDp=VomaDisplayContext.pxToDp(availWidthInPx);
		float availHeightInDp=VomaDisplayContext.pxToDp(availHeightInPx);
		AdSize bestAdSize;
		// The first match wins, so order matters: 500x300 dp gets MEDIUM_RECTANGLE even though
		// FULL_BANNER also fits, 330x120 dp falls through to LARGE_BANNER, and exactly 728x90
		// misses LEADERBOARD because the comparisons are strict.
		if (availWidthInDp > 728 && availHeightInDp > 90)
			bestAdSize = AdSize.LEADERBOARD;
		else if (availWidthInDp > 300 && availHeightInDp > 250)
			bestAdSize = AdSize.MEDIUM_RECTANGLE;
		else if (availWidthInDp > 468 && availHeightInDp > 60)
			bestAdSize = AdSize.FULL_BANNER;
		else if (availWidthInDp > 320 && availHeightInDp > 100)
			bestAdSize = AdSize.LARGE_BANNER;
		else
			bestAdSize = AdSize.BANNER;// smallest banner size, 320X50
		return bestAdSize;

	}

}
