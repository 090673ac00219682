/*
 * Stores, reads and removes one long time value under key Config.SP_ID in the private "init_pic"
 * preferences file. commit writes synchronously, and getInitPicTime returns -1 when nothing is
 * stored.
 */
package com.renvitro.app.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvitro.app.core.data.Config;

public class LocalPreference {
	private static final String INIT_PIC = "init_pic";

	public static void saveInitPicTime(Context ctx, long time) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(INIT_PIC, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(Config.SP_ID, time);
		editor.commit();
	}

	public static void deleteInitPicTime(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(INIT_PIC, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove(Config.SP_ID);
		editor.commit();
	}

	public static long getInitPicTime(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(INIT_PIC, Context.MODE_PRIVATE);
		return sharedPreferences.getLong(Config.SP_ID, -1);
	}

}
