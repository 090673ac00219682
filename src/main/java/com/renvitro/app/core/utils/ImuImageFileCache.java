/*
 * Disk cache keyed by the md5 of a URL: each entry is a PNG file named md5, an underscore, then
 * the quality, so the quality is recovered from the name rather than the picture. find scans the
 * directory for the prefix; saveBitmap replaces any existing entry, and getImuBitmap decodes it
 * and parses the suffix back into an int.
 */
package com.renvitro.app.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renvitro.app.core.data.Constants;
import com.renvitro.app.core.volley.mediacache.ImuBitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Disk cache of network pictures: one file per URL named by its md5, holding the picture and its
 * quality (file name suffix).
 */
public class ImuImageFileCache {
	private final File dir = new File(Constants.APP_PATH, "imagecache");

	public ImuImageFileCache() {
		dir.mkdirs();
	}

	private File find(String url) {
		// The underscore ends the key, so a match means this URL's entry, whatever its quality
		// suffix.
		final String prefix = MD5.getMD5(url.getBytes()) + "_";
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().startsWith(prefix)) {
					return f;
				}
			}
		}
		return null;
	}

	public void saveBitmap(Bitmap bitmap, String url, int quality) {
		if (bitmap == null || url == null) {
			return;
		}
		File old = find(url);
		if (old != null) {
			// Deleting first keeps one file per URL; otherwise a new quality would add a second
			// file, and find could return either one.
			old.delete();
		}
		try {
			OutputStream out = new FileOutputStream(new File(dir, MD5.getMD5(url.getBytes()) + "_" + quality));
			// PNG is lossless, so the quality argument is ignored and the pixels are stored
			// exactly.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public ImuBitmap getImuBitmap(String url) {
		File f = find(url);
		if (f == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(f.getPath());
		if (bitmap == null) {
			return null;
		}
		String name = f.getName();
		// For a file named md5 + "_3", the text after the first underscore, 3, becomes the
		// quality; the hex md5 contains no underscore.
		return new ImuBitmap(bitmap, Integer.parseInt(name.substring(name.indexOf('_') + 1)));
	}

	public boolean hasBitmap(String url) {
		return find(url) != null;
	}
}
