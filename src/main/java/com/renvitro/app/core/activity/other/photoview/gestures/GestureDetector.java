package com.renvitro.app.core.activity.other.photoview.gestures;

import android.view.MotionEvent;

/**
 * 可判断的手势检测的接口
 */
public interface GestureDetector {

    /**
     * 判断是否正在放大中
     */
    boolean isScaling();

    /**
     * 触屏事件是否被消耗处理onTouchEvent事件
     *
     * @param ev
     */
    boolean onTouchEvent(MotionEvent ev);

    /**
     * 设置OnGestureListener监听
     *
     * @param listener
     */
    void setOnGestureListener(OnGestureListener listener);

}
