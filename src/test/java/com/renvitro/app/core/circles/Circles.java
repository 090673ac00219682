package com.renvitro.app.core.circles;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvitro.app.core.activity.ImuMainActivity;
import com.renvitro.app.core.activity.LoginActivity;
import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.types.Action;
import com.renvitro.app.core.types.ActionManager;
import com.renvitro.app.testing.Looping;
import com.renvitro.app.testing.TestServer;
import com.renvitro.standin.Store;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What the circles tests share: logging in as the user does, the discover page's links, rows on screen, the store. */
final class Circles {
    private Circles() {
    }

    /** Starts the main screen, then logs in through LoginActivity: zhangwei (10001), lina (10002), wangfang (10003, password wf2014). */
    static void login(String user, String password) {
        Robolectric.buildActivity(ImuMainActivity.class).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et1)).setText(user);
        ((EditText) login.findViewById(R.id.et2)).setText(password);
        login.findViewById(R.id.btn1).performClick();
        Looping.idleUntil(login::isFinishing);
    }

    /** Taps the discover page's link called title as WebFragment does (ActionManager); the intent, resolved by the manifest. */
    static Intent follow(String title) throws Exception {
        String page;
        try (InputStream in = new URL(Config.DISCOVER_PAGE + Config.SP_ID).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher m = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(title) + "</a>").matcher(page);
        if (!m.find()) throw new AssertionError("no link " + title);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActionManager.getInstance(host).start(new Action(m.group(1).replace("&amp;", "&")));
        return resolve(host, shadowOf(host).getNextStartedActivity());
    }

    /** The intent with the component the manifest gives its action. */
    static Intent resolve(Activity host, Intent intent) {
        assertNotNull("nothing started", intent);
        ResolveInfo target = host.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity for " + intent.getAction(), target);
        return intent.setClassName(host, target.activityInfo.name);
    }

    /** The intent the activity started last. */
    static Intent started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    /** The texts the list's rows show (headers too), one string per row, joined by "|". */
    static List<String> rows(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder sb = new StringBuilder();
            texts(list.getAdapter().getView(i, null, (ViewGroup) list), sb);
            out.add(sb.toString());
        }
        return out;
    }

    /** The text of row i, or "" while the list holds fewer rows (its answer has not filled it yet). */
    static String row(AdapterView<?> list, int i) {
        List<String> rows = rows(list);
        return i < rows.size() ? rows.get(i) : "";
    }

    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        texts(v, sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(sb.length() > 0 ? "|" : "").append(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    /** Long-presses row position of the list (the activity's context menu for it) and picks the item called title. */
    static void contextMenu(Activity a, AdapterView<?> list, int position, String title) {
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, list.getAdapter().getItemId(position));
        RoboMenu menu = new RoboMenu(a);
        ContextMenu context = (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(), new Class<?>[] {ContextMenu.class},
                (p, m, args) -> m.getDeclaringClass() == ContextMenu.class ? p : m.invoke(menu, args));
        a.onCreateContextMenu(context, list, info);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            titles.add(item.getTitle().toString());
            if (title.equals(item.getTitle().toString())) {
                a.onContextItemSelected((MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[] {MenuItem.class},
                        (p, m, args) -> m.getName().equals("getMenuInfo") ? info : m.invoke(item, args)));
                return;
            }
        }
        throw new AssertionError("no " + title + " in " + titles);
    }

    /** Copies of the records of a stand-in collection whose field equals value. */
    static List<JsonObject> records(String collection, String field, Object value) {
        Store store = TestServer.store();
        synchronized (store) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : store.where(collection, field, value)) out.add(o.deepCopy());
            return out;
        }
    }
}
