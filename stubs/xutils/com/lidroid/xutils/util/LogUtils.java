// Stand-in for xUtils 2 (com.lidroid.xutils): small working replacement written from this project's callers.
package com.lidroid.xutils.util;

import android.util.Log;

/**
 * Logs under the simple name of the calling class. Each level can be switched off, and a
 * custom logger, when set, receives every message instead of android.util.Log.
 */
public class LogUtils {

	public interface CustomLogger {
		void d(String tag, String content);

		void d(String tag, String content, Throwable tr);

		void e(String tag, String content);

		void e(String tag, String content, Throwable tr);

		void i(String tag, String content);

		void i(String tag, String content, Throwable tr);

		void v(String tag, String content);

		void v(String tag, String content, Throwable tr);

		void w(String tag, String content);

		void w(String tag, String content, Throwable tr);

		void w(String tag, Throwable tr);

		void wtf(String tag, String content);

		void wtf(String tag, String content, Throwable tr);

		void wtf(String tag, Throwable tr);
	}

	public static CustomLogger customLogger;

	public static boolean allowD = true;
	public static boolean allowE = true;
	public static boolean allowI = true;
	public static boolean allowV = true;
	public static boolean allowW = true;

	private LogUtils() {
	}

	/** The caller is the first frame outside this class. */
	private static String callerTag() {
		for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
			String className = element.getClassName();
			if (!className.equals(LogUtils.class.getName()) && !className.startsWith("java.lang.Thread")
					&& !className.startsWith("dalvik.")) {
				return className.substring(className.lastIndexOf('.') + 1);
			}
		}
		return "LogUtils";
	}

	public static void d(String content) {
		if (!allowD) return;
		String tag = callerTag();
		if (customLogger != null) {
			customLogger.d(tag, content);
		} else {
			Log.d(tag, String.valueOf(content));
		}
	}

	public static void e(String content) {
		if (!allowE) return;
		String tag = callerTag();
		if (customLogger != null) {
			customLogger.e(tag, content);
		} else {
			Log.e(tag, String.valueOf(content));
		}
	}

	public static void e(String content, Throwable tr) {
		if (!allowE) return;
		String tag = callerTag();
		if (customLogger != null) {
			customLogger.e(tag, content, tr);
		} else {
			Log.e(tag, String.valueOf(content), tr);
		}
	}

	public static void i(String content) {
		if (!allowI) return;
		String tag = callerTag();
		if (customLogger != null) {
			customLogger.i(tag, content);
		} else {
			Log.i(tag, String.valueOf(content));
		}
	}
}
