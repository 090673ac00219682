/*
 * Builds circular avatar bitmaps with Android Canvas masking: each method paints a circle as a
 * mask on a transparent ARGB_8888 canvas, then draws the source with SRC_IN so only pixels inside
 * the circle survive. The bordered variant and coverBitmap add a DST_OVER pass that paints beneath
 * what is already there. getMultiCircleBitmap crops up to five pictures with the two single-image
 * methods and tiles them on a square canvas.
 */
package com.renvitro.app.core.mobilelearning.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.util.List;

public class CircleBitmap {
	private Bitmap bitmap;

	public CircleBitmap() {

	}

	public CircleBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * 获取裁剪后的圆形图片
	 */
	public static Bitmap getcircleBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		final Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);

		canvas.drawARGB(0, 0, 0, 0);

		mPaint.setColor(Color.rgb(255, 255, 255));

		int r;
		// Radius comes from the shorter side, e.g. a 200x100 bitmap gives r=100 and a circle of
		// radius 50 centred at (100,50).
		if (bitmap.getWidth() > bitmap.getHeight()) {
			r = bitmap.getHeight();
		} else {
			r = bitmap.getWidth();
		}

		canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, r / 2, mPaint);

		// SRC_IN keeps source pixels only where the circle was painted; everything else stays
		// transparent.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, mPaint);

		return output;

	}

	/**
	 * 将一个矩形图片裁剪成一个带边框的圆
	 */
	public static Bitmap getCircleBitmapWithLine(Bitmap bitmap, int sizeColor, int sizeWidth) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		final Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);

		canvas.drawARGB(0, 0, 0, 0);

		int r;
		if (bitmap.getWidth() > bitmap.getHeight()) {
			r = bitmap.getHeight();
		} else {
			r = bitmap.getWidth();
		}

		// 边框宽度
		int size = r * sizeWidth / 100;

		mPaint.setColor(sizeColor);
		// The inner circle, shrunk by the border width, is the mask for the picture.
		canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, r / 2 - size, mPaint);

		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, mPaint);

		// DST_OVER paints the full-size circle in sizeColor behind the picture, so only a ring of
		// width size shows around it.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
		canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, r / 2, mPaint);

		return output;

	}

	/**
	 * 将一张矩形图片覆盖在一张圆形图片上
	 */
	public static Bitmap coverBitmap(Bitmap bmpIn, Bitmap bmpOut, float scale) {
		Bitmap output = Bitmap.createBitmap(bmpOut.getWidth(), bmpOut.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Rect rect = new Rect(0, 0, bmpOut.getWidth(), bmpOut.getHeight());

		final Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);

		canvas.drawARGB(0, 0, 0, 0);

		mPaint.setColor(Color.rgb(255, 255, 255));

		// 半径为对角线长度的一半
		float r = (float) Math.sqrt(bmpOut.getWidth() * bmpOut.getWidth() + bmpOut.getHeight() * bmpOut.getHeight()) / 2;

		r = r * scale;
		canvas.drawCircle(bmpOut.getWidth() / 2, bmpOut.getHeight() / 2, r, mPaint);

		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// bmpIn is drawn with bmpOut's rectangle as both source and destination, so it is cut to
		// bmpOut's size without scaling.
		canvas.drawBitmap(bmpIn, rect, rect, mPaint);

		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
		// bmpOut fills the area outside the circle, behind the masked bmpIn.
		canvas.drawBitmap(bmpOut, rect, rect, mPaint);

		return output;
	}

	/**
	 * 新建一个多头像壁纸
	 * 
	 * @param bitmapList
	 * @param length
	 * @param sizeColor
	 * @param sizeWidth
	 * @return
	 */
	public static Bitmap getMultiCircleBitmap(List<Bitmap> bitmapList, int length, int sizeColor, int sizeWidth) {
		Bitmap output = Bitmap.createBitmap(length, length, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		Bitmap[] CircleBitmap = new Bitmap[bitmapList.size()];

		// 先将所有的矩形图片裁剪成圆形
		for (int i = 0; i < bitmapList.size(); i++) {
			// Only the first five entries are cropped: indices 0 to 3 become plain circles, index
			// 4 gets the border; later slots stay null and are never drawn.
			if (i < 4) {
				CircleBitmap[i] = getcircleBitmap(bitmapList.get(i));
			} else if (i == 4) {
				CircleBitmap[i] = getCircleBitmapWithLine(bitmapList.get(i), sizeColor, sizeWidth);
			}
		}

		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);

		Rect rect = new Rect();

		// With a null source rectangle each circle is scaled into its cell; for length 200, two
		// images sit in (0,50,100,150) and (100,50,200,150).
		switch (bitmapList.size()) {
			case 0:
				// An empty list returns the transparent length-by-length canvas.
				break;
			case 1:
				// A single image returns the cropped circle itself at the source's own size, not
				// length.
				output = CircleBitmap[0];
				break;
			case 2:
				rect.set(0, length / 4, length / 2, length * 3 / 4);
				canvas.drawBitmap(CircleBitmap[0], null, rect, mPaint);

				rect.set(length / 2, length / 4, length, length * 3 / 4);
				canvas.drawBitmap(CircleBitmap[1], null, rect, mPaint);
				break;
			case 3:
				rect.set(length / 4, 0, length * 3 / 4, length / 2);
				canvas.drawBitmap(CircleBitmap[0], null, rect, mPaint);

				rect.set(0, length / 2, length / 2, length);
				canvas.drawBitmap(CircleBitmap[1], null, rect, mPaint);

				rect.set(length / 2, length / 2, length, length);
				canvas.drawBitmap(CircleBitmap[2], null, rect, mPaint);
				break;
			case 4:
				rect.set(0, 0, length / 2, length / 2);
				canvas.drawBitmap(CircleBitmap[0], null, rect, mPaint);

				rect.set(length / 2, 0, length, length / 2);
				canvas.drawBitmap(CircleBitmap[1], null, rect, mPaint);

				rect.set(0, length / 2, length / 2, length);
				canvas.drawBitmap(CircleBitmap[2], null, rect, mPaint);

				rect.set(length / 2, length / 2, length, length);
				canvas.drawBitmap(CircleBitmap[3], null, rect, mPaint);
				break;
			// Five or more images fill the four quadrants and lay the bordered fifth over the
			// centre quarter-square.
			default:
				rect.set(0, 0, length / 2, length / 2);
				canvas.drawBitmap(CircleBitmap[0], null, rect, mPaint);

				rect.set(length / 2, 0, length, length / 2);
				canvas.drawBitmap(CircleBitmap[1], null, rect, mPaint);

				rect.set(0, length / 2, length / 2, length);
				canvas.drawBitmap(CircleBitmap[2], null, rect, mPaint);

				rect.set(length / 2, length / 2, length, length);
				canvas.drawBitmap(CircleBitmap[3], null, rect, mPaint);

				rect.set(length / 4, length / 4, length * 3 / 4, length * 3 / 4);
				canvas.drawBitmap(CircleBitmap[4], null, rect, mPaint);
				break;
		}

		return output;

	}

}
