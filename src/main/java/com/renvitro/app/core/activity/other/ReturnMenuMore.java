/*
 * Turns a menu item into a button that drops down a popup panel listing other items. The
 * constructor inflates the base row, then init builds a vertical panel inside a focusable
 * PopupWindow and binds the row's click to show the popup under it. addItem appends rows to the
 * panel, keeps every row as wide as the widest measured so far, and separates rows with thin
 * divider lines. dismiss closes the panel.
 */
package com.renvitro.app.core.activity.other;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.utils.DensityUtil;

import java.util.ArrayList;

/**
 * 自定义Menu弹出面板
 * @see ReturnMenuItem
 * 
 */
public class ReturnMenuMore extends ReturnMenuItem {

	PopupWindow popupWindow;
	LinearLayout menuView;

	/**
	 * Widest measured item width so far, in pixels. It grows but never shrinks.
	 */
	int maxWidth;
	/**
	 * viewList holds each added row and lineList each divider, so addItem can widen the earlier
	 * ones when a wider item arrives.
	 */
	ArrayList<View> viewList;
	ArrayList<View> lineList;

	public ReturnMenuMore(final Context context) {
		super(context);

		init();
	}

	@SuppressLint("NewApi")
	private void init() {

		menuView = new LinearLayout(context);
		menuView.setOrientation(LinearLayout.VERTICAL);
		menuView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		menuView.setBackgroundColor(Color.parseColor("#5b5a58"));
		menuView.setAlpha(0.9f);

		popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background drawable, together with the outside-touchable and focusable
		// settings, lets taps outside the popup close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);

		// Calls super directly because this class overrides setOnClickListener to ignore
		// listeners. This call is what makes the row open the dropdown.
		super.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				popupWindow.showAsDropDown(getView());
			}
		});

		maxWidth = 0;
		this.viewList = new ArrayList<View>();
		this.lineList = new ArrayList<View>();
	}
	
	/**
	 * 添加条目方法（继承自ReturnMenuItem）
	 */
	public ReturnMenuMore addItem(ReturnMenuItem item) {

		// 12dp in pixels, used as each divider's left and right inset.
		final int margin = DensityUtil.dip2px(context, 12);

		View itemView = item.getView();
		itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.actionbar_btn_background));

		// Measures the row with an AT_MOST bound far above any screen size, which gives its
		// natural wrap-content width.
		itemView.measure(View.MeasureSpec.makeMeasureSpec(100000,
				View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(100000,
				View.MeasureSpec.AT_MOST));
		// When a new row is wider, earlier rows and dividers are widened in place. For example,
		// rows of 200 and then 260 px leave both rows at 260 and the divider at 260 − 2 × margin.
		if (itemView.getMeasuredWidth() > maxWidth) {
			maxWidth = itemView.getMeasuredWidth();

			for (View v : viewList) {
				v.getLayoutParams().width = maxWidth;
			}
			for (View v : lineList) {
				v.getLayoutParams().width = maxWidth - margin * 2;
			}
		}

		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
				maxWidth, DensityUtil.dip2px(context, 50));
		itemView.setLayoutParams(viewParams);

		// border
		if (menuView.getChildCount() > 0) {
			// A divider goes before every row except the first, so n rows get n − 1 dividers.
			View line = new View(context);
			line.setBackgroundColor(Color.parseColor("#6b6c70"));

			LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
					maxWidth - margin * 2, DensityUtil.dip2px(context, 1));
			lineParams.leftMargin = margin;
			lineParams.rightMargin = margin;
			line.setLayoutParams(lineParams);

			menuView.addView(line);
			lineList.add(line);
		}

		menuView.addView(itemView);

		// item
		viewList.add(itemView);

		return this;
	}
	
	/**
	 * 关闭菜单面板
	 */
	public void dismiss() {

		popupWindow.dismiss();
	}
	
	/**
	 * 菜单按钮点击监听（继承自ReturnMenuItem）
	 */
	@Override
	public ReturnMenuMore setOnClickListener(View.OnClickListener listener) {
		// Ignores the listener and returns this, so callers cannot replace the popup-opening click
		// set in init.
		return this;
	}

}
