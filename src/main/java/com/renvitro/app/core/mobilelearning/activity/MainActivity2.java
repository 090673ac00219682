/*
 * Lists the user's courses in a pull-to-refresh list and opens a course's chapter index when one
 * is tapped. Every onResume and every pull in either direction calls loadSchedules. That method
 * shows a cached CourseParser at once when one exists, and then always asks the server.
 * SchedulesListener swaps in and caches the server's list only when it differs from what is held.
 * The adapter reads courserParser.courses afresh on each call, so replacing that reference is
 * picked up after notifyDataSetChanged.
 */
package com.renvitro.app.core.mobilelearning.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.ImuApplication;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.mobilelearning.net.AllNetRequest;
import com.renvitro.app.core.mobilelearning.parser.CourseParser;
import com.renvitro.app.core.mobilelearning.util.KnowledgePointCache;
import com.renvitro.app.core.mobilelearning.util.ReturnActivity;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.scut.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 有：我的课程[默认第一项]
 * 
 */
public class MainActivity2 extends ReturnActivity {

	/**
	 * Captured once, when the activity object is built; the loads read getImId afresh instead.
	 */
	private String userId = "" + Service.getInstance().getImId();
	private PullToRefreshListView listView;
	private ProgressDialog progressDialog = null;
	private CourseParser courserParser;

	private ClassListAdapter classListAdapter;

	public MainActivity mainActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycourse_list);
		// initVar runs before initView, so courserParser exists when the adapter first asks for
		// its count.
		initVar();
		initView();
		setListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		loadSchedules(Service.getInstance().getImId() + "");
	}
	
	/**
	 * 初始化布局
	 */
	public void initView(){
		setTitle("我的课程");
		menuIV.setVisibility(View.VISIBLE);
		listView = (PullToRefreshListView) findViewById(R.id.myCourseListView);
		classListAdapter = new ClassListAdapter();
		listView.setAdapter(classListAdapter);
		// Both pull directions reload the whole course list; there is no paging.
		listView.setMode(PullToRefreshBase.Mode.BOTH);  
	}
	
	private void initVar(){
		progressDialog = new ProgressDialog(this);
		courserParser = new CourseParser();
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		registerForContextMenu(listView.getRefreshableView());
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Returning false leaves the touch to the list; the listener only moves focus to
				// it.
				listView.requestFocus();
				return false;
			}
		});
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadSchedules(Service.getInstance().getImId() + "");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadSchedules(Service.getInstance().getImId() + "");
			}
		});
		listView.setOnItemClickListener(new ListViewOnClickListener());
		menuIV.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
			}
		});
	}

	/**
	 * 显示数据
	 */
	private void showDate() {
		// The adapter is notified for every course list, including an empty one.
		classListAdapter.notifyDataSetChanged();
	}

	/**
	 * 获得数据
	 */
	public void loadSchedules(String personId) {
		// A cached list replaces the held one first, so the screen is filled before the network
		// reply arrives.
		courserParser = KnowledgePointCache.loadSchedule(this);//从cache里面取
		if (null == courserParser) {
			courserParser = new CourseParser();
			// The blocking dialog is shown only when there is no cache; otherwise the list stays
			// usable while the request runs.
			progressDialog = ProgressDialog.show(this, "请稍等...", "课程数据获取中...", true);
		} else {
			showDate();
		}
		AllNetRequest.getSchedules(personId, new SchedulesListener(), new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				volleyError.printStackTrace();
				progressDialog.dismiss();
				listView.onRefreshComplete();
				// The error toast appears only when no course is on screen; a cached list is kept
				// without a message.
				if (courserParser.courses.size() == 0) {
					Toast.makeText(MainActivity2.this, getResources().getString(R.string.responseErrorTips), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * 1、进入我的课程列表 -> 进入课程章节索引
	 */
	private class ListViewOnClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			// List positions run one ahead of course indexes, so the first course sits at position
			// 1 and maps to index 0.
			int j = i - 1;
			int courseId = courserParser.courses.get(j).id;
			// The course name is stored on the application object for screens opened later.
			ImuApplication.sInstance.currentCourseName = courserParser.courses.get(j).courseName;
			ImuApplication.sInstance.currentCourseName = courserParser.courses.get(j).courseName;
			
			Intent intent = new Intent();
			intent.setClass(MainActivity2.this, CourseIndexActivity.class);
			intent.putExtra("courseId",courseId);
			intent.putExtra("courseName", courserParser.courses.get(j).courseName);
			startActivity(intent);
		}
	}

	/**
	 * 显示信息的Holder
	 */
	private class ViewHolder {
		private ImageView commentImg;
		private ImageView groupMemberImg;
		private MyNetworkImageView courseImg;
		private TextView memberNumTxt;
		private TextView commentNumTxt;
		private TextView title;
	}

	/**
	 * 列表适配器
	 */
	private class ClassListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return courserParser.courses.size();
		}

		@Override
		public Object getItem(int position) {
			return courserParser.courses.get(position);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(MainActivity2.this, R.layout.mycourse_item, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView.findViewById(R.id.myCourseTxt);
				viewHolder.commentNumTxt = (TextView) convertView.findViewById(R.id.courseQuestionTxt);
				viewHolder.memberNumTxt = (TextView) convertView.findViewById(R.id.courseCommentTxt);
				viewHolder.courseImg = (MyNetworkImageView) convertView.findViewById(R.id.myCourseImg);
				viewHolder.groupMemberImg = (ImageView) convertView.findViewById(R.id.courseCommentImg);
				viewHolder.commentImg = (ImageView) convertView.findViewById(R.id.courseQuestionImg);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.title.setText(courserParser.courses.get(position).courseName);
			if (courserParser.courses.get(position).totalEntity > 0) {
			}
			// Recycled rows still carry an old image, so the else branch clears it with a null
			// URL. A stored picture path is turned into a full URL by NetImg.addDomain.
			if (courserParser.courses.get(position).coursePic != null && courserParser.courses.get(position).coursePic.length() > 0) {
				viewHolder.courseImg.setDefaultImageResId(R.drawable.im_avatar_default);
				viewHolder.courseImg.setShape(MyNetworkImageView.SHAPE_DEFAULT);
				viewHolder.courseImg.setQuality(Integer.MAX_VALUE);
				viewHolder.courseImg.setImageUrl(NetImg.addDomain(courserParser.courses.get(position).coursePic), false);
			} else {
				viewHolder.courseImg.setImageUrl(null, false);
			}

			return convertView;
		}

	}

	/**
	 * Class's schedule listener
	 */
	public class SchedulesListener implements Response.Listener<CourseParser> {
		@Override
		public void onResponse(CourseParser schedulesParser) {
			if (schedulesParser.isSucceed()) {
				// An equal list causes no cache write and no redraw.
				if (!courserParser.equals(schedulesParser)) {
					courserParser = schedulesParser;
					KnowledgePointCache.saveSchedule(MainActivity2.this, courserParser);
					showDate();
				}
			} else {
				Toast.makeText(MainActivity2.this, schedulesParser.info, Toast.LENGTH_SHORT).show();
			}
			// Both the pull animation and the dialog are closed on every successful or
			// failed-status reply.
			listView.onRefreshComplete();
			progressDialog.dismiss();
		}
	}

}
