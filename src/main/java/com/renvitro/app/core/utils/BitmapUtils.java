package com.renvitro.app.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap helpers: decode, scale, compress, save.
 */
public class BitmapUtils {
	/** Longer side of a compressed picture when no size is given. */
	private static final int DEFAULT_MAX_SIDE = 1280;
	private static final int JPEG_QUALITY = 80;

	public static Bitmap drawable2Bitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	public static Bitmap getLoacalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** Saves bitmap as JPEG; false when it cannot be written. */
	public static boolean saveBitmap2file(Bitmap bitmap, File file) {
		try {
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
			out.close();
			return ok;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** The picture at path scaled down to fit width x height (aspect kept). */
	public static Bitmap resizeImage2(String path, int width, int height) {
		Bitmap bitmap = decodeSampled(path, Math.max(width, height));
		float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
		if (scale >= 1f) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
	}

	public static Bitmap compressBitmap(String path, File resultFile) throws IOException {
		return compressBitmap(path, resultFile, -1);
	}

	/**
	 * Scales the picture at path so its longer side is at most maxSide (default when <= 0) and,
	 * if resultFile is given, writes it there as JPEG.
	 */
	public static Bitmap compressBitmap(String path, File resultFile, float maxSide) throws IOException {
		int side = maxSide > 0 ? (int) maxSide : DEFAULT_MAX_SIDE;
		Bitmap bitmap = resizeImage2(path, side, side);
		if (resultFile != null) {
			OutputStream out = new FileOutputStream(resultFile);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
			} finally {
				out.close();
			}
		}
		return bitmap;
	}

	private static Bitmap decodeSampled(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IllegalArgumentException("not a picture: " + path);
		}
		return bitmap;
	}
}
