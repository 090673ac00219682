/*
 * Wraps a button inflated from a layout as a chainable menu item: the setters act on the button
 * and return this, while getView, hide and show act on the whole inflated view.
 */
package com.renvitro.app.core.activity.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.renvitro.app.core.activity.R;

public class ButtonMenuItem extends ReturnMenuItem {

    private View view;
    private Button button;

    public ButtonMenuItem(Context context) {
        super(context);
        // Inflated without a parent, so the caller must add getView() to a container.
        view = LayoutInflater.from(context).inflate(R.layout.menu_item_button, null);
        button = (Button) view.findViewById(R.id.bt);
    }

    public ButtonMenuItem setEnable(boolean enable) {
        button.setEnabled(enable);
        return this;
    }

    @Override
    public ButtonMenuItem setTitle(String titleName) {
        button.setText(titleName);
        // Every title change also sets the text to 14sp.
        button.setTextSize(14);
        return this;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public ButtonMenuItem setOnClickListener(View.OnClickListener click) {
        button.setOnClickListener(click);
        return this;
    }

    public void hide() {
        // GONE also removes the item's space from the layout, unlike INVISIBLE.
        view.setVisibility(View.GONE);
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }
}
