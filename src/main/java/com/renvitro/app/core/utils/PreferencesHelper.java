/*
 * Thin wrapper over one private SharedPreferences file: each getter forwards with its default, and
 * each setter, as well as remove and clear, opens an editor and commits it at once.
 */
package com.renvitro.app.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one named SharedPreferences file.
 */
public class PreferencesHelper {
	private final SharedPreferences sp;

	public PreferencesHelper(Context context, String name) {
		// MODE_PRIVATE limits the file to this app; the same name used anywhere in the app reaches
		// the same data.
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void setString(String key, String value) {
		// commit writes synchronously, so the calling thread waits until the file is saved.
		sp.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	/**
	 * Reading a key that was stored with another type throws ClassCastException instead of
	 * returning the default.
	 */
	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return sp.getLong(key, defValue);
	}

	public void setLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public void remove(String key) {
		sp.edit().remove(key).commit();
	}

	public void clear() {
		sp.edit().clear().commit();
	}
}
