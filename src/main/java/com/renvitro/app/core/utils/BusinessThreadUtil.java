/*
 * Lazily creates and starts one shared HandlerThread so callers can post slow work to its Looper
 * instead of the main thread.
 */
package com.renvitro.app.core.utils;

import android.os.HandlerThread;

public class BusinessThreadUtil {
    //单例对象
    private static HandlerThread businessThread;

    public static HandlerThread getInstance() {
        if (businessThread == null) {
            businessThread = new HandlerThread("time-consuming operation");
            businessThread.start();
        }
        return businessThread;
    }
}
