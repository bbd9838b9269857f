/*
 * Reads the order from the intent's JSON extra, shows role, product and price, and lets the player
 * pick a pay method. Confirming creates the order on the server off the UI thread and hands it to
 * WeixinPay or AliPay. The order id and a query flag go into AllyPayStaticVars, so that when the
 * player comes back, onResume asks the server for the order's status. Each result, including a
 * cancel confirmed after Back, is sent through PayResBroadcastSender and ends the activity.
 */
package com.netease.unisdk.ally.pay;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.unisdk.ally.pay.biz.AllyPayStaticVars;
import com.netease.unisdk.ally.pay.biz.AllyServer;
import com.netease.unisdk.ally.pay.biz.Const;
import com.netease.unisdk.ally.pay.biz.IPay;
import com.netease.unisdk.ally.pay.biz.IPayBack;
import com.netease.unisdk.ally.pay.biz.Order;
import com.netease.unisdk.ally.pay.biz.PayParams;
import com.netease.unisdk.ally.pay.biz.PayResBroadcastSender;
import com.netease.unisdk.ally.pay.ui.ConfirmDialog;
import com.netease.unisdk.ally.pay.ui.PayMethodsViewContainer;
import com.netease.unisdk.ally.pay.utils.ClassUtil;
import com.netease.unisdk.ally.pay.utils.L;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The cashier: shows the order from "ally_pay_params", creates it on the server with the chosen
 * method and hands it to that method's IPay; every outcome goes back as a broadcast.
 */
public class AllyPayActivity extends Activity implements IPayBack {
    private static final String TAG = "AllyPayActivity";
    /**
     * Null only when the extra could not be parsed; the activity then finishes at once.
     */
    private PayParams mPayParams;
    private PayMethodsViewContainer mPayMethods;
    private PayResBroadcastSender mSender;
    /**
     * The IPay chosen at confirm; null until an order is created, and destroyed with the activity.
     */
    private IPay mPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSender = new PayResBroadcastSender(this);
        // On unreadable params, the failure is broadcast and the activity finishes before any view
        // is set.
        mPayParams = parsePayParams(getIntent().getStringExtra("ally_pay_params"));
        if (mPayParams == null) {
            onPayFailure("pay params error");
            return;
        }
        // The layout follows the orientation the device has at creation time.
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        setContentView(landscape ? R.layout.ally_pay_act_landscape : R.layout.ally_pay_act);
        ((TextView) findViewById(R.id.user_name_tv)).setText(getString(R.string.ally_b_user_name, mPayParams.roleName));
        ((TextView) findViewById(R.id.product_name_tv)).setText(getString(R.string.ally_b_product_name, mPayParams.productName));
        ((TextView) findViewById(R.id.price_tv)).setText(getString(R.string.ally_b_order_price, mPayParams.orderPrice, mPayParams.orderCurreny));
        mPayMethods = (PayMethodsViewContainer) findViewById(R.id.pay_methods_view_container);
        mPayMethods.init();
        findViewById(R.id.ally_b_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.confirm_pay_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    /**
     * Returns null when the JSON cannot be read.
     */
    private static PayParams parsePayParams(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // Debug logging follows the params' own debug flag and is set before the other fields
            // are read.
            L.setDebug(obj.optBoolean("debug"));
            PayParams params = new PayParams();
            params.extra = obj.optJSONObject("extra");
            params.uid = obj.optString("uid");
            params.token = obj.optString("token");
            params.roleId = obj.optString("roleId");
            params.serverId = obj.optString("serverId");
            params.roleName = obj.optString("roleName");
            params.productId = obj.optString("productId");
            params.productName = obj.optString("productName");
            params.productCount = obj.optInt("productCount");
            params.orderPrice = obj.optString("orderPrice");
            params.orderCurreny = obj.optString("orderCurreny");
            params.notifyUrl = obj.optString("notifyUrl");
            params.sdkVersion = obj.optString("sdkVersion");
            params.appChannel = obj.optString("appChannel");
            params.appKey = obj.optString("appKey");
            params.appId = obj.optString("appId");
            params.reserved = obj.optString("reserved");
            params.orderId = obj.optString("orderId");
            params.host = obj.optString("host");
            params.deviceid = obj.optString("deviceid");
            return params;
        } catch (Exception e) {
            L.e(TAG, "parsePayParams: " + e.getMessage());
            return null;
        }
    }

    /**
     * The order is created off the UI thread; the player sees the order as paying meanwhile.
     */
    private void confirm() {
        // The method is read on the UI thread before the worker starts.
        final String method = mPayMethods.getSelectedMethod();
        // The paying state is broadcast at once, before the server has answered.
        mSender.onPaying();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Network call on the worker thread; the resulting Order is handed back to the UI
                // thread for pay.
                final Order order = new AllyServer(mPayParams).createOrder(method, Const.PAY_MODE_H5);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pay(method, order);
                    }
                });
            }
        }).start();
    }

    private void pay(String method, Order order) {
        // Any code other than 1 ends the payment with the server's message.
        if (order.code != 1) {
            onPayFailure(order.msg);
            return;
        }
        // Any method other than the WeChat constant goes to AliPay.
        String payClass = Const.PAY_METHOD_WEIXINPAY.equals(method) ? WeixinPay.class.getName() : AliPay.class.getName();
        mPay = (IPay) ClassUtil.newInstance(payClass);
        // Set before the IPay starts, so the onResume after the player's return knows which order
        // to query.
        AllyPayStaticVars.orderId = order.orderId;
        AllyPayStaticVars.needQueryOrder = true;
        mPay.pay(this, order, this);
    }

    /**
     * Back from the pay page: the server says whether the order was paid.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Both a pending query and a recorded leave time are needed. AliPay sets the time only
        // after the pay page has opened, so a resume before that queries nothing.
        if (!AllyPayStaticVars.needQueryOrder || AllyPayStaticVars.leavePayActTime == 0) {
            return;
        }
        // Cleared before the query starts, so a second resume does not query the same order again.
        AllyPayStaticVars.needQueryOrder = false;
        final String orderId = AllyPayStaticVars.orderId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONArray orders = new AllyServer(mPayParams).queryOrder(orderId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first order in the answer is read. Status "paid" means success;
                        // anything else, including an empty array, is a failure.
                        JSONObject first = orders == null ? null : orders.optJSONObject(0);
                        if (first != null && "paid".equals(first.optString("status"))) {
                            onPaySuccess();
                        } else {
                            onPayFailure(orders == null ? "query order failed" : "order not paid");
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; only confirming in the dialog reports a cancel.
        new ConfirmDialog(this).show(new ConfirmDialog.OnBackListener() {
            @Override
            public void onBack() {
                onPayFailure("cancel");
            }
        });
    }

    @Override
    public void onPaySuccess() {
        mSender.onPaySuccess();
        finish();
    }

    @Override
    public void onPayFailure(String message) {
        // Every failure, cancel included, ends the cashier after its broadcast.
        mSender.onPayFailure(message);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mPay != null) {
            mPay.destroy();
        }
        // Resets the shared pay state held in AllyPayStaticVars.
        AllyPayStaticVars.clear();
        super.onDestroy();
    }
}
