package com.renvitro.app.core.spine;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.renvitro.app.core.activity.ImuMainActivity;
import com.renvitro.app.core.activity.LoginActivity;
import com.renvitro.app.core.activity.R;
import com.renvitro.app.testing.Looping;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Shared steps of the spine tests: the main screen as the launcher leaves it, and a login as a user does it. */
final class Spine {
    static final String USER = "zhangwei";
    static final String PASSWORD = "123456";

    private Spine() {
    }

    /** The last main screen built, to pause it under the login screen and resume it after. */
    private static ActivityController<ImuMainActivity> main;

    static ImuMainActivity mainScreen() {
        main = Robolectric.buildActivity(ImuMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main.get();
    }

    /** The login screen the main screen opens for a tab that needs login (the "me" tab). */
    static LoginActivity openLogin(ImuMainActivity main) {
        main.findViewById(R.id.ll4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Spine.main.pause();
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Types the account and password and presses the login button. */
    static LoginActivity submit(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.et1)).setText(user);
        ((EditText) login.findViewById(R.id.et2)).setText(password);
        login.findViewById(R.id.btn1).performClick();
        return login;
    }

    /** Logs in from the main screen as the seeded user; returns when the login screen has closed and the main screen is back. */
    static LoginActivity login(ImuMainActivity main) {
        LoginActivity login = submit(openLogin(main), USER, PASSWORD);
        Looping.idleUntil(login::isFinishing);
        Spine.main.resume();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** The HTML the web view of a tab page shows last. */
    static String shownHtml(WebView web) {
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** A click on a link of a web page: what the page's WebViewClient is told. */
    static void clickLink(WebView web, String url) {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
