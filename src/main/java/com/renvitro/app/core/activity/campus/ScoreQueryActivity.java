/*
 * Shows a user's scores behind a navigation drawer whose expandable menu holds an overview entry
 * and one entry per school year. onCreate builds the fixed menu and wires the drawer and
 * pull-to-refresh list. It then either restores the menu and SchoolYearParser from per-user
 * preferences, or, with no cache, shows ScoreWaitFragment, hides the action bar and locks the
 * drawer until MenuItemLoader finishes its first download. MenuItemLoader fills the second menu
 * group from the parser's year list and writes both back to the cache. selectItem swaps the
 * content fragment and indexes parser.list by child position, so group 1 must keep parser.list
 * order.
 */
package com.renvitro.app.core.activity.campus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.parser.SchoolYearParser;
import com.renvitro.app.core.types.SchoolYearType;
import com.renvitro.app.core.utils.IEasy;
import com.renvitro.app.core.utils.IEasyHttpApiV1;
import com.renvitro.app.core.utils.ImuJson;
import com.renvitro.app.core.utils.PreferencesHelper;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lidroid.xutils.util.LogUtils;
import com.sherlock.navigationdrawer.compat.SherlockActionBarDrawerToggle;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ScoreQueryActivity extends SherlockFragmentActivity implements View.OnClickListener{
	private View rLayoutMenu;
	private DrawerLayout mDrawerLayout;
	private SherlockActionBarDrawerToggle mDrawerToggle;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private PullToRefreshExpandableListView slidingPullToRefreshView;
	private MenuItemBaseExpandableAdapter menuAdapter;
	/**
	 * Children per group name; every name in groupItems must be a key here, since the adapter and
	 * selectItem look lists up by name. The whole map is replaced when it is restored from cache.
	 */
	private HashMap<String, ArrayList<ChildListItem>> menuItems = new HashMap<String, ArrayList<ChildListItem>>();
	private List<String> groupItems = new ArrayList<String>();
	/**
	 * Score list fragments keyed by menu name and reused when the same entry is picked again; a
	 * refresh does not clear them.
	 */
	private HashMap<String, ScoreQueryFragment> fragmentMap = new HashMap<String, ScoreQueryFragment>();
	private PreferencesHelper cacheHelper;
	private String baseCacheName;
	private String groupItemCacheName;
	private String childItemCacheName;
	private SchoolYearParser parser; // 学年信息
	private SearchView searchView;

	/**
	 * Values for MenuItemLoader.execute: FIRST_LOAD drives the wait screen and its dialogs,
	 * REFRESH the pull-to-refresh path with a toast on failure.
	 */
	public static class MessageType{
		public final static int FIRST_LOAD = 0;
		public final static int REFRESH = 1;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_query);

		SetActionbarColor.setActionbar(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.score_query_icon);
		
		mDrawerTitle = mTitle = getTitle();
		
		cacheHelper = new PreferencesHelper(this, "score_app");
		// Keys are per user: with PID 123 the menu map is stored under 123ScorechildItem0 and the
		// parser under 123ScorechildItem1 (see cacheMenu).
		baseCacheName = Service.getInstance().currentUserPID + "Score";
		groupItemCacheName = baseCacheName + "groupItem";
		childItemCacheName = baseCacheName + "childItem";

		// Order matters: initDrawer must run before initCacheData, which locks mDrawerLayout. The
		// adapter created in initSlidingDrawer reads menuItems through the activity field, so a
		// later replacement from the cache is still seen.
		initMenu();
		initDrawer();
		initSlidingDrawer();
		initCacheData();
		// Only the cached path has a parser at this point; on a first load the loader calls
		// selectItem itself once data arrives.
		if (savedInstanceState == null && parser != null)
			selectItem(0,0);
	}

	/**
	 * Needs the group_name array to have at least two entries: group 0 gets the fixed overview
	 * child, and group 1 starts empty until MenuItemLoader.handData fills it.
	 */
	private void initMenu() {
		String[] temps = getResources().getStringArray(R.array.group_name);
		Collections.addAll(groupItems, temps);
		ArrayList<ChildListItem> child1 = new ArrayList<ChildListItem>();
		child1.add(new ChildListItem(getString(R.string.overview)));
		menuItems.put(temps[0], child1);
		ArrayList<ChildListItem> child2 = new ArrayList<ChildListItem>();
		menuItems.put(temps[1], child2);
	}
	
	/**
	 * Stores the menu map and the parser as JSON under the two per-user keys that initCacheData
	 * reads back.
	 */
	private void cacheMenu(){
		cacheHelper.setString(childItemCacheName + "0", ImuJson.toJson(menuItems));
		cacheHelper.setString(childItemCacheName + "1", ImuJson.toJson(parser));
	}

	private void initCacheData() {
			
		// The menu key alone decides whether a first download is needed; the parser key is
		// expected to have been written with it by cacheMenu.
		String child_temp = cacheHelper.getString(childItemCacheName + "0", null);
			
		if(child_temp == null){
			// The wait fragment starts MenuItemLoader with FIRST_LOAD through its listener.
			// Meanwhile the hidden action bar and the closed-locked drawer keep the user on that
			// screen until onPostExecute restores them.
			final ScoreWaitFragment fragment = new ScoreWaitFragment();
			fragment.setAnimationListener(new ScoreWaitFragment.MyAnimationListener() {
				@Override
				public void onAnimationEnd() {
					new MenuItemLoader(ScoreQueryActivity.this).execute(MessageType.FIRST_LOAD);
				}
			});
			getSupportActionBar().hide();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, fragment).commit();
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}else{
			// A TypeToken is needed because the map's generic type is erased at runtime.
			Type type = new TypeToken<HashMap<String, ArrayList<ChildListItem>>>(){}.getType();
			menuItems = ImuJson.fromJson(child_temp, type);
			parser = ImuJson.fromJson(cacheHelper.getString(childItemCacheName + "1", null), SchoolYearParser.class); 
		}
	}

	private void initDrawer() {
		// 主布局
		mDrawerLayout = (DrawerLayout) findViewById(R.id.dLayout);
		// 侧滑页面
		rLayoutMenu = findViewById(R.id.rLayout_menu);

		// set a custom shadow that overlays the main content when the drawer
		// opens
		mDrawerLayout.setDrawerShadow(R.drawable.gray_shadow, GravityCompat.START);
		// enable ActionBar app icon to behave as action to toggle nav drawer
		mDrawerToggle = new SherlockActionBarDrawerToggle(
                this,/* host Activity */
                mDrawerLayout,/* DrawerLayout object */
                R.drawable.ic_drawer,/* nav drawer image to replace 'Up' caret */
                R.string.drawer_open,/* "open drawer" description for accessibility */
                R.string.drawer_close/* "close drawer" description for accessibility */
        ) {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // While the drawer is open the bar shows the activity title; on close it goes back
                // to mDrawerTitle, the name of the last selected entry.
                getSupportActionBar().setTitle(mTitle);
                // invalidateOptionsMenu exists only from API 11, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    invalidateOptionsMenu();
            }

            @Override
			public void onDrawerClosed(View view) {
				getSupportActionBar().setTitle(mDrawerTitle);
				super.onDrawerClosed(view);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    invalidateOptionsMenu();
			}

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
            }
        };
		

		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	private void initSlidingDrawer() {
		findViewById(R.id.tView_exit).setOnClickListener(this);
		slidingPullToRefreshView = (PullToRefreshExpandableListView) findViewById(R.id.pRELView_list);
		slidingPullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// A pull-to-refresh reloads with REFRESH, which rebuilds group 1 instead of
				// appending to it.
				new MenuItemLoader(ScoreQueryActivity.this).execute(MessageType.REFRESH);
			}
		});
		slidingPullToRefreshView.getRefreshableView()
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
						return false;
					}
				});
		slidingPullToRefreshView.getRefreshableView()
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
						// i is the group position and i1 the child position, passed straight to
						// selectItem.
						selectItem(i, i1);
						view.setSelected(true);
						LogUtils.i("child click");
						return false;
					}
				});

		menuAdapter = new MenuItemBaseExpandableAdapter();
		ExpandableListView listView = slidingPullToRefreshView.getRefreshableView();
		listView.setAdapter(menuAdapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setGroupIndicator(null);
		listView.setFooterDividersEnabled(false);
	}
	
	/**
	 * Closes the drawer, titles the bar with the entry's name and swaps the container content.
	 * Position (0,0) always gets a new ScoreOverviewFragment; any other child reuses or creates a
	 * ScoreListFragment for parser.list.get(cIndex). For example, child 2 of group 1 maps to the
	 * third SchoolYearType. commitAllowingStateLoss lets this run from onPostExecute even after
	 * the state has been saved.
	 */
	private void selectItem(int gIndex,int cIndex) {
		mDrawerLayout.closeDrawer(rLayoutMenu);
		String gItem = groupItems.get(gIndex);
		ChildListItem childItem = menuItems.get(gItem).get(cIndex);
		ScoreQueryFragment sFragment = fragmentMap.get(childItem.menuName);
		// update the titles
		mDrawerTitle = childItem.menuName;
		getSupportActionBar().setTitle(mDrawerTitle);
		
		if (gIndex == 0 && cIndex == 0){
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, new ScoreOverviewFragment())
				.commitAllowingStateLoss();
		}else {
			// Created once per menu name; a later pick of the same name reuses it with the
			// SchoolYearType it was given first.
			if(sFragment == null){
				sFragment = new ScoreListFragment();
				((ScoreListFragment)sFragment).setSchoolYearType(parser.list.get(cIndex));
				fragmentMap.put(childItem.menuName, sFragment);
			}
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, sFragment)
				.commitAllowingStateLoss();
		}

	}

	/* Called whenever we call invalidateOptionsMenu() */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(rLayoutMenu);
        return super.onPrepareOptionsMenu(menu);
    }

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.score_query, menu);

        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag;

		switch (item.getItemId()){
			// The home button opens or closes the drawer directly rather than through
			// mDrawerToggle; any other item goes to the superclass.
			case android.R.id.home:
				if (mDrawerLayout.isDrawerOpen(rLayoutMenu ))
					mDrawerLayout.closeDrawer(rLayoutMenu );
				else
					mDrawerLayout.openDrawer(rLayoutMenu );
				flag = true;
				break;
			default:
				flag = super.onOptionsItemSelected(item);
		}

		return flag;
	}
	
	/**
	 * Only the exit view in the drawer registers this listener, and it closes the activity.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tView_exit:
			finish();
			break;
		}
	}

	/**
	 * Back first closes an open drawer and leaves the activity only when the drawer is already
	 * closed.
	 */
	@Override
	public void onBackPressed() {
		if(mDrawerLayout.isDrawerOpen(rLayoutMenu))
			mDrawerLayout.closeDrawer(rLayoutMenu);
		else
			super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key toggles the drawer, and the event is still passed on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			boolean isOpen = mDrawerLayout.isDrawerOpen(rLayoutMenu);
			if (isOpen)
				mDrawerLayout.closeDrawer(rLayoutMenu);
			else
				mDrawerLayout.openDrawer(rLayoutMenu);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Reads groupItems and menuItems from the activity on every call, so notifyDataSetChanged
	 * after changing them is enough to redraw the drawer.
	 */
	class MenuItemBaseExpandableAdapter extends BaseExpandableListAdapter {
		@Override
		public int getGroupCount() {
            return groupItems.size();
		}

		@Override
		public int getChildrenCount(int i) {
			// Looks the list up by group name, so a name without a list in menuItems fails here.
			return menuItems.get(groupItems.get(i)).size();
		}

		@Override
		public Object getGroup(int i) {
			return null;
		}

		@Override
		public Object getChild(int i, int i1) {
			return null;
		}

		@Override
		public long getGroupId(int i) {
			return i;
		}

		@Override
		public long getChildId(int i, int i1) {
			return i1;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
			// Any group drawn while collapsed is expanded right away, so the groups stay open.
			if(!b)
				slidingPullToRefreshView.getRefreshableView().expandGroup(i);
			// Recycled rows keep their holder in the tag, which avoids repeated findViewById
			// calls.
			if(view == null){
				view = View.inflate(ScoreQueryActivity.this,R.layout.adapter_group_score_query_menu_item,null);
				view.setTag(new ViewHolderGroup(view));
			}
			ViewHolderGroup viewHolderGroup = (ViewHolderGroup) view.getTag();
			viewHolderGroup.tViewGroupName.setText(groupItems.get(i));
			return view;
		}

		@Override
		public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
			if(view == null){
				view = View.inflate(ScoreQueryActivity.this,R.layout.adapter_child_score_quer_menu_item,null);
				view.setTag(new ViewHolderChild(view));
			}
			ViewHolderChild holder = (ViewHolderChild) view.getTag();
			holder.textViewChildName.setText(menuItems.get(groupItems.get(i)).get(i1).menuName);
			return view;
		}

		@Override
		public boolean isChildSelectable(int i, int i1) {
			return true;
		}

		class ViewHolderChild {

			TextView textViewChildName;
			
			public ViewHolderChild(View itemView) {
				textViewChildName = (TextView) itemView.findViewById(R.id.tView_child_name);
			}
		}

		class ViewHolderGroup {
			TextView tViewGroupName;

			public ViewHolderGroup(View groupView) {
				tViewGroupName = (TextView) groupView.findViewById(R.id.tView_group_name);
			}
		}
	}

	/**
	 * A menu entry. menuName is both the shown text and the fragmentMap key, so two entries with
	 * equal names share one fragment.
	 */
	class ChildListItem {
		public String menuName;

		public ChildListItem() {
		}

		public ChildListItem(String menuName) {
			this.menuName = menuName;
		}
	}
	
	/**
	 * Downloads the current user's score list. doInBackground parses the reply, and onPostExecute
	 * replaces the activity's parser on success and reads it. state holds the MessageType passed
	 * to execute.
	 */
	class MenuItemLoader extends AsyncTask<Integer, Integer, Integer> {

		private ScoreQueryActivity activity;
		private int state;
		AlertDialog loadingAgain;
		AlertDialog noDataDialog;
		private SchoolYearParser loadedParser;

		public MenuItemLoader(ScoreQueryActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Integer result;
			// Only the first parameter is read, so execute must be given a MessageType.
			state = params[0];
			IEasy iEasy = new IEasy(new IEasyHttpApiV1("app.campus.example"));
			String jsonResult = iEasy.userScoreList(Service.getInstance().currentUserPID);
			// A transport error skips parsing and yields -1.
			if( iEasy.isWrong()){
				result = -1;
			}else {
				LogUtils.i("result=" + jsonResult);
				loadedParser = ImuJson.fromJson(jsonResult, SchoolYearParser.class);
				// Only ret == 1 counts as success; any other value, for example 0 or -1, gives -1.
				if(loadedParser.ret == -1)
					result = -1;
				else
					result = loadedParser.ret == 1 ? 1 : -1;
			}
			return result;

		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Integer integer) {
			// The activity's parser changes only on success, so a failed refresh keeps the
			// previous data.
			if(integer == 1)
				parser = loadedParser;
			if(state == MessageType.FIRST_LOAD){
				switch (integer){
					case -1:
						// A finishing activity gets no dialog; returning here also skips
						// onRefreshComplete at the end.
						if(activity.isFinishing())
							return;
						if(loadingAgain == null)
							initLoadingAgainDialog();
						loadingAgain.show();
						break;
					case 1:
						// A reply with a null or empty year list shows the no-data dialog and
						// leaves the wait screen, hidden bar and locked drawer in place.
						if(parser.list == null
								|| (parser.list != null && parser.list.isEmpty() && !activity.isFinishing())){
							if(noDataDialog == null)
								initNoDataDialog();
							noDataDialog.show();
							return;
						}
						if(!activity.isFinishing())
							getSupportActionBar().show();
						// Appends without clearing, since on a first load group 1 still holds only
						// the empty list from initMenu.
						handData(false);
						menuAdapter.notifyDataSetChanged();
						mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
						selectItem(0, 0);
						break;
				}
			}else if(state == MessageType.REFRESH){
				switch (integer){
					case -1:
						if(activity.isFinishing())
							return;
						Toast.makeText(activity, R.string.refresh_fail, Toast.LENGTH_SHORT).show();
						break;
					case 1:
						// The cache and menu list are updated even when the activity is finishing;
						// only the UI calls below are skipped.
						handData(true);
						if(activity.isFinishing())
							return;
						menuAdapter.notifyDataSetChanged();
						mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
						break;
				}
			}
			// Runs on every path that does not return early, and stops the pull-to-refresh
			// indicator.
			slidingPullToRefreshView.onRefreshComplete();
			menuAdapter.notifyDataSetChanged();
			super.onPostExecute(integer);
		}

		/**
		 * Fills group 1 with one entry per SchoolYearType, named by getDescribe, in list order as
		 * selectItem expects, then caches it. For example, a refresh that returns three years
		 * clears the old entries and leaves exactly three.
		 */
		private void handData(boolean isClean){
			ArrayList<ChildListItem> list = menuItems.get(groupItems.get(1));
			if (isClean)
				list.clear();
			if (parser.list != null)
				for (SchoolYearType item : parser.list){
					list.add(new ChildListItem(item.getDescribe(activity)));
				}
			cacheMenu();
		}
		
		/**
		 * No finishes the activity; Again starts a fresh loader with FIRST_LOAD, since an
		 * AsyncTask instance runs only once.
		 */
		private void initLoadingAgainDialog() {
			loadingAgain = new AlertDialog.Builder(activity)
				.setMessage(R.string.initialize_fail_again)
				.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadingAgain.dismiss();
						activity.finish();
					}
				})
				.setPositiveButton(R.string.again,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new MenuItemLoader(activity).execute(MessageType.FIRST_LOAD);
					}
				})
				.create();
		}
		/**
		 * Offers the same two choices as the retry dialog, and is shown when the reply has no
		 * years.
		 */
		private void initNoDataDialog() {
			noDataDialog = new AlertDialog.Builder(activity)
					.setMessage(R.string.no_your_data)
					.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							noDataDialog.dismiss();
							activity.finish();
						}
					})
					.setPositiveButton(R.string.again,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new MenuItemLoader(activity).execute(MessageType.FIRST_LOAD);
						}
					})
					.create();
		}
	}
}
