/*
 * Lists the user's saved knowledge points for one course in a pull-to-refresh list that pages
 * through the server 35 items at a time. onCreate reads courseId from the intent, builds the list
 * with a header showing saved and total counts, and fetches page 1. Pulling down reloads page 1
 * and replaces the rows; pulling up appends the next page. The rows live in the
 * favouritePointVOList of one long-lived KnowledgePointCollectParser, which the adapter, the click
 * listener and the handler all read. Each row's collect button asks the server to remove that
 * saved point, and on success posts a message so the handler drops the row and lowers the count.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.mobilelearning.net.AllNetRequest;
import com.renvitro.app.core.mobilelearning.parser.KnowledgePointCollectParser;
import com.renvitro.app.core.mobilelearning.parser.SuperParser;
import com.renvitro.app.core.mobilelearning.util.ReturnActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.scut.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each fetch is bracketed by ReturnActivity's busy state: inBusy runs once before the first
 * request, and both the success and error listeners of every request call outBusy.
 */
public class MyCollectActivity extends ReturnActivity {
	public static final int REFRESH_COMPLETE = 1;
	public static final int DELETECOLLECTION = 2;
	public PullToRefreshListView listView;
	private ListViewAdapter listViewAdapter;
	/**
	 * Page last requested: starts at 1, is reset to 1 on pull-down, is raised by one on pull-up,
	 * and is lowered again if that pull-up request fails.
	 */
	private int pageNo = 1;
	/**
	 * Items per page, and also the step the pull-up check uses to decide whether a further page
	 * may exist.
	 */
	private int pageSize = 35;
	/**
	 * Set before each request; GetCollectListener clears the rows first only when true, and the
	 * error listener rolls pageNo back only when false.
	 */
	private boolean pullDownFlag = true; // 上拉刷新或者下拉刷新：true:下拉 false:上拉

	/**
	 * Only its list is used, and this object is assigned once in initVar, so the adapter and the
	 * handler always work on the same list.
	 */
	private KnowledgePointCollectParser knowledgePointCollect;
	private View view;
	private ImageView imgHeader;
	private TextView collectPointNumber;
	private TextView collectPointTotalNumber;
	private TextView tv_noCollection;// 没有收藏
	private int courseId;
	private ArrayList<Integer> delCollectList;

	/**
	 * Runs on the main thread. DELETECOLLECTION removes the row holding the item sent with the
	 * message, if still listed. It then lowers the header count by parsing the count's own displayed text and
	 * subtracting one.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Posted from onPullUpToRefresh instead of calling onRefreshComplete there, so it runs
			// after that callback has returned.
			case REFRESH_COMPLETE:
				listView.onRefreshComplete();
				break;
			case DELETECOLLECTION:
				// Finding the item by object rather than by position keeps the right row after
				// earlier removals have shifted indexes, and skips an item no longer listed, e.g.
				// one dropped by a pull-down reload.
				if (listViewAdapter != null
						&& knowledgePointCollect.favouritePointVOList.indexOf(msg.obj) >= 0) {
					int position = knowledgePointCollect.favouritePointVOList.indexOf(msg.obj);
					knowledgePointCollect.favouritePointVOList.remove(position);
					// Example: a header showing 5 becomes 4; the count is only lowered locally
					// until the next page reply resets it.
					collectPointNumber.setText((Integer
							.valueOf(collectPointNumber.getText().toString()) - 1)
							+ "");
					// When the last saved point is removed, the empty-state label takes the
					// header's place.
					if (Integer.valueOf(collectPointNumber.getText().toString()) == 0) {// 取消全部收藏后
						tv_noCollection.setVisibility(View.VISIBLE);
						view.setVisibility(View.GONE);
						listViewAdapter.notifyDataSetChanged();
					}
					Toast.makeText(MyCollectActivity.this, "收藏取消成功~么么哒",
							Toast.LENGTH_SHORT).show();
					listViewAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycollect);
		// -1 is used when the caller passes no courseId, and it is sent to the server unchanged.
		courseId = getIntent().getIntExtra("courseId", -1);
		// initVar must run before initView because setting the adapter makes it read
		// favouritePointVOList; inBusy comes before the request because the listeners call
		// outBusy.
		initVar();
		initView();
		setListener();
		inBusy();
		getData(pageNo);
	}

	private void initVar() {
		knowledgePointCollect = new KnowledgePointCollectParser();
		delCollectList = new ArrayList<Integer>();
	}

	private void initView() {
		setTitle("我的收藏");
		listView = (PullToRefreshListView) findViewById(R.id.myCollectListView);
		listViewHeader();
		// listViewHeader must have run so view exists here; the header is added before setAdapter
		// because older ListView versions reject headers added after an adapter is set.
		listView.getRefreshableView().addHeaderView(view);
		listViewAdapter = new ListViewAdapter();
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setAdapter(listViewAdapter);
		tv_noCollection = (TextView) findViewById(R.id.tv_noCollection);
	}

	private void listViewHeader() {
		view = View.inflate(MyCollectActivity.this, R.layout.mycollect_header,
				null);
		imgHeader = (ImageView) view.findViewById(R.id.imgHeader);
		imgHeader.setImageResource(R.drawable.my_collect);
		collectPointNumber = (TextView) view.findViewById(R.id.pointNumber);
		collectPointTotalNumber = (TextView) view
				.findViewById(R.id.pointTotalNumber);
		// Kept hidden until the first non-empty page arrives.
		view.setVisibility(View.GONE);
	}

	private void setListener() {
		registerForContextMenu(listView.getRefreshableView());
		// Takes focus on touch and returns false, so the event still reaches the list for
		// scrolling and pulling.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				listView.requestFocus();
				return false;
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			// 下拉
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pullDownFlag = true;
				pageNo = 1;
				getData(pageNo);
			}

			// 上拉
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A next page is requested only when the list holds a whole number of full pages:
				// 35 or 70 rows trigger a request, while 20 rows, or 69 after a removal, show the
				// no-more toast and end the refresh.
				if (knowledgePointCollect.favouritePointVOList.size() >= pageSize
						&& knowledgePointCollect.favouritePointVOList.size()
								% pageSize == 0) {
					pullDownFlag = false;
					pageNo++;
					getData(pageNo);
				} else {
					Toast.makeText(MyCollectActivity.this,
							getString(R.string.no_more), Toast.LENGTH_SHORT)
							.show();
					handler.obtainMessage(REFRESH_COMPLETE).sendToTarget();
				}
			}

		});
		listView.setOnItemClickListener(new ListViewOnItemClickListener());
	}

	/**
	 * The parameter shadows the field, so the error listener reaches the field as
	 * MyCollectActivity.this.pageNo.
	 */
	private void getData(int pageNo) {
		AllNetRequest.GetKnowledgePointCollectList(courseId, pageNo, pageSize,
				new GetCollectListener(), new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Toast.makeText(getApplicationContext(),
								R.string.responseErrorTips, Toast.LENGTH_SHORT)
								.show();
						volleyError.printStackTrace();
						// A failed pull-up rolls back its increment, so the next pull-up asks for
						// the same page; pull-down always asks for page 1 and needs no rollback.
						if (!pullDownFlag) {
							MyCollectActivity.this.pageNo--;
						}
						listView.onRefreshComplete();
						outBusy();
					}
				}, KnowledgePointCollectParser.class);
	}

	// 获取收藏点列表
	private class GetCollectListener implements
			Response.Listener<KnowledgePointCollectParser> {
		@Override
		public void onResponse(KnowledgePointCollectParser parser) {
			// On a failed result the rows stay as they were, but the refresh indicator and busy
			// state are still cleared below.
			if (parser.isSucceed()) {
				if (pullDownFlag) {
					// Pull-down replaces the list, so the old rows are cleared before the new page
					// is appended.
					knowledgePointCollect.favouritePointVOList.clear();
					listViewAdapter.notifyDataSetChanged();
				}
				if ((parser.favouritePointVOList != null)
						&& parser.favouritePointVOList.size() != 0) {
					knowledgePointCollect.favouritePointVOList
							.addAll(parser.favouritePointVOList);
					listViewAdapter.notifyDataSetChanged();
					// Both counts come from the server with each page, so they override any local
					// decrements made by the handler.
					collectPointNumber.setText(parser.pointFavouriteNumber + "");
					collectPointTotalNumber.setText(parser.pointTotalNumber
							+ "个知识点");
					view.setVisibility(View.VISIBLE);
				} else {
					// An empty page with a server count of zero means nothing is saved; otherwise
					// the list has simply run past its end.
					if (parser.pointFavouriteNumber == 0) {
						tv_noCollection.setVisibility(View.VISIBLE);
					} else {
						Toast.makeText(MyCollectActivity.this,
								getString(R.string.no_more), Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
			listView.onRefreshComplete();
			outBusy();
		}

	};

	// 点击效果
	private class ListViewOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i,
				long l) {
			// The id comes from getItemId, which returns the data index, so no header offset is
			// needed; header rows report -1 and are ignored.
			if (l != -1
					&& knowledgePointCollect.favouritePointVOList != null) {
				KnowledgePointCollectParser.KnowledgePoints collect = knowledgePointCollect.favouritePointVOList
						.get((int) l);
				Intent intent = new Intent(MyCollectActivity.this,
						VideoPlayActivity2.class);
				intent.putExtra("pointId", collect.pointId);
				intent.putExtra("courseId", courseId);
				intent.putExtra("sectionId", collect.sectionId);
				intent.putExtra("chapterIdx", collect.chapterIdx);
				intent.putExtra("sectionIdx", collect.sectionIdx);
				intent.putExtra("sectionTitle", collect.sectionTitle);
				// Sends one less than the number shown in the row title, e.g. a row titled 1.2.3
				// sends 2.
				intent.putExtra("videoPointIdx", collect.videoPointIdx - 1);
				startActivity(intent);
			}
		}

	}

	// 展示listview界面
	private class ListViewAdapter extends BaseAdapter {
		private final int MAX = 3;
		SimpleDateFormat dateformat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		HashMap<Integer, Integer> linesMap = new HashMap<Integer, Integer>();
		ArrayList<Integer> foldList = new ArrayList<Integer>();

		@Override
		public int getCount() {
			return knowledgePointCollect.favouritePointVOList.size();
		}

		@Override
		public Object getItem(int i) {
			return knowledgePointCollect.favouritePointVOList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		private class ViewHolder {
			private TextView title;
			private TextView time;
			private ImageView collect;
			private ImageView collectNow;
			private TextView content;
			private TextView fold;
			private TextView line1;
			private TextView line2;
			private FrameLayout layoutCollect;
			private TextView tv_tips;//提示用户笔记使用
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			// The item is fetched by position on every bind, recycled views included, so each row
			// shows and acts on its current item.
			final KnowledgePointCollectParser.KnowledgePoints collect = knowledgePointCollect.favouritePointVOList
					.get(position);
			final ViewHolder holder;
			// Rows are inflated once and then reused; the holder keeps the looked-up child views
			// in the row's tag.
			if (view == null) {
				view = View.inflate(getApplicationContext(),
						R.layout.mycollect_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) view.findViewById(R.id.collectTitle);
				holder.time = (TextView) view.findViewById(R.id.collectTime);
				holder.collect = (ImageView) view.findViewById(R.id.imgCollect);
				holder.collectNow = (ImageView) view
						.findViewById(R.id.collectNow);
				holder.line1 = (TextView) view.findViewById(R.id.txtLine1);
				holder.line2 = (TextView) view.findViewById(R.id.txtLine2);
				holder.layoutCollect = (FrameLayout) view
						.findViewById(R.id.layoutCollect);
				holder.tv_tips = (TextView) view.findViewById(R.id.tv_tips);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			final ArrayList<Integer> noteList = new ArrayList<Integer>();
			// Example: chapter 2, section 3, point 1 named Intro reads "2.3.1 Intro".
			holder.title.setText(collect.chapterIdx + "." + collect.sectionIdx
					+ "." + collect.videoPointIdx + " " + collect.pointName);
			if (collect.gmtCreated != null) {
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(dateformat.format(collect.gmtCreated));
			} else {
				holder.time.setVisibility(View.GONE);
			}
			// 这项是点击收藏时点击分享时将第一项的up滑条隐藏
			if (position == 0) {
				// INVISIBLE rather than GONE keeps the row's layout unchanged while the connector
				// line is hidden.
				holder.line1.setVisibility(View.INVISIBLE);
			} else {
				holder.line1.setVisibility(View.VISIBLE);
			}
			// 收藏时的最后一项，down滑条隐藏
			if (position == (knowledgePointCollect.favouritePointVOList.size() - 1)) {
				holder.line2.setVisibility(View.INVISIBLE);
			} else {
				holder.line2.setVisibility(View.VISIBLE);
			}
			// The note line appears only for a non-null, non-empty description.
			if(collect.favouriteDesc!=null&&collect.favouriteDesc.length()>0){
				holder.tv_tips.setText(collect.favouriteDesc);
				holder.tv_tips.setVisibility(View.VISIBLE);
			} else {
				holder.tv_tips.setVisibility(View.GONE);
			}
			// A new listener is set on each bind so that it captures this row's item and holder,
			// replacing the listener set for the row's previous item.
			holder.layoutCollect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disabled while the request is in flight so repeated taps cannot send
					// duplicate removals; both listeners enable it again.
					holder.layoutCollect.setEnabled(false);

					AllNetRequest.RemoveKnowledgePointCollect(
							Service.getInstance().getImId() + "", collect.id
									+ "", new Response.Listener<SuperParser>() {
								@Override
								public void onResponse(
										SuperParser RemoveCollectParser) {
									if (RemoveCollectParser.isSucceed()) {
										// The message carries the item itself, which the handler
										// looks up by reference.
										Message msg = new Message();
										msg.what = DELETECOLLECTION;
										msg.obj = collect;
										Bundle bd = new Bundle();
										bd.putInt("position", position);
										msg.setData(bd);
										handler.sendMessage(msg);
									} else {
										// A server-side failure shows its info text and leaves the
										// row in place.
										Toast.makeText(
												getApplicationContext(),
												"取消收藏失败，"
														+ RemoveCollectParser.info,
												Toast.LENGTH_SHORT).show();
									}
									holder.layoutCollect.setEnabled(true);
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(
										VolleyError volleyError) {
									Toast.makeText(getApplicationContext(),
											R.string.responseErrorTips,
											Toast.LENGTH_SHORT).show();
									holder.layoutCollect.setEnabled(true);
								}
							}, SuperParser.class);
				}
			});
			return view;
		}
	}
}
