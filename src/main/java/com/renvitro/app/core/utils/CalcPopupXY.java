package com.renvitro.app.core.utils;

import android.content.Context;
import android.view.View;

/**
 * Position of a popup window relative to the view that opened it.
 */
public class CalcPopupXY {

	/**
	 * Window x/y (for Gravity.LEFT|TOP) that put popup just below anchor: mode 1 aligns the
	 * popup's right edge with the anchor's, any other mode its left edge.
	 */
	public static int[] calcPopupXY(Context context, View popup, View anchor, int mode) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		popup.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int x = mode == 1 ? location[0] + anchor.getWidth() - popup.getMeasuredWidth() : location[0];
		int statusBar = 0;
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			statusBar = context.getResources().getDimensionPixelSize(resId);
		}
		return new int[]{Math.max(x, 0), location[1] + anchor.getHeight() - statusBar};
	}
}
