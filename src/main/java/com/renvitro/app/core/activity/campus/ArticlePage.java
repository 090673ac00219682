/*
 * Shows the campus portal as scrollable tabs over a ViewPager, with one PortalPageFragment per
 * entry in topBarItemInfos and each entry's tag used as that fragment's subject. Fragments queue
 * page requests with addToRunStack and then send START_NEXT to handler. The handler starts GetInfo
 * tasks from the head of runStack while fewer than three are running. The fragment's setData
 * reports back with MISSION_COMPLETE or MISSION_FAILD, which frees a slot and starts the next
 * queued request, so every tab shares one queue and one running count.
 */
package com.renvitro.app.core.activity.campus;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.other.ReturnFragmentActivity;
import com.renvitro.app.core.adapter.PagerAdapter;
import com.renvitro.app.core.adapter.ScrollingTabsAdapter;
import com.renvitro.app.core.asynctask.GetInfo;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.renvitro.app.core.view.ScrollableTabView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;

public class ArticlePage extends ReturnFragmentActivity {

	/**
	 * Tab entry: name is the visible label, tag becomes the fragment's subject, and itemIndex is
	 * the pager position, rewritten on each onCreate.
	 */
	public static class ItemInfo {
		public String name; // 名字
		public String tag;
		public int itemIndex;

		public ItemInfo(String _name, String _tag) {
			name = _name;
			tag = _tag;
		}
	}

	/**
	 * One queued page request. PortalPageFragment passes the page number as page and the page size
	 * as pageNo.
	 */
	public static class UpdateInfo {
		public int page;
		public int pageNo;
		public String subject;
		public PortalPageFragment fragment;

		public UpdateInfo(int page, int pageNo, String subject,
				PortalPageFragment fragment) {
			this.page = page;
			this.pageNo = pageNo;
			this.subject = subject;
			this.fragment = fragment;
		}

		/**
		 * Requests match when page, pageNo and subject agree, and fragment is ignored. A request
		 * with a null subject on either side never matches, not even itself.
		 */
		@Override
		public boolean equals(Object o) {
			if (o instanceof UpdateInfo) {
				UpdateInfo obj = (UpdateInfo) o;
				if (obj.page == page && obj.pageNo == pageNo) {
					if (obj.subject != null)
						if (obj.subject.equals(subject)) {
							return true;
						} else {
							return false;
						}
					else
						return false;
				} else {
					return false;
				}

			} else {
				return false;
			}
		}
	}

	public static final String TAG = ArticlePage.class.getName();
	private static final int defaultSelectItemIndex = 0;

	public static final int START_NEXT = 32;
	public static final int MISSION_COMPLETE = 33;
	public static final int MISSION_FAILD = 34;

	/**
	 * Static, so it outlives the activity; it is filled only while empty, so the labels are read
	 * from resources once per process.
	 */
	public static ArrayList<ItemInfo> topBarItemInfos = new ArrayList<ItemInfo>();

	private int from = 0;

	private PagerAdapter mViewPagerAdapter;
	private ViewPager mViewPager;

	private Fragment mCFragment;
	private boolean isLaning;

	boolean GalleryExistenceJudge;

	String uid = "1";
	String sign = "";
	private ArrayList<Fragment> fragmentlist = new ArrayList<Fragment>();

	// 待执行的更新任务，最新加入的排在最前
	private LinkedList<UpdateInfo> runStack = new LinkedList<UpdateInfo>();
	/**
	 * An equal request already queued is dropped and the new one goes to the head, where
	 * START_NEXT takes from next. Example: with [p2 more, p1 xxyw] queued, adding p1 xxyw again
	 * gives [p1 xxyw, p2 more].
	 */
	public void addToRunStack(UpdateInfo info) {
		runStack.remove(info);
		runStack.addFirst(info);
	}

	public Context context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page);
		SetActionbarColor.setColor(this);

		setTitle("校园门户");
		mViewPager = (ViewPager) findViewById(R.id.vpager_container);
		GalleryExistenceJudge = true;

		View.OnClickListener itemOnClickListener = new View.OnClickListener() {
			@Override
			// 点击其中一个tab选项卡时调用
			public void onClick(View v) {
				// Relies on each tab view carrying its ItemInfo as its tag; itemIndex then maps
				// the tab to its page.
				ItemInfo itemInfo = (ItemInfo) v.getTag();
				mViewPager.setCurrentItem(itemInfo.itemIndex);
			}
		};

		isLaning = Service.getInstance().isLanding();

		Resources rs = getResources();

		if (topBarItemInfos.size() == 0) {

			topBarItemInfos.add(new ItemInfo(rs.getString(R.string.important_news), "xxyw"));
			topBarItemInfos.add(new ItemInfo(rs.getString(R.string.news_flash), "xykx"));
			topBarItemInfos.add(new ItemInfo(rs.getString(R.string.notice), "xxgg"));
			topBarItemInfos.add(new ItemInfo(rs.getString(R.string.media), "mtsj"));
			topBarItemInfos.add(new ItemInfo(rs.getString(R.string.special_news), "ztbd"));
			topBarItemInfos.add(new ItemInfo(rs.getString(R.string.academic), "jzxx"));
			topBarItemInfos.add(new ItemInfo(rs.getString(R.string.more), "more"));
		}

		mViewPagerAdapter = new PagerAdapter(getSupportFragmentManager());
		int index = 0;

		for (ItemInfo itemInfo : topBarItemInfos) { // 初始化每一个fragment用于填充viewpager
			// Indexes are reassigned because the static list may hold items from an earlier
			// instance.
			itemInfo.itemIndex = index;

			PortalPageFragment ppFragment = new PortalPageFragment();
			ppFragment.setIndex(index);
			mViewPagerAdapter.addFragment(ppFragment);
			ppFragment.setSubject(itemInfo.tag);
			fragmentlist.add(ppFragment);
			index++;
		}
		mViewPager.setAdapter(mViewPagerAdapter); // 将适配器放到viewpager中，viewpager才能够看到效果了
		initScrollTabBar(itemOnClickListener);

		mCFragment = fragmentlist.get(0);
		if (savedInstanceState == null) {
			mViewPager.setCurrentItem(defaultSelectItemIndex);
		} else {
			// -1 marks a missing key, and in that case the pager keeps its current page.
			int selectItemIndex = savedInstanceState.getInt("selectItem", -1);
			if (selectItemIndex >= 0)
				mViewPager.setCurrentItem(selectItemIndex);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("selectItem", mViewPager.getCurrentItem());
		super.onSaveInstanceState(outState);
	}

	// 初始化滚动view
	private void initScrollTabBar(View.OnClickListener onClickListener) {
		ScrollableTabView mScrollingTabs = (ScrollableTabView) findViewById(R.id.scroll_tab_bar);
		ScrollingTabsAdapter mScrollingTabsAdapter = new ScrollingTabsAdapter(
				this, onClickListener,topBarItemInfos);
		mScrollingTabs.setAdapter(mScrollingTabsAdapter);
		mScrollingTabs.setViewPager(mViewPager);

		// Optionally you can set your own PageChangeListener.
		mScrollingTabs.setPageListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageSelected(int position) {
				mCFragment = fragmentlist.get(position);
			}

		});

	}

	Timer timer = new Timer();

	final Handler handler = new Handler() {
		// Counts GetInfo tasks that have been started but not yet reported as complete or failed.
		int nowCount = 0;
		final int MAX_RUN_COUNT = 3;
		GetInfo getinfo;
		boolean isOverFlow;
		
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 开始下一个
			case START_NEXT:
				// Once a slot has been freed, the overflow flag is cleared so that a new task may
				// start.
				if(nowCount < MAX_RUN_COUNT){
					isOverFlow = false;
				}
				if(!isOverFlow){
					//进入获取新页面的状态
					
					if(runStack.size() == 0)return ;
					nowCount++;
					UpdateInfo updateInfo = runStack.removeFirst();
					getinfo = new GetInfo(updateInfo.page ,
							updateInfo.pageNo,
							updateInfo.subject,
							updateInfo.fragment,
							handler);
					getinfo.execute(new Void[] {});
					// Example: with five requests queued and three START_NEXT messages, three
					// tasks start, nowCount reaches 3 and isOverFlow is set. A fourth START_NEXT
					// leaves the rest queued until a MISSION_COMPLETE drops nowCount to 2 and
					// sends START_NEXT again.
					if(nowCount >= MAX_RUN_COUNT)isOverFlow = true;
				}
				break;
			// 完成
			case MISSION_COMPLETE:
				nowCount--;
				handler.sendEmptyMessage(START_NEXT);
				break;
			// 失败
			case MISSION_FAILD:
				// A failure frees its slot the same way as a completion, so a failed request does
				// not stall the queue.
				nowCount--;
				handler.sendEmptyMessage(START_NEXT);
				break;
			}
			super.handleMessage(msg);
		}

		void update(){}
	};

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

}
