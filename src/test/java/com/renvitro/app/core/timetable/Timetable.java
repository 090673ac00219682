package com.renvitro.app.core.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.renvitro.app.core.activity.ImuMainActivity;
import com.renvitro.app.core.activity.LoginActivity;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.net.RequestManager;
import com.renvitro.app.core.timeTable.TimeTableMainActivity;
import com.renvitro.app.core.timeTable.db.TimeTableDB;
import com.renvitro.app.core.types.Action;
import com.renvitro.app.core.types.ActionManager;
import com.renvitro.app.scut.R;
import com.renvitro.app.testing.Looping;
import com.renvitro.app.testing.TestServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What the timetable tests do as the user: log in, follow the campus home page's link, read the grid. */
final class Timetable {
    private Timetable() {
    }

    /**
     * A fresh start (the timetable singleton outlives tests in one sandbox): the main screen with the campus
     * home page, then LoginActivity as the user fills it in. Returns the main screen.
     */
    static ImuMainActivity login(String name, String password) {
        restart();
        ImuMainActivity home = Robolectric.buildActivity(ImuMainActivity.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et1)).setText(name);
        ((EditText) login.findViewById(R.id.et2)).setText(password);
        login.findViewById(R.id.btn1).performClick();
        Looping.idleUntil(login::isFinishing);
        return home;
    }

    /** The app started again: the timetable kept in memory is gone, its database stays. */
    static void restart() {
        TimeTableDB.getInstance(RuntimeEnvironment.getApplication()).clean();
    }

    /** Follows the home page's "我的课表" link through ActionManager and opens the grid it starts. */
    static TimeTableMainActivity openTimetable(ImuMainActivity home) throws Exception {
        Matcher m = Pattern.compile("href=\"([^\"]+)\">我的课表<").matcher(page(Config.MAIN_PAGE + Config.SP_ID));
        assertEquals(true, m.find());
        ActionManager.getInstance(home).start(new Action(m.group(1)));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull(intent);
        ResolveInfo target = home.getPackageManager().resolveActivity(intent, 0);
        assertEquals(TimeTableMainActivity.class.getName(), target.activityInfo.name);
        intent.setClassName(home, target.activityInfo.name);
        TimeTableMainActivity grid = Robolectric.buildActivity(TimeTableMainActivity.class, intent).setup().get();
        // the title comes with the term; the courses' sync fills the grid after it, once its answer is delivered
        Looping.idleUntil(() -> title(grid).endsWith("(本周)")
                && !TimeTableDB.getInstance(grid).getTimetableListparser().timetableList.isEmpty() && Looping.delivered());
        shadowOf(Looper.getMainLooper()).idle();
        return grid;
    }

    /** The timetable grid opened again after a restart. */
    static TimeTableMainActivity reopen() {
        restart();
        TimeTableMainActivity grid = Robolectric.buildActivity(TimeTableMainActivity.class).setup().get();
        Looping.idleUntil(() -> title(grid).endsWith("(本周)"));
        return grid;
    }

    /** Taps an entry of the grid's menu (添加课程, 学期课程查询, 课程同步) and returns what it starts, if anything. */
    static Intent menu(TimeTableMainActivity grid, int entry) {
        grid.findViewById(R.id.time_table_actionbar_menu).performClick();
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.time_table_view_page_menu_selector_list);
        items.performItemClick(null, entry, entry);
        return shadowOf(grid).getNextStartedActivity();
    }

    /** Builds the activity an explicit intent names and runs its first requests. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.view_pager_title)).getText().toString();
    }

    /** What a cell of the grid shows: day 1-7, row 0-5 (sections 2row+1, 2row+2); "" when empty. */
    static String cell(Activity grid, int day, int row) {
        View item = cellView(grid, day, row);
        if (item.findViewById(R.id.time_table_class_content_item_full).getVisibility() == View.VISIBLE) {
            return text(item, R.id.time_table_class_content_item_full_courseName) + "@" + text(item, R.id.time_table_class_content_item_full_classRoom);
        }
        return (text(item, R.id.time_table_class_content_item_top) + " " + text(item, R.id.time_table_class_content_item_bottom)).trim();
    }

    static View cellView(Activity grid, int day, int row) {
        int[] days = {R.id.time_table_class_monday, R.id.time_table_class_tuesday, R.id.time_table_class_wednesday,
                R.id.time_table_class_thursday, R.id.time_table_class_friday, R.id.time_table_class_saturday, R.id.time_table_class_sunday};
        ListView list = grid.findViewById(days[day - 1]);
        return list.getAdapter().getView(row, null, list);
    }

    /** The rows of a list as their text views read, e.g. "数据结构 陈明". */
    static List<String> rows(ListView list, int... ids) {
        List<String> out = new ArrayList<>();
        Adapter rows = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            StringBuilder sb = new StringBuilder();
            for (int id : ids) sb.append(sb.length() == 0 ? "" : " ").append(text(row, id));
            out.add(sb.toString());
        }
        return out;
    }

    /**
     * Asks the server for a list's rows, its answer (from the page named page) held back while ask runs; once the
     * listener has run on its own thread, the main looper not run since, the list must not have changed behind
     * the ListView's back (it throws "The content of the adapter has changed" when next laid out).
     */
    static ListView answeredOnMain(String page, Supplier<ListView> ask) throws InterruptedException {
        CountDownLatch answered = new CountDownLatch(1);
        RequestQueue.RequestFinishedListener<Object> done = r -> {
            if (r.getUrl().contains(page)) answered.countDown();
        };
        RequestManager.getRequestQueue(false).addRequestFinishedListener(done);
        ListView list;
        synchronized (TestServer.store()) {
            list = ask.get();
        }
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        RequestManager.getRequestQueue(false).removeRequestFinishedListener(done);
        assertEquals(list.getCount(), list.getAdapter().getCount());
        return list;
    }

    /** Picks a week (1-22) in the week selector the title opens. */
    static void pickWeek(TimeTableMainActivity grid, int week) {
        String monday = text(grid, R.id.monday_top);
        grid.findViewById(R.id.view_pager_title).performClick();
        ListView weeks = ShadowDialog.getLatestDialog().findViewById(R.id.time_table_view_page_week_selector_list);
        weeks.performItemClick(null, week - 1, week - 1);
        // the grid is redrawn with the header's dates, after the title
        Looping.idleUntil(() -> !text(grid, R.id.monday_top).equals(monday));
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String page(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Cookie", "sid=" + Service.getInstance().getSid());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
