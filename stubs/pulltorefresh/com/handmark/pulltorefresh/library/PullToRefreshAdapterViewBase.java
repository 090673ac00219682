// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): small working replacement written from this project's callers.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/** Pull-to-refresh around a list: item clicks, adapter and empty view go to the list. */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	/** Shows the view over the list while the list has no items; null removes the list's empty view. */
	public final void setEmptyView(View emptyView) {
		if (emptyView != null) {
			ViewGroup parent = (ViewGroup) emptyView.getParent();
			if (parent != this) {
				if (parent != null) {
					parent.removeView(emptyView);
				}
				addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
		}
		mRefreshableView.setEmptyView(emptyView);
	}

	/** Takes a view given to setEmptyView out of this frame again. */
	public final void removeEmptyView(View emptyView) {
		if (emptyView == null) {
			return;
		}
		if (mRefreshableView.getEmptyView() == emptyView) {
			mRefreshableView.setEmptyView(null);
		}
		removeView(emptyView);
	}

	@Override
	protected boolean isReadyForPullStart() {
		if (mRefreshableView.getCount() == 0 || mRefreshableView.getChildCount() == 0) {
			return true;
		}
		return mRefreshableView.getFirstVisiblePosition() == 0
				&& mRefreshableView.getChildAt(0).getTop() >= mRefreshableView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		int count = mRefreshableView.getCount();
		int children = mRefreshableView.getChildCount();
		if (count == 0 || children == 0) {
			return true;
		}
		return mRefreshableView.getLastVisiblePosition() == count - 1
				&& mRefreshableView.getChildAt(children - 1).getBottom()
						<= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
	}
}
