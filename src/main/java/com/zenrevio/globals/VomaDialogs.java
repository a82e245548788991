/*
 * Builds app-styled Android dialogs around one yes/no layout, with an optional banner ad inside
 * the dialog. createYesNoDialog does the core work: the about, close-button and no-button variants
 * call it and then hide or relabel its buttons. When ads are on, its show, cancel and dismiss
 * listeners call requestAdForDialog and toggle the shared banner ad. The dialog AdView is a static
 * field on VomaContext, so each new dialog ad replaces the previous one. The three-button dialog
 * uses its own layout and has no ad.
 */
package com.zenrevio.globals;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class VomaDialogs {
	/**
	 * Default text size in pixels of a plain Button, applied to the message and button texts of
	 * both layouts so they all share one size.
	 */
	public static float sMessageTextSizeInPx;
	static {
		// Runs when the class first loads and needs VomaContext.sContext already set, since this
		// Button exists only to read its text size.
		Button btn = new Button(VomaContext.sContext);
		sMessageTextSizeInPx = btn.getTextSize();
	}
	
	public static Dialog createAboutAlertDialog(final VomaActivity activity, AdListener adListener, String appName) {
		String msg = (String)activity.getText(R.string.copyright);
		String closeButtonText = activity.getString(android.R.string.ok);
		// Falls back to a literal label when the platform OK string is reported null or empty.
		if (VomaContext.isNullOrEmpty(closeButtonText)) closeButtonText = "OK";
		return createDialogWithCloseButton(activity, adListener, appName, appName + "\n" + msg, closeButtonText, VomaPrefs.ShowDialogAds);
	}

	public static Dialog createDialogWithoutButtons(VomaActivity activity,
			AdListener adListener, String appName, String msg, boolean showAd) {
		// Null listeners make both buttons dismiss the dialog; the buttons are hidden only after
		// creation because createYesNoDialog makes them visible as its last step.
		final Dialog dialog = createYesNoDialog(activity, adListener, appName, msg, null, null, showAd);
		Button yes = (Button) dialog.findViewById(R.id.btnYes);
		if(yes != null) yes.setVisibility(View.GONE);
		Button no = (Button) dialog.findViewById(R.id.btnNo);
		if(no != null) no.setVisibility(View.GONE);
		return dialog;
	}
	
	public static Dialog createDialogWithCloseButton(VomaActivity activity,
			AdListener adListener, String appName, String msg, String closeButtonText, boolean showAd) {
		final Dialog dialog = createYesNoDialog(activity, adListener, appName, msg, null, null, showAd);
		Button yes = (Button) dialog.findViewById(R.id.btnYes);
		if(yes != null) yes.setVisibility(View.GONE);
		Button no = (Button) dialog.findViewById(R.id.btnNo);
		// The No button becomes the close button and keeps the default dismiss listener.
		if(no != null) {
			no.setText(closeButtonText);
			LinearLayout.LayoutParams btnLayoutParams = (LinearLayout.LayoutParams) no.getLayoutParams();
			// The margin is in raw pixels, not scaled by density, and the cast needs the button's
			// parent to be a LinearLayout.
			int margin = 10;
			btnLayoutParams.setMargins(margin, margin, margin, margin);
			no.setLayoutParams(btnLayoutParams);
		}
		return dialog;
	}
	
	public static Dialog createYesNoDialog(Context context,
			final AdListener adListener,
			String appName,
			String message,
			OnClickListener onYesClickListener,
			OnClickListener onNoClickListener,
			final boolean showAd) {
		final Dialog dialog = new Dialog(context, R.style.dialogLightStyle);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.yes_no_dialog);
		final BoundedLinearLayout yesNoLayout = (BoundedLinearLayout)dialog.findViewById(R.id.yes_no_layout);
		// Makes the found layout the dialog's whole content view, so the dialog root is the
		// BoundedLinearLayout that requestAdForDialog later bounds in width.
		if(yesNoLayout != null)	dialog.setContentView(yesNoLayout);
		dialog.setTitle(appName);
		TextView txtView = (TextView) dialog.findViewById(R.id.yes_no_textview);
		// An empty message hides the text view, but the view is still given its text and size
		// below.
		if(VomaContext.isNullOrEmpty(message)) {
			txtView.setVisibility(View.GONE);
		}
		txtView.setText(message);
		txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sMessageTextSizeInPx);
		final Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
		final Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
		btnYes.setTextSize(TypedValue.COMPLEX_UNIT_PX, sMessageTextSizeInPx);
		btnNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, sMessageTextSizeInPx);
		OnClickListener onCanceledByUserClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		// On show, the shared banner is hidden and a dialog ad is loaded; on cancel or dismiss, a
		// fresh dialog ad is requested and the banner returns according to
		// VomaPrefs.ShowBannerAds.
		if(showAd) {
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialogInterface) {
					requestAdForDialog(dialog, adListener);
					VomaAdContext.showAdmobAdOnUiThread(false, VomaContext.sAdView_BANNER);
				}
			});
			// Canceling a dialog also dismisses it, so a cancel runs both this listener and the
			// dismiss listener below.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					requestAdForDialog(dialog, adListener);
					VomaAdContext.showAdmobAdOnUiThread(VomaPrefs.ShowBannerAds, VomaContext.sAdView_BANNER);
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					requestAdForDialog(dialog, adListener);
					VomaAdContext.showAdmobAdOnUiThread(VomaPrefs.ShowBannerAds, VomaContext.sAdView_BANNER);
				}
			});
		}		
		// A null listener falls back to plain dismissal, which also fires the dismiss listener
		// above when ads are on.
		btnYes.setOnClickListener(onYesClickListener == null ? onCanceledByUserClickListener : onYesClickListener);
		btnNo.setOnClickListener(onNoClickListener == null ? onCanceledByUserClickListener : onNoClickListener);
		// The buttons are forced visible last, so callers that hide buttons must do so after this
		// returns.
		btnYes.setVisibility(View.VISIBLE);
		btnNo.setVisibility(View.VISIBLE);
		return dialog;
	}
	
	
	public static void requestAdForDialog(final Dialog dialog, AdListener adListener) {
		final BoundedLinearLayout yesNoLayout = (BoundedLinearLayout) dialog.findViewById(R.id.yes_no_layout);
		float factor = VomaDisplayContext.getDensityFactor();
		int displayWidth = VomaDisplayContext.getDisplayWidth();
		int displayHeight = VomaDisplayContext.getDisplayHeight();
		// The ad size is chosen for the full display width and two-thirds of the height; e.g. a
		// 1920 pixel tall display gives a height limit of 1267.
		AdSize adSize = VomaAdContext.getBestAdSize(displayWidth, (int)(displayHeight * 0.66f));
		FrameLayout adPlaceHolderView = (FrameLayout) dialog.findViewById(R.id.yes_no_placeholder_for_ad);
		// AdSize is in dp, so it is scaled by density: at density 2 a 320x50 ad gets a 640x100
		// pixel placeholder, and the layout is bounded to 642 pixels wide.
		int width = (int)(adSize.getWidth() * factor);
		int height = (int)(adSize.getHeight() * factor);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);      
		adPlaceHolderView.setLayoutParams(lp);
		yesNoLayout.setBoundedWidth(width + 2);
		// The dialog AdView is one shared static, so the previous one is destroyed before a new
		// one takes its place.
		if(VomaContext.sAdViewForDialogs != null) VomaContext.sAdViewForDialogs.destroy();
		VomaContext.sAdViewForDialogs = new AdView(VomaContext.sActivity);
		VomaContext.sAdViewForDialogs.setAdSize(adSize);
		VomaContext.sAdViewForDialogs.setAdUnitId(VomaContext.sBannerAdUnitID);
		VomaContext.sAdViewForDialogs.setAdListener(adListener);
		VomaAdContext.showAdmobAdOnUiThread(true, VomaContext.sAdViewForDialogs);
		if(VomaContext.sAdViewForDialogs != null) adPlaceHolderView.addView(VomaContext.sAdViewForDialogs);
	}
	
	static Dialog createYesNoLaterDialog(Context context,
			String appName, String message,
			String btnYesTxt, String btnLaterTxt, String btnNoTxt) {
		final Dialog dialog = new Dialog(context, R.style.dialogLightStyle);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.yes_no_cancel_dialog);
		dialog.setTitle(appName);
		TextView txtView = (TextView) dialog.findViewById(R.id.yes_no_textview);
		txtView.setText(message);
		// Widens the message to the full display width in pixels.
		txtView.setWidth(VomaDisplayContext.getDisplayWidth());
		txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sMessageTextSizeInPx);
		Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
		Button btnLater = (Button) dialog.findViewById(R.id.btn_2);
		Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
		btnYes.setText(btnYesTxt);
		btnLater.setText(btnLaterTxt);
		btnNo.setText(btnNoTxt);
		btnYes.setTextSize(TypedValue.COMPLEX_UNIT_PX, sMessageTextSizeInPx);
		btnLater.setTextSize(TypedValue.COMPLEX_UNIT_PX, sMessageTextSizeInPx);
		btnNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, sMessageTextSizeInPx);
		// Each button shows only when its label is non-empty; e.g. a null btnLaterTxt leaves just
		// Yes and No. No click listeners are set here.
		int vis1 = btnYesTxt==null||TextUtils.isEmpty(btnYesTxt) ? View.GONE : View.VISIBLE;
		int vis2 = btnLaterTxt==null||TextUtils.isEmpty(btnLaterTxt) ? View.GONE : View.VISIBLE;
		int vis3 = btnNoTxt==null||TextUtils.isEmpty(btnNoTxt) ? View.GONE : View.VISIBLE;
		btnYes.setVisibility(vis1);
		btnLater.setVisibility(vis2);
		btnNo.setVisibility(vis3);
		return dialog;
	}
}
