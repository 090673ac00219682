/*
 * ViewPager for the image gallery that holds a public reference to the current TouchImageView and
 * keeps multi-finger gestures away from paging.
 */
package com.renvitro.app.core.activity.other.ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renvitro.app.core.activity.other.ru.truba.touchgallery.TouchView.TouchImageView;

/**
 * 图片浏览用的 ViewPager。mCurrentView 是当前页的图（由 adapter 设置，翻页时还原它的缩放）。
 * 两指缩放时不翻页；放大的图还能横向拖时，ViewPager 会经 canScrollHorizontally 把拖动让给它。
 */
public class GalleryViewPager extends ViewPager {
	public TouchImageView mCurrentView;

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With two or more pointers the pager never intercepts, so the pinch reaches the image.
		// Returning false on the exception likewise leaves the event with the child.
		if (ev.getPointerCount() > 1)
			return false;
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// 两指抬起一指时 ViewPager 可能拿到已失效的手指序号
			return false;
		}
	}
}
