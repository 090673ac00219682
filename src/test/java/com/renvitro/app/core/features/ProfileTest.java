/*
 * Feature tests for the Me tab and the screens it opens: profile data, another user's profile, the
 * QR card, orders, VIP packages and logout, plus how the share callback resolves. Each test seeds
 * the store where it needs to, logs in through Features, clicks from screen to screen and checks
 * both the texts shown and the records on the server. The order test reuses TradeTest's order
 * screen and placeOrder, so it depends on those helpers' extras and timing.
 */
package com.renvitro.app.core.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.renvitro.app.core.activity.ImuMainActivity;
import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.im.chat.ChatActivity;
import com.renvitro.app.core.activity.setting.OtherMyQRCode;
import com.renvitro.app.core.activity.setting.OtherOrder;
import com.renvitro.app.core.activity.setting.OtherPersonalData;
import com.renvitro.app.core.activity.setting.OtherPersonalData_OthersShow;
import com.renvitro.app.core.activity.setting.OtherVIP;
import com.renvitro.app.core.activity.setting.OtherVIPDetail;
import com.renvitro.app.core.activity.trade.AccountActivity;
import com.renvitro.app.core.activity.trade.OrderActivity;
import com.renvitro.app.core.activity.wxapi.WXEntryActivity;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.testing.ImuTestRunner;
import com.renvitro.app.testing.Looping;
import com.renvitro.app.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(ImuTestRunner.class)
public class ProfileTest {
    /** The Me tab after login shows the user's name, number and U-coin balance; the U-coin row opens the wallet; logout ends the session. */
    @Test
    public void meTabShowsNameAndBalance() {
        // The wallet is seeded before meTab, so the balance request the Me tab makes already finds
        // 250 coins.
        Features.wallet("10001", "pay123", 250);
        ImuMainActivity main = Features.meTab();
        assertEquals("张伟", Features.text(main, R.id.other_txt_name));
        assertEquals("20140001", Features.text(main, R.id.other_txt_accountNum));
        assertEquals("250", Features.text(main, R.id.U_total));
        main.findViewById(R.id.rel_U).performClick();
        // This only checks that the U-coin row started AccountActivity and builds it; the test
        // goes on with the main screen.
        Features.next(main, AccountActivity.class);
        main.findViewById(R.id.img_login_off).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper is idled so the logout handling has run before isLanding is checked.
        Features.idle();
        assertFalse(Service.getInstance().isLanding());
    }

    /** A new nickname is stored on the server and shown again the next time the screen opens. */
    @Test
    public void nicknameIsStoredAndShownAgain() {
        ImuMainActivity main = Features.meTab();
        main.findViewById(R.id.rel_personal_data).performClick();
        OtherPersonalData data = Features.next(main, OtherPersonalData.class).get();
        data.findViewById(R.id.other_personal_data_nickname_content).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.other_personal_data_setting_modify_personal_data_txt)).setText("小伟");
        dialog.findViewById(R.id.other_personal_data_setting_modify_personal_data_button_confirm).performClick();
        ((ViewGroup) data.findViewById(R.id.return_ll2)).getChildAt(0).performClick();
        Looping.idleUntil(() -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The server's user record must hold the new nickname, not just the screen.
        assertEquals("小伟", Features.record("users", "id", "10001").get("nickName").getAsString());
        // A fresh instance with no extras, so the text it shows can't come from the one that was
        // edited.
        OtherPersonalData again = Robolectric.buildActivity(OtherPersonalData.class).setup().get();
        assertEquals("小伟", Features.text(again, R.id.other_personal_data_nickname_content_text));
    }

    /** Another user's profile comes from the server; a friend can be sent a message. */
    @Test
    public void friendsProfileLeadsToChat() {
        Features.login("zhangwei", "123456");
        // The userId extra selects whose profile is loaded.
        OtherPersonalData_OthersShow show = Robolectric.buildActivity(OtherPersonalData_OthersShow.class,
                new Intent().putExtra("userId", "10002")).setup().get();
        // The id field is filled from the server's answer, so its value shows the load has
        // finished before the nickname is checked.
        Looping.idleUntil(() -> "20140002".equals(Features.text(show, R.id.other_personal_data_others_userid_content_text)));
        assertEquals("娜娜-李娜", Features.text(show, R.id.other_personal_data_others_nickname_content_text));
        show.findViewById(R.id.other_personal_data_others_send_rel).performClick();
        // Only the started intent's component is checked; the chat screen itself is never built.
        Intent chat = shadowOf(show).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
    }

    /** The QR card holds the user's search action. */
    @Test
    public void qrCardHoldsSearchAction() throws Exception {
        ImuMainActivity main = Features.meTab();
        main.findViewById(R.id.rel_MyQR).performClick();
        OtherMyQRCode card = Features.next(main, OtherMyQRCode.class).get();
        // The QR code must carry the search action for user id 10001.
        assertEquals("imu://im/search$userId=10001", Features.decode(card.findViewById(R.id.other_myqr_qrview)));
        assertEquals("张伟", Features.text(card, R.id.other_myqrcode_name));
    }

    /** An unpaid order is listed in My orders and paid from there. */
    @Test
    public void unpaidOrderPaidFromMyOrders() {
        Features.wallet("10001", "pay123", 100);
        ImuMainActivity main = Features.meTab();
        // An order for 40 is placed through TradeTest's helpers and stays unpaid until it is paid
        // here.
        String orderId = TradeTest.placeOrder(TradeTest.orderScreen(40));
        main.findViewById(R.id.rel_order).performClick();
        OtherOrder orders = Features.next(main, OtherOrder.class).get();
        ListView list = orders.findViewById(R.id.other_order_listview);
        // The test waits for more than two rows and then inspects position 1, where the new order
        // is expected.
        Looping.idleUntil(() -> list.getAdapter().getCount() > 2);
        assertEquals("未支付", Features.text(list.getAdapter().getView(1, null, list), R.id.other_order_detail_list_meta_status));
        // Clicking the unpaid row opens the pay dialog.
        list.performItemClick(null, 1, 0);
        Dialog pay = ShadowDialog.getLatestDialog();
        ((EditText) pay.findViewById(R.id.et1)).setText("pay123");
        pay.findViewById(R.id.btn1).performClick();
        Looping.idleUntil(() -> "交易成功".equals(Features.text(list.getAdapter().getView(1, null, list), R.id.other_order_detail_list_meta_status)));
        // An order status of "1" is paid; TradeTest shows "2" for a placed, unpaid order.
        assertEquals("1", Features.record("orders", "id", orderId).get("orderStatus").getAsString());
        // 100 seeded coins minus the 40 paid leaves 60.
        assertEquals(60, Features.coin("10001"));
    }

    /** A refused first page of My orders replaces the loading overlay with a retry. */
    @Test
    public void refusedOrdersOfferRetry() {
        Features.login("zhangwei", "123456");
        JsonArray sessions = TestServer.store().list("sessions");
        while (sessions.size() > 0) sessions.remove(0);
        OtherOrder orders = Robolectric.buildActivity(OtherOrder.class).setup().get();
        Looping.idleUntil(() -> "未登录".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, page_tv1 shows the retry text in place of the loading overlay.
        assertEquals("获取数据失败，点击重试", Features.text(orders, R.id.page_tv1));
    }

    /** The chat app starts the share/sign-in callback by the name it derives from the package; it opens the callback, which closes. */
    @Test
    public void shareCallbackUnderPackageName() throws Exception {
        // An explicit intent naming the callback activity under another package's name, as the
        // chat app would derive it.
        Intent fromHost = new Intent().setClassName("com.renvitro.app.scut", "com.renvitro.app.scut.wxapi.WXEntryActivity");
        // It must resolve to an activity-alias in the manifest; targetActivity holds the class the
        // alias points to.
        ActivityInfo callback = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(fromHost, 0).activityInfo;
        // The activity is built by the class name found through the alias, with the same intent.
        Activity screen = Robolectric.buildActivity(Class.forName(callback.targetActivity).asSubclass(Activity.class), fromHost).setup().get();
        // The callback is expected to be a WXEntryActivity that finishes during setup.
        assertTrue(screen instanceof WXEntryActivity && screen.isFinishing());
    }

    /** The VIP icon leads to the packages, a package's detail and its order. */
    @Test
    public void vipPackageLeadsToOrder() {
        ImuMainActivity main = Features.meTab();
        main.findViewById(R.id.other_img_vip).performClick();
        OtherVIP vip = Features.next(main, OtherVIP.class).get();
        ListView list = vip.findViewById(R.id.other_order_listview);
        // Position 1 of the package list opens a package's detail.
        list.performItemClick(null, 1, 0);
        OtherVIPDetail detail = Features.next(vip, OtherVIPDetail.class).get();
        String title = Features.text(detail, R.id.other_vip_detail_title);
        detail.findViewById(R.id.other_vip_detail_buy).performClick();
        OrderActivity order = Features.next(detail, OrderActivity.class).get();
        assertTrue(!order.isFinishing());
        // The package title on the detail screen is carried over to the order screen's R1.
        assertEquals(title, Features.text(order, R.id.R1));
    }
}
