/*
 * Vertical LinearLayout that adds a hidden header TextView as its first child and turns a downward
 * drag into a refresh request. onInterceptTouchEvent records the press and takes over the gesture
 * once the finger moves down past the touch slop while isAtTop() holds. onTouchEvent then pads the
 * header by half the drag and, on a release past refreshDistance, sets refreshing and calls the
 * listener. Until finishRefresh clears the flag, no new drag is intercepted.
 */
package com.renvitro.app.core.mobilelearning.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新的布局：内容在顶部时下拉，拉过一定距离松手即显示“正在刷新...”并回调 onRefresh，刷新完调用 finishRefresh。
 */
public class RefreshableView extends LinearLayout {

	public interface PullToRefreshListener {
		void onRefresh();
	}

	private PullToRefreshListener mListener;
	private final TextView header;
	private final int mTouchSlop;
	private final int refreshDistance;
	private float downY;
	private boolean refreshing;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels; at density 2.0 that is 120 px of header padding, which takes 240 px of
		// finger travel.
		refreshDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setVisibility(GONE);
		addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setOnRefreshListener(PullToRefreshListener listener) {
		mListener = listener;
	}

	public void finishRefresh() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	/**
	 * 内容是否已滚到顶部，子类按自己的内容判断
	 */
	protected boolean isAtTop() {
		// Always true here, so any downward drag past the slop starts a pull.
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With no listener, or with a refresh in progress, every touch is left to the children.
		if (mListener == null || refreshing) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			return ev.getY() - downY > mTouchSlop && isAtTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Half the vertical travel since the press, never negative; a 300 px pull gives 150 px of
		// padding.
		int distance = (int) Math.max(0, (ev.getY() - downY) / 2);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			header.setVisibility(VISIBLE);
			header.setPadding(0, distance, 0, 0);
			header.setText(distance < refreshDistance ? "下拉刷新" : "释放立即刷新");
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			header.setPadding(0, 0, 0, 0);
			if (ev.getAction() == MotionEvent.ACTION_UP && distance >= refreshDistance && mListener != null) {
				refreshing = true;
				header.setText("正在刷新...");
				mListener.onRefresh();
			} else {
				header.setVisibility(GONE);
			}
			break;
		}
		return true;
	}
}
