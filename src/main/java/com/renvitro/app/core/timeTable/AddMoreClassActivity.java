/*
 * Course-search screen that lists matching courses and lets the user add each one to, or remove it
 * from, their timetable. A search starts from intent extras, a search button or the time-filter
 * dialog, and goes out through TimeTableNetRequest.searchClass. SearchCoureseListener posts the
 * result list to handler message 0, which replaces searchResault and redraws the list. Add and
 * delete row listeners update and save the TimeTableDB list, flip the row's isMine and send an
 * empty message 0 just to redraw. The weekDay and section filters are index strings into dayItems
 * and sectionItems, with "" meaning no filter.
 */
package com.renvitro.app.core.timeTable;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.other.ReturnFragmentActivity;
import com.renvitro.app.core.data.Constants;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.parser.SuperParser;
import com.renvitro.app.core.timeTable.db.TimeTableDB;
import com.renvitro.app.core.timeTable.net.TimeTableNetRequest;
import com.renvitro.app.core.timeTable.parser.Classmetadataparser;
import com.renvitro.app.core.timeTable.parser.SearchCourseListparser;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.scut.R;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

public class AddMoreClassActivity extends ReturnFragmentActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
		public static final String SECTION="section";
		public static final String WEEK_DAY="weekDay";
		private TextView titleText;
		private ImageButton backBtn;
		private ImageView corner;
		private ImageView clock;
		private TextView timeSection;
		private EditText searchContent;
		private RelativeLayout timeSelectorBtn; 
		private LinearLayout searchClassBtn;
		private LinearLayout searchTeacherBtn;
		private ImageView searchClassBtnIcon;
		private ImageView searchTeacherBtnIcon;
		private TextView searchClassBtnText;
		private TextView searchTeacherBtnText;
		private ListView listView;
		private SearchResultAdapter adapter;
		
		/**
		 * Both filters start from the intent extras and may be null until the time dialog or
		 * setTimeSelectorBtn works with them; setTimeSelectorBtn treats null as "".
		 */
		String weekDay;
		String section;
		
		private Dialog timeDialog;
		private TextView pickResult;
		private NumberPicker dayPicker;
		private NumberPicker sectionPicker;
		/**
		 * Index 0 is the no-filter placeholder, so weekDay "3" is shown as dayItems[3];
		 * sectionItems follows the same scheme.
		 */
		private String[] dayItems= new String[]{"--","周一","周二","周三","周四","周五","周六","周日"};
		private String[] sectionItems=new String[]{"---","第1节","第2节","第3节","第4节","第5节","第6节","第7节","第8节","第9节","第10节","第11节","第12节"};
		
		/**
		 * Backs the adapter; the handler replaces its contents, and the listeners and
		 * onActivityResult change isMine on its elements in place.
		 */
		private List<Classmetadataparser> searchResault= new ArrayList<Classmetadataparser>();
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setNoActionBar();
			setContentView(R.layout.time_table_add_more_class);
			SetActionbarColor.setColor(this);
			getDate();
			init();
			// A search runs on open only when both extras are present, with empty course name and
			// teacher; otherwise the list stays empty until the user searches.
			if (weekDay!=null&&!weekDay.equals("")
			&&section!=null&&!section.equals("")) {
				searchCourese("", "", weekDay, section);
			}
			
		}
		@Override
		protected void onResume() {
			super.onResume();
			
		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// A cancelled or data-less return skips the update; every entry whose courseId matches
			// the returned id gets isMine set from the returned flag.
			if (resultCode==RESULT_OK&&data!=null) {
				long courseId= data.getLongExtra("courseId", -1);
				boolean isadd= data.getBooleanExtra(" isAdd", false);
				if (courseId!=-1) {
					for (Classmetadataparser classmetadataparser : searchResault) {
						if (classmetadataparser.courseId==courseId){
							if (isadd) {
								classmetadataparser.isMine=Constants.TRUE;
							}else {
								classmetadataparser.isMine=Constants.FALSE;
							}
						}
					}
				}
			}
			// Runs on every return from the detail screen, so the rows are redrawn even when
			// nothing changed.
			adapter.notifyDataSetChanged();
			
		}
		private void getDate() {
			weekDay= getIntent().getStringExtra(WEEK_DAY);
			section= getIntent().getStringExtra(SECTION);
		}
		private void init() {
			backBtn=(ImageButton) findViewById(R.id.time_table_actionbar_back);
			titleText=(TextView) findViewById(R.id.view_pager_title);
			titleText.setTextColor(getResources().getColor(R.color.time_table_text_black));
			titleText.setText("添加课程");
			titleText.setVisibility(View.VISIBLE);
			backBtn.setOnClickListener(this);
			
			timeSection=(TextView) findViewById(R.id.time_table_addMoreClass_timeSection);
			corner=(ImageView) findViewById(R.id.time_table_addMoreClass_corner);
			clock=(ImageView) findViewById(R.id.time_table_addMoreClass_clock);
			searchContent=(EditText) findViewById(R.id.time_table_addMoreClass_searchContent);
			timeSelectorBtn=(RelativeLayout) findViewById(R.id.time_table_addMoreClass_timeSelector_btn);
			searchClassBtn=(LinearLayout)findViewById(R.id.time_table_addMoreClass_searchClass_btn);
			searchTeacherBtn=(LinearLayout) findViewById(R.id.time_table_addMoreClass_searchTeacher_btn);
			
			timeSelectorBtn.setOnClickListener(this);
			searchClassBtn.setOnClickListener(this);
			searchTeacherBtn.setOnClickListener(this);
			setTimeSelectorBtn(weekDay, section);
			
			listView= (ListView) findViewById(R.id.time_table_addMoreClass_classList);
			adapter=new SearchResultAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}
		/**
		 * Builds the filter button label from the index strings, e.g. weekDay "2" and section "5"
		 * give "周二第5节". When both are empty it shows the clock icon and the "时段筛选" placeholder
		 * instead of the corner mark. It expects digit strings.
		 */
		private void setTimeSelectorBtn(String weekDay,String section){
			if (weekDay==null) {
				weekDay="";
			}
			if (section==null) {
				section="";
			}
			String content="";
			if (!weekDay.equals("")) {
				// An index past the table, e.g. "9" against 8 day items, is cleared only in this
				// local copy; the field keeps its value and the label just omits that part.
				if (Integer.parseInt(weekDay)>=dayItems.length) {
					weekDay="";
				}else {
					content=dayItems[Integer.parseInt(weekDay)];
				}
			}
			if (!section.equals("")) {
				if (Integer.parseInt(section)>=sectionItems.length) {
					section="";
				}else {
					content+=sectionItems[Integer.parseInt(section)];
				}
			}
			if (weekDay.equals("")&&section.equals("")) {
				corner.setVisibility(View.INVISIBLE);
				clock.setVisibility(View.VISIBLE);
				timeSection.setText("时段筛选");
			}else {
				corner.setVisibility(View.VISIBLE);
				clock.setVisibility(View.GONE);
				timeSection.setText(content);
			}
		}
		/**
		 * inBusy is balanced by outBusy either in the error listener here or in
		 * SearchCoureseListener.onResponseFinally. Course name and teacher are both always passed,
		 * with the unused one as "".
		 */
		private void searchCourese(String courseName,String teacher,String weekDay,String section){
			inBusy();
			TimeTableNetRequest.searchClass(courseName,
					teacher, 
					weekDay,
					section,
					false, new SearchCoureseListener(this),new Response.ErrorListener() {
			
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					volleyError.printStackTrace();
					outBusy();
				}
			});
		}
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.time_table_actionbar_back:
					finish();
				break;
			case R.id.time_table_addMoreClass_timeSelector_btn:
				showTimeDialog();
				break;
			case R.id.time_table_addMoreClass_searchClass_btn:
				// Each search button needs non-blank text. The trimmed text is sent as the course
				// name or as the teacher and is combined with the current weekDay and section
				// filters.
				if (!searchContent.getText().toString().trim().equals("")) {
					searchCourese(searchContent.getText().toString().trim(), "", weekDay, section);
				}else {
					Toast.makeText(this, "请输入课程名称", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.time_table_addMoreClass_searchTeacher_btn:
				if (!searchContent.getText().toString().trim().equals("")) {
					searchCourese("", searchContent.getText().toString().trim(), weekDay, section);
				}else {
					Toast.makeText(this, "请输入老师名称", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
		/**
		 * A fresh dialog is built on each open, so both pickers start at the placeholder value,
		 * not at the current filter.
		 */
		private void showTimeDialog(){
			timeDialog=new Dialog(this, R.style.MyDialog);
			LayoutInflater inflater= (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view=inflater.inflate(R.layout.time_table_time_dialog, null);
			pickResult=(TextView) view.findViewById(R.id.time_table_time_dialog_result);
			
			dayPicker=(NumberPicker) view.findViewById(R.id.time_table_time_dialog_day);
			sectionPicker=(NumberPicker) view.findViewById(R.id.time_table_time_dialog_section);
			
			// Values 1..8 cover the 8 dayItems; picker value v shows dayItems[v-1], so the index
			// stored later is v-1.
			dayPicker.setMaxValue(8);
			dayPicker.setMinValue(1);
			dayPicker.setDisplayedValues(dayItems);
			dayPicker.setValue(1);
			dayPicker.getmInputText().setTextSize(8);
			dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker numberPicker, int oldVlue,
						int newValue) {
					setPickResult();
				}
			});
				
			// Values 1..13 cover the 13 sectionItems, with the same off-by-one mapping as the day
			// picker.
			sectionPicker.setMaxValue(13);
			sectionPicker.setMinValue(1);
			sectionPicker.setDisplayedValues(sectionItems);
			sectionPicker.setValue(1);
			sectionPicker.getmInputText().setTextSize(18);
			sectionPicker.getmInputText().setTextColor(getResources().getColor(R.color.time_table_text_black));
			sectionPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker numberPicker, int oldVlue,
						int newValue) {
					setPickResult();
				}
			});
			setPickResult();
			ImageView confirm= (ImageView) view.findViewById(R.id.time_table_time_dialog_confirm);
			confirm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// When both pickers sit on the placeholder, the filters are cleared but no
					// search runs and the current results stay listed.
					if (dayPicker.getValue()==1&&sectionPicker.getValue()==1) { //清除筛选
						AddMoreClassActivity.this.weekDay="";
						AddMoreClassActivity.this.section="";
						setTimeSelectorBtn(AddMoreClassActivity.this.weekDay,
								AddMoreClassActivity.this.section);
						timeDialog.dismiss();
					}else {
						// Old results are cleared before the new search is sent. A picker value
						// becomes an index by subtracting one, e.g. day picker 4 gives weekDay
						// "3", shown as 周三.
						timeDialog.dismiss();
						searchResault.clear();
						adapter.notifyDataSetChanged();
						if (dayPicker.getValue()==1) {
							AddMoreClassActivity.this.weekDay="";
						}else {
							AddMoreClassActivity.this.weekDay=(dayPicker.getValue()-1)+"";
						}
						if (sectionPicker.getValue()==1) {
							AddMoreClassActivity.this.section="";
						}else {
							AddMoreClassActivity.this.section=(sectionPicker.getValue()-1)+"";
						}
						setTimeSelectorBtn(AddMoreClassActivity.this.weekDay,
								AddMoreClassActivity.this.section);
						searchCourese("", "", AddMoreClassActivity.this.weekDay,
								AddMoreClassActivity.this.section);
					}
					
				}
			});
			
			
			
			timeDialog.setContentView(view);
			Window window=timeDialog.getWindow();
			window.getAttributes().dimAmount=0.3f;
			timeDialog.show();
		}
		/**
		 * Preview text uses the numeric index, not the Chinese label, e.g. day picker 3 gives "周2"
		 * and section picker 6 gives "第5节". A placeholder yields an empty part, so both at
		 * placeholder show a single space.
		 */
		private void setPickResult(){
			String dayResult="周"+(dayPicker.getValue()-1);
			if (dayPicker.getValue()-1==0) {
				dayResult="";
			}
			String sectionResult="第"+(sectionPicker.getValue()-1)+"节";
			if (sectionPicker.getValue()-1==0) {
				sectionResult="";
			}
			pickResult.setText(dayResult+" "+sectionResult);
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Opens the detail screen for the tapped row with request code 0; its result comes
			// back through onActivityResult, which updates isMine by courseId.
			Intent  intent =new Intent(this,ClassDetailActivity.class);
			intent.putExtra("courseId", searchResault.get(position).courseId+"");
			intent.putExtra("course", searchResault.get(position));
			startActivityForResult(intent, 0);
		}
		
		/**
		 * Bound to one result row as both its click handler and its response callback. A click
		 * first asks TimeTableDB.canAdd about the local timetable and only sends the add request
		 * when it returns true. Success appends the course to the local list, saves it and marks
		 * the row as mine, so the next redraw shows the delete button.
		 */
		public class  AddClassBtnListener extends ImuResponse<SuperParser> implements View.OnClickListener{
			Context mContext;
			Classmetadataparser classmetadataparser;
			public AddClassBtnListener(Context context,Classmetadataparser classmetadataparser) {
				super(context);
				mContext=context;
				this.classmetadataparser=classmetadataparser;
			}

			@Override
			public void onClick(View v) {
				// A false from canAdd shows a toast and sends nothing, so inBusy is only entered
				// when a request actually goes out.
				if (TimeTableDB.getInstance(AddMoreClassActivity.this).canAdd(classmetadataparser)) {
					AddMoreClassActivity.this.inBusy();
					TimeTableNetRequest.addClass(classmetadataparser.courseId+"", false,this ,new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
							AddMoreClassActivity.this.outBusy();
						}
					});
				}else {
					Toast.makeText(mContext.getApplicationContext(), "这个时间段已有课程了哦", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onImuResponseSuccess(SuperParser response) {
				if (response.isSucceed()) {
					TimeTableDB.getInstance(mContext).getTimetableListparser().timetableList.add(classmetadataparser);
					TimeTableDB.getInstance(mContext).save();
					// The row is found again through indexOf, which relies on Classmetadataparser
					// equality, while searchResault still holds it.
					searchResault.get(searchResault.indexOf(classmetadataparser)).isMine=Constants.TRUE;
					Toast.makeText(mContext.getApplicationContext(), "添加了'"+classmetadataparser.courseName+"'", Toast.LENGTH_SHORT).show();
					// A message 0 with no object only refreshes the adapter and leaves the list
					// contents as they are.
					AddMoreClassActivity.this.handler.obtainMessage(0).sendToTarget();
				}
			}

			@Override
			public void onImuResponseFail(SuperParser response) {
				Toast.makeText(mContext.getApplicationContext(), response.getInfo(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponseFinally() {
				AddMoreClassActivity.this.outBusy();
			}
		}
		
		/**
		 * Same pattern as AddClassBtnListener, but the request is sent only after the user
		 * confirms in the dialog. Success removes the course from the local list and saves it.
		 */
		public class DelClassBtnListener extends ImuResponse<SuperParser>  implements View.OnClickListener{
			Context mContext;
			Classmetadataparser classmetadataparser;
			public DelClassBtnListener(Context context,Classmetadataparser classmetadataparser) {
				super(context);
				mContext=context;
				this.classmetadataparser=classmetadataparser;
			}

			@Override
			public void onClick(View v) {
				com.renvitro.app.core.timeTable.parser.Dialog.showConfirm(AddMoreClassActivity.this, classmetadataparser.courseName, "是否移除该课程", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AddMoreClassActivity.this.inBusy();
						// The shared confirm dialog is closed before the request is sent, so the
						// busy state is the only feedback while it runs.
						com.renvitro.app.core.timeTable.parser.Dialog.showConfirmDialog.dismiss();
						TimeTableNetRequest.sendDeleteClass(classmetadataparser.courseId+"", false, DelClassBtnListener.this, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								error.printStackTrace();
								AddMoreClassActivity.this.outBusy();
							}
						});
					}
				});
			}
			@Override
			public void onImuResponseSuccess(SuperParser response) {
				if (response.isSucceed()) {
					Toast.makeText(mContext.getApplicationContext(), "成功删除课程", Toast.LENGTH_SHORT).show();
					// Removal goes through remove(Object), so it depends on Classmetadataparser
					// equality to find the stored entry.
					TimeTableDB.getInstance(mContext).getTimetableListparser().timetableList.remove(classmetadataparser);
					TimeTableDB.getInstance(mContext).save();
					searchResault.get(searchResault.indexOf(classmetadataparser)).isMine=Constants.FALSE;
					AddMoreClassActivity.this.handler.obtainMessage(0).sendToTarget();
				}else {
					Toast.makeText(mContext.getApplicationContext(), response.getInfo(), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onImuResponseFail(SuperParser response) {
				Toast.makeText(mContext.getApplicationContext(), response.getInfo(), Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponseFinally() {
				AddMoreClassActivity.this.outBusy();
			}
		}
		
		/**
		 * Turns a search response into handler message 0 carrying the new list. A null
		 * timetableList sends nothing, so the previous results stay on screen.
		 */
		public class SearchCoureseListener extends ImuResponse<SearchCourseListparser> {
			Context mContext;
			public SearchCoureseListener(Context mContext) {
				super(mContext);
				this.mContext=mContext;
				
				
			}
			@Override
			public void onImuResponseSuccess(SearchCourseListparser response) {
				if (response.timetableList!=null) {
					AddMoreClassActivity.this.handler.obtainMessage(0, response.timetableList).sendToTarget();
				}
			}

			@Override
			public void onImuResponseFail(SearchCourseListparser response) {
				Toast.makeText(mContext.getApplicationContext(), "SearchCoureseListener err", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponseFinally() {
				AddMoreClassActivity.this.outBusy();
			}
		}
		
		/**
		 * All rows read straight from searchResault, so any change to that list needs
		 * notifyDataSetChanged to become visible.
		 */
		private class SearchResultAdapter extends BaseAdapter{

			@Override
			public int getCount() {
				return searchResault.size();
			}
			@Override
			public Object getItem(int position) {
				return searchResault.get(position);
			}
			@Override
			public long getItemId(int position) {
				// Uses the position as the id, so onItemClick's id argument carries no course
				// identity; the course is read from searchResault instead.
				return position;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup viewGroup) {
				ViewHolder  holder = null;
				if(convertView==null){
					convertView=View.inflate(AddMoreClassActivity.this, R.layout.time_table_add_more_class_list, null);
					holder = new ViewHolder();
					holder.addBtn=(ImageView) convertView.findViewById(R.id.time_table_add_more_class_list_add_btn);
					holder.delBtn=(ImageView) convertView.findViewById(R.id.time_table_add_more_class_list_del_btn);
					holder.className=(TextView) convertView.findViewById(R.id.time_table_add_more_class_list_class_name);
					holder.teacher=(TextView) convertView.findViewById(R.id.time_table_add_more_class_list_teacher);
					holder.classroom=(TextView) convertView.findViewById(R.id.time_table_add_more_class_list_classroom);
					holder.classTime=(TextView) convertView.findViewById(R.id.time_table_add_more_class_list_class_time);
					holder.classWeek=(TextView) convertView.findViewById(R.id.time_table_add_more_class_list_class_week);
					holder.lastDivider=(TextView) convertView.findViewById(R.id.time_table_add_more_class_list_divider);
					convertView.setTag(holder);
				}else {
					holder=(ViewHolder) convertView.getTag();
				}
				View.OnClickListener aclistener=null;
				View.OnClickListener dlclistener=null;
				
				holder.className.setText(searchResault.get(position).courseName);
				holder.teacher.setText(searchResault.get(position).teacherName);
				holder.classroom.setText(searchResault.get(position).address);
				// End section is whichSection + courseLength - 1, e.g. section 3 with length 2
				// shows "第3-4节". dayOfWeek is printed as a number after "周".
				holder.classTime.setText("周"+searchResault.get(position).dayOfWeek+" 第"
						+searchResault.get(position).whichSection+"-"
						+(searchResault.get(position).courseLength+searchResault.get(position).whichSection-1)+"节");
				holder.classWeek.setText("第"+searchResault.get(position).startWeek+"-"
						+searchResault.get(position).endWeek+"周");
				
				// Only one of the two buttons is visible per row. A new listener is bound on each
				// call because a recycled view still carries the previous row's listener and
				// course.
				if (searchResault.get(position).isMine==Constants.TRUE.shortValue()) {
					holder.addBtn.setVisibility(View.GONE);
					holder.delBtn.setVisibility(View.VISIBLE);
					dlclistener=new DelClassBtnListener(getApplicationContext(),searchResault.get(position));
					holder.delBtn.setOnClickListener(dlclistener);
				}else {
					holder.addBtn.setVisibility(View.VISIBLE);
					holder.delBtn.setVisibility(View.GONE);
					aclistener=new AddClassBtnListener(getApplicationContext(),searchResault.get(position));
					holder.addBtn.setOnClickListener(aclistener);
				}
				
				// The divider is shown under the last row only; recycled views reset it each time.
				if (position==searchResault.size()-1) {
					holder.lastDivider.setVisibility(View.VISIBLE);
				}else {
					holder.lastDivider.setVisibility(View.GONE);
				}
				return convertView;
			}
			
			
		}
		private class ViewHolder{
			private ImageView addBtn;
			private ImageView delBtn;
			private TextView className;
			private TextView teacher;
			private TextView classroom;
			private TextView classWeek;
			private TextView classTime;
			private TextView lastDivider;
		}
		/**
		 * Built with the no-argument Handler constructor, so it posts to the looper of the thread
		 * that created the activity. Network callbacks reach the list only through message 0.
		 */
		Handler handler =new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// With a list attached, the results are replaced wholesale; without one, only
					// a redraw happens.
					if (msg.obj != null) {
						searchResault.clear();
						searchResault.addAll((List<Classmetadataparser>) msg.obj);
					}
					if (adapter!=null) {
						adapter.notifyDataSetChanged();
					}
					break;

				default:
					break;
				}
			}
		};
}
