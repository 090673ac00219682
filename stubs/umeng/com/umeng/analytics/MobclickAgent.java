// Stand-in for Umeng analytics (com.umeng.analytics): plain stand-in written from this project's callers.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/** Analytics calls are accepted and nothing is recorded or sent. */
public class MobclickAgent {

	private MobclickAgent() {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}

	public static void onEventValue(Context context, String eventId, Map<String, Object> map, int value) {
	}
}
