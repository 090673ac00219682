/*
 * Exercises publishing topics to circles: the publish screen is opened from a feed's menu or as a
 * share target, pictures are added through the album chooser, and the result is checked in the
 * feed, the notification and the TestServer store. The static helpers at the bottom are shared
 * with the other circle tests. feed opens a feed by the enter action, picture writes a JPEG,
 * addPictures and pick run the picker round trip, pickCircle selects a circle in the spinner, and
 * answered inspects the Volley queue. The publish screen keeps picture state in static fields,
 * which freshProcess resets before each test.
 */
package com.renvitro.app.core.circles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.gallery.AlbumSetActivity;
import com.renvitro.app.core.activity.mateGroups.GroupsMessage;
import com.renvitro.app.core.activity.mateGroups.multiplePics.Bimp;
import com.renvitro.app.core.activity.mateGroups.multiplePics.MsgAddActivity_Before;
import com.renvitro.app.core.activity.multiphotopicker.model.ImageItem;
import com.renvitro.app.core.activity.multiphotopicker.view.ImageChooseActivity;
import com.renvitro.app.core.activity.multiphotopicker.view.MsgAddActivity;
import com.renvitro.app.core.parser.MateGroupDynamicParser;
import com.renvitro.app.core.parser.MateGroupParser;
import com.renvitro.app.core.utils.NotificationUtil;
import com.renvitro.app.testing.ImuTestRunner;
import com.renvitro.app.testing.Looping;
import com.renvitro.app.testing.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(ImuTestRunner.class)
public class PublishTest {
    /**
     * All tests share one JVM, so MsgAddActivity.mDataList and Bimp keep their values between
     * tests; without this reset a grid would start with an earlier test's pictures and the cell
     * counts below would be off.
     */
    @Before
    public void freshProcess() {
        MsgAddActivity.mDataList = new ArrayList<>();
        Bimp.clear();
    }

    /** A topic with two pictures from the album, published from the feed's menu, shows in the feed with its pictures served back. */
    @Test
    public void publishTwoPicturesShowsInFeed() throws Exception {
        Circles.login("zhangwei", "123456");
        // The controller is kept, not just the activity, so the feed can later be paused and
        // resumed to load again.
        ActivityController<GroupsMessage> back = feed("3", "篮球小分队");
        GroupsMessage feed = back.get();
        // The second child of the feed's menu bar opens the publish screen; the intent it started
        // is rebuilt into a MsgAddActivity.
        feed.menuLL.getChildAt(1).performClick();
        MsgAddActivity publish = Robolectric.buildActivity(MsgAddActivity.class, Circles.started(feed)).setup().get();
        TextView send = publish.findViewById(R.id.mategroups_selectimg_send);
        // The test waits for send to become enabled before filling in the form.
        Looping.idleUntil(() -> send.isEnabled());

        ((EditText) publish.findViewById(R.id.mategroups_selectimg_edit)).setText("周三下午三点，东区球场");
        GridView grid = publish.findViewById(R.id.gridview);
        // Two pictures plus the trailing add cell give the three grid cells checked next.
        addPictures(publish, picture("court", 0x3366cc), picture("team", 0xcc6633));
        assertEquals(3, grid.getAdapter().getCount());

        send.performClick();
        Looping.idleUntil(publish::isFinishing, 20000);
        // Pausing and resuming the feed makes it reload, so the new topic can appear.
        back.pause().resume();
        ListView list = ((PullToRefreshListView) feed.findViewById(R.id.grout_msg_list)).getRefreshableView();
        // Row 1 is expected to hold the new topic; the wait covers the asynchronous reload and
        // also needs more than two rows so indexing is safe.
        Looping.idleUntil(() -> list.getAdapter().getCount() > 2 && Circles.rows(list).get(1).contains("东区球场"));
        MateGroupDynamicParser.Info topic = (MateGroupDynamicParser.Info) list.getAdapter().getItem(1);
        assertEquals(2, topic.imgList.size());
        JsonObject stored = Circles.records("quanMsgs", "msgId", topic.msgId).get(0);
        // For each picture, the stored msgImgList entry at that index (split at ';') is turned
        // into its upload key by cutting at '!' and prefixing "/upyun/imgonline". The bytes served
        // at the feed's image URL with the same index must equal that upload, so the order of the
        // pictures is kept too.
        for (int i = 0; i < 2; i++) {
            String path = stored.get("msgImgList").getAsString().split(";")[i];
            byte[] file = TestServer.store().file("/upyun/imgonline" + path.substring(0, path.indexOf('!')));
            try (InputStream in = new URL(topic.imgList.get(i)).openStream()) {
                assertArrayEquals(file, in.readAllBytes());
            }
        }
        // A second publish screen opened after a successful send must ask the picker for 9
        // pictures, which shows the two already sent no longer count against the limit.
        feed.menuLL.getChildAt(1).performClick();
        MsgAddActivity again = Robolectric.buildActivity(MsgAddActivity.class, Circles.started(feed)).setup().get();
        ((GridView) again.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        assertEquals(9, Circles.started(again).getIntExtra("can_add_image_size", 0));
    }

    /** After publishes in two circles, the 发表成功 notification opens the last one's circle, titled with its name. */
    @Test
    public void notificationOpensItsCircle() throws Exception {
        Circles.login("zhangwei", "123456");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // feed holds the last circle's feed once the loop ends; the activity opened by the
        // notification is read through it.
        GroupsMessage feed = null;
        for (String name : new String[] {"数据结构课程圈", "篮球小分队"}) {
            // The circle id follows the name: "3" for 篮球小分队, "1" otherwise.
            feed = feed(name.equals("篮球小分队") ? "3" : "1", name).get();
            feed.menuLL.getChildAt(1).performClick();
            MsgAddActivity publish = Robolectric.buildActivity(MsgAddActivity.class, Circles.started(feed)).setup().get();
            TextView send = publish.findViewById(R.id.mategroups_selectimg_send);
            Looping.idleUntil(() -> send.isEnabled());
            ((EditText) publish.findViewById(R.id.mategroups_selectimg_edit)).setText("发到" + name);
            send.performClick();
            // Each pass waits until the screen has closed and the ticker reads 发表成功. Both
            // publishes post under NotificationUtil.ID, so the second notification replaces the
            // first.
            Looping.idleUntil(() -> publish.isFinishing() && "发表成功".equals(ticker(nm)));
        }
        // Firing the content intent starts the circle feed; it must belong to the second circle,
        // named in its title bar.
        shadowOf(nm).getNotification(NotificationUtil.ID).contentIntent.send();
        GroupsMessage opened = Robolectric.buildActivity(GroupsMessage.class, Circles.started(feed)).setup().get();
        assertEquals("篮球小分队", Circles.texts(opened.titleLL));
        TopicTest.row(((PullToRefreshListView) opened.findViewById(R.id.grout_msg_list)).getRefreshableView(), "发到篮球小分队");
    }

    /** A non-member is asked to join the circle first; joining publishes the topic. */
    @Test
    public void nonMemberJoinsBeforePublishing() throws Exception {
        Circles.login("zhangwei", "123456");
        // Circle "2" is not one of the user's circles, so send asks to join first.
        GroupsMessage feed = feed("2", "摄影爱好者").get();
        feed.menuLL.getChildAt(1).performClick();
        MsgAddActivity publish = Robolectric.buildActivity(MsgAddActivity.class, Circles.started(feed)).setup().get();
        TextView send = publish.findViewById(R.id.mategroups_selectimg_send);
        Looping.idleUntil(() -> send.isEnabled());
        ((EditText) publish.findViewById(R.id.mategroups_selectimg_edit)).setText("新人报到");
        send.performClick();
        android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你不是该圈子成员，是否立即加入？", shadowOf(ask).getMessage().toString());
        // Accepting the dialog both joins and publishes; the checks find exactly one quanUsers row
        // for user 10001 in circle "2" and the new topic there.
        ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Looping.idleUntil(publish::isFinishing, 20000);
        // quanId is compared as a string, so a number stored as 2 matches "2" as well.
        assertEquals(1, Circles.records("quanUsers", "userId", "10001").stream().filter(m -> m.get("quanId").getAsString().equals("2")).count());
        assertTrue(Circles.records("quanMsgs", "quanId", "2").stream().anyMatch(m -> m.get("msgContent").getAsString().equals("新人报到")));
    }

    /** An empty topic is not sent. */
    @Test
    public void emptyTopicNotSent() throws Exception {
        Circles.login("zhangwei", "123456");
        GroupsMessage feed = feed("3", "篮球小分队").get();
        feed.menuLL.getChildAt(1).performClick();
        MsgAddActivity publish = Robolectric.buildActivity(MsgAddActivity.class, Circles.started(feed)).setup().get();
        TextView send = publish.findViewById(R.id.mategroups_selectimg_send);
        Looping.idleUntil(() -> send.isEnabled());
        ((EditText) publish.findViewById(R.id.mategroups_selectimg_edit)).setText("   ");
        send.performClick();
        assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());
        // The screen stays open and circle 3 gets no topic.
        assertTrue(!publish.isFinishing() && Circles.records("quanMsgs", "quanId", "3").isEmpty());
    }

    /** A writer taken out of the circle meanwhile is refused; the screen is not left blocked and can send again. */
    @Test
    public void refusedPublishLeavesTheScreenUsable() throws Exception {
        Circles.login("zhangwei", "123456");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        GroupsMessage feed = feed("3", "篮球小分队").get();
        feed.menuLL.getChildAt(1).performClick();
        MsgAddActivity publish = Robolectric.buildActivity(MsgAddActivity.class, Circles.started(feed)).setup().get();
        TextView send = publish.findViewById(R.id.mategroups_selectimg_send);
        Looping.idleUntil(() -> send.isEnabled());
        ((EditText) publish.findViewById(R.id.mategroups_selectimg_edit)).setText("今晚训练");
        // Locking the store object keeps this removal from interleaving with other code that
        // synchronizes on the same store.
        synchronized (TestServer.store()) {
            for (JsonObject m : TestServer.store().where("quanUsers", "quanId", "3")) {
                if (m.get("userId").getAsString().equals("10001")) TestServer.store().remove("quanUsers", m);
            }
        }
        send.performClick();
        // The refusal comes as a notification ticker; the wait also needs send enabled again, so a
        // second send is possible.
        Looping.idleUntil(() -> "你不是该圈子成员".equals(ticker(nm)) && send.isEnabled());
        // The progress overlay must be hidden after the refusal.
        assertEquals(View.GONE, publish.findViewById(R.id.pgr_layout).getVisibility());
    }

    /** Share-in: pictures shared from another app go to the circle picked in the list of the user's circles. */
    @Test
    public void sharedPicturesPublishToPickedCircle() throws Exception {
        Circles.login("zhangwei", "123456");
        ArrayList<Uri> shared = new ArrayList<>();
        shared.add(Uri.fromFile(new File(picture("sunset", 0xcc3322))));
        shared.add(Uri.fromFile(new File(picture("campus", 0x22cc33))));
        // Two file URIs are shared with ACTION_SEND_MULTIPLE, and target first asserts that the
        // package manager offers MsgAddActivity for it.
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, shared);
        MsgAddActivity publish = Robolectric.buildActivity(MsgAddActivity.class, target(send, MsgAddActivity.class)).setup().get();
        // Two shared pictures plus the add cell give three cells.
        assertEquals(3, ((GridView) publish.findViewById(R.id.gridview)).getAdapter().getCount());
        // The shared intent names no circle, so one is picked from the user's circles.
        pickCircle(publish, "篮球小分队");
        ((EditText) publish.findViewById(R.id.mategroups_selectimg_edit)).setText("分享两张照片");
        publish.findViewById(R.id.mategroups_selectimg_send).performClick();
        Looping.idleUntil(publish::isFinishing, 20000);
        JsonObject topic = Circles.records("quanMsgs", "quanId", "3").get(0);
        assertEquals("分享两张照片", topic.get("msgContent").getAsString());
        // msgImgList holds one ';'-separated path per picture, so two pictures split into two
        // entries.
        assertEquals(2, topic.get("msgImgList").getAsString().split(";").length);
    }

    /** The older publish screen: shared text goes to the picked circle (its notification titled with it); its picture button opens the album picker. */
    @Test
    public void olderScreenPublishesSharedText() {
        Circles.login("zhangwei", "123456");
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "好文分享：数据结构复习提纲");
        MsgAddActivity_Before publish = Robolectric.buildActivity(MsgAddActivity_Before.class, target(send, MsgAddActivity_Before.class)).setup().get();
        ((GridView) publish.findViewById(R.id.mategroups_noScrollgridview)).performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        assertEquals(AlbumSetActivity.class.getName(), Circles.started(publish).getComponent().getClassName());
        pickCircle(publish, "篮球小分队");
        publish.findViewById(R.id.mategroups_selectimg_send).performClick();
        Looping.idleUntil(publish::isFinishing, 20000);
        assertEquals("好文分享：数据结构复习提纲", Circles.records("quanMsgs", "quanId", "3").get(0).get("msgContent").getAsString());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification can be posted after the screen finishes, so it is awaited on its own.
        Looping.idleUntil(() -> "发表成功".equals(ticker(nm)));
        // getSavedIntent gives the intent inside the PendingIntent; its "title" extra must be the
        // picked circle's name.
        assertEquals("篮球小分队", shadowOf(shadowOf(nm).getNotification(NotificationUtil.ID).contentIntent).getSavedIntent().getStringExtra("title"));
    }

    /** Drafts: leaving by the title saves a draft; the circle's 发表 brings it back (out of the drafts box). */
    @Test
    public void draftComesBack() throws Exception {
        Circles.login("zhangwei", "123456");
        GroupsMessage feed = feed("3", "篮球小分队").get();
        feed.menuLL.getChildAt(1).performClick();
        MsgAddActivity publish = Robolectric.buildActivity(MsgAddActivity.class, Circles.started(feed)).setup().get();
        ((EditText) publish.findViewById(R.id.mategroups_selectimg_edit)).setText("还没想好怎么写");
        addPictures(publish, picture("ball", 0x996633));
        // Leaving by the title saves the text and picture into prefs "drafts-10001"; one saved
        // draft gives one key.
        publish.titleLL.performClick();
        assertEquals("内容已存到草稿箱", ShadowToast.getTextOfLatestToast());
        SharedPreferences box = RuntimeEnvironment.getApplication().getSharedPreferences("drafts-10001", 0);
        assertEquals(1, box.getAll().size());
        // a new process, whose unsent editor state (prefs "myApp") a publish elsewhere has since cleared
        MsgAddActivity.mDataList = new ArrayList<>();
        RuntimeEnvironment.getApplication().getSharedPreferences("myApp", 0).edit().clear().commit();

        feed.menuLL.getChildAt(1).performClick();
        MsgAddActivity again = Robolectric.buildActivity(MsgAddActivity.class, Circles.started(feed)).setup().get();
        assertEquals("还没想好怎么写", ((EditText) again.findViewById(R.id.mategroups_selectimg_edit)).getText().toString());
        // The restored picture plus the add cell give two cells.
        assertEquals(2, ((GridView) again.findViewById(R.id.gridview)).getAdapter().getCount());
        // Restoring takes the draft out of the box, leaving it empty.
        assertEquals(0, box.getAll().size());
    }

    /** The share target of that class for the intent, as the system's chooser offers it. */
    static Intent target(Intent send, Class<?> type) {
        // Matching the intent against the installed activities proves the manifest's filter
        // accepts it. setClass then makes the intent explicit so Robolectric builds exactly that
        // class.
        boolean offered = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(send, 0).stream()
                .anyMatch(r -> r.activityInfo.name.equals(type.getName()));
        assertTrue(type + " not offered", offered);
        return send.setClass(RuntimeEnvironment.getApplication(), type);
    }

    /** Waits for the user's circles in the spinner and picks the one called name. */
    static void pickCircle(android.app.Activity publish, String name) {
        Spinner circles = publish.findViewById(R.id.spinner1);
        TextView send = publish.findViewById(R.id.mategroups_selectimg_send);
        // the first circle's checks are all answered before another is picked, so none answers after the pick's
        Looping.idleUntil(() -> circles.getAdapter() != null && circles.getAdapter().getCount() > 1 && send.isEnabled() && answered());
        // Selection is by quanName; if several match, the last one wins, and if none matches the
        // selection stays unchanged, so the wait below never succeeds.
        for (int i = 0; i < circles.getAdapter().getCount(); i++) {
            if (((MateGroupParser.Info) circles.getAdapter().getItem(i)).quanName.equals(name)) circles.setSelection(i);
        }
        // Done only when send is enabled again and the selected item is the named circle.
        Looping.idleUntil(() -> send.isEnabled() && ((MateGroupParser.Info) circles.getSelectedItem()).quanName.equals(name));
    }

    /** Whether the main-thread request queue has delivered every request it was given. */
    static boolean answered() {
        try {
            // Reads Volley's private mCurrentRequests set from the queue RequestManager returns
            // for true. Volley drops a request from this set when it finishes, so an empty set
            // means nothing is in flight.
            java.lang.reflect.Field current = com.android.volley.RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            java.util.Set<?> requests = (java.util.Set<?>) current.get(com.renvitro.app.core.net.RequestManager.getRequestQueue(true));
            // Volley guards this set with its own monitor, so it is read under the same lock.
            synchronized (requests) {
                return requests.isEmpty();
            }
        } catch (ReflectiveOperationException e) {
            // If the field cannot be read, the test fails rather than treating the queue as empty.
            throw new AssertionError(e);
        }
    }

    /** The circle's feed, opened by the action the code builds (course pages, notifications). */
    static ActivityController<GroupsMessage> feed(String quanId, String title) {
        // The implicit action carries groupId and title; setup runs the feed through create, start
        // and resume.
        Intent intent = new Intent("com.renvitro.imu.mategroup.enter").putExtra("groupId", quanId).putExtra("title", title);
        return Robolectric.buildActivity(GroupsMessage.class, intent).setup();
    }

    /** A JPEG in the phone's pictures. */
    static String picture(String name, int rgb) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name + ".jpg");
        // Each pixel is rgb plus its column, so every picture differs per column: for 0x3366cc,
        // column 3 is 0x3366cf. Different names and colours give uploads that can be told apart by
        // their bytes.
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) for (int y = 0; y < 30; y++) img.setRGB(x, y, rgb + x);
        ImageIO.write(img, "jpg", f);
        return f.getPath();
    }

    /** The grid's add cell, 从相册中选择, and the album screen's answer for these pictures. */
    static void addPictures(MsgAddActivity publish, String... paths) {
        GridView grid = publish.findViewById(R.id.gridview);
        // The add cell is the last grid cell, at count - 1; the popup's Photo entry then starts
        // the album screen.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        // pick's answer is delivered to the request the publish screen just started, with result
        // code 2.
        shadowOf(publish).receiveResult(Circles.started(publish), 2, pick(paths));
    }

    /** Picks the pictures in the album screen (ImageChooseActivity) and returns what it answers. */
    static Intent pick(String... paths) {
        ArrayList<ImageItem> album = new ArrayList<>();
        for (String p : paths) {
            ImageItem item = new ImageItem();
            item.sourcePath = p;
            album.add(item);
        }
        // The album screen gets the pictures as ImageItems, a limit of 9 and a bucket name.
        Intent in = new Intent().putExtra("image_list", album).putExtra("can_add_image_size", 9).putExtra("buck_name", "Camera");
        ImageChooseActivity choose = Robolectric.buildActivity(ImageChooseActivity.class, in).setup().get();
        // The album grid is the first child of mainFL.
        GridView grid = (GridView) ((android.view.ViewGroup) choose.mainFL).getChildAt(0);
        // Tapping positions 0 to n-1 selects every given picture in order.
        for (int i = 0; i < paths.length; i++) grid.performItemClick(null, i, i);
        // The confirm button in the menu bar makes the screen set the result returned here.
        choose.menuLL.getChildAt(0).findViewById(R.id.bt).performClick();
        return shadowOf(choose).getResultIntent();
    }

    /** The ticker of the app's notification, or null while none is shown: a background task posts it. */
    private static CharSequence ticker(NotificationManager nm) {
        // null is returned until the notification is posted; callers compare with the literal
        // first, so a null ticker just reads as not yet.
        android.app.Notification shown = shadowOf(nm).getNotification(NotificationUtil.ID);
        return shown == null ? null : shown.tickerText;
    }
}
