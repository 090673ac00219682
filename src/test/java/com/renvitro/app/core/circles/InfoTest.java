/*
 * Covers the circle info screen and its members: the creator editing the description, an outsider
 * joining and quitting, the creator removing a member, and adding friends as members. open()
 * builds GroupsInfo from an intent and waits until tv1 shows text, so each test reads a loaded
 * screen. The search action with a groupId extra opens a circle by id without going through a
 * feed. Screen state is read as the joined visible texts of mainFL, whose tail changes with
 * membership. Server effects are checked through Circles.records on the quans and quanUsers
 * collections.
 */
package com.renvitro.app.core.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.mateGroups.AddMembers;
import com.renvitro.app.core.activity.mateGroups.GroupsInfo;
import com.renvitro.app.core.activity.mateGroups.GroupsMembers;
import com.renvitro.app.core.activity.mateGroups.GroupsMessage;
import com.renvitro.app.testing.ImuTestRunner;
import com.renvitro.app.testing.Looping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(ImuTestRunner.class)
public class InfoTest {
    /** The feed's info icon shows the circle; its creator edits the description and saves with ✓. */
    @Test
    public void creatorEditsCircleInfo() {
        Circles.login("zhangwei", "123456");
        GroupsMessage feed = PublishTest.feed("3", "篮球小分队").get();
        // The info icon is the first child of the feed's menu bar. Its click starts GroupsInfo,
        // whose intent Circles.started fetches.
        feed.menuLL.getChildAt(0).performClick();
        GroupsInfo info = open(Circles.started(feed));
        // For the creator, the texts end with three actions in place of the single join button an
        // outsider sees in joinThenQuit.
        assertEquals("篮球小分队|from 示范大学|圈号：|3|标签|运动|描述|每周三下午约球|成员|二维码|隐藏圈子|发消息|解散圈子",
                Circles.texts(info.mainFL));
        info.findViewById(R.id.ll2).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et1)).setText("每周三、周六下午约球");
        // The dialog's btn2 is tapped before the ✓, the first child of the info menu bar, so the
        // edited text is what gets saved, as the store check below confirms.
        edit.findViewById(R.id.btn2).performClick();
        info.menuLL.getChildAt(0).performClick();
        Looping.idleUntil(() -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("每周三、周六下午约球", Circles.records("quans", "quanId", 3).get(0).get("quanDesc").getAsString());
    }

    /** An outsider joins a circle, then quits it; the circle leaves the user's circle list. */
    @Test
    public void joinThenQuit() {
        Circles.login("zhangwei", "123456");
        GroupsInfo info = open(new Intent("com.renvitro.imu.mategroup.search").putExtra("groupId", "2"));
        assertTrue(Circles.texts(info.mainFL).endsWith("二维码|加入圈子"));
        info.findViewById(R.id.btn4).performClick();
        // After joining, the tail switches to the member actions. Exactly one quanUsers record for
        // user 10001 in circle 2 must then exist.
        Looping.idleUntil(() -> Circles.texts(info.mainFL).endsWith("发消息|圈消息|退出圈子"));
        assertEquals(1, Circles.records("quanUsers", "quanId", 2).stream().filter(m -> m.get("userId").getAsString().equals("10001")).count());
        info.findViewById(R.id.btn3).performClick();
        // Quitting goes through the confirmation dialog's btn2. The tail then returns to the join
        // button, and the membership record is gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        Looping.idleUntil(() -> Circles.texts(info.mainFL).endsWith("二维码|加入圈子"));
        assertEquals(0, Circles.records("quanUsers", "quanId", 2).stream().filter(m -> m.get("userId").getAsString().equals("10001")).count());
    }

    /** The member row opens the members; the circle's creator removes one. */
    @Test
    public void creatorRemovesMember() {
        // The circle's creator removes a member here, so the test logs in as wangfang with her own
        // password.
        Circles.login("wangfang", "wf2014");
        GroupsInfo info = open(new Intent("com.renvitro.imu.mategroup.search").putExtra("groupId", "2"));
        info.findViewById(R.id.ll3).performClick();
        GroupsMembers members = Robolectric.buildActivity(GroupsMembers.class, Circles.started(info)).setup().get();
        GridView grid = members.findViewById(R.id.gv1);
        // The grid ends with an add cell after the members. Removing the member at position 1
        // leaves the creator and that cell, and one record in quanUsers.
        assertEquals("[芳芳, 娜娜, 添加]", Circles.rows(grid).toString());
        Circles.contextMenu(members, grid, 1, "移除");
        Looping.idleUntil(() -> Circles.rows(grid).toString().equals("[芳芳, 添加]"));
        assertEquals(1, Circles.records("quanUsers", "quanId", 2).size());
    }

    /** The members' 添加 cell picks friends; 完成 adds them to the circle and to the members shown. */
    @Test
    public void addFriendsAsMembers() {
        Circles.login("zhangwei", "123456");
        GroupsInfo info = open(new Intent("com.renvitro.imu.mategroup.search").putExtra("groupId", "3"));
        info.findViewById(R.id.ll3).performClick();
        GroupsMembers members = Robolectric.buildActivity(GroupsMembers.class, Circles.started(info)).setup().get();
        GridView grid = members.findViewById(R.id.gv1);
        // Position 1 is the add cell, since circle 3 starts with one member. The intent it starts
        // is kept so that AddMembers' result can be delivered back later.
        grid.performItemClick(null, 1, 1);
        Intent pick = Circles.started(members);
        AddMembers add = Robolectric.buildActivity(AddMembers.class, pick).setup().get();
        ListView friends = add.findViewById(R.id.contact_lv);
        Looping.idleUntil(() -> Circles.rows(friends).stream().anyMatch(r -> r.contains("李娜")));
        // The row index is found by its text, so the order of friends in the list does not matter.
        int row = Circles.rows(friends).indexOf(Circles.rows(friends).stream().filter(r -> r.contains("李娜")).findFirst().get());
        friends.performItemClick(friends.getAdapter().getView(row, null, friends), row, row);
        View done = add.menuLL.getChildAt(0).findViewById(R.id.bt);
        // The done button shows how many friends are picked, which is one after tapping that row.
        assertEquals("完成(1)", ((TextView) done).getText().toString());
        done.performClick();
        Looping.idleUntil(add::isFinishing);
        assertEquals(2, Circles.records("quanUsers", "quanId", 3).size());
        // Robolectric does not deliver the result by itself, so it is handed to the members screen
        // from AddMembers' result code and intent. Only after that does the grid show the new
        // member.
        shadowOf(members).receiveResult(pick, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals("[阿伟, 李娜, 添加]", Circles.rows(grid).toString());
    }

    static GroupsInfo open(Intent intent) {
        GroupsInfo info = Robolectric.buildActivity(GroupsInfo.class, intent).setup().get();
        Looping.idleUntil(() -> ((TextView) info.findViewById(R.id.tv1)).getText().length() > 0);
        return info;
    }
}
