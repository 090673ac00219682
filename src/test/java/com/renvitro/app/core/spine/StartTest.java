/*
 * Tests the start-up path: WelcomeActivity downloads and caches the server's splash image, offers
 * Wi-Fi settings when there is no network, and after a 2000 ms wait opens ImuMainActivity.
 * ImuApplicationInit's server discovery rewrites the static Config hosts to the test server. On
 * the main screen the tests cover the four tabs, login-gated tabs, the back key and the campus web
 * page. Expected values come from the TestServer store and URL. Some tests edit store objects
 * first, so the client has a server-side change to fetch.
 */
package com.renvitro.app.core.spine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitro.app.core.ImuApplicationInit;
import com.renvitro.app.core.activity.ImuMainActivity;
import com.renvitro.app.core.activity.LoginActivity;
import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.WelcomeActivity;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.data.Constants;
import com.renvitro.app.core.view.RefreshableView;
import com.renvitro.app.testing.ImuTestRunner;
import com.renvitro.app.testing.Looping;
import com.renvitro.app.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;

/** Splash, server discovery, the main screen's tabs and its web tab page. */
@RunWith(ImuTestRunner.class)
public class StartTest {

    @Test
    public void splashSavesTheServersImageShowsItNextTimeAndOpensMain() throws Exception {
        // The cached image lives at INIT_PIC_PATH/SP_ID.jpg. Deleting it first guarantees the
        // first launch has no drawable to show.
        File saved = new File(Constants.INIT_PIC_PATH, Config.SP_ID + ".jpg");
        saved.delete();
        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ImageView image = (ImageView) first.findViewById(R.id.imageView_welcome);
        assertNull(image.getDrawable());
        // the message centre starts with its keep-alive alarm
        assertNotNull(shadowOf((android.app.AlarmManager) first.getSystemService(android.content.Context.ALARM_SERVICE)).getNextScheduledAlarm());
        // The "init_pic" preferences map SP_ID to the downloaded image's modification time in
        // milliseconds. The key appears only once the download has been recorded.
        SharedPreferences times = RuntimeEnvironment.getApplication().getSharedPreferences("init_pic", 0);
        Looping.idleUntil(() -> times.contains(Config.SP_ID));
        String modified = TestServer.store().object("initImage").get("gmtModified").getAsString();
        // The server's gmtModified text, parsed with the pattern yyyy-MM-dd HH:mm:ss in the
        // default time zone, must equal the stored long exactly.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(modified).getTime(), times.getLong(Config.SP_ID, 0));
        assertTrue(saved.length() > 0);

        // Advancing the main looper clock by 2000 ms is enough for the splash to start
        // ImuMainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(ImuMainActivity.class.getName(), next.getComponent().getClassName());

        // A second launch finds the saved file, so the image is already set once setup returns.
        WelcomeActivity second = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNotNull(((ImageView) second.findViewById(R.id.imageView_welcome)).getDrawable());
    }

    @Test
    public void aMissingServerImageIsReportedAndRetriedNextTime() {
        // Repointing imgSrc at welcome/missing.jpg makes the download fail on the next launch.
        TestServer.store().object("initImage").addProperty("imgSrc", "welcome/missing.jpg");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Looping.idleUntil(() -> "Image error!".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the time key stays absent, the same state as before any successful
        // download.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("init_pic", 0).contains(Config.SP_ID));
    }

    @Test
    public void withoutNetworkTheSplashOffersTheSettingsAndStillOpensMain() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the splash see no connection and raise the settings dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("没有可用的网络", shadowOf(dialog).getTitle().toString());
        // The positive button leads to the Wi-Fi settings action. The splash's timer still starts
        // the main screen 2000 ms later.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(welcome).getNextStartedActivity().getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(ImuMainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverDiscoveryRewritesTheHosts() {
        Config.DOMAIN = "localhost";
        Config.MAIN_PAGE = "http://localhost/index.html";
        ImuApplicationInit.init(RuntimeEnvironment.getApplication());
        Looping.idleUntil(() -> "127.0.0.1".equals(Config.DOMAIN));
        // The expected hosts are built on the test server's base URL: the app server under
        // /cloud-imu-server, with MAIN_PAGE and DISCOVER_PAGE as webapp pages whose queries end in
        // an empty schoolId or spId, and the push server under /cloud-imu-push.
        String server = TestServer.get().url() + "/cloud-imu-server";
        assertEquals(server, Config.SERVER_IP);
        assertEquals(server + "/webapp/index.html?sysType=1&schoolId=", Config.MAIN_PAGE);
        assertEquals(server + "/webapp/find.html?sysType=1&spId=", Config.DISCOVER_PAGE);
        assertEquals(TestServer.get().url() + "/cloud-imu-push", Config.IM_PUSH_SERVER);
    }

    @Test
    public void fourTabsOthersAskForLoginBackTwiceExits() {
        ImuMainActivity main = Spine.mainScreen();
        // Four pager pages, labelled by tv1 to tv4 in the order given below.
        assertEquals(4, main.pager.getAdapter().getCount());
        String[] labels = new String[4];
        int[] ids = {R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4};
        for (int i = 0; i < 4; i++) labels[i] = ((TextView) main.findViewById(ids[i])).getText().toString();
        org.junit.Assert.assertArrayEquals(new String[] {"校园", "消息", "发现", "我的"}, labels);

        // Clicking the third tab (ll3) without a login starts LoginActivity.
        main.findViewById(R.id.ll3).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // One ACTION_DOWN event is reused for three presses. The first leaves the current index at
        // 0, the second only shows the exit hint, and the third finishes the activity.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(0, main.getCurrIndex());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void campusTabShowsCachesAndRefreshesTheHomePageAndRoutesItsLinks() {
        ImuMainActivity main = Spine.mainScreen();
        // The campus page's WebView lives inside the pager. Spine.shownHtml stays null until HTML
        // has been loaded with a base URL.
        WebView web = (WebView) main.pager.findViewById(R.id.webview);
        Looping.idleUntil(() -> Spine.shownHtml(web) != null && Spine.shownHtml(web).contains("示范大学"));
        // The page's HTML is cached in the "web_cache" preferences under MAIN_PAGE + SP_ID +
        // "_html", and the cached copy must match what is shown.
        String url = Config.MAIN_PAGE + Config.SP_ID;
        SharedPreferences cache = RuntimeEnvironment.getApplication().getSharedPreferences("web_cache", 0);
        assertEquals(Spine.shownHtml(web), cache.getString(url + "_html", null));

        // The school name is changed on the server, so a refreshed page can be told apart from the
        // cached one.
        TestServer.store().object("school").addProperty("name", "示范大学（新校区）");
        RefreshableView refresh = (RefreshableView) main.pager.findViewById(R.id.refreshable_view);
        long t = SystemClock.uptimeMillis();
        // A synthetic pull-down gesture, all stamped with the same time t, at x 10: down at y 0,
        // moves to 100 and 600, and release at 600. The test expects this drag to make
        // RefreshableView reload the page.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
        }
        Looping.idleUntil(() -> Spine.shownHtml(web).contains("新校区"));
        assertTrue(cache.getString(url + "_html", "").contains("新校区"));

        // The about link must be in the page. Spine.clickLink hands it to the WebViewClient, which
        // must route it to BrowserActivity with the URL in the "url" extra.
        String about = TestServer.get().url() + "/cloud-imu-server/webapp/about.html";
        assertTrue(Spine.shownHtml(web).contains(about));
        Spine.clickLink(web, about);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Config.IMU_ACTION_PRE + ".activity.other.BrowserActivity", browser.getAction());
        assertEquals(about, browser.getStringExtra("url"));
    }
}
