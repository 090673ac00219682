/*
 * A horizontal strip with one tab view per page of the ViewPager, built from TabAdapter views. It
 * registers itself as the pager's page listener, so on each page change it marks and centres that
 * page's tab. Every page event is also forwarded to the listener given to setPageListener. Tabs
 * are rebuilt whenever the adapter or the pager is set, and nothing shows until both are set and
 * the pager has an adapter.
 */
package com.renvitro.app.core.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.renvitro.app.core.adapter.TabAdapter;

/**
 * 可横向滚动的标签栏：每页一个标签（由 TabAdapter 给出），当前页的标签被选中并滚到中间。
 * 页面切换事件会转给 setPageListener 设置的监听器。
 */
public class ScrollableTabView extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	private final LinearLayout tabs;
	private TabAdapter adapter;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener pageListener;

	public ScrollableTabView(Context context) {
		this(context, null);
	}

	public ScrollableTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabs = new LinearLayout(context);
		addView(tabs, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	public void setAdapter(TabAdapter adapter) {
		this.adapter = adapter;
		initTabs();
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// This replaces any page listener already on the pager, so other code should use
		// setPageListener to keep getting page events.
		pager.setOnPageChangeListener(this);
		initTabs();
	}

	public void setPageListener(ViewPager.OnPageChangeListener listener) {
		pageListener = listener;
	}

	private void initTabs() {
		// Old tabs are removed first so that repeated calls do not add duplicates. Tabs are only
		// built here, so pages added later get no tab until setAdapter or setViewPager runs again.
		tabs.removeAllViews();
		if (adapter == null || pager == null || pager.getAdapter() == null)
			return;
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
			tabs.addView(adapter.getView(i));
		selectTab(pager.getCurrentItem());
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.getChildCount(); i++)
			tabs.getChildAt(i).setSelected(i == position);
		View tab = tabs.getChildAt(position);
		// Scrolls so the tab's centre lines up with the strip's centre. For example, a tab at left
		// 500 with width 100 in a 300 wide strip gives a scroll of 400. A position with no tab
		// skips the scroll.
		if (tab != null)
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pageListener != null)
			pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (pageListener != null)
			pageListener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageListener != null)
			pageListener.onPageScrollStateChanged(state);
	}
}
