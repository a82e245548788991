package com.zenrevio.globals;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * 
 * VomaContext stores a global reference to the most important contexts 
 * available in the Android OS, namely the Context itself and an activity. 
 * <br>
 * This class is a singleton (only one instance) and 
 * uses "public static" members for communication
 * among its clients.
 * <br/>
 * The class also includes a set of generic static methods to be 
 * used from within the application UI classes.
 * <br>
 * 
 */
public class VomaContext {
		
	/** Tag to use when logging debug messages */
	public static final String DEBUG_TAG = "VOMA_DEBUG";
	
	/** Tag to use when logging error messages */
	public static final String ERROR_TAG = "VOMA_ERROR";
	
	/** Banner ad unit id */
	public static String sBannerAdUnitID;

	/** AppStore used for the application */
	public static String AppStore;
	
	/** Banner ad, accessible from ads banner views */
	public static AdView sAdView_BANNER;
	
	/** Banner ad used for dialogs, accessible from any ad-supported dialog box */
	public static AdView sAdViewForDialogs = null;

	
	/** Indicates whether the application has permission to access the network state */
	public static boolean sPERMISSION_ACCESS_NETWORK_STATE;
	
	/**
	 * Active network captured by init. It is null without the permission or when no network is
	 * active.
	 */
	protected static NetworkInfo sNetworkInfo;
	
	/** Current default volume used for the application */
	protected static float sVolume;
	
	/** Sound pool used for the application */
	protected static final SoundPool sSoundPool = new SoundPool(4,AudioManager.STREAM_MUSIC,0);
	
	/** Display metrics used for the application */
	protected static final DisplayMetrics sMetrics = new DisplayMetrics();

	/** 
	 * Interstitial ad, accessible from ads banner views 
	 * */
	public static InterstitialAd sInterstitialAd;

	/** Interstitial ad unit ID, accessible from ads banner views */
	public static String sInterstitialAdUnitID;
	
	/** Life cycle activity associated with the global application context */
	public static Activity sActivity;
	
    /** The global application context */
    public static Context sContext;
    
	/**
	 * Public access to the one-and-only VomaContext singleton.
	 * @return the singleton instance of the VomaContext class
	 */
	public static VomaContext getInstance() {
		// The instance is built when the class loads, but init writes only static fields, so a
		// second init call replaces the values for every user of the class.
		return sInstance;
	}
	
	/**
	 * Default constructor. 
	 */
	protected VomaContext() {
		
	}
		
    /**
     * Static initialization of global application Context 
     * and related items.
     * @param context
     */
    public void init(
    		Context context, 
    		Activity activity,
    		String bannerAdUnitID, 
    		String interstitialAdUnitID, 
    		String appStore) {
    
        // Context
    	sContext = context;
        // activity must be non-null, because init reads the display metrics through it.
        sActivity = activity;
        
		// Banner ads
        sBannerAdUnitID = bannerAdUnitID;
        sInterstitialAdUnitID = interstitialAdUnitID;

		// AppStore
        AppStore = appStore;
        
        // Sound pool
		// Get the default volume
		AudioManager audioManager =(AudioManager)sContext.getSystemService(Context.AUDIO_SERVICE);
    	float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    	float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    	// Volume as a fraction from 0 to 1, e.g. stream volume 5 of 15 gives 0.333.
    	sVolume = actualVolume / maxVolume;
    	// Also catches NaN when the maximum volume is zero
    	if(!(sVolume > 0)) {
    		// A muted stream (0) also ends up at full volume 1.
    		sVolume = 1;
    	}
    	
        // Permissions
        PackageManager pm = sContext.getPackageManager(); 
        sPERMISSION_ACCESS_NETWORK_STATE =
            pm.checkPermission(
            		"android.permission.ACCESS_NETWORK_STATE", 
            		sContext.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        
		// Network
		if(sPERMISSION_ACCESS_NETWORK_STATE) {
 	        // Without the network-state permission, sNetworkInfo stays null. When granted, it is a
 	        // snapshot taken once here and not updated later.
 	        ConnectivityManager connecManager = ( ConnectivityManager ) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
 	        sNetworkInfo = connecManager.getActiveNetworkInfo();
		}
                
        // Display metrics
        sActivity.getWindowManager().getDefaultDisplay().getMetrics(sMetrics);

		// When ads aren't supported, sInterstitialAd and sAdView_BANNER are not created here.
		if(VomaPrefs.IsAdSupported) {
			// Interstitial
			sInterstitialAd = new InterstitialAd(activity);
			// Interstitial id
			sInterstitialAd.setAdUnitId(interstitialAdUnitID);

			// Ads
	        sAdView_BANNER = new AdView(activity);
	        sAdView_BANNER.setAdUnitId(sBannerAdUnitID);
	        sAdView_BANNER.setAdSize(AdSize.BANNER);
		}
    }

    /**
	 * Implementation of the singleton pattern, where the single instance of the 
	 * VomaContext is created when the class is loaded.
	 */
	private final static VomaContext sInstance = new VomaContext();

	
    /**
	 * Convenience helper for checking empty or null strings. 
	 * @param s
	 * @return a boolean, true if the string is either null or empty
	 */
	public static boolean isNullOrEmpty(String s) {
		return s == null || TextUtils.isEmpty(s);
	}
	
    static public void startIntent(Intent intent) {
    	try {
	        // A missing target activity is logged rather than thrown.
	        VomaContext.sContext.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			VomaDebugContext.LogE(ex.getMessage());
		}
    }
}
