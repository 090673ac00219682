/*
 * FragmentActivity counterpart of the same title-bar shell. Subclass layouts go into a frame
 * inside a shared shell with a title, a menu and an overlay page, plus swipe-back, a busy dialog
 * with a 30-second timeout and analytics reporting. In addition, onCreate copies an "spId" intent
 * extra into the global Config.SP_ID, which other screens read. The title bar can switch between a
 * left title and a centre title and can show or hide an extra text view. Every resume and pause
 * cancels all notifications the app has posted. Subclasses call super.onCreate before
 * setContentView, since the shell is built there.
 */
package com.renvitro.app.core.activity.other;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public abstract class ReturnFragmentActivity extends FragmentActivity {
    /**
     * 30 seconds in milliseconds, the longest a busy state lasts before the timeout fires.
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
    private TextView tv_title2;
    private TextView tv_icschool;
    private boolean busyFlag;
    private timeOutTask busyTask;
    /**
     * Read once in onCreate, so setCanSwipe(false) must come before super.onCreate to take effect.
     */
    private boolean swipeFlag = true;

    private SwipeBackLayout swipeBackLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        SetActionbarColor.setActionbar(this);
        // Writes a static, app-wide value. The most recent of these screens created with an "spId"
        // extra sets it for all later readers, including the image choice in
        // ReturnActivity.inPage. A screen created without the extra leaves the previous value.
        if (getIntent().getExtras() != null)
        if (getIntent().getExtras().containsKey("spId"))
            Config.SP_ID = (String) getIntent().getExtras().get("spId");
        if (swipeFlag) {
            swipeBackLayout = new SwipeBackLayout(this);
            ViewGroup.LayoutParams layoutParams =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT);
            swipeBackLayout.setLayoutParams(layoutParams);
            swipeBackLayout.attachToActivity(this);
        }

        // Inflated without a parent; it becomes the window content only in setContentView.
        contentView = View.inflate(this, R.layout.activity_return, null);
        actionBar = (RelativeLayout) contentView.findViewById(R.id.main_actionbar);

        titleTV = (TextView) contentView.findViewById(R.id.return_tv1);
        tv_title2 = (TextView) contentView.findViewById(R.id.return_tv2);
        tv_icschool = (TextView) contentView.findViewById(R.id.tv_icschool);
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
        // Puts the subclass view in the return_main frame and installs the shell. Each call adds
        // another child to the frame.
        mainFL = (FrameLayout) contentView.findViewById(R.id.return_main);
        mainFL.addView(view);
        super.setContentView(contentView);
    }

    public void setNoActionBar() {
        actionBar.setVisibility(View.GONE);
    }

    /**
     * 取消notification通知
     */
    public void cancelNotify() {
        NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has shown, not only ones from this screen;
        // cancelNotify(int) removes one by id.
        notificationManager.cancelAll();
    }

    public void cancelNotify(int id) {
        NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    public RelativeLayout getReturnActionBar() {
        return actionBar;
    }

    @Override
    public void setTitle(int resId) {
        titleTV.setText(getResources().getString(resId));
    }

    /**
     * 设置中心标题
     */
    public void setCenterTitle(String title) {
        // The centre title replaces the left title, and hideTitle2 switches back; both texts are
        // kept.
        titleTV.setVisibility(View.GONE);
        tv_title2.setVisibility(View.VISIBLE);
        tv_title2.setText(title);
    }

    /**
     * 隐藏主标题，显示中心标题
     */
    public void hideTitle1() {
        titleTV.setVisibility(View.GONE);
        tv_title2.setVisibility(View.VISIBLE);
    }

    public void hideTitle2() {
        titleTV.setVisibility(View.VISIBLE);
        tv_title2.setVisibility(View.GONE);
    }

    /**
     * 显示ic
     */
    public void showIc() {
        tv_icschool.setVisibility(View.VISIBLE);
    }
    /**
     * 隐藏ic
     */
    public void hideIc() {
        tv_icschool.setVisibility(View.GONE);
    }


    public void setTitle(String resString) {
        titleTV.setText(resString);
    }


    public void addMenuItem(ReturnMenuItem menuItem) {
        menuLL.setVisibility(View.VISIBLE);
        menuLL.addView(menuItem.getView());
    }

    public void clearMenuItem() {
        menuLL.setVisibility(View.GONE);
        menuLL.removeAllViews();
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
     * Shows the dialog and starts a fresh timeout on the parallel pool. An earlier timeout still
     * sleeping is ignored when it wakes, because busyTask no longer points to it.
     */
    public void inBusy() {
        dialog.show();
        busyFlag = true;
        busyTask = new timeOutTask();
        busyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Clearing the flag stops a pending timeout from acting.
     */
    public void outBusy() {
        busyFlag = false;
        dialog.dismiss();
    }

    public void inPage(int state, String text) {
        // Removed first because a view with a parent cannot be added again, then re-added last so
        // it sits over the content. Unlike ReturnActivity, the image here does not depend on
        // SP_ID.
        mainFL.removeView(pageView);

        ImageView iv = (ImageView) pageView.findViewById(R.id.page_iv1);
        TextView tv = (TextView) pageView.findViewById(R.id.page_tv1);


        switch (state) {
            case PAGE_LOADING:
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.loading);
                break;
            case PAGE_FAIL:
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.loaded_fail);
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

    public void inPage(int state, String text, View.OnClickListener listener) {
        inPage(state, text);
        // The listener is on the whole overlay and stays set for later inPage calls.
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
            // Runs only if still busy and this task is the latest. For example, with inBusy at 0
            // s, outBusy at 5 s and inBusy at 10 s, the first task does nothing at 30 s, while the
            // second fires at 40 s unless outBusy came first.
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
        // Cancelling interrupts the sleep, and the cleared flag keeps a late onPostExecute from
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
        // Clears app notifications each time the screen comes to the foreground, and onPause does
        // the same when it leaves.
        cancelNotify();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelNotify();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
