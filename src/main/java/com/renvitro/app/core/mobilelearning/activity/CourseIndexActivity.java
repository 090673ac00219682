/*
 * Shows a course's home screen. The course id comes from the launching intent, either from a
 * serialized course or from a bare id. In the bare-id case the app key and secret are also read
 * from a content provider. The course index is then requested over the network, and its response
 * fills the teacher and schedule header and a collapsible list of teaching materials. Loading the
 * index, picking a material, or resuming after the first load each request a continue-study
 * record, which the keep-study entry uses to open video playback at the saved point. The current
 * course and material are shared through ImuApplication.sInstance, and the static MainMaterialName
 * drives the adapter's highlight.
 */
package com.renvitro.app.core.mobilelearning.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.ImuApplication;
import com.renvitro.app.core.activity.setting.OtherPersonalData_OthersShow;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.mobilelearning.config.CustomConfig;
import com.renvitro.app.core.mobilelearning.net.AllNetRequest;
import com.renvitro.app.core.mobilelearning.parser.ContinueStudyParser;
import com.renvitro.app.core.mobilelearning.parser.CourseIndexParser;
import com.renvitro.app.core.mobilelearning.parser.CourseParser;
import com.renvitro.app.core.mobilelearning.util.Constants;
import com.renvitro.app.core.mobilelearning.util.ReturnActivity;
import com.renvitro.app.core.utils.imuuploadimage.NetImg;
import com.renvitro.app.core.view.MyNetworkImageView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.scut.R;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements View.OnClickListener so that onClick can dispatch on the clicked view's id. The
 * ReturnActivity base supplies the inBusy, outBusy and inEmpty hooks used here.
 */
public class CourseIndexActivity extends ReturnActivity implements View.OnClickListener {

    /**
     * Non-null only when the intent carries a serialized "course" extra; when it is null, onCreate
     * takes the bare-id path.
     */
    private CourseParser.Course course;

    /**
     * Taken from the course object or from the "courseId" int extra, which defaults to 0. Only the
     * value -1 makes getData show the empty state instead of requesting the index.
     */
    private int courseId;

    /**
     * Stays "" when the activity is opened by bare id, so the title is blank until a successful
     * index response sets it from courseVO.
     */
    private String courseName = "";

    /**
     * Set to true only after a successful index response. The circle, groups, collection and trail
     * entries check it before reading courseIndex.
     */
    private boolean isLoaded = false;

    /**
     * Holds the last successful index parser; setCourseInfo, the circle entry and
     * showTeacherMessage read from it.
     */
    private CourseIndexParser courseIndex;

    /**
     * Static, so it is shared by every instance of this activity. It holds the name of the
     * material the index response reported as current, and MaterialAdapter colors the row with the
     * same name red.
     */
    private static String MainMaterialName = "";
    /**
     * Starts empty so the adapter reports zero rows; a successful index response replaces it with
     * the parser's list.
     */
    private List<CourseIndexParser.Material> materialList = new LinkedList<CourseIndexParser.Material>();

    /**
     * True while the material list is expanded; showMaterial toggles it and a material pick resets
     * it to false.
     */
    private boolean isMore = false;
    private ImageView iv_materialmore;
    private RelativeLayout material_groupLayout;
    private TextView tv_material;
    private ListView material_lv;
    private MaterialAdapter materialAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.computerapplication_main);

        course = (CourseParser.Course) this.getIntent().getSerializableExtra(
                "course");

        // A serialized course already carries id and name. The bare-id path must also publish the
        // id to the application and load the provider credentials.
        if (course != null) {
            courseId = course.id;
            courseName = course.courseName;
        } else {
            courseId = this.getIntent().getIntExtra("courseId", 0);
            // Only the bare-id path stores the id as the application's current course.
            ImuApplication.sInstance.currentCourseId = courseId;

            //初始化appKey，appSecret
            Uri uri = Uri.parse("content://" + Config.FLAVOR_PRE + ".provider/init/" + Service.getInstance().getSid());
            // Queries the provider at a URI built from the flavor prefix and the session id; a
            // null cursor leaves CustomConfig untouched.
            Cursor cursor = getApplicationContext().getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    // The result of moveToFirst is not checked. On an empty cursor getString
                    // throws, the catch prints the trace, and CustomConfig keeps its previous
                    // values.
                    cursor.moveToFirst();
                    String int_sid = Service.getInstance().getSid();
                    String int_appKey = cursor.getString(cursor.getColumnIndex("appKey"));
                    String int_appSecret = cursor.getString(cursor.getColumnIndex("appSecret"));

                    // These static CustomConfig fields are process-wide, so they stay in effect
                    // after this activity closes.
                    CustomConfig.SP_ID = int_sid;
                    CustomConfig.APPKEY = int_appKey;
                    CustomConfig.SECRET = int_appSecret;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing in finally releases the cursor even when a column read throws.
                    cursor.close();
                }
            }

        }

        this.setTitle(courseName);
        // initView must run before getData because inBusy uses the busyProgressBar it looks up.
        initView();
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isFirst stays false until the first successful index response, so the resume that
        // follows onCreate sends no request. Later resumes, such as returning from playback,
        // refresh the continue-study record for the current material.
        if (isFirst) {
            AllNetRequest.GetDetailByPointId(courseId,
                    ImuApplication.sInstance.currentMaterialId,
                    new ContinueStudyListener(), new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(getApplicationContext(),
                                    R.string.responseErrorTips, Toast.LENGTH_SHORT).show();
                        }
                    }, ContinueStudyParser.class);
        }
    }

    /* 初始化资源 */
    private void initView() {
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        teacherPic = (MyNetworkImageView) findViewById(R.id.computerApplicationHeader);
        busyProgressBar = (ProgressBar) findViewById(R.id.busyProgressBar);
        teacherName = (TextView) findViewById(R.id.computerApplicationName);
        computerApplicationlayout1 = (LinearLayout) findViewById(R.id.computerApplicationlayout1);
        computerApplicationLine = (TextView) findViewById(R.id.computerApplicationLine);
        courseTime = (TextView) findViewById(R.id.computerApplicationTime);
        courseWhere = (TextView) findViewById(R.id.computerApplicationWhere);
        courseWeek = (TextView) findViewById(R.id.computerApplicationWeek);
        img1 = (ImageView) findViewById(R.id.img1);
        keepstudy = (TextView) findViewById(R.id.keep_study);
        keepstudyLayout = (RelativeLayout) findViewById(R.id.keep_studyLayout);
        img2 = (ImageView) findViewById(R.id.img2);
        coursedir = (TextView) findViewById(R.id.course_dir);
        coursedirLayout = (RelativeLayout) findViewById(R.id.course_dirLayout);
        img3 = (ImageView) findViewById(R.id.img3);
        coursequan = (TextView) findViewById(R.id.course_quan);
        coursequanLayout = (RelativeLayout) findViewById(R.id.course_quanLayout);
        img4 = (ImageView) findViewById(R.id.img4);
        coursegroup = (TextView) findViewById(R.id.course_group);
        coursegroupLayout = (RelativeLayout) findViewById(R.id.course_groupLayout);
        img5 = (ImageView) findViewById(R.id.img5);
        myCollect = (TextView) findViewById(R.id.myCollect);
        myCollectLayout = (RelativeLayout) findViewById(R.id.myCollectLayout);
        img6 = (ImageView) findViewById(R.id.img6);
        myTrail = (TextView) findViewById(R.id.myTrail);
        myTrailLayout = (RelativeLayout) findViewById(R.id.myTrailLayout);

        material_groupLayout = (RelativeLayout) findViewById(R.id.material_groupLayout);
        tv_material = (TextView) findViewById(R.id.tv_material);

        material_lv = (ListView) findViewById(R.id.material_lv);
        // Picking a row switches the current material; see materialItemClickListener.
        material_lv.setOnItemClickListener(new materialItemClickListener());

        iv_materialmore = (ImageView) findViewById(R.id.iv_materialmore);

    }

    /**
     * 获取数据
     */
    private void getData() {
        // -1 is the only id treated as "no course"; any other value, including the default 0, is
        // sent to the server.
        if (courseId == -1) {
            inEmpty();
        } else {
            this.inBusy();
            // The id is sent as a string. Success goes to CourseIndexResponse, and a failure hides
            // the progress bar and shows a long error toast.
            AllNetRequest.getIndex(courseId + "",
                    new CourseIndexResponse(), new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            CourseIndexActivity.this.outBusy();
                            Toast.makeText(CourseIndexActivity.this,
                                    R.string.responseErrorTips, Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
        }
    }

    @Override
    public void inBusy() {
        busyProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void outBusy() {
        busyProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.computerApplicationHeader:
                showTeacherMessage();
                break;
            case R.id.material_groupLayout:
                showMaterial();
                break;
            case R.id.keep_studyLayout:
                // continueStudyParser is null until a continue-study response succeeds, so a tap
                // before that only shows a waiting toast.
                if (continueStudyParser == null) {
                    Toast.makeText(CourseIndexActivity.this, R.string.net_waiting,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // A positive videoPointIdx marks a saved point. It is passed to the player as a
                // zero-based index, so a value of 3 becomes 2.
                if (continueStudyParser.videoPointIdx > 0) {
                    intent = new Intent();
                    intent.setClass(getApplicationContext(),
                            VideoPlayActivity2.class);
                    intent.putExtra("pointId", continueStudyParser.pointId);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("sectionId", continueStudyParser.sectionId);
                    intent.putExtra("chapterIdx", continueStudyParser.chapterIdx);
                    intent.putExtra("sectionIdx", continueStudyParser.sectionIdx);
                    intent.putExtra("sectionTitle", continueStudyParser.sectionTitle);
                    intent.putExtra("videoPointIdx", continueStudyParser.videoPointIdx - 1);
                    startActivity(intent);
                } else {
                    Toast.makeText(CourseIndexActivity.this,
                            R.string.no_save_point, Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.course_dirLayout:
                intent = new Intent();
                intent.setClass(this, ChapterActivity2.class);
                intent.putExtra("courseId", courseId);
                intent.putExtra("courseName", courseName);
                // Sends the application's current material, which the index response and later
                // material picks overwrite.
                intent.putExtra("materialId", ImuApplication.sInstance.currentMaterialId);
                startActivity(intent);
                break;
            case R.id.course_quanLayout:
                // isLoaded guarantees that courseIndex and its courseVO were set by a successful
                // response before they are read here.
                if (isLoaded) {
                    intent = new Intent();
                    intent.setAction(Constants.MATE_GROUP_ACTION);
                    intent.putExtra("title", courseIndex.courseVO.courseName);
                    intent.putExtra("groupId", courseIndex.courseVO.quanId);
                    startActivity(intent);
                } else {
                    Toast.makeText(CourseIndexActivity.this, R.string.net_waiting,
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.course_groupLayout:
                if (isLoaded) {
                    Intent intent1 = new Intent(this, GroupsActivity.class);
                    intent1.putExtra("courseId", courseId);
                    startActivity(intent1);
                } else {
                    Toast.makeText(CourseIndexActivity.this, R.string.net_waiting,
                            Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.myCollectLayout:
                if (isLoaded) {
                    intent = new Intent();
                    intent.putExtra("courseId", courseId);
                    intent.setClass(this.getApplicationContext(),
                            MyCollectActivity.class);
                    this.startActivity(intent);
                } else {
                    Toast.makeText(CourseIndexActivity.this, R.string.net_waiting,
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.myTrailLayout:
                if (isLoaded) {
                    intent = new Intent();
                    intent.putExtra("courseId", courseId);
                    intent.setClass(this.getApplicationContext(),
                            LearningTrailsActivity2.class);
                    this.startActivity(intent);
                } else {
                    Toast.makeText(CourseIndexActivity.this, R.string.net_waiting,
                            Toast.LENGTH_LONG).show();
                }
                break;
            // The three ranking and result entries need only courseId and courseName, so they do
            // not wait for isLoaded.
            case R.id.test_resultsLayout:
                intent = new Intent(this, TestResultsActivity.class);
                intent.putExtra("courseId", courseId);
                intent.putExtra("courseName", courseName);
                startActivity(intent);
                break;
            case R.id.result_rankingLayout:
                intent = new Intent(this, ResultRankingActivity.class);
                intent.putExtra("courseId", courseId);
                intent.putExtra("courseName", courseName);
                startActivity(intent);
                break;
            case R.id.tests_rankingLayout:
                intent = new Intent(this, TestsRankingActivity.class);
                intent.putExtra("courseId", courseId);
                intent.putExtra("courseName", courseName);
                startActivity(intent);
                break;
        }
    }

    /**
     * Handles the parsed index response on success. It stores the parser, publishes the course
     * name and current material to the application, fetches the continue-study record, and fills
     * the material list and the header.
     */
    private class CourseIndexResponse implements
            Response.Listener<CourseIndexParser> {

        @Override
        public void onResponse(CourseIndexParser courseIndexParser) {
            CourseIndexActivity.this.outBusy();
            // An unsuccessful parse only shows a toast; courseIndex, isLoaded and the list keep
            // their earlier values.
            if (courseIndexParser.isSucceed()) {
                courseIndex = courseIndexParser;
                materialList = courseIndexParser.materialList;
                ImuApplication.sInstance.currentCourseName = courseIndexParser.courseVO.courseName;
                CourseIndexActivity.this.setTitle(courseIndexParser.courseVO.courseName);
                isLoaded = true;
                // Recording the current material's name here is what lets the adapter highlight
                // its row.
                MainMaterialName = courseIndexParser.currentMaterial.name;
                ImuApplication.sInstance.currentMaterialId = courseIndexParser.currentMaterial.id;
                ImuApplication.sInstance.currentMaterialName = courseIndexParser.currentMaterial.name;
                // From now on onResume re-requests the continue-study record each time the screen
                // returns.
                isFirst = true;
                // Fetches the saved point for the material just set as current, so the keep-study
                // entry can work without waiting for a resume.
                AllNetRequest.GetDetailByPointId(courseId,
                        ImuApplication.sInstance.currentMaterialId,
                        new ContinueStudyListener(), new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(getApplicationContext(),
                                        R.string.responseErrorTips, Toast.LENGTH_SHORT).show();
                            }
                        }, ContinueStudyParser.class);

                tv_material.setText(courseIndexParser.currentMaterial.name);
                // A new adapter is created on each success and bound to the freshly assigned
                // materialList.
                materialAdapter = new MaterialAdapter();
                material_lv.setAdapter(materialAdapter);
                materialAdapter.notifyDataSetChanged();
                // Sizes the list to the total height of its rows, so all materials show without
                // the list itself scrolling.
                setListViewHeight(material_lv, materialAdapter, materialList.size());

                setCourseInfo();
            } else {
                Toast.makeText(CourseIndexActivity.this,
                        R.string.responseErrorTips, Toast.LENGTH_LONG).show();
            }
            CourseIndexActivity.this.outBusy();
        }
    }

    /**
     * Only a successful response replaces the activity's continueStudyParser; a failed one leaves
     * the previous record, or null, in place.
     */
    private class ContinueStudyListener implements Response.Listener<ContinueStudyParser> {
        @Override
        public void onResponse(ContinueStudyParser continueStudyParser) {
            if (continueStudyParser.isSucceed()) {
                if (CourseIndexActivity.this.continueStudyParser == null) {
                    CourseIndexActivity.this.continueStudyParser = new ContinueStudyParser();
                }
                CourseIndexActivity.this.continueStudyParser = continueStudyParser;
            }
        }
    }

    /**
     * Description: 设置页面头信息
     */
    private void setCourseInfo() {

        // Only the first teacher in the list is displayed.
        if (courseIndex.teacherInfo != null) {
            CourseIndexParser.TeacherInfo teacher_temp = courseIndex.teacherInfo.get(0);
            teacherName.setText(teacher_temp.name);

            // The avatar loads only for a non-empty URL, drawn as a circle; otherwise the view
            // keeps whatever it showed before.
            if (teacher_temp.imgUrl != null && teacher_temp.imgUrl.length() > 0) {
                teacherPic.setDefaultImageResId(R.drawable.im_avatar_default);
                teacherPic
                .setShape(MyNetworkImageView.SHAPE_CIRCLE);
                teacherPic.setQuality(Integer.MAX_VALUE);
                teacherPic.setImageUrl(
                        NetImg.addDomain(teacher_temp.imgUrl), true);
            }
        }


        if (courseIndex.courseInfo != null) {
            CourseIndexParser.CourseIndexVO courseInfo_temp = courseIndex.courseInfo;
            String week_temp = courseInfo_temp.coursePeriod;
            StringBuilder week_sb;
            int mIdx = 0;
            boolean foundSecond = false;
            // Counts matches of "周" and stops at the second one, so the matcher's start() still
            // points at that second match when the newline is inserted.
            Pattern slashPattern = Pattern.compile("周");
            Matcher slashMatcher = slashPattern.matcher(week_temp);

            // 在第二个“周”之后换行
            while (slashMatcher.find()) {
                mIdx++;
                if (mIdx == 2) {
                    foundSecond = true;
                    break;
                }
            }
            week_sb = new StringBuilder(week_temp);

            // In "A周B周C" the second match starts at index 3, so the newline goes at index 4,
            // giving "A周B周\nC". With fewer than two matches the text is shown unchanged.
            if (foundSecond) {
                week_sb.insert(slashMatcher.start() + 1, "\n");
            }
            courseWeek.setText(week_sb.toString());
            courseWhere.setText(courseInfo_temp.courseAddress);

            // 时间：1 1:2
            Map<String, List<Integer>> time_temp = courseInfo_temp.courseWeek;
            StringBuffer sb = new StringBuffer(100);
            for (String key : time_temp.keySet()) {
                sb.append(key + " ");
                Iterator<Integer> iter = time_temp.get(key).iterator();
                while (iter.hasNext()) {
                    sb.append(iter.next()).append(":");
                }
                sb.deleteCharAt(sb.length() - 1).append("节");

            }

            courseTime.setText(sb.toString());

        }
    }

    /**
     * 显示其他教学教材
     */
    private void showMaterial() {
        // Toggles between the expanded and collapsed states, swapping the arrow icon and the
        // list's visibility together.
        if (!isMore) {
            iv_materialmore.setImageResource(R.drawable.coursemenu_materia);
            material_lv.setVisibility(View.VISIBLE);
            isMore = true;

        } else {
            iv_materialmore.setImageResource(R.drawable.coursemenu_comein);
            material_lv.setVisibility(View.GONE);
            isMore = false;
        }
    }

    /**
     * Reads the activity's materialList directly, so it reflects whichever list was last assigned.
     * Every row reports an item id of 0.
     */
    private class MaterialAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return materialList.size();
        }

        @Override
        public Object getItem(int position) {
            return materialList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Rows are recycled through the ViewHolder tag. The default text colors are captured
            // from a freshly inflated row, so a reused row that was painted red can be restored.
            if (convertView == null) {
                convertView = View.inflate(CourseIndexActivity.this,
                        R.layout.item_material, null);
                viewHolder = new ViewHolder();
                viewHolder.materialname_tv = (TextView) convertView
                        .findViewById(R.id.tv_materialname);
                viewHolder.defaultColors = viewHolder.materialname_tv.getTextColors();
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.materialname_tv.setText(materialList.get(position).name);
            // Matching is by name, so every material whose name equals MainMaterialName is drawn
            // red.
            if (materialList.get(position).name.equals(MainMaterialName)) {
                viewHolder.materialname_tv.setTextColor(Color.parseColor("#cd0000"));
            } else {
                viewHolder.materialname_tv.setTextColor(viewHolder.defaultColors);
            }

            return convertView;
        }

    }

    private class ViewHolder {
        TextView materialname_tv;
        ColorStateList defaultColors;
    }

    /**
     * A pick collapses the list, shows the chosen name and makes that material current in the
     * application. It then refetches the continue-study record for it. MainMaterialName is not
     * changed, so the red highlight stays on the material named by the index response.
     */
    private class materialItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            material_lv.setVisibility(View.GONE);
            iv_materialmore.setImageResource(R.drawable.coursemenu_comein);
            tv_material.setText(materialList.get(position).name);
            isMore = false;
            ImuApplication.sInstance.currentMaterialId = materialList.get(position).id;
            ImuApplication.sInstance.currentMaterialName = materialList.get(position).name;
            AllNetRequest.GetDetailByPointId(courseId,
                    ImuApplication.sInstance.currentMaterialId,
                    new ContinueStudyListener(), new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(getApplicationContext(),
                                    R.string.responseErrorTips, Toast.LENGTH_SHORT).show();
                        }
                    }, ContinueStudyParser.class);

        }

    }

    /**
     * 动态设置listView的高度
     *
     * @param listView
     */
    private void setListViewHeight(ListView listView, BaseAdapter adapter, int itemCount) {
        // Each row is built with no recycled view and measured with unspecified size specs (0, 0).
        // The heights are summed and one divider height per row is added. For example, 3 rows of
        // 40 px with 1 px dividers give a height of 123 px.
        int totalHeight = 0;
        for (int i = 0; i < itemCount; i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (itemCount));
        listView.setLayoutParams(params);
    }

    /**
     * 查看老师信息
     */
    private void showTeacherMessage() {
        // Needs courseIndex from a successful index response, and opens the profile of the first
        // listed teacher.
        Intent intent = new Intent(this, OtherPersonalData_OthersShow.class);
        intent.putExtra("userId", courseIndex.teacherInfo.get(0).id);// 教师的id
        this.startActivity(intent);
    }

    Button courseQuan, courseChapter, savePoint,
            computerApplicationContact, groupQuan;

    private Dialog groupSelector;

    ImageView computerApplicationHeader, img1, img2, img3, img4, img5, img6;

    TextView coursedir, coursequan, coursegroup, courseWhere, courseTime,
            courseWeek, keepstudy, computerApplicationLine, teacherName,
            myTrail, myCollect;

    RelativeLayout coursedirLayout, coursequanLayout, coursegroupLayout,
            myCollectLayout, myTrailLayout, keepstudyLayout;

    LinearLayout computerApplicationlayout1;
    /**
     * Becomes true in the first successful index response and gates the refresh in onResume.
     */
    private boolean isFirst = false;

    /**
     * The latest successful continue-study record; the keep-study entry reads its point, section
     * and index fields.
     */
    private ContinueStudyParser continueStudyParser;

    MyNetworkImageView teacherPic;

    ProgressBar busyProgressBar;

    private ExpandableListView expandableListView;
}
