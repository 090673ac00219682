/*
 * Lists the courses with scores for one school year and semester in a pull-to-refresh list. On
 * creation it restores the cache key and term from saved state and loads the list cached as JSON
 * under that key. If the list is still empty once the view exists, a background loader fetches it
 * from the server. A successful fetch replaces the list, writes it back to the cache and redraws
 * the rows. Tapping a row opens ScoreDetailActivity with the whole list and the tapped index.
 */
package com.renvitro.app.core.activity.campus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.parser.CourseParser;
import com.renvitro.app.core.types.CourseType;
import com.renvitro.app.core.types.SchoolYearType;
import com.renvitro.app.core.utils.IEasy;
import com.renvitro.app.core.utils.IEasyHttpApiV1;
import com.renvitro.app.core.utils.ImuJson;
import com.renvitro.app.core.utils.PreferencesHelper;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

/**
 * Lists scores for one school year and semester, cached per user and term in the "score_app" preferences.
 * setSchoolYearType must be called before onCreate on first creation.
 */
public class ScoreListFragment extends ScoreQueryFragment{

	/**
	 * Middle part of the per-term cache key.
	 */
	private static final String BASE_CACHE_NAME = "scorelist";

	public static final int REFRESH = 0;

	public static final int FIREST_LOAD = 1;

	private Context mContext;

	private PullToRefreshListView listView;

	/**
	 * Starts empty and is replaced by the cached or fetched list; the adapter reads this field on
	 * every call, so a new list shows after notifyDataSetChanged.
	 */
	private ArrayList<CourseType> courseTypes = new ArrayList<CourseType>();

	private ScoreBaseAdapter adapter;

	/**
	 * Set by setSchoolYearType, or restored from saved state.
	 */
	private String cacheName;

	private PreferencesHelper cachehelper;

	private SchoolYearType schoolYearType;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here rather than in a field initializer because it needs mContext from onAttach.
		cachehelper = new PreferencesHelper(mContext, "score_app");
		// Must run before initCache, since on restore the cache key comes from the bundle.
		retainData(savedInstanceState);
		if (courseTypes.isEmpty()) {
			initCache();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cacheName", cacheName);
		outState.putParcelable("schoolYearType", schoolYearType);
	}
	
	/**
	 * With a null bundle the values set by setSchoolYearType stay.
	 */
	private void retainData(Bundle savedInstanceState){
		if(savedInstanceState!=null){
			cacheName=savedInstanceState.getString("cacheName");
			schoolYearType=savedInstanceState.getParcelable("schoolYearType");
		}
	}

	public void initCache() {
		// Null when nothing is cached for this term.
		String cacheStr = cachehelper.getString(cacheName, null);
		if (cacheStr != null) {
			// A TypeToken carries the generic list type that Gson needs.
			courseTypes = ImuJson.fromJson(cacheStr, new TypeToken<ArrayList<CourseType>>() {}.getType());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View viewRoot = null;
		if (container != null) {
			viewRoot = View.inflate(mContext, R.layout.fragment_score_list,
					null);
			initListView(viewRoot);
		}
		return viewRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fetches only when the view exists and no cached list was loaded; setRefreshing shows the
		// indicator that onPostExecute later ends.
		if (getView() != null && courseTypes.isEmpty()) {
			listView.setRefreshing();
			new ScoreLoader().execute();
		}
	}

	private void initListView(View viewRoot) {
		adapter = new ScoreBaseAdapter();
		listView = (PullToRefreshListView) viewRoot
				.findViewById(R.id.pTRLView_scores);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions count header rows; with one header, tapped position 3 becomes
				// index 2.
				int selectedIndex = position
						- listView.getRefreshableView()
								.getHeaderViewsCount();
				selectItem(selectedIndex);
			}
		});
		listView.getRefreshableView()
				.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.getRefreshableView().setDivider(null);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Each pull starts a new loader.
				new ScoreLoader().execute();
			}
		});
	}

	class ScoreBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return courseTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return courseTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView and keeps its ViewHolder in the tag, so views are looked up only once
		 * per row view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup pareng) {
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.adapter_score_item2, null);
				convertView.setTag(new ViewHolder(convertView));
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			CourseType cType = courseTypes.get(position);
			holder.tViewGradle.setText(cType.getGradeDescribe());
			holder.tViewGradle.setBackgroundColor(getResources().getColor(
					cType.getItemColorId()));
			holder.tViewCourseName.setText(cType.course_name);
			holder.tViewTeacherName.setText(cType.teacher_name);
			return convertView;
		}

		class ViewHolder {

			public TextView tViewGradle;

			public TextView tViewCourseName;

			public TextView tViewTeacherName;

			public ViewHolder(View parent) {
				tViewGradle = (TextView) parent.findViewById(R.id.tView_gradle);
				tViewCourseName = (TextView) parent
						.findViewById(R.id.tView_course_name);
				tViewTeacherName = (TextView) parent
						.findViewById(R.id.tView_teacher_name);
			}

		}

	}

	/**
	 * Fails when the client reports an error or the response has no list.
	 */
	class ScoreLoader extends AsyncTask<Integer, Integer, Integer> {

		public static final int LOAD_FAIL = -1;

		public static final int LOAD_FINESH = 1;

		CourseParser parser;

		@Override
		protected Integer doInBackground(Integer... params) {
			IEasy iEasy = new IEasy(new IEasyHttpApiV1(
					Config.DOMAIN));
			// The semester number is sent as a string.
			String result = iEasy
					.userScoreDetail(Service.getInstance().currentUserPID,
							schoolYearType.getSchoolYear(),
							schoolYearType.getSemester() + "", null);
			if (iEasy.isWrong()) {
				return LOAD_FAIL;
			} else {
				LogUtils.i(result);
				parser = ImuJson.fromJson(result, CourseParser.class);
				if (parser.list != null) {
					return LOAD_FINESH;
				} else
					return LOAD_FAIL;
			}

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (result) {
			case LOAD_FAIL:
				Toast.makeText(mContext, R.string.refresh_fail,
						Toast.LENGTH_SHORT).show();
				break;
			case LOAD_FINESH:
				// Empties the old list object, then the field points to the fetched list.
				courseTypes.clear();
				courseTypes = parser.list;
				// Saved under the term's key so the next creation shows it without a fetch.
				cacheData();
				adapter.notifyDataSetChanged();
				break;
			}
			// Ends the refresh indicator on success and on failure.
			listView.onRefreshComplete();

		}

	}

	/**
	 * Passes the whole list and the index, so the detail screen can page through every course; it
	 * falls back to the first page when the index is out of range.
	 */
	private void selectItem(int position) {
		Intent intent = new Intent(mContext, ScoreDetailActivity.class);
		intent.putParcelableArrayListExtra("courseTypes", courseTypes);
		intent.putExtra("position", position);
		startActivity(intent);
	}

	public void cacheData() {
		// Stores the current list as JSON under this term's cache key.
		cachehelper.setString(cacheName, ImuJson.toJson(courseTypes));
	}

	/**
	 * Also stores the term that ScoreLoader sends in its request.
	 */
	public void setSchoolYearType(SchoolYearType schoolYearType) {
		this.schoolYearType = schoolYearType;
		// Each user and term gets its own cache key. PID "20140001", school year "2014" and
		// semester 2 give "20140001scorelist20142".
		cacheName = Service.getInstance().currentUserPID + BASE_CACHE_NAME + schoolYearType.getSchoolYear()
				+ schoolYearType.getSemester();
	}

}
