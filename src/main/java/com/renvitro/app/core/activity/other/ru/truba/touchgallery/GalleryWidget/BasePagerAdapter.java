/*
 * Base adapter for the image gallery pager. It shows one page per entry in mResources and removes
 * pages from the container when they are destroyed. Whenever the primary page changes, it resets
 * the zoom of the pager's current image.
 */
package com.renvitro.app.core.activity.other.ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 图片浏览页的 adapter 基类：一张图一页，mResources 是图片地址。翻到别的页时把上一页的缩放还原。
 */
public class BasePagerAdapter extends PagerAdapter {
	protected final Context mContext;
	protected final List<String> mResources;
	private int mCurrentPosition = -1;

	public BasePagerAdapter(Context context, List<String> resources) {
		mContext = context;
		mResources = resources;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// ViewPager calls setPrimaryItem repeatedly for the same page, and returning here stops
		// the zoom from being reset on every call. mCurrentPosition starts at -1, so the first
		// call always proceeds.
		if (position == mCurrentPosition)
			return;
		// The cast requires that this adapter is only ever set on a GalleryViewPager.
		GalleryViewPager pager = (GalleryViewPager) container;
		if (pager.mCurrentView != null)
			pager.mCurrentView.resetZoom();
		mCurrentPosition = position;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		collection.removeView((View) view);
	}

	@Override
	public int getCount() {
		return mResources.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
