/*
 * Launcher activity of the ad-supported edition. onCreate sets the ad flags and store data first,
 * because the shared VomaContext is initialized from them. Then come Globals, the display context,
 * the surface view, the banner and the first interstitial load, then the main menu and the first
 * layout through reInitForViewDimensions, and last the app rater. reInitForViewDimensions stores
 * the orientation it saw, so a later call can turn an open board's grid when its shape no longer
 * fits the view. The ad methods post to the UI thread. onDestroy ends the surface thread before
 * the board and menu are recycled.
 */
package com.zenrevio.games.kidsmemo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.zenrevio.globals.VomaActivity;
import com.zenrevio.globals.VomaAdContext;
import com.zenrevio.globals.VomaAppRater;
import com.zenrevio.globals.VomaContext;
import com.zenrevio.globals.VomaDisplayContext;
import com.zenrevio.globals.VomaPrefs;

//============================================================================================
// Main - The launcher activity: the main menu and the game boards on one surface view
//============================================================================================
public class Main extends VomaActivity
{
	/** Package of the ad-free edition on Google Play (a placeholder name) */
	static final String ADFREE_PACKAGE_NAME = "com.zenrevio.games.kidsmemo.adfree";
	/**
	 * Store links are this prefix plus a package name.
	 */
	static final String GOOGLE_PLAY_PREFIX = "market://details?id=";
	static final String sChartBoostTag_OnGameOver = "OnGameOver";

	/**
	 * Static, so it outlives this activity; 0 means no ad has been opened.
	 */
	static long sTimeStampOfAdClick;
	static long sLastBackButtonClickTime;

	MainMenu mMainMenu;
	final Handler mHandler = new Handler();
	CustomSurfaceView mCustomSurfaceView;

	private int mDetailedOrientation;
	/**
	 * 0 until the first interstitial is shown, which lets that first one through at once.
	 */
	long mTimeOfLastInterstitialAd;

	/** Listens to the banner and dialog ads: opening one pauses the banner ads */
	private final AdListener mAdListener = new AdListener()
	{
		@Override
		public void onAdOpened()
		{
			// Opening an ad starts the pause; refreshAdStatus then hides the banners until
			// TimeBetweenBannerAdsInMs has passed.
			sTimeStampOfAdClick = SystemClock.elapsedRealtime();
			Globals.refreshAdStatus(sTimeStampOfAdClick);
		}
	};

	/**
	 * Attached to the info button on every layout pass.
	 */
	private final Runnable mShowAboutDialog = new Runnable()
	{
		@Override
		public void run()
		{
			Dialogs.createAboutDialog(Main.this, mAdListener, null).show();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The free edition: banner, interstitial, dialog and house ads, and the upgrade star
		VomaPrefs.IsAdSupported = true;
		VomaPrefs.ShowBannerAds = true;
		VomaPrefs.ShowInterstitialAds = true;
		VomaPrefs.AllowAdsOnGameOver = true;
		VomaPrefs.ShowDialogAds = true;
		VomaPrefs.ShowHouseAds = true;
		VomaAppRater.ShowIcon = true;
		// The init call below reads the ad unit ids from Appstore, so this must come before it.
		VomaPrefs.Appstore.set(getPackageName(), GOOGLE_PLAY_PREFIX, null, null, null, null, null, ADFREE_PACKAGE_NAME);

		super.onCreate(savedInstanceState);

		// Before VomaDisplayContext and VomaDialogs are used: they read the context on loading
		VomaContext.getInstance().init(this, this, VomaPrefs.Appstore.BannerAdUnitId, VomaPrefs.Appstore.InterstitialAdUnitId, "Google Play");
		// Set before initialize, which reads the preferences through the given context.
		Globals.sVomaActivity = this;
		Globals.initialize(this);
		VomaDisplayContext.reInit();

		setContentView(R.layout.main_surfaceview);
		mCustomSurfaceView = (CustomSurfaceView) findViewById(R.id.gamelayout_surfaceview);
		VomaContext.sAdView_BANNER.setAdListener(mAdListener);
		// The first interstitial is requested early, so one can be ready at the first game over.
		VomaContext.sInterstitialAd.loadAd(new AdRequest.Builder().build());
		((FrameLayout) findViewById(R.id.gamelayout_placeholder_for_ad2)).addView(VomaContext.sAdView_BANNER);

		int width = VomaDisplayContext.getDisplayWidth();
		int height = VomaDisplayContext.getDisplayHeight();
		// Built before the first layout call, which positions it.
		mMainMenu = new MainMenu(width, height);
		reInitForViewDimensions(width, height);

		VomaAppRater.app_launched(this);
		VomaAppRater.tryShowRateDialog();
	}

	/**
	 * Lays the top buttons, the menu and an open board out for the view's size
	 */
	void reInitForViewDimensions(int width, int height)
	{
		// Also refreshes the display size that the top buttons are placed by
		int detailedOrientation = VomaDisplayContext.getDetailedOrientation();

		// sBitmapInfo is the last of the six to be created, so the set is made once; later calls
		// keep the first size. A 480 × 800 view gives squares of 60 px.
		if (Globals.sBitmapInfo == null)
		{
			int dim = Math.min(width, height) / 8;
			Globals.sBitmapProperties = Globals.getResizedBitmap(R.drawable.properties, dim, dim);
			Globals.sBitmapPropertiesActive = Globals.getResizedBitmap(R.drawable.properties_active, dim, dim);
			Globals.sBitmapStar = Globals.getResizedBitmap(R.drawable.adfree, dim, dim);
			Globals.sBitmapStarActive = Globals.getResizedBitmap(R.drawable.adfree_active, dim, dim);
			Globals.sBitmapInfo = Globals.getResizedBitmap(R.drawable.info, dim, dim);
			Globals.sBitmapInfoActive = Globals.getResizedBitmap(R.drawable.info_active, dim, dim);
		}

		mCustomSurfaceView.reInitDrawArea(width, height);
		mCustomSurfaceView.positionTopBitmapButtons();
		// Set again after the buttons are positioned.
		Globals.bbuttonInfo.setRunnable(mShowAboutDialog);

		if (Globals.DrawBackground)
			getWindow().setBackgroundDrawableResource(width > height ? R.drawable.wood_land : R.drawable.wood);

		if (mMainMenu != null)
			mMainMenu.reInitPositions(width, height);

		// Keep the board and its cards, and lay them out for the new orientation
		Board board = mCustomSurfaceView.mBoard;
		if (board != null && board.mCards != null)
		{
			// The grid counts as landscape when its first dimension is longer than its second;
			// mCards[0] must exist.
			boolean landscapeGrid = board.mCards.length > board.mCards[0].length;
			if (landscapeGrid != (width > height))
				board.swapRowsAndColumns(VomaDisplayContext.DetailedOrientation.getRotateDirection(mDetailedOrientation, detailedOrientation));

			// Sizes come first, because the offsets, positions and centering all depend on them.
			board.initCardSizes(false, width, height);
			board.calcOffsetsToCenterCards(width, height);
			board.reInitCardPositions();
			board.centerCards();
		}
		// Stored last, so the next call sees this orientation as the old one.
		mDetailedOrientation = detailedOrientation;
	}

	void showBannerAd(boolean roomForAd)
	{
		// Shown only when the edition allows banners and the caller has room for one.
		VomaAdContext.showAdmobAdOnUiThread(VomaPrefs.ShowBannerAds && roomForAd, VomaContext.sAdView_BANNER);
	}

	/**
	 * Shows the loaded interstitial ad, no more often than VomaPrefs.TimeBetweenInterstitialAdsInMs, and loads the next one
	 */
	void showInterstitialAd(String tag)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				long now = SystemClock.elapsedRealtime();
				// With an interval of 60000 and a last ad at 10000, a call at 65000 is skipped.
				boolean intervalOver = mTimeOfLastInterstitialAd == 0 || now - mTimeOfLastInterstitialAd >= VomaPrefs.TimeBetweenInterstitialAdsInMs;
				if (VomaPrefs.ShowInterstitialAds && VomaContext.sInterstitialAd != null && intervalOver)
				{
					if (VomaContext.sInterstitialAd.isLoaded())
					{
						// Stamped only when an ad is actually shown; an unloaded ad leaves the
						// time unchanged, so the next call may try again.
						mTimeOfLastInterstitialAd = now;
						VomaContext.sInterstitialAd.show();
					}
					// A new ad is requested whether or not one was shown.
					VomaContext.sInterstitialAd.loadAd(new AdRequest.Builder().build());
				}
			}
		});
	}

	void showUpgradeDialog(final boolean yesLaterButtonsOnly)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				VomaAppRater.showUpgradeDialog(Main.this, null, yesLaterButtonsOnly);
			}
		});
	}

	static void showCustomToast(CharSequence text, boolean longDuration)
	{
		Activity activity = Globals.sActivity;
		// Inflated from the shared activity, so it needs Globals.sActivity to be set.
		View layout = activity.getLayoutInflater().inflate(R.layout.toast_custom_layout, (ViewGroup) activity.findViewById(R.id.toast_layout_root));
		TextView textView = (TextView) layout.findViewById(R.id.toastText);
		textView.setText(text);

		Toast toast = new Toast(activity);
		toast.setDuration(longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	@Override
	protected void onDestroy()
	{
		// The thread is ended first, so it stops working with the board and menu before their
		// resources are released.
		mCustomSurfaceView.destroyThread();
		if (mCustomSurfaceView.mBoard != null)
			mCustomSurfaceView.mBoard.recycle();
		mMainMenu.recycle();
		super.onDestroy();
	}
}
