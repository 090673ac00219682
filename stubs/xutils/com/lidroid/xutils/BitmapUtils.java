// Stand-in for xUtils 2 (com.lidroid.xutils): small working replacement written from this project's callers.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.BitmapSize;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from http(s) URLs or local paths into views, on worker threads, through a memory
 * cache and a disk cache in the app's cache directory. A view that has been given another URI in
 * the meantime (a recycled list row) does not receive the older result.
 */
public class BitmapUtils {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	/**
	 * Files in this directory are never removed, whereas xUtils keeps its disk cache within a size
	 * limit.
	 */
	private final File diskCacheDir;
	private final LruCache<String, Bitmap> memoryCache;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Object pauseLock = new Object();
	/** The URI each view was last asked to show; used on the main thread only. */
	private final Map<View, String> requested = new WeakHashMap<View, String>();
	private boolean paused;

	public BitmapUtils(Context context) {
		diskCacheDir = new File(context.getCacheDir(), "xBitmapCache");
		int maxBytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		memoryCache = new LruCache<String, Bitmap>(maxBytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/** While paused, queued loads wait before touching the network or the disk. */
	public void setPaused(boolean paused) {
		synchronized (pauseLock) {
			this.paused = paused;
			if (!paused) {
				pauseLock.notifyAll();
			}
		}
	}

	/**
	 * Unlike xUtils, no start or progress callback is made: the callback only ever hears
	 * onLoadCompleted or onLoadFailed.
	 */
	public <T extends View> void display(final T container, final String uri, final BitmapDisplayConfig config,
			final BitmapLoadCallBack<T> callBack) {
		final BitmapDisplayConfig displayConfig = config == null ? new BitmapDisplayConfig() : config;
		requested.put(container, uri);
		if (uri == null || uri.length() == 0) {
			callBack.onLoadFailed(container, uri, displayConfig.getLoadFailedDrawable());
			return;
		}
		Bitmap cached = memoryCache.get(uri);
		if (cached != null) {
			callBack.onLoadCompleted(container, uri, cached, displayConfig, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		if (container instanceof ImageView && displayConfig.getLoadingDrawable() != null) {
			((ImageView) container).setImageDrawable(displayConfig.getLoadingDrawable());
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				waitWhilePaused();
				BitmapLoadFrom from = BitmapLoadFrom.DISK_CACHE;
				File file = cacheFile(uri);
				if (!file.exists()) {
					from = BitmapLoadFrom.URI;
					file = fetch(uri);
				}
				final Bitmap bitmap = file == null ? null : decode(file, displayConfig);
				if (bitmap != null) {
					memoryCache.put(uri, bitmap);
				}
				final BitmapLoadFrom loadFrom = from;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!uri.equals(requested.get(container))) {
							return;
						}
						if (bitmap != null) {
							callBack.onLoadCompleted(container, uri, bitmap, displayConfig, loadFrom);
						} else {
							callBack.onLoadFailed(container, uri, displayConfig.getLoadFailedDrawable());
						}
					}
				});
			}
		});
	}

	private void waitWhilePaused() {
		synchronized (pauseLock) {
			while (paused) {
				try {
					pauseLock.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	private File cacheFile(String uri) {
		if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
			return new File(uri.startsWith("file://") ? uri.substring("file://".length()) : uri);
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
			return new File(diskCacheDir, new BigInteger(1, digest).toString(16));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Downloads the URI into the disk cache; null when it cannot be had. */
	private File fetch(String uri) {
		if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
			return null;
		}
		File file = cacheFile(uri);
		File part = new File(file.getPath() + ".tmp");
		HttpURLConnection connection = null;
		try {
			diskCacheDir.mkdirs();
			connection = (HttpURLConnection) new URL(uri).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
				in.close();
			}
			return part.renameTo(file) ? file : null;
		} catch (IOException e) {
			part.delete();
			return null;
		} finally {
			if (connection != null) connection.disconnect();
		}
	}

	/** Decodes with the config's pixel format, subsampled to stay within its maximum size. */
	private static Bitmap decode(File file, BitmapDisplayConfig config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int sample = 1;
		BitmapSize max = config.getBitmapMaxSize();
		if (max != null && max.getWidth() > 0 && max.getHeight() > 0) {
			while (options.outWidth / (sample * 2) >= max.getWidth()
					|| options.outHeight / (sample * 2) >= max.getHeight()) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		options.inPreferredConfig = config.getBitmapConfig();
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
