/*
 * Positions and paints one image cell in two modes. In album mode the inherited x, y, width and
 * height box is drawn shifted by a vertical scroll offset, with a selection badge on top. In photo
 * mode resetPhoto fits the bitmap to the canvas and stores the resulting box in x1, x2, y1 and y2.
 * Construction leaves the album mode, only resetPhoto switches to photo mode, and draw dispatches
 * on the mode, so resetPhoto must run before the first photo-mode draw.
 */
package com.renvitro.app.core.activity.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class AlbumPageTexture extends BaseTexture{

	/**
	 * Mode values read by draw; mode is 0 (album) after either constructor and becomes
	 * PHOTO_PAGE_MODE only in resetPhoto.
	 */
	public final static int ALBUM_PAGE_MODE=0;
	public final static int PHOTO_PAGE_MODE=1;
	private int mode;
	
	public float fullScreenW;
	public float fullScreenH;
	
	public final static int ORIGINAL=0;
	public final static int ZOOM_IN=1;
	public final static int ZOOM_OUT=2;
	
	public float x1;		//显示时x点坐标1与ImageView无关
	public float x2;		//显示时x点坐标2
	
	public float y1;		//显示时y点坐标1
	public float y2;		//显示时y点坐标2
	
	public float rawRatio;
	public float ratio;
	
	private float maxRatio;
	private float minRatio;
	
	public int status;
	
	public boolean isSelected;
	
	private Context context;
	
	

	public AlbumPageTexture(int x, int y, int width, int height, int sw, int sh, int defaultBitmap, Bitmap bm,
			boolean isLocal, String url, String thumUrl, Context context) 
	{
		super(x, y, width, height, sw, sh, defaultBitmap, bm, isLocal, url, thumUrl);
		
		this.isSelected = false;
		
		this.context = context;
		
		this.mode = ALBUM_PAGE_MODE;
	}
	
	
	public AlbumPageTexture() 
	{	
	}
	
	
	/**
	 * Needs the inherited bitmap to be non-null. Each branch picks rawRatio so the bitmap fits
	 * inside the canvas, never scaling above 1, sets the zoom bounds to half and double of it, and
	 * centres the image on the axis that has room. Example on a 1080x1920 canvas: a 2160x1000
	 * bitmap takes the width branch with ratio 0.5, giving the box 0..1080 by 710..1210.
	 */
	public void resetPhoto(Canvas canvas) {
		mode = PHOTO_PAGE_MODE;
		int bw = this.bitmap.getWidth();
		int bh = this.bitmap.getHeight();
		
		this.fullScreenW = canvas.getWidth();
		this.fullScreenH = canvas.getHeight();
		
		if(bw<=fullScreenW&&bh<=fullScreenH)
		{
			rawRatio = 1;
			ratio = rawRatio;
			maxRatio = 2*rawRatio;
			minRatio = 0.5f*rawRatio;
			
			x1 = (fullScreenW-bw*ratio)/2;
			x2 = x1+bw*ratio;
			
			y1 = (fullScreenH-bh*ratio)/2;
			y2 = y1+bh*ratio;
		}
		else if(bw>fullScreenW&&bh<=fullScreenH) 
		{
			//调整宽度为屏幕宽；切图高度向屏幕中间靠拢
			
			rawRatio = fullScreenW/bw;
			ratio = rawRatio;
			maxRatio = 2*rawRatio;
			minRatio = 0.5f*rawRatio;
			
			x1 = 0;
			x2 = fullScreenW;
			
			y1 = (fullScreenH-bh*ratio)/2;
			y2 = y1+bh*ratio;
		}
		else if(bw<=fullScreenW&&bh>fullScreenH)
		{
			//调整高度为屏幕高；切图宽度向屏幕中间靠拢
			
			rawRatio = fullScreenH/bh;
			ratio = rawRatio;
			maxRatio = 2*rawRatio;
			minRatio = 0.5f*rawRatio;
			
			y1 = 0;
			y2 = fullScreenH;
			
			x1 = (fullScreenW-bw*ratio)/2;
			x2 = x1+bw*ratio;
		}
		else
		{
			//判断哪边长度大于屏幕长度
			
			float scale = fullScreenH/fullScreenW;
			float scaleBitmap = (float)(bh)/bw;
			
			if(scaleBitmap>scale)	//按切图与屏幕的高度比例来缩放
			{
				rawRatio = fullScreenH/bh;
				ratio = rawRatio;
				maxRatio = 2*rawRatio;
				minRatio = 0.5f*rawRatio;
				
				y1 = 0;
				y2 = fullScreenH;
				
				x1 = (fullScreenW-bw*ratio)/2;
				x2 = x1+bw*ratio;

			}
			else		//按切图与屏幕的宽度比例来缩放
			{
				rawRatio = fullScreenW/bw;
				ratio = rawRatio;
				maxRatio = 2*rawRatio;
				minRatio = 0.5f*rawRatio;
				
				x1 = 0;
				x2 = fullScreenW;
				
				y1 = (fullScreenH-bh*ratio)/2;
				y2 = y1+bh*ratio;
			}			
		}
		
		
		
		
	}
	
	
	
	
	
	@Override
	public Canvas draw(Bitmap bm, int yOffset, Canvas canvas, Paint paint)
	{
		// In photo mode the yOffset argument is passed on as drawPhotoPage's offsetX, so the same
		// scroll value shifts the photo sideways.
		if(mode==ALBUM_PAGE_MODE)
		{
			canvas = drawAlbumPage(bm, yOffset, canvas, paint);
		}
		else if(mode==PHOTO_PAGE_MODE)
		{
			canvas = drawPhotoPage(bm, yOffset, canvas, paint);
		}
		
		return canvas;

	}
	
	/**
	 * Stretches the whole bitmap into the box from resetPhoto, moved sideways by offsetX; colour
	 * and alpha are set first because the paint is supplied by the caller.
	 */
	public Canvas drawPhotoPage(Bitmap bm, int offsetX, Canvas canvas, Paint paint)
	{
		paint.setAlpha(255);
		paint.setColor(Color.WHITE);

		Rect srcFull = new Rect(0, 0, bm.getWidth(), bm.getHeight());
		RectF dstFull = new RectF(x1+offsetX, y1, x2+offsetX, y2); 

		canvas.drawBitmap(bm, srcFull, dstFull, paint);
		
		return canvas;
		
	}
	
	
	
	public Canvas drawAlbumPage(Bitmap bm, int yOffset, Canvas canvas, Paint paint)
	{
		// Draws nothing when the cell is off screen; a gray rectangle is filled under the bitmap,
		// which is stretched to the full cell without keeping its aspect ratio.
		if(isVisible(yOffset, canvas.getHeight()))
		{
			paint.setColor(Color.GRAY);
			canvas.drawRect(new RectF(x, y+yOffset, x+width, y+yOffset+height), paint);
			paint.setColor(Color.WHITE);
			paint.setAlpha(255);
			
			Rect srcFull = new Rect(0, 0, bm.getWidth(), bm.getHeight());
			RectF dstFull = new RectF(x, y+yOffset, x+width, y+yOffset+height); 
			
			canvas.drawBitmap(bm, srcFull, dstFull, paint);
			
			// Badge circle is centred 90% across and 10% down with a radius of a tenth of the cell
			// width; a selected cell also gets a half-transparent light gray wash and a white
			// centre of radius 0.05 width, leaving a thick blue ring, while an unselected cell
			// gets a gray ring with a 0.075 width centre, so its ring is thinner.
			if(isSelected)
			{
				paint.setColor(Color.LTGRAY);
				paint.setAlpha(128);
				canvas.drawRect(new RectF(x, y+yOffset, x+width, y+yOffset+height), paint);
				
 				paint.setColor(Color.parseColor("#24aafe"));
 				paint.setAlpha(255);
 				canvas.drawCircle(x+0.9f*width, y+yOffset+0.1f*height, 0.1f*width, paint);
 				paint.setColor(Color.WHITE);
 				canvas.drawCircle(x+0.9f*width, y+yOffset+0.1f*height, 0.05f*width, paint);
			}
			else
			{
				paint.setColor(Color.parseColor("#9c9c9c"));
				paint.setAlpha(255);
				canvas.drawCircle(x+0.9f*width, y+yOffset+0.1f*height, 0.1f*width, paint);
				paint.setColor(Color.WHITE);
				canvas.drawCircle(x+0.9f*width, y+yOffset+0.1f*height, 0.075f*width, paint);
			}

		}

		return canvas;
	}

	
	
	
	/**
	 * True when the top edge or the bottom edge, after adding yOffset, lies within 0..dh. Example:
	 * y 100, height 300 and yOffset -350 put the top at -250 and the bottom at 50, so the cell
	 * counts as visible.
	 */
	public boolean isVisible(int yOffset, int dh)
	{
		if((y+yOffset>=0&&y+yOffset<=dh)||(y+height+yOffset>=0&&y+height+yOffset<=dh))
		{
			return true;
		}
		
		return false;
	}
	

}
