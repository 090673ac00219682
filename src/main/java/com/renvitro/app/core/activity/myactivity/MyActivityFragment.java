/*
 * Loads the current login user's activity list with one request and shows it in a pull-to-refresh
 * list, one row per activity with a coloured status label. Tapping a row opens
 * ActivityContentActivity for that item. getData is called from onCreateView, onResume, the
 * pull-down gesture and the retry placeholder. Its response and error listeners never touch views
 * directly; they post a message code to the handler, which updates the list, the progress bar and
 * the empty-view placeholder. Because getData uses pb1, mlv and handler, those must be set up in
 * onCreateView before the first request.
 */
package com.renvitro.app.core.activity.myactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.net.ActivitySettingNetRequest;
import com.renvitro.app.core.parser.ActivityListMap;
import com.renvitro.app.core.parser.ActivityListParser;
import com.renvitro.app.core.utils.EmptyViewUtil;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*活动界面的fragment布局*/
public class MyActivityFragment extends Fragment {
	private Context mContext;
	/**
	 * Replaced as a whole by each non-null response. The adapter reads it directly, so
	 * notifyDataSetChanged must follow any change.
	 */
	private List<ActivityListParser> mList;
	private PullToRefreshListView mlv;
	private AddActivityAdapter mAdapter;
	private final int CHECK = 0;
	private final int ENROLL = 1;
	private final int SIGNED = 2;
	private final int WORK = 3;
	private ProgressBar pb1;
	/**
	 * Message code for a non-null list; the handler also uses 2 for a null list and 3 for a failed
	 * request.
	 */
	public static final int FLUSH = 1;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored here and used by onCreateView's inflate and by getData's placeholder, so both
		// rely on attach having come first.
		mContext = activity;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(mContext, R.layout.fragment_myactivity, null);
		mList = new ArrayList<ActivityListParser>();
		mlv = (PullToRefreshListView) view.findViewById(R.id.lv_activity);
		pb1 = (ProgressBar) view.findViewById(R.id.pr1);
		mAdapter = new AddActivityAdapter();
		mlv.setAdapter(mAdapter);
		// Created before setListener and the first getData, so every path that posts to it finds
		// it set.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Success: refresh rows, hide the progress bar, drop the placeholder and end the
				// pull animation. A non-null but zero-length list also lands here, leaving an
				// empty list with no placeholder.
				case FLUSH:
					mAdapter.notifyDataSetChanged();
					pb1.setVisibility(View.GONE);
					EmptyViewUtil.removeEmptyView(mlv);
					mlv.onRefreshComplete();
					break;
				// Null list: mList was already cleared, so the "no activities" placeholder
				// replaces the loading one.
				case 2:
					pb1.setVisibility(View.GONE);
					mlv.onRefreshComplete();
					EmptyViewUtil.changeEmptyView(mlv, R.id.empty_data, "暂时没有相应活动!", null);
					mAdapter.notifyDataSetChanged();
					break;
				case 3:
					pb1.setVisibility(View.GONE);
					mlv.onRefreshComplete();
				    // Tapping the retry placeholder runs getData again, which puts the loading
				    // placeholder back first.
				    EmptyViewUtil.changeEmptyView(mlv, R.id.load_retry, "轻触屏幕重新加载", new OnClickListener() {
		                @Override
		                public void onClick(View v) {
		                   getData();
		                }
		            });
					break;
				default:
					break;
				}
			}
		};
		setListener();
		// handler must exist before the first reply (delivered on Volley's background thread)
		getData();
		return view;
	}

	Handler handler = null;
	@Override
	public void onResume() {
		super.onResume();
		// On first display onCreateView has already called getData, so two requests go out; each
		// later return to the foreground reloads once.
		getData();
	}
	/**brief:得到新数据*/
	private void getData() {
		// Progress bar and loading placeholder are shown before the request; only the handler's
		// message codes hide them.
		pb1.setVisibility(View.VISIBLE);
		EmptyViewUtil.addEmptyView(mContext,mlv, R.id.loading, "正在加载中...", null);
 
		EmptyViewUtil.setIVNULL(mlv, R.id.loading);
		ActivitySettingNetRequest.getMyActivityList(Service.getInstance().getCurrentLoginUserId(), false, 
				new Response.Listener<ActivityListMap>() {
					@Override
					public void onResponse(ActivityListMap superParser) {
						// Only null counts as "no data"; an empty list takes the success path.
						if (superParser.getActivityList() != null) {
							mList.clear();
							mList = superParser.getActivityList();
							Message msg = new Message();
							msg.what = FLUSH;
							handler.sendMessage(msg);
						}else{
							mList.clear();
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Message msg = new Message();
						msg.what = 3;
						handler.sendMessage(msg);

					}
				});

	}
	/** brief:设置监听器*/
	private void setListener() {
		// Registered on the inner ListView, since the pull-to-refresh wrapper is not the list
		// itself.
		registerForContextMenu(mlv.getRefreshableView());
		mlv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mlv.requestFocus();
				// Returning false lets the list handle the touch normally after taking focus.
				return false;
			}
		});
		mlv.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads the whole list. Pull-up does nothing because this list is
				// fetched in one piece.
				getData();
				System.gc();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});
	}

	private class AddActivityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * getView and the row click index mList by position and never call getItem.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.item_myactivityfragment, null);
				viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				// Captured once, right after inflation and before any setTextColor, so states 3
				// and above can restore it on a recycled row. Without it, a row that showed orange
				// or green would keep that colour.
				viewHolder.defaultTypeColor = viewHolder.tv_type.getTextColors();
				viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				viewHolder.iv_avatar = (MyNetworkImageView) convertView.findViewById(R.id.iv_avatar);
				viewHolder.rl_square = (RelativeLayout) convertView.findViewById(R.id.rl_square);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_content.setText(mList.get(position).getActivity().getName());
			viewHolder.iv_avatar.setShape(MyNetworkImageView.SHAPE_CIRCLE);
			viewHolder.iv_avatar.setImageUrl(mList.get(position).getActivity().getImg_url(), false);
			 
			// Status 0 is "awaiting review" in the app's blue, 1 "enrolled" in orange, 2 "signed
			// in" in green, 3 "manage" and any other value "confirming sign-in", both in the
			// default colour.
			if (mList.get(position).getUserActivity().getState() == 0) {
				viewHolder.tv_type.setText("待审核");
				viewHolder.tv_type.setTextColor(getResources().getColor(R.color.actionbar_blue));
			} else if (mList.get(position).getUserActivity().getState() == 1) {
				viewHolder.tv_type.setText("报名成功");
				viewHolder.tv_type.setTextColor(Color.parseColor("#EE9A49"));
			} else if (mList.get(position).getUserActivity().getState() == 2) {
				viewHolder.tv_type.setText("已签到");
				viewHolder.tv_type.setTextColor(Color.parseColor("#76EE00"));
			} else if(mList.get(position).getUserActivity().getState() == 3){
				viewHolder.tv_type.setText("管理");
				viewHolder.tv_type.setTextColor(viewHolder.defaultTypeColor);
			
			}else{
				viewHolder.tv_type.setText("确认签到中");
				viewHolder.tv_type.setTextColor(viewHolder.defaultTypeColor);
			}
			// Re-set on every bind so a recycled row opens the item at its current position, not
			// the one it first showed.
			viewHolder.rl_square.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) { 
					Intent intent = new Intent(mContext, ActivityContentActivity.class);
					Bundle bundle = new Bundle();
					// The cast fails with ClassCastException at tap time unless the list item type
					// implements Serializable.
					bundle.putSerializable("content", (Serializable) mList.get(position));
					intent.putExtras(bundle);
					// ActivityContentActivity receives the whole item under "content" and the
					// fixed value 2 under "type".
					intent.putExtra("type", 2);
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

	/**
	 * Caches a row's views plus the status label's original colours.
	 */
	private class ViewHolder {
		private RelativeLayout rl_square;
		private MyNetworkImageView iv_avatar;
		private TextView tv_type;
		private TextView tv_content;
		private ColorStateList defaultTypeColor;
	}
}
