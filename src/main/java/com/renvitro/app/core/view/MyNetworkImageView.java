/*
 * Extends NetworkImageView so a loaded bitmap can go through an optional IPreDraw hook and be
 * reshaped to a rounded rectangle or circle before display. setImageBitmap does that work on a
 * TaskManager resource task, stores the result in the drawable or mBitmap field, and posts this
 * view, whose run() applies it on the UI thread. The setImageUrl overloads record avatar, quality
 * and hook settings, create one shared ImageLoader on first use, and end in setImageUrl(String,
 * ImageLoader), which rewrites the url for the chosen quality.
 */
package com.renvitro.app.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import com.renvitro.app.core.net.RequestManager;
import com.renvitro.app.core.utils.TaskManager;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.utils.setting.CircleBitmap;
import com.renvitro.app.core.utils.setting.RoundBitmap;
import com.renvitro.app.core.volley.mediacache.MediaCacheUtil;
import com.renvitro.app.core.volley.toolbox.ImageLoader;
import com.renvitro.app.core.volley.toolbox.NetworkImageView;

public class MyNetworkImageView extends NetworkImageView implements Runnable {

	/**
	 * Shared by every instance and created lazily on the first setImageUrl(String, boolean) call.
	 */
	private static ImageLoader imageLoader;
	Bitmap mBitmap;
    private Context mContext;
    private int shape = SHAPE_DEFAULT;
    /**图片质量**/
    private int quality = QUALITY_THUMBNAIL;
    
    /**
     * Becomes true on the first non-null bitmap; after that the fade is skipped and new default or
     * error ids are only stored, not passed to the parent.
     */
    private boolean defaultFlag = false;
    private int mDefaultDrawable = 0;
    private int mErrorDrawable = 0;

    private boolean animFlag = false; //是否启用优雅的替换动画
    
    /**是否是头像**/
    private boolean isAvatar = false ;
    
    public MyNetworkImageView(Context ctx){
    	super(ctx);
    	mContext = ctx;
    }
    
    public MyNetworkImageView(Context ctx, AttributeSet attrs){
    	super(ctx, attrs);
    	mContext = ctx;
    }

    public MyNetworkImageView(Context ctx, AttributeSet attrs, int defStyle){
    	super(ctx, attrs, defStyle);
    	mContext = ctx;
    }

	public void setShape(int arg) {
    	shape = arg;
    }
	
	public void setQuality(int arg){
		this.quality = arg;
	}
	
	 public boolean isAvatar() {
		return isAvatar;
	}

	public void setAvatar(boolean isAvatar) {
		this.isAvatar = isAvatar;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB) 
    @Override
    public void setImageBitmap(final Bitmap bmp) {
       // A null bitmap clears both fields, so run() hands null to the plain ImageView setter.
       if (bmp != null) {
	       if(!defaultFlag && animFlag){
	    	   setAlpha(0f);
	    	   animate().alpha(1f).setDuration(300);
	       }else
	    	   setAlpha(1f);
	       defaultFlag = true;
	       
	       switch (shape) {
	    	   default:
	    		   // For the default shape only a hook forces the background path; without one the
	    		   // bitmap is kept as is and applied through post(this) below.
	    		   if(iPreDraw != null) {
	    			   TaskManager.getInstance(mContext).addResourceTask(new Runnable() {
							@Override
							public void run() {
								Bitmap mBitmap = iPreDraw.preDraw(bmp);
								drawable = new BitmapDrawable(getResources(),mBitmap);
								post(MyNetworkImageView.this);
							}
		    			});
	    			   // Returning here skips the post below; the task posts this view itself once
	    			   // drawable is ready.
	    			   return;
	    		   } else {
	    			   this.drawable = null;
	    			   this.mBitmap = bmp;
	    		   }
	    		   break;
	    	   case SHAPE_RECTANGLE:
	    		   TaskManager.getInstance(mContext).addResourceTask(new Runnable() {
						@Override
						public void run() {
							Bitmap mBitmap = bmp;
		    				if(iPreDraw != null) 
		    					mBitmap = iPreDraw.preDraw(mBitmap);
		    				// Rounding always follows the hook, so the hook sees the unshaped
		    				// bitmap.
		    				mBitmap = RoundBitmap.getRoundBitmap(mBitmap);
		    				drawable = new BitmapDrawable(getResources(),mBitmap);
		    				post(MyNetworkImageView.this);
						}
	    			});
	    		   return;
	    	   case SHAPE_CIRCLE:
	    		   TaskManager.getInstance(mContext).addResourceTask(new Runnable() {
						@Override
						public void run() {
							Bitmap mBitmap = bmp;
		    				if(iPreDraw != null) 
		    					mBitmap = iPreDraw.preDraw(mBitmap);
		    				mBitmap = CircleBitmap.getcircleBitmap(mBitmap);
		    				drawable = new BitmapDrawable(getResources(),mBitmap);
		    				post(MyNetworkImageView.this);
						}
	    			});
	    		   return;
	    	       
	       }
		} else {
			this.drawable = null;
			this.mBitmap = null;
		}
       post(this);
    }

    /**
     * @see android.widget.ImageView#setImageBitmap(Bitmap)
     */
    public void setSuperImageBitmap(final Bitmap bmp){
    	super.setImageBitmap(bmp);
    }
    
	/**
	 * @see NetworkImageView#setImageUrl(String, ImageLoader)
	 */
	public void setImageUrl(String url, boolean isAvatar){
		this.isAvatar = isAvatar;
        // Built once from the shared request queue and the app-wide MediaCacheUtil cache; later
        // calls reuse it, even from other views.
        if (imageLoader == null) {
        	imageLoader = new ImageLoader(RequestManager.getRequestQueue(true), MediaCacheUtil
					.getInstance(getContext().getApplicationContext()));
        }
        setImageUrl(url, imageLoader);
    }
	
	/**
	 * @see NetworkImageView#setImageUrl(String, ImageLoader)
	 * @param url 图片地址
	 * @param isAvatar 是否是头像
	 * @param quality 指定质量
	 */
	public void setImageUrl(String url, boolean isAvatar, int quality){
		this.isAvatar = isAvatar;
		this.quality = quality;
		setImageUrl(url, isAvatar);
    }
	
	/**
	 * @see NetworkImageView#setImageUrl(String, ImageLoader)
	 */
	public void setImageUrl(String url, IPreDraw callbak, boolean isAvatar){
		this.iPreDraw = callbak;
		setImageUrl(url, isAvatar);
	}
	
	/**
	 * @see NetworkImageView#setImageUrl(String, ImageLoader)
	 */
	public void setImageUrl(String url, ImageLoader imageLoader, IPreDraw callback, boolean isAvatar){
		this.iPreDraw = callback;
		this.isAvatar = isAvatar;
		setImageUrl(url, imageLoader);
	}
	
	@Override
	public void setImageUrl(String url, ImageLoader imageLoader) {
		// An avatar always loads the thumbnail quality, replacing any quality set before.
		if (isAvatar) {
			setIsAvatar(isAvatar);
			this.quality = QUALITY_THUMBNAIL;
		}
		
		super.setmQuality(this.quality);
		super.setImageUrl(NetImg.setQuality(url, quality), imageLoader);
	}
	
	public IPreDraw iPreDraw;
	public interface IPreDraw {
		public Bitmap preDraw(Bitmap bitmap);
	}

    /**
     * @see NetworkImageView#setDefaultImageResId(int)
     */
    @Override
    public void setDefaultImageResId(int id) {
    	if(!defaultFlag)
    		super.setDefaultImageResId(id);
    	else 
    		mDefaultDrawable = id;
    }

    /**
     * @see NetworkImageView#setErrorImageResId(int)
     */
    @Override
    public void setErrorImageResId(int id) {
    	if(!defaultFlag)
    		super.setErrorImageResId(id);
    	else
    		mErrorDrawable = id;
    }
    
    Drawable drawable;
    
    @Override
    public void run() {
    	try{
    		// A drawable from a background task takes precedence; otherwise the stored bitmap,
    		// possibly null, goes to the plain ImageView setter. Exceptions are printed and
    		// swallowed so a failed update does not escape the posted Runnable.
    		if(drawable != null){
    			this.setImageDrawable(drawable);
			}else
				this.setSuperImageBitmap(mBitmap);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    public static final int SHAPE_DEFAULT = 0;
    /**圆角矩形**/
    public static final int SHAPE_RECTANGLE = 1;
    /**圆角圆形**/
    public static final int SHAPE_CIRCLE = 2;
    
    /**
     * Quality values passed on to NetImg.setQuality and setmQuality.
     */
    public static final int QUALITY_THUMBNAIL = 58;//小图
    public static final int QUALITY_320 = Integer.MAX_VALUE;//中图
    public static final int QUALITY_ORIGINAL = Integer.MAX_VALUE;//大图
}
