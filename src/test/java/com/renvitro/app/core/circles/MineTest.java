/*
 * Drives the circle screens reached from the user's own pages under Robolectric. Each test logs in
 * with Circles.login, builds an activity from the intent Circles.follow returns for a menu label,
 * and acts on its views. It then checks both the screen and the records held in the TestServer
 * store. Activities the screen starts are only recorded, so each is read back with Circles.started
 * and built by hand, and background work is awaited with Looping.idleUntil rather than assumed
 * done.
 */
package com.renvitro.app.core.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.mateGroups.CreateGroups;
import com.renvitro.app.core.activity.mateGroups.GroupsMessage;
import com.renvitro.app.core.activity.mateGroups.MessageDetail;
import com.renvitro.app.core.activity.mateGroups.MyMsgs;
import com.renvitro.app.core.activity.mateGroups.MyReviews;
import com.renvitro.app.testing.ImuTestRunner;
import com.renvitro.app.testing.Looping;
import com.renvitro.app.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(ImuTestRunner.class)
public class MineTest {
    /** The discover page's 创建学友圈 makes a circle with a name, a tag and an uploaded avatar, then opens its feed. */
    @Test
    public void createCircle() throws Exception {
        Circles.login("lina", "123456");
        CreateGroups create = Robolectric.buildActivity(CreateGroups.class, Circles.follow("创建学友圈")).setup().get();
        ((EditText) create.findViewById(R.id.et1)).setText("读书会");
        // rl2 opens the tag dialog; getLatestDialog is read straight after the click so it returns
        // that dialog rather than an older one.
        create.findViewById(R.id.rl2).performClick();
        Dialog tag = ShadowDialog.getLatestDialog();
        ((EditText) tag.findViewById(R.id.et1)).setText("阅读");
        tag.findViewById(R.id.btn2).performClick();
        // The avatar tap starts a picker whose result is fed back with receiveResult, carrying a
        // "uri" extra for a generated JPEG, so no real picker runs.
        create.findViewById(R.id.iv1).performClick();
        Intent photo = Circles.started(create);
        shadowOf(create).receiveResult(photo, Activity.RESULT_OK,
                new Intent().putExtra("uri", Uri.fromFile(new File(PublishTest.picture("books", 0x228844))).toString()));
        create.findViewById(R.id.btn1).performClick();
        // The create screen closing itself is the sign that creation finished; only then is the
        // feed intent it started read.
        Looping.idleUntil(create::isFinishing, 20000);
        Intent feed = Circles.started(create);
        assertEquals(GroupsMessage.class.getName(), feed.getComponent().getClassName());
        JsonObject q = Circles.records("quans", "quanName", "读书会").get(0);
        // The stored category string is the tag followed by "/;", so the single tag "阅读" is kept
        // as "阅读/;".
        assertEquals("阅读/;", q.get("quanCategoryType").getAsString());
        String img = q.get("quanImg").getAsString();
        // quanImg ends in a suffix after '!'; cutting there and prefixing "/upyun/imgonline" gives
        // the key the upload was stored under, e.g. "/a.jpg!s" becomes "/upyun/imgonline/a.jpg". A
        // path with no '!' would make substring throw.
        assertNotNull(TestServer.store().file("/upyun/imgonline" + img.substring(0, img.indexOf('!'))));
        // The creator's quanUsers row for the new quanId must carry relationshiop 1.
        assertEquals(1, Circles.records("quanUsers", "quanId", q.get("quanId").getAsLong()).get(0).get("relationshiop").getAsInt());
        GroupsMessage opened = Robolectric.buildActivity(GroupsMessage.class, feed).setup().get();
        assertTrue(Circles.texts(opened.getWindow().getDecorView()).contains("读书会"));
    }

    /** 我的话题 lists the user's topics with their circle; a row opens the topic. */
    @Test
    public void myTopics() throws Exception {
        Circles.login("zhangwei", "123456");
        MyMsgs mine = Robolectric.buildActivity(MyMsgs.class, Circles.follow("我的话题")).setup().get();
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.lv)).getRefreshableView();
        // TopicTest.row waits until the text appears and returns its position, so the count check
        // below runs on a loaded list.
        int row = TopicTest.row(list, "老师，递归版本可以吗？");
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(Circles.rows(list).get(row), Circles.rows(list).get(row).contains("数据结构课程圈"));
        // The row position is also passed as the id; the started intent must be MessageDetail with
        // msgId 7002.
        list.performItemClick(null, row, row);
        Intent topic = Circles.started(mine);
        assertEquals(MessageDetail.class.getName(), topic.getComponent().getClassName());
        assertEquals(7002L, topic.getLongExtra("msgId", 0));
    }

    /** 我的评论 lists comments by the user and answers to the user, newest first. */
    @Test
    public void myComments() throws Exception {
        Circles.login("zhangwei", "123456");
        MyReviews mine = Robolectric.buildActivity(MyReviews.class, Circles.follow("我的评论")).setup().get();
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.lv)).getRefreshableView();
        // The list fills asynchronously; waiting for more than two rows keeps the checks on
        // positions 1 and 2 from reading a half-loaded list.
        Looping.idleUntil(() -> list.getAdapter().getCount() > 2);
        // Newest first: the user's reply sits above the answer it received.
        assertTrue(Circles.rows(list).get(1).startsWith("我回复陈老师：好的，谢谢老师！"));
        assertTrue(Circles.rows(list).get(2).startsWith("陈老师回复我：可以，注意递归深度。"));
    }
}
