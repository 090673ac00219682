/*
 * Shows a week-by-week class timetable as seven day columns of six two-section rows, with a header
 * of dates for the displayed week and a 1–12 section indicator down the side. On load, a message
 * to the main-thread handler decides where the current week comes from: with courses and a saved
 * term in the TimeTableDB singleton it works the week out locally, otherwise it asks the server
 * for the current term and then the course list. Network results are stored in TimeTableDB and
 * post a FLUSH, which clears every row holder, refills them from the courses active in showWeek
 * and notifies the seven adapters. Tapping a row opens course details; tapping an empty half first
 * marks it and then, on a second tap, opens the add-class screen for that day and section.
 */
package com.renvitro.app.core.timeTable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.androidpn.utils.TimeUtil;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.dialog.XiaomuBusyDialog;
import com.renvitro.app.core.timeTable.db.TimeTableDB;
import com.renvitro.app.core.timeTable.net.TimeTableNetRequest;
import com.renvitro.app.core.timeTable.parser.Classmetadataparser;
import com.renvitro.app.core.timeTable.parser.SearchCourseListparser;
import com.renvitro.app.core.timeTable.parser.TermParser;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.scut.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Must be attached to an Activity before its view is created, since mContext from onAttach feeds
 * the busy dialog, all inflation and every TimeTableDB lookup.
 */
public class TimeTableFragment extends Fragment {
	private IActionBarCallback actionBarCallback;
	/**
	 * Handler message codes: FLUSH redraws the grid for showWeek; GET_DATE chooses between local
	 * data and a network sync for the current week.
	 */
	public static final int FLUSH = 0;
	public static final int GET_DATE = 1;
	/**
	 * Term week that contains today, 1-based; set from the server term or from calculateWeek, then
	 * clamped by showWeek() to 1..weekItems.length.
	 */
	public int currentWeek = 1;// 本周
	private Context mContext;
	private XiaomuBusyDialog busyDialog;

	private ScrollView scrollView;
	private TextView month;
	private TextView monday, tuesday, wednesday, thursday, friday, saturday,
	sunday;
	private TextView mondayBottom, tuesdayBottom, wednesdayBottom,
	thursdayBottom, fridayBottom, saturdayBottom, sundayBottom;
	private RelativeLayout mondayRel, tuesdayRel, wednesdayRel, thursdayRel,
	fridayRel, saturdayRel, sundayRel;
	private ListView timeTableRowIndicator;
	private ListView classContentListViewMonday, classContentListViewTuesday,
	classContentListViewWednesday, classContentListViewThursday,
	classContentListViewFriday, classContentListViewSaturday,
	classContentListViewSunday;
	/**
	 * One list of six holders per day, built in initView; the same list objects are handed to that
	 * day's ClassAdapter, so filling a holder here changes what the adapter shows after
	 * notifyDataSetChanged.
	 */
	private List<ViewHolder> viewHolderListMonday, viewHolderListTuesday,
	viewHolderListWednesday, viewHolderListThursday,
	viewHolderListFriday, viewHolderListSaturday, viewHolderListSunday;
	/**
	 * Parallel arrays of 24 course colors: colorIndex 0 selects color_1 and 23 selects color_24;
	 * the fill methods read the id array.
	 */
	public int[] backgroundDrawableIds;
	public Drawable[] backgroundDrawables;
	private RowIndicatorAdapter rowIndicatorAdapter;
	private ClassAdapter mondayAdapter, tuesdayAdapter, wednesdayAdapter,
	thursdayAdapter, fridayAdapter, saturdayAdapter, sundayAdapter;
	private List<ViewHolder> viewHolders;
	/**
	 * Row holder whose empty half currently shows the add marker; lastTimeTableMoreType records
	 * which half (Top or Bottom) so clearLastAddBtn can reset it.
	 */
	private ViewHolder lastViewHolder;
	/**
	 * 0 until a cell is tapped, then 1 (Monday) to 7 (Sunday), set by ViewHolderListener.
	 */
	private int focusedDay = 0;// 选中的星期几
	/**
	 * Odd first section of the tapped row (1, 3, … 11); it is not adjusted when the bottom half is
	 * tapped.
	 */
	private int focusedLessons = 0;// 选中的第几节课
	/**
	 * Read by FLUSH and ChangeWeek; showWeek() resets it to currentWeek.
	 */
	public int showWeek = 1;// 待显示的是本学期的第几周
	/**
	 * Becomes true at the first tap on an empty half; after that, a tap either opens the add
	 * screen (same half again) or moves the marker.
	 */
	private boolean timeTableMore = false;
	private Type lastTimeTableMoreType = Type.Top;
	private boolean getTimeFromLocal = false;// 上次获取时间是否获取本地
	private Random getColorIndex;
	/**
	 * Rotating counter for getColorIndex; it starts at 0, so the first course to get a color
	 * receives index 1.
	 */
	private int colorNum = 0;

	/**
	 * Indexed by Calendar.MONTH, which runs from 0 (January) to 11.
	 */
	private String[] monthItems = { "一月", "二月", "三月", "四月", "五月", "六月",
			"七月", "八月", "九月", "十月", "十一月", "十二月" };
	LinearLayout mHead;
	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the fragment
	 * and handles each message later on that thread's queue; posting from initView therefore
	 * defers loading until onCreateView has returned.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FLUSH:
				showData(showWeek);
				break;
			case GET_DATE:
				// An empty course list means nothing has been synced yet, so both the term and the
				// courses are fetched from the network.
				if (TimeTableDB.getInstance(mContext).timetableListparser.timetableList
						.size() == 0) {// 数据库中没有课表信息
					updateTimeTable();
				} else {
					// With courses but no saved term there is no base for counting weeks, so the
					// network sync runs instead.
					if (TimeTableDB.getInstance(mContext).getTimeFromLocal() != null) {
						TermParser termParser = TimeTableDB.getInstance(
								mContext).getTimeFromLocal();
						calculateWeek(termParser);// 计算得出本周是第几周
						// showWeek() clamps currentWeek and points showWeek at it before the grid
						// is drawn.
						showWeek();
						showData(showWeek);
					} else {
						updateTimeTable();
					}
				}
				break;
			default:
				break;
			}
		}
	};


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the fragment's lifetime and used as the Context for dialogs, inflation, the DB
		// singleton, toasts, intents and broadcasts.
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.time_table_class_content, null);

		// Created before initView so the dialog exists by the time any network path reaches
		// getData.
		busyDialog = new XiaomuBusyDialog(mContext);
		initView(view);
		return view;
	}


	private void initView(View view) {
		scrollView = (ScrollView) view
				.findViewById(R.id.time_table_fragment_scrollview);
		// Posted so the scroll runs after the view has been laid out; scrolling to the top-left
		// shows section 1 and Monday first.
		scrollView.post(new Runnable() {

			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_UP);
				scrollView.fullScroll(ScrollView.FOCUS_LEFT);
			}
		});

		classContentListViewMonday = (ListView) view
				.findViewById(R.id.time_table_class_monday);
		classContentListViewTuesday = (ListView) view
				.findViewById(R.id.time_table_class_tuesday);
		classContentListViewWednesday = (ListView) view
				.findViewById(R.id.time_table_class_wednesday);
		classContentListViewThursday = (ListView) view
				.findViewById(R.id.time_table_class_thursday);
		classContentListViewFriday = (ListView) view
				.findViewById(R.id.time_table_class_friday);
		classContentListViewSaturday = (ListView) view
				.findViewById(R.id.time_table_class_saturday);
		classContentListViewSunday = (ListView) view
				.findViewById(R.id.time_table_class_sunday);

		// Six holders per day, each covering an odd/even pair of sections, give sections 1 through
		// 12, matching the twelve row indicators.
		viewHolderListMonday = new ArrayList<ViewHolder>(
				getEmptyViewHolders(6));
		viewHolderListTuesday = new ArrayList<ViewHolder>(
				getEmptyViewHolders(6));
		viewHolderListWednesday = new ArrayList<ViewHolder>(
				getEmptyViewHolders(6));
		viewHolderListThursday = new ArrayList<ViewHolder>(
				getEmptyViewHolders(6));
		viewHolderListFriday = new ArrayList<ViewHolder>(
				getEmptyViewHolders(6));
		viewHolderListSaturday = new ArrayList<ViewHolder>(
				getEmptyViewHolders(6));
		viewHolderListSunday = new ArrayList<ViewHolder>(
				getEmptyViewHolders(6));
		viewHolders = new ArrayList<TimeTableFragment.ViewHolder>();

		lastViewHolder = new ViewHolder();

		// Each adapter gets its day number (1 Monday … 7 Sunday) so the click listeners it binds
		// know their column.
		mondayAdapter = new ClassAdapter(1, viewHolderListMonday);
		tuesdayAdapter = new ClassAdapter(2, viewHolderListTuesday);
		wednesdayAdapter = new ClassAdapter(3, viewHolderListWednesday);
		thursdayAdapter = new ClassAdapter(4, viewHolderListThursday);
		fridayAdapter = new ClassAdapter(5, viewHolderListFriday);
		saturdayAdapter = new ClassAdapter(6, viewHolderListSaturday);
		sundayAdapter = new ClassAdapter(7, viewHolderListSunday);

		classContentListViewMonday.setAdapter(mondayAdapter);
		classContentListViewTuesday.setAdapter(tuesdayAdapter);
		classContentListViewWednesday.setAdapter(wednesdayAdapter);
		classContentListViewThursday.setAdapter(thursdayAdapter);
		classContentListViewFriday.setAdapter(fridayAdapter);
		classContentListViewSaturday.setAdapter(saturdayAdapter);
		classContentListViewSunday.setAdapter(sundayAdapter);

		timeTableRowIndicator = (ListView) view
				.findViewById(R.id.time_table_class_row_indicator);
		rowIndicatorAdapter = new RowIndicatorAdapter();
		timeTableRowIndicator.setAdapter(rowIndicatorAdapter);

		// 星期和时间

		mHead = (LinearLayout) view.findViewById(R.id.time_table_class_head);
		mHead.setFocusable(true);
		mHead.setClickable(true);
		month = (TextView) mHead.findViewById(R.id.time_table_head_month);

		monday = (TextView) mHead.findViewById(R.id.monday_top);
		tuesday = (TextView) mHead.findViewById(R.id.tuesday_top);
		wednesday = (TextView) mHead.findViewById(R.id.wednesday_top);
		thursday = (TextView) mHead.findViewById(R.id.thursday_top);
		friday = (TextView) mHead.findViewById(R.id.friday_top);
		saturday = (TextView) mHead.findViewById(R.id.saturday_top);
		sunday = (TextView) mHead.findViewById(R.id.sunday_top);

		mondayBottom = (TextView) mHead.findViewById(R.id.monday);
		tuesdayBottom = (TextView) mHead.findViewById(R.id.tuesday);
		wednesdayBottom = (TextView) mHead.findViewById(R.id.wednesday);
		thursdayBottom = (TextView) mHead.findViewById(R.id.thursday);
		fridayBottom = (TextView) mHead.findViewById(R.id.friday);
		saturdayBottom = (TextView) mHead.findViewById(R.id.saturday);
		sundayBottom = (TextView) mHead.findViewById(R.id.sunday);

		mondayRel = (RelativeLayout) mHead.findViewById(R.id.monday_rel);
		tuesdayRel = (RelativeLayout) mHead.findViewById(R.id.tuesday_rel);
		wednesdayRel = (RelativeLayout) mHead.findViewById(R.id.wednesday_rel);
		thursdayRel = (RelativeLayout) mHead.findViewById(R.id.thursday_rel);
		fridayRel = (RelativeLayout) mHead.findViewById(R.id.friday_rel);
		saturdayRel = (RelativeLayout) mHead.findViewById(R.id.saturday_rel);
		sundayRel = (RelativeLayout) mHead.findViewById(R.id.sunday_rel);
		backgroundDrawables = new Drawable[] {
				getResources().getDrawable(R.drawable.time_table_color_1),
				getResources().getDrawable(R.drawable.time_table_color_2),
				getResources().getDrawable(R.drawable.time_table_color_3),
				getResources().getDrawable(R.drawable.time_table_color_4),
				getResources().getDrawable(R.drawable.time_table_color_5),
				getResources().getDrawable(R.drawable.time_table_color_6),
				getResources().getDrawable(R.drawable.time_table_color_7),
				getResources().getDrawable(R.drawable.time_table_color_8),
				getResources().getDrawable(R.drawable.time_table_color_9),
				getResources().getDrawable(R.drawable.time_table_color_10),
				getResources().getDrawable(R.drawable.time_table_color_11),
				getResources().getDrawable(R.drawable.time_table_color_12),
				getResources().getDrawable(R.drawable.time_table_color_13),
				getResources().getDrawable(R.drawable.time_table_color_14),
				getResources().getDrawable(R.drawable.time_table_color_15),
				getResources().getDrawable(R.drawable.time_table_color_16),
				getResources().getDrawable(R.drawable.time_table_color_17),
				getResources().getDrawable(R.drawable.time_table_color_18),
				getResources().getDrawable(R.drawable.time_table_color_19),
				getResources().getDrawable(R.drawable.time_table_color_20),
				getResources().getDrawable(R.drawable.time_table_color_21),
				getResources().getDrawable(R.drawable.time_table_color_22),
				getResources().getDrawable(R.drawable.time_table_color_23),
				getResources().getDrawable(R.drawable.time_table_color_24) };
		// Must keep the same order and length as backgroundDrawables; the colorIndex values 0..23
		// from getColorIndex index into it.
		backgroundDrawableIds = new int[] {
				R.drawable.time_table_color_1, R.drawable.time_table_color_2,
				R.drawable.time_table_color_3, R.drawable.time_table_color_4,
				R.drawable.time_table_color_5, R.drawable.time_table_color_6,
				R.drawable.time_table_color_7, R.drawable.time_table_color_8,
				R.drawable.time_table_color_9, R.drawable.time_table_color_10,
				R.drawable.time_table_color_11, R.drawable.time_table_color_12,
				R.drawable.time_table_color_13, R.drawable.time_table_color_14,
				R.drawable.time_table_color_15, R.drawable.time_table_color_16,
				R.drawable.time_table_color_17, R.drawable.time_table_color_18,
				R.drawable.time_table_color_19, R.drawable.time_table_color_20,
				R.drawable.time_table_color_21, R.drawable.time_table_color_22,
				R.drawable.time_table_color_23, R.drawable.time_table_color_24 };
		getColorIndex = new Random(new Date().getTime());
		// 星期日是这一周的第一天
		showTime();
		// Header dates are already set; this only queues GET_DATE, so the grid fills after
		// initView and onCreateView return.
		showTimeTable();

	}



	// 设置头部显示的日期
	private void showTime() {
		// Highlights today's column and writes the dates of the current Monday-to-Sunday week.
		// Calendar.DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting 1 gives Monday=1 …
		// Saturday=6 and Sunday=0, which is remapped to column 7.
		Calendar newTime = Calendar.getInstance();
		int today = newTime.get(Calendar.DAY_OF_WEEK);

		today = today - 1;

		if (today != 0) {
			getHeadDayText(today).setTextColor(Color.WHITE);
			getHeadDayBottom(today).setTextColor(Color.WHITE);
			getHeadDayRel(today)
			.setBackgroundDrawable(
					getResources().getDrawable(
							R.drawable.time_table_color_orange));
		} else {// 星期天
			getHeadDayText(7).setTextColor(Color.WHITE);
			getHeadDayBottom(7).setTextColor(Color.WHITE);
			getHeadDayRel(7)
			.setBackgroundDrawable(
					getResources().getDrawable(
							R.drawable.time_table_color_orange));
		}

		// Rewinds to Monday: Thursday (5) goes back 3 days, Sunday (1) goes back 6, and Monday (2)
		// stays as it is.
		if (newTime.get(Calendar.DAY_OF_WEEK) > 2) {
			int offset = newTime.get(Calendar.DAY_OF_WEEK) - 2;
			newTime.add(Calendar.DAY_OF_MONTH, -offset);// 得到本周一
		} else if (newTime.get(Calendar.DAY_OF_WEEK) == 1) {
			newTime.add(Calendar.DAY_OF_MONTH, -6);// 得到本周一
		}
		// The month label is taken from the week's Monday, so a week that crosses into a new month
		// keeps the earlier month's name here.
		month.setText(monthItems[newTime.get(Calendar.MONTH)]);

		// Each column shows its day of month, except that a 1st falling after Monday shows the new
		// month's name, because the label still names the previous month; a 1st on Monday shows
		// "1", since the label already names that month.
		for (int i = 1; i < 8; i++) {
			if (newTime.get(Calendar.DAY_OF_MONTH) != 1) {
				getHeadDayText(i).setText(
						String.valueOf(newTime.get(Calendar.DAY_OF_MONTH)));
				newTime.add(Calendar.DAY_OF_MONTH, 1);
			} else {
				if (newTime.get(Calendar.DAY_OF_WEEK) != 2) {
					getHeadDayText(i).setText(
							monthItems[newTime.get(Calendar.MONTH)]);
					newTime.add(Calendar.DAY_OF_MONTH, 1);
				} else {
					getHeadDayText(i).setText(
							String.valueOf(newTime.get(Calendar.DAY_OF_MONTH)));
					newTime.add(Calendar.DAY_OF_MONTH, 1);
				}
			}
		}

	}

	public void showTimeTable() {
		// Only queues GET_DATE; the choice between local data and the network is made when the
		// handler processes the message.
		handler.obtainMessage(GET_DATE).sendToTarget();
	}

	/**
	 * 刷新ui
	 */
	public void flush() {
		
		// Queues a redraw for showWeek from whatever TimeTableDB holds when the message is
		// handled.
		handler.obtainMessage(FLUSH).sendToTarget();
	}

	/**
	 * Maps 1 (Monday) … 7 (Sunday) to the header date view; any other value returns null. The two
	 * methods below use the same mapping.
	 */
	private TextView getHeadDayText(int xqj) {
		if (xqj == 1) {
			return monday;
		} else if (xqj == 2) {
			return tuesday;
		} else if (xqj == 3) {
			return wednesday;
		} else if (xqj == 4) {
			return thursday;
		} else if (xqj == 5) {
			return friday;
		} else if (xqj == 6) {
			return saturday;
		} else if (xqj == 7) {
			return sunday;
		}
		return null;
	}

	/**
	 * Day-name text under the date, same 1..7 mapping; null otherwise.
	 */
	private TextView getHeadDayBottom(int xqj) {
		if (xqj == 1) {
			return mondayBottom;
		} else if (xqj == 2) {
			return tuesdayBottom;
		} else if (xqj == 3) {
			return wednesdayBottom;
		} else if (xqj == 4) {
			return thursdayBottom;
		} else if (xqj == 5) {
			return fridayBottom;
		} else if (xqj == 6) {
			return saturdayBottom;
		} else if (xqj == 7) {
			return sundayBottom;
		}
		return null;
	}

	/**
	 * Background cell of the header column, same 1..7 mapping; null otherwise.
	 */
	private RelativeLayout getHeadDayRel(int xqj) {
		if (xqj == 1) {
			return mondayRel;
		} else if (xqj == 2) {
			return tuesdayRel;
		} else if (xqj == 3) {
			return wednesdayRel;
		} else if (xqj == 4) {
			return thursdayRel;
		} else if (xqj == 5) {
			return fridayRel;
		} else if (xqj == 6) {
			return saturdayRel;
		} else if (xqj == 7) {
			return sundayRel;
		}
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Requests the course list for the given year and term. The busy dialog is shown unless
	 * inDoInBackground is true; it is dismissed here on a network error, or by
	 * userTimeTableListener on any response.
	 */
	public void getData(String schoolYear, String schoolTerm,
			boolean inDoInBackground) {
		if (!inDoInBackground) {
			busyDialog.show();
		}

		TimeTableNetRequest.getUserTimeTable(schoolYear, schoolTerm, false,
				new userTimeTableListener(), new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						volleyError.printStackTrace();
						busyDialog.dismiss();
					}
				});
	}

	/**
	 * Full refresh: fetches the term and then, through the listener flag, the course list for that
	 * term.
	 */
	public void updateTimeTable() {
		syncData();

	}

	/**
	 * 仅能获得本周周数
	 */
	public void getCurrentTerm() {
		// Same request as syncData but with shouldSyncData false, so the week number and the saved
		// term are refreshed while the courses are not.
		TimeTableNetRequest.getCurrentTerm(Config.SP_ID, true,
				new userTimeTableTimeListener(false), new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Toast.makeText(mContext, "网络不稳定,获取当前周数失败",
								Toast.LENGTH_SHORT).show();

					}
				});
	}

	/**
	 * 同步数据
	 */
	private void syncData() {

		// The listener flag true makes a successful term response go on to getData for the
		// returned year and term; a failed term request only shows a toast and leaves the grid
		// unchanged.
		TimeTableNetRequest.getCurrentTerm(Config.SP_ID, true,
				new userTimeTableTimeListener(true), new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Toast.makeText(mContext, "网络不稳定,获取当前周数失败",
								Toast.LENGTH_SHORT).show();

					}
				});


	}

	/**
	 * The stored currentWeek is the week at the time gmtModified was recorded, and whole weeks
	 * elapsed since then are added. Stored week 5 modified 17 days ago gives 5 + 17/7 = 7. A
	 * future date or a parse failure adds nothing. The result is capped at weekItems.length.
	 */
	private void calculateWeek(TermParser termParser) {

		int intervalDay = 0;
		try {
			intervalDay =TimeUtil.getDateSpace(termParser.getSchoolTerm().getGmtModified(),
					new Date());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		int intervalWeek = 0;
		// Integer division drops partial weeks: 13 days adds 1 and 6 days adds 0.
		if(intervalDay>0){
			intervalWeek = intervalDay/7;
		}
		currentWeek = termParser.getSchoolTerm().currentWeek
				+ intervalWeek;// 计算当前是第几周
		// Only the upper bound is enforced here; showWeek() also raises values below 1 to 1.
		if (currentWeek > TimeTableMainActivity.weekItems.length) {
			currentWeek = TimeTableMainActivity.weekItems.length;
		}

	}

	private void showWeek() {
		// Clamps currentWeek to 1..weekItems.length so weekItems[currentWeek - 1] stays in range,
		// then makes the displayed week the current one; the title is set only when an action bar
		// callback has been registered.
		if (currentWeek < 1) {
			currentWeek = 1;
		} else if (currentWeek > TimeTableMainActivity.weekItems.length) {
			currentWeek = TimeTableMainActivity.weekItems.length;
		}
		showWeek = currentWeek;
		if (actionBarCallback != null) {
			actionBarCallback.setTitle(TimeTableMainActivity.weekItems[currentWeek - 1]
					+ "(本周)");
		}

	}

	/**
	 * Rebuilds the grid for one term week: all holders are cleared, then each stored course whose
	 * startWeek..endWeek range contains the week is placed. With no stored courses the grid stays
	 * cleared, since clearTimeTable has already notified the adapters.
	 */
	private void showData(int showWeek) {
		clearTimeTable();
		if (TimeTableDB.getInstance(mContext)
				.getTimetableListparser().timetableList.size() > 0) {
			for (int i = 0; i < TimeTableDB
					.getInstance(mContext).getTimetableListparser().timetableList
					.size(); i++) {
				Classmetadataparser classMetaData = TimeTableDB
						.getInstance(mContext).getTimetableListparser().timetableList
						.get(i);
				if (classMetaData.startWeek <= showWeek
						&& showWeek <= classMetaData.endWeek) {

					// weekType 1 shows a course only in odd weeks, 2 only in even weeks and 3 in
					// every week; any other value is skipped. For week 7, a weekType 1 course
					// appears and a weekType 2 course does not.
					switch (classMetaData.weekType) {
					case 1:
						if (showWeek % 2 == 1) {
							fillCourse2Table(classMetaData);
						}
						break;
					case 2:
						if (showWeek % 2 == 0) {
							fillCourse2Table(classMetaData);
						}
						break;
					case 3:
						fillCourse2Table(classMetaData);
						break;

					default:
						break;
					}
				}
			}
			notifyAllAdapter();
		}

	}

	/**
	 * Places one course in its day column. whichSection is the 1-based first section and
	 * courseLength the number of sections; getViewHolderId picks the row. Lengths 1 and 2 touch
	 * one row, while longer courses walk down the rows.
	 */
	private void fillCourse2Table(Classmetadataparser classMetaData) {
		ViewHolder currentViewHolder = getDayHolders(classMetaData.dayOfWeek)
				.get(getViewHolderId(classMetaData.whichSection));
		// A two-section course takes the whole row that contains whichSection.
		if (classMetaData.courseLength == 2) {// 正好是X-(X+1)节课
			setFullViewHolder(currentViewHolder, classMetaData);
			Log.e("com.scnu.time.table.add.data", "full");
		} else if (classMetaData.courseLength == 1) {
			// Odd sections sit in a row's top half and even ones in its bottom half.
			if (classMetaData.whichSection % 2 == 1) {// 奇数节课
				setTopViewHolder(currentViewHolder, classMetaData);
			} else {
				setBottomViewHodler(currentViewHolder, classMetaData);
			}
		} else if (classMetaData.courseLength > 2) {// 长课
			// From an odd start: section 3 with length 3 fills row 1 fully (sections 3–4), then
			// section 5, with one section left, goes into the top of row 2.
			int courseLength = classMetaData.courseLength;
			int whichSection = classMetaData.whichSection;
			if (whichSection % 2 == 1) {
				while (courseLength > 0) {// 从奇数开始

					currentViewHolder = getDayHolders(classMetaData.dayOfWeek)
							.get(getViewHolderId(whichSection));
					if (courseLength >= 2) {// 正好是X-(X+1)节课
						setFullViewHolder(currentViewHolder, classMetaData);

						courseLength = courseLength - 2;
						whichSection = whichSection + 2;
					} else {
						setTopViewHolder(currentViewHolder, classMetaData);

						courseLength = courseLength - 1;
						whichSection = whichSection + 1;
					}

				}
			} else if (whichSection % 2 == 0) {// 从偶数节课开始
				// From an even start, the first section takes the bottom half of its row and the
				// rest continue from the next odd section: section 4 with length 3 gives the
				// bottom of row 1, then a full row 2 for sections 5–6.
				currentViewHolder = getDayHolders(classMetaData.dayOfWeek)
						.get(getViewHolderId(whichSection));
				setBottomViewHodler(currentViewHolder, classMetaData);

				courseLength = courseLength - 1;
				whichSection = whichSection + 1;
				while (courseLength > 0) {

					currentViewHolder = getDayHolders(classMetaData.dayOfWeek)
							.get(getViewHolderId(whichSection));
					if (courseLength >= 2) {// 正好是X-(X+1)节课
						setFullViewHolder(currentViewHolder, classMetaData);

						courseLength = courseLength - 2;
						whichSection = whichSection + 2;
					} else {
						setTopViewHolder(currentViewHolder, classMetaData);

						courseLength = courseLength - 1;
						whichSection = whichSection + 1;
					}
				}
			}
		}

	}

	/**
	 * Switches the row to its single full-height view, hiding both halves, and records the course
	 * ids that ViewHolderListener reads when the row is tapped.
	 */
	private void setFullViewHolder(ViewHolder viewHolder,
			Classmetadataparser classMetaData) {
		viewHolder.bottom.setVisibility(View.GONE);
		viewHolder.top.setVisibility(View.GONE);
		viewHolder.full.setVisibility(View.VISIBLE);
		viewHolder.fullCourseName.setVisibility(View.VISIBLE);
		viewHolder.fullClassRoom.setVisibility(View.VISIBLE);
		viewHolder.type = Type.Full;
		viewHolder.fullUserClassId = classMetaData.id;
		viewHolder.fullClassId = String.valueOf(classMetaData.courseId);

		// colorIndex -1 means no color yet. The chosen index is written onto the course object, so
		// every row of a long course, and later redraws while that object stays in TimeTableDB's
		// list, use the same color.
		if (classMetaData.colorIndex == -1) {
			classMetaData.colorIndex = getColorIndex();
		}

		viewHolder.full.setBackgroundDrawable(getResources().getDrawable(
				backgroundDrawableIds[classMetaData.colorIndex]));

		// An empty address hides the classroom line; full-width brackets in the name and address
		// are shown as ASCII brackets.
		if (classMetaData.address.equals("")) {
			viewHolder.fullClassRoom.setVisibility(View.GONE);
		}
		viewHolder.fullCourseName.setText(classMetaData.courseName.replaceAll(
				"（", "(").replaceAll("）", ")"));
		viewHolder.fullClassRoom.setText(classMetaData.address.replaceAll("（",
				"(").replaceAll("）", ")"));
	}

	/**
	 * Fills the top half with a one-section course. If the bottom half already got a course during
	 * this redraw, the type becomes Both so clicks on either half resolve to their own course;
	 * both halves are made visible and the full view is hidden.
	 */
	private void setTopViewHolder(ViewHolder viewHolder,
			Classmetadataparser classMetaData) {
		viewHolder.top.setText(classMetaData.courseName.replaceAll("（", "(")
				.replaceAll("）", ")"));
		if (viewHolder.type == Type.Bottom) {
			viewHolder.type = Type.Both;
			Log.e("com.scnu.time.table.add.data", "Both");
		} else {
			viewHolder.type = Type.Top;
			Log.e("com.scnu.time.table.add.data", "top");
		}
		viewHolder.topUserClassId = classMetaData.id;
		viewHolder.topClassId = String.valueOf(classMetaData.courseId);

		if (classMetaData.colorIndex == -1) {
			classMetaData.colorIndex = getColorIndex();
		}
		viewHolder.top.setBackgroundDrawable(getResources().getDrawable(
				backgroundDrawableIds[classMetaData.colorIndex]));
		viewHolder.top.setVisibility(View.VISIBLE);
		viewHolder.full.setVisibility(View.GONE);
		viewHolder.bottom.setVisibility(View.VISIBLE);
	}

	/**
	 * Mirror of setTopViewHolder for the bottom half: a holder that is already Top becomes Both.
	 */
	private void setBottomViewHodler(ViewHolder viewHolder,
			Classmetadataparser classMetaData) {
		viewHolder.bottom.setText(classMetaData.courseName.replaceAll("（", "(")
				.replaceAll("）", ")"));
		if (viewHolder.type == Type.Top) {
			viewHolder.type = Type.Both;
			Log.e("com.scnu.time.table.add.data", "Both");
		} else {
			viewHolder.type = Type.Bottom;
			Log.e("com.scnu.time.table.add.data", "bottom");
		}
		viewHolder.bottomuserClassId = classMetaData.id;
		viewHolder.bottomClassId = String.valueOf(classMetaData.courseId);
		if (classMetaData.colorIndex == -1) {
			classMetaData.colorIndex = getColorIndex();
		}
		viewHolder.bottom.setBackgroundDrawable(getResources().getDrawable(
				backgroundDrawableIds[classMetaData.colorIndex]));
		viewHolder.top.setVisibility(View.VISIBLE);
		viewHolder.full.setVisibility(View.GONE);
		viewHolder.bottom.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns the holder list for day 1 (Monday) … 7 (Sunday), or null for any other value.
	 */
	private List<ViewHolder> getDayHolders(int day) {
		List<ViewHolder> viewHolders = null;

		switch (day) {
		case 1:
			viewHolders = viewHolderListMonday;
			break;
		case 2:
			viewHolders = viewHolderListTuesday;
			break;
		case 3:
			viewHolders = viewHolderListWednesday;
			break;
		case 4:
			viewHolders = viewHolderListThursday;
			break;
		case 5:
			viewHolders = viewHolderListFriday;
			break;
		case 6:
			viewHolders = viewHolderListSaturday;
			break;
		case 7:
			viewHolders = viewHolderListSunday;
			break;
		default:
			break;
		}

		return viewHolders;
	}

	/**
	 * Empty string until a cell has been tapped, otherwise the day number as text.
	 */
	public String getFocusedDay() {
		return focusedDay == 0 ? "" : ("" + focusedDay);
	}

	/**
	 * Empty string until a cell has been tapped, otherwise the row's odd first section as text.
	 */
	public String getFocusedLessons() {
		return focusedLessons == 0 ? "" : ("" + focusedLessons);
	}

	/**
	 * Converts a 1-based section to a row index: sections 1 and 2 give 0, 5 and 6 give 2, and 11
	 * and 12 give 5.
	 */
	private int getViewHolderId(int classTime) {
		return (classTime % 2 == 0 ? classTime / 2 - 1 : classTime / 2);
	}

	/**
	 * 通知所有适配器刷新数据
	 */
	private void notifyAllAdapter() {
		// Each row's view is fixed, so this mainly makes the ListViews ask for their rows again,
		// which rebinds the click listeners in ClassAdapter.getView.
		mondayAdapter.notifyDataSetChanged();
		tuesdayAdapter.notifyDataSetChanged();
		wednesdayAdapter.notifyDataSetChanged();
		thursdayAdapter.notifyDataSetChanged();
		fridayAdapter.notifyDataSetChanged();
		saturdayAdapter.notifyDataSetChanged();
		sundayAdapter.notifyDataSetChanged();

	}

	/**
	 * 设置监听器
	 */
	private void settimeTableListener() {
		List<ViewHolder> viewHolders = new ArrayList<ViewHolder>();
		for (int i = 1; i < 8; i++) {
			viewHolders = getDayHolders(i);
			for (int j = 0; j < viewHolders.size(); j++) {
				setViewHolderListener(viewHolders.get(j), i, j * 2 + 1);
			}
		}

	}

	/**
	 * 给视图持有者设置监听器
	 * 
	 * @param viewHolder
	 */
	private void setViewHolderListener(ViewHolder viewHolder, int xqj, int djj) {
		// One listener per row is shared by its three views; onClick tells them apart by comparing
		// the clicked view. xqj is the day and djj the row's odd first section.
		ViewHolderListener viewHolderListener = new ViewHolderListener(
				viewHolder, xqj, djj);
		viewHolder.top.setOnClickListener(viewHolderListener);
		viewHolder.bottom.setOnClickListener(viewHolderListener);
		viewHolder.full.setOnClickListener(viewHolderListener);
	}

	/**
	 * 清除上次添加课程按钮
	 */
	private void clearLastAddBtn() {
		// Resets to white only the half recorded in lastTimeTableMoreType; any other recorded type
		// leaves the marker as it is.
		if (lastViewHolder != null) {
			if (lastTimeTableMoreType.equals(Type.Top)) {
				if (lastViewHolder.top != null) {
					lastViewHolder.top.setBackgroundColor(Color.WHITE);
				}
			} else if (lastTimeTableMoreType.equals(Type.Bottom)) {
				if (lastViewHolder.bottom != null) {
					lastViewHolder.bottom.setBackgroundColor(Color.WHITE);
				}
			}
		}
	}

	private Drawable getDrawableColor() {
		boolean finished = false;

		while (!finished) {
			colorNum++;
			boolean canUse = true;
			for (Classmetadataparser classMetaDataParser : TimeTableDB
					.getInstance(mContext).getTimetableListparser().timetableList) {
				if (classMetaDataParser.color != null
						&& !classMetaDataParser.color.equals("")) {
					if (colorNum == Integer.valueOf(classMetaDataParser.color)) {
						canUse = false;
					}
				}
			}
			if (canUse) {
				finished = true;
			}
		}
		try {
			if (colorNum > 24) {
				colorNum = 1;
			}
			return backgroundDrawables[colorNum - 1];
		} catch (Exception e) {
			e.printStackTrace();
			return null;

		}
	}

	/**
	 * Cycles through 1..23 and then 0: starting from 0, the first call returns 1, and when the
	 * counter reaches 24 it wraps to 0, so results stay within the 24-entry color arrays.
	 */
	private int getColorIndex() {
		colorNum++;
		if(colorNum>=24){
			colorNum = 0;
		}
		return colorNum;
	}

	/**
	 * 获取指定颜色
	 * 
	 * @param colorNum
	 * @return
	 */
	private Drawable getSpecificDrawableColor(int colorNum) {
		try {
			return backgroundDrawables[colorNum - 1];
		} catch (Exception e) {
			e.printStackTrace();
			return null;

		}
	}

	/**
	 * 清除课表内容
	 */
	private void clearTimeTable() {
		// Must run before refilling, because setTopViewHolder and setBottomViewHodler combine with
		// whatever type a holder already has, so leftover types would turn single courses into
		// Both.
		for (int i = 1; i < 8; i++) {
			clearViewHolderData(getDayHolders(i));

		}

	}

	/**
	 * 重置视图持有
	 * 
	 * @param viewHolders
	 * 
	 */
	private void clearViewHolderData(List<ViewHolder> viewHolders) {
		// Returns each row to the empty state: type None, both halves visible, white and blank,
		// and the full view hidden; each call also notifies all seven adapters.
		for (int i = 0; i < viewHolders.size(); i++) {
			ViewHolder viewHolder = viewHolders.get(i);
			viewHolder.type = Type.None;
			viewHolder.top.setText("");
			viewHolder.top.setBackgroundColor(Color.WHITE);
			viewHolder.top.setVisibility(View.VISIBLE);

			viewHolder.bottom.setText("");
			viewHolder.bottom.setBackgroundColor(Color.WHITE);
			viewHolder.bottom.setVisibility(View.VISIBLE);

			viewHolder.fullCourseName.setText("");
			viewHolder.fullClassRoom.setText("");
			viewHolder.full.setBackgroundColor(Color.WHITE);
			viewHolder.full.setVisibility(View.GONE);
		}

		notifyAllAdapter();

	}

	private List<ViewHolder> getEmptyViewHolders2(int size) {
		List<ViewHolder> viewHolders = new ArrayList<ViewHolder>(size);
		if (inflateView == null) {
			inflateView = View.inflate(mContext,
					R.layout.time_table_class_content_item, null);
		}

		if (emptyViewHolder == null) {
			emptyViewHolder = new ViewHolder();
			emptyViewHolder.top = (TextView) inflateView
					.findViewById(R.id.time_table_class_content_item_top);
			emptyViewHolder.bottom = (TextView) inflateView
					.findViewById(R.id.time_table_class_content_item_bottom);
			emptyViewHolder.full = (LinearLayout) inflateView
					.findViewById(R.id.time_table_class_content_item_full);
			emptyViewHolder.fullCourseName = (TextView) inflateView
					.findViewById(R.id.time_table_class_content_item_full_courseName);
			emptyViewHolder.fullClassRoom = (TextView) inflateView
					.findViewById(R.id.time_table_class_content_item_full_classRoom);
			emptyViewHolder.type = Type.None;
		}

		for (int i = 0; i < size; i++) {

			viewHolders.add(emptyViewHolder);
		}
		return viewHolders;
	}

	ViewHolder emptyViewHolder;
	View inflateView;

	/**
	 * Builds size fresh rows, each with its own inflated item view kept in convertView;
	 * ClassAdapter returns these views directly, so every row needs a view of its own.
	 */
	private List<ViewHolder> getEmptyViewHolders(int size) {
		List<ViewHolder> viewHolders = new ArrayList<TimeTableFragment.ViewHolder>(
				size);

		for (int i = 0; i < size; i++) {
			View inflateView = View.inflate(mContext,
					R.layout.time_table_class_content_item, null);
			ViewHolder emptyViewHolder = new ViewHolder();
			emptyViewHolder.convertView = inflateView;
			emptyViewHolder.top = (TextView) inflateView
					.findViewById(R.id.time_table_class_content_item_top);
			emptyViewHolder.bottom = (TextView) inflateView
					.findViewById(R.id.time_table_class_content_item_bottom);
			emptyViewHolder.full = (LinearLayout) inflateView
					.findViewById(R.id.time_table_class_content_item_full);
			emptyViewHolder.fullCourseName = (TextView) inflateView
					.findViewById(R.id.time_table_class_content_item_full_courseName);
			emptyViewHolder.fullClassRoom = (TextView) inflateView
					.findViewById(R.id.time_table_class_content_item_full_classRoom);
			emptyViewHolder.type = Type.None;
			viewHolders.add(emptyViewHolder);
		}

		return viewHolders;
	}

	/**
	 * 用于存储时间的监听类
	 * 
	 */
	private class userTimeTableTimeListener implements
	Response.Listener<TermParser> {
		/**
		 * Handles the current-term response; shouldSyncData decides whether the course list is
		 * fetched afterwards.
		 */
		private boolean shouldSyncData;

		private userTimeTableTimeListener(boolean shouldSyncData) {
			this.shouldSyncData = shouldSyncData;
		}

		@Override
		public void onResponse(TermParser termParser) {

			// A null parser or term is ignored silently, leaving the week and the grid as they
			// were.
			if (termParser == null || termParser.getSchoolTerm() == null) {
				return;
			}
			currentWeek = termParser.getSchoolTerm().currentWeek;// 从服务器获取当前周即为本周

			showWeek();

			if(shouldSyncData){
				getData(termParser.getSchoolTerm().schoolYear,
						termParser.getSchoolTerm().term, false);
			}
			// Saving the term lets a later GET_DATE take the local path through calculateWeek
			// instead of asking the server.
			TimeTableDB.getInstance(mContext).saveTime(termParser);
		}

	}

	/**
	 * 用于向服务器发送数据请求的监听类
	 * 
	 */
	private class userTimeTableListener implements
	Response.Listener<SearchCourseListparser> {

		/**
		 * Handles the course-list response: the dialog is dismissed in every case, but data is
		 * stored only on success; on failure the previous grid stays.
		 */
		@Override
		public void onResponse(
				SearchCourseListparser timetableListparser) {
			busyDialog.dismiss();
			if (timetableListparser.isSucceed()) {

				// Stored in the TimeTableDB singleton before FLUSH is posted, because showData
				// reads courses only from there.
				TimeTableDB.getInstance(mContext).setTimetableListparser(
						timetableListparser);
				handler.obtainMessage(FLUSH).sendToTarget();
				// A broadcast with this action is sent so any receiver registered for it can
				// refresh from the new data.
				if(mContext!=null){
					Intent intent = new Intent();
					intent.setAction("com.scnu.time.table.widget.update");
					mContext.sendBroadcast(intent);
				}
				
			}
		}

	}

	/**
	 * 监听类
	 * 
	 */
	private class ViewHolderListener implements View.OnClickListener {
		/**
		 * Click logic for one row. Checks run in this order: a Full row opens its course; a tapped
		 * half that holds a course opens that course; a tapped empty half is marked for adding,
		 * and a second tap on the same marked half opens AddMoreClassActivity.
		 */
		private ViewHolder viewHolder;
		private int xqj, djj;// 星期几和第几节

		public ViewHolderListener(ViewHolder viewHolder, int xqj, int djj) {
			this.viewHolder = viewHolder;
			this.xqj = xqj;
			this.djj = djj;
		}

		@Override
		public void onClick(View view) {
			// Recorded on every tap, including taps that open another screen.
			focusedDay = xqj;
			focusedLessons = djj;
			if (this.viewHolder.type.equals(Type.Full)) {
				Intent intent = new Intent(mContext, ClassDetailActivity.class);
				intent.putExtra("courseId", viewHolder.fullClassId);
				intent.putExtra("editModeEnable", true);
				startActivity(intent);
				return;
			}
			if (this.viewHolder.type.equals(Type.Top)
					|| this.viewHolder.type.equals(Type.Both)) {
				if (view.equals(this.viewHolder.top)) {
					Intent intent = new Intent(mContext,
					ClassDetailActivity.class);
					intent.putExtra("courseId", viewHolder.topClassId);
					intent.putExtra("editModeEnable", true);
					startActivity(intent);
					return;
				}
			}
			if (this.viewHolder.type.equals(Type.Bottom)
					|| this.viewHolder.type.equals(Type.Both)) {
				if (view.equals(this.viewHolder.bottom)) {
					Intent intent = new Intent(mContext,
					ClassDetailActivity.class);
					intent.putExtra("courseId", viewHolder.bottomClassId);
					intent.putExtra("editModeEnable", true);
					startActivity(intent);
					return;
				}
			}
			// For the bottom half the added section is djj+1: in row 2 (djj 5), a bottom tap adds
			// section 6 and a top tap adds section 5.
			if (this.viewHolder.type.equals(Type.Top)
					|| this.viewHolder.type.equals(Type.None)) {
				if (view.equals(this.viewHolder.bottom)) {
					if (!timeTableMore) {
						this.viewHolder.bottom
						.setBackgroundResource(R.drawable.time_table_add_more_class_list_add);
						lastViewHolder = this.viewHolder;
						lastTimeTableMoreType = Type.Bottom;
						timeTableMore = true;
					} else {
						// Only the same holder and the same half open the add screen; any other
						// tap moves the marker, and clearLastAddBtn first resets the old half to
						// white.
						if (lastViewHolder.equals(this.viewHolder)) {
							if (lastTimeTableMoreType == Type.Bottom) {
								Intent intent = new Intent(mContext,
										AddMoreClassActivity.class);
								intent.putExtra("weekDay", ""+xqj);
								intent.putExtra("section", ""+(djj+1));
								startActivity(intent);
								return;
							}
						}
						clearLastAddBtn();
						lastViewHolder = this.viewHolder;
						lastTimeTableMoreType = Type.Bottom;
						this.viewHolder.bottom
						.setBackgroundResource(R.drawable.time_table_add_more_class_list_add);

					}
					return;
				}
			}
			if (this.viewHolder.type.equals(Type.Bottom)
					|| this.viewHolder.type.equals(Type.None)) {
				if (view.equals(this.viewHolder.top)) {
					if (!timeTableMore) {
						this.viewHolder.top
						.setBackgroundResource(R.drawable.time_table_add_more_class_list_add);
						lastViewHolder = this.viewHolder;
						lastTimeTableMoreType = Type.Top;
						timeTableMore = true;
					} else {
						if (lastViewHolder.equals(this.viewHolder)) {
							if (lastTimeTableMoreType == Type.Top) {
								Intent intent = new Intent(mContext,
										AddMoreClassActivity.class);
								intent.putExtra("weekDay", ""+xqj);
								intent.putExtra("section", ""+djj);
								startActivity(intent);
								return;
							}
						}
						clearLastAddBtn();
						lastViewHolder = this.viewHolder;
						lastTimeTableMoreType = Type.Top;
						this.viewHolder.top
						.setBackgroundResource(R.drawable.time_table_add_more_class_list_add);

					}
					return;
				}
			}

		}
	}

	/**
	 * 课程视图持有者类
	 * 
	 */
	static class ViewHolder {
		/**
		 * In the id fields below, the ClassId values come from the course's courseId and are
		 * passed to ClassDetailActivity, while the UserClassId values come from the course's id;
		 * the click handler reads only the ClassId values.
		 */
		TextView top;
		TextView bottom;
		LinearLayout full;
		TextView fullCourseName;
		TextView fullClassRoom;
		Type type = Type.None;// 见枚举
		String topClassId, bottomClassId, fullClassId, topUserClassId,
		bottomuserClassId, fullUserClassId;// 与点击详情有关
		/**
		 * The row's inflated view, returned unchanged by ClassAdapter.getView.
		 */
		View convertView;
	}

	/**
	 * 课程适配类
	 * 
	 */
	private class ClassAdapter extends BaseAdapter {

		/**
		 * Serves one day's six holders. getView ignores the recycled view argument and always
		 * returns the holder's own view, rebinding its click listener with section position*2+1
		 * (position 0 gives 1, position 5 gives 11).
		 */
		public List<ViewHolder> viewHolders;
		public int day;

		public ClassAdapter(int day, List<ViewHolder> viewHolders) {
			this.viewHolders = viewHolders;
			this.day = day;
		}

		@Override
		public int getCount() {

			return viewHolders.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewgroup) {
			ViewHolder viewHolder = viewHolders.get(position);
			setViewHolderListener(viewHolder, day, position * 2 + 1);
			return viewHolder.convertView;
		}

	}

	/**
	 * Left column of twelve section numbers, 1 to 12, matching six two-section rows; the TextView
	 * is cached as the view tag so recycled views skip the lookup.
	 */
	public class RowIndicatorAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 12;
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
		public View getView(int position, View view, ViewGroup viewgroup) {
			if (view == null) {
				view = View.inflate(mContext,
						R.layout.time_table_fragment_row_indicator_item, null);
				TextView rowIndicatorItem = (TextView) view
						.findViewById(R.id.time_table_fragment_row_indicator_item);
				view.setTag(rowIndicatorItem);
			}
			TextView rowIndicatorItem = (TextView) view.getTag();
			rowIndicatorItem.setText("" + (position + 1));
			return view;
		}

	}

	/**
	 * 异步刷新界面
	 * 
	 */
	private class ChangeWeek extends AsyncTask<Void, Void, Void> {

		/**
		 * doInBackground does no work; onPostExecute runs on the main thread, where views may be
		 * changed, and redraws the grid and header for showWeek as it stands at that moment.
		 */
		@Override
		protected Void doInBackground(Void... voids) {

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			showData(showWeek);
			changeWeekToShowTime(showWeek);
			super.onPostExecute(result);
		}

	}

	/**
	 * Redraws for the value showWeek holds when the task finishes.
	 */
	public void changeWeek() {
		new ChangeWeek().execute();
	}

	/**
	 * Same date header logic as showTime, shifted by whole weeks from the current Monday:
	 * currentWeek 5 and showWeek 3 move the dates back 14 days. Today's highlight is not moved.
	 */
	private void changeWeekToShowTime(int showWeek) {

		Calendar newTime = Calendar.getInstance();

		if (newTime.get(Calendar.DAY_OF_WEEK) > 2) {
			int offset = newTime.get(Calendar.DAY_OF_WEEK) - 2;
			newTime.add(Calendar.DAY_OF_MONTH, -offset);// 得到本周一
		} else if (newTime.get(Calendar.DAY_OF_WEEK) == 1) {
			newTime.add(Calendar.DAY_OF_MONTH, -6);// 得到本周一
		}
		int offset = showWeek - currentWeek;
		newTime.add(Calendar.DAY_OF_MONTH, offset * 7);
		month.setText(monthItems[newTime.get(Calendar.MONTH)]);
		for (int i = 1; i < 8; i++) {
			if (newTime.get(Calendar.DAY_OF_MONTH) != 1) {
				getHeadDayText(i).setText(
						String.valueOf(newTime.get(Calendar.DAY_OF_MONTH)));
				newTime.add(Calendar.DAY_OF_MONTH, 1);
			} else {
				if (newTime.get(Calendar.DAY_OF_WEEK) != 2) {
					getHeadDayText(i).setText(
							monthItems[newTime.get(Calendar.MONTH)]);
					newTime.add(Calendar.DAY_OF_MONTH, 1);
				} else {
					getHeadDayText(i).setText(
							String.valueOf(newTime.get(Calendar.DAY_OF_MONTH)));
					newTime.add(Calendar.DAY_OF_MONTH, 1);
				}
			}
		}

	}

	/**
	 * Row state: None is empty, Top uses only the odd section, Bottom only the even one, Both
	 * holds two one-section courses, and Full holds one course spanning the row.
	 */
	private enum Type {
		Top, Bottom, Full, None, Both;
	}

	/**
	 * Optional; without it, showWeek() skips setting the title.
	 */
	public void setActionBarCallback(IActionBarCallback actionBarCallback) {
		this.actionBarCallback = actionBarCallback;
	}
}
