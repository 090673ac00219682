/*
 * Wraps one menu row inflated from return_menu_item, with an icon and a title. Its setters return
 * the same object, so a row can be built in one chain and handed to the activities' add methods,
 * which take it through getView.
 */
package com.renvitro.app.core.mobilelearning.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitro.app.scut.R;

public class ReturnMenuItem {

	/**
	 * Values for show(); any other value hides the whole row.
	 */
	public static final int ITEM_TITLE = 1;
	public static final int ITEM_ICON = 2;
	public static final int ITEM_BOTH = 3;
	private View result;
	private TextView titleTV;
	private ImageView iconIV;

	public Context context;
	
	/**
	 * Leaves every view null, so setView must supply the row before getView, setOnClickListener or
	 * setEnabled is used.
	 */
	public ReturnMenuItem() {
		
	}
	public ReturnMenuItem(Context context) {
		this.context = context;
		result = LayoutInflater.from(context).inflate(R.layout.return_menu_item, null);
		iconIV = (ImageView) result.findViewById(R.id.return_item_iv1);
		titleTV = (TextView) result.findViewById(R.id.return_item_tv1);
	}

	public ReturnMenuItem show(int which) {
		switch (which) {
		case ITEM_TITLE:
			iconIV.setVisibility(View.GONE);
			titleTV.setVisibility(View.VISIBLE);
			break;
		case ITEM_ICON:
			iconIV.setVisibility(View.VISIBLE);
			titleTV.setVisibility(View.GONE);
			break;
		case ITEM_BOTH:
			// Halving these inner paddings pulls icon and text together; each further call halves
			// them again, e.g. 20 then 10 then 5 px.
			iconIV.setPadding(iconIV.getPaddingLeft(), iconIV.getPaddingTop(), iconIV.getPaddingRight()/2, iconIV.getPaddingBottom());
			titleTV.setPadding(titleTV.getPaddingLeft()/2, titleTV.getPaddingTop(), titleTV.getPaddingRight(), titleTV.getPaddingBottom());
			iconIV.setVisibility(View.VISIBLE);
			titleTV.setVisibility(View.VISIBLE);
			break;
		default:
			result.setVisibility(View.GONE);
			break;
		}
		return this;
	}
	
	public ReturnMenuItem setTitle(String title) {
		titleTV.setText(title);
		return this;
	}

	public ReturnMenuItem setIcon(int id) {
		iconIV.setImageResource(id);
		return this;
	}

	public ReturnMenuItem setOnClickListener(OnClickListener onClickListener) {
		result.setOnClickListener(onClickListener);
		return this;
	}

	/**
	 * Only the root is replaced. iconIV and titleTV still point at the views found by the Context
	 * constructor, if any, and show, setTitle and setIcon keep acting on them.
	 */
	public ReturnMenuItem setView(View view) {
		result = view;
		return this;
	}
	public void setEnabled(Boolean b)
	{
		result.setEnabled(b);
	}
	
	
	
	public View getView() {
		return result;
	}
	public ImageView getIcon(){
		return iconIV;
	}
}
