/*
 * A full-size zoomable image with a centered loading spinner. It is fed either a bitmap directly
 * or a URL, which goes through an image loader that hides the spinner on success or shows an error
 * image on failure. save writes the shown bitmap as a JPEG under external storage and reports the
 * result through a handler, which shows a toast on the thread that created the view. ImageLoadTask
 * is a separate stream download with progress, and SaveToDisk runs save in the background after a
 * short vibration.
 */
package com.renvitro.app.core.activity.other.ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.net.RequestManager;
import com.renvitro.app.core.utils.DensityUtil;
import com.renvitro.app.core.utils.setting.DefaultBitmap;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.renvitro.app.core.volley.mediacache.MediaCacheUtil;
import com.renvitro.app.core.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UrlTouchImageView extends RelativeLayout
{
	protected TouchImageView mImageView;
	protected ProgressBar mProgressBar;
	protected Context mContext;
	
	/**
	 * Created together with the view, so it runs on that thread's looper; this lets save report
	 * back from a background thread. what 1 shows msg.obj as the text, what 2 shows a fixed
	 * failure text, and anything else is ignored.
	 */
	final Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					String text = (String)msg.obj;
					Toast.makeText(mContext,text, Toast.LENGTH_LONG).show();
					break;
				case 2:
					Toast.makeText(mContext,"照片保存失败.", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		};
	};
	
	public UrlTouchImageView(Context ctx)
	{
		super(ctx);
		mContext = ctx;
		init();
	}
	
	public UrlTouchImageView(Context ctx, AttributeSet attrs)
	{
		super(ctx, attrs);
		mContext = ctx;
		init();
	}
	
	public void addSaveIcon(){}
	
	/**
	 * Compares by reference, not by content: only the exact Bitmap objects held in DefaultBitmap
	 * match, so a loaded image that merely looks like a placeholder does not.
	 */
	private boolean isDefaultBitmap(Bitmap bitmap){
		boolean is_des = false;
		for(int i = 0 ; i < DefaultBitmap.defaultBitmap.size(); i++)
		{
			Bitmap b = DefaultBitmap.getBitmapAt(i);
			if(b == bitmap )
			{
				is_des = true;
				break;
			}
		}
		return is_des;
	}
	
	public void save()
	{
		// The drawable must be a BitmapDrawable. A null, recycled or placeholder bitmap returns
		// silently, with no toast.
		Bitmap theBitmap = ((BitmapDrawable)mImageView.getDrawable()).getBitmap();
		if(theBitmap == null || theBitmap.isRecycled() || this.isDefaultBitmap(theBitmap))
			return;
		
		boolean isSuccess = true;
		String directory = Environment.getExternalStorageDirectory().getAbsolutePath();
		directory += "/scnu/imuphoto/";
		// The file is named by a fourteen-digit timestamp with one-second resolution. Two saves
		// within the same second therefore target the same path, and the later one replaces the
		// earlier.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = sDateFormat.format(new Date());

		directory = directory+date;
		Log.d("com.scnu.urlTouchImageView.directory", directory);
		try  
        {   
            File f = new File(directory + ".JPEG");  
            // creates the parent folders; the leaf created here is removed again below
            f.mkdirs();
            
            // Removes the leaf that mkdirs just made, or a file saved earlier in the same second,
            // so the stream can create a plain file at that path.
            if(f.exists())
            	f.delete();
            
            FileOutputStream out = new FileOutputStream(f);   
            try
            {
            // JPEG quality is 90 of 100. The finally block closes the stream even if compress or
            // flush throws.
            theBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);   
            out.flush();   
            }
            finally
            {
            out.close();
            }
            Log.e("", "已经保存");
        }catch (FileNotFoundException e)  
        {  
        	isSuccess = false;
            e.printStackTrace();   
        } catch (IOException e)  
        {   
        	isSuccess = false;
            e.printStackTrace();   
        }
		
		// Only a file or IO exception marks failure. On success the toast gets the full path, in
		// the form <storage>/scnu/imuphoto/<timestamp>.JPEG.
		if(isSuccess)
		{
			Message message = new Message();
			message.what = 1;
			message.obj = "照片保存成功，位置:" + directory + ".JPEG";;
			handler.sendMessage(message);
		}else
		{
			handler.sendEmptyMessage(2);
		}
	}
	
	public TouchImageView getImageView()
	{
		return mImageView;
	}
	
	protected void init()
	{
		// The image view is added first and the spinner second, so the spinner draws over the
		// image. The spinner is also handed to the image view.
		mImageView = new TouchImageView(mContext);
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT);
		mImageView.setLayoutParams(params);
		addView(mImageView);
		mImageView.setVisibility(View.VISIBLE);
		
		mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyle);
		// The spinner is 30dp square, converted to pixels for this screen's density, and sits
		// centered at half opacity.
		LayoutParams params1 = new LayoutParams(DensityUtil.dip2px(mContext,30),DensityUtil.dip2px(mContext,30));
		params1.addRule(RelativeLayout.CENTER_IN_PARENT);
		mProgressBar.setLayoutParams(params1);
		mProgressBar.setAlpha(0.5f);
		addView(mProgressBar);
		
		mImageView.setProgressBar(mProgressBar);
	}
	
	public void setUrl(String imageUrl)
	{
		mImageView.setQuality(Integer.MAX_VALUE);
		// Each call builds a fresh loader over the shared request queue and the app-wide media
		// cache. Its overridden callbacks below hide the spinner or show the error image.
		mImageView.setImageUrl(imageUrl, new MyImageLoader(RequestManager.getRequestQueue(true),
				MediaCacheUtil.getInstance(mContext.getApplicationContext())), null, false);
	}
	
	public void setBitmap(Bitmap bmp)
	{
		mImageView.setQuality(Integer.MAX_VALUE);
		mImageView.setImageBitmap(bmp);
	}
	
	public void setScaleType(ImageView.ScaleType scaleType){
		mImageView.setScaleType(scaleType);
	}

	public void recycle()
	{
	}
	
	class MyImageLoader extends ImageLoader
	{
		public MyImageLoader(RequestQueue queue, MediaCacheUtil.Cache imageCache)
		{
			super(queue, imageCache);
		}
		
		@Override
		protected void onGetImageSuccess(String cacheKey, Bitmap response, boolean isAvatar)
		{
			super.onGetImageSuccess(cacheKey, response, isAvatar);
			
			hideProgressBar();
		}
		
		@Override
		protected void onGetImageError(String cacheKey, VolleyError error)
		{
			super.onGetImageError(cacheKey, error);
			
			// On failure the shared error bitmap is shown fitted to the view, and the spinner is
			// hidden rather than left spinning.
			mImageView.setImageDrawable(new BitmapDrawable(DefaultBitmap.getBitmap(DefaultBitmap.MESSAGE_ERROR)));
			mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			hideProgressBar();
		}
	};
	
	public void hideProgressBar(){mProgressBar.setVisibility(View.GONE);}

	public void showProgressBar(){mProgressBar.setVisibility(VISIBLE);}
	
	public class ImageLoadTask extends AsyncTask<String, Integer, Bitmap>
	{
		@SuppressWarnings("resource")
		@Override
		protected Bitmap doInBackground(String... strings)
		{
			String url = strings[0];
			Bitmap bm = null;
			try
			{
				URL aURL = new URL(url);
				URLConnection conn = aURL.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				// getContentLength returns -1 when the server sends no length, and the wrapper
				// then receives -1 as the total.
				int totalLen = conn.getContentLength();
				InputStreamWrapper bis = new InputStreamWrapper(is, 8192, totalLen);
				bis.setProgressListener(new InputStreamWrapper.InputStreamProgressListener(){
					@Override
					public void onProgress(float progressValue, long bytesLoaded, long bytesTotal)
					{
						// The wrapper reports a fraction from 0 to 1; for example, 0.42 becomes
						// progress 42 on the bar.
						publishProgress((int)(progressValue * 100));
					}
				});
				bm = BitmapFactory.decodeStream(bis);
				bis.close();
				is.close();
			}
			catch (Exception e)
			{
				// Any failure is only logged and leaves bm null, which onPostExecute turns into
				// the placeholder image.
				e.printStackTrace();
			}
			return bm;
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			if (bitmap == null) {
				// The placeholder is drawn centered at its own size, while a real image uses
				// MATRIX, so the view's matrix decides where it is placed.
				mImageView.setScaleType(ImageView.ScaleType.CENTER);
				Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.photo_loading_bg);
				mImageView.setImageBitmap(defaultBitmap);
			} else {
				mImageView.setScaleType(ImageView.ScaleType.MATRIX);
				mImageView.setImageBitmap(bitmap);
			}
			mImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			
		}
		
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			mProgressBar.setProgress(values[0]);
		}
	}
	
	private class SaveToDisk extends AsyncTask<Void, Void, Void>
	{
		@Override
	    protected Void doInBackground(Void... params)
	    {
			super.onPostExecute(null);
			// Vibrates for 50 ms before saving. The toast from save then reaches the UI through
			// the handler, because this method runs off the main thread.
			Vibrator vibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(50);
			UrlTouchImageView.this.save();
			return null;
		}
	};
}
