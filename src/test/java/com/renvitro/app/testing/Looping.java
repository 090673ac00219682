package com.renvitro.app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.activity.other.ReturnFragmentActivity;
import com.renvitro.app.core.net.RequestManager;
import com.renvitro.app.core.utils.ExitAppUtils;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Main-looper helpers for work that finishes on other threads (Volley, AsyncTask, the stand-in server). */
public final class Looping {
    private Looping() {
    }

    /** Runs the main looper's due tasks until condition holds; fails after timeoutMs. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within " + timeoutMs + " ms");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    public static void idleUntil(BooleanSupplier condition) {
        idleUntil(condition, 10000);
    }

    /**
     * Whether every request on the app's background queue (RequestManager.getRequestQueue(false)) has been answered
     * and its listener has run: the queue holds a request until its answer is delivered, and a listener that asks for
     * more adds those before its own is done.
     */
    public static boolean delivered() {
        int[] inFlight = {0};
        RequestManager.getRequestQueue(false).cancelAll(request -> {
            inFlight[0]++;
            return false; // counted, not cancelled
        });
        return inFlight[0] == 0;
    }

    /**
     * As a test ends (ImuTestRunner): the screens it left busy stop being busy. Their 30 s timeOutTask is a
     * real-time AsyncTask that outlives the test; still busy, it would cancel every request of the test
     * running when it fires (e.g. that test's login, whose listener then never runs).
     */
    public static void endBusyScreens() throws ReflectiveOperationException {
        java.lang.reflect.Field open = ExitAppUtils.class.getDeclaredField("activities");
        open.setAccessible(true);
        for (Object a : (List<?>) open.get(ExitAppUtils.getInstance())) {
            if (a instanceof ReturnActivity) ((ReturnActivity) a).outBusy();
            if (a instanceof ReturnFragmentActivity) ((ReturnFragmentActivity) a).outBusy();
        }
    }
}
