/*
 * Builds new ARGB_8888 bitmaps that crop an image to a centered circle, optionally inside a
 * colored ring. They can also lay one image over another or tile up to five circular images into
 * one square group picture. Each drawing method allocates a fresh output, draws an opaque shape as
 * a mask, then draws the source with SRC_IN so that only pixels inside the shape survive. DST_OVER
 * then paints a ring or background behind what is already there. getMultiCircleBitmap reuses
 * getcircleBitmap and getCircleBitmapWithLine to make each tile before placing them.
 */
package com.renvitro.app.core.utils.setting;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.renvitro.app.core.utils.FastBlur;

import java.util.List;

public class CircleBitmap {
	private Bitmap bitmap;
	
	public CircleBitmap(){
	}
	
	public CircleBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}
	
	
	 /**
	  * The output has the input's size, and the circle's diameter is the shorter side. For a
	  * 200x100 input the circle has radius 50 at (100,50), so the side strips and corners stay
	  * transparent. Integer division truncates the center for odd sizes.
	  */
	 public static Bitmap getcircleBitmap(Bitmap bitmap) {
	        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
	                bitmap.getHeight(), Config.ARGB_8888);
	        Canvas canvas = new Canvas(output);

	        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	        Paint mPaint = new Paint();
	        mPaint.setAntiAlias(true);

	        // Clears the new bitmap to fully transparent, so everything outside the mask shape
	        // stays see-through in the result.
	        canvas.drawARGB(0, 0, 0, 0);

	        mPaint.setColor(Color.rgb(255, 255, 255));// 白色遮罩
	        int r;//圆形的直径

	        if (bitmap.getWidth() > bitmap.getHeight())
	            r = bitmap.getHeight();
	        else
	            r = bitmap.getWidth();
	        canvas.drawCircle(bitmap.getWidth()/2,bitmap.getHeight()/2,r/2, mPaint);
	        
	        // SRC_IN keeps bitmap pixels only where the white circle already has alpha, so the
	        // mask color itself never shows in the output.
	        mPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
	        canvas.drawBitmap(bitmap, rect, rect, mPaint);
	        return output;
	    }
	 
	/**
	 * Makes the same circular crop, but shrinks the picture by a band of sizeColor whose width is
	 * sizeWidth percent of the shorter side. With a 100-pixel shorter side and sizeWidth 5 the
	 * band is 5 pixels: the image fills radius 45 and the ring fills 45 to 50.
	 */
	public static Bitmap getCircleBitmapWithLine(Bitmap bitmap, int sizeColor, int sizeWidth){
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);

        int r;//圆直径
        if (bitmap.getWidth() > bitmap.getHeight())
            r = bitmap.getHeight();
        else
            r = bitmap.getWidth();
        //线与边界的距离
        int size = sizeWidth*r/100;
        //画小一点的圆，为了保留里面的内容
        mPaint.setColor(sizeColor);
        // The inner disk is the mask, so it must be drawn before the SRC_IN bitmap draw and before
        // the DST_OVER ring.
        canvas.drawCircle(bitmap.getWidth()/2, bitmap.getHeight()/2, r/2-size, mPaint);
        mPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, mPaint);
        //圆环
        mPaint.setXfermode(new PorterDuffXfermode(Mode.DST_OVER));
        // DST_OVER adds color only where the canvas is still transparent, so the full-size circle
        // shows only as the outer band and leaves the cropped picture untouched.
        canvas.drawCircle(bitmap.getWidth()/2,bitmap.getHeight()/2,r/2, mPaint);
        
        return output;
    }
	
	/**
	 * The output has bmpOut's size, and the circle radius is half of bmpOut's diagonal times
	 * scale. For example, 300x400 gives 250, and scale 0.5 makes it 125; a scale of 1 or more lets
	 * the circle cover the whole output. The same rect is both source and destination, so bmpIn is
	 * not scaled and only its top-left region of bmpOut's size is used.
	 */
	public static Bitmap coverBitmap(Bitmap bmpIn, Bitmap bmpOut, float scale)
	{
		Bitmap output = Bitmap.createBitmap(bmpOut.getWidth(),
                bmpOut.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Rect rect = new Rect(0, 0, bmpOut.getWidth(), bmpOut.getHeight());
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);

        mPaint.setColor(Color.rgb(255, 255, 255));// 白色遮罩
        float r;
        r = (float) Math.sqrt(bmpOut.getWidth()*bmpOut.getWidth() + bmpOut.getHeight()*bmpOut.getHeight())/2.0F;
        r *= scale;
        canvas.drawCircle(bmpOut.getWidth()/2,bmpOut.getHeight()/2, r, mPaint);
        
        mPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        canvas.drawBitmap(bmpIn, rect, rect, mPaint);
        // bmpOut is painted behind what is already there, so it appears only outside the circle.
        mPaint.setXfermode(new PorterDuffXfermode(Mode.DST_OVER));
        canvas.drawBitmap(bmpOut, rect, rect, mPaint);
        
		return output;
	}
	
	/**
	 * 生成选中图片效果
	 * @param bmpIn                     原始头像
	 * @param bmpOut					选中图片效果，绘制在中间区域
	 * @param flag						未使用
	 * @param sizeColor                 隔离带颜色
	 * @param sizeWidth                 隔离带与原始图片的大小比例（百分比）
	 * @return
	 */
	public static Bitmap getSelectedBitmap(Bitmap bmpIn, Bitmap bmpOut, int flag, int sizeColor, int sizeWidth){
		int bmpInW = bmpIn.getWidth();
		int bmpInH = bmpIn.getHeight();	
		// The bitmap returned by FastBlur.fast, not bmpIn itself, is what gets cropped. Its own
		// full bounds are mapped onto bmpIn's bounds below, so a result of a different size is
		// stretched to fit.
		Bitmap newBitmap = FastBlur.fast(bmpIn, 2);

		Bitmap output = Bitmap.createBitmap(bmpInW,
				bmpInH, Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Rect rect = new Rect(0, 0, bmpInW, bmpInH);
		
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		
		//缩放和选中效果
		int r;//圆直径
		if (bmpInW > bmpInH)
			r = bmpInH;
		else
			r = bmpInW;
		//线与边界的距离
		int size = sizeWidth*r/100;
		//画小一点的圆，为了保留里面的内容
		mPaint.setColor(sizeColor);
		canvas.drawCircle(bmpInW/2, bmpInH/2, r/2-size, mPaint);
		mPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(newBitmap, new Rect(0, 0, newBitmap.getWidth(), newBitmap.getHeight()), rect, mPaint);
		//圆环
		mPaint.setXfermode(new PorterDuffXfermode(Mode.DST_OVER));
		canvas.drawCircle(bmpInW/2, bmpInH/2, r/2, mPaint);
		
		//选中图片效果
		mPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_OVER));
		// The overlay goes into the middle half of each axis, e.g. (50,50)-(150,150) for a 200x200
		// input, and SRC_OVER draws it on top of the ring and picture.
		rect.set(bmpInW/4, bmpInH/4, bmpInW*3/4, bmpInH*3/4);
		canvas.drawBitmap(bmpOut, new Rect(0, 0, bmpOut.getWidth(), bmpOut.getHeight()), rect, mPaint);                   

		return output;
	}
	
	/***
	 * 群头像图片拼接
	 * @param bitmapList               图片集合
	 * @param length                   根据图片数量区分布局，并作为长度和高度
	 * @param sizeColor                隔离带颜色
	 * @param sizeWidth                隔离带和原始图片大小比例（百分比）
	 * @return
	 */
	public static Bitmap getMultiCircleBitmap(List<Bitmap> bitmapList, int length, int sizeColor, int sizeWidth){
		Bitmap output = null;
		output = Bitmap.createBitmap(length, length, Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		canvas.drawARGB(0, 0, 0, 0);
		// The draw filter turns on anti-aliasing and bitmap filtering for every draw on this
		// canvas, which smooths the downscaling into cells.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		
		// Only the first five entries are converted: indexes 0 to 3 become plain circles and index
		// 4 gets the separating ring. Later slots stay null and no layout below draws them.
		Bitmap[] circleBitmap = new Bitmap[bitmapList.size()];
		for(int i = 0; i < bitmapList.size(); ++i)
		{
			if(i < 4)
			{
				circleBitmap[i] = getcircleBitmap(bitmapList.get(i));
			}
			else if(i == 4)
			{
				circleBitmap[i] = getCircleBitmapWithLine(bitmapList.get(i), sizeColor, sizeWidth);
			}
		}
		
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		Rect rect = new Rect();
		// Each cell is length/2 square, and a null source rect scales the whole circle bitmap into
		// it, so a non-square source is stretched. For length 100, two images sit at
		// (0,25)-(50,75) and (50,25)-(100,75). Three put one centered on top at (25,0)-(75,50) and
		// two below, and four fill a 2x2 grid.
		switch (bitmapList.size()) {
		// With no images, the result is the transparent length-by-length canvas.
		case 0:
			break;
		case 1:         //1x1
			// A single image returns its circle bitmap directly at the source's own size rather
			// than length, and the canvas drawn so far is discarded.
			output = circleBitmap[0];
			break;
		case 2:         //2x1
			rect.set(0, length/4, length/2, length*3/4);
			canvas.drawBitmap(circleBitmap[0], null, rect, mPaint);
			rect.set(length/2, length/4, length, length*3/4);
			canvas.drawBitmap(circleBitmap[1], null, rect, mPaint);
			break;
		case 3:        //上1下2
			rect.set(length/4, 0, length*3/4, length/2);
			canvas.drawBitmap(circleBitmap[0], null, rect, mPaint);
			rect.set(0, length/2, length/2, length);
			canvas.drawBitmap(circleBitmap[1], null, rect, mPaint);
			rect.set(length/2, length/2, length, length);
			canvas.drawBitmap(circleBitmap[2], null, rect, mPaint);
			break;
		case 4:      //2x2
			rect.set(0, 0, length/2, length/2);
			canvas.drawBitmap(circleBitmap[0], null, rect, mPaint);
			rect.set(length/2, 0, length, length/2);
			canvas.drawBitmap(circleBitmap[1], null, rect, mPaint);
			rect.set(0, length/2, length/2, length);
			canvas.drawBitmap(circleBitmap[2], null, rect, mPaint);
			rect.set(length/2, length/2, length, length);
			canvas.drawBitmap(circleBitmap[3], null, rect, mPaint);
			break;
		// Five or more images draw the 2x2 grid, then the ringed fifth circle centered over it
		// from length/4 to length*3/4 on both axes. The ring sets it apart from the four circles
		// beneath.
		default:
			rect.set(0, 0, length/2, length/2);
			canvas.drawBitmap(circleBitmap[0], null, rect, mPaint);
			rect.set(length/2, 0, length, length/2);
			canvas.drawBitmap(circleBitmap[1], null, rect, mPaint);
			rect.set(0, length/2, length/2, length);
			canvas.drawBitmap(circleBitmap[2], null, rect, mPaint);
			rect.set(length/2, length/2, length, length);
			canvas.drawBitmap(circleBitmap[3], null, rect, mPaint);	
			rect.set(length/4, length/4, length*3/4, length*3/4);
			canvas.drawBitmap(circleBitmap[4], null, rect, mPaint);
			break;
		}
		return output ;
	}
	

}
