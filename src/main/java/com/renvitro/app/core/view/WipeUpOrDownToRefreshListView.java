/*
 * Extends PullToRefreshListView with a footer bar for loading more items. Pull-down refresh goes
 * through the parent's hooks: it works only in Both mode with a loading listener set, and it calls
 * onLoadNew. An upward swipe that ends with the list at its bottom puts the footer into loading
 * and calls onLoadMore. loadCompleted hides both bars.
 */
package com.renvitro.app.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉刷新、上滑加载更多的 ListView。在顶部下拉回调 onLoadNew，在底部向上滑回调 onLoadMore；
 * 两者都要等 loadCompleted() 才会再次触发。
 */
public class WipeUpOrDownToRefreshListView extends PullToRefreshListView {

	/** Both：下拉刷新和上滑加载都有；Up_Only：只有上滑加载 */
	public enum Mode {
		Both, Up_Only
	}

	public interface OnLoadingListener {
		void onLoadNew();

		void onLoadMore();
	}

	private Mode mode = Mode.Both;
	private OnLoadingListener onLoadingListener;
	private final RefreshHeader footer;
	private final int touchSlop;
	private float downY;

	public WipeUpOrDownToRefreshListView(Context context) {
		this(context, null);
	}

	public WipeUpOrDownToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The pull and ready texts are empty because the footer is only shown through loading().
		footer = new RefreshHeader(context, "", "", "正在加载...");
		LinearLayout holder = new LinearLayout(context);
		holder.addView(footer, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		addFooterView(holder, null, false);
	}

	public void setRefreshMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnLoadingListener(OnLoadingListener listener) {
		onLoadingListener = listener;
	}

	public void loadCompleted() {
		header.hide();
		footer.hide();
	}

	@Override
	boolean canPullDown() {
		return mode == Mode.Both && onLoadingListener != null;
	}

	@Override
	void onPulledDown() {
		onLoadingListener.onLoadNew();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && onLoadingListener != null
				&& footer.state != RefreshHeader.LOADING && header.state != RefreshHeader.LOADING
				&& downY - ev.getY() > touchSlop && !canScrollVertically(1)) {
			footer.loading();
			onLoadingListener.onLoadMore();
		}
		// Always passed on to the parent so that pull-down handling and normal scrolling still
		// run.
		return super.onTouchEvent(ev);
	}
}
