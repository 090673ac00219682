/*
 * Drives LoginActivity through the shared Spine steps against the TestServer store, which supplies
 * the seeded sessions and users. The tests cover a successful login and a restart that rebuilds
 * it, three refused logins (wrong password, empty field, request signed with another secret), the
 * null-reply path of ImuResponse, the help dialog, and registration followed by a login with the
 * new account. Some tests overwrite the static Config.SP_ID and Config.APP_SECRET. The fields
 * capture both values when JUnit creates the instance for each test, and the @After method writes
 * them back.
 */
package com.renvitro.app.core.spine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvitro.app.core.ImuApplication;
import com.renvitro.app.core.activity.ImuMainActivity;
import com.renvitro.app.core.activity.LoginActivity;
import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.RegisterActivity;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.parser.LoginParser;
import com.renvitro.app.testing.ImuTestRunner;
import com.renvitro.app.testing.Looping;
import com.renvitro.app.testing.TestServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login (and its failures) and register. */
@RunWith(ImuTestRunner.class)
public class LoginTest {
    /**
     * Captured when JUnit builds the instance for the current test, before its body runs, so this
     * is the value in force before any test overwrites it.
     */
    private final String spId = Config.SP_ID;
    private final String secret = Config.APP_SECRET;

    /**
     * Runs after every test, passing or failing, so a test's change to the static Config fields
     * does not reach the tests that run later.
     */
    @After
    public void restoreConfig() {
        Config.SP_ID = spId;
        Config.APP_SECRET = secret;
    }

    @Test
    public void loginShowsTheUserOnTheMeTabAndTheSessionSurvivesARestart() {
        // Spine.login clicks the ll4 tab, submits USER and PASSWORD on the opened login screen,
        // waits for that screen to finish, then resumes and idles the main screen.
        ImuMainActivity main = Spine.mainScreen();
        LoginActivity login = Spine.login(main);
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        // The main screen reads this result code to learn that the login screen closed after a
        // successful login.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The server's session row for the seeded user id 10001 supplies the expected sid, so
        // client and server must agree on the same session.
        JsonObject session = TestServer.store().find("sessions", "userId", "10001");
        assertEquals(session.get("sid").getAsString(), Service.getInstance().getSid());
        // Flushes the main looper so the me tab has applied the logged-in user's name before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("张伟", ((TextView) main.findViewById(R.id.other_txt_name)).getText().toString());

        // a new process: nothing in memory, the saved login re-logs in silently with the same session
        Service.getInstance().setLanding(false);
        // Removing gmtLogin from the stored session turns it into a marker: only a new login call
        // by the client can set it again, and the check further down waits for it.
        Service.getInstance().setSid(null);
        session.remove("gmtLogin");
        ((ImuApplication) RuntimeEnvironment.getApplication()).onCreate();
        // Checked right after onCreate with no idling, so the landing flag and sid are restored
        // synchronously from the saved login.
        assertTrue(Service.getInstance().isLanding());
        assertEquals(session.get("sid").getAsString(), Service.getInstance().getSid());
        Looping.idleUntil(() -> session.has("gmtLogin"));
        // Exactly one session row for the user: the silent re-login reused the existing session
        // instead of opening a second one.
        assertEquals(1, TestServer.store().where("sessions", "userId", "10001").size());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        // "654321" is not Spine.PASSWORD ("123456"), so the server refuses, and its message is
        // shown as the toast.
        LoginActivity login = Spine.submit(Spine.openLogin(Spine.mainScreen()), Spine.USER, "654321");
        Looping.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the screen stays open, the user is not logged in, and the login button
        // is enabled for another try.
        assertFalse(login.isFinishing());
        assertFalse(Service.getInstance().isLanding());
        assertTrue(login.findViewById(R.id.btn1).isEnabled());
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyRequest() {
        LoginActivity login = Spine.submit(Spine.openLogin(Spine.mainScreen()), Spine.USER, "");
        // Read immediately after the click with no idling, so the empty-field check runs
        // synchronously, before any network call.
        assertEquals("用户名和密码不能为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.btn1).isEnabled());
        // No session exists in the store, confirming that nothing reached the server.
        assertTrue(TestServer.store().list("sessions").isEmpty());
    }

    @Test
    public void requestsSignedWithAnotherSecretAreRefused() {
        LoginActivity login = Spine.openLogin(Spine.mainScreen());
        // Changed after the login screen is open and before the submit, so the login request is
        // signed with the wrong secret; @After restores the real one.
        Config.APP_SECRET = "not-the-secret";
        Spine.submit(login, Spine.USER, Spine.PASSWORD);
        Looping.idleUntil(() -> "签名错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Service.getInstance().isLanding());
        assertTrue(TestServer.store().list("sessions").isEmpty());
    }

    @Test
    public void anEmptyReplyEndsTheRequestWithoutACallback() {
        // A one-element array lets the anonymous subclass append to it, because a captured local
        // must be effectively final.
        final String[] calls = {""};
        new ImuResponse<LoginParser>(RuntimeEnvironment.getApplication()) {
            @Override
            public void onImuResponseSuccess(LoginParser parser) {
                calls[0] += "success ";
            }

            @Override
            public void onImuResponseFail(LoginParser parser) {
                calls[0] += "fail ";
            }

            @Override
            public void onResponseFinally() {
                calls[0] += "finally";
            }
        }.onResponse(null);
        // Only "finally" was appended: a null reply calls neither onImuResponseSuccess nor
        // onImuResponseFail, but it still calls onResponseFinally.
        assertEquals("finally", calls[0]);
    }

    @Test
    public void forgetPasswordShowsHelpWithoutLoggingIn() {
        LoginActivity login = Spine.openLogin(Spine.mainScreen());
        // The tv3 link opens a dialog whose tv1 shows the login_help string resource; the user
        // stays logged out and on the login screen.
        login.findViewById(R.id.tv3).performClick();
        TextView help = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv1);
        assertEquals(login.getString(R.string.login_help), help.getText().toString());
        assertFalse(Service.getInstance().isLanding());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerSendsTheFormAndTheNewAccountLogsIn() {
        // The register flow runs with Config.SP_ID overwritten to "124207"; @After puts the
        // previous value back.
        Config.SP_ID = "124207";
        LoginActivity login = Spine.openLogin(Spine.mainScreen());
        login.findViewById(R.id.register_bt).performClick();
        // The intent captured from the register_bt click is used to build RegisterActivity, so the
        // activity gets whatever extras LoginActivity put in it.
        Intent intent = shadowOf(login).getNextStartedActivity();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        // Matched by index to values: telephone, company, duty, name and password.
        int[] ids = {R.id.et_telephone, R.id.et_company, R.id.et_duty, R.id.et_name, R.id.et_pwd};
        String[] values = {"13800138000", "示范中学", "教师", "liming", "abc123"};
        for (int i = 0; i < ids.length; i++) ((EditText) register.findViewById(ids[i])).setText(values[i]);
        register.findViewById(R.id.bt_submit).performClick();
        // The register screen finishing marks the registration as complete.
        Looping.idleUntil(register::isFinishing);
        // The new user is found by the phone number. Its username comes from the name field and
        // its school from the company field.
        JsonObject user = TestServer.store().userByLogin("13800138000");
        assertEquals("liming", user.get("username").getAsString());
        assertEquals("示范中学", user.get("school").getAsString());

        // A fresh LoginActivity without a starting intent logs in with the new account's name and
        // password; the login succeeds once a session exists for the new user's id.
        Spine.submit(Robolectric.buildActivity(LoginActivity.class).setup().get(), "liming", "abc123");
        Looping.idleUntil(() -> Service.getInstance().isLanding());
        assertNotNull(TestServer.store().find("sessions", "userId", user.get("id").getAsString()));
    }

    @Test
    public void registerRefusesAWrongPhoneNumberAndTheLinkOpensTheRegisterPage() {
        LoginActivity login = Spine.openLogin(Spine.mainScreen());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        int[] ids = {R.id.et_telephone, R.id.et_company, R.id.et_duty, R.id.et_name, R.id.et_pwd};
        // "12345" has only five digits, so the phone format check refuses it synchronously: the
        // toast shows, the screen stays open, and no user is stored.
        String[] values = {"12345", "示范中学", "教师", "liming", "abc123"};
        for (int i = 0; i < ids.length; i++) ((EditText) register.findViewById(ids[i])).setText(values[i]);
        register.findViewById(R.id.bt_submit).performClick();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        assertEquals(null, TestServer.store().userByLogin("liming"));

        // The tv1 link opens the register web page. It starts an intent with the BrowserActivity
        // action built from IMU_ACTION_PRE, carrying REGISTER_URL as its "url" extra.
        login.findViewById(R.id.tv1).performClick();
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Config.IMU_ACTION_PRE + ".activity.other.BrowserActivity", browser.getAction());
        assertEquals(Config.REGISTER_URL, browser.getStringExtra("url"));
    }
}
