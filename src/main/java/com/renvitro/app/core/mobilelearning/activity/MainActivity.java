/*
 * Hosts the home screen: a fragment container showing ProgressFragment, and a sliding side menu
 * holding MenuListFragment2. onCreate first clears the media cache and releases shared default
 * bitmaps. It then sets up the tab fragment and the menu, and turns the return button into a menu
 * toggle. changeFragment keeps one fragment from fragmentMap visible and hides the last one shown.
 * The back key closes an open menu before it ever leaves the activity.
 */
package com.renvitro.app.core.mobilelearning.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.renvitro.app.core.mobilelearning.util.ReturnFragmentActivity;
import com.renvitro.app.core.utils.setting.DefaultBitmap;
import com.renvitro.app.core.volley.mediacache.MediaCacheUtil;
import com.renvitro.app.scut.R;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Main
 * 
 */
public class MainActivity extends ReturnFragmentActivity{

	private Fragment mLastFragment;

	private String mLastTag;
	private MenuListFragment2 menuListFragment;	

	/**
	 * menu belongs to this MainActivity, so the show, hide and back handling act on its own menu.
	 */
	private SlidingMenu menu;

	/**
	 * Fragments keyed by tag; changeFragment does nothing for a tag with no entry.
	 */
	private Map<String, Fragment> fragmentMap = new HashMap<String, Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		MediaCacheUtil.Cache.getInstance().clear(getApplicationContext());
		DefaultBitmap.releaseAllBitmap();
		
		// 不需要进行滑动返回
		swipeBackLayout.flag=false;
		
		initTab(savedInstanceState);
		initSlidingMenu();
		
		((ImageView)this.getReturnView()).setImageResource(R.drawable.menu);
		this.getReturnView().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if (MainActivity.this.isSlideMenuShowing()) {
					MainActivity.this.hideSlideMenu();
				} else {
					MainActivity.this.showSlideMenu();
				}
			}
			
		});
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	private void initSlidingMenu() {
		setContentView(R.layout.main);
		menu = new SlidingMenu(this);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// When the menu is open, the content keeps a third of the screen width visible: on a
		// display 1080 pixels wide, that is 360 pixels.
		menu.setBehindOffset(getWindowManager().getDefaultDisplay().getWidth() / 3);
		// A scale of 0 keeps the menu still underneath while the content slides over it.
		menu.setBehindScrollScale(0.0f);
		menu.setFadeDegree(0.35f);//渐暗灰色叠加层的效果
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.menu_frame);
		
		menuListFragment = new MenuListFragment2();
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, menuListFragment).commit();
	}

	public void hideSlideMenu() {
		// toggle closes the menu here, because the return button calls this only while the menu is
		// showing.
		menu.toggle();
	}

	public boolean isSlideMenuShowing(){
		return menu.isMenuShowing();
	}

	public void showSlideMenu() {
		menu.showMenu();
	}

	private void initTab(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			fragmentMap.put(ProgressFragment.TAG, new ProgressFragment());
		} else {
			Fragment fragment;
			// After a restore, the fragment is taken back from the saved bundle under the same tag
			// instead of being created anew.
			fragment = getSupportFragmentManager().getFragment(savedInstanceState, ProgressFragment.TAG);
			fragmentMap.put(ProgressFragment.TAG, fragment);			
		}

		changeFragment(ProgressFragment.TAG);
	}

	public void changeFragment(String tag) {
		mLastTag = tag;

		Fragment fragment = fragmentMap.get(tag);
		if (fragment != null) {
			if (fragment.isAdded()) {
				getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
			} else {
				getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).show(fragment).commitAllowingStateLoss();
				// Runs the add at once, so isAdded is already true the next time this tag is
				// shown.
				getSupportFragmentManager().executePendingTransactions();
			}
			// Fragments are compared by toString, so asking for the fragment already visible does
			// not hide it.
			if (mLastFragment != null && !mLastFragment.toString().equals(fragment.toString())) {
				getSupportFragmentManager().beginTransaction().hide(mLastFragment).commitAllowingStateLoss();
			}
			mLastFragment = fragment;
		}
	}

	/**
	 * 捕捉返回键关闭菜单
	 */
	@Override
	public void onBackPressed() {
		if (menu.isMenuShowing()) {
			// With the menu open, back only slides the content back after 50 ms, and the activity
			// stays.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {

				@Override
				public void run() {
					menu.showContent();
				}
			}, 50);
		} else {
			super.onBackPressed();
			finish();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The fragment manager has already brought the ProgressFragment back.
		super.onRestoreInstanceState(savedInstanceState);
	}

	public MenuListFragment2 getMenuListFragment(){
		return menuListFragment;
	}
	
	private static void deleteFilesByDirectory(File directory){
		if (directory != null && directory.exists() && directory.isDirectory()) {
			// Deletes direct entries only; File.delete fails on a non-empty subdirectory, which is
			// left in place.
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}
}
