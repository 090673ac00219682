// Stand-in for SlidingMenu (com.slidingmenu.lib): small working replacement written from this project's callers.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu behind the activity's content. Showing the menu slides the content to the right,
 * leaving behindOffset pixels of it in view under a dark shade; a horizontal swipe (anywhere
 * with TOUCHMODE_FULLSCREEN) or a tap on the visible content opens or closes it.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout behind;
	private final FrameLayout above;
	private final int touchSlop;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindOffset;
	private float fadeDegree;
	private boolean menuShowing;
	private float downX;
	private float downY;
	private boolean dragging;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Only the left menu exists. */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setBehindOffset(int behindOffset) {
		this.behindOffset = behindOffset;
		behind.setPadding(0, 0, behindOffset, 0);
	}

	/** The menu here never moves with the content, as with a scale of 0. */
	public void setBehindScrollScale(float behindScrollScale) {
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	/** Moves the activity's content into this view and puts this view in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			above.addView(child);
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		menuShowing = true;
		float slide = getWidth() - behindOffset;
		behind.setVisibility(View.VISIBLE);
		above.setTranslationX(slide);
		above.setForeground(new ColorDrawable(Color.argb((int) (255 * fadeDegree), 0, 0, 0)));
	}

	public void showContent() {
		menuShowing = false;
		above.setTranslationX(0);
		above.setForeground(null);
		behind.setVisibility(View.INVISIBLE);
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			dragging = false;
			// While the menu shows, a touch on the visible strip of content belongs to the menu.
			return menuShowing && downX >= getWidth() - behindOffset;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - downX;
			boolean startAllowed = menuShowing || touchModeAbove == TOUCHMODE_FULLSCREEN
					|| downX < touchSlop * 3;
			dragging = startAllowed && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY);
			return dragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - downX;
			if (!dragging && menuShowing) {
				showContent();
			} else if (dx > touchSlop) {
				showMenu();
			} else if (dx < -touchSlop) {
				showContent();
			}
			dragging = false;
		}
		return true;
	}
}
