/*
 * Gets the device location from the Baidu LocationClient, then loads people near those coordinates
 * into a pull-to-refresh list and opens a profile on tap. Control runs from getLocation to
 * onReceiveLocation, which stores longitude and latitude in fields, and then to getData, which
 * sends them to getNearbyPeople. Pulls, retry taps and the dialog's retry button all restart at
 * getLocation, so each reload uses a fresh fix. The client is started in initVar, configured in
 * setLocationOption and stopped in onDestroy.
 */
package com.renvitro.app.core.activity.schoolmate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.activity.setting.OtherPersonalData_OthersShow;
import com.renvitro.app.core.adapter.NearbyPeopleAdapter;
import com.renvitro.app.core.net.NearbyPeopleRequest;
import com.renvitro.app.core.parser.NearbyPeopleParser;
import com.renvitro.app.core.utils.EmptyViewUtil;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class NearbyPeopleActivity extends ReturnActivity implements AdapterView.OnItemClickListener, BDLocationListener {
	private PullToRefreshListView listView;
	private NearbyPeopleParser data;
	private NearbyPeopleAdapter adapter;
	private LocationClient client;
	/**
	 * Written only by onReceiveLocation and read by getData; both stay 0.0 until the first usable
	 * fix arrives.
	 */
	private double longitude;
	private double latitude;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_townman_lv);
		SetActionbarColor.setColor(this);
		setTitle("附近校友");
		initVar();
		setLocationOption();
		getLocation();
		setListener();
	}

	private void initVar() {
		data = new NearbyPeopleParser();
		listView = (PullToRefreshListView) findViewById(R.id.nearby);
		adapter = new NearbyPeopleAdapter(this, listView.getRefreshableView(), data);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setAdapter(adapter);

		// Started here, before setLocationOption applies its options and before getLocation makes
		// the first requestLocation call.
		client = new LocationClient(getApplicationContext());
		client.registerLocationListener(this);
		client.start();
	}

	private void getData() {
		// Edits the placeholder that getLocation added instead of adding a new one, so getData
		// depends on getLocation having run first.
		EmptyViewUtil.editEmptyView(listView, R.id.loading, "正在加载中...");
		NearbyPeopleRequest.getNearbyPeople(longitude, latitude, 1, true, new Response.Listener<NearbyPeopleParser>() {
			@Override
			public void onResponse(NearbyPeopleParser response) {
				// On a server-reported failure, a dialog titled with response.info appears and the
				// list keeps whatever rows it already had.
				if (response.isSucceed()) {
					if (response.users == null || response.users.isEmpty()) {
						// Clears before showing the empty-data message, so results from a previous
						// location do not remain on screen.
						data.users.clear();
						adapter.notifyDataSetChanged();
						EmptyViewUtil.changeEmptyView(listView, R.id.empty_data, "暂时没有附近校友信息，\n敬请期待", null);
					} else {
						data.users.clear();
						data.users.addAll(response.users);
						adapter.notifyDataSetChanged();
					}
				} else
					retry(response.info);
				listView.onRefreshComplete();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				EmptyViewUtil.changeEmptyView(listView, R.id.load_retry, "轻触屏幕重新加载", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A network error restarts from the location step rather than from
						// getData, so the retry sends new coordinates.
						getLocation();
					}
				});
				listView.onRefreshComplete();
			}
		});
	}
	
	private void getLocation() {
		EmptyViewUtil.addEmptyView(this, listView, R.id.loading, "正在获取地理位置...", null);
		client.requestLocation();
	}

	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// "bd09ll" requests latitude and longitude in Baidu's BD-09 coordinate system, which
		// getData sends on unchanged.
		option.setCoorType("bd09ll");
		option.setPriority(2);
		client.setLocOption(option);
	}

	private void setListener() {
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getLocation();
			}
		});
	}

	@Override
	public void onReceivePoi(BDLocation bdlocation) {

	}

	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		// A null result, or one at exactly 0,0, counts as no fix: the retry placeholder is shown
		// and no request is sent.
		if (bdLocation == null || (bdLocation.getLongitude() == 0 && bdLocation.getLatitude() == 0)) {
			Log.e("TAG", "获取地理位置失败");
			EmptyViewUtil.changeEmptyView(listView, R.id.load_retry, "轻触屏幕重新加载", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getLocation();
				}
			});
			return;
		}
		// The switch has only a default branch, so every location type is accepted the same way.
		switch (bdLocation.getLocType()) {
		default:
			longitude = bdLocation.getLongitude();
			latitude = bdLocation.getLatitude();
			getData();
			break;
		}
	}

	private void retry(String info) {
		new AlertDialog.Builder(this).setTitle(info).setPositiveButton("重试", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getLocation();
			}
		}).setNegativeButton("取消", null).show();
	}

	@Override
	protected void onDestroy() {
		// Stops the client that initVar started and drops the placeholder before the base class
		// tears down.
		client.stop();
		EmptyViewUtil.removeEmptyView(listView);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, OtherPersonalData_OthersShow.class);
		// Same header offset as the other lists: position 1 is the first person, at users index 0.
		intent.putExtra("userId", String.valueOf(data.users.get(position - 1).userId));
		startActivity(intent);
	}

}
