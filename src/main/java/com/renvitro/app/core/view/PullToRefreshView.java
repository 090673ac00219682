/*
 * A vertical container holding a header bar, one content child and a footer bar.
 * onInterceptTouchEvent takes over a drag past the touch slop when a listener is set and the
 * content cannot scroll further that way, and records the direction in pulling. onTouchEvent then
 * feeds half the drag to that bar and calls the listener when the release is past the threshold.
 * Each bar stays in loading until its own complete method is called, and no new pull starts while
 * either bar is loading.
 */
package com.renvitro.app.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 包住一个可滚动控件（如 ListView）的容器：内容在顶部时下拉出头部，松手回调 onHeaderRefresh；
 * 内容在底部时上拉出尾部，松手回调 onFooterRefresh。头部下面显示 setLastUpdated 给的文字。
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private final RefreshHeader header;
	private final RefreshHeader footer;
	private final int touchSlop;
	private float downY;
	/** 1 正在拉头部，-1 正在拉尾部，0 没在拉 */
	private int pulling;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new RefreshHeader(context, "下拉刷新", "松开刷新", "正在刷新...");
		footer = new RefreshHeader(context, "上拉加载更多", "松开加载更多", "正在加载...");
		// The header is added in the constructor so it is child 0, which makes the first inflated
		// child index 1.
		addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The footer is appended only after inflation, so it comes after the content.
		addView(footer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	/** 只把头部显示成"正在刷新"，不回调监听器 */
	public void headerRefreshing() {
		header.loading();
	}

	public void setLastUpdated(String lastUpdated) {
		header.setExtra(lastUpdated);
	}

	public void onHeaderRefreshComplete() {
		header.hide();
	}

	public void onHeaderRefreshComplete(String lastUpdated) {
		setLastUpdated(lastUpdated);
		onHeaderRefreshComplete();
	}

	public void onFooterRefreshComplete() {
		footer.hide();
	}

	private View content() {
		// When nothing was inflated, child 1 is the footer, so null is returned and no pull is
		// ever intercepted.
		return getChildAt(1) == footer ? null : getChildAt(1);
	}

	private boolean busy() {
		return header.state == RefreshHeader.LOADING || footer.state == RefreshHeader.LOADING;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View content = content();
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulling = 0;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && content != null && !busy()) {
			float dy = ev.getY() - downY;
			// For example, with a touch slop of 8, a 12 pixel drag down on content already at its
			// top starts a header pull.
			if (dy > touchSlop && headerListener != null && !content.canScrollVertically(-1))
				pulling = 1;
			else if (dy < -touchSlop && footerListener != null && !content.canScrollVertically(1))
				pulling = -1;
			// Returning true takes the rest of the gesture from the content, so the following
			// moves arrive in onTouchEvent.
			return pulling != 0;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The bar grows at half the finger's speed: a 120 pixel drag gives 60. Upward drags give a
		// negative value, so it is negated for the footer.
		int distance = (int) ((ev.getY() - downY) / 2);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Claiming the down when no child took it lets the later moves come here.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pulling > 0)
				header.pull(distance);
			else if (pulling < 0)
				footer.pull(-distance);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling > 0 && header.release())
				headerListener.onHeaderRefresh(this);
			else if (pulling < 0 && footer.release())
				footerListener.onFooterRefresh(this);
			// Reset so that the next gesture has to be intercepted again before it pulls.
			pulling = 0;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
