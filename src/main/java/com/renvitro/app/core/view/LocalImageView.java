/*
 * Shows a local image by placing a placeholder at once and queuing a Request on the given
 * LocalRequest; the response swaps in the loaded bitmap, resized if asked, or an error image. The
 * two keys pick which DefaultBitmap images are used, so their setters must run before setImageUrl
 * to affect that load.
 */
package com.renvitro.app.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvitro.app.core.activity.gallery.LocalRequest;
import com.renvitro.app.core.activity.gallery.Request;
import com.renvitro.app.core.utils.setting.DefaultBitmap;
import com.renvitro.app.core.volley.mediacache.MediaCacheUtil;

/**
 * 显示本地图片的ImageView<br>
 * 有默认图片和出错图片的resource id
 */
public class LocalImageView extends ImageView {
	
	private int defaultBitmapKey = DefaultBitmap.MESSAGE_DEFAULT;
	private int errorBitmapKey = DefaultBitmap.MESSAGE_ERROR;
	
	public LocalImageView(Context context) {
		super(context);
	}

	public LocalImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LocalImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setErrorBitmapKey(int key) {
		this.errorBitmapKey = key;
	}
	
	public void setDefaultBitmapKey(int key) {
		this.defaultBitmapKey = key;
	}
	
	/**
	 * 异步获取本地图片
	 * @param url 本地图片路径
	 * @param cache 图片缓存栈
	 * @param localRequest 异步获取本地图片线程
	 * @param w 图片要显示的宽（见{@link ImageViewWithZoom#zoomImg(Bitmap, int, int)}特性）
	 * @param h 图片要显示的高（见{@link ImageViewWithZoom#zoomImg(Bitmap, int, int)}特性）
	 */
	public void setImageUrl(final String url, MediaCacheUtil.Cache cache,
			LocalRequest localRequest, final int w, final int h) {
		// Both collaborators are required; a null for either throws before any image is shown.
		if (cache == null || localRequest == null)
			throw new NullPointerException();
		// A null path skips the request and shows the error image straight away.
		if (url == null)
			setImageBitmap(DefaultBitmap.getBitmap(errorBitmapKey));
		else {
			// The placeholder stays until the request answers with success or failure.
			setImageBitmap(DefaultBitmap.getBitmap(defaultBitmapKey));
			localRequest.addRequest(new Request(cache, url,
					new Request.Response() {
					@Override
					public void success() {
					}

					@Override
					public void fail() {
					}

					@Override
					public void success(final Bitmap bitmap) {
						// With both sizes zero the bitmap is kept; otherwise zoomImg fills a zero
						// side proportionally, so a 400x300 image with w 200 and h 0 becomes
						// 200x150.
						final Bitmap b = (w == 0 && h == 0) ? bitmap : ImageViewWithZoom.zoomImg(bitmap, w, h);
						if (b != bitmap)
							bitmap.recycle();
						// View.post moves the update onto the view's UI thread, whatever thread
						// delivered the response.
						post(new Runnable() {
							@Override
							public void run() {
								setImageBitmap(b);
							}
						});
					}

					@Override
					public void fail(Bitmap bitmap) {
						post(new Runnable() {
							@Override
							public void run() {
								setImageBitmap(DefaultBitmap.getBitmap(errorBitmapKey));
							}
						});
					}
				}));
		}
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		
		// Every bitmap set on this view fades to full opacity over 300 ms.
		animate().alpha(1).setDuration(300);
	}
}
