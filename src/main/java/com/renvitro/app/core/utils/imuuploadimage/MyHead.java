/*
 * Keeps the current user's avatar in the media cache under one normalized address held in headURL.
 * setHeadURL and save(String) normalize the address with NetImg.addDomain and then
 * NetImg.setQuality at original quality. save(String) downloads the image through Volley and
 * stores it, while save(File) and save(Bitmap) store local images under the current headURL. load
 * reads the cached bitmap or falls back to the default circular avatar, and clear drops headURL so
 * later saves store nothing.
 */
package com.renvitro.app.core.utils.imuuploadimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renvitro.app.core.net.RequestManager;
import com.renvitro.app.core.utils.setting.DefaultBitmap;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.core.volley.mediacache.ImuBitmap;
import com.renvitro.app.core.volley.mediacache.MediaCacheUtil;
import com.android.volley.toolbox.ImageRequest;

import java.io.File;

public class MyHead {
	private Context context;
	private String headURL;
	private static MyHead myHead;
	
	private MyHead() {
		super();
	}

	private MyHead(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * The singleton is built with the first caller's context; contexts passed on later calls are
	 * ignored.
	 */
	public static MyHead getInstance(Context context) {
		if(myHead == null)
			myHead = new MyHead(context);
		return myHead;
	}
	
	/**
	 * 设置头像站点地址（不用更改头像站点地址后应及时clear()，否则原来的头像会被新的头像覆盖）
	 * @param headURL
	 */
	public void setHeadURL(String headURL) {
		this.headURL = NetImg.setQuality(NetImg.addDomain(headURL), NetImg.QUALITY_ORIGINAL);
	}
	
	public boolean hasHead() {
		if(headURL == null || headURL.equals("")) {
			return false;
		} else {
			// True only when the media cache already holds a bitmap for the normalized address;
			// nothing is downloaded here.
			return MediaCacheUtil.getInstance(context).hasBitmap(headURL);
		}
	}
	
	/**
	 * 写本地操作（异步加载联网图片）（要先写完，再写其他操作，不然有可能差不多同时写文件，导致丢失一部分）
	 * @param headURL
	 */
	public void save(String headURL) {
		if(headURL == null || headURL.equals(""))
			return;
		this.headURL = NetImg.setQuality(NetImg.addDomain(headURL), NetImg.QUALITY_ORIGINAL);
		ImageRequest imgRequest = new ImageRequest(this.headURL,
                new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap response) {
						// save(Bitmap) reads headURL when the response arrives, so a setHeadURL or
						// clear before then stores the image under the new address or drops it.
						save(response);
					}
                }, NetImg.QUALITY_ORIGINAL, NetImg.QUALITY_ORIGINAL, Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });
		RequestQueue mRequestQueue = RequestManager.getRequestQueue(true);
		mRequestQueue.add(imgRequest);
	}
	
	/**
	 * 写本地操作（本地文件）
	 * @param file
	 */
	public void save(File file) {
		if(file == null || !file.exists())
			return;
		// decodeFile returns null for an unreadable image, and that null is passed on to
		// save(Bitmap).
		Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
		save(bmp);
	}
	
	/**
	 * 写本地操作（Bitmap）
	 * @param bmp
	 */
	public void save(Bitmap bmp) {
		if(headURL == null || headURL.equals(""))
			return;
		// The key is headURL, not where the bitmap came from, so a local file or bitmap replaces
		// whatever was cached for the current address.
		MediaCacheUtil.getInstance(context).putMediaCache(headURL, bmp, true);
	}
	
	public Bitmap load() {
		ImuBitmap imuBitmap = MediaCacheUtil.getInstance(context).getNetBitmap(headURL, true, NetImg.QUALITY_ORIGINAL);
		// A missing or recycled cached bitmap is replaced by the default circular avatar.
		if(imuBitmap == null || imuBitmap.bitmap.isRecycled()) {
			return DefaultBitmap.getBitmap(DefaultBitmap.USR_DEFAULT_AVATAR_CIRCLE);
		} else {
			return imuBitmap.bitmap;
		}
	}
	
	/**
	 * 由外部管理网络地址，该类清除资源
	 */
	public void clear() {
		headURL = null;
	}
}
