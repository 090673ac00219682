package com.renvitro.app.core.campus;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.renvitro.app.core.activity.ImuMainActivity;
import com.renvitro.app.core.activity.LoginActivity;
import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.types.Action;
import com.renvitro.app.core.types.ActionManager;
import com.renvitro.app.testing.Looping;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What the campus tests share: logging in through LoginActivity, following a served page's link, reading rows. */
final class Campus {
    private Campus() {
    }

    /** Opens the main screen (the launcher's next screen) and logs in there as a seeded user. */
    static Activity login(String user, String password) {
        Activity main = Robolectric.buildActivity(ImuMainActivity.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et1)).setText(user);
        ((EditText) login.findViewById(R.id.et2)).setText(password);
        login.findViewById(R.id.btn1).performClick();
        await(login::isFinishing);
        return main;
    }

    /** Runs the main looper until condition holds (generous: background work shares the machine). */
    static void await(BooleanSupplier condition) {
        Looping.idleUntil(condition, 30000);
    }

    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Taps the link called title on the served page (MAIN_PAGE or DISCOVER_PAGE) the way WebFragment does
     * (ActionManager), and returns the intent it started, resolved through the manifest.
     */
    static Intent follow(Activity host, String page, String title) throws Exception {
        Matcher m = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(title) + "</a>").matcher(get(page));
        if (!m.find()) throw new AssertionError("no link " + title + " on " + page);
        ActionManager.getInstance(host).start(new Action(m.group(1).replace("&amp;", "&")));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull("nothing started for " + title, intent);
        ResolveInfo target = host.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity for " + intent.getAction(), target);
        return intent.setClassName(host, target.activityInfo.name);
    }

    /** The texts a row of the list shows, joined by "|". */
    static String row(AdapterView<?> list, int position) {
        StringBuilder sb = new StringBuilder();
        texts(list.getAdapter().getView(position, null, (ViewGroup) list), sb);
        return sb.toString();
    }

    /** The texts the view and its children show, joined by "|". */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        texts(v, sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) sb.append(sb.length() > 0 ? "|" : "").append(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, (ViewGroup) list), position, position);
    }
}
