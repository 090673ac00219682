/*
 * Shared steps for the feature tests: they drive real activities under Robolectric by typing into
 * views, clicking and waiting on the main looper, and they seed or read the in-memory store behind
 * TestServer directly. login and meTab put the app into the logged-in state the other steps rely
 * on. follow fetches the campus page over HTTP and replays one of its links through ActionManager,
 * and next chains screens by building whatever activity the previous screen started. Every store
 * access holds the store's monitor, and record hands back a deep copy, so later server writes
 * don't change what a test asserts on.
 */
package com.renvitro.app.core.features;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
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
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shared steps of the features tests: login as the user does it, links of the campus page, the store. */
final class Features {
    /**
     * Only static helpers; the class is never instantiated.
     */
    private Features() {
    }

    /** The main screen as the launcher leaves it, then a login through LoginActivity as a seeded user. */
    static ImuMainActivity login(String user, String password) {
        // The main activity is built first and the looper idled, so its startup work has run
        // before LoginActivity opens. The caller keeps using this main activity after login.
        ImuMainActivity main = Robolectric.buildActivity(ImuMainActivity.class).setup().get();
        idle();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et1)).setText(user);
        ((EditText) login.findViewById(R.id.et2)).setText(password);
        login.findViewById(R.id.btn1).performClick();
        // LoginActivity finishes once the login has gone through, so its isFinishing is the signal
        // to stop waiting, with 30000 as the bound handed to Looping.idleUntil.
        Looping.idleUntil(login::isFinishing, 30000);
        return main;
    }

    /** Logged in as zhangwei, the main screen on its Me tab with the balance loaded. */
    static ImuMainActivity meTab() {
        // One of the seeded users; several tests assert on this user's data under id 10001.
        ImuMainActivity main = login("zhangwei", "123456");
        // tv4 switches the main screen to the Me tab, which starts loading the balance.
        main.findViewById(R.id.tv4).performClick();
        // pb is checked for null because it is only found once the Me tab's layout is in place; it
        // turning GONE means the balance answer has arrived.
        Looping.idleUntil(() -> main.findViewById(R.id.pb) != null && main.findViewById(R.id.pb).getVisibility() == View.GONE);
        return main;
    }

    /** Taps the campus page's link called title as WebFragment does (ActionManager); the started intent, resolved by the manifest. */
    static Intent follow(String title) throws Exception {
        String page;
        // The page is fetched for the current Config.SP_ID, so a test that changes the tenant
        // first gets that tenant's links.
        try (InputStream in = new URL(Config.MAIN_PAGE + Config.SP_ID).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Captures the href of an anchor whose text is exactly title. Pattern.quote makes regex
        // characters in a title match literally. For example, <a href="a?b=1&amp;c=2">X</a> with
        // title X captures a?b=1&amp;c=2.
        Matcher m = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(title) + "</a>").matcher(page);
        // Only the first matching link is used.
        if (!m.find()) throw new AssertionError("no link " + title);
        // A plain Activity stands in as the context ActionManager starts from, so its shadow
        // records the intent that was started.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The HTML entity is turned back into &, so the captured example becomes a?b=1&c=2 before
        // it is wrapped in an Action.
        ActionManager.getInstance(host).start(new Action(m.group(1).replace("&amp;", "&")));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull("nothing started for " + title, intent);
        // The intent is resolved against the manifest, which fails the test if no activity claims
        // it.
        ResolveInfo target = host.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity for " + intent.getAction(), target);
        // Setting the resolved class makes the intent explicit, so the caller can pass it to
        // Robolectric.buildActivity with its extras intact.
        return intent.setClassName(host, target.activityInfo.name);
    }

    /** Starts the activity the given one started last (explicit intent). */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // Takes the earliest started intent not yet taken, so successive calls on the same
        // activity return successive screens.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        // setup runs the activity through create, start and resume with the started intent as its
        // own.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The test's own credit: a wallet for the user with this pay password and balance. */
    static void wallet(String userId, String payPassword, long coin) {
        // Seeds a wallet for userId under the store's lock, the same lock record takes.
        Store store = TestServer.store();
        synchronized (store) {
            JsonObject w = store.find("wallets", "userId", userId);
            // A missing wallet is created with zero money. An existing one keeps its other fields,
            // and only payPassword and coin are overwritten below.
            if (w == null) {
                store.list("wallets").add(w = new JsonObject());
                w.addProperty("userId", userId);
                w.addProperty("money", 0L);
                w.addProperty("gmtCreated", "2014-09-01 08:00:00");
                w.addProperty("gmtModified", "2014-09-01 08:00:00");
            }
            // The pay password is stored as its MD5 hex, the same form SettingsTest expects after
            // a wallet is opened through the app.
            w.addProperty("payPassword", md5(payPassword));
            w.addProperty("coin", coin);
        }
    }

    /**
     * Returns a deep copy of the first record whose field equals value, or null if there is none.
     * The copy is taken under the lock, so the caller holds a snapshot.
     */
    static JsonObject record(String collection, String field, Object value) {
        Store store = TestServer.store();
        synchronized (store) {
            JsonObject r = store.find(collection, field, value);
            return r == null ? null : r.deepCopy();
        }
    }

    /**
     * The user must already have a wallet: otherwise record returns null and this throws a
     * NullPointerException.
     */
    static long coin(String userId) {
        return record("wallets", "userId", userId).get("coin").getAsLong();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            // Each digest byte is written as two lowercase hex digits, giving 32 characters for
            // the 16-byte MD5.
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            // The checked exceptions of MessageDigest are rethrown unchecked, so callers need no
            // throws clause.
            throw new IllegalStateException(e);
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The texts a row of the list shows, joined by "|". */
    static String row(AdapterView<?> list, int position) {
        StringBuilder sb = new StringBuilder();
        // Passing null as convertView makes the adapter build a fresh row, so the texts reflect
        // the adapter's current data rather than a recycled view.
        texts(list.getAdapter().getView(position, null, (ViewGroup) list), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        // Only visible TextViews count, taken depth-first in child order, with "|" before every
        // text except the first. For example, a row showing "A", a hidden "B", then "C" gives
        // "A|C". Buttons are TextViews too, so their labels are included.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) sb.append(sb.length() > 0 ? "|" : "").append(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    /** The text of the QR code an image view shows. */
    static String decode(ImageView view) throws Exception {
        // The view must hold a BitmapDrawable; any other drawable fails this cast.
        Bitmap qr = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // The stride equals the width, so the pixels are packed row after row with no gaps.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // HybridBinarizer turns the luminance into black and white before decoding, and the reader
        // throws if no code is found.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
    }

    static void idle() {
        // Runs what is queued on the main looper once; unlike Looping.idleUntil, it waits for no
        // condition.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
