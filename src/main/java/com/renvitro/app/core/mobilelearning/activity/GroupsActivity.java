/*
 * Shows a two-tab screen whose two fragments, tagged "now" and "end", are stacked in one
 * container. Both are added once, and a tab switch shows one and hides the other rather than
 * replacing either. After the activity is recreated the fragment manager already holds them, so
 * they are looked up by tag and reused instead of added again. tabNow records the selected tab so
 * that a click on the active tab does nothing. courseId and the loading and empty-state methods
 * are public for other classes to use.
 */
package com.renvitro.app.core.mobilelearning.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvitro.app.core.mobilelearning.util.ReturnFragmentActivity;
import com.renvitro.app.scut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 包含即将开始和已经结束的换组作业Fragment
 */
public class GroupsActivity extends ReturnFragmentActivity {

    TextView comingNow;
    TextView groupsLine1;
    LinearLayout linearLayoutNow;
    TextView comingEnd;
    TextView groupsLine2;
    LinearLayout layoutEnd;
    LinearLayout layoutNow;
    FrameLayout fragmentLayout;
    GroupsFragmentNow fragmentNow;
    GroupsFragmentEnd fragmentEnd;
    /**
     * Course id from the intent extra "courseId", -1 when absent.
     */
    public int courseId = -1;
    /**
     * True while the "now" tab is selected; the click handlers check it to skip redundant
     * switches.
     */
    private boolean tabNow = true;
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    RelativeLayout rlLoad; //加载状态
    TextView tvNoGroup;//再无换组作业

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groups_activity);
        courseId = getIntent().getIntExtra("courseId",-1);
        // initView has to run first because the listeners and colour calls below use the views it
        // looks up.
        initView();
        // A lookup by tag finds the instances the fragment manager restored after recreation; new
        // ones are created only when none exist.
        fragmentNow = (GroupsFragmentNow) getSupportFragmentManager().findFragmentByTag("now");
        if (fragmentNow == null) {
            fragmentNow = new GroupsFragmentNow();
        }
        fragmentEnd = (GroupsFragmentEnd) getSupportFragmentManager().findFragmentByTag("end");
        if (fragmentEnd == null) {
            fragmentEnd = new GroupsFragmentEnd();
        }
        fragmentList.add(fragmentNow);
        fragmentList.add(fragmentNow);
        // The isAdded checks stop a restored fragment from being added to the container a second
        // time.
        if (!fragmentNow.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentLayout,fragmentNow,"now").commit();
        }
        if (!fragmentEnd.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentLayout,fragmentEnd,"end").commit();
        }
        // Starts on the "now" tab; the calls below then colour the "now" label and underline red
        // and the other pair in the neutral colours.
        switchFragment(0);
        tabNow = true;

        setListener();
        ((ImageView) getReturnView()).setImageResource(R.drawable.actionbar_return);
        setTitle("课程分组");
        comingNow.setTextColor(getResources().getColor(R.color.checkbox_red));
        groupsLine1.setBackgroundColor(getResources().getColor(R.color.checkbox_red));
        groupsLine2.setBackgroundColor(getResources().getColor(R.color.line_background));
        comingEnd.setTextColor(getResources().getColor(R.color.text_color));
    }

    private void setListener() {
        layoutNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the tab already shown is ignored; otherwise the fragments swap, the
                // red text and underline move to this tab, and the other tab returns to the
                // neutral colours.
                if (!tabNow) {
                    switchFragment(0);
                    comingNow.setTextColor(getResources().getColor(R.color.checkbox_red));
                    groupsLine1.setBackgroundColor(getResources().getColor(R.color.checkbox_red));
                    groupsLine2.setBackgroundColor(getResources().getColor(R.color.line_background));
                    comingEnd.setTextColor(getResources().getColor(R.color.text_color));
                    tabNow = true;
                }
            }
        });


        layoutEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the handler above for the "end" tab.
                if (tabNow) {
                    switchFragment(1);
                    comingEnd.setTextColor(getResources().getColor(R.color.checkbox_red));
                    groupsLine2.setBackgroundColor(getResources().getColor(R.color.checkbox_red));
                    groupsLine1.setBackgroundColor(getResources().getColor(R.color.line_background));
                    comingNow.setTextColor(getResources().getColor(R.color.text_color));
                    tabNow = false;
                }
            }
        });

        getReturnView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Index 0 shows "now" and hides "end", and index 1 does the reverse, each in two separate
     * transactions; any other index changes nothing.
     */
    private void switchFragment(int i) {
        switch (i){
            case 0:
                getSupportFragmentManager().beginTransaction().show(fragmentNow).commit();
                getSupportFragmentManager().beginTransaction().hide(fragmentEnd).commit();
                break;
            case 1:
                getSupportFragmentManager().beginTransaction().hide(fragmentNow).commit();
                getSupportFragmentManager().beginTransaction().show(fragmentEnd).commit();
                break;
        }
    }

    /**
     * These four public methods only toggle the loading overlay and the empty-state text.
     */
    public void showLoading(){
        rlLoad.setVisibility(View.VISIBLE);
    }

    public void  hideLoading(){
        rlLoad.setVisibility(View.GONE);
    }

    public void showNoGroup(){
        tvNoGroup.setVisibility(View.VISIBLE);
    }
    public void hideNoGroup(){
        tvNoGroup.setVisibility(View.GONE);
    }
    private void initView(){
        comingNow = (TextView) findViewById(R.id.comingNow);
        groupsLine1 = (TextView) findViewById(R.id.groupsLine1);
        linearLayoutNow = (LinearLayout) findViewById(R.id.linearLayoutNow);
        comingEnd = (TextView) findViewById(R.id.comingEnd);
        groupsLine2 = (TextView) findViewById(R.id.groupsLine2);
        layoutEnd = (LinearLayout) findViewById(R.id.layoutEnd);
        layoutNow = (LinearLayout) findViewById(R.id.layoutNow);
        fragmentLayout = (FrameLayout) findViewById(R.id.fragmentLayout);
        rlLoad = (RelativeLayout) findViewById(R.id.loading);
        tvNoGroup = (TextView) findViewById(R.id.tv_noGroup);
    }
}
