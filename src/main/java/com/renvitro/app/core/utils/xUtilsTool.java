/*
 * Hands out one shared xUtils BitmapUtils and one shared BitmapDisplayConfig, each built on the
 * first call with that call's context and reused on every later call.
 */
package com.renvitro.app.core.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.renvitro.app.scut.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.http.HttpHandler;

public class xUtilsTool {
	public static com.lidroid.xutils.BitmapUtils bitmapUtils;
	public static BitmapDisplayConfig bitmapDisplayConfig;
	public static HttpHandler handler;
	public static HttpUtils httpUtils;
	public static com.lidroid.xutils.BitmapUtils getDefaultBitmapUtils(Context context){
		if(bitmapUtils==null){
			bitmapUtils = new com.lidroid.xutils.BitmapUtils(context);
			
		}
		return bitmapUtils;
	}
	public static BitmapDisplayConfig getDefaultConfig(Context context){
		if(bitmapDisplayConfig==null){
			bitmapDisplayConfig=new BitmapDisplayConfig();
			// RGB_565 stores two bytes per pixel against four for ARGB_8888, halving the memory of
			// each decoded image.
			bitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
			// Decoded images are capped at the screen size of the first context passed in.
			bitmapDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(context));
			// Shows the chat image placeholder while loading and the chat error image on failure.
			bitmapDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(R.drawable.im_chat_image_loading));
			bitmapDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.im_chat_image_error));
		}
		return bitmapDisplayConfig;
	}
}
