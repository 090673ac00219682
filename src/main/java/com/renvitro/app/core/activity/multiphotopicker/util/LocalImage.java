/*
 * Shows a local image in an ImageView. A shared media cache supplies it when it can; otherwise a
 * placeholder shows while LocalRequest decodes the image off the main thread. Results come back
 * through a Handler on the main looper and are applied only if the view's tag still equals the
 * requested path.
 */
package com.renvitro.app.core.activity.multiphotopicker.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.renvitro.app.core.activity.gallery.LocalRequest;
import com.renvitro.app.core.activity.gallery.Request;
import com.renvitro.app.core.utils.setting.DefaultBitmap;
import com.renvitro.app.core.volley.mediacache.MediaCacheUtil;

/**
 * 把本地图片显示到 ImageView：缓存里有就直接用，否则先显示占位图，由 LocalRequest 在后台解码后再放上去。
 * The view is tagged with its path, so a recycled view does not get an older row's picture.
 */
public class LocalImage {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void show(final ImageView imageView, final String path) {
        MediaCacheUtil.Cache cache = MediaCacheUtil.Cache.getInstance();
        imageView.setTag(path);
        Bitmap bitmap = cache.hasBitmap(path) ? cache.getLocalBitmap(path) : null;
        // A cached bitmap that has been recycled counts as a miss and is decoded again.
        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView.setImageBitmap(DefaultBitmap.getBitmap(DefaultBitmap.MESSAGE_DEFAULT));
        LocalRequest.getInstance().addRequest(new Request(cache, path, new Request.Response() {
            @Override
            public void success(Bitmap bitmap) {
                post(imageView, path, bitmap);
            }

            // The callbacks without a bitmap leave the placeholder in place.
            @Override
            public void success() {
            }

            @Override
            public void fail(Bitmap bitmap) {
                // A bitmap handed to fail is applied the same way as one from success.
                post(imageView, path, bitmap);
            }

            @Override
            public void fail() {
            }
        }));
    }

    private static void post(final ImageView imageView, final String path, final Bitmap bitmap) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // For example, a view shown for A and then reused for B before A's decode ends
                // carries the tag B, so A's late bitmap is dropped.
                if (path.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }
}
