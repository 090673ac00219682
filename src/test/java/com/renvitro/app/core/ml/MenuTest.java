/*
 * Checks the mobile-learning slide menu's scores and settings, the course home rows for test
 * results and both rankings, and that the remaining activity variants are declared and open. Most
 * tests start from Ml.enter or Ml.course, tap a row, follow the started screen with Ml.next and
 * poll its list with Ml.until until the server's rows appear. Settings are also checked on the
 * server's side: the saved nickname and the stored avatar file. Two tests seed the store before
 * opening a screen: a learning log before the tests ranking, and a section without points before
 * the older player.
 */
package com.renvitro.app.core.ml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvitro.app.core.ImuApplication;
import com.renvitro.app.core.mobilelearning.activity.ChapterActivity;
import com.renvitro.app.core.mobilelearning.activity.CourseIndexActivity;
import com.renvitro.app.core.mobilelearning.activity.GetPhotoActivity;
import com.renvitro.app.core.mobilelearning.activity.KnowledgePointContentActivity2;
import com.renvitro.app.core.mobilelearning.activity.LearningTrailsActivity;
import com.renvitro.app.core.mobilelearning.activity.MainActivity;
import com.renvitro.app.core.mobilelearning.activity.MainActivity2;
import com.renvitro.app.core.mobilelearning.activity.MainActivity_TEST;
import com.renvitro.app.core.mobilelearning.activity.MyCacheActivity;
import com.renvitro.app.core.mobilelearning.activity.PersonDataActivity;
import com.renvitro.app.core.mobilelearning.activity.QueryResultsActivity;
import com.renvitro.app.core.mobilelearning.activity.ResultRankingActivity;
import com.renvitro.app.core.mobilelearning.activity.SettingActivity;
import com.renvitro.app.core.mobilelearning.activity.TestResultsActivity;
import com.renvitro.app.core.mobilelearning.activity.TestsRankingActivity;
import com.renvitro.app.core.mobilelearning.activity.VideoPlayActivity;
import com.renvitro.app.core.mobilelearning.util.KnowledgePointCache;
import com.renvitro.app.core.mobilelearning.view.RefreshNextListView;
import com.renvitro.app.scut.R;
import com.renvitro.app.testing.ImuTestRunner;
import com.renvitro.app.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The slide menu's scores and settings, tests and rankings, and the other screens. */
@RunWith(ImuTestRunner.class)
public class MenuTest {
    @Test
    public void menuScoresListTheUsersScores() throws Exception {
        MainActivity main = Ml.enter();
        // menuLayout3 opens the scores screen, whose two rows must list titles and results in the
        // same order.
        main.findViewById(R.id.menuLayout3).performClick();
        QueryResultsActivity scores = Ml.next(main, QueryResultsActivity.class);
        AbsListView list = Ml.list(scores, R.id.queryResultsListView);
        Ml.until(() -> Ml.texts(list, R.id.queryResultsItemTitle).size() == 2);
        assertEquals(Arrays.asList("程序设计基础", "离散数学"), Ml.texts(list, R.id.queryResultsItemTitle));
        assertEquals(Arrays.asList("86.5", "78.0"), Ml.texts(list, R.id.queryResultsItemResult));
    }

    @Test
    public void settingsShowTheUserAndSaveANewAvatarAndNickname() throws Exception {
        MainActivity main = Ml.enter();
        // menuLayout4 opens the settings, which must show the user's nickname and class.
        main.findViewById(R.id.menuLayout4).performClick();
        SettingActivity settings = Ml.next(main, SettingActivity.class);
        assertEquals("阿伟", ((TextView) settings.findViewById(R.id.tv_nick)).getText().toString());
        assertEquals("软件工程1班", ((TextView) settings.findViewById(R.id.tv_class)).getText().toString());
        settings.findViewById(R.id.avatar_Layout).performClick();
        // The avatar row must start GetPhotoActivity for a result; that same intent is answered
        // below.
        Intent pick = Shadows.shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(GetPhotoActivity.class.getName(), pick.getComponent().getClassName());
        // Writes a real 40x40 JPEG into the cache directory to serve as the picked photo.
        File photo = new File(settings.getCacheDir(), "crop.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns the photo both as a file URI string and as a path.
        Shadows.shadowOf(settings).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("uri", Uri.fromFile(photo).toString()).putExtra("path", photo.getPath()));
        // Waits for the upload's progress bar pb_sethead to hide before changing the nickname.
        Ml.until(() -> !settings.findViewById(R.id.pb_sethead).isShown());
        settings.findViewById(R.id.nick_Layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.other_personal_data_setting_modify_personal_data_txt)).setText("伟哥");
        dialog.findViewById(R.id.other_personal_data_setting_modify_personal_data_button_confirm).performClick();
        // The nickname is only checked on the server after menuTV is tapped.
        settings.menuTV.performClick();
        Ml.until(() -> "伟哥".equals(TestServer.store().user("10001").get("nickName").getAsString()));
        String avatar = TestServer.store().user("10001").get("avatar").getAsString();
        // The stored avatar must be a new path under /webapp/images/user/, not 10001.jpg.
        assertTrue(avatar, avatar.startsWith("/webapp/images/user/") && !avatar.equals("/webapp/images/user/10001.jpg"));
        // Compares only the part of the path before any '!', e.g. a!b is looked up as a, against
        // the keys of the server's file store.
        assertTrue(TestServer.store().files().keySet().stream().anyMatch(k -> k.endsWith(avatar.split("!")[0])));
    }

    /**
     * Opens any mobile-learning screen with course 1, its name and section 102. The screen must be
     * declared in the manifest and still open after setup.
     */
    private static <T extends Activity> T open(Class<T> type) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("courseId", 1).putExtra("courseName", "数据结构").putExtra("sectionId", 102);
        assertNotNull(type.getSimpleName() + " declared", RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0));
        T a = Robolectric.buildActivity(type, i).setup().get();
        assertFalse(type.getSimpleName(), a.isFinishing());
        return a;
    }

    @Test
    public void courseHomeRowsOpenItsTestResultsAndRankings() throws Exception {
        CourseIndexActivity course = Ml.course(Ml.enter(), 0);
        course.findViewById(R.id.test_resultsLayout).performClick();
        // The results screen wraps its list, so its inner ListView is read.
        ListView results = ((RefreshNextListView) Ml.next(course, TestResultsActivity.class).findViewById(R.id.RefreshNextListView)).getListView();
        Ml.until(() -> Ml.texts(results, R.id.testResultsListViewItemName).size() == 1);
        assertEquals("第1章 第一章测验", Ml.texts(results, R.id.testResultsListViewItemName).get(0));
        assertEquals("85.0", Ml.texts(results, R.id.testResultsListViewItemScore).get(0));
        assertEquals("通过", Ml.texts(results, R.id.testResultsListViewItemPass).get(0));
        course.findViewById(R.id.result_rankingLayout).performClick();
        AbsListView scores = Ml.list(Ml.next(course, ResultRankingActivity.class), R.id.resultsRankingListView);
        Ml.until(() -> Ml.texts(scores, R.id.resultsRankingListViewItemName).size() == 2);
        assertEquals(Arrays.asList("李娜", "张伟"), Ml.texts(scores, R.id.resultsRankingListViewItemName));
        assertEquals(Arrays.asList("第1名", "第2名"), Ml.texts(scores, R.id.resultsRankingListViewItemRank));
        // Adds a learning log for user 10002 in course 1 before the tests ranking is opened; the
        // ranking then lists exactly one row.
        TestServer.store().list("learningLogs").add(com.google.gson.JsonParser.parseString(
                "{\"id\":\"1\",\"userId\":\"10002\",\"courseId\":\"1\",\"materialId\":\"11\",\"pointId\":\"103\",\"gmtModified\":\"2014-09-21 10:00:00\"}"));
        course.findViewById(R.id.tests_rankingLayout).performClick();
        AbsListView active = Ml.list(Ml.next(course, TestsRankingActivity.class), R.id.testsRankingListView);
        Ml.until(() -> Ml.texts(active, R.id.testsRankingListViewItemName).size() == 1);
        assertEquals(Arrays.asList("李娜"), Ml.texts(active, R.id.testsRankingListViewItemName));
        assertEquals(Arrays.asList("1"), Ml.texts(active, R.id.testsRankingListViewItemPassCount));
    }

    @Test
    public void otherVariantsAreDeclaredAndOpen() throws Exception {
        // Logs in before opening the eight variants, each through open, which fails on one that is
        // undeclared or finishes at once.
        Ml.login();
        for (Class<? extends Activity> c : Arrays.asList(MainActivity2.class, MainActivity_TEST.class, KnowledgePointContentActivity2.class,
                PersonDataActivity.class, MyCacheActivity.class, LearningTrailsActivity.class, ChapterActivity.class, VideoPlayActivity.class)) {
            open(c);
        }
        // MainActivity2 is opened again, and its course list must fill with both courses.
        AbsListView courses = Ml.list(open(MainActivity2.class), R.id.myCourseListView);
        Ml.until(() -> Ml.texts(courses, R.id.myCourseTxt).size() == 2);
    }

    /** A section with no knowledge points yet opens in the older player, which stays open with an empty point list. */
    @Test
    public void sectionWithoutPointsOpensWithAnEmptyPointList() throws Exception {
        Ml.login();
        // Adds section 108 under entity 105 with no knowledge points of its own.
        TestServer.store().list("entities").add(com.google.gson.JsonParser.parseString(
                "{\"id\":108,\"courseId\":1,\"materialId\":11,\"pid\":105,\"name\":\"链表\",\"entityLevel\":2,\"entitySort\":2}"));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class).putExtra("courseId", 1).putExtra("sectionId", 108);
        VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class, i).setup().get();
        // Waits until the point cache holds an entry for section 108 under the current material,
        // so the load has finished before the list is read.
        Ml.until(() -> KnowledgePointCache.loadPoint(play, 108, ImuApplication.sInstance.currentMaterialId) != null);
        assertFalse(play.isFinishing());
        assertEquals(0, ((ListView) play.findViewById(R.id.knowledgeListView)).getCount());
    }
}
