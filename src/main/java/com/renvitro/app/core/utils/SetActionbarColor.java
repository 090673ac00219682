package com.renvitro.app.core.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;

/**
 * Tints the status bar (and the action bar, when there is one) in the app's colour.
 */
public class SetActionbarColor {
	/** 主题蓝 */
	public static final int COLOR = 0xff1e9be8;

	/** Status bar in the theme colour; may be called before setContentView. */
	public static void setActionbar(Activity activity) {
		tint(activity, COLOR);
	}

	/** White status bar (login page). */
	public static void setActionbarWhite(Activity activity) {
		tint(activity, Color.WHITE);
	}

	/** Status bar and action bar in the theme colour. */
	public static void setColor(Activity activity) {
		setActionbar(activity);
		ActionBar actionBar = activity.getActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(COLOR));
		}
	}

	private static void tint(Activity activity, int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.getWindow().setStatusBarColor(color);
		}
	}
}
