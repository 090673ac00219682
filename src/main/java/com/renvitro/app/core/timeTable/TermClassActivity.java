/*
 * Shows a course list for one school year and term, starting from the cached timetable in
 * TimeTableDB and replacing it by a network query when the user picks another term. onCreate fills
 * classList first and then wires the views, so the list adapter has data when it is attached.
 * Tapping the title opens a dialog over the flattened year/term grid, where row position / 2 picks
 * the year and position % 2 picks the term. The choice goes to getData, whose callback refills
 * classList and refreshes the adapter. Tapping a row or its details icon opens ClassDetailActivity
 * with the course id as a string extra.
 */
package com.renvitro.app.core.timeTable;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.timeTable.db.TimeTableDB;
import com.renvitro.app.core.timeTable.net.TimeTableNetRequest;
import com.renvitro.app.core.timeTable.parser.Classmetadataparser;
import com.renvitro.app.core.timeTable.parser.SearchCourseListparser;
import com.renvitro.app.core.timeTable.parser.TermParser;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.scut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询历史课程
 *
 */
public class TermClassActivity extends ReturnActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * 所有学期列表
     */
    private String[] yearItems = {
            "2010-2011",
            "2011-2012",
            "2012-2013",
            "2013-2014",
            "2014-2015"};
    /**
     * Paired with yearItems to flatten the selector: every year gets both entries here, so the
     * selector has yearItems.length * 2 rows.
     */
    private String[] termItems = {
            "1",
            "2",
    };

    /**
     * 用户查询到课程列表，复用TimeTableDB的存储课程类，学期选择直接修改这个类
     */
    private List<Classmetadataparser> classList;

    private TextView titleText;

    /**
     * 返回按钮
     */
    private ImageButton backBtn;
    private ListView termClassListView;
    /**
     * Reads classList directly, so every change to classList must be followed by
     * notifyDataSetChanged.
     */
    private ClassHistoryAdapter classHistoryAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initVar must run before init, because ListView.setAdapter in init asks the adapter for
        // classList.size() and classList would still be null otherwise.
        super.onCreate(savedInstanceState);
        setNoActionBar();
        setContentView(R.layout.time_table_term_class);
        SetActionbarColor.setColor(this);

        initVar();
        init();
    }

    /**
     * 初始化变量，获取学生课程缓存
     */
    private void initVar() {
        // A new list holds the cached courses, so a later getData can clear and refill it without
        // touching the parser's own timetableList.
        classList = new ArrayList<Classmetadataparser>();
        TimeTableDB timeTableDB = TimeTableDB.getInstance(this);
        SearchCourseListparser parser = timeTableDB.getTimetableListparser();
        classList.addAll(parser.timetableList);
    }

    /**
     * 初始化界面与listener
     */
    private void init() {
        backBtn = (ImageButton) findViewById(R.id.time_table_actionbar_back);
        backBtn.setOnClickListener(this);

        findViewById(R.id.time_table_actionbar_indicator)
                .setVisibility(View.VISIBLE);

        //设置标题
        titleText = (TextView) findViewById(R.id.view_pager_title);
        titleText.setTextColor(getResources().getColor(
                R.color.time_table_main_orange));
        //设置下拉箭头的显示
        titleText.setVisibility(View.VISIBLE);
        titleText.setOnClickListener(new SelectorTermTitleListener());

        termClassListView = (ListView) findViewById(R.id.time_table_term_class_list);
        classHistoryAdapter = new ClassHistoryAdapter();
        termClassListView.setAdapter(classHistoryAdapter);
        termClassListView.setOnItemClickListener(this);

        // title already holds its default text here, because field initializers run when the
        // activity is constructed, before onCreate.
        titleText.setText(title);

        TermParser termParser = TimeTableDB.getInstance(this)
                .getTimeFromLocal();
        // Without a locally stored term the default title stays; otherwise it is replaced by the
        // stored year and term.
        if (termParser != null)
            setTitle(termParser.getSchoolTerm().getSchoolYear(),
                    termParser.getSchoolTerm().getTerm());

    }

    private String title = "学期选课";

    //将学期转换成中文显示,并显示到actionbar上
    private void setTitle(String year, String term) {
        // Keeps only the first year and appends the term, e.g. year "2013-2014" and term "2" give
        // "2013年第2学期". year must contain "-", or substring gets an end index of -1 and throws.
        title = year.substring(0, year.indexOf("-")) + "年第";
        title += term + "学期";
        titleText.setText(title);
    }


    /**
     * 以下实现监听器
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener; any other id is ignored.
        switch (view.getId()) {
            case R.id.time_table_actionbar_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 进行一次联网课表查询
     *
     * @param year            查询的学年，yyyy-yyyy，如2011-2012
     * @param term            查询的学期，如1,2
     * @param inDoInBackground 是否属于后台任务
     */
    public void getData(String year, final String term, boolean inDoInBackground) {
        // inBusy is paired with outBusy, which both onResponseFinally and the error listener call.
        // Background callers skip inBusy, but outBusy still runs when the request ends.
        if (!inDoInBackground) {
            inBusy();
        }

        TimeTableNetRequest.getUserTimeTable(year, term, true,
                new ImuResponse<SearchCourseListparser>(this) {
                    @Override
                    public void onImuResponseSuccess(SearchCourseListparser response) {
                        // The list is replaced only on a successful response; otherwise the
                        // courses already shown stay on screen.
                        if (response.isSucceed()) {
                            classList.clear();
                            classList.addAll(response.timetableList);
                            classHistoryAdapter.notifyDataSetChanged();
                        }
                        // This check does not depend on isSucceed, so the toast appears whenever
                        // the returned list is empty.
                        if (response.timetableList.size() == 0)
                            Toast.makeText(TermClassActivity.this.getApplicationContext(), "这学期没有课程哦", Toast.LENGTH_LONG)
                                    .show();
                    }

                    // A failed result changes nothing here; the busy state is still cleared in
                    // onResponseFinally.
                    @Override
                    public void onImuResponseFail(SearchCourseListparser result) {
                    }

                    @Override
                    public void onResponseFinally() {
                        TermClassActivity.this.outBusy();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network errors only log the stack trace and clear the busy state; the
                        // current list and title are unchanged.
                        volleyError.printStackTrace();
                        TermClassActivity.this.outBusy();
                    }
                });

    }

    private Dialog termSelector;
    //常用学期选择器选择到的实际位置，默认为最后一项
    private int currentSelect = yearItems.length * 2 - 1;
    /**
     * One adapter instance is reused by every dialog that showTermSelector builds; its rows depend
     * only on the fixed arrays.
     */
    TermAdapter termAdapter = new TermAdapter();

    private void showTermSelector() {
        // A fresh dialog is built on each title tap. termSelector always refers to the latest one,
        // which is the one the item click dismisses.
        termSelector = new Dialog(this, R.style.MyDialog);
        final Window window = termSelector.getWindow();
        window.getAttributes().dimAmount = (float) 0.3;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.time_table_view_page_term_selector, null);
        ListView termList = (ListView) layout
                .findViewById(R.id.time_table_view_page_term_selector_list);
        termList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // TermAdapter returns the position as the item id, so any id other than -1 can be
                // used as the flattened index.
                if (l == -1)
                    return;
                int position = (int) l;
                // For example, id 7 gives yearItems[3] = "2013-2014" and termItems[1] = "2". The
                // query and the title use the same pair.
                getData(yearItems[position / 2], termItems[position % 2], false);
                setTitle(yearItems[position / 2], termItems[position % 2]);
                // Remembered so that the next dialog scrolls to this row through setSelection.
                currentSelect = position;
                termSelector.dismiss();
            }
        });
        termList.setDivider(null);
        termList.setAdapter(termAdapter);
        termList.setSelection(currentSelect);

        termSelector.setContentView(layout);
        final WindowManager.LayoutParams windowParams;
        termSelector.getWindow().setGravity(Gravity.TOP);
        windowParams = termSelector.getWindow().getAttributes();
        // backBtn.getHeight() is read from a click handler, so the button has already been laid
        // out and its height is known. The dialog's y offset is measured from the top, because of
        // the TOP gravity set above.
        final int toolbarSize = backBtn.getHeight();
        windowParams.y = toolbarSize - 15; // 指示器高度
        termSelector.show();
    }

    /**
     * 点击列表进入课程详情界面
     *
     * @param adapterView
     * @param view
     * @param i
     * @param l
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The list view has no header rows, so the click position i is used directly as the index
        // into classList.
        Intent intent = new Intent(this, ClassDetailActivity.class);
        intent.putExtra("courseId", classList.get(i).courseId + "");
        startActivity(intent);
    }

    /**
     * 课程列表项
     */
    private class ClassHistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return classList.size();
        }

        @Override
        public Object getItem(int i) {
            return classList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup viewGroup) {
            ClassHistoryViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(TermClassActivity.this,
                        R.layout.time_table_term_class_item, null);

                holder = new ClassHistoryViewHolder();
                holder.detailsBtn = (ImageView) convertView
                        .findViewById(R.id.time_table_class_detail_details);

                holder.className = (TextView) convertView
                        .findViewById(R.id.time_table_add_more_class_list_courseName);
                holder.teacher = (TextView) convertView
                        .findViewById(R.id.time_table_add_more_class_list_teacher);
                holder.classroom = (TextView) convertView
                        .findViewById(R.id.time_table_add_more_class_list_classroom);
                holder.classTime = (TextView) convertView
                        .findViewById(R.id.time_table_add_more_class_list_class_time);
                holder.classWeek = (TextView) convertView
                        .findViewById(R.id.time_table_add_more_class_list_class_week);

                convertView.setTag(holder);
            } else {
                holder = (ClassHistoryViewHolder) convertView.getTag();
            }
            holder.className.setText(classList.get(position).courseName);
            holder.teacher.setText(classList.get(position).teacherName);
            holder.classroom.setText(classList.get(position).address);

            // The end section is whichSection + courseLength - 1. For example, section 3 with length 2
            // shows "第3-4节".
            holder.classTime.setText("周" + classList.get(position).dayOfWeek
                    + " 第" + classList.get(position).whichSection + "-"
                    + (classList.get(position).whichSection + classList.get(position).courseLength - 1) + "节");

            String weekType = "";
            // weekType 1 adds the odd-week suffix and 2 adds the even-week suffix; any other value
            // adds nothing.
            if (classList.get(position).weekType == 1) {
                weekType = " 周单周";
            } else if (classList.get(position).weekType == 2) {
                weekType = " 周双周";
            }

            // For example, startWeek 1, endWeek 16 and weekType 1 show "第1-16周 周单周".
            holder.classWeek.setText("第" + classList.get(position).startWeek
                    + "-" + classList.get(position).endWeek + "周"
                    + weekType);

            // A new listener is set on each bind because recycled rows are rebound to other
            // positions.
            holder.detailsBtn.setOnClickListener(new DetailsListener(position));

            // The bottom spacer shows only on the last row. Both branches are needed because a
            // recycled row keeps the visibility from its previous position.
            if (position == classList.size() - 1) {
                convertView.findViewById(R.id.layout_marginBottom)
                        .setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.layout_marginBottom)
                        .setVisibility(View.GONE);
            }

            return convertView;
        }

    }

    private class ClassHistoryViewHolder {
        private TextView className;
        private TextView teacher;
        private TextView classroom;
        private TextView classTime;
        private TextView classWeek;
        private ImageView detailsBtn;
    }

    /**
     * 点击以查看课程详情
     */
    class DetailsListener implements View.OnClickListener {

        /**
         * Captured when the row is bound, but classList is read only on click, so the index refers
         * to whatever the list holds at that moment.
         */
        int position;

        DetailsListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(TermClassActivity.this,
                    ClassDetailActivity.class);
            intent.putExtra("courseId",
                    classList.get(position).courseId + "");
            startActivity(intent);
        }
    }

    private class TermAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Two terms per year, so five years give ten selector rows.
            return yearItems.length * 2;
        }

        @Override
        public Object getItem(int i) {
            // Item clicks in the selector use the id, not the item, so a null item is never read.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            TermYearHolder holder;
            if (convertView == null) {
                convertView = View.inflate(TermClassActivity.this,
                        R.layout.time_table_term_selector_item, null);
                holder = new TermYearHolder();
                holder.year = (TextView) convertView
                        .findViewById(R.id.time_table_term_selector_year);
                holder.term = (TextView) convertView
                        .findViewById(R.id.time_table_term_selector_term);
                convertView.setTag(holder);
            } else {
                holder = (TermYearHolder) convertView.getTag();
            }
            // Shows only the year before "-", e.g. "2012-2013" is labelled "2012年"; the term
            // number is shown in the second view.
            holder.year.setText(yearItems[position / 2].substring(0, yearItems[position / 2].indexOf("-")) + "年");
            holder.term.setText("第" + termItems[position % 2] + "学期");
            return convertView;
        }
    }

    private class TermYearHolder {
        public TextView year;
        public TextView term;
    }

    /**
     * Makes the title act as the trigger for the term selector dialog.
     */
    private class SelectorTermTitleListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showTermSelector();
        }
    }
}
