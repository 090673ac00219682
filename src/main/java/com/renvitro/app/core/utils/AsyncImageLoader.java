/*
 * Loads a Drawable for an image URL by asking MediaCacheUtil first, then an in-memory map of soft
 * references, and otherwise fetching the image on a new thread. A fetched Drawable is stored in
 * the map and handed to the caller's ImageCallBack through a Handler, so the direct return value
 * is null whenever the result arrives later.
 */
package com.renvitro.app.core.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.renvitro.app.core.volley.mediacache.ImuBitmap;
import com.renvitro.app.core.volley.mediacache.MediaCacheUtil;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {
    /**
     * Keyed by image URL and wrapped as a synchronized map because each loader thread writes to it
     * while the calling thread reads it; soft references let the collector drop drawables under
     * memory pressure.
     */
    public Map<String, SoftReference<Drawable>> imageCache;
    public Context context;

    public AsyncImageLoader(Context context) {
        this.context = context;
        imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
    }

    /**
     * Returns a drawable at once on a cache hit, otherwise null and later calls
     * imageCallBack.imageLoaded; the Handler is built without a Looper argument, so it binds to
     * the calling thread's Looper and this method must run on a thread that has one.
     */
    public Drawable loaDrawable(final String imageUrl, final ImageCallBack imageCallBack) {
        ImuBitmap bitmap = MediaCacheUtil.getInstance(context).getNetBitmap(imageUrl, false, Integer.MAX_VALUE);
        if (bitmap != null) {
            return new BitmapDrawable(bitmap.bitmap);
        }
        //在缓存中,读取缓存数据
        if (imageCache.containsKey(imageUrl)) {
            // A cleared soft reference keeps its key in the map, so containsKey alone is not a
            // hit; the null check below falls through to a new download that overwrites the entry.
            SoftReference<Drawable> softReference = imageCache.get(imageUrl);
            Drawable drawable = softReference.get();
            if (drawable != null) {
                return drawable;
            }
        }
        //加载网络图片
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                imageCallBack.imageLoaded((Drawable) msg.obj);
            }
        };
        new Thread() {
            @Override
            public void run() {
                Drawable drawable = loadImageFromUrl(imageUrl);
                // A failed download still stores a reference to null and delivers null to the
                // callback, so the next request for that URL downloads again.
                imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                Message msg = handler.obtainMessage(0, drawable);
                handler.sendMessage(msg);
            }
        }.start();
        return null;
    }

    /**
     * 回调接口
     */
    public interface ImageCallBack {
        public void imageLoaded(Drawable imageDrawable);
    }

    public Drawable loadImageFromUrl(String url) {
        URL tempUrl;
        InputStream inputStream = null;
        Drawable drawable = null;
        try {
            // Errors opening the URL are printed and leave inputStream null; an OutOfMemoryError
            // while decoding is caught and leaves drawable null, and the stream is closed either
            // way.
            tempUrl = new URL(url);
            inputStream = (InputStream) tempUrl.getContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            drawable = Drawable.createFromStream(inputStream, "src");
        } catch (OutOfMemoryError e) {
            System.out.println("内存溢出...");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return drawable;
    }
}
