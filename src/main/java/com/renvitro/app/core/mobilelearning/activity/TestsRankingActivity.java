/*
 * Shows a course's ranking of users, fetched once when the activity is created. getData turns on
 * the busy state and requests the ranking. The response listener swaps the prominent field for the
 * returned parser, whose users list the adapter reads for its count and its rows. The busy state
 * ends in either the response listener or the error callback.
 */
package com.renvitro.app.core.mobilelearning.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.mobilelearning.net.AllNetRequest;
import com.renvitro.app.core.mobilelearning.parser.ProminentParser;
import com.renvitro.app.core.mobilelearning.util.ReturnActivity;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.scut.R;

/**
 * 测试榜
 * 
 */
public class TestsRankingActivity extends ReturnActivity {

	private int courseId;

	private ListView listView;
	private ListViewAdapter listViewAdapter;

	/**
	 * initVar sets this to a placeholder parser before the adapter is attached, and the adapter
	 * reads it until a successful non-empty response replaces it.
	 */
	private ProminentParser prominent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testsranking);

		courseId = getIntent().getIntExtra("courseId", -1);

		initVar();
		initView();

		getData();
	}

	private void initVar() {
		prominent = new ProminentParser();
	}

	private void initView() {
		
		setTitle("测试榜");
		
		listView = (ListView) findViewById(R.id.testsRankingListView);
		listViewAdapter = new ListViewAdapter();
		listView.setAdapter(listViewAdapter);
	}

	private void getData() {
		inBusy();
		AllNetRequest.WindCloudBillboard(
				"" + Service.getInstance().getImId(), courseId,
				new GetDataListener(), new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Toast.makeText(getApplicationContext(),
								R.string.responseErrorTips, Toast.LENGTH_SHORT)
								.show();

						volleyError.printStackTrace();

						outBusy();
					}

				}, ProminentParser.class);
	}

	private class GetDataListener implements Response.Listener<ProminentParser> {

		@Override
		public void onResponse(ProminentParser prominentParser) {

			if (prominentParser.isSucceed()) {
				// An empty result shows the empty state and keeps the current parser, so the
				// adapter goes on showing whatever it held before (at first, the placeholder).
				if (prominentParser.users.size() == 0) {
					inEmpty();
				} else {

					outEmpty();

					// The whole parser object is replaced rather than merged, and
					// notifyDataSetChanged makes the list re-read the new users list.
					prominent = prominentParser;

					listViewAdapter.notifyDataSetChanged();
				}
			} else {
				// On a failed response the server's info text is shown and the list is left as it
				// was.
				Toast.makeText(getApplicationContext(), prominentParser.info,
						Toast.LENGTH_SHORT).show();
			}

			// Reached for every response outcome, so the busy state set in getData always ends
			// once a response arrives.
			outBusy();
		}

	}

	/**
	 * Holds a row's three text views and avatar view in the row's tag, so recycled rows skip the
	 * findViewById lookups.
	 */
	private class ViewHolder {

		private TextView classs;
		private TextView name;
		private TextView passCount;
		private MyNetworkImageView headImg;
	}

	private class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return prominent.users.size();
		}

		@Override
		public Object getItem(int position) {
			return prominent.users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.testrankinglistviewitem, null);
				viewHolder = new ViewHolder();
				viewHolder.classs = (TextView) convertView
						.findViewById(R.id.testsRankingListViewItemClass);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.testsRankingListViewItemName);
				viewHolder.passCount = (TextView) convertView
						.findViewById(R.id.testsRankingListViewItemPassCount);
				viewHolder.headImg = (MyNetworkImageView) convertView
						.findViewById(R.id.testsRankingListViewItemHead);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ProminentParser.User user = prominent.users.get(position);
			viewHolder.classs.setText(user.getUnit());
			viewHolder.name.setText(user.getUname());
			viewHolder.passCount.setText(user.getCount() + "");

			// With a photo path, the avatar is drawn as a circle, the default image is shown while
			// loading, and the path is expanded to a full URL by NetImg.addDomain. Without a path,
			// a null URL is set so a recycled row does not keep the previous user's photo.
			if (user.getUphoto() != null) {
				viewHolder.headImg.setDefaultImageResId(R.drawable.im_avatar_default);
				viewHolder.headImg.setShape(MyNetworkImageView.SHAPE_CIRCLE);
				viewHolder.headImg.setImageUrl(NetImg.addDomain(user.getUphoto()), true);
			} else {
				viewHolder.headImg.setDefaultImageResId(R.drawable.im_avatar_default);
				viewHolder.headImg.setImageUrl(null, true);
			}

			return convertView;
		}

	}
}
