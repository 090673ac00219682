// Stand-in for the support library's DrawerLayout (absent from support-v4 r7): small working replacement written from this project's callers.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The first child is the content; a child with a horizontal layout_gravity is a drawer, hidden
 * until opened. Opening shows it over the content with the shadow beside it; a tap on the
 * content closes it, and a drag from the left edge opens it unless the drawers are locked.
 */
public class DrawerLayout extends FrameLayout {
	public static final int LOCK_MODE_UNLOCKED = 0;
	public static final int LOCK_MODE_LOCKED_CLOSED = 1;

	public static final int STATE_IDLE = 0;

	public interface DrawerListener {
		void onDrawerSlide(View drawerView, float slideOffset);

		void onDrawerOpened(View drawerView);

		void onDrawerClosed(View drawerView);

		void onDrawerStateChanged(int newState);
	}

	private DrawerListener listener;
	private int lockMode = LOCK_MODE_UNLOCKED;
	private Drawable shadow;
	private final int edgeSize;
	private float downX;
	private boolean fromEdge;

	public DrawerLayout(Context context) {
		this(context, null);
	}

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	private static boolean isDrawer(View child) {
		int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
		return gravity != -1 && (gravity & android.view.Gravity.HORIZONTAL_GRAVITY_MASK) != 0;
	}

	private View findDrawer() {
		for (int i = 0; i < getChildCount(); i++) {
			if (isDrawer(getChildAt(i))) {
				return getChildAt(i);
			}
		}
		return null;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			if (isDrawer(getChildAt(i))) {
				getChildAt(i).setVisibility(View.GONE);
			}
		}
	}

	public void setDrawerListener(DrawerListener listener) {
		this.listener = listener;
	}

	/**
	 * The gravity argument is ignored, so the shadow is always drawn to the right of the drawer;
	 * the support library uses that gravity to choose the drawer's side.
	 */
	public void setDrawerShadow(int resId, int gravity) {
		shadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setDrawerLockMode(int lockMode) {
		this.lockMode = lockMode;
		View drawer = findDrawer();
		if (drawer == null) {
			return;
		}
		if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
			closeDrawer(drawer);
		}
	}

	public boolean isDrawerOpen(View drawer) {
		return drawer.getVisibility() == View.VISIBLE;
	}

	/**
	 * Opens at once, with no animation, so listeners get a single onDrawerSlide of 1 rather than a
	 * series of offsets; the support library animates the slide. closeDrawer likewise sends a
	 * single 0.
	 */
	public void openDrawer(View drawer) {
		if (isDrawerOpen(drawer)) {
			return;
		}
		drawer.setVisibility(View.VISIBLE);
		drawer.bringToFront();
		invalidate();
		if (listener != null) {
			listener.onDrawerSlide(drawer, 1f);
			listener.onDrawerOpened(drawer);
			listener.onDrawerStateChanged(STATE_IDLE);
		}
	}

	public void closeDrawer(View drawer) {
		if (!isDrawerOpen(drawer)) {
			return;
		}
		drawer.setVisibility(View.GONE);
		invalidate();
		if (listener != null) {
			listener.onDrawerSlide(drawer, 0f);
			listener.onDrawerClosed(drawer);
			listener.onDrawerStateChanged(STATE_IDLE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		View drawer = findDrawer();
		if (drawer == null || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
			return false;
		}
		downX = event.getX();
		fromEdge = !isDrawerOpen(drawer) && lockMode == LOCK_MODE_UNLOCKED && downX < edgeSize;
		boolean onContent = isDrawerOpen(drawer) && downX > drawer.getRight();
		return fromEdge || onContent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		View drawer = findDrawer();
		if (drawer == null) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			if (fromEdge) {
				if (event.getX() - downX > edgeSize) {
					openDrawer(drawer);
				}
			} else if (isDrawerOpen(drawer)) {
				closeDrawer(drawer);
			}
		}
		return true;
	}

	/**
	 * Only the shadow is drawn here; the support library also dims the content with a scrim while
	 * a drawer is open.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View drawer = findDrawer();
		if (shadow != null && drawer != null && isDrawerOpen(drawer)) {
			shadow.setBounds(drawer.getRight(), drawer.getTop(), drawer.getRight() + shadow.getIntrinsicWidth(),
					drawer.getBottom());
			shadow.draw(canvas);
		}
	}
}
