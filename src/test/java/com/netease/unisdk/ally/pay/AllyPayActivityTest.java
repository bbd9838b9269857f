/*
 * Pays an order through Sdkallysdk's cashier, AllyPayActivity, against a local AllyOrderServer
 * that holds the key for app 2001. checkOrder starts the cashier by Intent; the test builds that
 * activity from the Intent, picks a pay method and confirms. Server calls finish off the main
 * thread, so untilDone sleeps and drains the main looper until the order reaches status 2, 3 or
 * 11. Results are read from the OrderInfo and SdkMgr.heard; tearDown stops the server only if
 * startServer ran.
 */
package com.netease.unisdk.ally.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.netease.ntunisdk.Sdkallysdk;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.unisdk.ally.pay.ui.PayMethodsViewContainer;

import standin.AllyOrderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Sdkallysdk's pay through the cashier against the order server stand-in, started here. */
@RunWith(RobolectricTestRunner.class)
public class AllyPayActivityTest {
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    private final AllyOrderServer server = new AllyOrderServer();
    /**
     * Stays null until startServer runs; tearDown checks it.
     */
    private String host;
    private Sdkallysdk ally;
    private OrderInfo order;
    private ActivityController<AllyPayActivity> cashier;

    private void startServer() throws Exception {
        // This key must match APP_KEY, or the server answers bad sign.
        server.key("2001", "ally-key");
        host = "127.0.0.1:" + server.start(0);
    }

    @Before
    public void setUp() {
        SdkMgr.heard.clear();
        ally = new Sdkallysdk(game);
        ally.setPropStr("APPID", "2001");
        ally.setPropStr("APP_KEY", "ally-key");
        ally.login();
        SdkMgr.heard.clear();
        order = new OrderInfo();
        order.setOrderId("o-7");
        order.setProductName("60 gems");
        order.setProductCurrentPrice(6);
    }

    @After
    public void tearDown() {
        if (host != null) {
            server.stop();
        }
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the checkout until the game hears the order's end (or a while has passed). */
    private void untilDone() throws Exception {
        // Stops at status 2 (paid), 3 (failed) or 11 (cancelled), as the tests assert, or after
        // 200 rounds of 25 ms, about 5 seconds.
        for (int i = 0; i < 200 && order.getOrderStatus() != 2 && order.getOrderStatus() != 3 && order.getOrderStatus() != 11; i++) {
            Thread.sleep(25);
            idle();
        }
    }

    private AllyPayActivity open() {
        // DOMAIN is set right before checkOrder, so the cashier uses the current host, even after
        // the server stops.
        ally.setPropStr("DOMAIN", host);
        ally.checkOrder(order);
        Intent intent = shadowOf(game.getApplication()).getNextStartedActivity();
        // The cashier is built from the Intent checkOrder started, so it gets the pay params in
        // its extras.
        cashier = Robolectric.buildActivity(AllyPayActivity.class, intent).setup();
        return cashier.get();
    }

    private void confirm(String method) throws Exception {
        AllyPayActivity activity = cashier.get();
        PayMethodsViewContainer methods = activity.findViewById(R.id.pay_methods_view_container);
        // Child 1 is weixinpay and child 0 alipay.
        methods.getChildAt("weixinpay".equals(method) ? 1 : 0).performClick();
        assertEquals(method, methods.getSelectedMethod());
        activity.findViewById(R.id.confirm_pay_btn).performClick();
        idle();
    }

    @Test
    public void cashierShowsTheOrder() throws Exception {
        startServer();
        AllyPayActivity activity = open();
        assertEquals(activity.getString(R.string.ally_b_product_name, "60 gems"),
                ((TextView) activity.findViewById(R.id.product_name_tv)).getText().toString());
        assertEquals(activity.getString(R.string.ally_b_order_price, "6.00", "CNY"),
                ((TextView) activity.findViewById(R.id.price_tv)).getText().toString());
    }

    @Test
    public void weixinWithoutTheAppFails() throws Exception {
        startServer();
        open();
        confirm("weixinpay");
        // The game hears the order as paying while it is made.
        assertTrue(SdkMgr.heard.get(0), SdkMgr.heard.get(0).contains("status=1"));
        untilDone();
        assertEquals(3, order.getOrderStatus());
        // Robolectric has no Weixin app, so the order fails with this reason and the cashier
        // finishes.
        assertEquals("not install Weixin App", order.getOrderErrReason());
        assertTrue(cashier.get().isFinishing());
    }

    private void payByAlipayAndComeBack() throws Exception {
        open();
        confirm("alipay");
        // Waits up to 5 seconds for the pay page Intent.
        for (int i = 0; i < 200 && shadowOf(game.getApplication()).peekNextStartedActivity() == null; i++) {
            Thread.sleep(25);
            idle();
        }
        Intent page = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString(), page.getDataString().startsWith("https://" + host + "/pay/M"));
        // Pause, stop, restart and resume mimic returning from the pay page, after which the
        // cashier asks the server and the order ends.
        cashier.pause().stop().restart().resume();
        untilDone();
    }

    @Test
    public void alipayComesBackUnpaid() throws Exception {
        startServer();
        payByAlipayAndComeBack();
        assertEquals(3, order.getOrderStatus());
        assertEquals("order not paid", order.getOrderErrReason());
    }

    @Test
    public void alipayComesBackPaidWhenTheServerSaysSo() throws Exception {
        startServer();
        server.answerPaid();
        payByAlipayAndComeBack();
        assertEquals(2, order.getOrderStatus());
        // The cashier is destroyed at the end of the paid case.
        cashier.pause().stop().destroy();
    }

    @Test
    public void backAsksThenCancelsOrStays() throws Exception {
        startServer();
        AllyPayActivity activity = open();
        activity.onBackPressed();
        // Continue keeps the cashier open; back cancels with status 11 and reason cancel.
        ShadowDialog.getLatestDialog().findViewById(R.id.continue_btn).performClick();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.back_btn).performClick();
        idle();
        assertEquals(11, order.getOrderStatus());
        assertEquals("cancel", order.getOrderErrReason());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverFailuresReachTheGame() throws Exception {
        startServer();
        // A key that differs from the server's makes it answer bad sign.
        ally.setPropStr("APP_KEY", "wrong-key");
        open();
        confirm("alipay");
        untilDone();
        assertEquals(3, order.getOrderStatus());
        assertEquals("bad sign", order.getOrderErrReason());

        // With the server stopped and the status reset to 0 so untilDone waits again, the order
        // request gets no response.
        server.stop();
        order.setOrderStatus(0);
        open();
        confirm("alipay");
        untilDone();
        assertEquals("/createMatrixOrder no response", order.getOrderErrReason());
    }

    @Test
    public void brokenPayParamsFailAndExitStopsListening() throws Exception {
        ally.setPropStr("DOMAIN", "127.0.0.1:1");
        ally.checkOrder(order);
        // "{" is broken JSON, so the cashier fails with pay params error without reaching the
        // unused port-1 host.
        Intent intent = shadowOf(game.getApplication()).getNextStartedActivity().putExtra("ally_pay_params", "{");
        cashier = Robolectric.buildActivity(AllyPayActivity.class, intent).setup();
        idle();
        assertEquals(3, order.getOrderStatus());
        assertEquals("pay params error", order.getOrderErrReason());

        // After exit, a pay success broadcast no longer changes the order, which stays at 3.
        ally.exit();
        new com.netease.unisdk.ally.pay.biz.PayResBroadcastSender(game).onPaySuccess();
        idle();
        assertEquals(3, order.getOrderStatus());
    }
}
