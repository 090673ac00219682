/*
 * Turns a URL plus optional size bounds into a bitmap for a listener. A good enough copy comes
 * from MediaCacheUtil.Cache; otherwise the bitmap comes through a Volley ImageRequest. Every get()
 * reports to its listener at once, with either the cached bitmap or no bitmap, and network results
 * arrive later through onGetImageSuccess or onGetImageError. Pending calls are grouped in
 * mInFlightRequests by a key built from the size bounds and the URL, so callers with the same key
 * share one request and are all answered by deliver(). ImageContainer.cancelRequest takes a caller
 * out of its group and cancels the request once the group is empty.
 */
package com.renvitro.app.core.volley.toolbox;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.volley.mediacache.ImuBitmap;
import com.renvitro.app.core.volley.mediacache.MediaCacheUtil;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Loads images from URLs through a request queue, keeping them in the media cache. Requests for
 * the same URL and size that are in flight at once share one network request. Must be used from
 * the main thread.
 */
public class ImageLoader {
    private final RequestQueue mRequestQueue;
    private final MediaCacheUtil.Cache mCache;
    /**
     * One entry per key with a network request outstanding. The entry is removed when the response
     * or error arrives, or when its last container cancels, so a later get() for that key starts
     * afresh.
     */
    private final HashMap<String, BatchedImageRequest> mInFlightRequests = new HashMap<String, BatchedImageRequest>();
    /**
     * Bound to the main looper so that listeners run on the main thread, whatever thread the queue
     * delivers responses on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** A simple cache of bitmaps by URL. */
    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    /** Receives the result of a load; the error path comes from Response.ErrorListener. */
    public interface ImageListener extends Response.ErrorListener {
        /**
         * @param isImmediate true when called during get(), i.e. the bitmap came from the cache
         *                    (or no bitmap is known yet and a default may be shown)
         */
        void onResponse(ImageContainer response, boolean isImmediate);
    }

    public ImageLoader(RequestQueue queue, MediaCacheUtil.Cache imageCache) {
        mRequestQueue = queue;
        mCache = imageCache;
    }

    public ImageContainer get(String requestUrl, boolean isAvatar, ImageListener listener) {
        return get(requestUrl, isAvatar, listener, 0, 0);
    }

    public ImageContainer get(String requestUrl, boolean isAvatar, ImageListener imageListener,
                              int maxWidth, int maxHeight) {
        return get(requestUrl, isAvatar, NetImg.getQuality(requestUrl), imageListener, maxWidth, maxHeight);
    }

    /**
     * @param quality size class wanted (NetImg quality); a cached bitmap of a higher class is
     *                compressed by the cache before it is handed out
     */
    public ImageContainer get(String requestUrl, final boolean isAvatar, int quality, ImageListener imageListener,
                              int maxWidth, int maxHeight) {
        final String cacheKey = getCacheKey(requestUrl, maxWidth, maxHeight);

        // A hit is handed back synchronously. Its container has no key and no listener, so it
        // never joins a batch and its cancelRequest does nothing.
        ImuBitmap cached = mCache.getNetBitmap(requestUrl, isAvatar, quality);
        if (cached != null && cached.bitmap != null && !cached.bitmap.isRecycled()) {
            ImageContainer container = new ImageContainer(cached.bitmap, requestUrl, null, null);
            imageListener.onResponse(container, true);
            return container;
        }

        ImageContainer imageContainer = new ImageContainer(null, requestUrl, cacheKey, imageListener);
        // On a miss the listener hears once, right away, with an empty container, so it can show a
        // placeholder before any network work.
        imageListener.onResponse(imageContainer, true);

        BatchedImageRequest request = mInFlightRequests.get(cacheKey);
        // Another call with the same size and URL is already waiting, so this one joins that batch
        // and is answered with it. Quality and the avatar flag are not part of the key.
        if (request != null) {
            request.addContainer(imageContainer);
            return imageContainer;
        }

        final String url = requestUrl;
        Request<?> newRequest = new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                // The bitmap goes into the media cache before the batch is answered, so a get()
                // made after this point finds it there instead of starting a new request.
                mCache.putMediaCache(url, response, isAvatar);
                onGetImageSuccess(cacheKey, response, isAvatar);
            }
        }, maxWidth, maxHeight, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onGetImageError(cacheKey, error);
            }
        });
        mRequestQueue.add(newRequest);
        mInFlightRequests.put(cacheKey, new BatchedImageRequest(newRequest, imageContainer));
        return imageContainer;
    }

    protected void onGetImageSuccess(String cacheKey, Bitmap response, boolean isAvatar) {
        // Removing the batch first means callers arriving after the response start a new lookup
        // rather than joining a finished batch. A batch no longer in the map is ignored.
        BatchedImageRequest request = mInFlightRequests.remove(cacheKey);
        if (request != null) {
            request.mResponseBitmap = response;
            deliver(request);
        }
    }

    protected void onGetImageError(String cacheKey, VolleyError error) {
        BatchedImageRequest request = mInFlightRequests.remove(cacheKey);
        if (request != null) {
            request.mError = error;
            deliver(request);
        }
    }

    /**
     * The work runs in a task posted to the main looper. Each container that has a listener gets
     * the shared bitmap, or the shared error.
     */
    private void deliver(final BatchedImageRequest request) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ImageContainer container : request.mContainers) {
                    if (container.mListener == null) {
                        continue;
                    }
                    if (request.mError == null) {
                        // The bitmap is written into the container before its listener runs, so
                        // getBitmap() returns it inside onResponse.
                        container.mBitmap = request.mResponseBitmap;
                        container.mListener.onResponse(container, false);
                    } else {
                        container.mListener.onErrorResponse(request.mError);
                    }
                }
            }
        });
    }

    private static String getCacheKey(String url, int maxWidth, int maxHeight) {
        return "#W" + maxWidth + "#H" + maxHeight + url;
    }

    /** Holds the data of one image load. */
    public class ImageContainer {
        private Bitmap mBitmap;
        private final ImageListener mListener;
        private final String mCacheKey;
        private final String mRequestUrl;

        public ImageContainer(Bitmap bitmap, String requestUrl, String cacheKey, ImageListener listener) {
            mBitmap = bitmap;
            mRequestUrl = requestUrl;
            mCacheKey = cacheKey;
            mListener = listener;
        }

        /** Stops this container from being notified; cancels the request when nobody waits. */
        public void cancelRequest() {
            // Containers made for cache hits carry no listener and belong to no batch.
            if (mListener == null) {
                return;
            }
            BatchedImageRequest request = mInFlightRequests.get(mCacheKey);
            // When this was the last waiting container, the request has been cancelled and the
            // batch is dropped from the map.
            if (request != null && request.removeContainerAndCancelIfNecessary(this)) {
                mInFlightRequests.remove(mCacheKey);
            }
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public String getRequestUrl() {
            return mRequestUrl;
        }
    }

    private class BatchedImageRequest {
        private final Request<?> mRequest;
        private Bitmap mResponseBitmap;
        private VolleyError mError;
        private final LinkedList<ImageContainer> mContainers = new LinkedList<ImageContainer>();

        BatchedImageRequest(Request<?> request, ImageContainer container) {
            mRequest = request;
            mContainers.add(container);
        }

        void addContainer(ImageContainer container) {
            mContainers.add(container);
        }

        boolean removeContainerAndCancelIfNecessary(ImageContainer container) {
            mContainers.remove(container);
            if (mContainers.isEmpty()) {
                mRequest.cancel();
                return true;
            }
            return false;
        }
    }
}
