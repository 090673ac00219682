/*
 * FrameLayout that wraps an Activity's window content and lets a rightward drag slide that content
 * and finish the Activity. attachToActivity must run before a swipe can finish, since it alone
 * sets mActivity; it moves the decor's first child into this layout. While the public flag is
 * false, interception is off and onTouchEvent defers to FrameLayout.
 */
package com.renvitro.app.core.mobilelearning.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 滑动返回：把窗口内容放进本布局，向右滑过三分之一宽度时关闭 Activity。flag 为 false 时不处理滑动。
 */
public class SwipeBackLayout extends FrameLayout {

	public boolean flag = true;
	private Activity mActivity;
	private final int mTouchSlop;
	private float downX, downY;

	public SwipeBackLayout(Activity activity) {
		super(activity);
		mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
	}

	/**
	 * 把 DecorView 的内容移到本布局里，再把本布局放回 DecorView
	 */
	public void attachToActivity(Activity activity) {
		mActivity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View content = decor.getChildAt(0);
		decor.removeView(content);
		addView(content);
		decor.addView(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!flag) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getRawX();
			downY = ev.getRawY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dx = ev.getRawX() - downX;
			// Only a rightward move past the slop that is more horizontal than vertical is taken:
			// with a slop below 50, dx 50 with vertical drift 30 qualifies, while drift 60 does
			// not.
			return dx > mTouchSlop && Math.abs(ev.getRawY() - downY) < dx;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!flag) {
			return super.onTouchEvent(ev);
		}
		int dx = (int) Math.max(0, ev.getRawX() - downX);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// A negative scroll x shifts the content right by dx; dx is clamped at 0, so a
			// leftward drag keeps it in place.
			scrollTo(-dx, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// At width 1080 the release must pass 360 px to finish; a shorter release or a cancel
			// snaps the content back.
			if (ev.getAction() == MotionEvent.ACTION_UP && dx > getWidth() / 3) {
				mActivity.finish();
			} else {
				scrollTo(0, 0);
			}
			break;
		}
		return true;
	}
}
