/*
 * Base for list adapters that watch their own list's scroll state. Through the can* methods,
 * subclasses learn whether to do costly binding. When a fling ends, the adapter rebinds the
 * visible rows.
 */
package com.renvitro.app.core.adapter;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * 让列表滑得流畅的 adapter：列表快速滑动（fling）时 canLoadImage()、canLoadText()、canSetListener()
 * 都为 false，子类只绑最基本的内容；停下后刷新一次，把其余的补上。行被回收时调 GCView，子类可在那里释放资源。
 */
public abstract class FluencyAdapter extends BaseAdapter
		implements AbsListView.OnScrollListener, AbsListView.RecyclerListener {
	private boolean flinging = false;

	public FluencyAdapter(AbsListView listView) {
		// Registers itself as the list's scroll listener and recycler listener, replacing any set
		// earlier.
		listView.setOnScrollListener(this);
		listView.setRecyclerListener(this);
	}

	public boolean canLoadImage() {
		return !flinging;
	}

	public boolean canLoadText() {
		return !flinging;
	}

	public boolean canSetListener() {
		return !flinging;
	}

	/** 行被回收时调用 */
	public void GCView(View gcView) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		boolean wasFlinging = flinging;
		flinging = scrollState == SCROLL_STATE_FLING;
		// Rebinds only on the step out of FLING, whether to idle or to touch scrolling, so rows
		// skipped during the fling get filled in.
		if (wasFlinging && !flinging)
			notifyDataSetChanged();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		GCView(view);
	}
}
