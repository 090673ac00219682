/*
 * Hosts the timetable screen. On create it reads stored user info: without a user number it opens
 * a login action (request 101), without a grade it finishes, and otherwise it builds the action
 * bar and places a TimeTableFragment in content_area. Tapping the title opens a dialog listing the
 * weeks, and a choice sets the fragment's showWeek and calls changeWeek. The menu button opens a
 * second dialog whose entries are dispatched by drawable id. Activity and fragment share state:
 * the activity reads and writes the fragment's showWeek and currentWeek, and the fragment gets the
 * activity back as its action bar callback so it can set the title.
 */
package com.renvitro.app.core.timeTable;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.other.ReturnFragmentActivity;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.timeTable.parser.TimeParser;
import com.renvitro.app.core.utils.CalcPopupXY;
import com.renvitro.app.core.utils.PreferencesHelper;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.renvitro.app.scut.R;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

public class TimeTableMainActivity extends ReturnFragmentActivity implements View.OnClickListener, IActionBarCallback{

	private String[] yearItems;
	private String[] termItems = { "第1学期", "第2学期", "第3学期" };
	/**
	 * Index i holds the label for week i+1, so the 22 entries bound which weeks can be picked and
	 * are also used by other classes through this static field.
	 */
	public static String[] weekItems = { "第一周", "第二周", "第三周", "第四周", "第五周", "第六周",
			"第七周", "第八周", "第九周", "第十周", "十一周", "十二周", "十三周", "十四周", "十五周",
			"十六周", "十七周", "十八周", "十九周", "二十周", "二十一周", "二十二周" };
	private ListView weekList;
	private weekListAdapter weekAdapter;

	private NumberPicker yearPicker, termPicker;
	private ImageButton backBtn;
	private TextView titleText;
	private ImageButton menu;
	private MenuAdapter menuAdapter;
	private List<Pair<Integer, String>> menuList;
	private ListView menuListView;
	private RelativeLayout headRefresh;
	private Dialog weekSelector,menuSelector,termSelector;

	private TimeTableFragment timeTableFragment;
	private TimeParser timeParser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetActionbarColor.setColor(this);
		setNoActionBar();
		setContentView(R.layout.view_pager);
		if (check())
			init();
	}

	/**
	 * timeTableFragment stays null when check failed, so flush only runs after init has attached
	 * the fragment.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(timeTableFragment!=null)
			timeTableFragment.flush();
	}

	/**
	 * Returns true only when both a user number and a grade are stored; the defaults "NULL" and
	 * "-1" mark a missing value, and the grade string must parse as an integer.
	 */
	private boolean check() {
		Intent intent = null;
		PreferencesHelper pref = new PreferencesHelper(getApplication(),
				"user_info");
		String usernumber = pref.getString("usernumber", "NULL");
		int grade = Integer.valueOf(pref.getString("grade", "-1"));
		if (usernumber.equals("NULL")) {
			Toast.makeText(getApplicationContext(), "请登录.", Toast.LENGTH_SHORT)
					.show();
			intent = new Intent();
			intent.setAction(Config.IMU_ACTION_PRE + ".login");
			// Request code 101 is matched in onActivityResult; this branch returns false, so init
			// is skipped while the activity waits for the login result.
			startActivityForResult(intent, 101);

		} else if (grade == -1) {
			Toast.makeText(getApplicationContext(), "课表暂无数据.",
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Log.e("com.scnu.slidingactivity.usernumber.and.grade", usernumber
					+ ";" + String.valueOf(grade));
			return true;
		}
		return false;
	}

	/**
	 * titleText is assigned and the callback is registered before the fragment is committed,
	 * because setTitle writes straight to titleText.
	 */
	private void init() {
		// 初始化菜单项数据
		initMenu();
		findViewById(R.id.time_table_actionbar_bottom_line).setVisibility(
				View.GONE);
		findViewById(R.id.time_table_actionbar_indicator).setVisibility(
				View.VISIBLE);
		weekAdapter = new weekListAdapter();
		menuAdapter = new MenuAdapter();
		backBtn = (ImageButton) findViewById(R.id.time_table_actionbar_back);
		backBtn.setOnClickListener(this);
		menu = (ImageButton) findViewById(R.id.time_table_actionbar_menu);
		menu.setVisibility(View.VISIBLE);
		menu.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.view_pager_title);
		titleText.setTextColor(getResources().getColor(
				R.color.time_table_main_orange));
		titleText.setText("我的课表");
		titleText.setVisibility(View.VISIBLE);
		titleText.setOnClickListener(this);
		timeTableFragment = new TimeTableFragment();
		timeTableFragment.setActionBarCallback(this);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.content_area, timeTableFragment);
		transaction.commit();
	}

	private void initMenu() {
		menuList = new ArrayList<Pair<Integer, String>>();
		menuList.add(new Pair<Integer, String>(
				R.drawable.time_table_addclass, "添加课程"));
		menuList.add(new Pair<Integer, String>(
				R.drawable.time_table_class_search, "学期课程查询"));
		menuList.add(new Pair<Integer, String>(
				R.drawable.time_table_class_sync, "课程同步"));

	}

	/**
	 * A new dialog is built on each title tap, so the checked row always reflects the fragment's
	 * current showWeek.
	 */
	private void showWeekSelector() {
		weekSelector = new Dialog(this,R.style.MyDialog);
		Window dialogWindow = weekSelector.getWindow();
		dialogWindow.getAttributes().dimAmount = 0.3f;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View yearSpinnerZone = inflater.inflate(R.layout.time_table_view_page_week_selector, null);
		weekList = (ListView) yearSpinnerZone
				.findViewById(R.id.time_table_view_page_week_selector_list);
		weekList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ids come from weekListAdapter.getItemId, which returns the position. Tapping the
				// third row gives pos 2, showWeek 3 and the title weekItems[2].
				if (id != -1) {
					int pos = (int) id;
					timeTableFragment.showWeek = pos + 1;
					// The "(本周)" marker is added only when the chosen week equals the fragment's
					// current week.
					if(timeTableFragment.showWeek==timeTableFragment.currentWeek)
						titleText.setText(weekItems[pos] + "(本周)");
					else
						titleText.setText(weekItems[pos]);
					timeTableFragment.changeWeek();
					weekSelector.dismiss();
				}
			}
		});

		weekList.setDivider(null);
		weekList.setAdapter(weekAdapter);
		// showWeek is 1-based and list rows are 0-based, so 1 is subtracted before checking the
		// row and scrolling to it.
		weekList.setItemChecked(timeTableFragment.showWeek - 1, true);
		weekList.setSelection(timeTableFragment.showWeek - 1);
		weekSelector.setContentView(yearSpinnerZone);
		weekSelector.getWindow().setGravity(Gravity.TOP);
		// With TOP gravity, y is an offset from the top of the screen, placing the list just under
		// the action bar: the back button's height less 15 pixels.
		weekSelector.getWindow().getAttributes().y = backBtn.getHeight() - 15;
		weekSelector.show();
	}

	/**
	 * parent is the menu button. CalcPopupXY gives the x and y used to anchor the dialog, which
	 * are applied as offsets from the top-left corner because of the LEFT|TOP gravity.
	 */
	private void showMenu(View parent) {
		menuSelector = new Dialog(this,R.style.MyDialog);
		WindowManager.LayoutParams wl = menuSelector.getWindow().getAttributes();
		wl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		wl.dimAmount = 0.3f;
		menuSelector.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		ViewGroup root = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.time_table_view_page_menu_selector, null);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		menuListView = (ListView) root
				.findViewById(R.id.time_table_view_page_menu_selector_list);
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				Intent intent = null;
				// The switch keys on the drawable id rather than the position, so reordering the
				// entries in initMenu keeps each action bound to its entry.
				switch (menuList.get(position).first) {
				case R.drawable.time_table_addclass:
					intent = new Intent(TimeTableMainActivity.this,
							AddMoreClassActivity.class);
					startActivity(intent);
					break;
				case R.drawable.time_table_class_search:
					intent = new Intent(TimeTableMainActivity.this,
							TermClassActivity.class);
					startActivity(intent);
					break;
				case R.drawable.time_table_class_sync:
					// 同步课表
					timeTableFragment.updateTimeTable();
					break;
				default:
					break;
				}
				menuSelector.dismiss();
			}
		});
		menuListView.setAdapter(menuAdapter);
		// Android requires requestWindowFeature to be called before setContentView.
		menuSelector.requestWindowFeature(Window.FEATURE_NO_TITLE);
		menuSelector.setContentView(root);
		int[] location = CalcPopupXY.calcPopupXY(this, root, parent, 1);
		menuSelector.getWindow().setGravity(Gravity.LEFT|Gravity.TOP);
		wl.x = location[0];
		wl.y = location[1];
		menuSelector.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 101:
			// After a successful login, starts the timetable action built from the Config prefix
			// and closes this instance.
			if (resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent();
				intent.setAction(Config.IMU_ACTION_PRE
						+ ".timeTable.SlidingActivity");
				startActivity(intent);
				finish();
			}
		}
	}

	public void timeTableRefreshData() {

	}

	/**
	 * Implements IActionBarCallback so the fragment can change the title text.
	 */
	@Override
	public void setTitle(String title) {
		titleText.setText(title);
	}

	/**
	 * Dispatches by view id across the back button, the title (week picker) and the menu button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time_table_actionbar_back:
			this.finish();
			break;
		case R.id.view_pager_title:
			showWeekSelector();
			break;
		case R.id.time_table_actionbar_menu:
			showMenu(v);
			break;
		}
	}

	// 周次列表适配器
	private class weekListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return weekItems.length;
		}

		@Override
		public Object getItem(int position) {
			return weekItems[position];
		}

		/**
		 * The week dialog's click listener relies on this id being the position.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View
						.inflate(
								TimeTableMainActivity.this,
								R.layout.time_table_view_page_spinner_selector_item,
								null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.time_table_view_page_spinner_selector_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// currentWeek is 1-based; with currentWeek 5, row 4 shows "第五周(本周)".
			if(position==timeTableFragment.currentWeek-1)
				holder.text.setText(weekItems[position] + "(本周)");
			else
				holder.text.setText(weekItems[position]);
			return convertView;
		}
	}
	// 菜单列表适配器

	private class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return menuList.size();
		}

		@Override
		public Object getItem(int position) {
			return menuList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled rows through the ViewHolder stored in the tag, so findViewById runs only
		 * when a row is first inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Pair<Integer, String> pair = menuList.get(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = View
						.inflate(
								TimeTableMainActivity.this,
								R.layout.time_table_view_page_menu_selector_item,
								null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.timetable_menu_icon);
				holder.text = (TextView) convertView
						.findViewById(R.id.timetable_menu_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// pair.first serves both as the row's icon and as the key the menu click handler
			// switches on.
			holder.icon.setImageResource(pair.first.intValue());
			holder.text.setText(pair.second);
			return convertView;
		}
	}

	/**
	 * Shared by both adapters; week rows fill only text, so icon stays null there.
	 */
	private class ViewHolder {
		public ImageView icon;
		public TextView text;
	}
}
