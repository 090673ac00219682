package com.renvitro.app.core.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.mateGroups.GroupsMessage;
import com.renvitro.app.testing.ImuTestRunner;
import com.renvitro.app.testing.Looping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(ImuTestRunner.class)
public class FeedTest {
    /** The discover page's circle link opens the circle's feed with each topic's comment and praise counts. */
    @Test
    public void discoverLinkShowsFeed() throws Exception {
        Circles.login("zhangwei", "123456");
        GroupsMessage feed = Robolectric.buildActivity(GroupsMessage.class, Circles.follow("学友圈")).setup().get();
        ListView list = list(feed);
        int at = TopicTest.row(list, "老师，递归版本可以吗？"); // waits for the feed before its rows are read
        String row = Circles.rows(list).get(at);
        assertTrue(row, row.startsWith("阿伟|") && row.contains("评论(2)|赞(0)"));
        at = TopicTest.row(list, "链表的逆置");
        String other = Circles.rows(list).get(at);
        assertTrue(other, other.contains("赞(1)") && other.contains("娜娜觉得很赞"));
    }

    /** Praise adds the user to the topic's praisers, a second tap takes it back. */
    @Test
    public void praiseAndUnpraise() {
        Circles.login("zhangwei", "123456");
        ListView list = list(PublishTest.feed("1", "数据结构课程圈").get());
        int row = TopicTest.row(list, "链表的逆置");
        // The row view is built once and kept. The count and praiser texts checked below are read
        // from this same view, and the test relies on the click updating it.
        View view = list.getAdapter().getView(row, null, list);
        TextView count = view.findViewById(R.id.group_msg_p);
        view.findViewById(R.id.pr1).performClick();
        Looping.idleUntil(() -> count.getText().toString().equals("赞(2)"));
        assertTrue(((TextView) view.findViewById(R.id.group_reviews_usrs)).getText().toString().contains("阿伟"));
        // After the first tap, the store must hold exactly one praise by user 10001, and the shown
        // count must go from 1 to 2.
        assertEquals(1, Circles.records("praises", "userId", "10001").size());
        // The second tap waits until the button is enabled again after the first request.
        Looping.idleUntil(() -> view.findViewById(R.id.pr1).isEnabled());
        view.findViewById(R.id.pr1).performClick();
        Looping.idleUntil(() -> count.getText().toString().equals("赞(1)"));
        assertEquals(0, Circles.records("praises", "userId", "10001").size());
    }

    /** Only one's own topic offers 删除; deleting takes it off the feed and the server. */
    @Test
    public void deleteOwnTopic() {
        Circles.login("zhangwei", "123456");
        GroupsMessage feed = PublishTest.feed("1", "数据结构课程圈").get();
        ListView list = list(feed);
        int mine = TopicTest.row(list, "老师，递归版本可以吗？");
        // For another user's topic, Circles.contextMenu finds no 删除 and throws AssertionError,
        // which is caught. If the item were offered, the IllegalStateException would fail the
        // test.
        try {
            Circles.contextMenu(feed, list, TopicTest.row(list, "链表的逆置"), "删除");
            throw new IllegalStateException("删除 offered on another's topic");
        } catch (AssertionError expected) {
            // only 回复 and 复制
        }
        Circles.contextMenu(feed, list, mine, "删除");
        // The confirmation dialog's positive button carries out the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Looping.idleUntil(() -> Circles.rows(list).stream().noneMatch(r -> r.contains("递归版本")));
        // Deletion is a flag: the record with msgId 7002 stays in quanMsgs with isDeleted set to
        // 1.
        assertEquals(1, Circles.records("quanMsgs", "msgId", 7002).get(0).get("isDeleted").getAsInt());
    }

    static ListView list(GroupsMessage feed) {
        return ((PullToRefreshListView) feed.findViewById(R.id.grout_msg_list)).getRefreshableView();
    }
}
