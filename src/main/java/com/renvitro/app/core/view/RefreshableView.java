/*
 * A vertical container whose child 0 is a RefreshHeader and whose child 1 is the scrollable
 * content. It intercepts a downward drag past the touch slop when the content is at its top, a
 * listener is set and no refresh is running. The rest of that gesture drives the header at half
 * the finger's travel, and a release past the threshold calls onRefresh. finishRefreshing hides
 * the header again.
 */
package com.renvitro.app.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 包住一个可滚动控件（如 WebView）的下拉刷新容器：内容滚到顶部后继续下拉，松手回调 onRefresh，
 * 头部停在"正在刷新"直到 finishRefreshing()。
 */
public class RefreshableView extends LinearLayout {

	public interface PullToRefreshListener {
		void onRefresh();
	}

	private PullToRefreshListener listener;
	private final RefreshHeader header;
	private final int touchSlop;
	private float downY;

	public RefreshableView(Context context) {
		this(context, null);
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new RefreshHeader(context, "下拉刷新", "松开刷新", "正在刷新...");
		// The header is added first so that the inflated content becomes child 1.
		addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setOnRefreshListener(PullToRefreshListener listener) {
		this.listener = listener;
	}

	public void finishRefreshing() {
		header.hide();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View content = getChildAt(1);
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			downY = ev.getY();
		else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE)
			return listener != null && content != null && header.state != RefreshHeader.LOADING
					&& ev.getY() - downY > touchSlop && !content.canScrollVertically(-1);
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (listener == null)
			return super.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			header.pull((int) ((ev.getY() - downY) / 2));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (header.release())
				listener.onRefresh();
			return true;
		}
		// With a listener set, every other event, including a down that no child took, is consumed
		// so that later moves keep arriving here.
		return true;
	}
}
