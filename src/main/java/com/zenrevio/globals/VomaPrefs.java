/*
 * Global mutable switches for debug, demo and ad behavior, plus per-store settings in Appstore,
 * kept in public static fields that other classes read directly; VomaDialogs, for example, reads
 * ShowDialogAds and ShowBannerAds. The boolean fields stay false until something sets them.
 */
package com.zenrevio.globals;

import android.text.TextUtils;

public class VomaPrefs {
	public static boolean DebugMode;
	public static boolean DemoMode;
	public static boolean BannerAdsGone;
	public static boolean ShowBannerAds;
	public static boolean IsAdSupported;
	public static boolean AllowAdsOnAppStart;
	public static boolean AllowAdsOnGameOver;
	public static boolean BackFillWithAdmobDialog;
	public static boolean ShowInterstitialAds;
	public static boolean ShowMoreApps;
	public static boolean ShowDialogAds;

	/**
	 * Intervals in milliseconds, each defaulting to 60000, that is one minute.
	 */
	public static int TimeBetweenBannerAdsInMs = 60000;
	public static int TimeBetweenInterstitialAdsInMs = 60000;
	public static int TimeBetweenDialogAdsInMs = 60000;
	public static boolean ShowHouseAds;
	
	public static class Appstore {		
		public static String PackageName;
		public static String Prefix;
		public static String UpgradePackageName;		
		public static String BannerAdUnitId;
		public static String InterstitialAdUnitId;
		
		public static String IntentAction;
		public static String IntentExtraName;
		public static String IntentExtraValue;
		
		public static String getUpgradeUri() {
			// Joins Prefix and UpgradePackageName with no separator added, and returns null unless
			// both are non-empty.
			return hasUpgradePackage() ? Prefix + UpgradePackageName : null;
		}		
		
		public static boolean hasIntent() {
			boolean hasAction = IntentAction != null && !TextUtils.isEmpty(IntentAction);
			boolean hasExtraName = IntentExtraName != null && !TextUtils.isEmpty(IntentExtraName);
			boolean hasExtraValue = IntentExtraValue != null && !TextUtils.isEmpty(IntentExtraValue);
			// All three intent parts must be non-empty for this to return true.
			return hasAction && hasExtraName && hasExtraValue;
		}
		
		public static boolean hasUpgradePackage() {
			boolean hasPrefix = Prefix != null && !TextUtils.isEmpty(Prefix);
			boolean hasUpgradePackageName = UpgradePackageName != null && !TextUtils.isEmpty(UpgradePackageName);
			return hasPrefix && hasUpgradePackageName;
		}
		
		/**
		 * Overwrites every store field at once; upgradePackageName comes last among the
		 * parameters, unlike the field order, so positional arguments need care.
		 */
		public static void set(String packageName, String prefix, String bannerAdUnitId, String interstitialAdUnitId,
				String intentAction, String intentExtraName, String intentExtraValue, String upgradePackageName) {
			Appstore.PackageName = packageName;
			Appstore.Prefix = prefix;
			Appstore.BannerAdUnitId = bannerAdUnitId;
			Appstore.InterstitialAdUnitId = interstitialAdUnitId;
			Appstore.IntentAction = intentAction;
			Appstore.IntentExtraName = intentExtraName;
			Appstore.IntentExtraValue = intentExtraValue;
			Appstore.UpgradePackageName = upgradePackageName;
		}		
	}

}
