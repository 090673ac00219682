/*
 * Shows a course's test results as a paged, pull-to-refresh list filtered by test type. On
 * creation it requests the course's test types, makes the first type current and adds one
 * title-menu item per type, then loads the first page of results for that type. The refresh,
 * next-page and menu handlers each reset or advance pageNo and then call getTestResultsData.
 * Loaded pages pile up in testInfo.test, which the adapter reads directly, so that list must be
 * cleared before page 1 is requested again. The busy state is turned on once in getTypeData and
 * turned off by whichever response or error ends the chain.
 */
package com.renvitro.app.core.mobilelearning.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.mobilelearning.net.AllNetRequest;
import com.renvitro.app.core.mobilelearning.parser.TestInfoParser;
import com.renvitro.app.core.mobilelearning.parser.TestTypeParser;
import com.renvitro.app.core.mobilelearning.util.ReturnActivity;
import com.renvitro.app.core.mobilelearning.util.ReturnMenuItem;
import com.renvitro.app.core.mobilelearning.view.RefreshNextListView;
import com.renvitro.app.core.mobilelearning.view.RefreshableView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.scut.R;

import java.text.SimpleDateFormat;

/**
 * 测试结果
 * 
 */
public class TestResultsActivity extends ReturnActivity {

	/**
	 * Read from the launching intent, or -1 when the extra is missing; it is passed unchanged to
	 * both requests.
	 */
	private int courseId;

	private RefreshNextListView refreshNextListView;
	private View footView;
	private ListViewAdapter listViewAdapter;

	private TestTypeParser testType;
	private TestInfoParser testInfo;

	/**
	 * -1 means no type is chosen yet; getTestResultsData then skips the request and only ends the
	 * refresh and busy states.
	 */
	private int currentTestType = -1;
	private int pageSize = 15;
	/**
	 * One-based page counter; canNext allows another load only while pageNo < totalPage, e.g.
	 * pageNo 2 and totalPage 3 permits exactly one more page.
	 */
	private int pageNo = 1;
	/**
	 * Starts at 0, so next-page loading is refused until a results response sets it.
	 */
	private int totalPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testresults);

		courseId = getIntent().getIntExtra("courseId", -1);

		initVar();
		initView();

		getTypeData();
	}

	private void initVar() {
		testType = new TestTypeParser();
		testInfo = new TestInfoParser();
	}

	private void initView() {
		setTitle("测试结果");
		
		refreshNextListView = (RefreshNextListView) findViewById(R.id.RefreshNextListView);
		refreshNextListView
				.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {

					@Override
					public void onRefresh() {

						// Clearing before resetting to page 1 stops the refreshed rows from being
						// appended after the old ones.
						testInfo.test.clear();
						pageNo = 1;
						getTestResultsData();
					}
				});
		refreshNextListView
				.setOnNextListener(new RefreshNextListView.OnNextListener() {

					@Override
					public boolean canNext() {

						return pageNo < totalPage;
					}

					@Override
					public void onNext() {

						// Advanced before the request is sent; the error handler steps it back if
						// that load fails.
						pageNo++;
						getTestResultsData();
					}
				});
		listViewAdapter = new ListViewAdapter();
		refreshNextListView.getListView().setAdapter(listViewAdapter);

		footView = View.inflate(this, R.layout.refresh_view_foot, null);

	}

	/**
	 * On success the busy state stays on here; the results listener, error handler or
	 * getTestResultsData (when no type is available) clears it.
	 */
	private void getTypeData() {

		inBusy();
		AllNetRequest.TestType("" + Service.getInstance().getImId(), courseId,
				new getTypeDataListener(), new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Toast.makeText(getApplicationContext(),
								R.string.responseErrorTips, Toast.LENGTH_SHORT)
								.show();

						outBusy();

					}

				}, TestTypeParser.class);
	}

	private void showTypeData() {

		// With an empty type list currentTestType stays -1 and no menu items are added, so the
		// later getTestResultsData call only clears the refresh and busy states.
		if (testType.testType.size() > 0) {
			currentTestType = testType.testType.get(0).getTypeId();
			setTitle(testType.testType.get(0).getTypeName());
		}
		for (final TestTypeParser.Type type : testType.testType) {

			addTitleItem(new ReturnMenuItem(this).show(1)
					.setTitle(type.getTypeName())
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Switching type discards the loaded rows and restarts from page 1, so
							// rows of different types are never mixed.
							currentTestType = type.getTypeId();

							testInfo.test.clear();
							setTitle(type.getTypeName());
							
							pageNo = 1;
							getTestResultsData();

							dismissTitle();
						}
					}));
		}
	}

	private void getTestResultsData() {

		if (currentTestType != -1) {

			AllNetRequest.TestInfo("" + Service.getInstance().getImId(),
					courseId, currentTestType, pageSize, pageNo,
					new getTestResultsDataListener(), new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							Toast.makeText(getApplicationContext(),
									R.string.responseErrorTips,
									Toast.LENGTH_SHORT).show();

							refreshNextListView.finishRefresh();

							// roll back the page that failed to load
							if (refreshNextListView.gettingNext) {
								pageNo--;
								refreshNextListView.finishNext();
							}

							outBusy();
						}
					}, TestInfoParser.class);

		} else {
			refreshNextListView.finishRefresh();
			outBusy();
		}
	}

	private class getTypeDataListener implements Response.Listener<TestTypeParser> {

		@Override
		public void onResponse(TestTypeParser testTypeParser) {

			// A failed type response starts no further request, so the busy state has to be
			// cleared here.
			if (testTypeParser.isSucceed()) {
				testType = testTypeParser;

				showTypeData();

				getTestResultsData();
			} else {
				outBusy();
			}

		}
	}

	private class getTestResultsDataListener implements Response.Listener<TestInfoParser> {

		@Override
		public void onResponse(TestInfoParser testInfoParser) {

			if (testInfoParser.isSucceed()) {

				// An empty first page shows the empty state while still storing totalPage, so
				// canNext stays false. An empty later page takes the else branch and appends
				// nothing.
				if (testInfoParser.test.size() == 0 && pageNo == 1) {
					totalPage = testInfoParser.totalPage;
					listViewAdapter.notifyDataSetChanged();
					inEmpty();
				} else {

					// Pages are appended in arrival order; refresh and type switches clear the
					// list first, so after loading pages 1 and 2 the list holds up to 30 rows.
					testInfo.test.addAll(testInfoParser.test);

					totalPage = testInfoParser.totalPage;

					listViewAdapter.notifyDataSetChanged();

					outEmpty();
				}

			} else {
				Toast.makeText(getApplicationContext(), testInfoParser.info,
						Toast.LENGTH_SHORT).show();

			}

			// Both finish calls run whatever started the request, whether it was a refresh, a
			// next-page load or the initial load.
			refreshNextListView.finishRefresh();
			refreshNextListView.finishNext();
			outBusy();
		}

	}

	/**
	 * Caches a row's four text views in the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	private class ViewHolder {

		private TextView testName;
		private TextView testDate;
		private TextView testResultScore;
		private TextView testResult;

	}

	private class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return testInfo.test.size();
		}

		@Override
		public Object getItem(int position) {
			return testInfo.test.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ViewHolder viewHolder;
			// A null convertView means no row is available for reuse: inflate one and attach a new
			// holder; otherwise reuse the holder stored in the tag.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.testresultslistviewitem, null);
				viewHolder = new ViewHolder();
				viewHolder.testName = (TextView) convertView
						.findViewById(R.id.testResultsListViewItemName);
				viewHolder.testDate = (TextView) convertView
						.findViewById(R.id.testResultsListViewItemTime);
				viewHolder.testResultScore = (TextView) convertView
						.findViewById(R.id.testResultsListViewItemScore);
				viewHolder.testResult = (TextView) convertView
						.findViewById(R.id.testResultsListViewItemPass);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			TestInfoParser.Info info = testInfo.test.get(position);

			// Builds the row title from the chapter index and test name, e.g. chIdx 3 and name
			// "Quiz" give "第3章 Quiz".
			viewHolder.testName.setText("第" + info.getChIdx() + "章 " + info.getTestName());
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
			// A new formatter is made for each row and prints the test date as year-month-day.
			viewHolder.testDate.setText(dateformat.format(info.getTestDate()));
			viewHolder.testResultScore
					.setText(String.valueOf(info.getStudBfz()));
			// A pass value of 0 shows 不通过 on red, and any other value shows 通过 on green. Both
			// branches set text and colour because a recycled row still carries the previous row's
			// state.
			if (info.getPass() == 0) {
				viewHolder.testResult.setText("不通过");
				viewHolder.testResult.setBackgroundColor(getResources()
						.getColor(R.color.red));
			} else {

				viewHolder.testResult.setText("通过");
				viewHolder.testResult.setBackgroundColor(getResources()
						.getColor(R.color.green));

			}

			return convertView;
		}
	}
}
