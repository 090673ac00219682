/*
 * A ListView that keeps a RefreshHeader inside a header row that cannot be selected. While the
 * list is at its top, touch moves feed half the finger's travel to the header. A release past the
 * header's threshold scrolls to the first row and calls onPulledDown, and the header stays in
 * loading until onRefreshComplete. canPullDown and onPulledDown are package hooks, so a subclass
 * can change who is asked and who is told.
 */
package com.renvitro.app.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 可下拉刷新的 ListView。列表在顶部时向下拉出提示条，拉够距离松手就回调 onRefresh，
 * 提示条停在"正在刷新"直到 onRefreshComplete()。提示条是一个头部行，它的 id 为 -1。
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener onRefreshListener;
	final RefreshHeader header;
	/**
	 * A negative value means no pull anchor has been taken for this gesture yet.
	 */
	private float startY = -1;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new RefreshHeader(context, "下拉刷新", "松开刷新", "正在刷新...");
		LinearLayout holder = new LinearLayout(context);
		holder.addView(header, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		addHeaderView(holder, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void onRefreshComplete() {
		header.hide();
	}

	boolean canPullDown() {
		return onRefreshListener != null;
	}

	void onPulledDown() {
		onRefreshListener.onRefresh();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			startY = -1;
		if (canPullDown() && header.state != RefreshHeader.LOADING) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				// The anchor is taken at the first move seen while the list cannot scroll up. So a
				// drag that begins mid-list starts pulling once the list reaches its top.
				if (startY < 0 && !canScrollVertically(-1))
					startY = ev.getY();
				if (startY >= 0) {
					header.pull((int) ((ev.getY() - startY) / 2));
					// While the bar is showing, the event is consumed so the list does not scroll
					// as well. Once it is back to IDLE, for example after the finger moves above
					// the anchor, events go to the list again.
					if (header.state != RefreshHeader.IDLE)
						return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				if (header.release()) {
					// Shows the first row, the header holder, so the loading bar is in view.
					setSelection(0);
					onPulledDown();
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
