/*
 * Shows the courses the current user is enrolled in and opens the one tapped. loadSchedules first
 * shows the course list cached by KnowledgePointCache, or a blocking progress dialog when there is
 * none, and then always asks the server. A successful reply replaces courserParser, is written
 * back to the cache and refreshes the adapter. The adapter and the click listener read
 * courserParser.courses on each call, so replacing the parser is enough to change what is shown.
 * Both pull directions simply reload the whole list.
 */
package com.renvitro.app.core.mobilelearning.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.ImuApplication;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.mobilelearning.net.AllNetRequest;
import com.renvitro.app.core.mobilelearning.parser.CourseParser;
import com.renvitro.app.core.mobilelearning.util.KnowledgePointCache;
import com.renvitro.app.core.utils.xUtilsTool;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.scut.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

@SuppressLint("ValidFragment")
public class ProgressFragment extends Fragment implements View.OnClickListener {

	public static String TAG = ProgressFragment.class.getName();
	public MainActivity mainActivity;
	private PullToRefreshListView listView;
	private ClassListAdapter classListAdapter;
	private Context mContext;
	private CourseParser courserParser;
	/**
	 * Computed once, when the fragment object is created, from the id Service holds at that
	 * moment.
	 */
	private String userId = Service.getInstance().getImId() + "";
	private String imgUrl;// 课程图标路径
	private ProgressDialog progressDialog = null;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so that network callbacks and image loading have a Context; they use it instead of
		// getActivity().
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.mycourse_list, null);
		// Assumes the host is MainActivity; any other host makes this cast throw
		// ClassCastException.
		mainActivity = (MainActivity) getActivity();
		// initVar must come before initView because the adapter reads courserParser.courses as
		// soon as it is set, and setListener needs the listView found in initView.
		initVar();
		initView(view);
		setListener();
		loadSchedules(userId);
		return view;

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 初始化界面
	 * 
	 */
	public void initView(View view) {
		((MainActivity) getActivity()).setTitle("我的课程");
		listView = (PullToRefreshListView) view
				.findViewById(R.id.myCourseListView);
		classListAdapter = new ClassListAdapter();
		listView.setAdapter(classListAdapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	private void initVar() {
		progressDialog = new ProgressDialog(getActivity());
		courserParser = new CourseParser();


	}

	private void setListener() {
		registerForContextMenu(listView.getRefreshableView());
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				listView.requestFocus();
				return false;
			}
		});
		// Both directions call loadSchedules with the same user, reloading everything instead of
		// paging.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				loadSchedules(userId);

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadSchedules(userId);

			}

		});
		listView.setOnItemClickListener(new ListViewOnClickListener());
	}

	/**
	 * 更新数据
	 * 
	 */
	private void showDate() {
		// Notifies only for a non-empty list; an empty one leaves the list as it was drawn.
		if (courserParser.courses.size() > 0) {
			classListAdapter.notifyDataSetChanged();
		}
	}

	// 首先需要进入当前所选课程（传课程ID）
	private class ListViewOnClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int i, long l) {
			// Subtracts one because position i counts the pull-to-refresh header row ahead of the
			// courses, e.g. the first course arrives as i = 1.
			CourseParser.Course course = courserParser.courses.get(i - 1);
			// Besides going into the intent, the chosen course is stored application-wide on
			// ImuApplication.sInstance.
			ImuApplication.sInstance.currentCourseId = course.id;
			ImuApplication.sInstance.currentCourseName = course.courseName;
			Intent intent = new Intent();
			intent.setClass(getActivity(), CourseIndexActivity.class);
			intent.putExtra("course", course);
			startActivity(intent);
		}

	}

	private class ClassListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return courserParser.courses.size();
		}

		@Override
		public Object getItem(int i) {
			return courserParser.courses.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Every row reports id 0, so the click listener works from the position instead.
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			if (view == null) {
				view = View.inflate(getActivity(), R.layout.mycourse_item, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) view
						.findViewById(R.id.myCourseTxt);
				viewHolder.commentNumTxt = (TextView) view
						.findViewById(R.id.courseCommentTxt);
				viewHolder.questionNumTxt = (TextView) view
						.findViewById(R.id.courseQuestionTxt);
				viewHolder.courseImg = (ImageView) view
						.findViewById(R.id.myCourseImg);
				viewHolder.commentImg = (ImageView) view
						.findViewById(R.id.courseCommentImg);
				viewHolder.questionImg = (ImageView) view
						.findViewById(R.id.courseQuestionImg);
				viewHolder.progressBar = (ProgressBar) view
						.findViewById(R.id.busyProgressBar);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			CourseParser.Course course = courserParser.courses.get(i);
			viewHolder.title.setText(course.courseName);

			viewHolder.commentNumTxt.setText(course.quanCommentNumber + "");

			viewHolder.questionNumTxt.setText(course.quanMsgNumber + "");

			String url = course.coursePic;// 获取课程图标路径
			// A null or empty picture path falls back to the default image under
			// Config.DEFAULT_IMG_DOMAIN.
			if(url==null||url.isEmpty()){
				url = Config.DEFAULT_IMG_DOMAIN + "/course_default.png";
			}
			
			// Loads asynchronously through the shared xUtils bitmap utility; on success the bitmap
			// is set explicitly, and the failure callback does nothing.
			xUtilsTool.getDefaultBitmapUtils(mContext).display(viewHolder.courseImg,url,xUtilsTool.getDefaultConfig(mContext),new BitmapLoadCallBack<ImageView>() {

				@Override
				public void onLoadFailed(ImageView container, String uri,
						Drawable drawable) {
				}
				@Override
				public void onLoadCompleted(ImageView container,String uri, Bitmap bitmap,BitmapDisplayConfig config, BitmapLoadFrom from) {
					container.setImageBitmap(bitmap);
				}
			});
			
			// The per-row progress bar is hidden on every bind.
			viewHolder.progressBar.setVisibility(View.INVISIBLE);
			if (courserParser.courses.get(i).totalEntity > 0) {
			}
			return view;
		}

	}

	private class ViewHolder {
		private TextView title;
		private TextView commentNumTxt;
		private TextView questionNumTxt;
		private ImageView courseImg;
		private ImageView commentImg;
		private ImageView questionImg;
		private ProgressBar progressBar;
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * 请求当前学生注册到的课程
	 * 
	 * @param userId
	 */
	public void loadSchedules(String userId) {
		// 从缓存中加载
		courserParser = KnowledgePointCache.loadSchedule(getActivity());
		if (courserParser == null) {// 没有缓存
			courserParser = new CourseParser();
			// Shown only when nothing is cached; this indeterminate dialog replaces the one made
			// in initVar and is dismissed by either listener.
			progressDialog = ProgressDialog
					.show(getActivity(), "请稍等...", "课程数据获取中...",
							true);
		} else {
			showDate();
		}
		// The request is sent even when cached data is already shown, so the list is refreshed
		// from the server on every load.
		AllNetRequest.getSchedules(userId, new SchedulesListener(),
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
				// On error the cached or empty list stays on screen; only the dialog and the
				// refresh indicator are cleared.
				volleyError.printStackTrace();
				progressDialog.dismiss();
				listView.onRefreshComplete();
				
				Toast.makeText(mContext, mContext.getResources().getString(R.string.responseErrorTips), Toast.LENGTH_SHORT).show();
					}
		});
	}
	
	public class SchedulesListener implements Response.Listener<CourseParser> {

		@Override
		public void onResponse(CourseParser parser) {
			// A failed reply shows its info text and keeps the current list and cache.
			if (!parser.isSucceed()) {
				Toast.makeText(mContext, parser.info, Toast.LENGTH_SHORT)
						.show();
			} else {
				if (parser == null || (parser.courses.size() == 0)) {
					Toast.makeText(mContext, "当前没有课程",
							Toast.LENGTH_SHORT).show();
				}
				// Replaces the parser as a whole, even when its course list is empty, and that
				// empty list is cached too.
				courserParser = parser;
				// 将数据写入缓存
				KnowledgePointCache.saveSchedule(mContext, parser); // getActivity() is null once a restart has detached this fragment
				classListAdapter.notifyDataSetChanged();		
			}
			// Runs for both outcomes, so the pull indicator and the dialog do not stay up after a
			// reply.
			listView.onRefreshComplete();
			progressDialog.dismiss();
		}

	}

}
