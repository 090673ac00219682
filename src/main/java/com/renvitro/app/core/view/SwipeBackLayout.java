/*
 * Moves the activity window's content into this FrameLayout. A rightward drag that starts within
 * 24 dp of the left edge then slides the content with the finger. Releasing past half the width
 * animates the content off and finishes the activity; otherwise it animates back to zero.
 */
package com.renvitro.app.core.view;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 右滑返回：把 activity 窗口的内容挪进本布局，从左边缘向右拖动时内容跟着手指走，
 * 拖过一半宽度松手就关闭 activity，否则弹回原位。
 */
public class SwipeBackLayout extends FrameLayout {
	private Activity activity;
	private View content;
	private final int touchSlop;
	private final int edgeSize;
	private float downX, downY;

	public SwipeBackLayout(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The edge strip is 24 dp, for example 72 pixels at density 3.
		edgeSize = (int) (24 * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Call this after the activity's content is set, because it takes the decor's first child and
	 * reparents it under this layout.
	 */
	public void attachToActivity(Activity activity) {
		this.activity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		content = decor.getChildAt(0);
		decor.removeView(content);
		addView(content);
		decor.addView(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getRawX();
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 只有从左边缘开始的横向拖动才拦下，其余的留给里面的控件
			if (downX < edgeSize && ev.getRawX() - downX > touchSlop
					&& Math.abs(ev.getRawY() - downY) < touchSlop)
				return true;
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getRawX();
			downY = ev.getRawY();
			// A down is only claimed when no child took it and it lies inside the edge strip.
			return downX < edgeSize;
		case MotionEvent.ACTION_MOVE:
			// Clamped at zero so that a leftward drag cannot move the content past its starting
			// place.
			content.setTranslationX(Math.max(0, ev.getRawX() - downX));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// For example, with a width of 1080, a release at translation 600 finishes the
			// activity, while 500 springs back.
			if (content.getTranslationX() > getWidth() / 2) {
				content.animate().translationX(getWidth()).withEndAction(new Runnable() {
					@Override
					public void run() {
						activity.finish();
					}
				});
			} else {
				content.animate().translationX(0);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
