/*
 * Adapts the SDK base to a channel without its own accounts, where login succeeds at once with
 * fixed UIN and SESSION values of "0", and payment is handed to a pay activity in the context's
 * own package. checkOrder stores the order in a shared field, turns it plus role and app
 * properties into JSON, and starts that activity. Before the activity starts, it registers a
 * receiver once; the receiver maps result broadcasts onto order statuses and reports each through
 * checkOrderDone. Each step is logged as a small JSON object. exit unregisters the receiver, so
 * the next checkOrder registers a new one.
 */
package com.netease.ntunisdk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class Sdkallysdk extends SdkBase {

    private static final String CHANNEL = "allysdk";
    private static final String TAG = "UniSDK allysdk";
    private static final String VERSION = "1.2.1";

    /**
     * Shared by checkOrder, buildPayParamsJson and the receiver; the receiver always updates
     * whichever order was stored last. It is set before the receiver is first registered, so it is
     * not null when a broadcast arrives.
     */
    private OrderInfo mOrder; // 标记当前的充值订单
    /**
     * Null until the first checkOrder that builds parameters, and null again after exit.
     */
    private BroadcastReceiver mPayCallbackBroadcastReceiver;

    public Sdkallysdk(Context ctx) {
        super(ctx);
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        setPropInt("INNER_MODE_NO_PAY", 1);
    }

    @Override
    public void init(OnFinishInitListener initListener) {
        // There is no channel setup, so initialisation reports code 0 immediately.
        initListener.finishInit(0);
    }

    @Override
    public void openManager() {
        // do nothing
    }

    @Override
    public void upLoadUserInfo() {
        // do nothing
    }

    @Override
    public void login() {
        // 无渠道账号, 直接以固定的 UIN/SESSION 登录成功
        setPropStr("UIN", "0");
        setPropStr("SESSION", "0");

        setLoginStat(1);

        loginDone(0);
    }

    @Override
    public void logout() {
        // do nothing
    }


    @Override
    public String getLoginSession() {
        // Before login this returns the literal "not_login", not an empty string.
        return hasLogin() ? getPropStr("SESSION") : "not_login";
    }


    @Override
    public String getLoginUid() {
        return hasLogin() ? getPropStr("UIN") : "";
    }


    @Override
    public void checkOrder(OrderInfo order) {
        UniSdkUtils.d(TAG, "checkOrder >>> " + order.toString());
        // Must be stored before buildPayParamsJson, which reads every order field from mOrder.
        mOrder = order;

        String payParams = buildPayParamsJson();
        UniSdkUtils.d(TAG, "payParams : " + payParams);
        // A null result from the JSON builder's exception path also lands here: the order fails
        // with status 3 at once and no activity is started.
        if (TextUtils.isEmpty(payParams)) {
            mOrder.setOrderStatus(3);
            mOrder.setOrderErrReason("pay params error");
            saveClientLog(mOrder, "func", "buildPayParamsJson", "step", "checkOrderDone", "unisdk_code",
                    mOrder.getOrderStatus() + "");
            checkOrderDone(mOrder);
        } else {
            // Registered before the activity launches so that an early result broadcast is not
            // lost.
            registerPayCallbackReceiver();
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(myCtx, "com.netease.unisdk.ally.pay.AllyPayActivity"));
            intent.putExtra("ally_pay_params", payParams);
            HookManager.startActivity(myCtx, intent);
        }

        // Runs in both branches, logging either the full parameter JSON or a note that it was
        // empty.
        saveClientLog(order, "func", "checkOrder", "step", "Check_start", "raw_msg",
                TextUtils.isEmpty(payParams) ? "payParamsJson is empty" : payParams);
    }


    private void registerPayCallbackReceiver() {
        // One receiver serves every later order until exit clears it.
        if (mPayCallbackBroadcastReceiver != null) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.netease.unisdk.ally.pay.cb.act");
        mPayCallbackBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                UniSdkUtils.d(TAG, "pay callback onReceive");
                if (intent == null)
                    return;
                String type = intent.getStringExtra("act_type");
                UniSdkUtils.d(TAG, "type : " + type);

                // Status mapping: "onPaySuccess" gives 2, "onPayFailure" with msg "cancel" gives
                // 11, any other failure gives 3, and "onPaying" gives 1. Other types are ignored.
                // Because "onPaying" also calls checkOrderDone, one order can be reported more
                // than once.
                if ("onPaySuccess".equals(type)) {
                    mOrder.setOrderStatus(2);
                    saveClientLog(mOrder, "func", "onPaySuccess", "step", "checkOrderDone", "unisdk_code",
                            mOrder.getOrderStatus() + "");
                    checkOrderDone(mOrder);
                } else if ("onPayFailure".equals(type)) {
                    String msg = intent.getStringExtra("msg");
                    if ("cancel".equals(msg)) {
                        mOrder.setOrderStatus(11);
                    } else {
                        mOrder.setOrderStatus(3);
                    }
                    mOrder.setOrderErrReason(msg);
                    saveClientLog(mOrder, "func", "onPayFailure", "step", "checkOrderDone", "unisdk_code",
                            mOrder.getOrderStatus() + "", "raw_msg", msg);
                    checkOrderDone(mOrder);
                } else if ("onPaying".equals(type)) {
                    mOrder.setOrderStatus(1);
                    saveClientLog(mOrder, "func", "onPaying", "step", "checkOrderDone", "unisdk_code",
                            mOrder.getOrderStatus() + "");
                    checkOrderDone(mOrder);
                }
            }
        };
        // From API 33 a flag can be passed, and RECEIVER_NOT_EXPORTED stops broadcasts from other
        // apps from reaching this receiver. Older versions lack that overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            myCtx.registerReceiver(mPayCallbackBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            myCtx.registerReceiver(mPayCallbackBroadcastReceiver, intentFilter);
        }
    }

    private void saveClientLog(OrderInfo order, String ... args) {
        JSONObject ext = new JSONObject();
        try {
            // Arguments are read as key/value pairs, and an odd trailing key is dropped. For
            // example, ("func","a","step"): i=0 puts func=a, then i=2 fails 2<2. putOpt skips null
            // values, such as a missing failure msg.
            if (args != null && 1 < args.length) {
                for (int i = 0; i < args.length - 1; i += 2) {
                    ext.putOpt(args[i], args[i + 1]);
                }
            }
            // Any failure while building or saving the log is only warned about, so logging cannot
            // interrupt the order flow.
            super.saveClientLog(order, ext.toString());
        } catch (Throwable e) {
            UniSdkUtils.w(TAG, e.getMessage());
        }
    }


    private String buildPayParamsJson() {
        try {
            JSONObject payParamsJson = new JSONObject();

            payParamsJson.put("debug", UniSdkUtils.isDebug);
            // 订单号
            payParamsJson.put("orderId", mOrder.getOrderId());
            // 订单金额
            DecimalFormat df = new DecimalFormat("0.00");
            UniSdkUtils.d(TAG , "orderPrice : " + df.format(mOrder.getProductCurrentPrice()));
            payParamsJson.put("orderPrice", df.format(mOrder.getProductCurrentPrice()));
            // 支付币种
            String orderCurrency = mOrder.getOrderCurrency();
            // The key is spelled "orderCurreny" as the receiving side reads it. A null or empty
            // currency falls back to "CNY".
            payParamsJson.put("orderCurreny", TextUtils.isEmpty(orderCurrency) ? "CNY" : orderCurrency);
            // 商品ID
            payParamsJson.put("productId", mOrder.getProductId());
            // 商品名称
            payParamsJson.put("productName", mOrder.getProductName());
            // 商品数量
            payParamsJson.put("productCount", mOrder.getCount());
            // 游戏角色所在服务器编号
            payParamsJson.put("serverId", SdkMgr.getInst().getPropStr("USERINFO_HOSTID"));
            // 游戏角色ID
            payParamsJson.put("roleId", SdkMgr.getInst().getPropStr("USERINFO_UID"));
            // 游戏角色名称
            payParamsJson.put("roleName", SdkMgr.getInst().getPropStr("USERINFO_NAME"));
            // 游戏方支付结果通知的url
            payParamsJson.put("notifyUrl", getPropStr("PAY_CB_URL"));
            // 透传参数, 取订单号
            payParamsJson.put("reserved", mOrder.getOrderId());

            JSONObject extraJson = new JSONObject();
            // The app key is sent twice, nested under extra as channel_appid and again at top
            // level as appKey.
            extraJson.put("channel_appid", SdkMgr.getInst().getPropStr("APP_KEY"));
            payParamsJson.put("extra", extraJson);

            payParamsJson.put("uid", SdkMgr.getInst().getPropStr("UIN"));
            payParamsJson.put("token", SdkMgr.getInst().getPropStr("SESSION"));
            payParamsJson.put("appChannel", getPropStr("APP_CHANNEL"));
            payParamsJson.put("sdkVersion", VERSION);
            payParamsJson.put("deviceid", SdkMgr.getInst().getUdid());
            payParamsJson.put("host", getPropStr("DOMAIN"));
            payParamsJson.put("appId", getPropStr("APPID"));
            payParamsJson.put("appKey", getPropStr("APP_KEY"));
            return payParamsJson.toString();
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "buildPayParamsJson Exception : " + e.getMessage());
            return null;
        }
    }

    @Override
    public void exit() {
        // Setting the field to null after unregistering lets a later checkOrder register again
        // rather than reuse a dead receiver.
        if (mPayCallbackBroadcastReceiver != null) {
            UniSdkUtils.d(TAG , "pay unregisterReceiver");
            myCtx.unregisterReceiver(mPayCallbackBroadcastReceiver);
            mPayCallbackBroadcastReceiver = null;
        }
        super.exit();
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }


    @Override
    protected String getUniSDKVersion() {
        // The same VERSION constant is reported here, by getSDKVersion, and as sdkVersion in the
        // pay parameters.
        return VERSION;
    }


    @Override
    public String getSDKVersion() {
        return VERSION;
    }


}
