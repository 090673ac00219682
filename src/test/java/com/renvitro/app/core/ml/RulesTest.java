/*
 * Runs the mobile-learning screens under Robolectric against the data held in TestServer.store(),
 * and checks four behaviours. A second chapter visit first shows the sections fetched earlier,
 * then replaces them with the server's renamed ones. A recreated home activity keeps a single
 * course list. The learning trail orders points by recency and reports progress only from the
 * current user's logs. Removing a favourite from the player deletes only that user's record. Tests
 * change the store before or between UI steps and wait on each condition before asserting, because
 * screens load their data asynchronously.
 */
package com.renvitro.app.core.ml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvitro.app.core.activity.ImuMainActivity;
import com.renvitro.app.core.mobilelearning.activity.ChapterActivity2;
import com.renvitro.app.core.mobilelearning.activity.CourseIndexActivity;
import com.renvitro.app.core.mobilelearning.activity.LearningTrailsActivity2;
import com.renvitro.app.core.mobilelearning.activity.MainActivity;
import com.renvitro.app.core.mobilelearning.activity.VideoPlayActivity2;
import com.renvitro.app.core.types.Action;
import com.renvitro.app.core.types.ActionManager;
import com.renvitro.app.scut.R;
import com.renvitro.app.testing.ImuTestRunner;
import com.renvitro.app.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Rules the mobile-learning jobs rest on: fresh data over cached, one course list after a restart, trail order, favourite toggle. */
@RunWith(ImuTestRunner.class)
public class RulesTest {
    /**
     * Adds one learning-log record to the server's "learningLogs" list, always for course 1 and
     * material 11. The timestamp fills both gmtCreated and gmtModified, so the caller sets the
     * record's position in time. The JSON is built by string concatenation, so the arguments must
     * not contain double quotes. For example, log("10001", 1, "103", ...) stores id "1" for point
     * "103".
     */
    private static void log(String user, int id, String point, String when) {
        TestServer.store().list("learningLogs").add(JsonParser.parseString("{\"id\":\"" + id + "\",\"userId\":\"" + user
                + "\",\"courseId\":\"1\",\"materialId\":\"11\",\"pointId\":\"" + point + "\",\"gmtCreated\":\"" + when + "\",\"gmtModified\":\"" + when + "\"}"));
    }

    @Test
    public void chaptersShowTheServersSectionsOverTheCachedOnes() throws Exception {
        CourseIndexActivity course = Ml.course(Ml.enter(), 0);
        course.findViewById(R.id.course_dirLayout).performClick();
        ChapterActivity2 first = Ml.next(course, ChapterActivity2.class);
        AbsListView list = Ml.list(first, R.id.computerApplicationPinnedListView);
        Ml.until(() -> Ml.texts(list, R.id.sectionName).contains("2.1 顺序表"));
        // Renaming entity 106 on the server after the first visit creates a difference between the
        // earlier data and the fresh data, which the second visit must resolve.
        TestServer.store().find("entities", "id", 106).addProperty("name", "顺序表及其实现");
        course.findViewById(R.id.course_dirLayout).performClick();
        ChapterActivity2 again = Ml.next(course, ChapterActivity2.class);
        AbsListView list2 = Ml.list(again, R.id.computerApplicationPinnedListView);
        // This check runs straight after the page opens, so it still sees the title from the first
        // visit, not the renamed one.
        assertEquals(Arrays.asList("1.1 数据结构的基本概念", "2.1 顺序表"), Ml.texts(list2, R.id.sectionName));
        Ml.until(() -> Ml.texts(list2, R.id.sectionName).contains("2.1 顺序表及其实现"));
        // A count of 2 after the rename shows the fresh sections replaced the earlier rows rather
        // than being appended to them, which would give 4.
        assertEquals(2, Ml.texts(list2, R.id.sectionName).size());
    }

    @Test
    public void restartedHomeKeepsOneCourseList() throws Exception {
        ImuMainActivity home = Ml.login();
        // Starting the home link's action records the intent it launches, and the next line takes
        // that intent.
        ActionManager.getInstance(home).start(new Action(Ml.homeLink()));
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        // The launched intent is retargeted to MainActivity so Robolectric can build that activity
        // from the same extras.
        intent.setClass(home, MainActivity.class);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Recreating the activity simulates a restart; the next check finds every view with the
        // course-list id in the window, so a second list added on recreate would make the count 2.
        c.recreate();
        MainActivity main = c.get();
        assertEquals(1, Ml.all(main.getWindow().getDecorView(), R.id.myCourseListView).size());
        AbsListView courses = Ml.list(main, R.id.myCourseListView);
        Ml.until(() -> Ml.texts(courses, R.id.myCourseTxt).size() == 2);
    }

    @Test
    public void trailPutsTheLastWatchedFirstAndCountsProgress() throws Exception {
        CourseIndexActivity course = Ml.course(Ml.enter(), 0);
        // The continue button is clicked repeatedly until its toast reports no learning record,
        // which confirms the empty state before any logs are seeded.
        Ml.until(() -> {
            course.findViewById(R.id.keep_studyLayout).performClick();
            return "还没有学习记录".equals(ShadowToast.getTextOfLatestToast());
        });
        // User 10001 watched point 103 and then point 107.
        log("10001", 1, "103", "2014-09-20 10:00:00");
        log("10001", 2, "107", "2014-09-21 10:00:00");
        // This log belongs to user 10002, so point 104 must not appear in the trail or the counts.
        log("10002", 3, "104", "2014-09-22 10:00:00");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity2.class).putExtra("courseId", 1)
                .putExtra("sectionId", 102).putExtra("sectionIdx", 1).putExtra("chapterIdx", 1).putExtra("sectionTitle", "数据结构的基本概念");
        // Opening the player on section 102 records point 103 as watched now, which is later than
        // both seeded timestamps.
        VideoPlayActivity2 play = Robolectric.buildActivity(VideoPlayActivity2.class, i).setup().get();
        Ml.until(() -> Ml.video(play) != null);
        course.findViewById(R.id.myTrailLayout).performClick();
        LearningTrailsActivity2 trail = Ml.next(course, LearningTrailsActivity2.class);
        AbsListView list = Ml.list(trail, R.id.learningTrailsListView2);
        Ml.until(() -> Ml.texts(list, R.id.txtTitle).size() == 2);
        // Point 103 comes first because the player just watched it, even though its seeded log is
        // older than point 107's.
        assertEquals(Arrays.asList("1.1.1 数据与数据元素", "2.1.1 顺序表的插入"), Ml.texts(list, R.id.txtTitle));
        // Two watched points out of three give 2 × 100 / 3 = 66.67, and the page shows "66", so
        // the value is cut off rather than rounded to 67.
        assertEquals("66", ((TextView) trail.findViewById(R.id.percent)).getText().toString());
        // Points 103 and 107 count; point 104 from user 10002 does not.
        assertEquals("2", ((TextView) trail.findViewById(R.id.pointNumber)).getText().toString());
        assertEquals("3个知识点", ((TextView) trail.findViewById(R.id.pointTotalNumber)).getText().toString());
    }

    @Test
    public void favouritePointsStarTurnsItOffOnTheServer() throws Exception {
        Ml.login();
        // Favourite 9 belongs to user 10001 and favourite 10 to user 10002, and both are for point
        // 103, so the removal must pick out the right user's record.
        JsonObject f = JsonParser.parseString("{\"id\":\"9\",\"userId\":\"10001\",\"courseId\":\"1\",\"pointId\":\"103\",\"favouriteDesc\":\"\"}").getAsJsonObject();
        TestServer.store().list("favourites").add(f);
        TestServer.store().list("favourites").add(JsonParser.parseString("{\"id\":\"10\",\"userId\":\"10002\",\"courseId\":\"1\",\"pointId\":\"103\"}"));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity2.class).putExtra("courseId", 1)
                .putExtra("sectionId", 102).putExtra("sectionIdx", 1).putExtra("chapterIdx", 1).putExtra("sectionTitle", "数据结构的基本概念");
        VideoPlayActivity2 play = Robolectric.buildActivity(VideoPlayActivity2.class, i).setup().get();
        // The player's point parser fills favouriteId once it has matched a stored favourite; the
        // star is checked only after that.
        Ml.until(() -> play.pointDetailParser.favouriteId != null);
        AbsListView points = (AbsListView) play.findViewById(R.id.videoListView);
        // The star on the first point row is visible because that point is already a favourite.
        assertTrue(Ml.all(points, R.id.knowledgePointCollect).get(0).isShown());
        Ml.icon(play, 0);
        Ml.until(() -> TestServer.store().list("favourites").size() == 1);
        // Only user 10002's record is left, so the removal was limited to one user's favourite on
        // that point.
        assertEquals("10002", TestServer.store().list("favourites").get(0).getAsJsonObject().get("userId").getAsString());
        // The star hides once the server reports the deletion.
        Ml.until(() -> !Ml.all(points, R.id.knowledgePointCollect).get(0).isShown());
    }
}
