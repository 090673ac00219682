/*
 * Holds two process-wide Volley request queues, which init creates together with the flag true and
 * false, and getRequestQueue picks between by its isMainThread argument. init must run before
 * getRequestQueue or cancelAll. setNull clears both queues, after which getRequestQueue throws
 * until init runs again.
 */
package com.renvitro.app.core.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.renvitro.app.core.volley.toolbox.Volley;

public class RequestManager {

    private static RequestQueue mRequestQueueInMainThread;
    private static RequestQueue mRequestQueueInOtherThread;

    private RequestManager() {
    }

    public static void init(Context context) {

        mRequestQueueInMainThread = Volley.newRequestQueue(context, true);
        mRequestQueueInOtherThread = Volley.newRequestQueue(context, false);
    }

    public static RequestQueue getRequestQueue(boolean isMainThread) {

        // Both queues must be set; one alone counts as not initialized.
        if (mRequestQueueInMainThread != null && mRequestQueueInOtherThread != null) {
            return isMainThread ? mRequestQueueInMainThread : mRequestQueueInOtherThread;
        } else {
            throw new IllegalStateException("Not initialized");
        }
    }

    /**
     * Cancels all requests in both queues for which the given filter applies.
     *
     * @param filter The filtering function to use
     */
    public static void cancelAll(RequestQueue.RequestFilter filter) {

        mRequestQueueInMainThread.cancelAll(filter);
        mRequestQueueInOtherThread.cancelAll(filter);
    }

    public static void setNull() {
        mRequestQueueInMainThread = null;
        mRequestQueueInOtherThread = null;
    }
}
