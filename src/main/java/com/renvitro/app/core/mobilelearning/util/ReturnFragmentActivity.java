/*
 * Fragment-activity counterpart of the same custom bar. It wraps the subclass layout in
 * mobile_activity_return the same way, but builds the menu popup eagerly in onCreate and gives the
 * left button the menubtn image with no click action of its own. Subclasses choose that button's
 * behavior through setOnClickListener or finishActivity, and must call setContentView after
 * super.onCreate.
 */
package com.renvitro.app.core.mobilelearning.util;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvitro.app.core.mobilelearning.view.SwipeBackLayout;
import com.renvitro.app.core.utils.DensityUtil;
import com.renvitro.app.scut.R;

import java.util.ArrayList;

public abstract class ReturnFragmentActivity extends FragmentActivity {

	private TextView titleTV;
	public ImageView returnIV;
	public ImageView menuIV;
	public FrameLayout mainFL;
	public LinearLayout actionBar;
	private View contentView;
	LinearLayout menuView;
	PopupWindow popupWindow;
	/**
	 * Menu rows and dividers, kept so their widths can be raised together; maxWidth holds the
	 * widest row so far.
	 */
	ArrayList<View> viewList;
	ArrayList<View> lineList;
	int maxWidth;
	
	//侧滑相关
	protected SwipeBackLayout swipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		swipeBackLayout  = new SwipeBackLayout(this);
		
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		swipeBackLayout.setLayoutParams(layoutParams);
		swipeBackLayout.attachToActivity(this);
		
		contentView = View.inflate(this, R.layout.mobile_activity_return, null);

		actionBar = (LinearLayout) contentView.findViewById(R.id.main_actionbar);
		titleTV = (TextView) contentView.findViewById(R.id.return_tv1);
		returnIV = (ImageView) contentView.findViewById(R.id.return_iv1);
		menuIV = (ImageView) contentView.findViewById(R.id.return_iv2);
		menull = (LinearLayout) contentView.findViewById(R.id.return_IconMenulayout);
		
		titleTV.setText(getResources().getString(R.string.app_name));
		returnIV.setImageResource(R.drawable.menubtn);
		// Runs here, after menuIV is bound, so addMenuItem and clearMenuItem need no lazy-init
		// guard.
		initMenu();
	}

	@Override
	public void setContentView(int viewId) {
		View view = View.inflate(this, viewId, null);
		setContentView(view);
	}

	@Override
	public void setContentView(View view) {
		// mainFL is assigned only here; the subclass view is nested in the bar layout before that
		// layout becomes the window content.
		mainFL = (FrameLayout) contentView.findViewById(R.id.return_main);
		mainFL.addView(view);
		super.setContentView(contentView);
	}

	@Override
	public void setTitle(int resId) {
		titleTV.setText(getResources().getString(resId));
	}

	public void setTitle(String resString) {
		titleTV.setText(resString);
	}

	/**
	 * Builds a semi-transparent vertical list in a popup that opens under the menu icon and closes
	 * on a touch outside it.
	 */
	private void initMenu(){
		menuView = new LinearLayout(this);
		menuView.setOrientation(LinearLayout.VERTICAL);
		menuView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		menuView.setBackgroundColor(Color.parseColor("#5b5a58"));
		menuView.setAlpha(0.9f);
		
		popupWindow = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		menuIV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.showAsDropDown(v);
				
			}
		});
		
		maxWidth = 0;
		viewList = new ArrayList<View>();
		lineList = new ArrayList<View>();
	}
	private LinearLayout menull;

	/**
	 * Every row takes the widest measured width. With a 24 px margin, items of 90 then 60 px both
	 * end at 90 with one 42 px divider. No menu text is hidden here, since this bar binds none.
	 */
	public void addMenuItem(ReturnMenuItem returnMenuItem){
		
		int margin = DensityUtil.dip2px(this, 12);
		View result = returnMenuItem.getView();
		result.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_btn_background));
		result.measure(MeasureSpec.makeMeasureSpec(100000, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(100000, MeasureSpec.AT_MOST));
		if(result.getMeasuredWidth() > maxWidth){
			maxWidth = result.getMeasuredWidth();
			for(View view : viewList){
				view.getLayoutParams().width = maxWidth;
			}
			for(View view : lineList){
				view.getLayoutParams().width = maxWidth - margin*2;
			}
		}
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(maxWidth, DensityUtil.dip2px(this, 50));
		result.setLayoutParams(viewParams);
		if(menuView.getChildCount() > 0){
			View view = new View(this);
			view.setBackgroundColor(Color.parseColor("#6b6c70"));
			LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(maxWidth - margin*2, DensityUtil.dip2px(this, 1));
			lineParams.leftMargin = margin;
			lineParams.rightMargin = margin;
			view.setLayoutParams(lineParams);
			menuView.addView(view);
			lineList.add(view);
		}
		menuView.addView(result);
		viewList.add(result);
		menuIV.setVisibility(View.VISIBLE);
	}
	/**
	 * Puts the item's view directly into the bar's icon layout, bypassing the popup and its
	 * sizing.
	 */
	public void addMenuItemActionBar(ReturnMenuItem returnMenuItem){
		menull.setVisibility(View.VISIBLE);
		menull.addView(returnMenuItem.getView());
	}
	/**
	 * Empties the popup, resets maxWidth so the next item sizes it afresh, and hides the menu
	 * icon.
	 */
	public void clearMenuItem(){
		menuView.removeAllViews();
		viewList.clear();
		lineList.clear();
		maxWidth = 0;
		menuIV.setVisibility(View.INVISIBLE);
	}
	public View getReturnView(){
		return returnIV;
	}
	
	/**
	 * Sets the listener on the left button, not on the activity; a later call or finishActivity
	 * replaces it.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		returnIV.setOnClickListener(listener);
	}
	
	/**
	 * Only installs a listener that closes the activity on tap; it does not finish now.
	 */
	public void finishActivity(){
		returnIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}
}
