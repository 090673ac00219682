package com.renvitro.app.core.im;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvitro.app.core.activity.ImuMainActivity;
import com.renvitro.app.core.activity.LoginActivity;
import com.renvitro.app.core.activity.setting.ProfileFragment;
import com.renvitro.app.core.androidpn.client.XmppService;
import com.renvitro.app.core.androidpn.utils.FriendsHelp;
import com.renvitro.app.core.androidpn.utils.GroupsHelp;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.im.chat.ChatActivity;
import com.renvitro.app.core.im.common.ImNet;
import com.renvitro.app.core.im.contact.ContactActivity;
import com.renvitro.app.core.net.Cookies;
import com.renvitro.app.core.net.NetRequest;
import com.renvitro.app.core.utils.DESEncrypt;
import com.renvitro.app.core.utils.PreferencesHelper;
import com.renvitro.app.scut.R;
import com.renvitro.app.testing.Looping;
import com.renvitro.app.testing.TestServer;
import com.renvitro.app.testing.Started;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared steps of the IM tests: a fresh process, logging in and out as the user does, the started service. */
final class Im {
    /** The IM's per-process singletons (their contexts and open databases belong to one application). */
    private static final String[] SINGLETONS = {"androidpn.client.ServiceManager", "androidpn.utils.FriendsHelp",
            "androidpn.utils.GroupsHelp", "androidpn.utils.GroupInfoHelp", "androidpn.utils.MsgSettingHelp",
            "androidpn.utils.VoiceChatUtil", "androidpn.utils.XmppTool", "im.common.ImNet", "im.common.MsgManager",
            "im.common.ReceiverRegister", "im.chat.ViewFactory", "im.db.MessagesDB", "im.db.NewsDB", "im.db.MsgMarkDB", "im.db.MsgSettingDB",
            "im.db.ContactsDB", "im.db.GroupsDB", "im.db.GroupInfoDB", "im.db.GroupMembersDB"};

    private Im() {
    }

    /** Drops the singletons a previous test's application left, as a new process starts without them. */
    static void freshProcess() {
        try {
            for (String name : SINGLETONS) {
                Class<?> c = Class.forName("com.renvitro.app.core." + name);
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive() && f.getType() != String.class) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
            Field helpers = Class.forName("com.renvitro.app.core.im.db.MessagesDB").getDeclaredField("helpers");
            helpers.setAccessible(true);
            ((Map<?, ?>) helpers.get(null)).clear();
            Field groupId = Class.forName("com.renvitro.app.core.androidpn.utils.GroupInfoHelp").getDeclaredField("groupId");
            groupId.setAccessible(true);
            groupId.setLong(null, -1);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Service.imId = -1;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Logs in through LoginActivity as the user does (the main screen has set the cookie store up before); returns once
     * the session is saved, the contacts (friends, service accounts, the groups the server has) are synced and every
     * answer the sync asked for has been delivered.
     */
    static void login(String user, String password) {
        Cookies.init(app(), Config.DOMAIN_PORT);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et1)).setText(user);
        ((EditText) login.findViewById(R.id.et2)).setText(password);
        login.findViewById(R.id.btn1).performClick();
        runUntil(() -> login.isFinishing() && shadowOf(app()).peekNextStartedService() != null);
        FriendsHelp friends = FriendsHelp.getInstance(app());
        long groups;
        synchronized (TestServer.store()) {
            groups = TestServer.store().where("groupRelations", "userId", Service.imId).stream().filter(r -> r.get("isDeleted").getAsInt() == 0).count();
        }
        runUntil(() -> friends.getFriendList().stream().anyMatch(f -> f.getFriendType() == 3) && !friends.getFriendsIgnoreSp().isEmpty()
                && GroupsHelp.getInstance(app()).getGroupList().size() == groups && Looping.delivered());
    }

    /** The contacts screen as the main screen's contacts button opens it, once the friend list it asks for is delivered. */
    static ContactActivity contacts() {
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
        runUntil(Looping::delivered);
        return contacts;
    }

    /** The app's main screen. */
    static ImuMainActivity main() {
        return Robolectric.buildActivity(ImuMainActivity.class).setup().get();
    }

    /** Logs out as ProfileFragment does; returns when the stored session is gone. */
    static void logout() {
        ProfileFragment.Logout(app());
        runUntil(() -> new PreferencesHelper(app(), "login_info").getString("sid", "").isEmpty());
        while (shadowOf(app()).getNextStartedService() != null) {
            // the old session's service starts are done with
        }
    }

    /** Runs the IM service the app last asked to start (as the system would), with the phone permission granted. */
    static XmppService startService() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent i;
        do {
            i = shadowOf(app()).getNextStartedService();
            if (i == null) throw new AssertionError("the IM service was not started");
        } while (i.getComponent() == null || !i.getComponent().getClassName().equals(XmppService.class.getName()));
        return Robolectric.buildService(XmppService.class, i).create().startCommand(0, 1).get();
    }

    /** Opens the chat with a friend (chatType 1) or a group (7) as the app's entries do. */
    static ActivityController<ChatActivity> chat(long id, int chatType) {
        Intent i = new Intent(app(), ChatActivity.class).putExtra("friendId", id).putExtra("chatType", chatType);
        return Robolectric.buildActivity(ChatActivity.class, i).setup();
    }

    /**
     * Another phone of a seeded user: logs in to the stand-in and sends user's text to a friend (chatType 1) or a group
     * (7) with the app's own signed form posts, while this app runs as someone else.
     */
    static void otherPhoneSends(String user, String password, long fromId, long to, int chatType, String text) {
        Map<String, String> login = new HashMap<>(Map.of("loginName", user, "password", DESEncrypt.encrypt(password, "YOUR_DES_KEY"),
                "device", "other-phone-" + user, "deviceType", "android"));
        String sid = post(null, Config.SERVER_IP + "/webapp/Login.html", login).get("sid").getAsString();
        Map<String, String> msg = new HashMap<>(Map.of("fromId", "" + fromId, "fromName", user, "contentType", "1",
                "content", "{\"text\":\"" + text + "\"}", "title", "", chatType == 7 ? "groupId" : "toId", "" + to));
        post(sid, chatType == 7 ? ImNet.SEND_GROUP_MSG : ImNet.SEND_MSG, msg);
    }

    private static JsonObject post(String sid, String url, Map<String, String> params) {
        JsonObject[] reply = new JsonObject[1];
        new NetRequest().finishRequsetLocalTime(new HashMap<>(params), signed -> {
            try {
                StringBuilder form = new StringBuilder();
                for (Object e : signed.entrySet()) {
                    Map.Entry<?, ?> kv = (Map.Entry<?, ?>) e;
                    form.append(form.length() == 0 ? "" : "&").append(kv.getKey()).append('=')
                            .append(URLEncoder.encode(String.valueOf(kv.getValue()), "UTF-8"));
                }
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                if (sid != null) c.setRequestProperty("Cookie", "sid=" + sid);
                c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
                reply[0] = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        return reply[0];
    }

    /** What a photo picker hands back: the "uri" extra of a small JPEG file. */
    static Intent photo(String name) {
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return new Intent().putExtra("uri", Uri.fromFile(file).toString());
    }

    /** Whether the upload store holds the file an app's picture or voice url names (quality suffix left out). */
    static boolean uploaded(String url) {
        String path = url.replaceAll("!.*", "");
        synchronized (TestServer.store()) {
            return TestServer.store().files().keySet().stream().anyMatch(p -> p.endsWith(path));
        }
    }

    /** Taps the view of the activity that shows text (or the clickable view around it). */
    static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) throw new AssertionError("no view shows " + text);
        View v = found.get(0);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    /** Gives the app's background work a moment (half a second, and a second of its clock) to finish. */
    static void settle() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Lets the main looper and its clock run (100 ms a step) until the condition holds; fails after 60 s. */
    static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within 60 s");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a list shows, one string a row (its visible texts joined by spaces), as its adapter builds the rows. */
    static List<String> rows(AbsListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) == null) continue;
            StringBuilder sb = new StringBuilder();
            texts(a.getView(i, null, list), sb);
            rows.add(sb.toString().trim());
        }
        return rows;
    }

    /** The row whose texts start with title, or "" when there is none. */
    static String row(AbsListView list, String title) {
        for (String r : rows(list)) {
            if (r.startsWith(title + " ")) return r;
        }
        return "";
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(' ').append(((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        return Started.next(from, type);
    }
}
