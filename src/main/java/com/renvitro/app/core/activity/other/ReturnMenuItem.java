/*
 * Wraps an inflated menu row that holds an icon and a title, with fluent setters that each return
 * the same item so calls can be chained. Only the Context constructor inflates the row and finds
 * its two child views, so it must be used before any setter; the no-argument constructor leaves
 * them null. show decides which child views are visible, and getView hands the row to a container
 * such as ReturnMenuMore.
 */
package com.renvitro.app.core.activity.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitro.app.core.activity.R;

/**
 * 自定义菜单实体  可用于添加到任何视图列表中 自定义展示内容
 * @see ReturnMenuMore
 * 
 */
public class ReturnMenuItem {

	/**
	 * Flags accepted by show. ITEM_BOTH equals ITEM_TITLE | ITEM_ICON, but show compares by value,
	 * so only these three exact values select a layout.
	 */
	public static final int ITEM_TITLE = 0x001;
	public static final int ITEM_ICON = 0x002;
	public static final int ITEM_BOTH = 0x003;

	public Context context;
	private ImageView iconIV;
	private TextView titleTV;
	private View result;

	public ReturnMenuItem() {
	}

	public ReturnMenuItem(Context context) {
		this.context = context;

		// Inflating with a null parent gives the row no layout params until a container assigns
		// some.
		result = LayoutInflater.from(context).inflate(R.layout.return_menu_item, null);
		iconIV = (ImageView) result.findViewById(R.id.return_item_iv1);
		titleTV = (TextView) result.findViewById(R.id.return_item_tv1);
	}
	
	/**
	 * 设定菜单类型
	 * @param flag
	 * 统一使用参数 ITEM_TITLE  ITEM_ICON  ITEM_BOTH
	 */
	public ReturnMenuItem show(int flag) {

		switch (flag) {
		case ITEM_TITLE:
			iconIV.setVisibility(View.GONE);
			titleTV.setVisibility(View.VISIBLE);
			break;

		case ITEM_ICON:
			iconIV.setVisibility(View.VISIBLE);
			titleTV.setVisibility(View.GONE);
			break;

		case ITEM_BOTH:
			// Halves the inner gap so the icon and title sit closer when both are shown. For
			// example, an icon right padding of 20 and a title left padding of 20 each become 10.
			// Calling show(ITEM_BOTH) again halves them once more.
			iconIV.setPadding(iconIV.getPaddingLeft(), iconIV.getPaddingTop(),
					iconIV.getPaddingRight() / 2, iconIV.getPaddingBottom());
			titleTV.setPadding(titleTV.getPaddingLeft() / 2, titleTV.getPaddingTop(),
					titleTV.getPaddingRight(), titleTV.getPaddingBottom());
			iconIV.setVisibility(View.VISIBLE);
			titleTV.setVisibility(View.VISIBLE);
			break;

		// Any other flag hides the whole row, not just its children.
		default:
			result.setVisibility(View.GONE);
			break;
		}

		return this;
	}
	
	/**
	 * 菜单显示文字
	 */
	public ReturnMenuItem setTitle(String title) {

		titleTV.setText(title);
		return this;
	}
	
	/**
	 * 菜单显示图标
	 */
	public ReturnMenuItem setIcon(int icon) {

		iconIV.setImageResource(icon);
		return this;
	}
	
	/**
	 * 菜单点击事件
	 */
	public ReturnMenuItem setOnClickListener(View.OnClickListener listener) {

		result.setOnClickListener(listener);
		return this;
	}
	
	/**
	 * 也可添加自定义视图来设定菜单样式
	 * 能用于自定义布局或者xml文件布局
	 */
	public ReturnMenuItem setView(View view) {

		// Replaces only the returned row. The icon and title views found in the constructor stay
		// in place, so show, setTitle and setIcon still act on them.
		this.result = view;
		return this;
	}
	
	public View getView() {

		return result;
	}
	
	public ImageView getIcon() {

		return iconIV;
	}

}
