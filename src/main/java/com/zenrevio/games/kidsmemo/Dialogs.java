/*
 * Builds the app's about, error-report and fatal-error dialogs. The report and error dialogs wrap
 * the yes_no_dialog layout in a light-themed AlertDialog and hide that layout's own buttons, so
 * only the builder's buttons show. Their message text size comes from
 * VomaDialogs.sMessageTextSizeInPx. Confirming a report passes the throwable to
 * Globals.sendErrorReport, while confirming the error dialog finishes the activity held in Globals
 * and clears its global activity and context references.
 */
package com.zenrevio.games.kidsmemo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.zenrevio.globals.VomaActivity;
import com.zenrevio.globals.VomaDialogs;
import com.zenrevio.globals.VomaPackageInfo;

class Dialogs
{
    /**
     * The title is the app name and version name joined by a space, e.g. name X and version 1.2
     * give "X 1.2".
     */
    public static Dialog createAboutDialog(VomaActivity activity, AdListener adListener, String message)
    {
    	VomaPackageInfo packageInfo = new VomaPackageInfo(activity);

    	String head = packageInfo.AppName + " " + packageInfo.VersionName;
    		
    	return createInfoDialog(activity, adListener, head, message);
    }
	private static AlertDialog createSendReportDialog(Context context, String head, String baseMsg, final Throwable t)
	{
		final String msg;
		
		// t must not be null; its message, when present, follows the base text after a blank line,
		// e.g. "Report?" and "oops" give "Report?\n\noops".
		if (t.getMessage() != null)
			msg = baseMsg + "\n\n" + t.getMessage();
		else
			msg = baseMsg;
		
		SpannableString ss = new SpannableString(msg);

		final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.dialogLightStyle));
		builder.setTitle(head);
		builder.setCancelable(true);
		builder.setIcon(android.R.drawable.ic_dialog_alert);

		final DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				Globals.sendErrorReport(t);
			}
		};
		
		// OK sends the report; Cancel has no listener and only dismisses the dialog.
		builder.setPositiveButton(R.string.buttonOK, onClick);
		builder.setNegativeButton(R.string.buttonCancel, null);
		
		View view = getDialogView(context, false, false);
		TextView textView = (TextView)view.findViewById(R.id.yes_no_textview);
		textView.setText(ss);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, VomaDialogs.sMessageTextSizeInPx);

		builder.setView(view);
		return builder.create();
	}
	/**
	 * Both buttons are looked up with null checks, so a layout variant without them still works;
	 * GONE also removes the space they would take.
	 */
	private static View getDialogView(Context context, boolean enableYesButton, boolean enableNoButton) 
	{
		View view = View.inflate(context, R.layout.yes_no_dialog, null);
		//buttons should be defined in all versions, disable as needed
		Button btnYes = (Button) view.findViewById(R.id.btnYes);
		Button btnNo = (Button) view.findViewById(R.id.btnNo);
		
		if (btnYes != null)
			btnYes.setVisibility(enableYesButton ? View.VISIBLE : View.GONE);
		
		if (btnNo != null)
			btnNo.setVisibility(enableNoButton ? View.VISIBLE : View.GONE);
		
		return view;
	}
	public static AlertDialog createSendReportDialog(Context context, final Throwable t, String defaultErrorDescription)
	{
		String head = (String) context.getText(R.string.error);
		String baseMsg = (String) context.getText(R.string.errorReportDescr);
		AlertDialog dialog = null;
		
		// With a default description the message reads: base text, blank line, description, then
		// the throwable's message if it has one.
		if (defaultErrorDescription != null)
			dialog = createSendReportDialog(context, head, baseMsg + "\n\n" + defaultErrorDescription, t);
		else
			dialog = createSendReportDialog(context, head, baseMsg, t);
		
		return dialog;
	}
	private static Dialog createInfoDialog(VomaActivity activity, AdListener listener, String head, String msg)
	{
		// we use a simple about dialog provided by "VomaDialogs"
		return VomaDialogs.createAboutAlertDialog(activity, listener, head);
	}
	public static AlertDialog createErrorDialog(Context context, String errorTitle, String errorTxt)
	{
		SpannableString styledText = new SpannableString(errorTxt);

		final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.dialogLightStyle));
		builder.setTitle(errorTitle);
		builder.setCancelable(true);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		
		View view = getDialogView(context, false, false);
		TextView textView = (TextView)view.findViewById(R.id.yes_no_textview);
		textView.setText(styledText);
		// Lets links inside the error text respond to taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, VomaDialogs.sMessageTextSizeInPx);	
		
		builder.setPositiveButton(R.string.buttonOK, 
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					//finish the activity and drop the global references
					Globals.sVomaActivity.finish();
					// finish must run before sVomaActivity is cleared, since the call goes through
					// that reference.
					Globals.sActivity = null;
					Globals.sContext = null;
					Globals.sVomaActivity = null;
				}	
			});
		
		builder.setView(view);
		AlertDialog dialog = builder.create();
		// Tapping outside dismisses without running the OK handler, so the activity keeps running.
		dialog.setCanceledOnTouchOutside(true);
		
		return dialog;
	}
}
