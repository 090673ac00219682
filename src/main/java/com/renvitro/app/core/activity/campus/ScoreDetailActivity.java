/*
 * Shows each course's score details as one page of a swipeable pager, built from the course list
 * and start index passed in the launching intent. Each page is an inner fragment that first reads
 * cached detail JSON from the activity's preferences helper and fetches from the server only when
 * no cache exists. A successful fetch writes the raw response back to that cache and fills the
 * page's text views. All pages share the activity's refresh menu item and load-fail view, and only
 * the page the user can see switches them.
 */
package com.renvitro.app.core.activity.campus;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.parser.CourseDetailParser;
import com.renvitro.app.core.types.CourseType;
import com.renvitro.app.core.utils.IEasy;
import com.renvitro.app.core.utils.IEasyHttpApiV1;
import com.renvitro.app.core.utils.ImuJson;
import com.renvitro.app.core.utils.PreferencesHelper;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * Holds the state the pages share: the course list, the detail cache helper, the refresh spinner
 * view and the shown index.
 */
public class ScoreDetailActivity extends SherlockFragmentActivity{

	private ViewPager vPagerCourseDetail;
	private ArrayList<CourseType> courseTypes;
	private PreferencesHelper courseDetailCacheHelper;
	/**
	 * Middle part of each page's cache key, joined in setcType.
	 */
	private String cacheBaseName = "courseDetail";
	/**
	 * Index of the page shown; onPageSelected keeps it current and onSaveInstanceState saves it.
	 */
	private int position;
	private CourseType cType;
	private boolean isRefresh = false;
	/**
	 * Last spinner state asked for, kept so onCreateOptionsMenu can apply it when the menu is
	 * created after a page has already started loading.
	 */
	private boolean isShow;
	/**
	 * Progress view put in place of the refresh icon while a page loads; it is inflated once and
	 * reused.
	 */
	private View refreshView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The pages are inner fragments, which the FragmentManager cannot build again from a saved
		// state, so none is restored: the adapter builds them again from courseTypes.
		super.onCreate(null);
		setContentView(R.layout.activity_score_detail);
		SetActionbarColor.setActionbar(this);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.drawable.score_query_icon);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		refreshView=View.inflate(this, R.layout.item_progress, null);
		if(savedInstanceState==null){
			position=getIntent().getIntExtra("position",0);
			courseTypes=getIntent().getParcelableArrayListExtra("courseTypes");
			// With no list in the intent there is nothing to page through, so the activity closes
			// before the pager is built.
			if (courseTypes == null) {
				finish();
				return;
			}
			// An out-of-range index falls back to the first page; for example, index 5 with 3
			// courses becomes 0.
			if(position<0||position>=courseTypes.size())
				position=0;
			cType=courseTypes.get(position);
			getSupportActionBar().setTitle(cType.course_name);
		}else{
			// Restore path: reads back exactly what onSaveInstanceState wrote.
			position=savedInstanceState.getInt("position", 0);
			courseTypes=savedInstanceState.getParcelableArrayList("courseTypes");
			cType=courseTypes.get(position);
		}
		vPagerCourseDetail=(ViewPager) findViewById(R.id.vPager_course_detail);
		// The adapter must come after courseTypes is set, because getCount and getItem read it.
		vPagerCourseDetail.setAdapter(new PagerAdapter(getSupportFragmentManager()));
		vPagerCourseDetail.setCurrentItem(position);
		// Keeps up to 20 pages on each side alive, so a page's views and running loader survive
		// swiping away from it.
		vPagerCourseDetail.setOffscreenPageLimit(20);
		vPagerCourseDetail.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pageIndex) {
				// Keeps position in step with the page shown so a saved state reopens on it.
				position=pageIndex;
				getSupportActionBar().setTitle(courseTypes.get(pageIndex).course_name);
				((PagerAdapter)vPagerCourseDetail.getAdapter()).getCurrentFragment().updateUI();
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Sets the title on both paths; the restore branch does not set it earlier.
		getSupportActionBar().setTitle(courseTypes.get(position).course_name);
		// One helper over the "course_detail" preferences, which every page reads and writes for
		// its cached detail.
		courseDetailCacheHelper=new PreferencesHelper(this, "course_detail");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back by the restore branch of onCreate.
		outState.putInt("position", position);
		outState.putParcelableArrayList("courseTypes", courseTypes);
	}
	
	/**
	 * Null until onCreateOptionsMenu runs; setRefreshActionState checks for this.
	 */
	Menu mOptionMenu;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.score_detail, menu);
		mOptionMenu=menu;
		// A page may have started loading before the menu existed, so the remembered spinner state
		// is applied now.
		setRefreshActionState(isShow);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		// Refreshes only the page currently shown.
		case R.id.action_refresh:
			((PagerAdapter)vPagerCourseDetail.getAdapter()).getCurrentFragment().refresh();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Puts refreshView in as the refresh item's action view for true and clears it for false, and
	 * remembers the value for a menu created later.
	 */
	private void setRefreshActionState(boolean isShow){
		this.isShow=isShow;
		if(mOptionMenu!=null){
			MenuItem item=mOptionMenu.findItem(R.id.action_refresh);
			item.setActionView(isShow?refreshView:null);
		}
	}
	
	/**
	 * Builds one page fragment per course on demand and keeps it by index, so getCurrentFragment
	 * can find the page that is shown.
	 */
	class PagerAdapter extends FragmentPagerAdapter{

		SparseArray<CourseDetailFragment> courseFragments=new SparseArray<CourseDetailFragment>();
		
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int index) {
			// A page is made once per index; later calls return the same instance.
			if (courseFragments.indexOfKey(index) < 0) {
				CourseDetailFragment courseDetailFragment = new CourseDetailFragment();
				// Gives the course and cache key to the page before it is attached and loads.
				courseDetailFragment.setcType(courseTypes.get(index));
				courseFragments.put(index, courseDetailFragment);
			}
			return courseFragments.get(index);
		}

		@Override
		public int getCount() {
			// One page per course.
			return courseTypes.size();
		}
		
		/**
		 * Looks up the pager's current index among the fragments this adapter has built.
		 */
		public CourseDetailFragment getCurrentFragment(){
			return courseFragments.get(vPagerCourseDetail.getCurrentItem());
		}
		
	}
	
	/**
	 * Inner class, so it uses the activity's cache helper, cacheBaseName, setRefreshActionState
	 * and findViewById directly.
	 */
	public class CourseDetailFragment extends SuperFragment<ScoreDetailActivity>{
		
		private PullToRefreshListView pTRLViewCourseDetail;
		private Context mContext;
		private TextView tViewGrade;
		private TextView tViewCourseName;
		private TextView tViewTeacherName;
		private TextView tViewCourseNature;
		private TextView tViewGradePeaceTime;
		private TextView tViewGradeMakeUp;
		private TextView tViewFinalExam;
		private TextView tViewCredit;
		private TextView tViewGPA;
		private CourseType cType;
		private String cacheDetailName;
		private CourseDetailLoader loader;
		private CourseDetailParser parser;
		/**
		 * Load states: state holds the last one applied by loadState, and it is saved and restored
		 * with the page.
		 */
		public static final int LOAD_FAIL=-1;
		public static final int LOADING=1;
		public static final int LOADING_END=2;
		private int state;

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// Used to inflate the page layout and to show toasts.
			mContext=activity;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView=null;
			// Without a container no view is inflated and initView is skipped.
			if(container!=null){
				rootView=View.inflate(mContext, R.layout.fragment_score_datail, null);
				initView(rootView);
			}
			return rootView;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// First creation: use cached details if present, and fetch only when there is no
			// cache.
			if(savedInstanceState==null){
				initFromCache();
				if(parser==null){
					refresh();
				}
			}else{
				// Restores the state and course saved by onSaveInstanceState, then reapplies that
				// state.
				state=savedInstanceState.getInt("state");
				cType=savedInstanceState.getParcelable("cType");
				loadState(state);
			}
			// Fills the views from whatever cType and parser now hold.
			updateUI();
		}
		
		public void setcType(CourseType cType) {
			this.cType = cType;
			// The cache key is per user and course. PID "20140001" and course_id "123" give
			// "20140001courseDetail123".
			cacheDetailName=Service.getInstance().currentUserPID+cacheBaseName+cType.course_id;
		}
		
		private void initFromCache(){
			// The cached JSON under this course's key, or null when none is stored.
			String json=courseDetailCacheHelper.getString(cacheDetailName, null);
			if(json!=null)
				parser=ImuJson.fromJson(json,CourseDetailParser.class);
		}
		
		/**
		 * Starts a loader only when none is running; onPostExecute clears loader, so taps during a
		 * load do nothing.
		 */
		public void refresh() {
			if(loader==null){
				loader = new CourseDetailLoader();
				loader.execute();
				loadState(LOADING);
			}
 		}
		
		private void initView(View rootView){
			tViewGrade=(TextView) rootView.findViewById(R.id.tView_grade);
			tViewCourseName=(TextView) rootView.findViewById(R.id.tView_course_name);
			tViewTeacherName=(TextView) rootView.findViewById(R.id.tView_teacher_name);
			tViewCourseNature=(TextView) rootView.findViewById(R.id.tView_nature);
			tViewGradePeaceTime=(TextView) rootView.findViewById(R.id.tView_grade_peacetime);
			tViewGradeMakeUp=(TextView) rootView.findViewById(R.id.tView_grade_make_up);
			tViewFinalExam=(TextView) rootView.findViewById(R.id.tView_grade_final_exam);
			tViewCredit=(TextView) rootView.findViewById(R.id.tView_credit);
			tViewGPA=(TextView) rootView.findViewById(R.id.tView_gpa);
		}
		
		/**
		 * Fills the header from cType and the detail rows from parser, then reapplies this page's
		 * state so the shared views match the page now shown.
		 */
		public void updateUI(){
			if(cType!=null){
				tViewGrade.setText(cType.getGradeDescribe());
				tViewGrade.setBackgroundColor(getResources().getColor(cType.getItemColorId()));
				tViewCourseName.setText(cType.course_name);
				tViewTeacherName.setText(cType.teacher_name);
			}
			if(parser!=null){
				tViewCourseNature.setText(parser.kcxz);
				setViewText(tViewGradePeaceTime ,parser.pscj);
				setViewText(tViewFinalExam, parser.qmcj);
				// An empty or missing make-up score shows a fixed placeholder instead of hiding
				// the row.
				setViewText(tViewGradeMakeUp,(parser.bkcj!=null&&!parser.bkcj.equals(""))?parser.bkcj:" 无 ");
				setViewText(tViewCredit, parser.xf);
				// A GPA equal to Float.MIN_NORMAL counts as absent and hides the row; otherwise
				// the float becomes text, for example 3.5f gives "3.5".
				setViewText(tViewGPA, parser.jd==Float.MIN_NORMAL?null:parser.jd+"");
			}
			loadState(state);
		}

		/**
		 * Colors the row by the course's item color, and hides it when text is null or empty.
		 */
		private void setViewText(TextView view,String text){
			view.setBackgroundColor(getResources().getColor(cType.getItemColorId()));
			if(text==null||text.equals("")){
				view.setVisibility(View.GONE);
			}else{
				view.setVisibility(View.VISIBLE);
				view.setText(text);
			}
		}
		
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// Read back in onActivityCreated when the page is rebuilt.
			outState.putInt("state", state);
			outState.putParcelable("cType", cType);
		}
		
		private void loadState(int state){
			this.state=state;
			// Fragment has no findViewById, so this resolves to the activity's method. The load-fail
			// view and the refresh action are shared, so only the page shown toggles them;
			// onPageSelected reapplies the shown page's state.
			if(!getUserVisibleHint())
				return;
			// Each state sets the shared spinner and the load-fail view together.
			switch(state){
			case LOADING:
				setRefreshActionState(true);
				findViewById(R.id.tView_load_fail).setVisibility(View.GONE);
				break;
			case LOAD_FAIL:
				findViewById(R.id.tView_load_fail).setVisibility(View.VISIBLE);
				setRefreshActionState(false);
				break;
			case LOADING_END:
				setRefreshActionState(false);
				findViewById(R.id.tView_load_fail).setVisibility(View.GONE);
				break;
			}
		}
		
		/**
		 * Fetches this page's course detail in the background and hands the result to the page on
		 * the main thread.
		 */
		class CourseDetailLoader extends AsyncTask<Integer, Integer, Integer>
		{

			CourseDetailParser detailParser;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadState(LOADING);
			}
			
			@Override
			protected Integer doInBackground(Integer... params) {
				IEasy iEasy=new IEasy(new IEasyHttpApiV1(Config.DOMAIN));
				String result=iEasy.courseDetail(Service.getInstance().currentUserPID, cType.course_id);
				
				// A reported request error fails without parsing the response.
				if(iEasy.isWrong()){
					return LOAD_FAIL;
				}
				detailParser=ImuJson.fromJson(result, CourseDetailParser.class);
				// A present xkkh field sets code to 1 before the isSucceed check.
				if(detailParser.xkkh!=null){
					detailParser.code=1;
				}
				if(detailParser.isSucceed()){
					// The raw response is cached only on success, so a later initFromCache finds
					// it.
					courseDetailCacheHelper.setString(cacheDetailName, result);
					// LOADING here marks success; onPostExecute turns it into LOADING_END.
					return LOADING;
				}else{
					return LOAD_FAIL;
					// api数据错误
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				// Cleared first so refresh can start a new loader.
				loader=null;
				super.onPostExecute(result);
				switch(result){
				case LOAD_FAIL:
					if(mContext!=null){
						Toast.makeText(mContext, R.string.refresh_fail, Toast.LENGTH_LONG).show();
						loadState(LOAD_FAIL);
						updateUI();
					}
					break;
				case LOADING:
					// The new details are kept even when mContext is null, so a later updateUI
					// shows them.
					parser=detailParser;
					if(mContext!=null){
						loadState(LOADING_END);
						updateUI();
					}
					break;
				}
			}
			
		}
	}
}
