package com.renvitro.app.core.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.myactivity.ActivityContentActivity;
import com.renvitro.app.core.activity.myactivity.AddActivityFragment;
import com.renvitro.app.core.activity.myactivity.MyActivityFragment;
import com.renvitro.app.core.activity.myactivity.ProxySignActivity;
import com.renvitro.app.core.activity.myactivity.SignInActivity;
import com.renvitro.app.core.activity.setting.MyActivity;
import com.renvitro.app.core.activity.setting.com.zxing.activity.CaptureActivity;
import com.renvitro.app.core.activity.setting.com.zxing.encoding.EncodingHandler;
import com.renvitro.app.testing.ImuTestRunner;
import com.renvitro.app.testing.Looping;
import com.renvitro.app.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(ImuTestRunner.class)
public class ActivityTest {
    /** The organiser's code as SignInActivity shows it for chenming (10004). */
    private static final String CODE = "imu://im/search/$userActivityId=1&workerId=10004";

    /** The campus page's 我的活动 lists the open activities (signed up or not) and the user's own with their state. */
    @Test
    public void activitiesListed() throws Exception {
        MyActivity screen = open("zhangwei", "123456");
        ListView open = list(screen, AddActivityFragment.class, 4);
        assertEquals("已报名|秋季校园马拉松", Features.row(open, 1));
        assertEquals("报名|程序设计讲座", Features.row(open, 2));
        screen.findViewById(R.id.bt_myactivity).performClick();
        assertEquals("报名成功|秋季校园马拉松", Features.row(list(screen, MyActivityFragment.class, 3), 1));
    }

    /** An open activity not signed up for shows 可报名; tapping it enrolls the user. */
    @Test
    public void signUp() throws Exception {
        MyActivity screen = open("zhangwei", "123456");
        list(screen, AddActivityFragment.class, 4).performItemClick(null, 2, 1);
        ActivityContentActivity content = Robolectric.buildActivity(ActivityContentActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("可报名", Features.text(content, R.id.bt_justdoit));
        content.findViewById(R.id.bt_justdoit).performClick();
        Looping.idleUntil(() -> "已报名".equals(Features.text(content, R.id.bt_justdoit)));
        assertEquals(1, userActivity(6002, "10001").get("state").getAsInt());
    }

    /** An enrolled member signs in by scanning the organiser's code; the sign-in waits for the organiser. */
    @Test
    public void signInByCode() throws Exception {
        ActivityContentActivity content = myActivity("zhangwei", "123456");
        assertEquals("签到", Features.text(content, R.id.bt_justdoit));
        signDialog(content, R.id.tv_cancel);
        scan(content, CODE);
        Looping.idleUntil(() -> "确认签到中".equals(Features.text(content, R.id.bt_justdoit)));
        assertEquals(4, Features.record("userActivities", "id", 6102).get("state").getAsInt());
        assertEquals("10004", Features.record("userActivities", "id", 6102).get("workerId").getAsString());
    }

    /** A code that is not the activity's organiser's is refused: the user is told, the busy dialog closes, nothing changes. */
    @Test
    public void signInWithOthersCodeRefused() throws Exception {
        ActivityContentActivity content = myActivity("zhangwei", "123456");
        signDialog(content, R.id.tv_cancel);
        scan(content, "imu://im/search/$userActivityId=6103&workerId=10002");
        Dialog busy = ShadowDialog.getLatestDialog();
        Looping.idleUntil(() -> "二维码不是本活动的签到码".equals(ShadowToast.getTextOfLatestToast()));
        Features.idle();
        assertEquals(false, busy.isShowing());
        assertEquals(1, Features.record("userActivities", "id", 6102).get("state").getAsInt());
    }

    /** The organiser shows the activity's code and confirms a sign-in that waits for them. */
    @Test
    public void organiserConfirmsSignIn() throws Exception {
        synchronized (TestServer.store()) {
            JsonObject waiting = TestServer.store().find("userActivities", "id", 6102);
            waiting.addProperty("state", 4);
            waiting.addProperty("workerId", "10004");
        }
        ActivityContentActivity content = myActivity("chenming", "teach1001");
        assertEquals("生成二维码", Features.text(content, R.id.bt_justdoit));
        content.findViewById(R.id.bt_justdoit).performClick();
        SignInActivity sign = Features.next(content, SignInActivity.class).get();
        assertEquals(CODE, Features.decode(sign.findViewById(R.id.iv_Q)));
        ListView list = ((PullToRefreshListView) sign.findViewById(R.id.lv_activity)).getRefreshableView();
        Looping.idleUntil(() -> list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(1, null, list);
        assertTrue(Features.text(row, R.id.tv_name).startsWith("张伟"));
        row.findViewById(R.id.tv_sure).performClick();
        Looping.idleUntil(() -> "确认成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, Features.record("userActivities", "id", 6102).get("state").getAsInt());
    }

    /** A member signs in for a fellow member with the organiser's code. */
    @Test
    public void proxySignIn() throws Exception {
        ProxySignActivity proxy = proxySign(CODE);
        Looping.idleUntil(proxy::isFinishing);
        assertEquals("申请代签成功", ShadowToast.getTextOfLatestToast());
        JsonObject signed = Features.record("userActivities", "id", 6102);
        assertEquals(4, signed.get("state").getAsInt());
        assertEquals("李娜", signed.get("signName").getAsString());
    }

    /** A proxy sign-in with a fellow student's code, not the organiser's, is refused: the user is told, the busy dialog closes. */
    @Test
    public void proxySignInWithOthersCodeRefused() throws Exception {
        proxySign("imu://im/search/$userActivityId=1&workerId=10001");
        Looping.idleUntil(() -> "申请代签失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, Features.record("userActivities", "id", 6102).get("state").getAsInt());
    }

    /** lina opens 代签 on her first activity and taps 可代签 on 张伟's row, then scans the code. */
    private static ProxySignActivity proxySign(String code) throws Exception {
        ActivityContentActivity content = myActivity("lina", "123456");
        signDialog(content, R.id.tv_sure);
        ProxySignActivity proxy = Robolectric.buildActivity(ProxySignActivity.class,
                shadowOf(content).getNextStartedActivityForResult().intent).setup().get();
        ListView list = ((PullToRefreshListView) proxy.findViewById(R.id.lv_proxy)).getRefreshableView();
        Looping.idleUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals("张伟 示范大学||可代签", Features.row(list, 1));
        list.getAdapter().getView(1, null, list).findViewById(R.id.bt_sign).performClick();
        scan(proxy, code);
        return proxy;
    }

    /** The campus page's 我的活动 after logging in. */
    private static MyActivity open(String user, String password) throws Exception {
        Features.login(user, password);
        return Robolectric.buildActivity(MyActivity.class, Features.follow("我的活动")).setup().get();
    }

    /** The user's first activity opened from the tab 我的活动. */
    private static ActivityContentActivity myActivity(String user, String password) throws Exception {
        MyActivity screen = open(user, password);
        screen.findViewById(R.id.bt_myactivity).performClick();
        ListView mine = list(screen, MyActivityFragment.class, 0);
        mine.getAdapter().getView(1, null, mine).findViewById(R.id.rl_square).performClick();
        return Robolectric.buildActivity(ActivityContentActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    /** Taps the sign-in button and then one of the dialog's choices (tv_cancel 签到, tv_sure 代签). */
    private static void signDialog(ActivityContentActivity content, int choice) {
        content.findViewById(R.id.bt_justdoit).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
    }

    /** The scanner the host just started reads the code from a picture the camera took; its result goes back to the host. */
    private static void scan(Activity host, String code) throws Exception {
        Intent toScanner = shadowOf(host).getNextStartedActivityForResult().intent;
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, toScanner).setup().get();
        Intent chooser = shadowOf(scanner).getNextStartedActivityForResult().intent;
        shadowOf(scanner).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("data", EncodingHandler.createQRCode(code, 350)));
        shadowOf(host).receiveResult(toScanner, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** The list of one of the two tabs (both fragments sit in myframe, in the order MyActivity adds them), once loaded. */
    private static ListView list(MyActivity screen, Class<? extends Fragment> type, int count) {
        View tab = ((ViewGroup) screen.findViewById(R.id.myframe)).getChildAt(type == MyActivityFragment.class ? 0 : 1);
        ListView list = ((PullToRefreshListView) tab.findViewById(R.id.lv_activity)).getRefreshableView();
        Looping.idleUntil(() -> count == 0 ? list.getAdapter().getCount() > 2 : list.getAdapter().getCount() == count);
        return list;
    }

    private static JsonObject userActivity(long activityId, String userId) {
        synchronized (TestServer.store()) {
            for (JsonObject r : TestServer.store().where("userActivities", "activityId", activityId)) {
                if (userId.equals(r.get("userId").getAsString())) return r.deepCopy();
            }
        }
        throw new AssertionError("not signed up");
    }
}
