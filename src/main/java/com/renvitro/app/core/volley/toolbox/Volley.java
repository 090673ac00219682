package com.renvitro.app.core.volley.toolbox;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.android.volley.ExecutorDelivery;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * Creates request queues on the Volley core. A queue either delivers its results on the main
 * thread or on a background looper thread of its own.
 */
public class Volley {

    /** Default on-disk cache directory. */
    private static final String DEFAULT_CACHE_DIR = "volley";

    /**
     * @param inMainThread true to deliver responses on the main thread, false to deliver them on
     *                     a background thread
     */
    public static RequestQueue newRequestQueue(Context context, boolean inMainThread) {
        File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR + (inMainThread ? "" : "-bg"));
        Looper looper;
        if (inMainThread) {
            looper = Looper.getMainLooper();
        } else {
            HandlerThread thread = new HandlerThread("volley-delivery");
            thread.start();
            looper = thread.getLooper();
        }
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()), 4,
                new ExecutorDelivery(new Handler(looper)));
        queue.start();
        return queue;
    }
}
