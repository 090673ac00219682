package com.renvitro.app.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvitro.app.core.utils.AsyncImageLoader;
import com.renvitro.app.core.utils.BitmapUtils;
import com.renvitro.app.core.volley.mediacache.ImuBitmap;
import com.renvitro.app.core.volley.mediacache.MediaCacheUtil;

/**
 * 带图片缩小功能的ImageView
 */
public class ImageViewWithZoom extends ImageView {
	private static final String TAG = ImageViewWithZoom.class.getName();
	
	private Callback callback;
	private Point size = new Point();
	private AsyncImageLoader loader;

	public ImageViewWithZoom(Context context, AttributeSet attrs) {
		super(context, attrs);
		loader = new AsyncImageLoader(getContext().getApplicationContext());
	}
	
	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);		
		// The callback fires for every bitmap set, including cache hits.
		if (callback != null)
			callback.imageReady();
	}
	
	/**
	 * 下载url指定的图片，按照指定大小显示
	 * 
	 * @param url
	 *            图片的网络地址
	 * @param newWidth
	 *            目标显示宽度，若为0，就按照目标显示高度等比例缩放
	 * @param newHeight
	 *            目标显示高度，若为0，就按照目标显示宽度等比例缩放
	 */
	public void setUrl(final String url, final int newWidth, final int newHeight) {
		// Checks the cache first. A hit skips the download, because stored images were saved
		// after zooming. A hit zoomed for another size is zoomed again from a copy, which then
		// replaces it in the cache; the loader below would answer such a hit without a callback.
		ImuBitmap bmpFromSD = MediaCacheUtil.getInstance(getContext()
				.getApplicationContext()).getNetBitmap(url, false,
				Integer.MAX_VALUE);
		if (bmpFromSD != null) {
			Bitmap bmp = bmpFromSD.bitmap;
			if ((newWidth != 0 && bmp.getWidth() != newWidth) || (newHeight != 0 && bmp.getHeight() != newHeight)) {
				bmp = zoomImg(bmp.copy(Bitmap.Config.ARGB_8888, false), newWidth, newHeight);
				MediaCacheUtil.getInstance(getContext().getApplicationContext()).putMediaCache(url, bmp, false);
			}
			size.set(bmp.getWidth(), bmp.getHeight());
			setImageBitmap(bmp);
		} else {
			loader.loaDrawable(url, new AsyncImageLoader.ImageCallBack() {

				@Override
				public void imageLoaded(Drawable imageDrawable) {
					if (imageDrawable != null) {
						Bitmap bmp = BitmapUtils.drawable2Bitmap(imageDrawable);
						// When both sizes are 0, the downloaded size is kept.
						if (newWidth != 0 || newHeight != 0)
							bmp = zoomImg(bmp, newWidth, newHeight);
						MediaCacheUtil
								.getInstance(
										getContext().getApplicationContext())
								.putMediaCache(url, bmp, false); // 网络图片存入LRU
						// size records the dimensions after zooming, which is what getBitmapSize
						// reports.
						size.set(bmp.getWidth(), bmp.getHeight());
						ImageViewWithZoom.this.setImageBitmap(bmp);
					}
				}
			});
		}
	}
	
	public Point getBitmapSize(){
		return size;
	}

	/**
	 * 将bm缩放到指定大小，并删除原图
	 * 
	 * @param bm
	 *            等待缩放的bm
	 * @param newWidth
	 *            期望的目标宽度，若为0，就按照目标高度等比例缩放
	 * @param newHeight
	 *            期望的目标高度，若为0，就按照目标宽度等比例缩放
	 * @return 缩放后的bm
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		// A 0 side is derived from the other side's ratio: 400x200 with newWidth 100 gives
		// newHeight 50.
		if (newHeight == 0)
			newHeight = newWidth * height / width;
		else if (newWidth == 0)
			newWidth = newHeight * width / height;

		// 计算缩放比例
		float scaleWidth = (float) newWidth / width;
		float scaleHeight = (float) newHeight / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				true);
		// The source is recycled unless it is returned, so callers must not use bm after this call.
		if (newbm != bm && !bm.isRecycled())
			bm.recycle(); // 删除原bm引用，等待回收

		return newbm;
	}
	
	public interface Callback{
		public void imageReady();
	}
}
