/*
 * Debug-only timing log keyed by the caller's class name. start sets both a total start time and a
 * lap mark, recordTimestamp logs the time since the last lap mark and resets it, clearTimestamp
 * resets the lap mark without logging, and end logs the total time and removes the entries. Each
 * timing method returns at once when Config.DEBUG is false. Because the maps are keyed by
 * o.getClass().getName(), two objects of the same class share one timer. The timing methods are
 * synchronized on the singleton.
 */
package com.renvitro.app.core.utils;

import com.renvitro.app.core.androidpn.utils.Logger;
import com.renvitro.app.core.data.Config;

import java.util.HashMap;
import java.util.Map;

public class TestUtils {
	/**
	 * Start time per class name, set by start, read by end for the total and removed there.
	 */
	private Map<String, Long> intervalMap;
	/**
	 * Lap mark per class name, reset on every recordTimestamp or clearTimestamp so each logged gap
	 * runs from the previous mark.
	 */
	private Map<String, Long> timestampMap;
	/**
	 * Caller site recorded at start, as method name followed by line number, compared against the
	 * site that calls end.
	 */
	private Map<String, String> methodMap;
	private static TestUtils testUtils;

	/**
	 * Created lazily on the first call and shared by every caller after that.
	 */
	public static TestUtils getInstance() {
		if(testUtils == null)
			testUtils = new TestUtils();
		return testUtils;
	}

	private TestUtils() {
		intervalMap = new HashMap<String, Long>();
		timestampMap = new HashMap<String, Long>();
		methodMap = new HashMap<String, String>();
	}

	public synchronized void start(Object o) {
		if(!Config.DEBUG)
			return;
		timestampMap.put(o.getClass().getName(), System.currentTimeMillis());
		intervalMap.put(o.getClass().getName(), System.currentTimeMillis());
		methodMap.put(o.getClass().getName(), getCurrentMethod());
		Logger.getInstance(o.getClass().getName() + " performance").output(
				"-----------------start");
	}

	public synchronized void recordTimestamp(Object o, String content) {
		if(!Config.DEBUG)
			return;
		// With no earlier start or mark nothing is logged, but the put below still sets a mark, so
		// the next call does log a gap.
		Long timeGap = timestampMap.get(o.getClass().getName());
		if (timeGap != null) {
			String item = content + " "
					+ (System.currentTimeMillis() - timeGap) + "ms";
			Logger.getInstance(o.getClass().getName() + " performance")
					.output(item);
			ImuLog.i(o.getClass().getName() + " " + getCurrentMethod()
					+ getCurrentLineNumbers() + ":", item);
		}
		timestampMap.put(o.getClass().getName(), System.currentTimeMillis());
	}

	public synchronized void clearTimestamp(Object o) {
		if(!Config.DEBUG)
			return;
		timestampMap.put(o.getClass().getName(), System.currentTimeMillis());
	}

	public synchronized void end(Object o) {
		if(!Config.DEBUG)
			return;
		Long timeGap = intervalMap.get(o.getClass().getName());
		if (timeGap != null) {
			String time = " " + (System.currentTimeMillis() - timeGap) + "ms";
			String currentMethodName = getCurrentMethod();
			// The site strings include line numbers, so this branch matches only when start and
			// end were called from the same method and line; otherwise the log shows
			// "startSite-endSite" before the time.
			if(methodMap.get(o.getClass().getName()).equals(currentMethodName)) {
				Logger.getInstance(o.getClass().getName() + " performance")
					.output(currentMethodName + time);
			} else {
				Logger.getInstance(o.getClass().getName() + " performance")
					.output(methodMap.get(o.getClass().getName()) + "-"
									+ currentMethodName + time);
			}
		}
		// The banner prints only if both maps held an entry; && short-circuits, so intervalMap is
		// removed only when timestampMap had an entry.
		if (timestampMap.remove(o.getClass().getName()) != null
				&& intervalMap.remove(o.getClass().getName()) != null) {
			Logger.getInstance(o.getClass().getName() + " performance")
					.output("-----------------end\n\n\n");
		}

	}

	/**
	 * Stack frame 0 is this method, frame 1 the TestUtils method calling it, and frame 2 that
	 * method's caller; the name and line are joined with no separator, e.g. "onCreate57".
	 */
	public String getCurrentMethod() {
		Throwable ex = new Throwable();
		StackTraceElement[] stackElements = ex.getStackTrace();
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(stackElements[2].getMethodName());
		stringBuffer.append(stackElements[2].getLineNumber());
		return stringBuffer.toString();
	}

	public String getCurrentLineNumbers() {
		Throwable ex = new Throwable();
		StackTraceElement[] stackElements = ex.getStackTrace();
		StringBuffer stringBuffer = new StringBuffer();
		// Reads the same frame 2 as getCurrentMethod, so it reports the right site only when
		// called directly from the TestUtils method whose caller is wanted.
		stringBuffer.append(stackElements[2].getLineNumber());
		return stringBuffer.toString();
	}
}
