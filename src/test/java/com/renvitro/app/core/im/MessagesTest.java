/*
 * Drives the instant-messaging features through real views under Robolectric against the
 * in-process TestServer. It covers text and picture sends, delivery to the receiving login by
 * pull, resend after a refusal, notifications and what silences them, the XMPP doorbell, and push
 * registration at login and logout. Each test starts from Im.freshProcess, acts through Im helpers
 * and taps, then polls with runUntil. It checks either the server's store, read while holding the
 * store's monitor, or the app's own database and notifications.
 */
package com.renvitro.app.core.im;

import static com.renvitro.app.core.im.Im.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvitro.app.core.activity.ImuMainActivity;
import com.renvitro.app.core.activity.setting.OtherSetting;
import com.renvitro.app.core.androidpn.task.PullPushTask;
import com.renvitro.app.core.androidpn.utils.XmppTool;
import com.renvitro.app.core.im.chat.ChatActivity;
import com.renvitro.app.core.im.contact.myGroups.GroupInfoActivity;
import com.renvitro.app.core.im.db.MessagesDB;
import com.renvitro.app.scut.R;
import com.renvitro.app.testing.ImuTestRunner;
import com.renvitro.app.testing.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(ImuTestRunner.class)
public class MessagesTest {
    /**
     * Runs before every test, so each one starts from the state Im.freshProcess sets up rather
     * than one an earlier test left behind.
     */
    @Before
    public void freshProcess() {
        Im.freshProcess();
    }

    /**
     * Returns the server's stored messages whose owner field equals userId; here the owner is the
     * receiving user, so a text sent to 10002 shows up in messagesFor("10002").
     */
    private static List<JsonObject> messagesFor(String userId) {
        // Both the read here and the edits elsewhere in this class hold the store's monitor, so
        // they never interleave with other code that locks the same store.
        synchronized (TestServer.store()) {
            return TestServer.store().where("messages", "owner", userId);
        }
    }

    @Test
    public void textFromAReachesBByPull() {
        Im.login("zhangwei", "123456");
        // Opens the chat with user 10002 as the logged-in sender; the same screen is later paused
        // and stopped before the account switch.
        ActivityController<ChatActivity> screen = Im.chat(10002L, 1);
        ChatActivity chat = screen.get();
        ((EditText) chat.findViewById(R.id.im_chat_input_et)).setText("你好，娜娜");
        chat.findViewById(R.id.im_chat_send_bt).performClick();
        // The send is asynchronous, so this polls until the server holds exactly one message for
        // 10002; its content is stored as a JSON object with a text field.
        runUntil(() -> messagesFor("10002").size() == 1);
        assertEquals("{\"text\":\"你好，娜娜\"}", messagesFor("10002").get(0).get("content").getAsString());

        // Takes the chat screen out of the foreground before logging out and logging in as the
        // receiver on the same process.
        screen.pause().stop();
        Im.logout();
        Im.login("lina", "123456");
        // Starting the message service is what makes the receiver's app pull the waiting message.
        Im.startService();
        ImuMainActivity main = Im.main();
        // Switches to the tab that holds the conversation list im_news_lv.
        main.findViewById(R.id.ll2).performClick();
        ListView news = (ListView) main.findViewById(R.id.im_news_lv);
        // The row must start with the sender's nickname, the last text and a count of 1; anything
        // after that is not checked.
        runUntil(() -> Im.row(news, "阿伟").startsWith("阿伟 你好，娜娜 1 "));
        // tv5 reads 2 here and drops to 1 once this chat is read, so it counts more than this one
        // conversation.
        assertEquals("2", ((TextView) main.findViewById(R.id.tv5)).getText().toString());
        // The pull also changes the stored message's msgStatus on the server, to 2.
        runUntil(() -> messagesFor("10002").get(0).get("msgStatus").getAsInt() == 2);

        // Taps the row by its position in Im.rows, with no view and an id of 0.
        news.performItemClick(null, Im.rows(news).indexOf(Im.row(news, "阿伟")), 0);
        ChatActivity read = Im.next(main, ChatActivity.class);
        assertTrue(Im.rows((ListView) read.findViewById(R.id.im_chat_message_lv)).get(0).contains("你好，娜娜"));
        read.finish();
        // After the chat closes, the row loses its " 1 " count and the badge at tv5 goes from 2 to
        // 1.
        runUntil(() -> !Im.row(news, "阿伟").contains(" 1 "));
        assertEquals("1", ((TextView) main.findViewById(R.id.tv5)).getText().toString());
    }

    @Test
    public void emptyTextIsNotSentAndARefusedOneOffersResend() {
        Im.login("zhangwei", "123456");
        ChatActivity chat = Im.chat(10002L, 1).get();
        // A tap with an empty input must only raise this toast; nothing reaches the server.
        chat.findViewById(R.id.im_chat_send_bt).performClick();
        assertEquals("发送内容不能为空！", ShadowToast.getTextOfLatestToast());

        JsonObject friendship;
        synchronized (TestServer.store()) {
            // Removing friendship 3001 makes the server refuse the next send; the object is kept
            // so the same record can be put back later.
            friendship = TestServer.store().find("friendships", "id", "3001");
            TestServer.store().remove("friendships", friendship);
        }
        ((EditText) chat.findViewById(R.id.im_chat_input_et)).setText("在吗");
        chat.findViewById(R.id.im_chat_send_bt).performClick();
        ListView list = (ListView) chat.findViewById(R.id.im_chat_message_lv);
        // Waits until the last row's resend button exists and is visible, while the server still
        // stores nothing for 10002.
        runUntil(() -> resend(list) != null && resend(list).getVisibility() == View.VISIBLE);
        assertTrue(messagesFor("10002").isEmpty());

        synchronized (TestServer.store()) {
            // Restores the friendship before the resend, so the retry is accepted, the server then
            // stores one message and the button hides again.
            TestServer.store().list("friendships").add(friendship);
        }
        resend(list).performClick();
        runUntil(() -> messagesFor("10002").size() == 1);
        runUntil(() -> resend(list).getVisibility() != View.VISIBLE);
    }

    /** The resend button of the chat's last row. */
    private static View resend(ListView list) {
        // Builds the last row anew from the adapter with no view to reuse, so it reflects the
        // adapter's current data rather than whatever row is on screen.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.im_chat_resend);
    }

    @Test
    public void aPictureGoesToTheUploadStoreThenToTheFriend() {
        Im.login("zhangwei", "123456");
        ChatActivity chat = Im.chat(10002L, 1).get();
        // The more button starts a picker; the next line answers that very intent with RESULT_OK
        // and the photo Im.photo builds.
        chat.findViewById(R.id.im_chat_more_btn).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, Im.photo("photo.jpg"));
        runUntil(() -> messagesFor("10002").size() == 1);
        JsonObject sent = messagesFor("10002").get(0);
        assertEquals(2, sent.get("contentType").getAsInt());
        // The message's content is JSON; its mediaUrl must name a file that Im.uploaded finds in
        // the server's upload store.
        assertTrue(Im.uploaded(JsonParser.parseString(sent.get("content").getAsString()).getAsJsonObject().get("mediaUrl").getAsString()));
    }

    @Test
    public void messageInTheBackgroundIsNotifiedAndTheNotificationOpensTheChat() {
        Im.login("lina", "123456");
        Im.startService();
        // A second login as 10001 sends to 10002 while the receiver has no screen open, so the
        // message can only surface as a notification.
        Im.otherPhoneSends("zhangwei", "123456", 10001, 10002, 1, "晚上一起吃饭");
        runUntil(() -> notified("晚上一起吃饭") != null);
        Notification n = notified("晚上一起吃饭");
        // opened from outside any screen: in a task of its own
        assertTrue((shadowOf(n.contentIntent).getSavedIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Opening the chat from the notification's own intent must show the text as its first row,
        // so that intent alone is enough to pick the right chat.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        assertTrue(Im.rows((ListView) chat.findViewById(R.id.im_chat_message_lv)).get(0).contains("晚上一起吃饭"));
    }

    @Test
    public void aSilentGroupAndSwitchedOffNotificationsStayQuiet() {
        Im.login("lina", "123456");
        Intent info = new Intent(Im.app(), GroupInfoActivity.class).putExtra("friendId", "4001");
        // Taps keep-silent on the info screen for group 4001; the server then records isVoice on
        // relation 4102.
        Robolectric.buildActivity(GroupInfoActivity.class, info).setup().get().findViewById(R.id.im_groupInfo_keepSilent).performClick();
        runUntil(() -> TestServer.store().find("groupRelations", "id", "4102").has("isVoice"));
        assertEquals(2, TestServer.store().find("groupRelations", "id", "4102").get("isVoice").getAsInt());

        Im.startService();
        Im.otherPhoneSends("zhangwei", "123456", 10001, 4001, 7, "明天开班会");
        // The private text is sent after the group one and waited for, so by the time the group
        // text is checked it has had its chance to notify.
        Im.otherPhoneSends("zhangwei", "123456", 10001, 10002, 1, "记得来");
        runUntil(() -> notified("记得来") != null);
        assertNull(notified("明天开班会"));

        // OtherSetting is given the payAccountStatus and payAccountTips extras it is opened with
        // here.
        Intent open = new Intent(Im.app(), OtherSetting.class).putExtra("payAccountStatus", -1).putExtra("payAccountTips", "");
        OtherSetting settings = Robolectric.buildActivity(OtherSetting.class, open).setup().get();
        // Turns push notifications off for the app as a whole.
        settings.findViewById(R.id.other_personal_data_setting_pushnotification_button).performClick();
        Im.otherPhoneSends("zhangwei", "123456", 10001, 10002, 1, "还在吗");
        // Waiting until the app has stored the text, then settling, shows it was received, so a
        // missing notification means it was silenced, not lost.
        runUntil(() -> stored(10001, "还在吗"));
        Im.settle();
        assertNull(notified("还在吗"));
    }

    @Test
    public void theDoorbellMakesTheAppPull() throws InterruptedException {
        // Fails with the label "prosody" if the XMPP server cannot be started.
        assertTrue("prosody", TestServer.startXmpp());
        Im.login("lina", "123456");
        Im.startService();
        runUntil(XmppTool::isAuthenticated);
        // Waits 11 s of real time, advances the main looper by 2 s and waits 1 s more; only after
        // this sequence is PullPushTask.runInPush expected to be true.
        Thread.sleep(11000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(1000);
        assertTrue(PullPushTask.runInPush);

        Im.otherPhoneSends("zhangwei", "123456", 10001, 10002, 1, "叮咚");
        // The text must reach the app's database in push mode, which makes the test depend on the
        // doorbell.
        runUntil(() -> stored(10001, "叮咚"));
    }

    @Test
    public void loginRegistersForPushAndBringsTheWelcomeLogoutUnregisters() throws Exception {
        Im.login("lina", "123456");
        // the keep-alive alarm is set, and its tick starts the message service
        while (shadowOf(Im.app()).getNextStartedService() != null) {
            // the login's own start
        }
        // Fires the keep-alive alarm's PendingIntent by hand, then idles the main looper so what
        // it starts actually runs.
        shadowOf((AlarmManager) Im.app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Im.startService();
        // Once the service runs, the server's imUsers table must gain an entry for 10002.
        runUntil(() -> registered("10002"));
        ImuMainActivity main = Im.main();
        main.findViewById(R.id.ll2).performClick();
        ListView news = (ListView) main.findViewById(R.id.im_news_lv);
        runUntil(() -> Im.row(news, "[服务号]教务处").contains("欢迎使用示范大学掌上校园"));

        main.findViewById(R.id.ll4).performClick();
        main.findViewById(R.id.img_login_off).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(() -> !registered("10002"));
    }

    /**
     * True when the server holds an imUsers entry for userId; the lookup holds the store's
     * monitor.
     */
    private static boolean registered(String userId) {
        synchronized (TestServer.store()) {
            return TestServer.store().find("imUsers", "userId", userId) != null;
        }
    }

    /** Whether the app has stored a text in its chat with friendId. */
    private static boolean stored(long friendId, String text) {
        // Matches by substring because the content may wrap the text; the two zeros are passed to
        // getChatByID unchanged.
        return MessagesDB.getInstanceChat(Im.app()).getChatByID(friendId, 0, 0).stream().anyMatch(m -> m.getContent().contains(text));
    }

    /** The notification the app shows whose text is (or ends with) text, or null. */
    private static Notification notified(String text) {
        NotificationManager nm = (NotificationManager) Im.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the first match in the order the shadow lists them; a notification without
        // ticker text is skipped.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (n.tickerText != null && n.tickerText.toString().endsWith(text)) return n;
        }
        return null;
    }
}
