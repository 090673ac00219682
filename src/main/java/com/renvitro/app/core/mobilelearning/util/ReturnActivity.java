/*
 * Builds a custom title bar around each subclass screen. onCreate inflates mobile_activity_return
 * and binds its bar views, and setContentView later places the subclass layout into the
 * return_main frame before installing the whole tree as the window content, so subclasses must
 * call setContentView after super.onCreate. The menu icon and the title each open a dropdown popup
 * that is built lazily on first use and keeps all rows as wide as the widest one. The menu icon
 * and the menu text share one slot and are shown one at a time. inBusy and inEmpty overlay a
 * spinner or placeholder on the content frame, which only exists after setContentView.
 */
package com.renvitro.app.core.mobilelearning.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvitro.app.core.mobilelearning.view.SwipeBackLayout;
import com.renvitro.app.core.utils.DensityUtil;
import com.renvitro.app.scut.R;

import java.util.ArrayList;

/**
 * 继承于Activity的基类，用自定义的actionbar代替系统actionbar，从左至右按钮分别是1，2；
 * 按钮1用来实现返回，其余按钮使用menu的方式溢出。
 * 本actionbar可以自定义文字.
 */
public abstract class ReturnActivity extends Activity {

	public TextView titleTV;
	public TextView menuTV;
	public ImageView returnIV;
	public ImageView menuIV;
	public FrameLayout mainFL;
	public LinearLayout actionBar;
	private View contentView;
	private ProgressBar busyPB;
	private TextView emptyTV;
	/**
	 * Vertical container inside menuPopupWindow that holds the item views, with a divider between
	 * each pair.
	 */
	LinearLayout menuView;
	/**
	 * Set once initMenu has run; the public menu methods check it so the popup and lists exist
	 * before use.
	 */
	boolean hasInitMenu;
	PopupWindow menuPopupWindow;
	/**
	 * Item views, and in menuLineList the dividers, kept so all their widths can be raised when a
	 * wider item arrives.
	 */
	ArrayList<View> menuViewList;
	ArrayList<View> menuLineList;
	/**
	 * Width in pixels of the widest menu item measured so far; every row and divider is sized from
	 * it.
	 */
	int menuMaxWidth;
	
	//侧滑相关
	public boolean flag = true;
	protected SwipeBackLayout swipeBackLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before any content is set on the window, which here only happens later in
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		swipeBackLayout  = new SwipeBackLayout(this);
		
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		swipeBackLayout.setLayoutParams(layoutParams);
		swipeBackLayout.attachToActivity(this);
		
		// Inflated without a parent and held back until setContentView, so the bar views below can
		// be set up before anything is shown.
		contentView = View.inflate(this, R.layout.mobile_activity_return, null);

		actionBar = (LinearLayout) contentView.findViewById(R.id.main_actionbar);
		titleTV = (TextView) contentView.findViewById(R.id.return_tv1);
		flodIV = (ImageView) contentView.findViewById(R.id.return_fold);
		returnIV = (ImageView) contentView.findViewById(R.id.return_iv1);
		menuIV = (ImageView) contentView.findViewById(R.id.return_iv2);
		menuTV = (TextView) contentView.findViewById(R.id.return_tv2);
		menull = (LinearLayout) contentView.findViewById(R.id.return_IconMenulayout);

		// The app name stays as the title until a subclass calls setTitle.
		titleTV.setText(getResources().getString(R.string.app_name));
		returnIV.setImageResource(R.drawable.actionbar_return);
		// By default the left button finishes the activity; a subclass can replace this listener
		// through returnIV or getReturnView.
		returnIV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void setContentView(int viewId) {
		View view = View.inflate(this, viewId, null);

		setContentView(view);
	}

	@Override
	public void setContentView(View view) {
		// mainFL is only assigned here, so inBusy, outBusy, inEmpty and outEmpty need this to have
		// run first.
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
	 * Null until the first call to addMenuItem, clearMenuItem or dismissMenu creates it.
	 */
	public PopupWindow getMenuPopupWindow(){
		return menuPopupWindow;
	}
	/**
	 * Creates the semi-transparent vertical container and the popup around it, then makes the menu
	 * icon open the popup below itself. The background drawable together with outside-touchable
	 * and focusable lets a touch outside the popup close it.
	 */
	private void initMenu(){
		menuView = new LinearLayout(this);
		menuView.setOrientation(LinearLayout.VERTICAL);
		menuView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		menuView.setBackgroundColor(Color.parseColor("#5b5a58"));
		menuView.setAlpha(0.9f);
		
		menuPopupWindow = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		menuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		menuPopupWindow.setOutsideTouchable(true);
		menuPopupWindow.setFocusable(true);
		menuIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuPopupWindow.showAsDropDown(v);
			}
		});
		
		menuMaxWidth = 0;
		menuViewList = new ArrayList<View>();
		menuLineList = new ArrayList<View>();
		
	}
	/**
	 * Styles the item's view, measures its natural width under an effectively unbounded AT_MOST
	 * spec, and widens every earlier row and divider when it is the widest so far, so all rows
	 * share one width. Example with a 24 px margin: items of 80 then 120 px give the first row 80,
	 * then both rows 120 and one divider of 120 - 48 = 72 px; a third item of 100 px also gets 120
	 * and a 72 px divider.
	 */
	public void addMenuItem(ReturnMenuItem returnMenuItem){
		if(!hasInitMenu){
			initMenu();
			hasInitMenu = true;
		}
		int margin = DensityUtil.dip2px(this, 12);
		View result = returnMenuItem.getView();
		result.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_btn_background));
		result.measure(MeasureSpec.makeMeasureSpec(100000, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(100000, MeasureSpec.AT_MOST));
		if(result.getMeasuredWidth() > menuMaxWidth){
			menuMaxWidth = result.getMeasuredWidth();
			for(View view : menuViewList){
				view.getLayoutParams().width = menuMaxWidth;
			}
			for(View view : menuLineList){
				view.getLayoutParams().width = menuMaxWidth - margin*2;
			}
		}
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(menuMaxWidth, DensityUtil.dip2px(this, 50));
		result.setLayoutParams(viewParams);
		// A divider goes before every item except the first, so n items give n - 1 dividers.
		if(menuView.getChildCount() > 0){ 
			View view = new View(this);
			view.setBackgroundColor(Color.parseColor("#6b6c70"));
			LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(menuMaxWidth - margin*2, DensityUtil.dip2px(this, 1));
			lineParams.leftMargin = margin;
			lineParams.rightMargin = margin;
			view.setLayoutParams(lineParams);
			menuView.addView(view);
			menuLineList.add(view);
		}
		menuView.addView(result);
		menuViewList.add(result);
		// Adding any item switches the shared slot to the menu icon and hides the menu text.
		menuIV.setVisibility(View.VISIBLE);
		menuTV.setVisibility(View.INVISIBLE);
	}
	/**
	 * Creates the popup if needed, so clearing before any add still works. It then drops all rows
	 * and dividers and resets the width so the next item sizes the menu afresh; both the icon and
	 * the text end up hidden.
	 */
	public void clearMenuItem(){
		if(!hasInitMenu){
			initMenu();
			hasInitMenu = true;
		}
		menuView.removeAllViews();
		menuViewList.clear();
		menuLineList.clear();
		menuMaxWidth = 0;
		menuIV.setVisibility(View.INVISIBLE);
		menuTV.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Creates the popup first if needed, so this works even before any item was added.
	 */
	public void dismissMenu(){
		if(!hasInitMenu){
			initMenu();
			hasInitMenu = true;
		}
		menuPopupWindow.dismiss();
	}
	/**
	 * Switches the shared slot to text. The menu icon is hidden, so the popup cannot be opened
	 * from it until addMenuItem shows it again.
	 */
	public void setMenuText(String menuText){
		menuTV.setText(menuText);
		menuIV.setVisibility(View.INVISIBLE);
		menuTV.setVisibility(View.VISIBLE);
	}

	public void setMenuText(int resId) {
		menuTV.setText(resId);
		menuIV.setVisibility(View.INVISIBLE);
		menuTV.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The text slot has its own listener and does not open the popup.
	 */
	public void setMenuTextOnClickListener(OnClickListener onClickListener){
		menuTV.setOnClickListener(onClickListener);
	}
	public View getMenuTextView(){
		return menuTV;
	}
	
	/**
	 * The title dropdown fields mirror the menu ones; hasInitTitle guards initTitle the way
	 * hasInitMenu guards initMenu.
	 */
	LinearLayout titleView;

	PopupWindow titlePopupWindow;
	ArrayList<View> titleViewList;
	ArrayList<View> titleLineList;
	int titleMaxWidth;
	boolean hasInitTitle;
	public ImageView flodIV;
	/**
	 * Bar layout that receives addMenuItem1 views directly, outside any popup.
	 */
	private LinearLayout menull;
	
	/**
	 * Builds the title dropdown like initMenu, but the title text opens it, and flodIV tracks its
	 * state: opening sets the unfold image and any dismissal sets fold back. titleMaxWidth starts
	 * from the title's measured width, so rows are never narrower than the title as last measured.
	 */
	private void initTitle(){
		titleView = new LinearLayout(this);
		titleView.setOrientation(LinearLayout.VERTICAL);
		titleView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		titleView.setBackgroundColor(Color.parseColor("#5b5a58"));
		titleView.setAlpha(0.9f);
		
		titlePopupWindow = new PopupWindow(titleView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titlePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		titlePopupWindow.setOutsideTouchable(true);
		titlePopupWindow.setFocusable(true);
		titleTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				titlePopupWindow.showAsDropDown(v);
				flodIV.setImageResource(R.drawable.unfold);
			}
		});
		titlePopupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				flodIV.setImageResource(R.drawable.fold);
			}
		});
		titleMaxWidth = titleTV.getMeasuredWidth();
		titleViewList = new ArrayList<View>();
		titleLineList = new ArrayList<View>();
		flodIV.setImageResource(R.drawable.fold);
	}
	/**
	 * Adds the view straight into the bar's icon layout and shows that layout; unlike addMenuItem
	 * it applies no styling, sizing or dividers.
	 */
	public void addMenuItem1(ReturnMenuItem returnMenuItem){
		menull.setVisibility(View.VISIBLE);
		menull.addView(returnMenuItem.getView());
	}
	
	/**
	 * Uses the same sizing and divider rules as addMenuItem on the title dropdown, then shows the
	 * fold indicator so the title reads as expandable.
	 */
	public void addTitleItem(ReturnMenuItem returnMenuItem){
		if(!hasInitTitle){
			initTitle();
			hasInitTitle = true;
		}
		int margin = DensityUtil.dip2px(this, 12);
		View result = returnMenuItem.getView();
		result.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_btn_background));
		result.measure(MeasureSpec.makeMeasureSpec(100000, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(100000, MeasureSpec.AT_MOST));
		if(result.getMeasuredWidth() > titleMaxWidth){
			titleMaxWidth = result.getMeasuredWidth();
			for(View view : titleViewList){
				view.getLayoutParams().width = titleMaxWidth;
			}
			for(View view : titleLineList){
				view.getLayoutParams().width = titleMaxWidth - margin*2;
			}
		}
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(titleMaxWidth, DensityUtil.dip2px(this, 50));
		result.setLayoutParams(viewParams);
		if(titleView.getChildCount() > 0){
			View view = new View(this);
			view.setBackgroundColor(Color.parseColor("#6b6c70"));
			LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(titleMaxWidth - margin*2, DensityUtil.dip2px(this, 1));
			lineParams.leftMargin = margin;
			lineParams.rightMargin = margin;
			view.setLayoutParams(lineParams);
			titleView.addView(view);
			titleLineList.add(view);
		}
		titleView.addView(result);
		titleViewList.add(result);
		flodIV.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Needs addTitleItem to have run once, since titleView and the lists are only created by
	 * initTitle. It hides the fold indicator and leaves titleMaxWidth as it was.
	 */
	public void clearTitleItem(){
		titleView.removeAllViews();
		titleViewList.clear();
		titleLineList.clear();
		flodIV.setVisibility(View.GONE);
	}
	/**
	 * Needs the title popup that addTitleItem creates.
	 */
	public void dismissTitle(){
		titlePopupWindow.dismiss();
	}
	
	/**
	 * Lazily creates one centered spinner and detaches it from any parent it still has, since a
	 * view that has a parent cannot be added again. It is then added as the last child so the
	 * frame draws it above the content, and calling twice still leaves one spinner on top.
	 */
	public void inBusy(){
		if(busyPB == null){
			busyPB = new ProgressBar(this);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			busyPB.setLayoutParams(layoutParams);
		}
		if(busyPB.getParent() != null && busyPB.getParent() instanceof ViewGroup){
			((ViewGroup)busyPB.getParent()).removeView(busyPB);
		}
		mainFL.addView(busyPB, mainFL.getChildCount());
	}
	
	/**
	 * removeView does nothing when the spinner is not in the frame, so this can be called when not
	 * busy.
	 */
	public void outBusy(){
		if(busyPB != null){
			mainFL.removeView(busyPB);
		}
	}
	
	/**
	 * Follows the same overlay pattern as inBusy with a centered placeholder text. Its size is
	 * given in pixels, hence COMPLEX_UNIT_PX with the value from DensityUtil.dip2px.
	 */
	public void inEmpty(){
		if(emptyTV == null){
			emptyTV = new TextView(this);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			emptyTV.setLayoutParams(layoutParams);
			emptyTV.setText("nothing");
			emptyTV.setTextColor(0xaaaaaaaa);
			emptyTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(this, 20));
		}
		if(emptyTV.getParent() != null && emptyTV.getParent() instanceof ViewGroup){
			((ViewGroup)emptyTV.getParent()).removeView(emptyTV);
		}
		mainFL.addView(emptyTV, mainFL.getChildCount());
	}
	
	/**
	 * Has no effect when the placeholder is not showing.
	 */
	public void outEmpty(){
		if(emptyTV != null){
			mainFL.removeView(emptyTV);
		}
	}
	

	public View getReturnView(){
		return returnIV;
	}
	/**
	 * The lists stay null when the menu or title was never set up, hence the null checks; clearing
	 * drops their references to the item views before the activity goes away.
	 */
	@Override
	protected void onDestroy() {
		if(menuViewList != null)menuViewList.clear();
		if(menuLineList != null)menuLineList.clear();
		if(titleViewList != null)titleViewList.clear();
		if(titleLineList != null)titleLineList.clear();
		
		System.gc();
		super.onDestroy();
	}
	
}
