/*
 * Shows one subject's article list, loaded page by page through the hosting ArticlePage's request
 * queue. refresh queues page 1 and getMore queues the next page, and both then send START_NEXT to
 * that activity's handler. Results arrive in setData, which tells the handler whether the request
 * finished or failed, turns the articles into row maps in mData through initsData, saves the raw
 * JSON in preferences under "homeJson" plus the subject, and ends the pull-to-refresh header or
 * footer. On first display the list is filled from that cache when one exists, and fresh data is
 * requested.
 */
package com.renvitro.app.core.activity.campus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.adapter.ArticleAdapter;
import com.renvitro.app.core.parser.SchoolNewsParser;
import com.renvitro.app.core.types.ArticleType;
import com.renvitro.app.core.utils.PreferencesHelper;
import com.renvitro.app.core.view.PullToRefreshView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortalPageFragment extends Fragment {

	public static final String TAG = PortalPageFragment.class.getName();
	/**
	 * Page size used for refresh requests and as the limit on articles read back from the cache.
	 */
	public static final int PAGE_SIZE=10;
	private String subject;

	private int index;
	List<ArticleType> list;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * Static, so one helper is built from the first fragment's context and shared by every
	 * instance.
	 */
	private static PreferencesHelper preferencesHelper;

	private static DisplayImageOptions options;

	private Context mContext;
	private ListView mListView;

	private PullToRefreshView refreshView;
	private boolean isFirstComing = true;
	private boolean isShowRefreshView = false;
	private ArticleAdapter mAdapter;
	private View viewGallery;
	/**
	 * Last page requested; getMore advances it before queuing, and failed later pages roll it
	 * back.
	 */
	private int pageNo = 1;// 默认显示第一页
	private int pageNoSize = 10;// 设置页面大小为10
	boolean GalleryExistenceJudge = true;
	private List<Map<String, Object>> mData = new ArrayList<Map<String,Object>>();
	
	// 更新时间
	private String lastUpdated;

	public ListView getMListView() {
		return mListView;
	}

	/**
	 * Has no effect before onCreateView has inflated viewGallery.
	 */
	public void setHeadViewVisiable(boolean isShowHeadView) { // 前为不显示， 后为
																// 显示
		if (viewGallery != null) {
			if (isShowHeadView) {
				viewGallery.setVisibility(View.VISIBLE);
			} else {
				viewGallery.setVisibility(View.GONE);
			}
		}
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public void onAttach(Activity activity) { // 实际应用时可能要自己变动
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isShowRefreshView", isShowRefreshView);
		outState.putString("subject", subject);

		outState.putBoolean("isFirstComing", isFirstComing);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 纵向列表
		View view = inflater.inflate(R.layout.fragment_home_page, container,
				false);

		mListView = (ListView) view.findViewById(R.id.news_list);
		refreshView = (PullToRefreshView) view
				.findViewById(R.id.pull_refresh_view);

		viewGallery = inflater.inflate(R.layout.home_head, null);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Turns the list position into an mData index by removing header and footer rows,
				// and negative results are ignored. Example: position 3 with one header and no
				// footer gives row 2.
				int index = position
						- mListView.getFooterViewsCount()
						- mListView.getHeaderViewsCount();

				if (index >= 0) {
					Intent intent = new Intent(mContext, ArticleDetails.class);
					intent.putExtra("title",
							(String) mData.get(index).get("title"));
					// The "more" subject passes the article content itself, while other subjects
					// pass only articleId.
					if (subject.equals("more")) {
						intent.putExtra("content",
								(String) mData.get(index)
										.get("content"));

					} else {
						intent.putExtra(
								"articleId",
								(String) mData.get(index)
										.get("articleId"));

					}

					mContext.startActivity(intent);

				}
			}
		});
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// savedInstanceState 为null，则表示这里是一个刚创建的Fragment
		if (savedInstanceState != null) {
			isShowRefreshView = savedInstanceState.getBoolean("isShowRefreshView");
			subject = savedInstanceState.getString("subject");

			isFirstComing = savedInstanceState.getBoolean("isFirstComing");
		}

		// onAttach runs before onCreate, so mContext is already set here.
		if (preferencesHelper == null)
			preferencesHelper = new PreferencesHelper(mContext, "user_history");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.ic_empty)
					.showImageForEmptyUri(R.drawable.ic_empty)
					.showImageOnFail(R.drawable.ic_empty).cacheInMemory()
					.cacheOnDisc().build();
		}

		// The adapter is kept when the view is recreated, so the rows already in mData survive.
		if (mAdapter == null)
			mAdapter = new ArticleAdapter(mContext, mData, viewGallery, null);

		mListView.setAdapter(mAdapter);

		refreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() { // 下拉监听，刷新
							@Override
							public void onHeaderRefresh(PullToRefreshView view) {
								refresh(false);
							}
						});

		refreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override		//上拉监听，加载更多
					public void onFooterRefresh(PullToRefreshView view) {
						getMore();
					}
				});
	
		// Loads only into an empty list. The queued request is handled only after this callback
		// returns, so cached rows appear while the fetch runs.
		if (mData.size() == 0) {
			
			if (initViewsWithJson()) {
				if (isFirstComing)
					refresh( true);
				initsData(list);
			} else {
			
				refresh( true);
			}
		}

		
		
		if (isShowRefreshView)
			refreshView.headerRefreshing();
		GalleryExistenceJudge = true;
		refreshView.setLastUpdated(this.getLastRefreshTime());
	}

	public boolean isFirstLoad() {
		return mData.size() == 0;
	}

	public void getMore() {
		// Pre-increment: with pageNo at 1, the request asks for page 2 with pageNoSize rows.
		getHomePageActivity().addToRunStack(new ArticlePage.UpdateInfo(++pageNo, pageNoSize, subject,this));
		getHomePageActivity().handler.sendEmptyMessage(ArticlePage.START_NEXT);

	}

	public void setData(List<ArticleType> list, Integer res, String json) {
		// mContext is set only in onAttach, so without it the result is dropped and only the
		// refresh flag is cleared.
		if (mContext == null) { // 为空时不显示刷新
			isShowRefreshView = false;
		} else {
			if (res == 1) {
				// Sent before the rows are handled, so the queue moves on even when a branch below
				// returns early.
				getHomePageActivity().handler.sendEmptyMessage(ArticlePage.MISSION_COMPLETE);
				if (list != null) {
					if (list.size() > 0) {
						// 如果是刷新,清空ListView的对象
						if (pageNo == 1) {
							if (list.size() == 0)
								return;
							mData.clear();
						}
						initsData(list);

						preferencesHelper.setString("homeJson" + getSubject(), json);
					} else {
						// An empty result still falls through to the completion block below, which
						// on page one also stamps a new refresh time.
						int resId ;
						if (pageNo == 1) {
							resId = R.string.no_update;
							refreshView.onHeaderRefreshComplete("");
						} else {
							resId = R.string.no_more;
							refreshView.onFooterRefreshComplete();
						}
						Toast.makeText(mContext,
								getResources().getString(resId),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mContext,
							getResources().getString(R.string.update_faild),
							Toast.LENGTH_SHORT).show();
					if (pageNo == 1) {
						refreshView
						.onHeaderRefreshComplete(getLastRefreshTime());
					}else{
					// Rolls the counter back so the next pull-up asks for the same page again; the
					// return skips notifyDataSetChanged.
					pageNo--;
					refreshView.onFooterRefreshComplete();
					}
					return;
				}

				if (pageNo == 1) {
					refreshView.onHeaderRefreshComplete(getLastRefreshTime());
					setLastRefreshTime();
				} else {
					//更改scrollY的位置使界面停在NOMORE那一项
					mListView.setSelection(mListView.getSelectedItemPosition());
					refreshView.onFooterRefreshComplete();
				}
			} else {
				Toast.makeText(mContext,
						getString(R.string.update_faild),
						Toast.LENGTH_SHORT).show();
				refreshView.onHeaderRefreshComplete(getLastRefreshTime());
				getHomePageActivity().handler.sendEmptyMessage(ArticlePage.MISSION_FAILD);
				// Any res other than 1 is a failure: the handler frees the slot, and a later page
				// is rolled back.
				if (pageNo > 1)
					pageNo--;
				refreshView.onHeaderRefreshComplete();
				refreshView.onFooterRefreshComplete();
			}

			mAdapter.notifyDataSetChanged();
		}
	}

	private boolean initViewsWithJson() {
		List<ArticleType> list = new ArrayList<ArticleType>();
		String homeJson = preferencesHelper.getString("homeJson" + getSubject(), null);
		if (homeJson != null) {
			// The cache is split into chunks that are parsed one by one. Reading stops once at
			// least PAGE_SIZE articles are collected, so the total can exceed it; for example,
			// chunks of 8 and 8 give 16.
			String[] jsonArray = homeJson.split("@#@#@");
			for (String s : jsonArray) {
				SchoolNewsParser temp = new SchoolNewsParser(s);
				List<ArticleType> articles = temp.praserList();
				list.addAll(articles);
				if (list.size() >= PAGE_SIZE)
					break;
			}

			// Returns true whenever a cached string exists, even if it parsed to no articles.
			setArticleTypeData(list);
			return true;
		}
		return false;
	}

	public void setArticleTypeData(List<ArticleType> list) {
		this.list = list;
	}

	/**
	 * On page 1, the first article with a title image is moved to the top and given its own
	 * indexImage. Only one item per call is moved.
	 */
	public void initsData(List<ArticleType> list) {
		boolean flag = false;// 用来判断加载的一页中是否有图片的新闻，最后面有验证
		String emptyImageUrl = "";
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("articleId", list.get(i).getArticleId());

			item.put("title", list.get(i).getTitle());
			item.put("wtime", list.get(i).getWtime());
			item.put("content", list.get(i).getContent());
			String titleImage = list.get(i).getTitleImage();
	
			// Example starting from an empty mData on page 1, with A (no image) and then B and C
			// (both with images): A is appended, B is inserted at index 0 with its indexImage, and
			// C is appended, giving B, A, C.
			if (titleImage != null && !titleImage.equals("")) {
				item.put("titleImage", titleImage);

				if (pageNo == 1 && flag == false) {
					String galleryImageUrl = list.get(i).getIndeximage();
					item.put("indexImage", galleryImageUrl);
					mData.add(0, item);
					flag = true;
				}else{
					mData.add(item);
				}
			} else {
				item.put("titleImage", emptyImageUrl);
				mData.add(item);
			}
		}
		// If page one has no article with an image, the gallery header is hidden.
		if (!flag && pageNo == 1) {
			setHeadViewVisiable(false);
			GalleryExistenceJudge = false;
		}

	}

	public ArticlePage getHomePageActivity() {
		// Works only while the fragment is attached to an ArticlePage; any other host fails the
		// cast.
		return (ArticlePage) mContext;
	}

	public void refresh( boolean isNeedToShowRefreshBar) {

		// Resets paging so that setData treats the result as page one and replaces the old rows.
		pageNo = 1;
		getHomePageActivity().addToRunStack(new ArticlePage.UpdateInfo(pageNo, PAGE_SIZE, subject,this));
		getHomePageActivity().handler.sendEmptyMessage(ArticlePage.START_NEXT);
		mListView.scrollTo(0, 0);
		isShowRefreshView = isNeedToShowRefreshBar;
		if (isNeedToShowRefreshBar)
			refreshView.headerRefreshing();
	}
	
	
	public String getLastRefreshTime() {
		// The in-memory label wins. Otherwise the value saved in preferences is used, or an empty
		// string if none was saved. The key has no subject suffix, so all tabs share it.
		if (lastUpdated != null && !lastUpdated.equals("")) {
			return lastUpdated;
		}else{
			return preferencesHelper.getString("lastUpdatedTime", "");
		}
	}

	public void setLastRefreshTime() {
		// Builds the label from the current time and saves it so that a recreated fragment can
		// still show it.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");  
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间       
        String curTime = formatter.format(curDate); 
		lastUpdated = "上次刷新 ："+ curTime;
		preferencesHelper.setString("lastUpdatedTime", lastUpdated);
	}
	
}
