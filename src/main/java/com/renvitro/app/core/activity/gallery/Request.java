/*
 * One local bitmap load, run by the LocalRequest worker in one of two modes chosen by the
 * constructor. URL mode decodes at size 1024 and reports through the bitmap-carrying callbacks.
 * Texture mode decodes the texture's thumbnail or full image at size 256, writes an error bitmap
 * into the texture on failure, and reports through the no-argument callbacks. Successful loads in
 * both modes are stored in the media cache. Equality lets the queue drop duplicates.
 */
package com.renvitro.app.core.activity.gallery;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.renvitro.app.core.utils.setting.DefaultBitmap;
import com.renvitro.app.core.volley.mediacache.MediaCacheUtil;

public class Request {

    private BaseTexture texture;

    private Response response;

    private String url;

    private MediaCacheUtil.Cache cache;

    public Request(MediaCacheUtil.Cache cache, BaseTexture texture, Response response) {
        this.cache = cache;
        this.texture = texture;
        this.response = response;
    }

    public Request(MediaCacheUtil.Cache cache, String url, Response response) {
        this.cache = cache;
        this.url = url;
        this.response = response;
    }

    public void doRequest() {
        if (url != null) {
            // When hasBitmap is true, the || short-circuits and the decode call is skipped.
            if (cache.hasBitmap(url) || cache.loadLocalBitmap(null, url, 1024)) {
                Bitmap bitmap = null;
                if (!TextUtils.isEmpty(url)) {
                    bitmap = cache.getLocalBitmap(url);
                }
                if (bitmap == null || bitmap.isRecycled()) {
                    response.fail(DefaultBitmap.getBitmap(DefaultBitmap.MESSAGE_ERROR));
                } else {
                    cache.putMediaCache(url, bitmap, false);
                    response.success(bitmap);
                }
            } else {
                response.fail(DefaultBitmap.getBitmap(DefaultBitmap.MESSAGE_ERROR));
            }
        } else {
            // The bitmap is read back under thumUrl when it is non-empty, otherwise under url, and
            // it is cached under that same key.
            if (cache.loadLocalBitmap(texture.thumUrl, texture.url, 256)) {
                Bitmap bitmap = null;
                if (TextUtils.isEmpty(texture.thumUrl)) {
                    if (!TextUtils.isEmpty(texture.url)) {
                        bitmap = cache.getLocalBitmap(texture.url);
                    }
                } else {
                    bitmap = cache.getLocalBitmap(texture.thumUrl);
                }
                if (bitmap == null || bitmap.isRecycled()) {
                    texture.bitmap = DefaultBitmap.getBitmap(texture.errorBitmap);
                    response.fail();
                } else {
                    cache.putMediaCache((TextUtils.isEmpty(texture.thumUrl) ? texture.url : texture.thumUrl), bitmap, false);
                    // texture.bitmap is not assigned on success. The bitmap goes only into the
                    // media cache, and the caller's success() triggers the redraw.
                    response.success();
                }
            } else {
                texture.bitmap = DefaultBitmap.getBitmap(texture.errorBitmap);
                response.fail();
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Request))
            return false;
        Request request = (Request) o;
        if (texture != null) {
            if (request.texture == null || request.texture != texture) {
                return false;
            }
        } else {
            if (url == null || request.url == null || !url.equals(request.url)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal requests share the same texture and, in both modes, the same
        // url, so their hashes match.
        int result = (texture != null ? texture.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    // 回调接口
    public interface Response {

        /**
         * The bitmap variants serve URL mode; the no-argument variants serve texture mode.
         */
        public void success(Bitmap bitmap);

        public void success();

        public void fail(Bitmap bitmap);

        public void fail();
    }

}
