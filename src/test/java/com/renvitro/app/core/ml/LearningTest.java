/*
 * Walks the mobile-learning screens from the campus home page's link. It covers the course list
 * and profile, a course's home, a section's player and its knowledge points, the video file the
 * server returns, point content in a WebView, and the full-screen video and content screens. Most
 * tests build on Ml.enter, Ml.course and Ml.play, which log in as 10001, follow the link and wait
 * for each screen to load. The last test instead opens a course-circle feed and follows a question
 * into the player. Assertions compare against the fixed data the test server returns.
 */
package com.renvitro.app.core.ml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import com.renvitro.app.core.activity.mateGroups.GroupsMessage;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.mobilelearning.activity.ContentFullScreenActivity;
import com.renvitro.app.core.mobilelearning.activity.CourseIndexActivity;
import com.renvitro.app.core.mobilelearning.activity.FullScreenVideoActivity;
import com.renvitro.app.core.mobilelearning.activity.MainActivity;
import com.renvitro.app.core.mobilelearning.activity.VideoPlayActivity2;
import com.renvitro.app.scut.R;
import com.renvitro.app.testing.ImuTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/** Mobile learning, from the campus home page's link on (and the player from a course-circle question). */
@RunWith(ImuTestRunner.class)
public class LearningTest {
    /**
     * Reads the text of the TextView with that id; a view of another type fails with a
     * ClassCastException.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void homeLinkOpensMyCourses() throws Exception {
        MainActivity main = Ml.enter();
        // Both courses must be listed in this order.
        assertEquals(Arrays.asList("数据结构", "计算机网络"), Ml.texts(Ml.list(main, R.id.myCourseListView), R.id.myCourseTxt));
        assertEquals("张伟", text(main, R.id.userName));
        assertEquals("软件工程1班", text(main, R.id.userProfession));
    }

    @Test
    public void courseOpensItsHome() throws Exception {
        CourseIndexActivity course = Ml.course(Ml.enter(), 0);
        assertEquals("陈明", text(course, R.id.computerApplicationName));
        assertEquals("数据结构（C语言版）", text(course, R.id.tv_material));
        assertEquals("教学楼A101", text(course, R.id.computerApplicationWhere));
        // The week text holds a line break followed by a space, exactly as shown.
        assertEquals("第1周-第18周\n 周一1-2节", text(course, R.id.computerApplicationWeek));
    }

    @Test
    public void pointOfAChapterPlaysItsVideoFromTheStandIn() throws Exception {
        VideoPlayActivity2 play = Ml.play(Ml.course(Ml.enter(), 0), "1.1 数据结构的基本概念");
        assertEquals(Arrays.asList("1.1.1 数据与数据元素", "1.1.2 算法与复杂度"),
                Ml.texts((AbsListView) play.findViewById(R.id.videoListView), R.id.knowledgePointName));
        String url = Ml.video(play);
        // The player's video URI must point under Config.DOMAIN_PORT at the section's first point
        // file.
        assertEquals(Config.DOMAIN_PORT + "/upyun/fileonline/video/ds-1-1-1.mp4", url);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            assertEquals("video/mp4", c.getContentType());
            // An MP4 file starts with a 4-byte box size followed by the box type "ftyp", so bytes
            // 4 to 7 of the first 8 are checked; ISO-8859-1 maps each byte to one char, so the
            // substring is exact.
            assertEquals("ftyp", new String(in.readNBytes(8), "ISO-8859-1").substring(4));
        }
        play.findViewById(R.id.pointL).performClick();
        // The point tab builds its WebView only after the switch, so the test waits for it before
        // reading the loaded HTML.
        Ml.until(() -> play.findViewById(R.id.webview_new) != null);
        WebView web = play.findViewById(R.id.webview_new);
        assertEquals("<p>数据是信息的载体。</p>", Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void fullScreenShowsTheVideoAndTheContentAndTheVideoAgainAfterTheContentTab() throws Exception {
        VideoPlayActivity2 play = Ml.play(Ml.course(Ml.enter(), 0), "2.1 顺序表");
        play.findViewById(R.id.videoFullScreenBtnL).performClick();
        FullScreenVideoActivity full = Ml.next(play, FullScreenVideoActivity.class);
        // The full-screen player must play the same file as the inline player for section 2.1.
        assertEquals(Config.DOMAIN_PORT + "/upyun/fileonline/video/ds-2-1-1.mp4", Ml.video(full));
        play.findViewById(R.id.pointL).performClick();
        Ml.until(() -> play.findViewById(R.id.contentFullScreen) != null);
        play.findViewById(R.id.contentFullScreen).performClick();
        ContentFullScreenActivity content = Ml.next(play, ContentFullScreenActivity.class);
        WebView web = content.findViewById(R.id.webViewFullScreen);
        // The content full-screen screen must load the point's HTML as data.
        assertTrue(Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains("插入需要移动元素"));
        play.findViewById(R.id.videoL).performClick();
        // Returning to the video tab recreates videoViewContent, which must again play the same
        // file; full screen is then reopened to check it still works after the round trip.
        Ml.until(() -> play.findViewById(R.id.videoViewContent) != null);
        assertEquals(Config.DOMAIN_PORT + "/upyun/fileonline/video/ds-2-1-1.mp4", Ml.video(play));
        play.findViewById(R.id.videoFullScreenBtnL).performClick();
        assertEquals(Config.DOMAIN_PORT + "/upyun/fileonline/video/ds-2-1-1.mp4", Ml.video(Ml.next(play, FullScreenVideoActivity.class)));
    }

    @Test
    public void questionInTheCourseCircleOpensThePlayerAtItsPoint() throws Exception {
        // Only logs in, since this path starts from the course circle rather than the home page's
        // link.
        Ml.login();
        // Opens the feed through its implicit action, with group id "1" and a title.
        GroupsMessage feed = Robolectric.buildActivity(GroupsMessage.class, new Intent(Config.IMU_ACTION_PRE + ".mategroup.enter")
                .putExtra("groupId", "1").putExtra("title", "数据结构课程圈")).setup().get();
        AbsListView list = Ml.list(feed, R.id.grout_msg_list);
        Ml.until(() -> Ml.texts(list, R.id.from_app).contains("1.1.1 数据与数据元素"));
        // Taps the row's view that shows the point name, then follows the player it starts.
        Ml.withText(list, "1.1.1 数据与数据元素").performClick();
        VideoPlayActivity2 play = Ml.next(feed, VideoPlayActivity2.class);
        Ml.until(() -> Ml.video(play) != null);
        assertEquals(Config.DOMAIN_PORT + "/upyun/fileonline/video/ds-1-1-1.mp4", Ml.video(play));
        // Opened from a question, the player must land on the point's video and section name.
        assertEquals("1.1 数据与数据元素", ((TextView) play.findViewById(R.id.videoSectionName)).getText().toString());
    }
}
