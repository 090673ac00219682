/*
 * Shows the detail screen for one course. It reads the course id, a serialized course record and
 * an edit flag from the launching Intent. A missing or empty id ends the screen with a toast;
 * otherwise a ClassDetailFragment fills the content area. The fragment later calls back setTitle
 * with the course name, and it returns a result under the keys declared here.
 */
package com.renvitro.app.core.timeTable;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.other.ReturnFragmentActivity;
import com.renvitro.app.core.timeTable.parser.Classmetadataparser;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.renvitro.app.scut.R;

public class ClassDetailActivity extends ReturnFragmentActivity implements IActionBarCallback
{

    /**
     * Intent extra keys. COURSE_ID and IS_ADD are also the keys of the result Intent the fragment
     * sets before it finishes this activity.
     */
    public static final String COURSE_ID = "courseId";
    public static final String EDIT_MODE_ENABLE = "editModeEnable";
    public static final String COURSE = "course";
    public static final String IS_ADD=" isAdd";

    boolean editModeEnable;//是否还在编辑模式
    String courseId;

    private ImageButton backBtn;
    private TextView titleText;
    private ClassDetailFragment classDetailFragment;

    private RelativeLayout headAdd;
    private Classmetadataparser mClassDetailParser;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setNoActionBar();
        setContentView(R.layout.view_pager);
        SetActionbarColor.setColor(this);

        // getDate must run before init, because init uses courseId to choose between showing the
        // fragment and finishing.
        getDate();
        init();
    }

    private void getDate()
    {
        courseId = getIntent().getStringExtra(COURSE_ID);
        mClassDetailParser = (Classmetadataparser) getIntent().getSerializableExtra(COURSE);
        editModeEnable = getIntent().getBooleanExtra(EDIT_MODE_ENABLE, false);
    }

    private void init()
    {
        backBtn = (ImageButton) findViewById(R.id.time_table_actionbar_back);
        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        titleText = (TextView) findViewById(R.id.view_pager_title);
        titleText.setText("课程详情");
        titleText.setVisibility(View.VISIBLE);

        // Without an id there is nothing to request, so the screen closes at once instead of
        // showing empty fields.
        if (courseId == null || courseId.equals(""))
        {
            Toast.makeText(this, "无此课程详情", Toast.LENGTH_LONG).show();
            finish();
        }
        else
        {
            // Both setters run before commit, so the fragment already holds the id and the course
            // record when its onCreateView calls getData.
            classDetailFragment = ClassDetailFragment.newInstance(this);
            classDetailFragment.setCourseId(courseId);
            classDetailFragment.setmClassDetailParser(mClassDetailParser);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_area, classDetailFragment);
            transaction.commit();
        }

    }

    /**
     * Called by the fragment once the course details arrive; it replaces the fixed title set in
     * init.
     */
    @Override
    public void setTitle(String classTitle)
    {
        titleText.setText(classTitle);
    }
}
