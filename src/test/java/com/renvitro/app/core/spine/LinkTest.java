/*
 * Tests how links are turned into actions and routed. The test covers links clicked in the campus
 * web page, web and imu links clicked in the in-app browser, and a code scanned from the main
 * menu. In every case the link becomes an Action: imu links start an activity for result under
 * Config.IMU_ACTION_PRE, web pages stay in the web view, and a login flag or a missing partner app
 * diverts the flow. actionGrammar checks the Action parsing and building these routes share.
 */
package com.renvitro.app.core.spine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.renvitro.app.core.activity.ImuMainActivity;
import com.renvitro.app.core.activity.LoginActivity;
import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.other.BrowserActivity;
import com.renvitro.app.core.activity.setting.com.zxing.activity.CaptureActivity;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.types.Action;
import com.renvitro.app.testing.ImuTestRunner;
import com.renvitro.app.testing.Looping;
import com.renvitro.app.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Link router, in-app browser, scan from the main menu; the action grammar they share. */
@RunWith(ImuTestRunner.class)
public class LinkTest {
    /**
     * Every routed module action starts with this prefix, followed by ".module.act".
     */
    private static final String ACTION = Config.IMU_ACTION_PRE;

    @Test
    public void campusLinksOpenModulesAskLoginAndOfferToInstallAMissingApp() throws Exception {
        ImuMainActivity main = Spine.mainScreen();
        // The campus page lives in the pager's web view, and its HTML must be loaded before links
        // are clicked.
        WebView campus = (WebView) main.pager.findViewById(R.id.webview);
        Looping.idleUntil(() -> Spine.shownHtml(campus) != null);

        Spine.clickLink(campus, "imu://campus/ArticlePage");
        Intent module = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ACTION + ".campus.ArticlePage", module.getAction());

        // The "$login=1" parameter sends the user to LoginActivity instead of the module.
        Spine.clickLink(campus, "imu://campus/ScoreQuery$login=1");
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Parameters after "$" and after "#" both become intent extras. The URL-encoded title is
        // decoded, so the extra equals the original text.
        Spine.clickLink(campus, "imu://mategroup/enter$groupId=1#title=" + URLEncoder.encode("数据结构课程圈", "UTF-8"));
        module = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ACTION + ".mategroup.enter", module.getAction());
        assertEquals("1", module.getStringExtra("groupId"));
        assertEquals("数据结构课程圈", module.getStringExtra("title"));

        // The partner link is taken from the page's own HTML; because the app it names is not
        // installed, clicking it raises an install prompt.
        Matcher partner = Pattern.compile("href=\"(imu://partner/[^\"]+)\"").matcher(Spine.shownHtml(campus));
        assertTrue(partner.find());
        Spine.clickLink(campus, partner.group(1));
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.this_app_need_to_install), shadowOf(install).getMessage().toString());
        // Storage must be mounted before confirming, otherwise the package download has no
        // destination.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(TestServer.get().url() + "/download/library.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void browserShowsItsUrlLoadsWebLinksItselfAndRoutesTheOthers() {
        String about = TestServer.get().url() + "/cloud-imu-server/webapp/about.html";
        Intent intent = new Intent(ACTION + ".activity.other.BrowserActivity").putExtra("url", about);
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView web = findWebView(browser);
        assertEquals(about, shadowOf(web).getLastLoadedUrl());

        // The main page is a web URL, so it loads in the same web view and no activity is started.
        String home = Config.MAIN_PAGE + Config.SP_ID;
        Spine.clickLink(web, home);
        assertEquals(home, shadowOf(web).getLastLoadedUrl());
        assertEquals(null, shadowOf(browser).getNextStartedActivity());

        // An imu link in the browser is routed to its module instead of being loaded.
        Spine.clickLink(web, "imu://campus/ArticlePage");
        assertEquals(ACTION + ".campus.ArticlePage", shadowOf(browser).getNextStartedActivityForResult().intent.getAction());
    }

    /**
     * Searches the activity's view tree breadth-first and returns the first WebView found. It
     * throws AssertionError when none exists.
     */
    private static WebView findWebView(Activity a) {
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(a.getWindow().getDecorView());
        while (!views.isEmpty()) {
            android.view.View v = views.poll();
            if (v instanceof WebView) return (WebView) v;
            if (v instanceof android.view.ViewGroup)
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) views.add(((android.view.ViewGroup) v).getChildAt(i));
        }
        throw new AssertionError("no web view");
    }

    @Test
    public void scannedCodeFromTheMainMenuRunsAsAnAction() {
        ImuMainActivity main = Spine.mainScreen();
        // The first menu entry starts CaptureActivity for result; its "result" extra is then
        // handled as an action string.
        main.menuLL.getChildAt(0).performClick();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "imu://mategroup/enter$groupId=7"));
        Intent module = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ACTION + ".mategroup.enter", module.getAction());
        assertEquals("7", module.getStringExtra("groupId"));
    }

    @Test
    public void actionGrammar() throws Exception {
        // Parameter values are URL-encoded, so the "=" inside "课程圈=2" stays part of the title
        // value and does not split it.
        Action a = new Action("imu://mategroup/enter/" + "$groupId=1#title=" + URLEncoder.encode("课程圈=2", "UTF-8"));
        assertEquals(Action.TYPE_IMU, a.type);
        assertEquals(Action.MODULE_MATEGROUP, a.module);
        // The trailing slash adds no empty act segment; only "enter" is kept.
        assertEquals("[enter]", a.act.toString());
        // actionString keeps only the scheme, module and act, without the parameters.
        assertEquals("imu://mategroup/enter/", a.actionString);
        assertEquals("1", a.param.get("groupId"));
        assertEquals("课程圈=2", a.param.get("title"));

        Action web = new Action("http://example.test/a/b?x=1");
        assertEquals(Action.TYPE_WEB, web.type);
        assertEquals("http://example.test/a/b?x=1", web.actionString);
        // A tel link parses as unknown type, and an unlisted imu module such as campus parses as
        // an unknown module.
        assertEquals(Action.TYPE_UNKOWN, new Action("tel:10086").type);
        assertEquals(Action.MODULE_UNKOWN, new Action("imu://campus/ArticlePage").module);

        // Built from type, module and act, the action produces a fullString with the added
        // parameter after "$". Parsing that string back yields the same module and parameter.
        Action built = new Action(Action.TYPE_IMU, Action.MODULE_TRADE, "account");
        built.addParam("login", "1");
        assertEquals("imu://trade/account$login=1", built.fullString);
        Action parsed = new Action(built.fullString);
        assertEquals(Action.MODULE_TRADE, parsed.module);
        assertEquals("1", parsed.param.get("login"));
    }
}
