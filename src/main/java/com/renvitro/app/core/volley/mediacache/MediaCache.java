package com.renvitro.app.core.volley.mediacache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.renvitro.app.core.utils.imuuploadimage.NetImg;

import java.io.File;

/**
 * In-memory bitmap cache sized in bytes. Network images are keyed by their URL without the
 * quality suffix and remember their quality; avatars have their own quarter of the budget so that
 * large pictures do not push them out. Local files are decoded into the same cache by path.
 */
public class MediaCache {
    private static MediaCache instance;

    private final LruCache<String, ImuBitmap> images;
    private final LruCache<String, ImuBitmap> avatars;

    public static synchronized MediaCache getInstance(int maxBytes) {
        if (instance == null) {
            instance = new MediaCache(maxBytes);
        }
        return instance;
    }

    private MediaCache(int maxBytes) {
        images = newLru(maxBytes - maxBytes / 4);
        avatars = newLru(maxBytes / 4);
    }

    private static LruCache<String, ImuBitmap> newLru(int bytes) {
        return new LruCache<String, ImuBitmap>(bytes) {
            @Override
            protected int sizeOf(String key, ImuBitmap value) {
                return value.bitmap.getRowBytes() * value.bitmap.getHeight();
            }
        };
    }

    /** The live entry for url, from either cache; recycled bitmaps are dropped. */
    private ImuBitmap find(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String key = NetImg.delQuality(url);
        for (LruCache<String, ImuBitmap> cache : new LruCache[]{avatars, images}) {
            ImuBitmap ib = cache.get(key);
            if (ib != null) {
                if (!ib.bitmap.isRecycled()) {
                    return ib;
                }
                cache.remove(key);
            }
        }
        return null;
    }

    public boolean hasBitmap(String url) {
        return find(url) != null;
    }

    /**
     * Decodes a local image into the cache, scaled down so its longer side is about imgSize. The
     * entry is keyed by thumUrl when given (decoded from that file if it exists), else by url.
     */
    public boolean displayBmp(String thumUrl, String url, int imgSize) {
        String key = TextUtils.isEmpty(thumUrl) ? url : thumUrl;
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        if (find(key) != null) {
            return true;
        }
        String path = (!TextUtils.isEmpty(thumUrl) && new File(thumUrl).exists()) ? thumUrl : url;
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= imgSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return false;
        }
        images.put(key, new ImuBitmap(bitmap, NetImg.QUALITY_ORIGINAL));
        return true;
    }

    public Bitmap getLocalBitmap(String url) {
        ImuBitmap ib = find(url);
        return ib == null ? null : ib.bitmap;
    }

    /**
     * The cached network image for url when its quality is at least the one url asks for.
     */
    public ImuBitmap getNetBitmap(String url, boolean isAvatar) {
        ImuBitmap ib = find(url);
        if (ib == null || ib.quality < NetImg.getQuality(url)) {
            return null;
        }
        return new ImuBitmap(ib.bitmap, ib.quality);
    }

    public void putBitmap(String url, Bitmap bmp, boolean isAvatar) {
        if (TextUtils.isEmpty(url) || bmp == null) {
            return;
        }
        String key = NetImg.delQuality(url);
        ImuBitmap old = find(url);
        int quality = NetImg.getQuality(url);
        if (old != null && old.quality > quality) {
            return;
        }
        (isAvatar ? avatars : images).put(key, new ImuBitmap(bmp, quality));
    }

    public void clear() {
        images.evictAll();
        avatars.evictAll();
    }
}
