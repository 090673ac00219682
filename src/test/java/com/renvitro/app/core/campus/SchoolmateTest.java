/*
 * Exercises three alumni lists opened from links on the discover page: nearby alumni, townsmen and
 * middle-school alumni. Each test logs in, follows the named link to get an intent, builds the
 * activity from it and reads its pull-to-refresh list through list(). For the nearby screen,
 * nearby() also grants fine location and sets a last known GPS fix before the link is followed.
 * One test then empties the server's sessions to see the refusal dialog.
 */
package com.renvitro.app.core.campus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.schoolmate.MidSchoolMateActivity;
import com.renvitro.app.core.activity.schoolmate.NearbyPeopleActivity;
import com.renvitro.app.core.activity.schoolmate.TownmanActivity;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.testing.ImuTestRunner;
import com.renvitro.app.testing.TestServer;
import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(ImuTestRunner.class)
public class SchoolmateTest {
    /**
     * All three activities use the same pull-to-refresh view id, so one helper serves them all.
     * getRefreshableView gives the inner ListView whose adapter the tests count.
     */
    private static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.nearby)).getRefreshableView();
    }

    /** The nearby alumni screen from the discover page's link, the device at latitude 23.139, longitude 113.355. */
    private static Intent nearby() throws Exception {
        Activity main = Campus.login("zhangwei", "123456");
        // The permission and the location are set before the intent is returned, so the activity
        // later built from it finds both in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(23.139);
        here.setLongitude(113.355);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        return Campus.follow(main, Config.DISCOVER_PAGE, "附近校友");
    }

    @Test
    public void nearbyAlumniSortedByDistanceFromDevice() throws Exception {
        NearbyPeopleActivity a = Robolectric.buildActivity(NearbyPeopleActivity.class, nearby()).setup().get();
        ListView list = list(a);
        // The expected rows grow in distance (0 m, 212 m, then 5.76 km), so their order proves the
        // sort. As the strings show, distances under a kilometre are given in metres and larger
        // ones in kilometres.
        Campus.await(() -> list.getAdapter().getCount() == 5);
        assertEquals("陈老师|数据结构任课教师|0米以内", Campus.row(list, 1));
        assertEquals("娜娜|喜欢看书|212米以内", Campus.row(list, 2));
        assertEquals("芳芳|热爱摄影|5.76公里", Campus.row(list, 3));
        // The device's latitude has to reach user 10001's record in the store, so the screen also
        // reports its own position.
        assertEquals(23.139, TestServer.store().user("10001").get("latitude").getAsDouble(), 1e-9);
    }

    @Test
    public void nearbyRefusedBySessionOffersRetry() throws Exception {
        Intent open = nearby();
        JsonArray sessions = TestServer.store().list("sessions");
        while (sessions.size() > 0) sessions.remove(0);
        Robolectric.buildActivity(NearbyPeopleActivity.class, open).setup();
        Campus.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("未登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void townsmenOfTheSameHomeTown() throws Exception {
        TownmanActivity a = Robolectric.buildActivity(TownmanActivity.class, Campus.follow(Campus.login("zhangwei", "123456"), Config.DISCOVER_PAGE, "老乡")).setup().get();
        ListView list = list(a);
        // Three rows, with the townsman checked at index 1, as in the nearby list.
        Campus.await(() -> list.getAdapter().getCount() == 3);
        assertEquals("娜娜|广东广州", Campus.row(list, 1));
    }

    @Test
    public void noMiddleSchoolAlumniShowsTheEmptyView() throws Exception {
        // chenming logs in with his own password and has no middle-school alumni here. The list's
        // empty view must therefore be visible and hold the two-line notice.
        MidSchoolMateActivity a = Robolectric.buildActivity(MidSchoolMateActivity.class, Campus.follow(Campus.login("chenming", "teach1001"), Config.DISCOVER_PAGE, "中学校友")).setup().get();
        ListView list = list(a);
        Campus.await(() -> Campus.texts(list.getEmptyView()).contains("敬请期待"));
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
        assertEquals("暂时没有中学校友信息，\n敬请期待", Campus.texts(list.getEmptyView()));
    }
}
