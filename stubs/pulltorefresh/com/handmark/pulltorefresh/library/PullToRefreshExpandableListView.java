// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): small working replacement written from this project's callers.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/** An ExpandableListView with pull-to-refresh; its indicators are the list's header and footer. */
public class PullToRefreshExpandableListView extends PullToRefreshAdapterViewBase<ExpandableListView> {

	public PullToRefreshExpandableListView(Context context) {
		super(context);
	}

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		ExpandableListView listView = new ExpandableListView(context);
		listView.addHeaderView(headerFrame, null, false);
		listView.addFooterView(footerFrame, null, false);
		return listView;
	}
}
