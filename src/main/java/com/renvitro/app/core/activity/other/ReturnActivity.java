/*
 * Base activity that wraps each subclass layout in a shared shell with a title bar, a menu area
 * and a main frame. It adds an optional swipe-back layout, a busy dialog with a 30-second timeout,
 * and an overlay page for loading or failure states. onCreate builds the shell and the overridden
 * setContentView methods place the subclass view inside it, so subclasses call super.onCreate
 * before setContentView. It also registers with ExitAppUtils, reports page start and end to the
 * analytics agent on resume and pause, and keeps a static list of activities that finishAll
 * closes.
 */
package com.renvitro.app.core.activity.other;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.dialog.XiaomuBusyDialog;
import com.renvitro.app.core.net.RequestManager;
import com.renvitro.app.core.utils.ExitAppUtils;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.renvitro.app.core.view.SwipeBackLayout;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public abstract class ReturnActivity extends Activity {
    /**
     * 1000 * 30 ms, the 30 seconds a busy state may last before the timeout fires.
     */
    private long WAIT_TIME = 1000 * 30;
    public static final int PAGE_LOADING = 1;
    public static final int PAGE_FAIL = 2;

    private View contentView;

    public RelativeLayout actionBar;
    public LinearLayout titleLL;
    public LinearLayout menuLL;
    public FrameLayout mainFL;
    private View pageView;
    private Dialog dialog;
    private TextView titleTV;
    private boolean busyFlag;
    private timeOutTask busyTask;
    /**
     * Read once in onCreate, so subclasses turn swiping off by calling setCanSwipe(false) before
     * super.onCreate.
     */
    private boolean swipeFlag = true;

    /**
     * Static, so it outlives each activity. Entries are added and removed only through addActivity
     * and removeActivity.
     */
    public static List<Activity> activities = new ArrayList<Activity>();
    private SwipeBackLayout swipeBackLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before any content is set, since window features cannot be requested after
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        SetActionbarColor.setActionbar(this);
        if (swipeFlag) {
            swipeBackLayout = new SwipeBackLayout(this);
            ViewGroup.LayoutParams layoutParams =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT);
            swipeBackLayout.setLayoutParams(layoutParams);
            swipeBackLayout.attachToActivity(this);
        }

        // The shell is inflated without a parent and becomes the window content only when
        // setContentView is called.
        contentView = View.inflate(this, R.layout.activity_return, null);
        actionBar = (RelativeLayout) contentView.findViewById(R.id.main_actionbar);

        titleTV = (TextView) contentView.findViewById(R.id.return_tv1);
        titleLL = (LinearLayout) contentView.findViewById(R.id.return_ll1);
        menuLL = (LinearLayout) contentView.findViewById(R.id.return_ll2);
        pageView = View.inflate(this, R.layout.return_page, null);

        titleTV.setText(getResources().getString(R.string.app_name));
        // Tapping the title area finishes the activity; setReturnable toggles this click and the
        // back arrow.
        titleLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ExitAppUtils.getInstance().addActivity(this);
        dialog = new XiaomuBusyDialog(this);
    }

    @Override
    public void setContentView(int viewId) {
        View view = View.inflate(this, viewId, null);
        this.setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        // Adds the subclass view to the return_main frame and installs the whole shell as window
        // content. Each call adds another child to the frame.
        mainFL = (FrameLayout) contentView.findViewById(R.id.return_main);
        mainFL.addView(view);
        super.setContentView(contentView);
    }

    public void setNoActionBar() {
        actionBar.setVisibility(View.GONE);
    }

    public RelativeLayout getReturnActionBar() {
        return actionBar;
    }

    @Override
    public void setTitle(int resId) {
        titleTV.setText(getResources().getString(resId));
    }

    public void setTitle(String resString) {
        titleTV.setText(resString);
    }


    public void addMenuItem(ReturnMenuItem menuItem) {
        menuLL.addView(menuItem.getView());
        menuLL.setVisibility(View.VISIBLE);
    }

    public void clearMenuItem() {
        menuLL.removeAllViews();
        menuLL.setVisibility(View.GONE);
    }

    public void setReturnable(boolean enable) {
        if (enable) {
            titleLL.setClickable(true);
            titleLL.findViewById(R.id.return_iv1).setVisibility(View.VISIBLE);
        } else {
            titleLL.setClickable(false);
            titleLL.findViewById(R.id.return_iv1).setVisibility(View.GONE);
        }

    }

    /**
     * Shows the busy dialog and starts a new timeout task on the parallel pool, so its 30-second
     * sleep does not hold up tasks on AsyncTask's default serial executor.
     */
    public void inBusy() {
        dialog.show();
        busyFlag = true;
        busyTask = new timeOutTask();
        busyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Clearing the flag is enough to stop a pending timeout from acting; the sleeping task is left
     * to finish.
     */
    public void outBusy() {
        busyFlag = false;
        dialog.dismiss();
    }

    public void inPage(int state, String text) {
        // Removed first because a view that already has a parent cannot be added again. It is
        // re-added last, so it draws over the content in the frame.
        mainFL.removeView(pageView);

        ImageView iv = (ImageView) pageView.findViewById(R.id.page_iv1);
        final ProgressBar ty_progressbar = (ProgressBar) pageView.findViewById(R.id.ty_progressbar);
        TextView tv = (TextView) pageView.findViewById(R.id.page_tv1);

        switch (state) {
            case PAGE_LOADING:
                // Only when the global SP_ID equals this value is the progress bar used for
                // loading and the second failure image shown; other values use image resources
                // only.
                if (Config.SP_ID.equals("124204")) {
                    ty_progressbar.setVisibility(View.VISIBLE);
                    iv.setVisibility(View.GONE);
                } else {
                    iv.setVisibility(View.VISIBLE);
                    iv.setImageResource(R.drawable.loading);
                }
                break;
            case PAGE_FAIL:
                if (Config.SP_ID.equals("124204")) {
                    ty_progressbar.setVisibility(View.GONE);
                    iv.setVisibility(View.VISIBLE);
                    iv.setImageResource(R.drawable.loaded_fail2);
                } else {
                    iv.setVisibility(View.VISIBLE);
                    iv.setImageResource(R.drawable.loaded_fail);
                }
                break;
            default:
                iv.setVisibility(View.GONE);
                break;
        }

        // A null or empty text hides the text line.
        if (text == null || text.equals("")) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        }
        mainFL.addView(pageView);
    }

    /**
     * The listener is set on the whole overlay, for example to retry on tap, and it stays set for
     * later inPage calls.
     */
    public void inPage(int state, String text, View.OnClickListener listener) {
        inPage(state, text);
        pageView.setOnClickListener(listener);
    }

    public void outPage() {
        mainFL.removeView(pageView);
    }

    public void setCanSwipe(boolean swipe) {
        swipeFlag = swipe;
    }

    private class timeOutTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(WAIT_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Acts only if still busy and this is the latest task. For example, with inBusy at 0
            // s, outBusy at 5 s and inBusy at 10 s, the first task wakes at 30 s, sees that
            // busyTask is the second task and does nothing. The second task fires at 40 s unless
            // outBusy came first.
            if (busyFlag && busyTask == this) {
                timeOutAction();
                outBusy();
            }
        }
    }

    /**
     * Passes RequestManager.cancelAll a filter that accepts every request, then shows a timeout
     * toast; subclasses may override it.
     */
    protected void timeOutAction() {
        RequestManager.cancelAll(new RequestQueue.RequestFilter() {//取消volley

            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        Toast.makeText(this, "操作超时", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        ExitAppUtils.getInstance().delActivity(this);
        // Cancelling interrupts the sleep, and clearing the flag keeps any late onPostExecute from
        // acting.
        if (busyTask != null) {
            busyTask.cancel(true);
        }
        busyFlag = false;
        dialog.dismiss();
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes listed activities that are not already finishing; the list itself is not emptied
     * here.
     */
    public static void finishAll() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    private TextView return_tv2;

    public void setTitleCenter(String titleCenter) {
        titleTV.setVisibility(View.GONE);
        // Looked up through the window, so this works only after setContentView has installed the
        // shell.
        return_tv2 = (TextView) findViewById(R.id.return_tv2);
        return_tv2.setText(titleCenter);
        return_tv2.setVisibility(View.VISIBLE);
    }
}
