/*
 * Abstract drawing surface for the photo grid inside one album; it only passes the image loader,
 * the local request queue and the media cache on to BaseSurfaceView.
 */
package com.renvitro.app.core.activity.gallery;

import android.content.Context;

import com.renvitro.app.core.volley.mediacache.MediaCacheUtil;
import com.renvitro.app.core.volley.toolbox.ImageLoader;

/**
 * 相册内页照片格子的绘制面，与 AlbumSetSurfaceView 并列；绘制由子类给出。
 */
public abstract class AlbumPageSurfaceView extends BaseSurfaceView {

	public AlbumPageSurfaceView(Context context, ImageLoader imageLoader, LocalRequest localRequest, MediaCacheUtil.Cache cache) {
		super(context, imageLoader, localRequest, cache);
	}
}
