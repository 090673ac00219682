/*
 * Caches downloaded bitmaps by URL with the quality marker removed, in a memory LRU, a small
 * soft-reference map and a file cache, and records each URL's quality. putBitmap strips the
 * quality from the URL and writes to both memory and file. getImuBitmap reads memory first and
 * falls back to the file cache, promoting file hits into memory. The one instance from getInstance
 * owns all the static caches, which its constructor creates.
 */
package com.renvitro.app.core.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.volley.mediacache.ImuBitmap;
import com.renvitro.app.core.volley.toolbox.ImageLoader;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImuImageCache implements ImageLoader.ImageCache {

	private static ImuImageCache imuImageCache;
	private static LruCache<String, Bitmap> lruCache;
	private static LinkedHashMap<String, SoftReference<Bitmap>> softCache;
	private static HashMap<String, Integer> qualityMap;
	private static final int SOFT_CACHE_SIZE = 15;

	private ImuImageFileCache fileCache;

	public static ImuImageCache getInstance() {
		if (imuImageCache == null) {
			imuImageCache = new ImuImageCache();
		}
		return imuImageCache;
	}

	private ImuImageCache() {
		final int maxMemory = (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);
		// The LRU budget is one eighth of the heap limit in bytes; a 64 MB heap gives 8388608
		// bytes.
		final int cacheSize = maxMemory / 8;

		fileCache = new ImuImageFileCache();

		qualityMap = new HashMap<String, Integer>();

		lruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				int bitmapSize = 0;

				if (value != null) {
					// Counts pixel bytes so the budget above is in bytes, not entries; a 100x100
					// ARGB_8888 bitmap has 400 row bytes and counts as 40000.
					bitmapSize = value.getRowBytes() * value.getHeight();
				}

				return bitmapSize;
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
			}
		};

		// Access-ordered map (third argument true) that drops its least recently used entry once
		// it holds more than 15.
		softCache = new LinkedHashMap<String, SoftReference<Bitmap>>(SOFT_CACHE_SIZE, (float) .75, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
				return size() > SOFT_CACHE_SIZE;
			}

		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return null;
	}

	@Override
	public void putBitmap(String url, Bitmap bmp) {
		url = url.replaceFirst("^.*http://", "http://");
		int quality = NetImg.getQuality(url);
		url = NetImg.delQuality(url);
		addBitmapToCache(url, bmp, quality);
		fileCache.saveBitmap(bmp, url, quality);
	}

	public ImuBitmap getImuBitmap(String url) {
		ImuBitmap imuBitmap = null;
		if (url == null || url.equals("")) {
			return null;
		}
		url = NetImg.delQuality(url);
		Bitmap bit = getBitmapFromCache(url);
		int quality = -1;
		if (qualityMap.containsKey(url)) {
			quality = qualityMap.get(url);
		}
		// A memory hit counts only if a positive quality is recorded; otherwise the file cache is
		// asked, and its result is put back into memory.
		if (bit != null && quality > 0) {
			imuBitmap = new ImuBitmap(bit, quality);
		}
		else {
			imuBitmap = fileCache.getImuBitmap(url);
			if (imuBitmap != null) {
				addBitmapToCache(url, imuBitmap.bitmap, imuBitmap.quality);
			}
		}
		return imuBitmap;
	}

	public boolean hasBitmap(String url) {
		url = NetImg.delQuality(url);
		boolean result = false;
		// lruCache.get here also refreshes the entry's recency, and a soft entry counts even if
		// its bitmap has been collected.
		if ((lruCache.get(url) != null) || (softCache.containsKey(url)) || (fileCache.hasBitmap(url))) {
			result = true;
		}
		return result;
	}

	public Bitmap getBitmapFromCache(String url) {
		Bitmap bitmap;

		synchronized (lruCache) {
			bitmap = lruCache.get(url);
			if (bitmap != null) {
				// Removing and re-putting the entry moves it to the most recently used end.
				lruCache.remove(url);
				lruCache.put(url, bitmap);
				return bitmap;
			}
		}

		synchronized (softCache) {
			SoftReference<Bitmap> bitmapReference = softCache.get(url);
			if (bitmapReference != null) {
				bitmap = bitmapReference.get();
				if (bitmap != null) {
					// A live soft hit moves into the LRU; a cleared reference is only removed.
					lruCache.put(url, bitmap);
					softCache.remove(url);
					return bitmap;
				} else {
					softCache.remove(url);
				}
			}
		}

		return null;
	}

	public void addBitmapToCache(String url, Bitmap bitmap, int quality) {
		// A null bitmap is ignored, and its quality is not recorded.
		if (bitmap != null) {
			synchronized (lruCache) {
				lruCache.put(url, bitmap);
			}
			qualityMap.put(url, quality);
		}
	}

	public void clear() {
		// Only the memory tiers are emptied; qualityMap and the file cache keep their data.
		if (lruCache != null) {
			lruCache.evictAll();
		}

		if (softCache != null) {
			softCache.clear();
		}
	}
}
