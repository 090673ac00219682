/*
 * Adds nothing to ImageLoader; it only builds one from a request queue and a MediaCacheUtil cache.
 */
package com.renvitro.app.core.view;

import com.android.volley.RequestQueue;
import com.renvitro.app.core.volley.mediacache.MediaCacheUtil;
import com.renvitro.app.core.volley.toolbox.ImageLoader;

public class MyImageLoader extends ImageLoader {
	
	public MyImageLoader(RequestQueue queue, MediaCacheUtil.Cache imageCache) {
		super(queue, imageCache);
	}
}
