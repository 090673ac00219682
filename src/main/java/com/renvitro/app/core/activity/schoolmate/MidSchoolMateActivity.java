/*
 * Shows a pull-to-refresh list of people fetched by NearbyPeopleRequest.getTownman with category
 * value 2, and opens a person's profile when a row is tapped. onCreate builds the list and adapter
 * around one shared TownmanParser, loads once, then wires the tap and pull listeners. Every later
 * load, from a pull or a retry tap, goes back through getData. Each response replaces the shared
 * parser's user list in place, so the adapter, which holds that same object, shows the new rows
 * after notifyDataSetChanged.
 */
package com.renvitro.app.core.activity.schoolmate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.activity.setting.OtherPersonalData_OthersShow;
import com.renvitro.app.core.adapter.TownmanAdapter;
import com.renvitro.app.core.net.NearbyPeopleRequest;
import com.renvitro.app.core.parser.TownmanParser;
import com.renvitro.app.core.utils.EmptyViewUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MidSchoolMateActivity extends ReturnActivity implements AdapterView.OnItemClickListener {
	private PullToRefreshListView listView;
	private TownmanParser data;
	private TownmanAdapter adapter;
	/**
	 * Category value sent to getTownman; TownmanActivity sends 1 through the same request and
	 * layout.
	 */
	private static final int MID_SCHOOLMATE = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_townman_lv);
		setTitle("中学校友");
		initVar();
		getData();
		setListener();
	}

	private void initVar() {
		data = new TownmanParser();
		listView = (PullToRefreshListView) findViewById(R.id.nearby);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		adapter = new TownmanAdapter(this, listView.getRefreshableView(), data);
		listView.setAdapter(adapter);
	}

	private void getData() {
		// Shows the loading placeholder before every request, including pulls and retry taps, so
		// each reload visibly starts over.
		EmptyViewUtil.addEmptyView(this, listView, R.id.loading, "正在加载中...", null);
		NearbyPeopleRequest.getTownman(MID_SCHOOLMATE, true, new Response.Listener<TownmanParser>() {
			@Override
			public void onResponse(TownmanParser response) {
				if (response.isSucceed()) {
					if (response.users == null || response.users.isEmpty()) {
						EmptyViewUtil.changeEmptyView(listView, R.id.empty_data, "暂时没有中学校友信息，\n敬请期待", null);
					}
					// The list is cleared even on an empty result, so rows from an earlier load do
					// not stay behind the empty-data message.
					data.users.clear();
					if (response.users != null) {
						data.users.addAll(response.users);
					}
					adapter.notifyDataSetChanged();
				} else {
					// A server-reported failure leaves the current rows in place and offers a tap
					// that reruns getData.
					EmptyViewUtil.changeEmptyView(listView, R.id.load_retry, "轻触屏幕重新加载", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getData();
						}
					});
				}
				// Runs on success and on server failure, and the error listener does the same, so
				// the pull indicator always stops whether the load came from a pull or from
				// onCreate.
				listView.onRefreshComplete();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				EmptyViewUtil.changeEmptyView(listView, R.id.load_retry, "轻触屏幕重新加载", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getData();
					}
				});
				listView.onRefreshComplete();
			}
		});
	}

	private void setListener() {
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getData();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, OtherPersonalData_OthersShow.class);
		// Subtracts one because the refresh list counts its header row at position 0; tapping the
		// first person gives position 1 and reads users index 0.
		intent.putExtra("userId", String.valueOf(data.users.get(position - 1).userId));
		startActivity(intent);
	}

}
