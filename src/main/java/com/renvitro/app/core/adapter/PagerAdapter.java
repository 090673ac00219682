/*
 * FragmentPagerAdapter over a list of fragments whose page positions follow the order of
 * addFragment calls.
 */
package com.renvitro.app.core.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 按加入顺序把 fragment 放进 ViewPager 的 adapter。
 */
public class PagerAdapter extends FragmentPagerAdapter {
	private final List<Fragment> fragments = new ArrayList<Fragment>();

	public PagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void addFragment(Fragment fragment) {
		fragments.add(fragment);
		// Notifying lets an attached ViewPager pick up the new page count.
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		// A position outside the list throws IndexOutOfBoundsException.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
