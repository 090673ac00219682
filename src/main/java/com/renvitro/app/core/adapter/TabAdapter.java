/*
 * Builds the tab view for a position. ScrollingTabsAdapter implements this interface.
 */
package com.renvitro.app.core.adapter;

import android.view.View;

public interface TabAdapter {

    public View getView(int position);

}
