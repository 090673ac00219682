/*
 * Gives callers one shared Cache that serves bitmaps from two tiers: a Media proxy obtained by
 * binding to MediaService, and an in-process MediaCache sized at an eighth of the heap.
 * getInstance starts and binds the service on first use and creates the local cache right away,
 * while the ServiceConnection fills networkCache later, when the binding arrives, and then runs
 * the registered listener. Each Cache method tries the remote tier first and falls back to the
 * local one when the proxy is null, throws RemoteException or, for most lookups, reports a miss.
 * clear unbinds and drops both tiers, so the next getInstance call builds them again.
 */
package com.renvitro.app.core.volley.mediacache;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

public class MediaCacheUtil {
    /**
     * One intent is shared by start, bind, unbind and stop, and startService stamps it with the
     * caller's package before use.
     */
    private static final Intent intent = new Intent(MediaService.ACTION_NAME);
    /**
     * clear empties this object's fields but keeps the same instance, so references held by
     * callers stay valid.
     */
    private static Cache cache = Cache.getInstance();
    /**
     * Set from the result of bindService; clear unbinds only while it is true and resets it first,
     * so each bind is undone at most once.
     */
    private static boolean bound = false;
    /**
     * The default listener does nothing, so onServiceConnected can call it without a null check.
     */
    private static ServiceConnectedListener listener = new ServiceConnectedListener() {
        @Override
        public void toDo() {
        }
    };

    private static ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Until this runs, every Cache method sees a null networkCache and uses localCache
            // alone.
            cache.networkCache = Media.Stub.asInterface(service);
            listener.toDo();
            Log.e(MediaCacheUtil.class.getSimpleName(), "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cache.networkCache = null;
            Log.e(MediaCacheUtil.class.getSimpleName(), "onServiceDisconnected");
        }
    };


    /**
     * Null is ignored so the listener stays callable; a listener set after the service has
     * connected runs only on a later connection.
     */
    public static void setServiceListener(ServiceConnectedListener newListener) {
        if (newListener != null) {
            listener = newListener;
        }
    }

    public static Cache getInstance(Context context) {
        // Both tiers are null only on first use or after clear, because localCache is set right
        // here even while the binding is still pending.
        if (cache.networkCache == null && cache.localCache == null) {
            Log.e(MediaCacheUtil.class.getSimpleName(), "初始化网络缓存");
            startService(context, intent);
            Log.e(MediaCacheUtil.class.getSimpleName(), "初始化本地缓存");
            // Example: with a 256 MB maximum heap the local cache gets 268435456 / 8 = 33554432
            // bytes.
            cache.localCache = MediaCache.getInstance((int) (Runtime.getRuntime().maxMemory() / 8));
        }
        return cache;
    }

    private static void startService(Context context, Intent intent) {
        // The package makes the action intent explicit, which bindService requires on Android 5.0
        // and later.
        intent.setPackage(context.getPackageName());
        // Starting the service as well as binding it keeps it alive after unbinding, which is why
        // unbindService also calls stopService.
        context.startService(intent);
        bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        Log.e("绑定service", "" + bound);
    }

    /**
     * Unbinding a connection that is not bound throws, so callers must check bound first, as clear
     * does.
     */
    private static void unbindService(Context context, Intent intent) {
        context.unbindService(connection);
        Log.e("停止service", "" + context.stopService(intent));
    }

    public static class Cache {
        private static Cache instance;
        private MediaCache localCache = null;
        private Media networkCache = null;

        public static Cache getInstance() {
            if (instance == null) {
                instance = new Cache();
            }
            return instance;
        }

        private Cache() {

        }

        /**
         * The remote reference is dropped before unbinding, so calls made afterwards go straight
         * to the local tier or fail.
         */
        public void clear(Context context) {
            instance.networkCache = null;
            if (bound) {
                bound = false;
                unbindService(context, intent);
            }
            if (instance.localCache != null) {
                instance.localCache.clear();
                instance.localCache = null;
            }
        }

        public boolean hasBitmap(String url) {
            try {
                // A RemoteException is logged and treated as a miss, so the local cache is still
                // consulted.
                if (networkCache != null && networkCache.hasBitmap(url)) {
                    return true;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return localCache != null && localCache.hasBitmap(url);
        }

        public boolean loadLocalBitmap(String thumUrl, String url, int imgSize) {
            if (networkCache != null) {
                try {
                    // A false remote result falls back to localCache.displayBmp; with no local
                    // cache the false is returned.
                    boolean success = networkCache.loadLocalBitmap(thumUrl, url, imgSize);
                    if (!success && localCache != null) {
                        return localCache.displayBmp(thumUrl, url, imgSize);
                    } else {
                        return success;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            if (localCache != null) {
                return localCache.displayBmp(thumUrl, url, imgSize);
            } else {
                return false;
            }
        }

        public Bitmap getLocalBitmap(String url) {
            Bitmap bitmap;
            if (networkCache != null) {
                try {
                    bitmap = networkCache.getLocalBitmap(url);
                    if (bitmap != null) {
                        return bitmap;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            if (localCache != null) {
                bitmap = localCache.getLocalBitmap(url);
                if (bitmap != null) {
                    return bitmap;
                }
            }
            return null;
        }

        public ImuBitmap getNetBitmap(String url, boolean isAvatar, int qua) {
            ImuBitmap ib = null;
            // A null or empty url returns null without touching either tier.
            if (url != null && !url.equals("")) {
                if (networkCache != null) {
                    try {
                        ib = networkCache.getNetBitmap(url, isAvatar);
                        if (ib != null) {
                            // Example: if qua is 80, a stored quality of 100 is compressed at 90
                            // before return, while a quality of 80 is returned as is; recycled
                            // bitmaps are never compressed.
                            if (ib.quality > qua && !ib.bitmap.isRecycled()) {
                                ib.compress(90.0F);
                            }
                            return ib;
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
                if (localCache != null) {
                    ib = localCache.getNetBitmap(url, isAvatar);
                    if (ib != null) {
                        if (ib.quality > qua && !ib.bitmap.isRecycled()) {
                            ib.compress(90.0F);
                        }
                        return ib;
                    }
                }
                return null;
            } else {
                return ib;
            }
        }

        /**
         * The bitmap goes into one tier only: the remote one when the call succeeds, the local one
         * only when there is no proxy or the call throws.
         */
        public void putMediaCache(String url, Bitmap parcelBitmap, boolean isAvatar) {
            if (networkCache != null) {
                try {
                    networkCache.putMediaCache(url, parcelBitmap, isAvatar);
                    return;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            if (localCache != null) {
                localCache.putBitmap(url, parcelBitmap, isAvatar);
            }
        }
    }


    public interface ServiceConnectedListener {
        public void toDo();
    }

    /**
     * Compares each running service's class name with the given string and returns true on the
     * first match, false when the list is empty or nothing matches.
     */
    public static boolean isAlive(Context context, String action) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> infos = am.getRunningServices(Integer.MAX_VALUE);
        if (!infos.isEmpty()) {
            for (int i = 0; i < infos.size(); i++) {
                if (infos.get(i).service.getClassName().equals(action)) {
                    return true;
                }
            }
        }
        return false;
    }
}
