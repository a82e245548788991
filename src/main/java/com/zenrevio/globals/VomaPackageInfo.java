/*
 * Reads the app's label and version name from the package manager when constructed; toString joins
 * them into two lines. If the own package is not found, the error is logged, both fields stay null
 * and print as "null".
 */
package com.zenrevio.globals;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Name and version of the running application, read from the package manager.
 */
public class VomaPackageInfo {
	public String AppName;
	public String VersionName;

	public VomaPackageInfo(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			AppName = packageInfo.applicationInfo.loadLabel(pm).toString();
			VersionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException ex) {
			VomaDebugContext.LogE(ex.getMessage());
		}
	}

	@Override
	public String toString() {
		return "APP: " + AppName + "\nVERSION: " + VersionName;
	}
}
