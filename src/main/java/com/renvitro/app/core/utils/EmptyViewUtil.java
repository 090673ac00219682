/*
 * Manages the placeholder shown when a list has no rows: one inflated layout whose image, progress
 * animation, text and click area change with four states (loading, empty data, load failure,
 * retry). For pull-to-refresh containers, the current state id is stored as a view tag under
 * TARGET and the placeholder view itself is stored under that state id, so every method finds the
 * same view through these two tags. addEmptyView creates or reuses the view and attaches it,
 * changeEmptyView only restyles one already attached, and removeEmptyView detaches it and clears
 * both tags.
 */
package com.renvitro.app.core.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvitro.app.core.data.Config;
import com.renvitro.app.scut.R;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

public class EmptyViewUtil {

    /**
     * These ids double as tag keys on the container; View.setTag(int, Object) requires keys that
     * are resource ids, which these are.
     */
    public static final int TARGET = R.id.target;//标记当前显示的控件的id
    public static final int LOADING = R.id.loading;//"正在加载，请稍后"
    public static final int EMPTY_DATA = R.id.empty_data;//"无数据"
    public static final int LOADED_FAIL = R.id.loaded_fail;//"加载数据失败"
    public static final int EMPTY_RETRY = R.id.load_retry;//"网络异常"


    /**
     * 空实现
     */
    public static void addEmptyView(Context context, AdapterView container, int target, String text, View.OnTouchListener listener) {
    }

    /**
     * 空实现
     */
    public static void changeEmptyView(final Context context, final AdapterView adapterView, final int rawTarget, final int targetStatus, final String text, View.OnTouchListener listener) {
    }

    /**
     * @param adapterView
     * @param target
     * @Description 移除对应的控件
     */
    public static void removeEmptyView(AdapterView adapterView, int target) {
        ((ViewGroup) adapterView.getParent()).removeView((View) ((ViewGroup) adapterView.getParent()).getTag(target));
        ((ViewGroup) adapterView.getParent()).setTag(target, null);
    }

    /**
     * @param adapterView
     * @param target
     * @param text
     * @Description 只改变对应的控件文字
     */
    public static void editEmptyView(AdapterView adapterView, int target, String text) {
        // The AdapterView overloads look the view up in the tags of the adapter view's parent, not
        // of the view itself; a view must already be stored there for target with a tv child, and
        // EMPTY_RETRY is left unchanged.
        if (target != EMPTY_RETRY) {
            View view = (View) ((ViewGroup) adapterView.getParent()).getTag(target);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            if (text != null && !text.equals("")) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(text);
            } else {
                tv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * @param container,添加的view
     * @param nowTarget，根据requestTag，显示于哪个空页面
     * @param nowText，显示文字
     * @param listener，重新加载按钮事件
     * @Description 添加空视图
     */
    public static void addEmptyView(final Context context, PullToRefreshAdapterViewBase container, final int nowTarget, String nowText, View.OnClickListener listener) {
        View emptyView = null;
        TextView tv;
        ImageView iv;
        ImageView tv_progress;
        LinearLayout linearLayout;

        // An existing placeholder is reused when TARGET holds a state id and a view is stored
        // under that id; otherwise a new one is inflated from R.layout.emptyview with no parent.
        if (container.getTag(TARGET) == null || container.getTag((Integer) container.getTag(TARGET)) == null) {
            emptyView = LayoutInflater.from(context).inflate(R.layout.emptyview, null);
        } else {
            emptyView = (View) container.getTag((Integer) container.getTag(TARGET));
        }

        tv = (TextView) emptyView.findViewById(R.id.tv);
        iv = (ImageView) emptyView.findViewById(R.id.iv);
        tv_progress = (ImageView) emptyView.findViewById(R.id.tv_progress);
        linearLayout = (LinearLayout) emptyView.findViewById(R.id.click_me);
        // Each state sets the image and the label; when Config.SP_ID equals the fixed id checked
        // here, LOADING shows the animated tv_progress background instead of the static image and
        // the failure states use loaded_fail2, while EMPTY_RETRY looks the same for every SP_ID.
        switch (nowTarget) {
            case LOADING:
                if (Config.SP_ID.equals("124204")) {
                    tv_progress.setVisibility(View.VISIBLE);
                    // The cast requires the layout to give tv_progress an AnimationDrawable
                    // background; start() begins its frame animation.
                    AnimationDrawable animationDrawable = (AnimationDrawable) tv_progress.getBackground();
                    animationDrawable.start();
                    iv.setVisibility(View.GONE);
                } else {
                    iv.setImageResource(R.drawable.loading);
                }
                // Null or empty text hides the label, e.g. nowText "" sets tv to GONE, while any
                // other text is shown.
                if (nowText != null && !nowText.equals("")) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(nowText);
                } else {
                    tv.setVisibility(View.GONE);
                }
                break;
            case EMPTY_DATA:
                if (Config.SP_ID.equals("124204")) {
                    tv_progress.setVisibility(View.GONE);
                    iv.setVisibility(View.VISIBLE);
                    iv.setImageResource(R.drawable.loaded_fail2);
                } else {
                    iv.setImageResource(R.drawable.loaded_fail);
                }
                if (nowText != null && !nowText.equals("")) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(nowText);
                } else {
                    tv.setVisibility(View.GONE);
                }
                break;
            case EMPTY_RETRY:
                tv_progress.setVisibility(View.GONE);
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.load_retry);
                if (nowText != null && !nowText.equals("")) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(nowText);
                } else {
                    tv.setVisibility(View.GONE);
                }
                break;
            case LOADED_FAIL:
                if (Config.SP_ID.equals("124204")) {
                    tv_progress.setVisibility(View.GONE);
                    iv.setVisibility(View.VISIBLE);
                    iv.setImageResource(R.drawable.loaded_fail2);
                } else {
                    iv.setImageResource(R.drawable.loaded_fail);
                }
                if (nowText != null && !nowText.equals("")) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(nowText);
                } else {
                    tv.setVisibility(View.GONE);
                }
                break;
            // An unknown state id logs an error and returns before any listener, empty view or tag
            // is set, so the container keeps its earlier state.
            default:
                Log.e("TAG", "无效的空页面标签");
                return;
        }

        // Passing a null listener clears any earlier one on the click area.
        linearLayout.setOnClickListener(listener);

        container.setEmptyView(emptyView);
        // Only the new state's key is written, so when a reused view moves from LOADING to
        // EMPTY_DATA the LOADING key still points at the same view.
        container.setTag(TARGET, nowTarget);
        container.setTag(nowTarget, emptyView);
    }

    /**
     * @param adapterView
     * @param nowTarget
     * @param nowText
     * @param listener
     * @Description 改变标签的指向
     */
    public static void changeEmptyView(final PullToRefreshAdapterViewBase adapterView, final int nowTarget, final String nowText, View.OnClickListener listener) {
        View emptyView = null;
        TextView tv;
        ImageView iv;
        ImageView tv_progress;
        LinearLayout linearLayout;

        // Without a placeholder already recorded by addEmptyView there is nothing to restyle, so
        // the call does nothing.
        if (adapterView.getTag(TARGET) == null || adapterView.getTag((Integer) adapterView.getTag(TARGET)) == null)
            return;
        // The stored view is restyled in place, so unlike addEmptyView no setEmptyView call is
        // made.
        emptyView = (View) adapterView.getTag((Integer) adapterView.getTag(TARGET));

        tv = (TextView) emptyView.findViewById(R.id.tv);
        iv = (ImageView) emptyView.findViewById(R.id.iv);
        tv_progress = (ImageView) emptyView.findViewById(R.id.tv_progress);
        linearLayout = (LinearLayout) emptyView.findViewById(R.id.click_me);

        switch (nowTarget) {
            case LOADING:
                if (Config.SP_ID.equals("124204")) {
                    tv_progress.setVisibility(View.VISIBLE);
                    AnimationDrawable animationDrawable = (AnimationDrawable) tv_progress.getBackground();
                    animationDrawable.start();
                    iv.setVisibility(View.GONE);
                } else {
                    iv.setImageResource(R.drawable.loading);
                }
                if (nowText != null && !nowText.equals("")) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(nowText);
                } else {
                    tv.setVisibility(View.GONE);
                }
                break;
            case EMPTY_DATA:
                if (Config.SP_ID.equals("124204")) {
                    tv_progress.setVisibility(View.GONE);
                    iv.setVisibility(View.VISIBLE);
                    iv.setImageResource(R.drawable.loaded_fail2);
                } else {
                    iv.setImageResource(R.drawable.loaded_fail);
                }
                if (nowText != null && !nowText.equals("")) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(nowText);
                } else {
                    tv.setVisibility(View.GONE);
                }
                break;
            case EMPTY_RETRY:
                tv_progress.setVisibility(View.GONE);
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.load_retry);
                if (nowText != null && !nowText.equals("")) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(nowText);
                } else {
                    tv.setVisibility(View.GONE);
                }
                break;
            case LOADED_FAIL:
                if (Config.SP_ID.equals("124204")) {
                    tv_progress.setVisibility(View.GONE);
                    iv.setVisibility(View.VISIBLE);
                    iv.setImageResource(R.drawable.loaded_fail2);
                } else {
                    iv.setImageResource(R.drawable.loaded_fail);
                }
                if (nowText != null && !nowText.equals("")) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(nowText);
                } else {
                    tv.setVisibility(View.GONE);
                }
                break;
            default:
                // An invalid state leaves the tags and the view as they were.
                Log.e("TAG", "无效的空页面标签");
                return;
        }
        linearLayout.setOnClickListener(listener);

        // The new state becomes current; the view is not inflated again even when nowTarget
        // differs from the stored state.
        adapterView.setTag(TARGET, nowTarget);
        adapterView.setTag(nowTarget, emptyView);

    }

    /**
     * @param adapterView
     * @Description 移除对应的控件
     */
    public static void removeEmptyView(PullToRefreshAdapterViewBase adapterView) {
        View emptyView = null;
        // Nothing is removed unless addEmptyView has recorded a state and its view.
        if (adapterView.getTag(TARGET) == null || adapterView.getTag((Integer) adapterView.getTag(TARGET)) == null)
            return;

        emptyView = (View) adapterView.getTag((Integer) adapterView.getTag(TARGET));
        adapterView.removeEmptyView(emptyView);
        adapterView.setEmptyView(null);
        //清空标签存储点位为null
        adapterView.setTag((Integer) adapterView.getTag(TARGET), null);
        // TARGET is cleared last because the line above needs its value to find the key of the
        // stored view.
        adapterView.setTag(EmptyViewUtil.TARGET, null);
    }

    /**
     * @param container
     * @param tag
     * @param text
     * @Description 只改变对应的控件文字
     */
    public static void editEmptyView(PullToRefreshAdapterViewBase container, int tag, String text) {
        // Unlike the other lookups this reads the view straight from the key given by tag, so it
        // works for any state a view was stored under; EMPTY_RETRY and keys with no stored view
        // are ignored.
        if (tag != EMPTY_RETRY) {
            View emptyView = (View) container.getTag(tag);
            if (emptyView != null) {
                TextView tv;
                LinearLayout linearLayout;
                tv = (TextView) emptyView.findViewById(R.id.tv);
                linearLayout = (LinearLayout) emptyView.findViewById(R.id.click_me);
                if (text != null && !text.equals("")) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(text);
                } else {
                    tv.setVisibility(View.GONE);
                }
                // The click area's listener is removed, so the edited placeholder no longer runs
                // the listener given when it was added.
                linearLayout.setOnClickListener(null);
            }
        }
    }

    /**
     * Hides the image of the placeholder stored under tag, with the same EMPTY_RETRY and
     * missing-view checks as editEmptyView.
     */
    public static void setIVNULL(PullToRefreshAdapterViewBase container, int tag) {
        if (tag != EMPTY_RETRY) {
            View emptyView = (View) container.getTag(tag);
            if (emptyView != null) {
                ImageView iv;
                LinearLayout linearLayout;
                iv = (ImageView) emptyView.findViewById(R.id.iv);
                linearLayout = (LinearLayout) emptyView.findViewById(R.id.click_me);

                iv.setVisibility(View.GONE);
            }
        }
    }
}
