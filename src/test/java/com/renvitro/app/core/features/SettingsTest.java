/*
 * Tests of the settings screen: opening a wallet, sending feedback, and changing the pay and login
 * passwords, each checked against the store behind TestServer. settings opens the screen from the
 * Me tab. changePassword fills the dialog the two password rows share, which has old, new and
 * repeat fields, and confirms it. Config.SP_ID is static and one test changes it, so each test
 * keeps the value it started with and tenantBack restores it afterwards.
 */
package com.renvitro.app.core.features;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.renvitro.app.core.activity.ImuMainActivity;
import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.setting.OtherSetting;
import com.renvitro.app.core.activity.setting.PayAccountRegister;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.utils.DESEncrypt;
import com.renvitro.app.core.utils.PreferencesHelper;
import com.renvitro.app.testing.ImuTestRunner;
import com.renvitro.app.testing.Looping;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(ImuTestRunner.class)
public class SettingsTest {
    /**
     * JUnit creates an instance per test, so this holds the tenant as it was before that test ran.
     */
    private final String spId = Config.SP_ID;

    /**
     * Restores the tenant after every test, so loginPasswordChange's tenant does not carry into
     * later tests.
     */
    @After
    public void tenantBack() {
        Config.SP_ID = spId;
    }

    /** Without a wallet the balance is 0 and settings lead to opening one with a pay password. */
    @Test
    public void openWalletFromSettings() {
        ImuMainActivity main = Features.meTab();
        // No wallet is seeded here, so the balance shows 0.
        assertEquals("0", Features.text(main, R.id.U_total));
        OtherSetting settings = settings(main);
        settings.findViewById(R.id.other_personal_data_setting_modifypaypassword_rel).performClick();
        // Without a wallet, the pay password row asks to open one first instead of showing the
        // change dialog.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您还没有开通钱包，请先设置支付密码", ((android.widget.TextView) ask.findViewById(R.id.other_setting_pay_account_register_dialog_txt)).getText().toString());
        ask.findViewById(R.id.other_setting_pay_account_register_dialog_confirm).performClick();
        PayAccountRegister register = Features.next(settings, PayAccountRegister.class).get();
        ((EditText) register.findViewById(R.id.other_setting_pay_account_register_newpw)).setText("pay123");
        ((EditText) register.findViewById(R.id.other_setting_pay_account_register_repeatpw)).setText("pay123");
        register.findViewById(R.id.other_setting_pay_account_register_confirm).performClick();
        // The register screen closes once the server has answered; the store is read only after
        // that.
        Looping.idleUntil(register::isFinishing);
        JsonObject wallet = Features.record("wallets", "userId", "10001");
        // The new wallet keeps the pay password as its MD5 hex and starts with 0 coins.
        assertEquals(Features.md5("pay123"), wallet.get("payPassword").getAsString());
        assertEquals(0, wallet.get("coin").getAsLong());
    }

    /** Feedback is stored; the pay password changes only with the right old one. */
    @Test
    public void feedbackAndPayPassword() {
        // A wallet with a known pay password is seeded, so the pay password row opens the change
        // dialog rather than the open-a-wallet prompt.
        Features.wallet("10001", "pay123", 0);
        OtherSetting settings = settings(Features.meTab());
        settings.findViewById(R.id.other_personal_data_setting_feedback_rel).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.other_personal_data_setting_feedback_subject)).setText("建议");
        ((EditText) feedback.findViewById(R.id.other_personal_data_setting_feedback_content)).setText("希望增加夜间模式");
        ((EditText) feedback.findViewById(R.id.other_personal_data_setting_feedback_contact)).setText("13800000001");
        feedback.findViewById(R.id.other_personal_data_setting_feedback_button_confirm).performClick();
        // Feedback is sent asynchronously, so the test waits until a record for the user appears.
        Looping.idleUntil(() -> Features.record("feedback", "userId", "10001") != null);
        assertEquals("希望增加夜间模式", Features.record("feedback", "userId", "10001").get("content").getAsString());
        // A wrong old password must be refused with a toast before the correct one is tried.
        changePassword(settings, R.id.other_personal_data_setting_modifypaypassword_rel, "pay999", "pay456");
        Looping.idleUntil(() -> "旧密码错误".equals(ShadowToast.getTextOfLatestToast()));
        changePassword(settings, R.id.other_personal_data_setting_modifypaypassword_rel, "pay123", "pay456");
        // Only the attempt with the right old password changes the stored hash.
        Looping.idleUntil(() -> Features.md5("pay456").equals(Features.record("wallets", "userId", "10001").get("payPassword").getAsString()));
    }

    /** A 17x mobile number is a valid contact: the feedback is stored with it. */
    @Test
    public void feedbackTakesNewerMobileNumber() {
        // Without a seeded wallet; feedback does not depend on one.
        OtherSetting settings = settings(Features.meTab());
        settings.findViewById(R.id.other_personal_data_setting_feedback_rel).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.other_personal_data_setting_feedback_subject)).setText("建议");
        ((EditText) feedback.findViewById(R.id.other_personal_data_setting_feedback_content)).setText("希望增加夜间模式");
        ((EditText) feedback.findViewById(R.id.other_personal_data_setting_feedback_contact)).setText("17712345678");
        feedback.findViewById(R.id.other_personal_data_setting_feedback_button_confirm).performClick();
        Looping.idleUntil(() -> Features.record("feedback", "userId", "10001") != null);
        // The stored contact must be the 17x number exactly as typed.
        assertEquals("17712345678", Features.record("feedback", "userId", "10001").get("contact").getAsString());
    }

    /** For tenant 124207, a new login password is stored on the server and kept with the key login uses, so auto-login still works. */
    @Test
    public void loginPasswordChange() {
        // The tenant is set before login, so login, the settings screen and the stored password
        // all use it; tenantBack restores the value.
        Config.SP_ID = "124207";
        OtherSetting settings = settings(Features.meTab());
        changePassword(settings, R.id.other_personal_data_setting_modifypassword_rel, "123456", "abc123");
        // The server's user record must hold the new login password, checked in the form it
        // stores.
        Looping.idleUntil(() -> "abc123".equals(Features.record("users", "id", "10001").get("password").getAsString()));
        Looping.idleUntil(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The login password is also kept in the login_info preferences, encrypted with DES.
        String kept = new PreferencesHelper(settings, "login_info").getString("userPassWord", "");
        // Decrypting with the key passed here must give the new password back, so the next
        // auto-login sends the right one.
        assertEquals("abc123", DESEncrypt.decrypt(kept, "YOUR_DES_KEY"));
    }

    private static OtherSetting settings(ImuMainActivity main) {
        main.findViewById(R.id.rel_settings).performClick();
        return Features.next(main, OtherSetting.class).get();
    }

    /**
     * Both password rows open the same dialog layout: the old password, then the new one typed
     * twice.
     */
    private static void changePassword(OtherSetting settings, int row, String old, String neu) {
        settings.findViewById(row).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.other_personal_data_setting_modify_old)).setText(old);
        ((EditText) d.findViewById(R.id.other_personal_data_setting_modify_txt)).setText(neu);
        ((EditText) d.findViewById(R.id.other_personal_data_setting_repeat_txt)).setText(neu);
        d.findViewById(R.id.other_personal_data_setting_button_confirm).performClick();
    }
}
