package com.renvitro.app.core.utils;

import android.util.Log;

import com.renvitro.app.core.data.Config;

public class ImuLog {

	private ImuLog() {
	}

	/**
	 * These values equal the android.util.Log priorities from VERBOSE to ERROR.
	 */
	public static final int VERBOSE = 2;
	public static final int DEBUG = 3;
	public static final int INFO = 4;
	public static final int WARN = 5;
	public static final int ERROR = 6;

	/**
	 * 设置日志打印级别，如果当前app是测试版本，那么日志将打印所有级别的日志；
	 * 如果当前app是正式版本，那么不打印任何日志。
	 */
	public static final int allowLevel = Config.DEBUG ? ERROR + 1 : 1;

	/**
	 * Send a {@link #VERBOSE} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the
	 *            log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static int v(String tag, String msg) {
		// A message prints only when allowLevel exceeds its level. In debug builds allowLevel is
		// 7, which lets all five levels through; otherwise it is 1, which lets none through.
		// Suppressed calls return -1 instead of the byte count Log returns.
		return (allowLevel > VERBOSE) ? Log.v(tag, msg) : -1;
	}

	/**
	 * Send a {@link #DEBUG} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the
	 *            log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static int d(String tag, String msg) {
		return (allowLevel > DEBUG) ? Log.d(tag, msg) : -1;
	}

	/**
	 * Send an {@link #INFO} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the
	 *            log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static int i(String tag, String msg) {
		return (allowLevel > INFO) ? Log.i(tag, msg) : -1;
	}

	/**
	 * Send a {@link #WARN} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the
	 *            log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static int w(String tag, String msg) {
		return (allowLevel > WARN) ? Log.w(tag, msg) : -1;
	}

	/**
	 * Send an {@link #ERROR} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the
	 *            log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static int e(String tag, String msg) {
		return (allowLevel > ERROR) ? Log.e(tag, msg) : -1;
	}

}
