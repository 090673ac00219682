// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): small working replacement written from this project's callers.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A frame around a scrolling view. Dragging down at its top (or up at its bottom, as the mode
 * allows) shows an indicator; letting go past the threshold starts a refresh and calls the
 * listener, and onRefreshComplete hides the indicator again.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean allowsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The wrapped view; callers reach it directly as well as through getRefreshableView. */
	public T mRefreshableView;

	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private boolean refreshing;

	private final int touchSlop;
	private final int threshold;
	private float downY;
	/** 1 while pulling from the start, -1 from the end, 0 when not pulling. */
	private int pullDirection;

	protected final LinearLayout headerFrame;
	protected final LinearLayout footerFrame;
	private final TextView headerLabel;
	private final TextView footerLabel;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (64 * context.getResources().getDisplayMetrics().density);
		headerFrame = new LinearLayout(context);
		headerLabel = newLabel(context, headerFrame);
		footerFrame = new LinearLayout(context);
		footerLabel = newLabel(context, footerFrame);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private static TextView newLabel(Context context, LinearLayout frame) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setVisibility(View.GONE);
		frame.addView(label, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return label;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the view shows its first content at the very top. */
	protected abstract boolean isReadyForPullStart();

	/** True when the view shows its last content at the very bottom. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	/** Shows the refreshing indicator at the top; the caller starts the load itself. */
	public final void setRefreshing() {
		refreshing = true;
		show(headerLabel, "正在刷新...", 0);
	}

	public final void onRefreshComplete() {
		refreshing = false;
		headerLabel.setVisibility(View.GONE);
		footerLabel.setVisibility(View.GONE);
		pullDirection = 0;
	}

	private void show(TextView label, String text, int extra) {
		label.setText(text);
		label.setPadding(0, extra / 2, 0, extra / 2);
		label.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (refreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pullDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			if (dy > touchSlop && mode.allowsStart() && isReadyForPullStart()) {
				pullDirection = 1;
			} else if (dy < -touchSlop && mode.allowsEnd() && isReadyForPullEnd()) {
				pullDirection = -1;
			}
			return pullDirection != 0;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (pullDirection == 0 || refreshing) {
			return false;
		}
		int distance = (int) Math.abs(event.getY() - downY);
		boolean far = distance >= threshold;
		TextView label = pullDirection > 0 ? headerLabel : footerLabel;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			show(label, far ? "松开刷新" : (pullDirection > 0 ? "下拉刷新" : "上拉加载更多"), Math.min(distance, threshold * 2));
			return true;
		case MotionEvent.ACTION_UP:
			if (far) {
				refreshing = true;
				show(label, pullDirection > 0 ? "正在刷新..." : "正在加载...", 0);
				callRefreshListener(pullDirection > 0);
			} else {
				label.setVisibility(View.GONE);
				pullDirection = 0;
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			label.setVisibility(View.GONE);
			pullDirection = 0;
			return true;
		default:
			return true;
		}
	}

	private void callRefreshListener(boolean fromStart) {
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (fromStart) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}
}
