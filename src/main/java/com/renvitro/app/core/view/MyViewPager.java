/*
 * Lets chosen regions of certain pages keep touches away from the pager's swipe handling.
 */
package com.renvitro.app.core.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Description：屏蔽ViewPager左右滑动事件中的一部分
 */
public class MyViewPager extends ViewPager {
	int divHeight;
	int touchAreaLeft;
	int touchAreaTop;
	int touchAreaRight;
	int touchAreaBottom;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Returning false leaves the event to the children. On page 0 any touch above divHeight is
		// left alone; on pages 0 and 2 so is a touch strictly inside the touch area. With
		// divHeight 200, a touch at y 150 on page 0 is not intercepted. Unset fields are 0, which
		// turns off both checks for ordinary coordinates.
		if (getCurrentItem() == 0 && e.getY() < divHeight)
			return false;
		else if((getCurrentItem() == 0||getCurrentItem() == 2)&&
				e.getX()>touchAreaLeft&&e.getX()<touchAreaRight&&
				e.getY()>touchAreaTop&&e.getY()<touchAreaBottom)
			return false;
		else
			return super.onInterceptTouchEvent(e);
	}
	
	public void setDivHeight(int divHeight) {
		this.divHeight = divHeight;
	}
	
	public void setTouchArea(int left, int top, int right, int bottom) {
		this.touchAreaLeft = left;
		this.touchAreaTop = top;
		this.touchAreaRight = right;
		this.touchAreaBottom = bottom;
	}
}
