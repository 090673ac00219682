/*
 * A flow layout for tags. onMeasure walks the children in order, starts a new row when the next
 * child plus spacing would pass the inner width, and adds up the row heights. onLayout repeats the
 * same row-breaking rule and places each row flush left, or flush right when layout is 2. The same
 * 6 dp spacing is used between tags and between rows.
 */
package com.renvitro.app.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 标签容器：标签一个接一个排开，一行放不下就换行。setLayout(1) 每行靠左排，setLayout(2) 每行靠右排。
 */
public class TagViewGroup extends ViewGroup {
	/**
	 * A value of 2 aligns rows to the right; any other value behaves like 1, left.
	 */
	private int layout = 1;
	private final int spacing;

	public TagViewGroup(Context context) {
		this(context, null);
	}

	public TagViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = (int) (6 * context.getResources().getDisplayMetrics().density);
	}

	public void setLayout(int layout) {
		this.layout = layout;
		requestLayout();
	}

	public void clear() {
		removeAllViews();
	}

	public void addTag(TextView tag) {
		addView(tag, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void removeTag(TextView tag) {
		removeView(tag);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// An unbounded width never wraps, so all tags share one row.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
			maxWidth = Integer.MAX_VALUE;
		int lineWidth = 0, lineHeight = 0, width = 0, height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			// The lineWidth > 0 check puts a tag wider than the row on a row of its own instead of
			// leaving an empty row. For example, with maxWidth 300 and spacing 18, a row at 200
			// plus a 100 wide tag gives 318, so a new row starts.
			if (lineWidth > 0 && lineWidth + spacing + w > maxWidth) {
				height += lineHeight + spacing;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += (lineWidth > 0 ? spacing : 0) + w;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
			width = Math.max(width, lineWidth);
		}
		// The last row is added here, without any spacing after it.
		height += lineHeight + getPaddingTop() + getPaddingBottom();
		width += getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int top = getPaddingTop();
		int start = 0;
		while (start < getChildCount()) {
			// 先数出这一行放得下几个，再按对齐方式摆
			int end = start, lineWidth = 0, lineHeight = 0;
			while (end < getChildCount()) {
				int w = getChildAt(end).getMeasuredWidth();
				if (end > start && lineWidth + spacing + w > maxWidth)
					break;
				lineWidth += (end > start ? spacing : 0) + w;
				lineHeight = Math.max(lineHeight, getChildAt(end).getMeasuredHeight());
				end++;
			}
			// Right alignment shifts the row by the leftover width. For example, maxWidth 300 and
			// a row width of 250 start the row at the left padding plus 50.
			int left = getPaddingLeft() + (layout == 2 ? maxWidth - lineWidth : 0);
			for (int i = start; i < end; i++) {
				View child = getChildAt(i);
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
				left += child.getMeasuredWidth() + spacing;
			}
			// Each row is as tall as its tallest tag.
			top += lineHeight + spacing;
			start = end;
		}
	}
}
