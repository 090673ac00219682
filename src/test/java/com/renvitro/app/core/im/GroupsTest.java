/*
 * Checks group features end to end: creating a group with picked friends and a photo, searching
 * one's groups, joining through a link action, and the holder removing a member. Each test logs in
 * through Im and drives the activities under Robolectric. Picker activities are built from the
 * intents the screens start, and their results are handed back with receiveResult, as the system
 * would. Membership is checked directly in the test server's store through members.
 */
package com.renvitro.app.core.im;

import static com.renvitro.app.core.im.Im.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvitro.app.core.androidpn.utils.GroupsHelp;
import com.renvitro.app.core.im.chat.ChatActivity;
import com.renvitro.app.core.im.common.SelectContactActivity;
import com.renvitro.app.core.im.common.SelectMembersActivity;
import com.renvitro.app.core.im.contact.ContactActivity;
import com.renvitro.app.core.im.contact.myGroups.AddGroupActivity;
import com.renvitro.app.core.im.contact.myGroups.CreateGroupActivity;
import com.renvitro.app.core.im.contact.myGroups.GroupInfoActivity;
import com.renvitro.app.core.im.contact.myGroups.SearchResaultActivity;
import com.renvitro.app.core.types.Action;
import com.renvitro.app.core.types.ActionManager;
import com.renvitro.app.scut.R;
import com.renvitro.app.testing.ImuTestRunner;
import com.renvitro.app.testing.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

@RunWith(ImuTestRunner.class)
public class GroupsTest {
    @Before
    public void freshProcess() {
        Im.freshProcess();
    }

    /**
     * Lists a group's current members as "userId:role", skipping rows marked deleted; for example,
     * holder 10001 with role 1 gives "10001:1".
     */
    private static List<String> members(long groupId) {
        List<String> ids = new ArrayList<>();
        synchronized (TestServer.store()) {
            for (JsonObject r : TestServer.store().where("groupRelations", "groupId", groupId)) {
                if (r.get("isDeleted").getAsInt() == 0) ids.add(r.get("userId").getAsString() + ":" + r.get("groupRole").getAsInt());
            }
        }
        // Sorts by string so comparisons against a literal don't depend on store order; for ids of
        // equal length, this matches numeric order.
        ids.sort(null);
        return ids;
    }

    @Test
    public void aGroupIsCreatedWithTheChosenFriendsAndReceivesWhatIsSent() {
        Im.login("zhangwei", "123456");
        ContactActivity contacts = Im.contacts();
        ListView contactList = (ListView) contacts.findViewById(R.id.contact_lv);
        // Position 3 is the group chats row among the contact screen's fixed rows.
        contactList.getAdapter().getView(3, null, contactList).performClick();
        AddGroupActivity groups = Im.next(contacts, AddGroupActivity.class);
        ListView groupList = (ListView) groups.findViewById(R.id.im_addgroup_lv);
        groupList.getAdapter().getView(0, null, groupList).performClick();
        CreateGroupActivity create = Im.next(groups, CreateGroupActivity.class);

        // The creation screen starts the friend picker right away; building the picker from that
        // same intent lets its result answer that request.
        Intent pick = shadowOf(create).getNextStartedActivity();
        SelectContactActivity picker = Robolectric.buildActivity(SelectContactActivity.class, pick).setup().get();
        ListView friends = (ListView) picker.findViewById(R.id.contact_lv);
        // Selecting the first two friends makes the done button read 完成(2), which is then clicked
        // by its text.
        for (int i = 0; i < 2; i++) friends.performItemClick(friends.getAdapter().getView(i, null, friends), i, i);
        Im.click(picker, "完成(2)");
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        create.findViewById(R.id.im_creategroup_avatar).performClick();
        // Tapping the avatar starts a photo pick; the reply is Im.photo's intent carrying the uri
        // of a small JPEG.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK, Im.photo("group.jpg"));
        ((EditText) create.findViewById(R.id.im_creategroup_name)).setText("周末羽毛球");
        ((EditText) create.findViewById(R.id.im_creategroup_desc)).setText("每周六下午");
        create.findViewById(R.id.im_creategroup_submit).performClick();
        // The screen finishes once the server has created the group.
        runUntil(create::isFinishing);

        JsonObject group;
        synchronized (TestServer.store()) {
            group = TestServer.store().find("groups", "groupName", "周末羽毛球");
        }
        long id = group.get("id").getAsLong();
        // The creator holds role 1, and both picked friends hold role 3.
        assertEquals("[10001:1, 10002:3, 10004:3]", members(id).toString());
        // The stored picture url must name a file that the upload store received.
        assertTrue(Im.uploaded(group.get("groupPic").getAsString()));

        // Chat type 7 opens the group's chat.
        ChatActivity chat = Im.chat(id, 7).get();
        ((EditText) chat.findViewById(R.id.im_chat_input_et)).setText("大家好");
        chat.findViewById(R.id.im_chat_send_bt).performClick();
        // Waits until the store holds two message records whose content is exactly this JSON.
        runUntil(() -> {
            synchronized (TestServer.store()) {
                return TestServer.store().where("messages", "content", "{\"text\":\"大家好\"}").size() == 2;
            }
        });
    }

    @Test
    public void aGroupSearchListsMyGroupsWithTheTextAndOpensTheTappedChat() {
        Im.login("zhangwei", "123456");
        AddGroupActivity groups = Robolectric.buildActivity(AddGroupActivity.class).setup().get();
        ((EditText) groups.findViewById(R.id.im_group_search_edt)).setText("软件");
        groups.findViewById(R.id.im_group_search_btn).performClick();
        SearchResaultActivity found = Im.next(groups, SearchResaultActivity.class);
        ListView list = (ListView) found.findViewById(R.id.im_search_result_lv);
        assertEquals("[软件1班班群]", Im.rows(list).toString());
        list.performItemClick(null, 0, 0);
        // Tapping the result starts the chat; the intent must target ChatActivity with the group
        // id as a long friendId extra.
        Intent chat = shadowOf(found).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(4001, chat.getLongExtra("friendId", 0));
    }

    @Test
    public void theGroupQrCodeLinkOpensTheGroupToJoin() {
        Im.login("wangfang", "wf2014");
        ContactActivity contacts = Im.contacts();
        Action link = new Action(Action.TYPE_IMU, Action.MODULE_IM, "groupchat", "join", "action");
        link.addParam("friendId", "4001");
        // Starts the action from its fullString, so the link's string form is parsed as it would
        // be when opened from outside.
        ActionManager.getInstance(contacts).start(new Action(link.fullString));
        GroupInfoActivity info = Im.next(contacts, GroupInfoActivity.class);
        info.findViewById(R.id.im_groupinfo_join).performClick();
        // Joining adds role 3 on the server; starting the service then syncs the group into the
        // local group data.
        runUntil(() -> members(4001).contains("10003:3"));
        Im.startService();
        runUntil(() -> GroupsHelp.getInstance(Im.app()).contain(4001));
    }

    @Test
    public void theHolderKicksAMemberPickedFromTheMembers() {
        Im.login("zhangwei", "123456");
        GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class,
                new Intent(Im.app(), GroupInfoActivity.class).putExtra("friendId", "4001")).setup().get();
        TextView count = (TextView) info.findViewById(R.id.im_groupInfo_memberCount);
        // Waits until the count shows three members and the kick button is visible before tapping
        // it.
        runUntil(() -> count.getText().toString().equals("3人") && info.findViewById(R.id.im_groupinfo_kick).getVisibility() == View.VISIBLE);
        info.findViewById(R.id.im_groupinfo_kick).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        SelectMembersActivity picker = Robolectric.buildActivity(SelectMembersActivity.class, pick).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.im_common_gridview);
        List<String> shown = Im.rows(grid);
        // Finds the member by shown name rather than a fixed position; if absent, it fails and
        // lists the rows shown.
        int teacher = shown.indexOf(shown.stream().filter(r -> r.contains("陈老师")).findFirst().orElseThrow(() -> new AssertionError(shown)));
        grid.performItemClick(grid.getAdapter().getView(teacher, null, grid), teacher, teacher);
        Im.click(picker, "完成");
        // Returns the picker's result to the info screen, which then removes the member.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        runUntil(() -> members(4001).size() == 2);
        // The kicked member is gone, and the remaining member's role reads 2.
        assertEquals("[10001:1, 10002:2]", members(4001).toString());
    }
}
