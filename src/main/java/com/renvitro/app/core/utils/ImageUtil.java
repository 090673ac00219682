/*
 * Holds shared Universal Image Loader display presets that cache both in memory and on disc. The
 * first two show a fixed drawable while loading, for an empty URI and on failure, one for photos
 * and one for head images. optionBase sets no placeholder at all.
 */
package com.renvitro.app.core.utils;

import com.renvitro.app.scut.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 
 * 对于使用universalImageLoader的util
 * 
 * 
 */
public class ImageUtil {
	public static final DisplayImageOptions optionCommonLoadImage = new DisplayImageOptions.Builder().cacheOnDisc(true)
			.cacheInMemory(true).showStubImage(R.drawable.photo_loading_bg)
			.showImageForEmptyUri(R.drawable.photo_loading_bg).showImageOnFail(R.drawable.photo_loading_bg).build();
	public static final DisplayImageOptions optionCommonLoadHeadImage = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).showStubImage(R.drawable.xiaomu)
			.showImageForEmptyUri(R.drawable.xiaomu).showImageOnFail(R.drawable.xiaomu).build();
	public static final DisplayImageOptions optionBase = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisc(true).build();
}
