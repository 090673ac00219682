/*
 * Makes a copy of a bitmap with rounded corners by filling a same-size rounded rectangle with a
 * shader of the source. The source bitmap is left as it is, and a null bitmap gives null.
 */
package com.renvitro.app.core.utils.setting;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * 圆角图片
 */
public class RoundBitmap {
	/** Corner radius as a part of the shorter side. */
	private static final float CORNER = 0.1f;

	public static Bitmap getRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// The radius is a tenth of the shorter side. For example, a 200 by 100 bitmap gets a
		// corner radius of 10 pixels.
		float r = Math.min(w, h) * CORNER;
		canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
		return output;
	}
}
