/*
 * Shows a learner's trail of knowledge points for one course as a pull-to-refresh list, with a
 * header row of progress figures. onCreate reads the course id, builds the list and its listeners,
 * then loads page 1. A pull-down reloads page 1, and a pull-up works out the next page from how
 * many rows are already held. Each server page passes through getData into the shared
 * trailsParser.learningLogList, which both the adapter and the item click handler read by
 * position. Tapping a row opens VideoPlayActivity2 with that point's identifiers.
 */
package com.renvitro.app.core.mobilelearning.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.mobilelearning.net.AllNetRequest;
import com.renvitro.app.core.mobilelearning.parser.LearningPathParser;
import com.renvitro.app.core.mobilelearning.util.ReturnActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.scut.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;

/**
 * 我的课堂：我的知识点轨迹
 * 
 */
public class LearningTrailsActivity2 extends ReturnActivity implements AdapterView.OnItemClickListener {

	private PullToRefreshListView refreshView;
	private TrailsAdapter trailsAdapter;
	private LearningPathParser trailsParser = new LearningPathParser();
	/**
	 * Page numbers start at 1; pageSize is also the divisor pull-up uses to tell whether the last
	 * page received was full.
	 */
	private int pageNo = 1;
	private int pageSize = 25;
	private int courseId;
	/**
	 * True for the first load and for pull-down, false for pull-up; getData reads it to decide
	 * whether new rows replace the held ones or follow them.
	 */
	private boolean pullDownFlag = true;

	public static final int REFRESH_COMPLETE = 1;
	/**
	 * Lets onPullUpToRefresh end the pull animation through a posted message, so onRefreshComplete
	 * runs on a later pass of the main message loop, after the refresh callback has returned.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case REFRESH_COMPLETE:
					refreshView.onRefreshComplete();
					break;
	
				default:
					break;
			}	
		}
	};
	
	
	View headerView;
	private TextView percent,pointNumber,pointTotalNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mylearningtrails);
		// -1 marks a missing extra; getData then sends no request.
		courseId = getIntent().getIntExtra("courseId",-1);
		
		initView();
		setListener();
		
		// inBusy is paired with outBusy in both getData callbacks.
		inBusy();
		getData(pageNo);
	}
	
	private void initView(){
		refreshView = (PullToRefreshListView)findViewById(R.id.learningTrailsListView2);
		refreshView.setMode(PullToRefreshBase.Mode.BOTH);
		
		initListViewHeader();
		
		setTitle("我的轨迹");
		
		// The header goes on the inner ListView before setAdapter, so it scrolls as the first row
		// above all trail items.
		refreshView.mRefreshableView.addHeaderView(headerView);
		
		trailsAdapter = new TrailsAdapter();
		refreshView.setAdapter(trailsAdapter);
		refreshView.setOnItemClickListener(this);
		
	}
	private void initListViewHeader(){
		headerView = View.inflate(this,R.layout.mylearningtrails_header,null);
		percent=(TextView)headerView.findViewById(R.id.percent);
		pointNumber = (TextView)headerView.findViewById(R.id.pointNumber);
		pointTotalNumber = (TextView)headerView.findViewById(R.id.pointTotalNumber);
	}
	
	private void setListener(){
		registerForContextMenu(refreshView.getRefreshableView());
		refreshView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Returning false leaves the event to the list, so scrolling and pulling still
				// work; the listener only moves focus.
				refreshView.requestFocus();
				return false;
			}
		});

		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNo = 1;
				pullDownFlag = true;
				
				getData(pageNo);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullDownFlag = false;
				// A further page is requested only when the held count is a whole number of full
				// pages. With pageSize 25, 50 rows give pageNo 50/25+1 = 3, while 30 rows mean the
				// last page came back short and no more exist.
				if ((trailsParser.learningLogList.size() >= pageSize) && ((trailsParser.learningLogList.size() % pageSize) == 0)) {
					pageNo = trailsParser.learningLogList.size() / pageSize + 1;
					getData(pageNo);
				} else {
					Toast.makeText(LearningTrailsActivity2.this, getString(R.string.no_more), Toast.LENGTH_SHORT).show();
					handler.obtainMessage(REFRESH_COMPLETE).sendToTarget();
				}
			}
		});
		refreshView.setOnItemClickListener(this);
	}
	
	/**
	 * The pageNo argument, not the field, is sent. The reply is merged according to pullDownFlag
	 * as it stands when the reply arrives.
	 */
	private void getData(int pageNo){
		if(courseId!=-1){
			AllNetRequest.LearningPath(courseId+"", pageNo, pageSize, new Response.Listener<LearningPathParser>() {
				@Override
				public void onResponse(LearningPathParser learningPathParser) {
					outBusy();
					if (learningPathParser.isSucceed()) {
							// Old rows are cleared only when a refresh brings rows back, so an
							// empty reply to a pull-down keeps the previous list on screen.
							if(pullDownFlag && (learningPathParser.learningLogList!=null) && learningPathParser.learningLogList.size()!=0){
								trailsParser.learningLogList.clear();
							}
							if((learningPathParser.learningLogList!=null)&&learningPathParser.learningLogList.size()!=0){
								trailsParser.learningLogList.addAll(learningPathParser.learningLogList);
								trailsAdapter.notifyDataSetChanged();
								// Header figures change only on a non-empty page and take the
								// values of the latest page received.
								pointNumber.setText(learningPathParser.pointNumber+"");
								pointTotalNumber.setText(learningPathParser.pointTotalNumber+"个知识点");
								percent.setText(learningPathParser.learningProgress+"");
							}else{
								Toast.makeText(LearningTrailsActivity2.this,
										R.string.no_more, Toast.LENGTH_SHORT).show();
							}

					} else {
						Toast.makeText(getApplicationContext(), learningPathParser.info, Toast.LENGTH_SHORT).show();
					}
					// Ends the pull animation on every reply, whether it succeeded or not.
					refreshView.onRefreshComplete();
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError volleyError) {
					Toast.makeText(getApplicationContext(), R.string.responseErrorTips, Toast.LENGTH_SHORT).show();
					refreshView.onRefreshComplete();
					outBusy();
				}
			}, LearningPathParser.class);
		
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Intent intent = new Intent(getApplicationContext(), VideoPlayActivity2.class);
		
		// Header rows report id -1 through the list's header wrapper. For trail rows, the id is
		// the adapter position from getItemId, which indexes learningLogList directly.
		if ((int) id != -1) {
			LearningPathParser.LearningLog point = trailsParser.learningLogList.get((int) id);
			
			// Ids are held as strings and parsed here; a missing id is sent as 0.
			intent.putExtra("pointId", point.pointId != null ? Integer.parseInt(point.pointId) : 0);
			intent.putExtra("courseId", courseId);
			intent.putExtra("sectionId", point.sectionId != null ? Integer.parseInt(point.sectionId) : 0);
			intent.putExtra("chapterIdx", point.chapterIdx);
			intent.putExtra("sectionIdx", point.sectionIdx);
			intent.putExtra("sectionTitle", point.sectionTitle);
			// The title shows videoPointIdx counted from 1, while the player gets it counted from
			// 0: a row titled 2.3.4 sends 3.
			intent.putExtra("videoPointIdx", point.videoPointIdx-1);
			
			startActivity(intent);
			
			
		}
		
	}
	
	class TrailsAdapter extends BaseAdapter{
		/**
		 * One formatter per adapter, used only from getView on the UI thread.
		 */
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		@Override
		public int getCount() {
			return trailsParser.learningLogList.size();
		}

		@Override
		public Object getItem(int position) {
			return trailsParser.learningLogList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.mylearningtrailsitem, null);
				final ViewHolder viewHolder = new ViewHolder();
				viewHolder.title = (TextView)convertView.findViewById(R.id.txtTitle);
				viewHolder.time = (TextView)convertView.findViewById(R.id.txtTime);
				viewHolder.txtLearning=(TextView)convertView.findViewById(R.id.txtLearning);
				viewHolder.learningNow=(ImageView)convertView.findViewById(R.id.learningNow);
				viewHolder.txtLine1=(TextView)convertView.findViewById(R.id.txtLine1);
				viewHolder.txtLine2=(TextView)convertView.findViewById(R.id.txtLine2);
				
				convertView.setTag(viewHolder);
			}

			final ViewHolder viewHolder = (ViewHolder)convertView.getTag();
			
			LearningPathParser.LearningLog point=trailsParser.learningLogList.get(position);
			viewHolder.title.setText(point.chapterIdx+ "." + point.sectionIdx + "." + point.videoPointIdx+" "+
					point.pointName);
			
			// Rows are recycled, so each branch sets every marker it touches. Row 0 is the point
			// now being learned, and it hides its upper connector line (visibility 4 is INVISIBLE,
			// which keeps the line's space).
			if(position==0){
				viewHolder.txtLearning.setText("正在学习");
				viewHolder.txtLearning.setVisibility(View.VISIBLE);
				viewHolder.txtLine1.setVisibility(4);
				viewHolder.learningNow.setImageResource(R.drawable.mytrail_learning);
			}else{
				viewHolder.txtLine1.setVisibility(View.VISIBLE);
				viewHolder.txtLearning.setVisibility(View.GONE);
				viewHolder.learningNow.setImageResource(R.drawable.mytrail_havelearned);
			}
			// The final row hides its lower connector so the trail line stops there; all other
			// rows show it again after recycling.
			if(position == (trailsParser.learningLogList.size()-1)){
				viewHolder.txtLine2.setVisibility(4);
			}else{
				viewHolder.txtLine2.setVisibility(View.VISIBLE);
			}
			
			if (trailsParser.learningLogList.get(position).gmtModified != null) {
				viewHolder.time.setText(dateformat.format(trailsParser.learningLogList.get(position).gmtModified));
			}

			
			
			return convertView;
		}
		private class ViewHolder {
			
			private TextView title,time,txtLearning,txtLine1,txtLine2;
			
			private ImageView learningNow;
		}
	}
}
