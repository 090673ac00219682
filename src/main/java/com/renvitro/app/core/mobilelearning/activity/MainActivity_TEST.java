/*
 * Opens a screen with the welcome layout and attaches a left sliding menu that also uses the
 * welcome layout. When the menu opens, a third of the screen width of content stays visible; no
 * listeners or data are involved.
 */
package com.renvitro.app.core.mobilelearning.activity;

import android.app.Activity;
import android.os.Bundle;

import com.renvitro.app.scut.R;
import com.slidingmenu.lib.SlidingMenu;

public class MainActivity_TEST extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		SlidingMenu menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setBehindOffset(getWindowManager().getDefaultDisplay().getWidth() / 3);
		menu.setBehindScrollScale(0.0f);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.welcome);
	}
}
