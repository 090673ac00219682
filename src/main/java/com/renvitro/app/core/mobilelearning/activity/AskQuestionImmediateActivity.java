/*
 * Shows a paged list of questions posted about one knowledge point and lets the user open a
 * question's thread or post a new one. The intent extras (course, point id and name) are read
 * first, then the views are wired, and each resume or pull-to-refresh clears the list and reloads
 * page one. Every request goes through getQuestionsListData, whose success listener appends rows
 * to the shared knowledgePointProblem list that the adapter renders. The error path undoes a
 * failed page advance. The pull-to-refresh and load-next widget is told when loading ends.
 */
package com.renvitro.app.core.mobilelearning.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.mobilelearning.net.AllNetRequest;
import com.renvitro.app.core.mobilelearning.parser.CourseParser;
import com.renvitro.app.core.mobilelearning.parser.KnowledgePointProblemParser;
import com.renvitro.app.core.mobilelearning.util.KnowledgePointCache;
import com.renvitro.app.core.mobilelearning.util.ReturnActivity;
import com.renvitro.app.core.mobilelearning.view.RefreshNextListView;
import com.renvitro.app.core.mobilelearning.view.RefreshableView;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.core.volley.toolbox.ImageLoader;
import com.renvitro.app.scut.R;

import java.util.HashMap;

public class AskQuestionImmediateActivity extends ReturnActivity{
	
	private int courseId;
	private String pointName;
	private int pointId;
	private TextView nameTV;
	private RefreshNextListView refreshNextListView;
	private ListViewAdapter listViewAdapter;
	/**
	 * One-based page index sent with each request; reset to 1 on refresh and resume, raised by
	 * onNext, lowered again if that next-page request fails.
	 */
	private int pageNo = 1;
	private int totalPage = 0;
	private int pageSize = 10;
	/**
	 * Row count of the most recent response; canNext compares it with pageSize to decide whether
	 * another page may exist.
	 */
	private int totalSize = 0;
	private boolean status = false;
	private KnowledgePointProblemParser knowledgePointProblem;
	private LinearLayout askLL;
	
	/**
	 * LruCache's default sizing counts entries, so this holds at most 50 bitmaps keyed by URL; it
	 * is emptied in onDestroy.
	 */
	public LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(50);
	/**
	 * Adapts the LRU map to the ImageLoader.ImageCache interface so bitmaps are looked up and
	 * stored by their URL.
	 */
	private ImageLoader.ImageCache cache = new ImageLoader.ImageCache() {
		@Override
		public Bitmap getBitmap(String url) {
			return lruCache.get(url);
		}
		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			lruCache.put(url, bitmap);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.askquestionimmediate);
		
		initVar();
		initView();
		// Enters the busy state; the first response or error leaves it through outBusy.
		inBusy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list is cleared and the adapter notified before the request goes out, so rows from
		// an earlier load never mix with the new page one.
		knowledgePointProblem.quanMsgList.clear();
		listViewAdapter.notifyDataSetChanged();
		pageNo = 1;
		getQuestionsListData();
	}
	
	private void initVar(){
		courseId = getIntent().getIntExtra("courseId", -1);
		pointId = getIntent().getIntExtra("pointId", -1);
		pointName = getIntent().getStringExtra("pointName");
		knowledgePointProblem = new KnowledgePointProblemParser();
	}
	
	private void initView(){
		// Screen title, "Ask question".
		setTitle("提问题");
		nameTV = (TextView) findViewById(R.id.askQuestionImmediateName);
		nameTV.setText(pointName);
		refreshNextListView = (RefreshNextListView) findViewById(R.id.RefreshNextListView);
		listViewAdapter = new ListViewAdapter();
		refreshNextListView.getListView().setAdapter(listViewAdapter);
		refreshNextListView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				knowledgePointProblem.quanMsgList.clear();
				listViewAdapter.notifyDataSetChanged();
				pageNo = 1;
				getQuestionsListData();		
			}
		});
		refreshNextListView.setOnNextListener(new RefreshNextListView.OnNextListener() {
			@Override
			public boolean canNext() {
				// A full page suggests more may follow: 10 rows returned with pageSize 10 allows a
				// next load, while 7 rows stops it.
				return totalSize == pageSize;
			}
			@Override
			public void onNext() {
				pageNo++;
				getQuestionsListData();
			}
		});	
		askLL = (LinearLayout) findViewById(R.id.askQuestionImmediateLL);
		askLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finds the group (quanId) of the current course in the cached schedule; if no
				// course id matches, quanId stays 0 and is still sent.
				Intent intent = new Intent(Config.IMU_ACTION_PRE +".mategroup.publish");
				CourseParser parser = KnowledgePointCache.loadSchedule(AskQuestionImmediateActivity.this);
				int quanId = 0;
				for (CourseParser.Course schedule : parser.courses) {
					if(schedule.id==courseId){
						quanId = schedule.quanId;
						break;
					}
				}
				// All extras here are passed as strings, including the numeric ids.
				intent.putExtra("quanId", ""+quanId);
				intent.putExtra("from", ""+pointName);
				intent.putExtra("fromType", "2");
				intent.putExtra("id", ""+pointId);
				intent.putExtra("actionName", "com.mobilelearning.pointcontent");
				intent.putExtra("extra", "");
				intent.putExtra(Intent.EXTRA_SUBJECT, ""+pointName);
				try {
					AskQuestionImmediateActivity.this.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// The publish screen could not be resolved; the toast reads "Asking failed,
					// please update the app".
					Toast.makeText(AskQuestionImmediateActivity.this, "提问失败，请更新应用", Toast.LENGTH_SHORT).show();
				}
			}
		});
		refreshNextListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only positions below the list size have a question behind them; a click at index
				// equal to the size is ignored.
				if(position!=knowledgePointProblem.quanMsgList.size()){
					Intent intent = new Intent(Config.IMU_ACTION_PRE + ".mategroup.message");
					// The same quanId fills both the quanId and groupId extras.
					int quanId = knowledgePointProblem.quanMsgList.get(position).quanMsg.quanId;
					intent.putExtra("quanId", quanId);
					intent.putExtra("groupId", quanId);
					if(knowledgePointProblem.quanMsgList.size()!=0)
						intent.putExtra("msgId", knowledgePointProblem.quanMsgList.get(position).quanMsg.id);	
					intent.putExtra("noticeId", "");
					intent.putExtra("title", pointName);
					intent.putExtra("courseId", ""+courseId);
					AskQuestionImmediateActivity.this.startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Requests one page for this point with the user's IM id, pageNo and pageSize; the parsed
	 * KnowledgePointProblemParser reaches getQuestionsListDataListener.
	 */
	private void getQuestionsListData(){
		AllNetRequest.KnowledgePointProblem("" + Service.getInstance().getImId(), pointId, pageNo,
				pageSize, new getQuestionsListDataListener(), new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), R.string.responseErrorTips, Toast.LENGTH_SHORT).show();
						error.printStackTrace();
						refreshNextListView.finishRefresh();
						// When a next-page load failed, pageNo is stepped back so the next attempt
						// asks for the same page: a failed request for page 3 leaves pageNo at 2,
						// and the following onNext asks for 3 again.
						if(refreshNextListView.gettingNext){
							pageNo--;
							refreshNextListView.finishNext();
						}
						outBusy();
					}
				}, KnowledgePointProblemParser.class);
	}
	
	private class getQuestionsListDataListener implements Response.Listener<KnowledgePointProblemParser>{
		@Override
		public void onResponse(KnowledgePointProblemParser response) {
			if(response.isSucceed()){
				// An empty successful first page switches to the empty state; an empty later page
				// just adds nothing.
				if(response.quanMsgList.size()==0&&pageNo==1){
					inEmpty();
				}else{
					knowledgePointProblem.quanMsgList.addAll(response.quanMsgList);
					listViewAdapter.notifyDataSetChanged();
					outEmpty();
				}
			}
			// Set whatever isSucceed returned, so canNext always reflects the latest response.
			totalSize = response.quanMsgList.size();
			refreshNextListView.finishRefresh();
			refreshNextListView.finishNext();
			outBusy();
		}
	}
	
	private class ListViewAdapter extends BaseAdapter{
		/**
		 * Content width in pixels used to size attached images; -1 until a pre-draw listener
		 * measures it.
		 */
		int length = -1;
		private class ViewHolder {
			private TextView userName;
			private TextView questionContent;
			private TextView time;
			private TextView answerCount;
			private MyNetworkImageView head;
			private LinearLayout images;
		}
		/**
		 * Pre-draw listeners still registered, keyed by list position, so a later binding of the
		 * same position can remove its listener.
		 */
		HashMap<Integer,ViewTreeObserver.OnPreDrawListener> listenerMap = new HashMap<Integer,ViewTreeObserver.OnPreDrawListener>();
		@Override
		public int getCount() {
			return knowledgePointProblem.quanMsgList.size();
		}
		@Override
		public Object getItem(int position) {
			return knowledgePointProblem.quanMsgList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView==null){
				convertView = View.inflate(getApplicationContext(), R.layout.askquestionimmediatelistviewitem, null);
				viewHolder = new ViewHolder();
				viewHolder.userName = (TextView) convertView.findViewById(R.id.askQuestionImmediateListViewItemName);
				viewHolder.questionContent = (TextView) convertView.findViewById(R.id.askQuestionImmediateListViewItemContent);
				viewHolder.time = (TextView) convertView.findViewById(R.id.askQuestionImmediateListViewItemTime);
				viewHolder.answerCount = (TextView) convertView.findViewById(R.id.askQuestionImmediateListViewItemAnswerCount);
				viewHolder.head = (MyNetworkImageView) convertView.findViewById(R.id.askQuestionImmediateListViewItemHead);
				viewHolder.images = (LinearLayout) convertView.findViewById(R.id.askQuestionImmediateListViewItemImage);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			KnowledgePointProblemParser.QuanMsgList quanMsgList = knowledgePointProblem.quanMsgList.get(position);
			viewHolder.userName.setText(quanMsgList.userNickName);
			viewHolder.questionContent.setText(quanMsgList.quanMsg.content);
			viewHolder.time.setText(quanMsgList.quanMsg.gmtModified);
			viewHolder.answerCount.setText(quanMsgList.quanMsg.count+"浏览数");
			viewHolder.head.setDefaultImageResId(R.drawable.im_avatar_default);
			viewHolder.head.setShape(MyNetworkImageView.SHAPE_CIRCLE);
			viewHolder.head.setQuality(Integer.MAX_VALUE);
			// Avatar URLs are passed through NetImg.addDomain before loading.
			viewHolder.head.setImageUrl(NetImg.addDomain(quanMsgList.avatar),true);
			// Recycled rows keep their old image children, so they are cleared before the current
			// question's images are added.
			viewHolder.images.removeAllViews();
			// Image paths are ';'-separated and empty pieces are skipped: "a.jpg;;b.jpg" yields
			// two image views.
			String[] img = quanMsgList.quanMsg.imgList.split(";");
			for (int i = 0; i < img.length; i++) {
				if(!img[i].equals("")){
					MyNetworkImageView answerImageView = new MyNetworkImageView(AskQuestionImmediateActivity.this);
					if(length!=-1){
						// Images are square at 6/17 of the content width with a 1/17 gap: a width
						// of 340 gives 120-pixel squares 20 pixels apart, and only the final index
						// gets no right margin.
						int spaceLength = length/17;
						int wl = length*6/17;
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(wl, wl);
						if(i!=img.length-1)
							layoutParams.rightMargin = spaceLength;
						answerImageView.setLayoutParams(layoutParams);
					}	
					viewHolder.images.addView(answerImageView);
					answerImageView.setImageUrl(NetImg.addDomain(img[i]),true);
				}
			}	
			ViewTreeObserver vto = viewHolder.images.getViewTreeObserver();  
			if(vto!=null){
				// Until a width is known, the first binding of each position registers a listener
				// that measures questionContent just before drawing and resizes every image child.
				// Once the width is known, or on a repeat binding of a position that already has a
				// listener, any listener stored for that position is removed instead.
				if(length==-1&&!listenerMap.containsKey(position)){
					final ViewHolder viewHolderF = viewHolder;
					ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener(){
						
						@Override
						public boolean onPreDraw() {
							length = viewHolderF.questionContent.getWidth();
							int spaceLength = length/17;
							int wl = length*6/17;
							for (int i = 0; i < viewHolderF.images.getChildCount(); i++) {
								View child = viewHolderF.images.getChildAt(i);
								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(wl, wl);
								if(i!=viewHolderF.images.getChildCount()-1)
									layoutParams.rightMargin = spaceLength;
								child.setLayoutParams(layoutParams);
							}
							// Returning true lets the pending draw go ahead with the new layout
							// params.
							return true;
						}    
					};
					vto.addOnPreDrawListener(onPreDrawListener);
					listenerMap.put(position, onPreDrawListener);
				}else{
					ViewTreeObserver.OnPreDrawListener onPreDrawListener = listenerMap.get(position);
					if(onPreDrawListener!=null){
						vto.removeOnPreDrawListener(onPreDrawListener);
						listenerMap.remove(position);
					}
				}
			}
			return convertView;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops every cached bitmap when the screen is destroyed.
		lruCache.evictAll();
	}
}
