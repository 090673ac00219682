/*
 * Tests a topic's detail screen: commenting from the feed, replying, editing and deleting one's
 * own comments, and sharing the topic to a friend. Each step is checked on screen and in the
 * TestServer store. Topics are opened either by tapping a feed row or directly with the
 * com.renvitro.imu.mategroup.message action, which carries msgId, noticeId and title. row, used by
 * the other circle tests as well, finds a list position by its text after waiting for the list to
 * load.
 */
package com.renvitro.app.core.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.mateGroups.GroupsMessage;
import com.renvitro.app.core.activity.mateGroups.MessageDetail;
import com.renvitro.app.core.activity.mateGroups.ShareToFriends;
import com.renvitro.app.testing.ImuTestRunner;
import com.renvitro.app.testing.Looping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(ImuTestRunner.class)
public class TopicTest {
    /** A topic opened from the feed takes a comment; the topic and the feed show the new count. */
    @Test
    public void commentShowsInTopicAndFeedCount() {
        Circles.login("lina", "123456");
        // The controller is kept so the feed can be paused and resumed later to reload its counts.
        ActivityController<GroupsMessage> back = PublishTest.feed("1", "数据结构课程圈");
        ListView feed = ((PullToRefreshListView) back.get().findViewById(R.id.grout_msg_list)).getRefreshableView();
        int row = row(feed, "老师，递归版本可以吗？");
        feed.performItemClick(null, row, row);
        MessageDetail topic = Robolectric.buildActivity(MessageDetail.class, Circles.started(back.get())).setup().get();
        ListView list = ((PullToRefreshListView) topic.findViewById(R.id.group_msg_reviews)).getRefreshableView();
        // The wait ensures the existing comments are shown before a new one is written.
        Looping.idleUntil(() -> Circles.row(list, 3).contains("好的，谢谢老师！"));
        // rv1 opens the comment input; send_rv sends what was typed.
        topic.findViewById(R.id.rv1).performClick();
        ((EditText) topic.findViewById(R.id.im_chat_input_et)).setText("尾递归也可以");
        topic.findViewById(R.id.send_rv).performClick();
        // The header count must read 评论(3) once the server has accepted the comment.
        Looping.idleUntil(() -> ((TextView) topic.findViewById(R.id.group_msg_r)).getText().toString().equals("评论(3)"));
        // The new comment shows at position 4, starting with the commenter's display name and then
        // its text.
        assertTrue(Circles.rows(list).get(4).startsWith("娜娜:|尾递归也可以"));
        // Resuming reloads the feed, and the same row must show the new count.
        back.pause().resume();
        Looping.idleUntil(() -> Circles.row(feed, row).contains("评论(3)"));
    }

    /** A reply names the comment it answers; one's own comment can be edited and deleted (the count goes down); an empty one is not sent. */
    @Test
    public void replyEditAndDeleteComment() {
        Circles.login("zhangwei", "123456");
        // Opening directly needs an empty noticeId along with msgId and title.
        MessageDetail topic = Robolectric.buildActivity(MessageDetail.class, new Intent("com.renvitro.imu.mategroup.message")
                .putExtra("msgId", 7002L).putExtra("noticeId", "").putExtra("title", "数据结构课程圈")).setup().get();
        ListView list = ((PullToRefreshListView) topic.findViewById(R.id.group_msg_reviews)).getRefreshableView();
        Looping.idleUntil(() -> Circles.row(list, 3).contains("好的，谢谢老师！"));
        EditText input = topic.findViewById(R.id.im_chat_input_et);

        // 回复 on row 2 sets the input's hint to name that comment's author, so the sent text
        // becomes a reply to it.
        Circles.contextMenu(topic, list, 2, "回复");
        assertEquals("回复 陈老师:", input.getHint().toString());
        // Sending with an empty input only shows a toast and sends nothing.
        topic.findViewById(R.id.send_rv).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        input.setText("明白了");
        topic.findViewById(R.id.send_rv).performClick();
        Looping.idleUntil(() -> Circles.row(list, 4).startsWith("阿伟回复陈老师:|明白了"));

        // 编辑 on one's own comment at row 3 copies its text into the input; sending then updates
        // comment 8002 in the store.
        Circles.contextMenu(topic, list, 3, "编辑");
        assertEquals("好的，谢谢老师！", input.getText().toString());
        input.setText("好的，谢谢陈老师！");
        topic.findViewById(R.id.send_rv).performClick();
        Looping.idleUntil(() -> Circles.row(list, 3).contains("谢谢陈老师"));
        assertEquals("好的，谢谢陈老师！", Circles.records("comments", "commentId", 8002).get(0).get("commentContent").getAsString());

        // After confirming, the row disappears and the count drops to 评论(2), but comment 8002
        // stays in the store with isDeleted set to 1.
        Circles.contextMenu(topic, list, 3, "删除");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Looping.idleUntil(() -> Circles.rows(list).stream().noneMatch(r -> r.contains("谢谢陈老师")));
        assertEquals("评论(2)", ((TextView) topic.findViewById(R.id.group_msg_r)).getText().toString());
        assertEquals(1, Circles.records("comments", "commentId", 8002).get(0).get("isDeleted").getAsInt());
        // Row 2 belongs to another author, so after confirming, the deletion is refused with a
        // toast.
        Circles.contextMenu(topic, list, 2, "删除");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Looping.idleUntil(() -> "只能操作自己的评论".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** 分享 on a topic sends it to the friend picked (after filtering) in ShareToFriends as a chat message. */
    @Test
    public void shareTopicToFriend() {
        Circles.login("zhangwei", "123456");
        MessageDetail topic = Robolectric.buildActivity(MessageDetail.class, new Intent("com.renvitro.imu.mategroup.message")
                .putExtra("msgId", 7001L).putExtra("noticeId", "").putExtra("title", "数据结构课程圈")).setup().get();
        ListView list = ((PullToRefreshListView) topic.findViewById(R.id.group_msg_reviews)).getRefreshableView();
        Looping.idleUntil(() -> Circles.row(list, 1).contains("链表的逆置"));
        // The first child of the topic's menu bar opens ShareToFriends.
        topic.menuLL.getChildAt(0).performClick();
        ShareToFriends share = Robolectric.buildActivity(ShareToFriends.class, Circles.started(topic)).setup().get();
        ListView friends = share.findViewById(R.id.contact_lv);
        Looping.idleUntil(() -> Circles.rows(friends).stream().anyMatch(r -> r.contains("李娜")));
        EditText filter = share.findViewById(R.id.filter_edit);
        // The filter applies on each text change; "王" matches no friend, leaving 0 rows.
        filter.setText("王");
        assertEquals(0, friends.getAdapter().getCount());
        filter.setText("李");
        // The adapter's own view for row 0 is passed as the clicked view; with "李" typed, row 0 is
        // the matching friend.
        friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
        // Confirming closes the share screen at once, while the chat message for toId 10002,
        // holding the topic's author and text, arrives later.
        share.menuLL.getChildAt(0).findViewById(R.id.bt).performClick();
        assertTrue(share.isFinishing());
        Looping.idleUntil(() -> Circles.records("messages", "toId", 10002).stream()
                .anyMatch(m -> m.toString().contains("陈老师：第三周作业：实现一个链表的逆置")), 20000);
    }

    /** The feed row (list position) showing the text. */
    static int row(ListView feed, String text) {
        // Waits until some row holds the text, then returns the first such position; if the row
        // vanishes in between, the loop finds nothing and an AssertionError is thrown.
        Looping.idleUntil(() -> Circles.rows(feed).stream().anyMatch(r -> r.contains(text)));
        List<String> rows = Circles.rows(feed);
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).contains(text)) return i;
        throw new AssertionError(text);
    }
}
