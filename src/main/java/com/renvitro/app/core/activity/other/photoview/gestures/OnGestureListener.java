package com.renvitro.app.core.activity.other.photoview.gestures;

/**
 * 
 * 对拖拽和放大手势的监控的接口
 */
public interface OnGestureListener {
	/**
	 * 拖拽
	 * 
	 * 
	 * @param dx
	 * @param dy
	 */
	void onDrag(float dx, float dy);

	/**
	 * 手势快速滑动
	 * 
	 * 
	 * @param startX
	 * @param startY
	 * @param velocityX
	 * @param velocityY
	 */
	void onFling(float startX, float startY, float velocityX, float velocityY);

	/**
	 * 放大
	 *
	 *
	 * @param scaleFactor
	 * @param focusX
	 * @param focusY
	 */
	void onScale(float scaleFactor, float focusX, float focusY);
}
