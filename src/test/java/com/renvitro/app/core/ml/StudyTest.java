/*
 * Covers five study flows started from a course's home or from the video player: asking questions
 * on a point, viewing course groups, adding and removing favourites, the learning trail with
 * continue-learning, and the offline cache after a download. Each test opens screens in order and
 * follows the activities they start. It then waits for asynchronously loaded rows and checks their
 * texts, the extras of started intents, or the records in TestServer.store().
 */
package com.renvitro.app.core.ml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.mobilelearning.activity.AskQuestionImmediateActivity;
import com.renvitro.app.core.mobilelearning.activity.CourseIndexActivity;
import com.renvitro.app.core.mobilelearning.activity.GroupsActivity;
import com.renvitro.app.core.mobilelearning.activity.LearningTrailsActivity2;
import com.renvitro.app.core.mobilelearning.activity.MainActivity;
import com.renvitro.app.core.mobilelearning.activity.MyCacheActivity3;
import com.renvitro.app.core.mobilelearning.activity.MyCollectActivity;
import com.renvitro.app.core.mobilelearning.activity.VideoPlayActivity2;
import com.renvitro.app.core.mobilelearning.view.RefreshNextListView;
import com.renvitro.app.scut.R;
import com.renvitro.app.testing.ImuTestRunner;
import com.renvitro.app.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** Questions, groups, favourites, trail and offline cache, from a course's home and the player. */
@RunWith(ImuTestRunner.class)
public class StudyTest {
    /**
     * Looks up the list by its id and reads the chosen text view from each row, doing both on
     * every call, so waits and assertions always see the current rows.
     */
    private static List<String> rows(android.app.Activity a, int list, int id) {
        return Ml.texts(Ml.list(a, list), id);
    }

    @Test
    public void askOnAPointListsItsQuestionsAndPublishesToTheCourseCircle() throws Exception {
        VideoPlayActivity2 play = Ml.play(Ml.course(Ml.enter(), 0), "1.1 数据结构的基本概念");
        // Icon 2 on the player leads to the ask-question page, which the next line picks up.
        Ml.icon(play, 2);
        AskQuestionImmediateActivity ask = Ml.next(play, AskQuestionImmediateActivity.class);
        // The rows sit inside RefreshNextListView, so its inner list is read instead of the outer
        // view.
        AbsListView list = ((RefreshNextListView) ask.findViewById(R.id.RefreshNextListView)).getListView();
        Ml.until(() -> Ml.texts(list, R.id.askQuestionImmediateListViewItemContent).size() == 1);
        assertEquals("数据元素和数据项有什么区别？", Ml.texts(list, R.id.askQuestionImmediateListViewItemContent).get(0));
        assertEquals("娜娜", Ml.texts(list, R.id.askQuestionImmediateListViewItemName).get(0));
        ask.findViewById(R.id.askQuestionImmediateLL).performClick();
        Intent publish = Shadows.shadowOf(ask).getNextStartedActivity();
        // Publishing goes through an action string built from Config.IMU_ACTION_PRE, not through a
        // class name.
        assertEquals(Config.IMU_ACTION_PRE + ".mategroup.publish", publish.getAction());
        // The publish intent carries quanId "1", the point id "103" and that point's full title as
        // "from".
        assertEquals("1", publish.getStringExtra("quanId"));
        assertEquals("103", publish.getStringExtra("id"));
        assertEquals("1.1.1 数据与数据元素", publish.getStringExtra("from"));
    }

    @Test
    public void courseGroupsShowOpenAndEndedGroups() throws Exception {
        CourseIndexActivity course = Ml.course(Ml.enter(), 0);
        course.findViewById(R.id.course_groupLayout).performClick();
        GroupsActivity groups = Ml.next(course, GroupsActivity.class);
        // The open and ended lists share one view id, so both are collected from the window; the
        // first one found is taken as open and the second as ended.
        List<View> lists = Ml.all(groups.getWindow().getDecorView(), R.id.groups_pulltoRefreshListView);
        AbsListView open = ((com.handmark.pulltorefresh.library.PullToRefreshListView) lists.get(0)).getRefreshableView();
        AbsListView ended = ((com.handmark.pulltorefresh.library.PullToRefreshListView) lists.get(1)).getRefreshableView();
        Ml.until(() -> Ml.texts(open, R.id.groupTitle).size() == 1);
        assertEquals(Arrays.asList("数据结构第一组"), Ml.texts(open, R.id.groupTitle));
        assertEquals(Arrays.asList("无限期"), Ml.texts(open, R.id.groupTime));
        // Switching to the ended tab triggers its load, so the wait checks both that the list is
        // shown and that it has a row.
        groups.findViewById(R.id.layoutEnd).performClick();
        Ml.until(() -> ended.isShown() && Ml.texts(ended, R.id.groupTitle).size() == 1);
        assertEquals(Arrays.asList("课程设计组"), Ml.texts(ended, R.id.groupTitle));
        assertEquals(Arrays.asList("2014-12-31"), Ml.texts(ended, R.id.groupTime));
        // Clicking the first open group starts an activity whose groupId extra is "101".
        Ml.click(open, 0);
        Intent enter = Shadows.shadowOf(groups).getNextStartedActivity();
        assertEquals("101", enter.getStringExtra("groupId"));
    }

    @Test
    public void favouritedPointIsListedInFavouritesUntilRemoved() throws Exception {
        CourseIndexActivity course = Ml.course(Ml.enter(), 0);
        VideoPlayActivity2 play = Ml.play(course, "1.1 数据结构的基本概念");
        // Icon 0 on the player opens the favourite dialog, where the remark typed next becomes the
        // stored favouriteDesc.
        Ml.icon(play, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.collectDialogRemarks)).setText("重点");
        dialog.findViewById(R.id.collectDialogOk).performClick();
        // One server record shows the favourite was saved.
        Ml.until(() -> TestServer.store().list("favourites").size() == 1);
        assertEquals("重点", TestServer.store().find("favourites", "pointId", "103").get("favouriteDesc").getAsString());
        course.findViewById(R.id.myCollectLayout).performClick();
        MyCollectActivity favourites = Ml.next(course, MyCollectActivity.class);
        Ml.until(() -> rows(favourites, R.id.myCollectListView, R.id.collectTitle).size() == 1);
        assertEquals("1.1.1 数据与数据元素", rows(favourites, R.id.myCollectListView, R.id.collectTitle).get(0));
        assertEquals("重点", rows(favourites, R.id.myCollectListView, R.id.tv_tips).get(0));
        // Clicking the first row's collect layout removes the favourite; the page then shows its
        // empty view and the server list becomes empty.
        Ml.all(Ml.list(favourites, R.id.myCollectListView), R.id.layoutCollect).get(0).performClick();
        Ml.until(() -> favourites.findViewById(R.id.tv_noCollection).isShown());
        assertTrue(TestServer.store().list("favourites").isEmpty());
        assertEquals(0, rows(favourites, R.id.myCollectListView, R.id.collectTitle).size());
    }

    @Test
    public void watchedPointsMakeTheTrailAndContinueLearning() throws Exception {
        MainActivity main = Ml.enter();
        CourseIndexActivity course = Ml.course(main, 0);
        VideoPlayActivity2 play = Ml.play(course, "1.1 数据结构的基本概念");
        // Clicking the second point switches the video to ds-1-1-2.mp4, which records that point
        // as the latest watched.
        Ml.click((AbsListView) play.findViewById(R.id.videoListView), 1);
        Ml.until(() -> Ml.video(play).endsWith("ds-1-1-2.mp4"));
        course.findViewById(R.id.myTrailLayout).performClick();
        LearningTrailsActivity2 trail = Ml.next(course, LearningTrailsActivity2.class);
        Ml.until(() -> rows(trail, R.id.learningTrailsListView2, R.id.txtTitle).size() == 2);
        // Newest first: 1.1.2, watched second, comes before 1.1.1.
        assertEquals(Arrays.asList("1.1.2 算法与复杂度", "1.1.1 数据与数据元素"), rows(trail, R.id.learningTrailsListView2, R.id.txtTitle));
        // Only one row carries the currently-learning label.
        assertEquals(Arrays.asList("正在学习"), rows(trail, R.id.learningTrailsListView2, R.id.txtLearning));
        CourseIndexActivity again = Ml.course(main, 0);
        // The continue button is clicked until an activity is queued; peeking leaves that intent
        // in place so the next call can take it.
        Ml.until(() -> {
            again.findViewById(R.id.keep_studyLayout).performClick();
            return Shadows.shadowOf(again).peekNextStartedActivity() != null;
        });
        VideoPlayActivity2 resumed = Ml.next(again, VideoPlayActivity2.class);
        Ml.until(() -> Ml.video(resumed) != null);
        // Continue learning resumes at the most recently watched video, not at the first point.
        assertTrue(Ml.video(resumed).endsWith("ds-1-1-2.mp4"));
    }

    @Test
    public void downloadedVideoCompletesInTheCacheList() throws Exception {
        MainActivity main = Ml.enter();
        VideoPlayActivity2 play = Ml.play(Ml.course(main, 0), "1.1 数据结构的基本概念");
        // Icon 1 on the player opens the download dialog; its list must load both resources before
        // "select all" has anything to select.
        Ml.icon(play, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        AbsListView res = (AbsListView) dialog.findViewById(R.id.downloadDialogListView);
        Ml.until(() -> Ml.texts(res, R.id.pointDialogDownloadTitle).size() == 2);
        dialog.findViewById(R.id.downloadDialogSelectAll).performClick();
        dialog.findViewById(R.id.downloadDialogDownload).performClick();
        // The cache page is opened from the main menu, and both rows must reach the completed
        // state before titles, percentages and course names are compared.
        main.findViewById(R.id.menuLayout2).performClick();
        MyCacheActivity3 cache = Ml.next(main, MyCacheActivity3.class);
        Ml.until(() -> rows(cache, R.id.myCacheListView, R.id.stateProgress).equals(Arrays.asList("已完成", "已完成")));
        assertEquals(Arrays.asList("1.1.1 数据与数据元素1", "1.1.2 算法与复杂度1"), rows(cache, R.id.myCacheListView, R.id.title));
        assertEquals(Arrays.asList("100%", "100%"), rows(cache, R.id.myCacheListView, R.id.progress));
        assertEquals(Arrays.asList("数据结构（C语言版）", "数据结构（C语言版）"), rows(cache, R.id.myCacheListView, R.id.courseName));
    }
}
