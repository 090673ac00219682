/*
 * Encodes a string as a QR code and paints it into a black-and-white ARGB bitmap, one pixel per
 * matrix cell.
 */
package com.renvitro.app.core.activity.setting.com.zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 生成二维码图片
 */
public final class EncodingHandler {

	/**
	 * @param str 二维码内容（UTF-8 编码，可含中文）
	 * @param size 图片宽高（像素）
	 */
	public static Bitmap createQRCode(String str, int size) throws WriterException {
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// A WriterException from the encoder passes to the caller. The UTF-8 hint lets non-ASCII
		// text be encoded.
		BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, size, size, hints);
		// The size is read from the returned matrix rather than from the size argument, so the
		// pixel array always matches what the writer produced.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
