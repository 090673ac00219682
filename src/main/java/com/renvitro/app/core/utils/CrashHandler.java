/*
 * Lazily created singleton that, once setCustomCrashHanler is called, becomes the default uncaught
 * exception handler for all threads. On a crash it writes versionCode, device model, SDK level,
 * thread name and stack trace to a file named by the time, then passes the exception to the
 * handler that was installed before it, so the earlier handling still runs.
 */
package com.renvitro.app.core.utils;

import android.content.Context;
import android.os.Build;

import com.renvitro.app.core.data.Constants;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes an uncaught exception, with app and device details, to a *.log file in
 * Constants.CRASH_LOG_PATH (uploaded on the next start), then hands it to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void setCustomCrashHanler(Context context) {
		// The application context is kept so that no Activity is held for the life of the process.
		this.context = context.getApplicationContext();
		// The check stops a second call from saving this handler as its own predecessor, which
		// would make uncaughtException call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File dir = new File(Constants.CRASH_LOG_PATH);
			dir.mkdirs();
			// The name has one-second resolution, and FileWriter truncates, so two crashes in the
			// same second leave one file.
			String name = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".log";
			PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, name)));
			pw.println("versionCode=" + ApkInformation.getVerCode(context));
			pw.println("model=" + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT);
			pw.println("thread=" + thread.getName());
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
