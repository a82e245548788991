/*
 * Decides when to offer the user a rating or upgrade dialog and builds that dialog. app_launched
 * counts launches, records the first launch time in a private preferences file and loads the
 * stored "don't show again" flags into static fields. The tryShow methods then check those fields
 * against the day and launch thresholds and the network state before showing a dialog. Each
 * dialog's "no" button clears the in-memory flag and also stores the opt-out, so it holds for this
 * process and for later launches. All state is static and shared, so app_launched needs to run
 * first in each process.
 */
package com.zenrevio.globals;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

/**
 * 
 * Class for Android to have application rate and upgrade dialog.
 *                      
 */

public class VomaAppRater {

	/**
	 *  Sets number of days and launches for audiences to approach
	 *  the user with the rate and/or upgrade dialogs. The call to
	 *  this method is optional, as there are default values set
	 *  for both.
	 *  
	 *  @param daysUntilPrompt - set the number of days to approach user after user's app install
	 *  @param launchesUntilPrompt - set the number of launches to approach user
	 */	
	static public void setDaysLaunchesUntilPrompt(int daysUntilPrompt, int launchesUntilPrompt) {
		// New values only affect later tryShow calls; zero makes the matching condition pass from
		// the first launch.
		sDaysUntilPrompt = daysUntilPrompt;
		sLaunchesUntilPrompt = launchesUntilPrompt;
	}

	// Default values, changeable through setDaysLaunchesUntilPrompt
	private static int sDaysUntilPrompt = 1;
	/**
	 * With these defaults a dialog can first appear on the third launch, once at least one day (1
	 * × 86400000 ms) has passed since the first recorded launch.
	 */
	private static int sLaunchesUntilPrompt = 3;
	
	/**
	 * Keys in the "apprater" preferences file opened by app_launched.
	 */
	private static final String sLaunchCount = "launch_count";
	private static final String sDateFirstLaunch = "date_firstlaunch";
	private static final String sDontShowAgainRateDialog = "dont_show_again_rate_dialog";
	private static final String sDontShowAgainUpgradeDialog = "dont_show_again_upgrade_dialog";
	/**
	 * One day in milliseconds (24 × 60 × 60 × 1000); because it is a float, the threshold sums in
	 * the tryShow methods are computed in float arithmetic.
	 */
	private static final float sMilliSecondsPerDay = 86400000;

	
	/**
	 * Returns true only when the rate dialog was shown. The device must be online, LaunchCount
	 * must reach the launch threshold, the time must be at or past the first launch plus the day
	 * threshold, and the user must not have opted out. Before app_launched runs, LaunchCount is 0
	 * and fails the default threshold of 3.
	 */
	public static boolean tryShowRateDialog() {
		boolean shown = false;
		if(VomaNetContext.isOnline() && LaunchCount >= sLaunchesUntilPrompt ) {
			// Example: with FirstLaunchDate 1,000,000 and the default one day, this passes from
			// 87,400,000 ms onward.
			if (System.currentTimeMillis() >= FirstLaunchDate + (sDaysUntilPrompt * sMilliSecondsPerDay)) {
				if (AllowShowRateDialog) {
					showRateDialog(VomaContext.sContext);	
					shown = true;
				}
			}
		}
		return shown;
	}

	/**
	 * Uses the same gates as tryShowRateDialog but checks the upgrade opt-out, and passes
	 * yesLaterButtonsOnly on so the dialog gets no "don't show again" text. It returns true even
	 * when showUpgradeDialog finds no upgrade intent and shows nothing.
	 */
	public static boolean tryShowUpgradeDialog(boolean yesLaterButtonsOnly) {
		boolean shown = false;
		if(VomaNetContext.isOnline() && LaunchCount >= sLaunchesUntilPrompt ) {
			if (System.currentTimeMillis() >= FirstLaunchDate + (sDaysUntilPrompt * sMilliSecondsPerDay)) {
				if (AllowShowUpgradeDialog) {
					showUpgradeDialog(VomaContext.sContext, null, yesLaterButtonsOnly);	
					shown = true;
				}
			}
		}
		return shown;
	}
	
	/**
	 * Set by app_launched and null until then; while it is null, the opt-out buttons change only
	 * the in-memory flags.
	 */
	private static SharedPreferences sSharedPrefs;
	
	/**
	 * Loaded in app_launched from the stored opt-outs and cleared by the matching dialog's "no"
	 * button.
	 */
	public static boolean AllowShowRateDialog;
	public static boolean AllowShowUpgradeDialog;
	/**
	 * Epoch milliseconds of the first recorded launch; 0 means no date has been stored yet.
	 */
	private static long FirstLaunchDate = 0;
	public static long LaunchCount = 0;
	/**
	 * When true, the upgrade dialog is given no "no" button text.
	 */
	public static boolean ShowIcon = false;
	
	/**
	 * Counts this launch, records the first launch time once and loads the opt-out flags; call it
	 * once per launch, before the tryShow methods. Any exception is swallowed, leaving the static
	 * fields at whatever values they held.
	 */
	public static void app_launched(Context context) {
		try {		
			
			sSharedPrefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);		
			
			// When nothing is stored, demo mode hides the rate dialog and allows the upgrade
			// dialog; outside demo mode it is the reverse.
			AllowShowRateDialog = !sSharedPrefs.getBoolean(sDontShowAgainRateDialog, VomaPrefs.DemoMode);
			AllowShowUpgradeDialog = !sSharedPrefs.getBoolean(sDontShowAgainUpgradeDialog, !VomaPrefs.DemoMode);
			
			SharedPreferences.Editor editor = sSharedPrefs.edit();

			// The stored count starts at 0, so the first launch yields 1, and the third yields 3,
			// which meets the default threshold.
			LaunchCount = sSharedPrefs.getLong(sLaunchCount, 0) + 1;
			editor.putLong(sLaunchCount, LaunchCount);
	
			FirstLaunchDate = sSharedPrefs.getLong(sDateFirstLaunch, 0);
			// Only a launch with no stored date writes one, so later launches keep the original
			// time.
			if (FirstLaunchDate == 0) {
				FirstLaunchDate = System.currentTimeMillis();
				editor.putLong(sDateFirstLaunch, FirstLaunchDate);
			}
		
			// commit writes synchronously, so the count and date are saved before the method
			// returns.
			editor.commit();
		}
		catch(Exception ex) {} // fail without error here
	}
	
	/**
	 * Returns the app label from the package manager, or the thisApp string resource when the
	 * package lookup fails. The cast assumes the label is a plain String.
	 */
	private static String getCurrentAppLabel(Context context) {
		String currentPackageName = context.getPackageName(); 
		PackageManager pm = context.getPackageManager();
		ApplicationInfo currentAppInfo = null;
		try {
			currentAppInfo = pm.getApplicationInfo(currentPackageName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String currentAppLabel = null;
		if(currentAppInfo != null) {
			currentAppLabel = (String) currentAppInfo.loadLabel(pm);
		}
		else {
			currentAppLabel = (String) context.getText(R.string.thisApp);
		}
		return currentAppLabel;
	}
	
    /**
     * Builds a view intent for the address formed by the configured store prefix followed by the
     * package name.
     */
    private static Intent getIntentToShowDetailsOfPackageName(Context context, String packageName) {
        String urlString = VomaPrefs.Appstore.Prefix + packageName;
        Uri uri = Uri.parse(urlString);
        Intent marketApp = new Intent(Intent.ACTION_VIEW, uri);
        return marketApp;
    }
	
    /**
     * Picks the upgrade target in this order: a configured custom action carrying one extra, else
     * the store page of the upgrade package, else null, in which case showUpgradeDialog shows
     * nothing.
     */
    public static Intent getUpgradeIntent() {
        Intent upgradeIntent;        
        if (VomaPrefs.Appstore.hasIntent()) {
            upgradeIntent = new Intent();
            upgradeIntent.setAction(VomaPrefs.Appstore.IntentAction);
            upgradeIntent.putExtra(VomaPrefs.Appstore.IntentExtraName, VomaPrefs.Appstore.IntentExtraValue);
        } else if (VomaPrefs.Appstore.hasUpgradePackage()) {
            String pname = VomaPrefs.Appstore.UpgradePackageName;
            upgradeIntent = getIntentToShowDetailsOfPackageName(VomaContext.sContext, pname);
        } else {
        	upgradeIntent = null;
        }
        return upgradeIntent;
    }

	
	/**
	 * The texts depend on whether the app is ad supported, and optionalBenefits is appended to the
	 * message when it is not null or empty. "Yes" starts the upgrade intent through
	 * VomaContext.startIntent, "later" only closes the dialog, and "no" stores the opt-out.
	 */
	public static void showUpgradeDialog(Context context, String optionalBenefits, boolean yesLaterButtonsOnly) {

		Intent intent = getUpgradeIntent();
		if(intent != null) {

			String optionalText = (VomaContext.isNullOrEmpty(optionalBenefits) ? "" : optionalBenefits);
			
			String yes, title, text;
			if(VomaPrefs.IsAdSupported) {
				yes = (String) context.getText(R.string.upgrade_Adfree_OK);
				title = (String) context.getText(R.string.upgrade_Adfree);
				text = context.getText(R.string.upgrade_message_p1_for_no_ads) + optionalText;
			}
			else {
				yes = (String) context.getText(R.string.upgrade_now);
				title = (String) context.getText(R.string.upgrade);
				text = context.getText(R.string.upgrade_message_p1) + optionalText;
			}
			
			String later =  (String) context.getText(R.string.remind_me_later);
			// "No" stays null when ShowIcon is set or yesLaterButtonsOnly is true, and the dialog
			// helper then receives null for it.
			String no = null;
			if(!ShowIcon) {
				no = (String) context.getText(R.string.no_dont_show_again);
			}
			
			final Dialog dialog = VomaDialogs.createYesNoLaterDialog(context, title, text, yes, later, yesLaterButtonsOnly ? null : no); 
			Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
			Button btnLater = (Button) dialog.findViewById(R.id.btn_2);
			Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
	
			// The editor is taken here and reused by the click handler; if app_launched never ran,
			// there is no preferences file and the opt-out lasts only for this process.
			final SharedPreferences.Editor prefsEditor;
			if(sSharedPrefs != null) {
				prefsEditor = sSharedPrefs.edit();
			}
			else {
				prefsEditor = null;
			}
			
			btnYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					VomaContext.startIntent(intent);
					dialog.dismiss();
				}
			});
	
			btnLater.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
	
			btnNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AllowShowUpgradeDialog = false;
					if(prefsEditor != null) {
						// Stores true, the negation of the cleared flag, which app_launched later
						// reads back as "not allowed".
						prefsEditor.putBoolean(sDontShowAgainUpgradeDialog, !AllowShowUpgradeDialog);
						prefsEditor.commit();
					}
					dialog.dismiss();
				}
			});
	
			dialog.show();
		}
	}
	
	/**
	 * Follows the same three-button flow as the upgrade dialog, but "yes" opens the store entry
	 * for this app.
	 */
	public static void showRateDialog(Context context) {
		
		String title = (String) context.getText(R.string.rate);
		String text = (String) context.getText(R.string.rate_message_p1);
		String yes =  (String) context.getText(R.string.rate_now);
		String no =  (String) context.getText(R.string.no_dont_show_again);
		String later =  (String) context.getText(R.string.remind_me_later);
		
		final Dialog dialog = VomaDialogs.createYesNoLaterDialog(context, title, text, yes, later, no); 
				
		
		Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
		Button btnLater = (Button) dialog.findViewById(R.id.btn_2);
		Button btnNo = (Button) dialog.findViewById(R.id.btnNo);

		final SharedPreferences.Editor prefsEditor;
		if(sSharedPrefs != null) {
			prefsEditor = sSharedPrefs.edit();
		}
		else {
			prefsEditor = null;
		}
		
		CharSequence rate = context.getText(R.string.rate_now);
		btnYes.setText(rate);
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent;
                    // A configured custom action takes precedence and reuses the upgrade intent;
                    // otherwise the address is the store prefix followed by this app's own package
                    // name.
                    if (VomaPrefs.Appstore.hasIntent()) {
                        intent = getUpgradeIntent();
                    } else {
                        String urlString = VomaPrefs.Appstore.Prefix + context.getPackageName();
                        Uri uri = Uri.parse(urlString);
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                    }
					// If no activity handles the intent, the error is logged and the dialog still
					// closes.
					context.startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					VomaDebugContext.LogE(ex.getMessage());
				}
				dialog.dismiss();
			}
		});

		btnLater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AllowShowRateDialog = false;
				if(prefsEditor != null) {
					prefsEditor.putBoolean(sDontShowAgainRateDialog, !AllowShowRateDialog);
					prefsEditor.commit();
				}
				dialog.dismiss();
			}
		});

		dialog.show();
	}
		
	
}
