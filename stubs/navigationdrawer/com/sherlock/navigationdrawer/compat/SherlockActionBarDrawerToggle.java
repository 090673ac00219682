// Stand-in for the Sherlock navigation-drawer toggle (com.sherlock.navigationdrawer.compat): plain stand-in written from this project's callers.
package com.sherlock.navigationdrawer.compat;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Listens to a DrawerLayout for its activity. The action bar indicator is left as it is: the
 * activity opens and closes the drawer itself from its home item.
 */
public class SherlockActionBarDrawerToggle implements DrawerLayout.DrawerListener {

	public SherlockActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
			int openDrawerContentDescRes, int closeDrawerContentDescRes) {
	}

	public void syncState() {
	}

	public void onConfigurationChanged(Configuration newConfig) {
		syncState();
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
	}

	@Override
	public void onDrawerOpened(View drawerView) {
	}

	@Override
	public void onDrawerClosed(View drawerView) {
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}
}
