/*
 * Draws a scrollable grid of album textures straight onto a SurfaceView and turns touch gestures
 * into vertical scrolling and taps. draw locks the canvas through setFirstAndLastItem, which also
 * narrows head..tail to the textures visible at the current y offset. It then paints each of those
 * textures from a cached thumbnail, a cached full image, or a default bitmap while queuing a load,
 * and posts the canvas. onScroll and onFling move the inherited y offset between the top (offset
 * 0) and the point where the last cell's bottom meets the canvas bottom, then redraw; a tap maps
 * to a texture index and goes to the subclass through startForResult.
 */
package com.renvitro.app.core.activity.gallery;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.renvitro.app.core.activity.mateGroups.multiplePics.ImageBucket;
import com.renvitro.app.core.activity.mateGroups.multiplePics.ImageItem;
import com.renvitro.app.core.utils.setting.DefaultBitmap;
import com.renvitro.app.core.volley.mediacache.MediaCacheUtil;
import com.renvitro.app.core.volley.toolbox.ImageLoader;

import java.util.List;

public abstract class AlbumSetSurfaceView extends BaseSurfaceView implements GestureDetector.OnGestureListener
{
	/**
	 * Textures in layout order; index i must match dataList entry i, because a tap on texture i
	 * opens that bucket's images.
	 */
	private List<AlbumSetTexture> data;
	/**
	 * Inclusive range of visible textures, recomputed on every draw; draw and getClickedIndex only
	 * look inside it.
	 */
	private int head;
	private int tail;
	
	public MediaCacheUtil.Cache cache;
	
	private List<ImageBucket> dataList;
	
	
	/**
	 * Canvas size from the last draw; the scroll limits use canvasH, which stays 0 until the first
	 * draw.
	 */
	private int canvasW, canvasH;

	public AlbumSetSurfaceView(Context context, List<AlbumSetTexture> textures, ImageLoader imageLoader, LocalRequest localRequest, MediaCacheUtil.Cache cache, List<ImageBucket> dataList) 
	{
		super(context, imageLoader, localRequest, cache);
		data = textures;
		
		head = 0;
		tail = textures.size()-1;
		
		this.cache = cache;
		this.dataList = dataList;
		
		initDetector(context);
	}
	
	public AlbumSetSurfaceView(Context context, AttributeSet attrs, List<AlbumSetTexture> textures, ImageLoader imageLoader, LocalRequest localRequest, MediaCacheUtil.Cache cache, List<ImageBucket> dataList)
	{
		super(context, attrs, imageLoader, localRequest, cache);
		data = textures;
		
		head = 0;
		tail = textures.size()-1;
		
		this.cache = cache;
		this.dataList = dataList;
		
		initDetector(context);
		
	}

	public AlbumSetSurfaceView(Context context, AttributeSet attrs, int defStyle, List<AlbumSetTexture> textures, ImageLoader imageLoader, LocalRequest localRequest,  MediaCacheUtil.Cache cache, List<ImageBucket> dataList)
	{
		super(context, attrs, defStyle, imageLoader, localRequest, cache);
		data = textures;
		
		head = 0;
		tail = textures.size()-1;
		
		this.cache = cache;
		this.dataList = dataList;
		
		initDetector(context);
		
	}
	
	/**
	 * Only tail is reset here; head is recomputed at the next draw.
	 */
	public void setData(List<AlbumSetTexture> data)
	{
		this.data = data;
		this.tail = data.size()-1;
	}
	

	@Override
	public void initDetector(Context context)
	{
		detector = new GestureDetector(context, this);
	}

	@Override
	public void draw()
	{
		// A null canvas means the surface is not ready, so the frame is skipped and there is
		// nothing to unlock.
		Canvas canvas = setFirstAndLastItem();
		
		if(canvas==null)
		{
			return;
		}
		
		canvasW = canvas.getWidth();
		canvasH = canvas.getHeight();
		
		canvas.drawColor(Color.WHITE);
		
		// Source order is a cached thumbnail, else a cached full image, else a default bitmap plus
		// a load request (local or network by isLocal). A cache hit whose bitmap is null or
		// recycled also falls back to the default and a new request, and a bitmap fetched in this
		// pass is recycled after drawing.
		for(int i=head;i<=tail;i++)
		{
			AlbumSetTexture textue = data.get(i);

			Bitmap bm = null;
			
			if(textue.thumUrl!=null&&cache.hasBitmap(textue.thumUrl))
			{
				bm = cache.getLocalBitmap(textue.thumUrl);
				
				if(bm!=null&&!bm.isRecycled())
				{
					textue.draw(bm, this.getYOffset(), canvas, paint);
				}
				else
				{
					if(textue.defaultBitmap!=0)
					{
						Bitmap defaultBitmap = DefaultBitmap.getBitmap(textue.defaultBitmap);
						textue.draw(defaultBitmap, this.getYOffset(), canvas, paint);
					}
					
					
					if(textue.isLocal)
					{
						addLocalRequest(textue);
					}
					else 
					{
						addNetRequest(textue);
					}
					
					if(textue.defaultBitmap!=0)
					{
						Bitmap defaultBitmap = DefaultBitmap.getBitmap(textue.defaultBitmap);
						textue.draw(defaultBitmap, this.getYOffset(), canvas, paint);
					}

				}
				
			}
			else if(textue.url!=null&&cache.hasBitmap(textue.url))
			{
				bm = cache.getLocalBitmap(textue.url);
				
				if(bm!=null&&!bm.isRecycled())
				{
					textue.draw(bm, this.getYOffset(), canvas, paint);
				}
				else
				{
					if(textue.defaultBitmap!=0)
					{
						Bitmap defaultBitmap = DefaultBitmap.getBitmap(textue.defaultBitmap);
						textue.draw(defaultBitmap, this.getYOffset(), canvas, paint);
					}
					
					
					if(textue.isLocal)
					{
						addLocalRequest(textue);
					}
					else 
					{
						addNetRequest(textue);
					}
					
					if(textue.defaultBitmap!=0)
					{
						Bitmap defaultBitmap = DefaultBitmap.getBitmap(textue.defaultBitmap);
						textue.draw(defaultBitmap, this.getYOffset(), canvas, paint);
					}

				}
			}
			else
			{
				if(textue.isLocal)
				{
					addLocalRequest(textue);
				}
				else 
				{
					addNetRequest(textue);
				}
				
				if(textue.defaultBitmap!=0)
				{
					Bitmap defaultBitmap = DefaultBitmap.getBitmap(textue.defaultBitmap);
					textue.draw(defaultBitmap, this.getYOffset(), canvas, paint);
				}

			}
			
			if(bm!=null&&!bm.isRecycled())
		    {
		    	bm.recycle();
		    }
		    
		}
		

		
		
		// Every path past the null check reaches this line, so each lockCanvas is paired with
		// exactly one post.
		this.getHolder().unlockCanvasAndPost(canvas);
		

	}

	@Override
	public void loadComplete()
	{
		
	}
	
	/**
	 * Needs data to be non-empty. head walks forward from 0 to the first visible texture, and tail
	 * walks back from the end to the last visible one. If none is visible, head ends at the last
	 * index and tail at 0, so with two or more textures draw paints nothing.
	 */
	private Canvas setFirstAndLastItem()
	{
		Canvas canvas = this.getHolder().lockCanvas();
		
		if(canvas==null)
		{
			return canvas;
		}
		
		head = 0;
		
		AlbumSetTexture texture = data.get(head);
		
		while(!texture.isVisible(this.getYOffset(), canvas.getHeight())&&head<data.size()-1)
		{
			++head;
			texture = data.get(head);
		}
		
		tail = data.size()-1;
		
		texture = data.get(tail);
		
		while(!texture.isVisible(this.getYOffset(), canvas.getHeight())&&tail>0)
		{
			--tail;
			texture = data.get(tail);
		}
		
		return canvas;

	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		super.surfaceCreated(holder);
		draw();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int arg1, int arg2, int arg3)
	{
		super.surfaceChanged(holder, arg1, arg2, arg3);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		super.surfaceDestroyed(holder);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, final float velocityY)
	{
		if(animator!=null&&animator.isRunning())
			animator.end();
		
		// Distance and duration come from the base view's spline helpers; the animated value,
		// which ends at 1.0, scales the distance and is applied from cof, the offset held when the
		// fling began.
		final double distance = this.getSplineFlingDistance(velocityY);
		
		final float cof = this.getYOffset();
		

		animator = ValueAnimator.ofFloat(1.0f);
        animator.setDuration(this.getSplineFlingDuration(velocityY));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) 
            {
            	int os = getYOffset();
            	// Stops a downward fling at the top, and an upward fling once the last cell's
            	// bottom plus colGap is at or above the canvas bottom.
            	if(velocityY>0&&os>=0)			//已经滚动到最顶部
            	{
            		return;
            	}
            		
            	if(velocityY<0)					//向上滑动
            	{
            		int y = data.get(data.size()-1).y;
            		
            		if(data.get(data.size()-1).width+y+os-canvasH+colGap<=0)			//已经滚动到最底部
            		{
            			return;
            		}
            	}
            	
            	// Cancels the current offset so that the following updateYOffset call sets an
            	// absolute value, the same pattern onScroll uses.
            	updateYOffset(-os);
            	
            	
            	if(velocityY>0)
            	{
            		int offset = (int) (cof+(Float)animation.getAnimatedValue()*distance);
                	
                	// A downward fling only applies offsets below 0, so at 0 or above the offset
                	// stays cleared at the top.
                	if(offset<0)
                		updateYOffset(offset);
            	}
            	else
            	{
            		int offset = (int) (cof-(Float)animation.getAnimatedValue()*distance);
            		   
            		int y = data.get(data.size()-1).y;
            		
            		// An upward fling is pinned where the last cell's bottom plus colGap meets the
            		// canvas bottom. Example: last y 2000, width 353 and canvasH 1920 give a limit
            		// of -(433+colGap).
            		if(data.get(data.size()-1).width+y+colGap+offset<=canvasH)
            		{
            			updateYOffset(-(data.get(data.size()-1).width+data.get(data.size()-1).y+colGap-canvasH));
            		}
            		else
            		{
            			updateYOffset(offset);
            		}
            	}
            	
            	draw();
            }
            
            
            
        });
        
        animator.start();
        
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		// distanceY > 0 is a finger moving up, which lowers the offset towards the end; otherwise
		// the offset rises towards the top limit of 0.
		if(distanceY>0)
		{
			if(data!=null&&!data.isEmpty())
			{
				int y = data.get(data.size()-1).y;
				if(data.get(data.size()-1).width+y+colGap+this.getYOffset()<=canvasH)		//滚动到底部
				{
					return false;
				}
				
			}

			int y = data.get(data.size()-1).y;
			
			// A step that would pass the bottom is replaced by an offset of canvasH minus the last
			// cell's y and width, which puts that cell's bottom on the canvas edge.
			if(data.get(data.size()-1).width+y+colGap+this.getYOffset()-distanceY<=canvasH)
			{
				this.updateYOffset(-this.getYOffset());
				this.updateYOffset(canvasH-data.get(data.size()-1).y-data.get(data.size()-1).width);
			}
			else
			{
        		this.updateYOffset((int) -distanceY);
			}
		}
		else
		{
			if(this.getYOffset()>=0)		//滚动到顶部
        	{
        		return false;
        	}
			
			// A step past the top is clamped to offset 0.
			if(this.getYOffset()-distanceY>=0)
			{
				this.updateYOffset(-this.getYOffset());
			}
			else
				this.updateYOffset((int) -distanceY);
		}
		
		
		
		this.draw();
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		// -1 means the tap hit no visible cell.
		int index = this.getClickedIndex((int)e.getX(), (int)e.getY());
		
		if(index!=-1)
		{
			startForResult(dataList.get(index).imageList);
		}
		

		
		return false;
	}
	
	/**
	 * Tests only head..tail against each cell's box shifted by the y offset, using width for both
	 * sides of the box.
	 */
	private int getClickedIndex(int x, int y)
	{
		for(int i=head;i<=tail;i++)
		{
			AlbumSetTexture texture = data.get(i);
			
			if(x>=texture.x&&x<=texture.x+texture.width&&y>=texture.y+this.getYOffset()&&y<=(texture.y+texture.width)+this.getYOffset())		//click in
			{

				
				return i;
			}
			
		}
		
		return -1;
	}
	
	public abstract void startForResult(List<ImageItem> imageList);
	

}
