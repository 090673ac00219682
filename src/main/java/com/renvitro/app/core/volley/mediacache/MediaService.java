/*
 * Holds a MediaCache and exposes it through a Media binder, so bound clients such as
 * MediaCacheUtil reach it by Media calls. onCreate builds the cache, and each binder method
 * forwards to it, with loadLocalBitmap mapped to displayBmp. onDestroy clears the cache and ends
 * the hosting process.
 */
package com.renvitro.app.core.volley.mediacache;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.util.Log;

import com.renvitro.app.core.data.Config;

public class MediaService extends Service {
    public static final String ACTION_NAME = Config.IMU_ACTION_PRE + ".activity.MediaService";
    private MediaCache mediaCache;

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(getClass().getSimpleName(), "onBind");
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(getClass().getSimpleName(), "网络缓存onDestroy");
        mediaCache.clear();
        mediaCache = null;
        // Ends the whole process that hosts this service once the cache is cleared.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The logged figure is half the maximum heap in KB, not the cache budget: with 512 MB it
        // logs 262144 KB while the cache gets 357913941 bytes.
        Log.e(getClass().getSimpleName(), "网络缓存onCreate,进程最大占用-->" + (int) Runtime.getRuntime().maxMemory() / 2 / 1024 + "KB");
        mediaCache = MediaCache.getInstance((int) (Runtime.getRuntime().maxMemory() * 2 / 3));
    }

    /**
     * The same binder is returned to every client from onBind.
     */
    public final Media.Stub mBinder = new Media.Stub() {

        @Override
        public boolean hasBitmap(String url) {
            return mediaCache.hasBitmap(url);
        }

        @Override
        public boolean loadLocalBitmap(String thumUrl, String url, int imgSize) {
            return mediaCache.displayBmp(thumUrl, url, imgSize);
        }

        @Override
        public Bitmap getLocalBitmap(String url) {
            return mediaCache.getLocalBitmap(url);
        }

        @Override
        public ImuBitmap getNetBitmap(String url, boolean isAvatar) {
            return mediaCache.getNetBitmap(url, isAvatar);
        }

        @Override
        public void putMediaCache(String url, Bitmap parcelBitmap, boolean isAvatar) {
            mediaCache.putBitmap(url, parcelBitmap, isAvatar);
        }
    };
}
