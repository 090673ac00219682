/*
 * Network image view that draws through an image matrix. base fits the drawable centred in the
 * view, and matrix is base plus the user's zoom and pan. zoom tracks the scale relative to base,
 * from 1 to MAX_ZOOM. Pinch and double tap go through zoomBy, and drags pan only while zoomed.
 * Every change ends in fit, which keeps the image centred or edge to edge, and
 * canScrollHorizontally tells a parent pager when the image can still pan sideways.
 */
package com.renvitro.app.core.activity.other.ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ProgressBar;

import com.renvitro.app.core.view.MyNetworkImageView;

/**
 * 可缩放的网络图片：图先按比例完整显示在中间，两指缩放或双击放大（最多 3 倍），放大后可拖动。
 * 图片到达时隐藏 setProgressBar 给的进度圈。
 */
public class TouchImageView extends MyNetworkImageView {
	private static final float MAX_ZOOM = 3f;

	private Matrix base;
	private Matrix matrix;
	private float zoom = 1f;
	private ProgressBar progressBar;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		base = new Matrix();
		matrix = new Matrix();
		// Without the MATRIX scale type, setImageMatrix would have no effect.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (zoom > 1f) {
					// distanceX and distanceY are the last position minus the current one, so they
					// are negated to move the image with the finger.
					matrix.postTranslate(-distanceX, -distanceY);
					fit();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (zoom > 1f)
					resetZoom();
				else
					zoomBy(2f, e.getX(), e.getY());
				return true;
			}
		});
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	/** 还原成完整显示 */
	public void resetZoom() {
		Drawable d = getDrawable();
		// Before layout the width is 0 and base keeps its previous value; onSizeChanged calls this
		// again once the view has a size.
		if (d != null && getWidth() > 0)
			base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		zoom = 1f;
		matrix.set(base);
		setImageMatrix(matrix);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// 父类构造时也可能调到这里，那时还没初始化
		if (matrix == null)
			return;
		resetZoom();
		if (drawable != null && progressBar != null)
			progressBar.setVisibility(GONE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetZoom();
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		// The step applied is target divided by the current zoom, so the total stays within 1 to
		// MAX_ZOOM. Example: zoom 2 and factor 2 give target 3 and a step of 1.5.
		float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
		matrix.postScale(target / zoom, target / zoom, focusX, focusY);
		zoom = target;
		fit();
	}

	private RectF imageRect() {
		Drawable d = getDrawable();
		RectF rect = new RectF(0, 0, d == null ? 0 : d.getIntrinsicWidth(), d == null ? 0 : d.getIntrinsicHeight());
		matrix.mapRect(rect);
		return rect;
	}

	/** 图比控件小的方向上居中，比控件大的方向上不留空边 */
	private void fit() {
		RectF r = imageRect();
		// Example: in a view 1000 wide, an image 1500 wide with its left edge at 100 leaves a gap
		// on the left, so dx is -100. An image 800 wide is centred, with its left edge moved to
		// 100.
		float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left
				: r.left > 0 ? -r.left : r.right < getWidth() ? getWidth() - r.right : 0;
		float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top
				: r.top > 0 ? -r.top : r.bottom < getHeight() ? getHeight() - r.bottom : 0;
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		if (zoom <= 1f)
			return false;
		RectF r = imageRect();
		// The one-pixel margin stops rounding from holding the pager when the image edge already
		// meets the view edge.
		return direction > 0 ? r.right > getWidth() + 1 : r.left < -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// The gesture detector is skipped during a pinch so the fingers don't also pan. Returning
		// true keeps the rest of the gesture coming to this view.
		if (!scaleDetector.isInProgress())
			gestureDetector.onTouchEvent(event);
		return true;
	}
}
