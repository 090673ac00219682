package com.renvitro.app.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Information about the installed package.
 */
public class ApkInformation {

	/** versionCode of this app, or -1 when it cannot be read. */
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return -1;
		}
	}
}
