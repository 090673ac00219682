/*
 * Drives the contacts screen and the screens it opens under Robolectric, checking both what the UI
 * shows and the friendship records in the test server's store. Each test logs in through Im, which
 * syncs the contacts first. It then taps header rows or list rows and waits with runUntil for the
 * asynchronous answer to appear. friendship reads server records directly, so assertions about
 * adding and deleting friends don't rely on the app's own cache.
 */
package com.renvitro.app.core.im;

import static com.renvitro.app.core.im.Im.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvitro.app.core.activity.setting.OtherPersonalData_OthersShow;
import com.renvitro.app.core.androidpn.utils.FriendsHelp;
import com.renvitro.app.core.im.contact.ContactActivity;
import com.renvitro.app.core.im.contact.addFriend.AddFriendActivity;
import com.renvitro.app.core.im.contact.addServiceAccount.AddServiceAccountActivity;
import com.renvitro.app.core.im.contact.myClass.MyClassActivity;
import com.renvitro.app.core.im.serviceAccounts.ServiceContentsActivity;
import com.renvitro.app.core.im.serviceAccounts.ServiceDetailActivity;
import com.renvitro.app.scut.R;
import com.renvitro.app.testing.ImuTestRunner;
import com.renvitro.app.testing.Looping;
import com.renvitro.app.testing.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(ImuTestRunner.class)
public class ContactsTest {
    /**
     * Runs before every test so that helpers the app keeps in static fields are rebuilt for the
     * application Robolectric creates for this test.
     */
    @Before
    public void freshProcess() {
        Im.freshProcess();
    }

    /**
     * Returns owner's side of a friendship with friend, or null when owner has no such record;
     * tests query both orders because each side has its own record.
     */
    private static JsonObject friendship(long owner, long friend) {
        // Holds the store's monitor for the scan, as Im's helpers do, so the loop doesn't
        // interleave with other code locking the same store.
        synchronized (TestServer.store()) {
            for (JsonObject f : TestServer.store().where("friendships", "userId", owner)) {
                if (f.get("friendId").getAsLong() == friend) return f;
            }
            return null;
        }
    }

    /** Taps the contacts screen's header row (新朋友 0, 服务号 1, 班级 2, 群聊 3). */
    private static void header(ContactActivity contacts, int row) {
        ListView list = (ListView) contacts.findViewById(R.id.contact_lv);
        // Builds a fresh row view from the adapter instead of using a laid-out child, so the tap
        // works before the list is measured.
        list.getAdapter().getView(row, null, list).performClick();
    }

    @Test
    public void contactsAreSortedByPinyinFilteredAndDeleted() {
        Im.login("zhangwei", "123456");
        ContactActivity contacts = Im.contacts();
        ListView list = (ListView) contacts.findViewById(R.id.contact_lv);
        Im.settle();
        // Im.rows skips null adapter items, so a size of 2 counts the friend rows only.
        runUntil(() -> Im.rows(list).size() == 2);
        assertEquals("[C 陈明, L 李娜]", Im.rows(list).toString());

        ((EditText) contacts.findViewById(R.id.filter_edit)).setText("li");
        // Typing "li" leaves only the friend whose pinyin starts with it; clearing the text
        // restores the full list before positions are computed below.
        assertEquals("[L 李娜]", Im.rows(list).toString());
        ((EditText) contacts.findViewById(R.id.filter_edit)).setText("");

        // Friend rows follow the header views in adapter order, so one past the header count is
        // the second friend, the one sorted under L.
        int liNa = list.getHeaderViewsCount() + 1;
        // a long press offers 删除 on a friend's row, not on the fixed rows above the friends
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // The list has no children until it is measured and laid out; the 4000 px height fits
        // every row, so child index equals adapter position.
        list.layout(0, 0, 1080, 4000);
        assertFalse(list.getChildAt(0).performLongClick());
        assertTrue(list.getChildAt(liNa).performLongClick());
        // RoboMenuItem carries no menu info, so the override supplies the long-pressed position
        // for the activity to act on.
        contacts.onContextItemSelected(new RoboMenuItem(0) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, liNa, 0);
            }
        });
        // The row disappears only after the server answers, so the test waits for it before
        // checking that both directions are removed.
        runUntil(() -> Im.rows(list).size() == 1);
        assertEquals("[C 陈明]", Im.rows(list).toString());
        assertNull(friendship(10001, 10002));
        assertNull(friendship(10002, 10001));
    }

    @Test
    public void aFriendRequestIsConfirmedByTheOther() {
        Im.login("lina", "123456");
        // Kept as a controller rather than through Im.contacts, so the screen can be paused and
        // stopped before logging out below.
        ActivityController<ContactActivity> screen = Robolectric.buildActivity(ContactActivity.class).setup();
        runUntil(Looping::delivered);
        ContactActivity contacts = screen.get();
        header(contacts, 0);
        AddFriendActivity newFriends = Im.next(contacts, AddFriendActivity.class);
        ((EditText) newFriends.findViewById(R.id.im_searchuser_txt)).setText("wangfang");
        newFriends.findViewById(R.id.im_searchuser_search).performClick();
        // Searching starts the found user's profile, so the test waits until that start is pending
        // before opening it.
        runUntil(() -> shadowOf(newFriends).peekNextStartedActivity() != null);
        OtherPersonalData_OthersShow profile = Im.next(newFriends, OtherPersonalData_OthersShow.class);
        runUntil(() -> ((TextView) profile.findViewById(R.id.other_personal_data_others_nickname_content_text)).length() > 0);
        profile.findViewById(R.id.other_personal_data_others_add_rel).performClick();
        // The add button opens a dialog; its confirm button sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.other_personal_data_add_verify_button_confirm).performClick();
        runUntil(() -> friendship(10003, 10002) != null);
        runUntil(profile::isFinishing); // the app has the answer: it keeps the request and closes the profile
        // After the request, the requester's record holds 2 and the target's holds 3; confirming
        // below sets both to 1.
        assertEquals(2, friendship(10002, 10003).get("friendStatus").getAsInt());
        assertEquals(3, friendship(10003, 10002).get("friendStatus").getAsInt());

        screen.pause().stop();
        Im.logout();
        Im.login("wangfang", "wf2014");
        Im.startService();
        // Waits until the started service has synced the request into the second user's local
        // friend data.
        runUntil(() -> FriendsHelp.getInstance(Im.app()).getFriendStatus(10002) == 3);
        ContactActivity hers = Im.contacts();
        header(hers, 0);
        ListView list = (ListView) Im.next(hers, AddFriendActivity.class).findViewById(R.id.im_searchuser_lv);
        runUntil(() -> !Im.row(list, "李娜").isEmpty()); // the requests list loads after the screen opens
        int row = Im.rows(list).indexOf(Im.row(list, "李娜"));
        // Tapping the status button inside the request row confirms it.
        list.getAdapter().getView(row, null, list).findViewById(R.id.im_show_status).performClick();
        runUntil(() -> friendship(10003, 10002).get("friendStatus").getAsInt() == 1);
        assertEquals(1, friendship(10002, 10003).get("friendStatus").getAsInt());
        runUntil(() -> Im.row(list, "李娜").contains("已添加"));
    }

    @Test
    public void serviceAccountsListProfileAndMessages() {
        Im.login("lina", "123456");
        ContactActivity contacts = Im.contacts();
        header(contacts, 1);
        AddServiceAccountActivity accounts = Im.next(contacts, AddServiceAccountActivity.class);
        GridView grid = (GridView) accounts.findViewById(R.id.im_gridview);
        // The grid's adapter is set only once the accounts arrive, so the null check comes before
        // counting the two.
        runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        grid.performItemClick(null, 0, 0);
        ServiceDetailActivity detail = Im.next(accounts, ServiceDetailActivity.class);
        TextView phone = (TextView) detail.findViewById(R.id.im_service_detail_phone);
        // The detail fills in only after it is fetched, so the test waits for text before
        // comparing.
        runUntil(() -> phone.length() > 0);
        assertEquals("020-00000001", phone.getText().toString());
        assertEquals("发布教学通知、考试安排", ((TextView) detail.findViewById(R.id.im_service_detail_content)).getText().toString());

        detail.findViewById(R.id.im_service_detail_msg).performClick();
        ServiceContentsActivity messages = Im.next(detail, ServiceContentsActivity.class);
        List<String> cards = Im.rows((ListView) messages.findViewById(R.id.im_service_contents_lv));
        assertTrue(cards.toString(), cards.get(0).contains("欢迎使用示范大学掌上校园"));
    }

    @Test
    public void myClassListsClassmatesByPinyin() {
        Im.login("lina", "123456");
        ContactActivity contacts = Im.contacts();
        header(contacts, 2);
        MyClassActivity myClass = Im.next(contacts, MyClassActivity.class);
        ListView list = (ListView) myClass.findViewById(R.id.im_search_result_lv);
        runUntil(() -> list.getAdapter() != null);
        // The title joins the class name with its member count.
        assertEquals("软件工程1班(2人)", ((TextView) myClass.findViewById(R.id.return_tv1)).getText().toString());
        assertEquals("[A 阿伟, N 娜娜]", Im.rows(list).toString());
    }
}
