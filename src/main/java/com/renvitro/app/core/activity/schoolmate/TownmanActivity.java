/*
 * Shows a pull-to-refresh list of people fetched by NearbyPeopleRequest.getTownman with category
 * value 1, and opens a tapped person's profile. One TownmanParser is shared with the adapter.
 * getData replaces its user list in place and calls notifyDataSetChanged, so the adapter never
 * needs a new data object. onCreate loads once before the listeners are set, and later loads come
 * from a pull or a retry tap, both through getData.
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
import com.renvitro.app.core.utils.SetActionbarColor;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class TownmanActivity extends ReturnActivity implements AdapterView.OnItemClickListener {
	private PullToRefreshListView listView;
	private TownmanParser data;
	private TownmanAdapter adapter;
	/**
	 * Category value for getTownman; MidSchoolMateActivity uses 2 with the same request and
	 * layout.
	 */
	private static final int TOWNMAN = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_townman_lv);
		SetActionbarColor.setColor(this);
		setTitle("老乡");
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
		// Re-adds the loading placeholder on every call, so each pull or retry starts from a
		// loading message.
		EmptyViewUtil.addEmptyView(this, listView, R.id.loading, "正在加载中...", null);
		NearbyPeopleRequest.getTownman(TOWNMAN, true, new Response.Listener<TownmanParser>() {
			@Override
			public void onResponse(TownmanParser response) {
				if (response.isSucceed()) {
					// On an empty success the empty-data message is set, and the list is still
					// cleared below so no old rows remain.
					if (response.users == null || response.users.isEmpty()) {
						EmptyViewUtil.changeEmptyView(listView, R.id.empty_data, "暂时没有老乡信息，\n敬请期待", null);
					}
					data.users.clear();
					if (response.users != null) {
						data.users.addAll(response.users);
					}
					adapter.notifyDataSetChanged();
				} else {
					// A server-reported failure keeps the current rows and offers a tap that
					// reloads through getData.
					EmptyViewUtil.changeEmptyView(listView, R.id.load_retry, "轻触屏幕重新加载", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getData();
						}
					});
				}
				// Ends the pull indicator on success and on server failure; the error listener
				// does the same for network errors.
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
		// Minus one skips the refresh list's header row at position 0, so position 1 maps to users
		// index 0.
		intent.putExtra("userId", String.valueOf(data.users.get(position - 1).userId));
		startActivity(intent);
	}

}
