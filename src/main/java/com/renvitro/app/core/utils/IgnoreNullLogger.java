/*
 * Implements the xUtils LogUtils.CustomLogger by forwarding each call to the matching
 * android.util.Log method, replacing a null message with a fixed text first. The wtf methods and
 * w(tag, Throwable) pass through with no substitution.
 */
package com.renvitro.app.core.utils;

import android.util.Log;

import com.lidroid.xutils.util.LogUtils;

/**
 * 当打印变量有可能为空的时候使用这个日志，可以避免运行时出现异常
 */
public class IgnoreNullLogger implements LogUtils.CustomLogger {

	/**
	 * Returns the input unchanged unless it is null, in which case the fixed notice text is logged
	 * instead.
	 */
	private static String ignoreNull(String info) {
		if (info == null)
			info = "The variable is null！";
		return info;
	}

	@Override
	public void d(String tag, String info) {
		Log.d(tag, ignoreNull(info));
	}

	@Override
	public void d(String tag, String info, Throwable e) {
		Log.d(tag, ignoreNull(info), e);
	}

	@Override
	public void e(String tag, String info) {
		Log.e(tag, ignoreNull(info));
	}

	@Override
	public void e(String tag, String info, Throwable e) {
		Log.e(tag, ignoreNull(info), e);
	}

	@Override
	public void i(String tag, String info) {
		Log.i(tag, ignoreNull(info));
	}

	@Override
	public void i(String tag, String info, Throwable e) {
		Log.i(tag, ignoreNull(info), e);
	}

	@Override
	public void v(String tag, String info) {
		Log.v(tag, ignoreNull(info));
	}

	@Override
	public void v(String tag, String info, Throwable e) {
		Log.v(tag, ignoreNull(info), e);
	}

	@Override
	public void w(String tag, String info) {
		Log.w(tag, ignoreNull(info));
	}

	@Override
	public void w(String tag, String info, Throwable e) {
		Log.w(tag, ignoreNull(info), e);
	}

	@Override
	public void w(String tag, Throwable e) {
		Log.w(tag, e);
	}

	/**
	 * msg is forwarded as given, so a null message here is not replaced.
	 */
	@Override
	public void wtf(String tag, String msg) {
		Log.wtf(tag, msg);
	}

	@Override
	public void wtf(String tag, String msg, Throwable tr) {
		Log.wtf(tag, msg, tr);
	}

	@Override
	public void wtf(String tag, Throwable tr) {
		Log.wtf(tag, tr);
	}

}
