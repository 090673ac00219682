package com.renvitro.app.core.activity.other.ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvitro.app.core.activity.gallery.LocalRequest;
import com.renvitro.app.core.activity.gallery.Request;
import com.renvitro.app.core.activity.other.ru.truba.touchgallery.TouchView.UrlTouchImageView;
import com.renvitro.app.core.volley.mediacache.MediaCacheUtil;

import java.util.List;

public abstract class LocalOrNetPagerAdapter extends BasePagerAdapter
{
	public MediaCacheUtil.Cache cache;
	public LocalRequest localRequest;
	private ImageView save;
	private Handler handler;
	
	public LocalOrNetPagerAdapter(Context context, List<String> resources, LocalRequest localRequest, MediaCacheUtil.Cache cache, Handler handler, ImageView save){
		super(context, resources);
		this.localRequest = localRequest;
		this.cache = cache;
		this.handler = handler;
		this.save = save;
	}
	
	@Override
	public int getItemPosition(Object object){
		// Reporting every page as gone makes notifyDataSetChanged destroy and rebuild all live
		// pages, not only the changed ones.
		return POSITION_NONE;
	}
	
	public abstract void showSaveIcon();
	public abstract void hideSaveIcon();
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, final Object object )
	{
		super.setPrimaryItem(container, position, object);
		// The object is the view returned by instantiateItem. Its inner image view is also
		// recorded on the pager as the current view.
		final UrlTouchImageView touchView = (UrlTouchImageView)object;
		((GalleryViewPager)container).mCurrentView = touchView.getImageView();
		
		// only remote photos can be saved
		if(mResources.get(position).startsWith("http://") || mResources.get(position).startsWith("https://"))
		{
			showSaveIcon();
			// The listener is replaced each time a remote page becomes primary, so a tap saves
			// that page's bitmap and not one from an earlier page.
			save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((UrlTouchImageView)object ).save();
				}
			});
		}else
		{
			hideSaveIcon();
			// Local pages clear the listener, so no earlier page's save action is left attached to
			// the icon.
			save.setOnClickListener(null);
		}
	}
	
	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		super.destroyItem(collection, position, view);
	}
	
	@Override
	public Object instantiateItem(ViewGroup collection, int position) {

		UrlTouchImageView iv = new UrlTouchImageView(mContext);
		final String target = mResources.get(position); // ex: http://...

		if (target.startsWith("http://") || target.startsWith("https://"))
		{
			iv.setUrl(target);
			iv.addSaveIcon();
		}
		else
		{
			// A cached bitmap is reused only while it is still live; a recycled one cannot be
			// drawn, so it falls through to decoding.
			Bitmap bitmap = cache.getLocalBitmap(target);

			if(bitmap!=null && !bitmap.isRecycled())
			{
				iv.setBitmap(bitmap);
				iv.hideProgressBar();
			}
			else
			{
				// A sample size of 1 decodes the file at full resolution. decodeFile returns null
				// if the file cannot be decoded, and that null is set as it is.
				Bitmap realBitmap = BitmapFactory.decodeFile(target, getBitmapOption(1));
				
				iv.setBitmap(realBitmap);
				iv.hideProgressBar();
			}
		}

		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The pager expects instantiateItem to attach the view it returns to the container.
		collection.addView(iv, 0);

		return iv;
	}
	
	private BitmapFactory.Options getBitmapOption(int inSampleSize) {
		// Requests a garbage collection before every decode, to make room for the new bitmap.
		System.gc();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inPurgeable lets the system reclaim the decoded pixels under memory pressure on older
		// platform versions.
		options.inPurgeable = true;
		options.inSampleSize = inSampleSize;
		return options;
	}
	
	/**
	 * Response callback that puts a loaded bitmap, or the bitmap supplied on failure, into its
	 * page and hides the spinner. The no-argument callbacks do nothing.
	 */
	class LoadIMGResponse implements Request.Response
	{
		UrlTouchImageView iv ;
		LoadIMGResponse(UrlTouchImageView iv){
			this.iv = iv; 
		}

		@Override
		public void success() {
		}

		@Override
		public void fail() {
		}

		@Override
		public void success(Bitmap bitmap) {
			iv.setBitmap(bitmap);
			iv.hideProgressBar();
		}

		@Override
		public void fail(Bitmap bitmap) {
			iv.setBitmap(bitmap);
			iv.hideProgressBar();
		}
	}
}
