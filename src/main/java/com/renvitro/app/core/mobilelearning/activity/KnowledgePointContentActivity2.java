/*
 * Lists the knowledge points of one course section and opens the video screen for a tapped point.
 * onCreate creates an empty PointsParser, reads the section from the intent extras, and getData
 * then fills points from KnowledgePointCache before asking the server. The adapter and the click
 * handler read whichever parser the points field holds at that moment. A successful response that
 * differs from the current data replaces it, is saved back to the cache and redraws the list.
 */
package com.renvitro.app.core.mobilelearning.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.renvitro.app.core.mobilelearning.parser.PointsParser;
import com.renvitro.app.core.mobilelearning.util.KnowledgePointCache;
import com.renvitro.app.core.mobilelearning.util.ReturnActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.scut.R;

public class KnowledgePointContentActivity2 extends ReturnActivity {

	TextView sectionTitleName;
	ListView pointListView;
	private int sectionId, sectionIdx, courseId;
	private String sectionTitle;
	private PointListViewAdapter adapter;
	private PointsParser points;
	public static final int VIDEO_MP4 = 1;
	public static final int VIDEO_SWF = 2;
	public static final int VIDEO_UNKNOW = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point);
		initVar();
		initView();
	}

	private void initVar() {
		points = new PointsParser();
	}

	private void initView() {

		sectionTitleName = (TextView) findViewById(R.id.sectionTitleName);
		pointListView = (ListView) findViewById(R.id.pointListView);

		adapter = new PointListViewAdapter();
		pointListView.setAdapter(adapter);
		// Missing int extras default to 0, and a missing sectionTitle shows as "null" in the
		// heading. For example, sectionIdx 3 with the title "Intro" gives "第3节 Intro".
		sectionId = getIntent().getIntExtra("sectionId", 0);
		sectionIdx = getIntent().getIntExtra("sectionIdx", 0);
		sectionTitle = getIntent().getStringExtra("sectionTitle");
		courseId = getIntent().getIntExtra("courseId", 0);
		points.points.clear();
		sectionTitleName.setText("第" + sectionIdx + "节 " + sectionTitle);

		// The adapter is already attached, and the list lays out only after onCreate returns, so
		// points loaded from the cache in getData appear without a notifyDataSetChanged call.
		getData();

		pointListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(KnowledgePointContentActivity2.this,
						VideoPlayActivity2.class);
				// This plain ListView adds no header rows, so position indexes points.points
				// directly. The courseId sent is taken from the point itself, not from the
				// courseId extra.
				intent.putExtra("pointId", points.points.get(position).id);
				intent.putExtra("courseId", points.points.get(position).courseId);
				startActivity(intent);
			}
		});
	}

	private void getData() {
		// The cache entry is keyed by section and by the application's current material id. A null
		// result means nothing is cached yet, and an empty parser is used instead.
		points = KnowledgePointCache.loadPoint(this, sectionId,
				ImuApplication.sInstance.currentMaterialId);
		if (points == null) {
			points = new PointsParser();
		}

		AllNetRequest.getKnowledgePoints(Service.getInstance().getImId() + "",
				courseId, ImuApplication.sInstance.currentMaterialId, sectionId,
				new GetPointsDataListener(), new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						// The toast appears only when nothing came from the cache, so cached
						// points stay on screen with no error message.
						if (points.points.size() == 0) {
							Toast.makeText(
									KnowledgePointContentActivity2.this,
									getResources().getString(
											R.string.responseErrorTips),
									Toast.LENGTH_LONG).show();
						}
					}
				}, PointsParser.class);
	}

	private class GetPointsDataListener implements Response.Listener<PointsParser> {
		@Override
		public void onResponse(PointsParser response) {
			// Replacement depends on PointsParser.equals. A successful response equal to the
			// current data skips both the cache write and the redraw.
			if (response.isSucceed() && !points.equals(response)) {
				points = response;
				KnowledgePointCache.savePoint(
						KnowledgePointContentActivity2.this, sectionId,
						response, ImuApplication.sInstance.currentMaterialId);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private class PointListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count is read from the current points field on every call, so the reassignment
			// in onResponse followed by notifyDataSetChanged shows the new list.
			return points.points.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ((LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.point_item, null);
				holder.pointRead = (ImageView) convertView
						.findViewById(R.id.pointRead);
				holder.pointTitle = (TextView) convertView
						.findViewById(R.id.pointName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each row reads "第", the entitySort, "章 " and then the point name. For example,
			// entitySort 2 with the name "Limits" gives "第2章 Limits".
			holder.pointTitle.setText("第"
					+ points.points.get(position).entitySort + "章 "
					+ points.points.get(position).name);

			return convertView;
		}

	}

	private class ViewHolder {
		ImageView pointRead;
		TextView pointTitle;
	}

}
