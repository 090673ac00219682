/*
 * Builds one Button per tab from the tabs layout, in one of two modes chosen by the constructor.
 * In ItemInfo mode, names are copied from the ItemInfo list, and each button gets the click
 * listener plus its ItemInfo as a tag. In the String-array mode, the button is tagged with its
 * Integer position and no listener is attached. A position at or beyond the tab count yields a
 * button with no text and no tag.
 */
package com.renvitro.app.core.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.renvitro.app.core.activity.campus.ArticlePage;
import com.renvitro.app.scut.R;

import java.util.ArrayList;

public class ScrollingTabsAdapter implements TabAdapter {

	private final FragmentActivity activity;
	private final View.OnClickListener listener;
	private final String[] tabName;
	private final ArrayList<ArticlePage.ItemInfo> itemInfos;

	public ScrollingTabsAdapter(FragmentActivity act,View.OnClickListener listener,ArrayList<ArticlePage.ItemInfo> itemInfos) {
		activity = act;
		this.listener = listener;
		this.itemInfos = itemInfos;
		// Names are copied once at construction into an array that has the list's size at that
		// moment.
		tabName = new String[itemInfos.size()];
		for (int i = 0; i < tabName.length; i++) {
			tabName[i] = itemInfos.get(i).name;
		}
	}

	public ScrollingTabsAdapter(FragmentActivity act,View.OnClickListener listener,String[] tabTitle) {
		activity = act;
		this.listener = listener;
		tabName = tabTitle;
		// A null itemInfos is what getView uses to recognise the String-array mode.
		itemInfos= null;
	}

	@Override
	public View getView(int position) {
		Button tab = (Button) activity.getLayoutInflater().inflate(R.layout.tabs, null);
		int size;
		if (itemInfos == null) {
			size = tabName.length;
		} else {
			size = itemInfos.size();
		}
		// Example: with 3 tabs, position 3 skips this block and returns a blank, untagged button.
		if (position < size) {
			tab.setText(tabName[position]);
			if (itemInfos != null) {
				tab.setOnClickListener(listener);
				tab.setTag(itemInfos.get(position));
			} else {
				tab.setTag(position);
			}
		}

		return tab;
	}
}
