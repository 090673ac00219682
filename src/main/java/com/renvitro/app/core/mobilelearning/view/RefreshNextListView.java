/*
 * Puts a ListView inside the pull-to-refresh parent and loads another page when the last row
 * scrolls into view. onScroll asks the OnNextListener whether more exists, sets gettingNext, shows
 * the footer and calls onNext; further triggers are blocked until the owner calls finishNext.
 */
package com.renvitro.app.core.mobilelearning.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可下拉刷新、滚到底自动加载下一页的列表。加载下一页时 gettingNext 为 true，列表底部显示“正在加载...”，
 * 加载完调用 finishNext。
 */
public class RefreshNextListView extends RefreshableView implements AbsListView.OnScrollListener {

	public interface OnNextListener {
		boolean canNext();

		void onNext();
	}

	public boolean gettingNext;
	private final ListView listView;
	private final TextView footer;
	private OnNextListener mNextListener;

	public RefreshNextListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		listView = new ListView(context);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, 20, 0, 20);
		footer.setText("正在加载...");
		footer.setVisibility(GONE);
		LinearLayout footerLayout = new LinearLayout(context);
		footerLayout.addView(footer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The footer is wrapped in a LinearLayout and added as not selectable; hiding the inner
		// TextView collapses it while the footer stays in the list.
		listView.addFooterView(footerLayout, null, false);
		listView.setOnScrollListener(this);
		addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public ListView getListView() {
		return listView;
	}

	public void setOnNextListener(OnNextListener listener) {
		mNextListener = listener;
	}

	public void finishNext() {
		gettingNext = false;
		footer.setVisibility(GONE);
	}

	@Override
	protected boolean isAtTop() {
		// An empty list counts as at the top; otherwise the first visible row must be item 0 with
		// its top not above the list's edge.
		return listView.getChildCount() == 0
				|| (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: 20 rows plus the footer give totalItemCount 21, and at firstVisibleItem 13 with
		// 8 visible, 13 + 8 = 21 triggers a load. A list that holds only the footer never
		// triggers.
		if (!gettingNext && mNextListener != null && totalItemCount > listView.getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount && mNextListener.canNext()) {
			gettingNext = true;
			footer.setVisibility(VISIBLE);
			mNextListener.onNext();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
