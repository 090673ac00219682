package com.renvitro.app.core.ml;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.renvitro.app.core.activity.ImuMainActivity;
import com.renvitro.app.core.activity.LoginActivity;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.mobilelearning.activity.ChapterActivity2;
import com.renvitro.app.core.mobilelearning.activity.CourseIndexActivity;
import com.renvitro.app.core.mobilelearning.activity.MainActivity;
import com.renvitro.app.core.mobilelearning.activity.VideoPlayActivity2;
import com.renvitro.app.core.mobilelearning.db.ResInfoHelp;
import com.renvitro.app.core.mobilelearning.util.download.DownloadService;
import com.renvitro.app.core.types.Action;
import com.renvitro.app.core.types.ActionManager;
import com.renvitro.app.scut.R;
import com.renvitro.app.testing.Looping;
import com.renvitro.app.testing.Started;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shared steps of the mobile-learning tests: log in, enter from the campus home page, read lists, follow screens. */
final class Ml {
    private Ml() {
    }

    /**
     * Opens the app's main screen and logs in as zhangwei (user 10001) the way the user does; the session is
     * then as LoginActivity leaves it. Returns the main screen.
     */
    static ImuMainActivity login() {
        forgetEarlierApp();
        ImuMainActivity main = Robolectric.buildActivity(ImuMainActivity.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et1)).setText("zhangwei");
        ((EditText) login.findViewById(R.id.et2)).setText("123456");
        login.findViewById(R.id.btn1).performClick();
        until(() -> "10001".equals(login.getSharedPreferences("user_info", 0).getString("id", null)));
        return main;
    }

    /**
     * The download manager and the resource store live as long as the process (static singletons); a test's
     * process starts here, so the ones an earlier test's application left are dropped.
     */
    static void forgetEarlierApp() {
        try {
            for (Class<?> c : new Class<?>[] {DownloadService.class, ResInfoHelp.class}) {
                for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                    if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** The link to mobile learning on the campus home page (MAIN_PAGE) as the server serves it. */
    static String homeLink() throws IOException {
        try (InputStream in = new URL(Config.MAIN_PAGE + Config.SP_ID).openStream()) {
            Matcher m = Pattern.compile("href=\"([^\"]*mobilelearning[^\"]*)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!m.find()) throw new AssertionError("no mobile-learning link on the home page");
            return m.group(1).replace("&amp;", "&");
        }
    }

    /** Logs in, follows the home page's link through ActionManager and waits for "my courses". */
    static MainActivity enter() throws IOException {
        ImuMainActivity home = login();
        ActionManager.getInstance(home).start(new Action(homeLink()));
        MainActivity main = next(home, MainActivity.class);
        AbsListView courses = list(main, R.id.myCourseListView);
        until(() -> texts(courses, R.id.myCourseTxt).size() > 0);
        return main;
    }

    /** From "my courses", opens the course on row index (0 = first) and waits for its index to load. */
    static CourseIndexActivity course(MainActivity main, int index) {
        AbsListView courses = list(main, R.id.myCourseListView);
        click(courses, index);
        CourseIndexActivity course = next(main, CourseIndexActivity.class);
        until(() -> ((TextView) course.findViewById(R.id.tv_material)).length() > 0);
        return course;
    }

    /** From a course's home, opens its directory and then section "title" (e.g. "1.1 数据结构的基本概念"); waits for the video. */
    static VideoPlayActivity2 play(CourseIndexActivity course, String section) {
        course.findViewById(R.id.course_dirLayout).performClick();
        ChapterActivity2 chapters = next(course, ChapterActivity2.class);
        AbsListView list = list(chapters, R.id.computerApplicationPinnedListView);
        until(() -> withText(list, section) != null);
        ((View) withText(list, section).getParent().getParent()).performClick();
        VideoPlayActivity2 play = next(chapters, VideoPlayActivity2.class);
        until(() -> video(play) != null);
        return play;
    }

    /** What the player's video view plays (null before it has a video). */
    static String video(Activity a) {
        VideoView v = (VideoView) a.findViewById(a instanceof VideoPlayActivity2 ? R.id.videoViewContent : R.id.videoview);
        return v == null ? null : Shadows.shadowOf(v).getVideoURIString() != null ? Shadows.shadowOf(v).getVideoURIString() : Shadows.shadowOf(v).getVideoPath();
    }

    /** Taps the player's action-bar icon: 0 favourite, 1 download, 2 ask. */
    static void icon(VideoPlayActivity2 play, int which) {
        ((ViewGroup) play.findViewById(R.id.return_IconMenulayout)).getChildAt(which).performClick();
    }

    /** Runs the main looper until cond holds (a loaded machine can be slow: up to 30 s). */
    static void until(java.util.function.BooleanSupplier cond) {
        Looping.idleUntil(cond, 30000);
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        return Started.next(from, type);
    }

    /** The list with that id (a PullToRefreshListView's or PinnedHeaderListView's own list too). */
    static AbsListView list(Activity a, int id) {
        View v = a.findViewById(id);
        if (v instanceof com.handmark.pulltorefresh.library.PullToRefreshListView)
            return ((com.handmark.pulltorefresh.library.PullToRefreshListView) v).getRefreshableView();
        return (AbsListView) v;
    }

    /** Lays the list out on a phone-sized screen. */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    /** The texts of the TextViews with that id in the list's laid-out rows, top to bottom. */
    static List<String> texts(AbsListView list, int id) {
        layout(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View t = list.getChildAt(i).findViewById(id);
            if (t instanceof TextView && t.isShown()) out.add(((TextView) t).getText().toString());
        }
        return out;
    }

    /** Taps the data row index (0 = first, after the list's headers). */
    static void click(AbsListView list, int index) {
        layout(list);
        int pos = index + (list instanceof android.widget.ListView ? ((android.widget.ListView) list).getHeaderViewsCount() : 0);
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getAdapter().getItemId(pos));
    }

    /** Every view with that id under root, in layout order. */
    static List<View> all(View root, int id) {
        List<View> out = new ArrayList<>();
        if (root.getId() == id) out.add(root);
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(all(((ViewGroup) root).getChildAt(i), id));
        return out;
    }

    /** The first view under root that shows exactly this text. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }
}
