/*
 * Order and payment flows: buying from a product page, the order screen's checks on its extras and
 * count, paying with coins, the wallet, trade details and recharge. orderScreen builds
 * OrderActivity from extras, placeOrder presses order and returns the id the server gave, and pay
 * enters a password in PayDialog; ProfileTest reuses these three. The store records a placed order
 * with status "2" and a paid one with "1", and the tests compare coins against the seeded balance.
 */
package com.renvitro.app.core.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.trade.AccountActivity;
import com.renvitro.app.core.activity.trade.CommodityDetailActivity;
import com.renvitro.app.core.activity.trade.OrderActivity;
import com.renvitro.app.core.activity.trade.RechargeActivity;
import com.renvitro.app.core.activity.trade.RechargePayActivity;
import com.renvitro.app.core.activity.trade.TradeDetailActivity;
import com.renvitro.app.core.dialog.PayDialog;
import com.renvitro.app.testing.ImuTestRunner;
import com.renvitro.app.testing.Looping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(ImuTestRunner.class)
public class TradeTest {
    /** The product page's buy leads to an order; paying it with a credited balance leaves it paid and the balance lower. */
    @Test
    public void productOrderPaidWithCoins() throws Exception {
        // The balance is large enough that any product price leaves the payment accepted.
        Features.wallet("10001", "pay123", 200000);
        Features.login("zhangwei", "123456");
        // The product screen is started with the intent that following the campus page's product
        // link produces.
        CommodityDetailActivity product = Robolectric.buildActivity(CommodityDetailActivity.class, Features.follow("商品详情")).setup().get();
        // The shown price is scaled by 100 and rounded to whole coins; for example, "12.50" gives
        // 1250, which R4 must show and the payment must take.
        long price = Math.round(Double.parseDouble(Features.text(product, R.id.tv1)) * 100);
        product.findViewById(R.id.btn1).performClick();
        OrderActivity order = Features.next(product, OrderActivity.class).get();
        assertEquals(String.valueOf(price), Features.text(order, R.id.R4));
        String orderId = placeOrder(order);
        assertEquals("2", Features.record("orders", "id", orderId).get("orderStatus").getAsString());
        pay(order, "pay123");
        Looping.idleUntil(order::isFinishing);
        // A paid order closes with RESULT_OK_PAY.
        assertEquals(OrderActivity.RESULT_OK_PAY, shadowOf(order).getResultCode());
        assertEquals("1", Features.record("orders", "id", orderId).get("orderStatus").getAsString());
        // The balance drops by exactly the price worked out above.
        assertEquals(200000 - price, Features.coin("10001"));
    }

    /** Paying is refused with a wrong pay password or too few coins; cancelling leaves the order unpaid. */
    @Test
    public void payRefusals() {
        // 10 coins are fewer than the 30 the order costs, so the correct password still meets the
        // shortage refusal.
        Features.wallet("10001", "pay123", 10);
        Features.login("zhangwei", "123456");
        OrderActivity order = orderScreen(30);
        String orderId = placeOrder(order);
        // The wrong pay password is refused before the balance is considered.
        pay(order, "wrong1");
        Looping.idleUntil(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        pay(order, "pay123");
        Looping.idleUntil(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        // btn2 reopens the pay dialog, and that dialog's own btn2 cancels it.
        order.findViewById(R.id.btn2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        assertEquals("已取消支付", ShadowToast.getTextOfLatestToast());
        // A cancelled payment closes with RESULT_OK_NOPAY.
        assertEquals(OrderActivity.RESULT_OK_NOPAY, shadowOf(order).getResultCode());
        // The order stays unpaid ("2") and the coins stay at 10.
        assertEquals("2", Features.record("orders", "id", orderId).get("orderStatus").getAsString());
        assertEquals(10, Features.coin("10001"));
    }

    /** An order needs its product, title and price: without them the screen closes at once with RESULT_FAIL_PARM. */
    @Test
    public void orderWithoutParametersFails() {
        Features.login("zhangwei", "123456");
        // Only a title is given; the product and the price are missing.
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, new Intent().putExtra("title", "x")).setup().get();
        assertTrue(order.isFinishing());
        assertEquals(OrderActivity.RESULT_FAIL_PARM, shadowOf(order).getResultCode());
    }

    /** The caller's pay type is kept; an unknown order type falls back to 即时到帐. */
    @Test
    public void orderKeepsCallersPayType() {
        Features.login("zhangwei", "123456");
        // payType 2 must be kept as given, while orderType 9 is not a known type.
        Intent intent = new Intent().putExtra("destId", "g1").putExtra("title", "t").putExtra("price", 250L)
                .putExtra("payType", 2).putExtra("orderType", 9);
        int toasts = ShadowToast.shownToastCount();
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        assertEquals("现金账户", Features.text(order, R.id.R6));
        // The price extra 250 is shown divided by 100, as 2.5.
        assertEquals("2.5", Features.text(order, R.id.R2));
        assertEquals("即时到帐", Features.text(order, R.id.R5));
        Looping.idleUntil(() -> ShadowToast.shownToastCount() == toasts + 1); // the balance's answer: no wallet yet
    }

    /** A count too large for a number: + leaves it as typed and 下单 places no order. */
    @Test
    public void oversizedCountPlacesNoOrder() {
        Features.login("zhangwei", "123456");
        OrderActivity order = orderScreen(30);
        EditText count = order.findViewById(R.id.R3);
        // 3000000000 is larger than Integer.MAX_VALUE (2147483647), so it doesn't fit an int
        // count.
        count.setText("3000000000");
        order.findViewById(R.id.ib1).performClick();
        // Pressing + leaves an out-of-range count unchanged.
        assertEquals("3000000000", count.getText().toString());
        order.findViewById(R.id.btn1).performClick();
        assertEquals("购买数量错误", ShadowToast.getTextOfLatestToast());
    }

    /** The wallet (campus page link) shows the balance and what happened; the details list it too. */
    @Test
    public void walletShowsBalanceAndTrades() throws Exception {
        Features.wallet("10001", "pay123", 1000);
        Features.login("zhangwei", "123456");
        // 1000 coins minus the 30-coin order leaves 970, the balance awaited below, and the newest
        // trade row shows -30U.
        OrderActivity order = orderScreen(30);
        placeOrder(order);
        pay(order, "pay123");
        Looping.idleUntil(order::isFinishing);
        AccountActivity wallet = Robolectric.buildActivity(AccountActivity.class, Features.follow("我的钱包")).setup().get();
        ListView trades = wallet.findViewById(R.id.lv);
        Looping.idleUntil(() -> "970".equals(Features.text(wallet, R.id.tv1)));
        assertEquals("-30U", Features.text(trades.getAdapter().getView(0, null, trades), R.id.tv3));
        // btn1 of list row 1 opens the trade details.
        trades.getAdapter().getView(1, null, trades).findViewById(R.id.btn1).performClick();
        TradeDetailActivity details = Features.next(wallet, TradeDetailActivity.class).get();
        ListView list = details.findViewById(R.id.lv);
        // More than two rows means the details have loaded; row 1 is expected to name the paid
        // product.
        Looping.idleUntil(() -> list.getAdapter().getCount() > 2);
        assertEquals("测试商品", Features.text(list.getAdapter().getView(1, null, list), R.id.tv1));
    }

    /** Recharge makes an unpaid charge whose pay page answers unpaid; the balance stays as it was. */
    @Test
    public void rechargeLeavesBalanceUnchanged() throws Exception {
        Features.wallet("10001", "pay123", 0);
        Features.login("zhangwei", "123456");
        AccountActivity wallet = Robolectric.buildActivity(AccountActivity.class, Features.follow("我的钱包")).setup().get();
        wallet.findViewById(R.id.btn1).performClick();
        RechargeActivity recharge = Features.next(wallet, RechargeActivity.class).get();
        ListView combos = recharge.findViewById(R.id.lv);
        // The recharge screen waits until both recharge options have loaded.
        Looping.idleUntil(() -> combos.getAdapter().getCount() == 2);
        combos.performItemClick(null, 0, 0);
        RechargePayActivity pay = Features.next(recharge, RechargePayActivity.class).get();
        pay.findViewById(R.id.btn1).performClick();
        // The pay screen closes after starting the browser with the charge's pay page.
        Looping.idleUntil(pay::isFinishing);
        Intent browser = shadowOf(pay).getNextStartedActivity();
        assertEquals("com.renvitro.imu.activity.other.BrowserActivity", browser.getAction());
        try (InputStream in = new URL(browser.getStringExtra("url")).openStream()) {
            // The pay page fetched from the url extra must report the charge as unpaid.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("未支付"));
        }
        JsonObject charge = Features.record("charges", "userId", "10001");
        assertEquals("unpaid", charge.get("status").getAsString());
        // Recharging without paying leaves the seeded 0 coins unchanged.
        assertEquals(0, Features.coin("10001"));
    }

    /** The order screen as an imu:// link or a product page starts it. */
    static OrderActivity orderScreen(long price) {
        // The price is passed as the decimal string of the given number, and the product id under
        // "destid".
        Intent intent = new Intent().putExtra("destid", "g1").putExtra("title", "测试商品").putExtra("price", String.valueOf(price));
        return Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
    }

    /** Presses 下单; the order id the server gave. */
    static String placeOrder(OrderActivity order) {
        order.findViewById(R.id.btn1).performClick();
        // btn2 (pay) turns visible only once the server has answered, so the result intent holds
        // the new order's id by then.
        Looping.idleUntil(() -> order.findViewById(R.id.btn2).getVisibility() == View.VISIBLE);
        return shadowOf(order).getResultIntent().getStringExtra("orderId");
    }

    /** Presses 支付 and enters the pay password in the pay dialog. */
    static void pay(OrderActivity order, String password) {
        order.findViewById(R.id.btn2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The pay button must open a PayDialog, whose et1 and btn1 are the password field and its
        // confirm button.
        assertTrue(dialog instanceof PayDialog);
        ((EditText) dialog.findViewById(R.id.et1)).setText(password);
        dialog.findViewById(R.id.btn1).performClick();
    }

    /**
     * Delegates to Features.text for the tests of this class.
     */
    static String text(Activity a, int id) {
        return Features.text(a, id);
    }
}
