/*
 * Hosts two fragments in one frame and switches between them with two tab buttons, keeping both
 * alive and only toggling which one is visible. init adds each fragment once under a fixed tag and
 * then shows the "可报名" fragment. Each button's listener restyles both buttons, calls
 * switchFragment and flips isAddActivity. isAddActivity is the only state both listeners read, so
 * it must stay in step with the fragment that switchFragment last showed.
 */
package com.renvitro.app.core.activity.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.myactivity.AddActivityFragment;
import com.renvitro.app.core.activity.myactivity.MyActivityFragment;
import com.renvitro.app.core.activity.other.ReturnFragmentActivity;
import com.renvitro.app.core.utils.SetActionbarColor;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心：
 * 中间两个按钮切换 “我的活动”和“可报名的活动”
 */
public class MyActivity extends ReturnFragmentActivity {
	private Button bt_couldadd, bt_myactivity;    	// 中间两个tab：我的活动 和 可报名的活动
	/**
	 * true means addactivityFragment is shown (tab 0); false means myactivityFragment is shown
	 * (tab 1).
	 */
	private boolean isAddActivity = true;        	// 默认切换在“可报名活动”
	MyActivityFragment myactivityFragment;        	// 我的活动
	AddActivityFragment addactivityFragment;    // 可报名活动
	private List<Fragment> fragmentList = new ArrayList<Fragment>(); // 管理fragment

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetActionbarColor.setColor(this);
		setContentView(R.layout.activity_myactivity);
		setTitle("我的活动");
		init();
	}

	private void init() {
		// After a recreation the FragmentManager may already hold the fragments under these tags.
		// Reusing them here, and checking isAdded below, keeps a second copy out of R.id.myframe.
		myactivityFragment = (MyActivityFragment) getSupportFragmentManager().findFragmentByTag("myactivity");
		if (myactivityFragment == null) {
			myactivityFragment = new MyActivityFragment();
		}
		addactivityFragment = (AddActivityFragment) getSupportFragmentManager().findFragmentByTag("addactivity");
		if (addactivityFragment == null) {
			addactivityFragment = new AddActivityFragment();
		}
		// 将两个Fragment加入到管理队列
		fragmentList.add(myactivityFragment);
		fragmentList.add(addactivityFragment);
		// 运用了 Fragment的 show 和 hide 方法，二者的内存都保留在系统中
		// 两个Fragment都先add进去，再通过 switchFragment 决定显示哪一个
		if (!myactivityFragment.isAdded()) {
			// The tag given here must match the one passed to findFragmentByTag above, or a
			// restored fragment is not found and a new one is added.
			getSupportFragmentManager().beginTransaction().add(R.id.myframe, myactivityFragment, "myactivity").commit();
		}
		if (!addactivityFragment.isAdded()) {
			getSupportFragmentManager().beginTransaction().add(R.id.myframe, addactivityFragment, "addactivity").commit();
		}
		// 切换两个Fragment
		switchFragment(0);

		bt_couldadd = (Button) findViewById(R.id.bt_couldadd);  // 可报名的活动按钮
		// bt_myactivity is assigned only after this listener is set. That works because the
		// listener reads the field at click time, once init has finished.
		bt_couldadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons run this same toggle, but each only swaps the tab when its own
				// tab is not already shown. Tab 1 gives bt_myactivity the "on" background and white
				// text.
				if (isAddActivity) return;
				if (isAddActivity) {
					bt_couldadd.setBackgroundResource(R.drawable.left_radius_off);
					bt_myactivity.setBackgroundResource(R.drawable.right_radius_on);
					bt_couldadd.setTextColor(getResources().getColor(R.color.actionbar_blue));
					bt_myactivity.setTextColor(getResources().getColor(R.color.white));
					switchFragment(1);
					isAddActivity = false;
				} else {
					bt_couldadd.setBackgroundResource(R.drawable.left_radius_on);
					bt_myactivity.setBackgroundResource(R.drawable.right_radius_off);
					bt_couldadd.setTextColor(getResources().getColor(R.color.white));
					bt_myactivity.setTextColor(getResources().getColor(R.color.actionbar_blue));
					switchFragment(0);
					isAddActivity = true;
				}

			}
		});

		bt_myactivity = (Button) findViewById(R.id.bt_myactivity);
		bt_myactivity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns when "我的活动" is already showing, so only the branch that switches to tab
				// 1 takes effect from this button.
				if (!isAddActivity) return;
				if (isAddActivity) {
					bt_couldadd.setBackgroundResource(R.drawable.left_radius_off);
					bt_myactivity.setBackgroundResource(R.drawable.right_radius_on);
					bt_couldadd.setTextColor(getResources().getColor(R.color.actionbar_blue));
					bt_myactivity.setTextColor(getResources().getColor(R.color.white));
					switchFragment(1);
					isAddActivity = false;
				} else {
					bt_couldadd.setBackgroundResource(R.drawable.left_radius_on);
					bt_myactivity.setBackgroundResource(R.drawable.right_radius_off);
					bt_couldadd.setTextColor(getResources().getColor(R.color.white));
					bt_myactivity.setTextColor(getResources().getColor(R.color.actionbar_blue));
					switchFragment(0);
					isAddActivity = true;
				}
			}
		});
	}

	/**
	 * Each show or hide runs in its own committed transaction. Tab 0 shows addactivityFragment and
	 * hides myactivityFragment, and tab 1 does the reverse. Any other value changes nothing.
	 */
	private void switchFragment(int tab) {
		switch (tab) {
			case 0:
				getSupportFragmentManager().beginTransaction().show(addactivityFragment).commit();
				getSupportFragmentManager().beginTransaction().hide(myactivityFragment).commit();
				break;

			case 1:
				getSupportFragmentManager().beginTransaction().hide(addactivityFragment).commit();
				getSupportFragmentManager().beginTransaction().show(myactivityFragment).commit();
				break;
		}
	}

}
