/*
 * Hosts the app's main screen: a four-page pager (web home page, news list, web discover page,
 * profile) under a tab bar whose labels and icons cross-fade as the user swipes. onCreate sets up
 * cookies, crash handling, a background upload of old crash logs, two toolbar menu items, the
 * update check and the shutdown receiver, then initVar builds the pager and setListener wires the
 * tabs to it. onResume sends a logged-out user back to page 0 and, while ImuApplication.isRefresh
 * is false, logs into the IM server again with saved credentials; on success the session id is
 * stored and synced into cookies and the push service starts. Selecting any page but 0 while
 * logged out opens LoginActivity, and the back key first returns to page 0, then needs a second
 * press within two seconds to exit.
 */
package com.renvitro.app.core.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.ImuApplication;
import com.renvitro.app.core.activity.other.ImuFragment;
import com.renvitro.app.core.activity.other.ReturnFragmentActivity;
import com.renvitro.app.core.activity.other.ReturnMenuItem;
import com.renvitro.app.core.activity.setting.ProfileFragment;
import com.renvitro.app.core.activity.setting.com.zxing.activity.CaptureActivity;
import com.renvitro.app.core.androidpn.client.ServiceManager;
import com.renvitro.app.core.androidpn.utils.XmppTool;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.data.Constants;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.im.common.ImCache;
import com.renvitro.app.core.im.contact.ContactActivity;
import com.renvitro.app.core.im.news.NewsFragment;
import com.renvitro.app.core.net.Cookies;
import com.renvitro.app.core.net.ImuFrameWorkNetRequest;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.parser.LoginParser;
import com.renvitro.app.core.receiver.ShutdownReceiver;
import com.renvitro.app.core.types.Action;
import com.renvitro.app.core.types.ActionManager;
import com.renvitro.app.core.utils.CrashHandler;
import com.renvitro.app.core.utils.DESEncrypt;
import com.renvitro.app.core.utils.ImuLog;
import com.renvitro.app.core.utils.ImuUploadFile;
import com.renvitro.app.core.utils.PreferencesHelper;
import com.renvitro.app.core.utils.TaskManager;
import com.renvitro.app.core.utils.TestUtils;
import com.renvitro.app.core.utils.Update;
import com.renvitro.app.core.utils.setting.DefaultBitmap;
import com.renvitro.app.core.view.MyViewPager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.core.volley.mediacache.MediaCacheUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The activity is also the click listener for the tab bar: every tab label and tab container
 * carries its page index as a tag, and onClick jumps the pager to that index.
 */
public class ImuMainActivity extends ReturnFragmentActivity implements View.OnClickListener {

    public MyViewPager pager;// viewpager

    private MyPagerAdapter adapter;
    /**
     * Four is both the offscreen page limit and the loop bound in onPageScrollStateChanged; every
     * tab array below holds exactly four views.
     */
    private final int COUNT = 4;
    /**
     * tabIVw and tabIVb are stacked icon pairs: the selected tab shows tabIVb at alpha 1 and
     * tabIVw at alpha 0, every other tab the reverse.
     */
    private ImageView[] tabIVw;// 选中w，未选中b(white)
    private ImageView[] tabIVb;// 选中b(black)，未选中w
    private LinearLayout[] tabRL;// 右边那些四个用于监听
    private TextView[] tagTV;
    private TextView msgTV;
    private boolean otherSchoolFirst = true;
    /**
     * Changed only in onPageSelected; the back key, changeActionBar and the idle-scroll pass all
     * read it, so it always holds the page selected before the current callback.
     */
    private int currIndex = 0;// 当前Fragment序号0,1,2,3
    /**
     * Starts at 0, so the first back press on page 0 always shows the toast, since the current
     * time minus 0 exceeds 2000 ms.
     */
    private long firstTime = 0;
    /**
     * Shared by reference with the adapter and filled later in a posted runnable, so the adapter
     * starts with zero pages.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

    private RelativeLayout actionBarLL;
    private LinearLayout loadingView;

    private TextView tv_1, tv_2, tv_3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setCanSwipe(false);
        super.onCreate(savedInstanceState);
        Cookies.init(this, Config.DOMAIN_PORT);
        setContentView(R.layout.activity_main);

        tv_1 = (TextView) findViewById(R.id.tv1);
        tv_2 = (TextView) findViewById(R.id.tv2);
        tv_3 = (TextView) findViewById(R.id.tv3);

        // The crash handler gets the application context, not the activity, and crashTask then
        // uploads earlier logs off the UI thread.
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.setCustomCrashHanler(getApplicationContext());
        new crashTask().execute();

        // 隐藏默认的返回按钮
        setReturnable(false);
        // ==== 扫一扫 ===== //
        addMenuItem(new ReturnMenuItem(this).show(2).setIcon(R.drawable.menu_scan_group).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent i = new Intent(ImuMainActivity.this, CaptureActivity.class);
                        startActivityForResult(i, 0);
                    }
                }));

        // ================= 联系人===========================//
        addMenuItem(new ReturnMenuItem(this).show(2).setIcon(R.drawable.imumainactivity_contacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(ImuMainActivity.this, ContactActivity.class);
                startActivity(i);

            }
        }));
        Update.start(this, false);
        ShutdownReceiver.register(this);
        // initVar must run before setListener, which walks tagTV, tabRL and pager; those stay null
        // until initVar fills them.
        initVar();
        setListener();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from LoginActivity without logging in lands the user
        // on page 0 again.
        initView();

        // For any SP_ID other than 124207, the first and third tab labels are overwritten with
        // these texts.
        if (!Config.SP_ID.equals("124207")) {
            tv_1.setText("校园");
            tv_3.setText("发现");
        }

        // All three must hold: no refresh done yet, XMPP disconnected, and a logged-in user. The
        // flag is set when the request is sent, not when it succeeds, so a failed login is not
        // retried here while the flag stays true.
        if (!ImuApplication.isRefresh && !XmppTool.isConnected() && Service.getInstance().isLanding()) {
            initIM();
            ImuApplication.isRefresh = true;
        }

    }

    @Override
    public void finish() {
        super.finish();
        // The media cache is cleared in finish and again in onDestroy, so the back-press exit path
        // also clears it.
        MediaCacheUtil.Cache.getInstance().clear(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaCacheUtil.Cache.getInstance().clear(getApplicationContext());
        // 释放默认的照片
        DefaultBitmap.releaseAllBitmap();
        // Pairs with the register call in onCreate.
        ShutdownReceiver.unregister(this);

    }

    /**
     * Re-creates the cookie store for the same domain and writes the current sid as the "sid"
     * cookie, the same sync the login listener performs.
     */
    public void initCookies() {
        Cookies.init(this, Config.DOMAIN_PORT);
        HashMap<String, String> temp = new HashMap<String, String>();
        temp.put("sid", Service.getInstance().getSid());
        Cookies.syn(temp);
    }

    // ================= 初始化参数===========================//
    public void initVar() {
        actionBarLL = getReturnActionBar();
        // For SP_ID 124204 the action bar stays, showing a fixed title and the icon with the menu
        // hidden; otherwise it is hidden entirely. changeActionBar repeats this split for page 0.
        if (Config.SP_ID.equals("124204")) {
            setTitle("示范学院");
            showIc();
            menuLL.setVisibility(View.GONE);
        } else {
            actionBarLL.setVisibility(View.GONE);
        }

        msgTV = (TextView) findViewById(R.id.tv5);

        tabRL = new LinearLayout[] { (LinearLayout) findViewById(R.id.ll1), (LinearLayout) findViewById(R.id.ll2),
                (LinearLayout) findViewById(R.id.ll3), (LinearLayout) findViewById(R.id.ll4) };
        tagTV = new TextView[] { (TextView) findViewById(R.id.tv1), (TextView) findViewById(R.id.tv2),
                (TextView) findViewById(R.id.tv3), (TextView) findViewById(R.id.tv4) };
        pager = (MyViewPager) findViewById(R.id.pager);
        tabIVw = new ImageView[] { (ImageView) findViewById(R.id.iv1w), (ImageView) findViewById(R.id.iv2w),
                (ImageView) findViewById(R.id.iv3w), (ImageView) findViewById(R.id.iv4w) };
        tabIVb = new ImageView[] { (ImageView) findViewById(R.id.iv1b), (ImageView) findViewById(R.id.iv2b),
                (ImageView) findViewById(R.id.iv3b), (ImageView) findViewById(R.id.iv4b) };
        loadingView = (LinearLayout) findViewById(R.id.fragment_loading_ll);

        // The posted runnable runs later on the UI thread, after the adapter is created and
        // attached below, so it can call adapter.notifyDataSetChanged. Clearing first keeps a
        // repeated initVar from doubling the pages.
        pager.post(new Runnable() {
            @Override
            public void run() {
                fragmentList.clear();

                // Page 0 and page 2 are web pages: for SP_ID 124207 fixed paths on IMU_SERVER,
                // otherwise the configured page URL with SP_ID appended.
                fragmentList.add(WebFragment.getNewInstance(Config.SP_ID.equals("124207") ? Config.IMU_SERVER + "/webapp/gdedu/index.html"
                        : (Config.MAIN_PAGE + Config.SP_ID), false));
                fragmentList.add(new NewsFragment());
                fragmentList.add(WebFragment.getNewInstance(Config.SP_ID.equals("124207") ? Config.IMU_SERVER + "/webapp/gdedu/find.html"
                        : (Config.DISCOVER_PAGE + Config.SP_ID), true));
                fragmentList.add(new ProfileFragment());

                loadingView.setVisibility(View.GONE);
                // Because getItemPosition returns POSITION_NONE, this notification rebuilds every
                // page from the now-filled list.
                adapter.notifyDataSetChanged();

            }
        });
        adapter = new MyPagerAdapter(this.getSupportFragmentManager(), fragmentList);

        pager.setAdapter(adapter);
        // A limit of 4 exceeds the three other pages, so all pages stay alive when switching tabs.
        pager.setOffscreenPageLimit(COUNT);
    }

    // ================= 刷新===========================//
    public void initView() {

        if (!Service.getInstance().isLanding()) {
            pager.setCurrentItem(0, false);
        }
    }

    // ================= 通知更新fragment===========================//
    public void notifyFragment() {
        // Only ImuFragment instances are refreshed; before the posted runnable runs the list is
        // empty and nothing happens.
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof ImuFragment) {
                ((ImuFragment) fragment).refresh();
            }
        }
    }

    // ================= 设置监听===========================//
    private void setListener() {
        // Tags are the Integer index; onClick turns one back into a page number, e.g. tag 2
        // becomes "2" and then page 2, with no smooth scroll.
        for (int i = 0; i < tagTV.length; i++) {
            tagTV[i].setTag(i);
            tagTV[i].setOnClickListener(this);
            tabRL[i].setTag(i);
            tabRL[i].setOnClickListener(this);
        }
        pager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public void onClick(View v) {
        pager.setCurrentItem(Integer.valueOf(v.getTag().toString()), false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        // Only a BACK key-down is consumed; every other key returns false.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (currIndex != 0) {
                pager.setCurrentItem(0, false);
            } else {
                long secondtime = System.currentTimeMillis();
                // With firstTime 0, a press at 10000 ms shows the toast and stores 10000; a press
                // at 11500 ms (1500 ms later) finishes; a press at 12500 ms (2500 ms later) shows
                // the toast again.
                if (secondtime - firstTime > 2000) {
                    Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
                    firstTime = System.currentTimeMillis();
                } else {
                    finish();
                }
            }
            // 此句表示自己处理
            b = true;
        }
        return b;
    }

    /**
     * Collects files in CRASH_LOG_PATH whose names end in ".log" in any letter case and uploads
     * each to a server folder built from today's year-month and day; a local file is deleted only
     * when the upload returns a non-null result.
     */
    private class crashTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            File crashLogFile = new File(Constants.CRASH_LOG_PATH + File.separator);
            String result = null;
            Calendar newTime = Calendar.getInstance();
            String year = String.valueOf(newTime.get(Calendar.YEAR));
            // Calendar months are zero-based, hence the +1, and neither part is zero-padded, so
            // month index 2 gives "3".
            String month = String.valueOf(newTime.get(Calendar.MONTH) + 1);
            String day = String.valueOf(newTime.get(Calendar.DAY_OF_MONTH));

            File[] files = crashLogFile.listFiles(new FilenameFilter() {

                public boolean isLog(String file) {
                    if (file.toLowerCase().endsWith(".log")) {
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean accept(File dir, String file) {
                    return isLog(file);
                }
            });

            // listFiles returns null when the folder is missing or is not a directory, so that
            // case uploads nothing.
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i] == null)
                        continue;

                    result = ImuUploadFile.uploadFileWithFileName(files[i], "/webapp/file/logs/" + year + "-" + month + "/" + day + "/");
                    if (result != null) {
                        ImuLog.e("com.example.application.uploadfile.result", result);
                        files[i].delete();
                    }
                }
            }
            return null;
        }
    }

    /**
     * Returns the fragment objects held in the shared list instead of creating new ones in
     * getItem.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        private FragmentManager fm;
        private ArrayList<Fragment> fragments;

        public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fm = fm;
            this.fragments = fragments;
        }

        /**
         * Removes the old fragments from the manager and runs the transaction at once with
         * executePendingTransactions before swapping in the new list, so the old instances are
         * gone before the pager asks for pages again.
         */
        public void replaceFragments(ArrayList<Fragment> fragments) {
            if (this.fragments != null) {
                FragmentTransaction ft = fm.beginTransaction();
                for (Fragment f : this.fragments) {
                    ft.remove(f);
                }
                ft.commit();
                fm.executePendingTransactions();
            }
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragments.get(arg0);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Unselected labels use rgb(73,73,73) and the selected one rgb(36,170,254); the
         * differences are -37, 97 and 181.
         */
        int red1 = 73;
        int green1 = 73;
        int blue1 = 73;
        int red2 = 36;
        int green2 = 170;
        int blue2 = 254;
        int redDif = red2 - red1;
        int greenDif = green2 - green1;
        int blueDif = blue2 - blue1;

        boolean scrollFlag = false;

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onPageScrolled(int index, float arg1, int arg2) {
            // 设置文字
            tagTV[index].setTextColor(Color.rgb((int) (red2 - redDif * arg1), (int) (green2 - greenDif * arg1), (int) (blue2 - blueDif * arg1)));
            // Page 3 is the last and has no right neighbour; the guard keeps index+1 inside the
            // arrays.
            if (index != 3) {
                tagTV[index + 1].setTextColor(Color.rgb((int) (red1 + redDif * arg1), (int) (green1 + greenDif * arg1), (int) (blue1 + blueDif * arg1)));
            }

            // 设置图片
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // At offset 0 the left tab shows its tabIVb icon, at offset 1 the right tab does;
                // the pair fades linearly between.
                tabIVw[index].setAlpha(arg1);
                tabIVb[index].setAlpha(1 - arg1);
                if (index != 3) {
                    tabIVw[index + 1].setAlpha(1 - arg1);
                    tabIVb[index + 1].setAlpha(arg1);
                }
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onPageSelected(int index) {

            // The pager still moves to the chosen page; the next onResume sends it back to page 0
            // if no login happened.
            if (!Service.getInstance().isLanding()) {
                if (index != 0) {
                    // 登入
                    Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(i);
                }
            }

            // Called before currIndex changes so changeActionBar can tell whether the bar is
            // leaving page 0.
            changeActionBar(index);
            // 设置文字颜色
            tagTV[currIndex].setTextColor(Color.rgb(red1, green1, blue1));
            tagTV[index].setTextColor(Color.rgb(red2, green2, blue2));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                tabIVw[currIndex].setAlpha(1.0F);
                tabIVb[currIndex].setAlpha(0.0F);
                tabIVw[index].setAlpha(0.0F);
                tabIVb[index].setAlpha(1.0F);
            } else {
                // 先取出来
                Drawable cw = tabIVw[currIndex].getDrawable();
                cw.setAlpha(255);
                tabIVw[currIndex].setImageDrawable(cw);
                Drawable cb = tabIVb[currIndex].getDrawable();
                cb.setAlpha(0);
                tabIVb[currIndex].setImageDrawable(cb);
                Drawable aw = tabIVw[index].getDrawable();
                aw.setAlpha(0);
                tabIVw[index].setImageDrawable(aw);
                Drawable ab = tabIVb[index].getDrawable();
                ab.setAlpha(255);
                tabIVb[index].setImageDrawable(ab);
            }

            // 跟换当前的指针
            currIndex = index;
        }

        @Override
        public void onPageScrollStateChanged(int status) {

            // scrollFlag records that a drag or settle happened. On the next IDLE every tab is
            // snapped to exact colors and alphas, since onPageScrolled can leave in-between
            // values; an IDLE with no prior scroll skips this.
            switch (status) {
                case ViewPager.SCROLL_STATE_IDLE:
                    // 已经滚动停止，滚动过后重新校对每个标签的状态
                    if (scrollFlag) {
                        for (int i = 0; i < COUNT; i++) {
                            if (i == currIndex) {
                                tagTV[i].setTextColor(Color.rgb(red2, green2, blue2));
                                tabIVw[i].setAlpha(0.0F);
                                tabIVb[i].setAlpha(1.0F);
                            } else {
                                tagTV[i].setTextColor(Color.rgb(red1, green1, blue1));
                                tabIVw[i].setAlpha(1.0F);
                                tabIVb[i].setAlpha(0.0F);
                            }
                        }
                    }
                    scrollFlag = false;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                case ViewPager.SCROLL_STATE_DRAGGING:
                    // 正在滚动或被拖动
                    scrollFlag = true;
                    break;
            }

        }

        private void changeCursor(int page) {

        }

        /**
         * Sets a title per page, with a fallback for any other index. Arriving on page 0 applies
         * the same layout as initVar; leaving page 0 (currIndex still 0) shows the bar and menu
         * and hides the icon and second title; moving between two other pages changes only the
         * title.
         */
        private void changeActionBar(int page) {
            switch (page) {
                case 0:
                    setTitle("校园");
                    break;
                case 1:
                    setTitle("消息");
                    break;
                case 2:
                    setTitle("发现");
                    break;
                case 3:
                    setTitle("我的");
                    break;
                default:
                    setTitle("小木");
                    break;
            }
            if (page == 0) {
                if (Config.SP_ID.equals("124204")) {
                    setTitle("示范学院");
                    menuLL.setVisibility(View.GONE);
                    showIc();
                } else {
                    actionBarLL.setVisibility(View.GONE);
                }
            } else if (currIndex == 0) {

                actionBarLL.setVisibility(View.VISIBLE);
                hideTitle2();
                menuLL.setVisibility(View.VISIBLE);
                hideIc();
            }
        }
    }

    /**
     * 获取扫描结果，调用Action对跳转进行控制
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 0 is the scan launched from the menu; its "result" string is wrapped in an
        // Action and handed to ActionManager, which decides where to go.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                String resultUrl = data.getExtras().getString("result");
                Action action = new Action(resultUrl);
                ActionManager.getInstance(this).start(action);
            }

        }
    }

    /**
     * Drives the unread badge: 5 shows "5", 100 or more shows "99+", and 0 or below hides it.
     */
    public void showMsg(int msgCount) {
        if (msgCount > 0) {
            msgTV.setVisibility(View.VISIBLE);

            if (msgCount < 100) {
                msgTV.setText(String.valueOf(msgCount));
            } else {
                msgTV.setText("99+");
            }
        } else {
            msgTV.setVisibility(View.GONE);
        }
    }

    public int getCurrIndex() {
        return currIndex;
    }

    /**
     * Runs a one-time cleanup: when "sqlVersion" in "global_setting" is still 0 and the installed
     * versionCode is below 15, it deletes the three databases named after the current IM id. The
     * flag is set to 1 in finally, so a failing delete is not retried; with versionCode 15 or
     * higher the flag stays 0.
     */
    public void initIMDatabase() {
        PreferencesHelper preferencesHelper = new PreferencesHelper(ImuMainActivity.this, "global_setting");

        int i = preferencesHelper.getInt("sqlVersion", 0);

        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Without package info the version check cannot run, so nothing is deleted and the
            // flag is not touched.
            return;
        }

        if (i == 0 && packageInfo.versionCode < 15) {
            try {
                deleteDatabase(Service.getInstance().getImId() + "-messagesDB");
                deleteDatabase(Service.getInstance().getImId() + "-newsDB");
                deleteDatabase(Service.getInstance().getImId() + "-contactsDB");
            } catch (Exception ee) {
                ee.printStackTrace();
            } finally {
                preferencesHelper.setInt("sqlVersion", 1);
            }
        }
    }

    public MyViewPager getViewPager() {
        return pager;
    }

    private class ShowActionBarTask extends AsyncTask<Void, Integer, Void> {
        private final int duration = 200;
        private final int frame = 20;

        private int height;
        private RelativeLayout.LayoutParams layoutParams;

        @Override
        protected void onPreExecute() {
            if (actionBarLL.getVisibility() == View.VISIBLE) {
                cancel(true);
            } else {
                layoutParams = (RelativeLayout.LayoutParams) actionBarLL.getLayoutParams();
                // 得到高度
                height = layoutParams.height;
                // 调整为负数
                layoutParams.topMargin = -height;

                actionBarLL.setVisibility(View.VISIBLE);
                actionBarLL.requestLayout();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            int count = 4;
            int wait = 50;
            int perHeight = height / count;
            for (int i = 0; i < count; i++) {
                publishProgress((i + 1) * perHeight);
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            layoutParams.topMargin = values[0] - height;
            actionBarLL.requestLayout();
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    /**
     * Reads credentials from the "login_info" preferences, decrypting only the user name with
     * DESEncrypt; the password goes out as stored. The listener handles a server reply, while a
     * network error shows the refresh_fail toast.
     */
    private void initIM() {
        PreferencesHelper loginInfoHelper = new PreferencesHelper(getApplicationContext(), "login_info");
        String passWord = loginInfoHelper.getString("userPassWord", "");
        String userName = DESEncrypt.decrypt(loginInfoHelper.getString("userName", ""), "YOUR_DES_KEY");

        ImuFrameWorkNetRequest.login(userName, passWord, Service.getInstance().getSerialnum(), true, new listener(getApplicationContext()), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                Toast.makeText(getApplicationContext(), R.string.refresh_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Releases ImCache and starts the push service through ServiceManager off the UI thread, then
     * records a "login" timestamp once done.
     */
    private class LoginFinishTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            ImCache.release(getApplicationContext());
            ServiceManager serviceManager = ServiceManager.getInstance(getApplicationContext());
            serviceManager.startService();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            TestUtils.getInstance().recordTimestamp(LoginFinishTask.this, "login");
        }
    }

    private class listener extends ImuResponse<LoginParser> {

        public listener(Context context) {
            super(context);
        }

        @Override
        public void onImuResponseSuccess(LoginParser successParser) {
            // The task starts before the sid is stored; it runs on a background thread, so it does
            // not see a fixed order relative to the sid and cookie updates below.
            new LoginFinishTask().execute();
            // 同步会话sid
            HashMap<String, String> temp = new HashMap<String, String>();
            temp.put("sid", successParser.sid);
            Service.getInstance().setSid(successParser.sid);
            Cookies.syn(temp);

        }

        @Override
        public void onImuResponseFail(LoginParser failParser) {
            // A failed login shows the server's info text and changes no stored state.
            Toast.makeText(getApplicationContext(), failParser.info, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onResponseFinally() {

        }
    }

}
