/*
 * Shows a student's score overview: a header with avatar, school number, name, two GPA figures and
 * a failed count, above a list of course rows. In onCreate, any overview cached under the current
 * user's key is loaded into parser and courseTypes. onActivityCreated then either fills the views
 * from that cache or, when nothing was cached, starts OverviewLoader; pull-to-refresh also starts
 * the loader. On success the loader replaces parser, rewrites the cache, points courseTypes at the
 * new course list and refreshes the views. Tapping a row opens ScoreDetailActivity with the whole
 * course list and the tapped index.
 */
package com.renvitro.app.core.activity.campus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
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

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.parser.ScoreOverviewParser;
import com.renvitro.app.core.types.CourseType;
import com.renvitro.app.core.utils.IEasy;
import com.renvitro.app.core.utils.IEasyHttpApiV1;
import com.renvitro.app.core.utils.ImageUtil;
import com.renvitro.app.core.utils.ImuJson;
import com.renvitro.app.core.utils.PreferencesHelper;
import com.renvitro.app.core.utils.SCNUCalendar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ScoreOverviewFragment extends ScoreQueryFragment {
    private Context mContext;
    /**
     * Per-user cache key; a PID of 42 gives "42scoreOverview", so users on one device never read
     * each other's overview.
     */
    private String cacheName;
    /**
     * Null until a cache read or a successful load; onActivityCreated uses null to decide whether
     * a network fetch is needed.
     */
    private ScoreOverviewParser parser;
    private PreferencesHelper cacheHelper;
    /**
     * Backing list for the adapter, empty at first so getCount is 0; it is later reassigned to
     * parser.division rather than filled.
     */
    private ArrayList<CourseType> courseTypes = new ArrayList<CourseType>();

    //UI
    private View headView;
    private ImageView iViewAvatar;
    private TextView tViewGpaAll;
    private TextView tViewGpaThisSemester;
    private TextView tViewNoPassCount;
    private TextView tViewSchoolNumber;
    private TextView tViewName;

    private PullToRefreshListView pTRLViewOverview;
    private OverviewBaseAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cacheName = Service.getInstance().currentUserPID + "scoreOverview";
        cacheHelper = new PreferencesHelper(mContext, "score_app");

        // Runs before any view exists, so only fields are set here; the views are filled in
        // onActivityCreated.
        initFromCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = null;
        // Views are inflated only when there is a container; otherwise null is returned and the
        // list and header fields stay unset.
        if (container != null) {
            viewRoot = View.inflate(mContext, R.layout.fragment_score_ovreview, null);
            initListView(viewRoot);
        }

        return viewRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (parser == null) {
            new OverviewLoader().execute();
        } else {
            updateUI();
        }
    }

    private void initListView(View root) {
        pTRLViewOverview = (PullToRefreshListView) root.findViewById(R.id.pTRLView_overview);

        //set PullToRefresh
        pTRLViewOverview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//只能顶部刷新
        pTRLViewOverview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                new OverviewLoader().execute();
            }
        });

        // The header sits inside the scrolling list, so it scrolls with the course rows and takes
        // list positions ahead of them.
        headView = View.inflate(mContext, R.layout.adatper_head_view, null);
        headView.setClickable(true);
        //init some view for headView
        iViewAvatar = (ImageView) headView.findViewById(R.id.iView_avatar);

         tViewGpaAll= (TextView) headView.findViewById(R.id.tView_gpa_all);
        tViewGpaThisSemester= (TextView) headView.findViewById(R.id.tView_gpa_this_semester);
        tViewNoPassCount= (TextView) headView.findViewById(R.id.tView_no_pass_count);
        tViewSchoolNumber= (TextView) headView.findViewById(R.id.tView_school_number);
        tViewName= (TextView) headView.findViewById(R.id.tView_name);

        // Added before setAdapter below, which older ListView versions require for header views.
        pTRLViewOverview.getRefreshableView().addHeaderView(headView);
        pTRLViewOverview.getRefreshableView().setHeaderDividersEnabled(false);

        adapter = new OverviewBaseAdapter();
        pTRLViewOverview.setAdapter(adapter);

        // No dividers and a transparent selector, so rows show no separator lines or press
        // highlight.
        pTRLViewOverview.getRefreshableView().setDivider(null);
        pTRLViewOverview.getRefreshableView().setSelector(new ColorDrawable(0));

        pTRLViewOverview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // check to get real position
                int realPosition = position - pTRLViewOverview.getRefreshableView().getHeaderViewsCount();
                // Subtracting every header view maps the tap to a courseTypes index; with two
                // headers, position 2 selects course 0.
                selectItem(realPosition);
            }
        });
    }

    private void selectItem(int position) {
        Intent intent = new Intent(mContext, ScoreDetailActivity.class);
        // The detail screen gets the full course list plus the starting index rather than one
        // course; this reads parser, so it needs loaded data.
        intent.putParcelableArrayListExtra("courseTypes", parser.division);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    private void cacheData() {
        // Serializes the whole parser, header fields included, overwriting the previous entry;
        // called only after a successful load.
        cacheHelper.setString(cacheName, ImuJson.toJson(parser));
    }

    private void initFromCache() {
        String jsonStr = cacheHelper.getString(cacheName, null);
        // With nothing cached, parser stays null and onActivityCreated fetches from the network.
        if (jsonStr != null) {
            parser = ImuJson.fromJson(cacheHelper.getString(cacheName, null), ScoreOverviewParser.class);
            // A cached overview without a course list leaves courseTypes as it was.
            if (parser.division != null) {
                courseTypes = parser.division;
            }
        }
    }

    /**
     * Needs a non-null parser and the header views from initListView; called from
     * onActivityCreated and after a successful load.
     */
    private void updateUI() {
        // update headView
        ImageLoader.getInstance().displayImage(parser.avatar, iViewAvatar, ImageUtil.optionCommonLoadHeadImage);
        tViewSchoolNumber.setText(parser.number);
        tViewName.setText(parser.name);
        // Concatenating with "" hands setText a string; an int passed directly would be taken as a
        // string resource id.
        tViewGpaAll.setText("" + parser.getShortAllGPA());
        tViewGpaThisSemester.setText("" + parser.getShortThisGPA());
        // The failed-course count (division lists every course).
        tViewNoPassCount.setText("" + parser.hanged_division);
        // Makes the list re-read courseTypes, which may now reference a different list object.
        adapter.notifyDataSetChanged();
    }



    /**
     * Reads the courseTypes field at every call, so a reassigned list shows up after
     * notifyDataSetChanged.
     */
    class OverviewBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return courseTypes.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read from courseTypes directly in getView, so no item object is exposed
            // here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows keep their ViewHolder as the tag, so findViewById runs only when a
                // row is first inflated.
                convertView = View.inflate(mContext, R.layout.adapter_score_item2, null);
                convertView.setTag(new ViewHolder(convertView));
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            CourseType cType = courseTypes.get(position);
            holder.tViewGradle.setText(cType.getGradeDescribe());
            // getItemColorId yields a color resource id, resolved here through the fragment's
            // resources.
            holder.tViewGradle.setBackgroundColor(getResources().getColor(cType.getItemColorId()));
            holder.tViewCourseName.setText(cType.course_name);
            holder.tViewTeacherName.setText(cType.teacher_name);

            return convertView;
        }

        class ViewHolder {
            public TextView tViewGradle;
            public TextView tViewCourseName;
            public TextView tViewTeacherName;

            public ViewHolder(View parent) {
                tViewGradle = (TextView) parent.findViewById(R.id.tView_gradle);
                tViewCourseName = (TextView) parent.findViewById(R.id.tView_course_name);
                tViewTeacherName = (TextView) parent.findViewById(R.id.tView_teacher_name);
            }
        };
    }

    /**
     * Returns 1 for success and -1 for failure; network and parsing run on the background thread,
     * and view updates wait for onPostExecute on the main thread.
     */
    class OverviewLoader extends AsyncTask<Integer, Integer, Integer> {
        private ScoreOverviewParser loaded;

        @Override
        protected Integer doInBackground(Integer... params) {
            IEasy iEasy = new IEasy(new IEasyHttpApiV1(Config.DOMAIN));
            // The request always targets the school year and semester reported by SCNUCalendar at
            // run time.
            SCNUCalendar sc = new SCNUCalendar();
            System.out.println(sc.getSchoolYear()+"--------"+sc.getSemester());
            String result = iEasy.userScoreOverview(Service.getInstance().currentUserPID, sc.getSchoolYear(), sc.getSemester());
            System.out.println(result);
            try {
	            // This runs on the background thread and keeps the result in the task; the shared
	            // parser field is replaced only on success in onPostExecute. If parsing throws, the
	            // previous parser stays in place and the task reports -1.
	            loaded = ImuJson.fromJson(result, ScoreOverviewParser.class);
            } catch (Exception e) {
	            e.printStackTrace();
	            return -1;
            }
            // loaded.code is forced to 1 whenever a course list came back, before isSucceed
            // decides the result.
            if (loaded.division != null) {
                loaded.code = 1;
            }

	        return loaded.isSucceed() ? 1 : -1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Only 1 and -1 are produced by doInBackground, so these two cases cover every
            // outcome.
            switch (integer) {
                case 1: // success
                    parser = loaded;
                    cacheData();
                    if (parser.division != null) {
                        courseTypes = parser.division;
                    }
                    updateUI();
                    break;
                case -1: // failed
                    Toast.makeText(mContext, R.string.refresh_fail, Toast.LENGTH_LONG).show();
                    break;
            }

	        super.onPostExecute(integer);
            // Called for both outcomes, so the pull header closes after success or failure,
            // including the first load that no pull started.
            pTRLViewOverview.onRefreshComplete();
        }
    }
}
