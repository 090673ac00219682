// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): small working replacement written from this project's callers.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView with pull-to-refresh; its indicators are the list's first header and last footer. */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.addHeaderView(headerFrame, null, false);
		listView.addFooterView(footerFrame, null, false);
		return listView;
	}
}
