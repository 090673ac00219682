/*
 * Lets the user take a photo or pick an image through a system chooser, decodes a code from it,
 * and finishes with the text as its result. onCreate starts the chooser once. onActivityResult
 * turns the returned URI or thumbnail into a bitmap, using load for URIs, and decode reads the
 * code from the bitmap's pixels.
 */
package com.renvitro.app.core.activity.setting.com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * 扫描二维码。拍照或从相册选一张图（系统界面），在图中识别二维码，
 * 成功时以 RESULT_OK 返回，extra "result" 为二维码内容；没选图或识别不出时以 RESULT_CANCELED 返回。
 */
public class CaptureActivity extends Activity {
	private static final int REQUEST_PICTURE = 1;
	/** 解码前把图缩到长边不超过这个像素数 */
	private static final int MAX_SIDE = 1024;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the activity is recreated, the chooser is already running and its result returns to
		// the new instance, so the chooser is not started again.
		if (savedInstanceState == null) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			Intent chooser = Intent.createChooser(pick, "扫描二维码");
			// EXTRA_INITIAL_INTENTS adds the camera to the chooser alongside the apps that can
			// supply an image.
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					new Intent[] { new Intent(MediaStore.ACTION_IMAGE_CAPTURE) });
			startActivityForResult(chooser, REQUEST_PICTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PICTURE)
			return;
		String text = null;
		if (resultCode == RESULT_OK && data != null) {
			// 相册给的是图片地址；不带输出地址的拍照给的是 extra "data" 里的缩略图
			Bitmap bitmap = data.getData() != null ? load(data.getData())
					: data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null;
			if (bitmap != null)
				text = decode(bitmap);
			if (text == null)
				Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
		}
		if (text != null)
			setResult(RESULT_OK, new Intent().putExtra("result", text));
		else
			setResult(RESULT_CANCELED);
		finish();
	}

	private Bitmap load(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image size. The stream is then reopened, because the
			// first decode has consumed it.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = 1;
			// Doubles the sample size until the long side divided by it is at most MAX_SIDE.
			// Example: for 4000x3000 the long side goes 4000, 2000, then 1000, ending at
			// inSampleSize 4.
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE)
				options.inSampleSize *= 2;
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 识别图中的码，识别不出返回 null */
	private static String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		// Pixels are copied row by row in ARGB form with the stride equal to the width, which is
		// the layout RGBLuminanceSource takes.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		// Any decoding failure, including no code being found, ends as null.
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels))), hints).getText();
		} catch (Exception e) {
			return null;
		}
	}
}
