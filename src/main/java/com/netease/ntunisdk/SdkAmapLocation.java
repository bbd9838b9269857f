/*
 * Provides location-based services through an extension-call interface. Each JSON request passed
 * to extendFunc is queued on a worker-thread handler. The worker checks the method and tag, stores
 * the query options and extra parameters in fields, and then either answers from an earlier fix or
 * starts a one-shot AMap location alongside Android provider updates. The AMap callback posts its
 * fix back to the same worker queue, where it is cached and passed to doItDirectly; each handler
 * there acts only on its own methodId. Handlers build a body from the AMap fix, the newest
 * last-known Android fix, Wi-Fi data and user info, and then either reply at once through
 * extendFuncCall or post to the main-thread handler, which runs ConnectServTask against the
 * server. Permission checks come before any location start, and going to the background stops
 * locating and drops queued work.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;

import com.Stack;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.lbs.LocationReporter;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the AMap listener and the Android LocationListener, so one instance receives
 * both kinds of fix; the login, payment and account methods are empty because this channel only
 * serves location.
 */
public class SdkAmapLocation extends SdkBase implements AMapLocationListener, LocationListener {
    private static final String TAG = "UniSDK AmapLocation";
    private static final String SDK_VER = "6.2.0";
    private static final String CHANNEL = "amap_location";

    // extendFunc相关
    private static final String TAG_LBS = "lbs";//兼容tag方式
    /**
     * Dispatch helpers compare these ids ignoring case, while lookups in sMethodSet are
     * case-sensitive.
     */
    private static final String METHOD_GET_LOCATION = "getLocation";//获取位置
    private static final String METHOD_GET_NEARBY = "getNearby";//获取有效附近
    private static final String METHOD_GET_NEARBY_REQ = "getNearbyReqInfo";//获取附身份参
    private static final String METHOD_GET_REQ = "getReqInfo";//获取身份参
    private static final String METHOD_HAS_PERMISSION = "lbsAuthorization";//判断是否有位置权限

    /**
     * Known method ids. A request whose methodId is not in this set passes workerExtendFunc only
     * with tag "lbs", and such ids are then served by performOtherExtendMethod.
     */
    private static final Set<String> sMethodSet = new HashSet<>();
    static {
        sMethodSet.add(METHOD_GET_LOCATION);
        sMethodSet.add(METHOD_GET_NEARBY);
        sMethodSet.add(METHOD_GET_NEARBY_REQ);
        sMethodSet.add(METHOD_GET_REQ);
        sMethodSet.add(METHOD_HAS_PERMISSION);
    }

    private static final String SERV_API_VERSION = "v1";

    /**
     * Codes 0, 2, 4 and 5 are handled by WorkerHandler, and codes 6, 7 and 8 by MainHandler; a
     * code sent to the other handler hits its default branch and is dropped.
     */
    private static final int CODE_EXTEND_FUNC = 0;//extendFunc
    private static final int CODE_DIRECT_EXTEND = 2;//直接执行
    private static final int CODE_DIRECT_GET_NEARBY = 4;
    private static final int CODE_AFTER_LOCATION_RETURN = 5;//定位返回，触发回调
    private static final int CODE_GET_NEIGHBOUR = 6;//根据坐标查询附近
    private static final int CODE_REPORT_LOC = 7;//上报定位
    private static final int CODE_PERFORM_OTHER_METHOD = 8;//其他方法的实现
    //远程配置地址
    private static final String URL_TEST = "https://lbs-server.example:8000/";

    /**
     * Location permissions requested at runtime; getRuntimePermissions narrows this list to the
     * ones the manifest declares.
     */
    private static final String[] needPermissions = {
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
    };

    /**
     * Upper-case substrings matched against the joined device identifiers in isBlackListDeivces.
     * On a match, Android provider updates are not requested and last-known fixes are read only
     * from the network provider.
     */
    private static final String[] DEVICE_BLACK_LIST = {
            "GIONEE"
    };

    //请求权限
    private static final int CODE_REQ_PERMISSION = Math.abs(TAG.hashCode()) % 65535;
    /**
     * Lazily filled by getRuntimePermissions and kept for the life of the instance; null until the
     * first call.
     */
    private String[] runtimePermissions = null;//运行时权限

    /**
     * A single worker looper handles both request parsing and location results, so a fix and the
     * request waiting for it are handled in order and never run at the same time.
     */
    private Handler mWorkerHandler;
    /**
     * Runs on the main looper and is the place where each ConnectServTask is created and executed.
     */
    private Handler mMainHandler;

    /**
     * Null until init creates the client, and null again after destroyLocation; startLocation and
     * stopLocation do nothing while it is null.
     */
    private AMapLocationClient locationClient = null;

    //位置管理类 辅助gps或基站查询
    private LocationManager androidLocationManager;

    /**
     * Method waiting for the next AMap fix, with empty meaning none. workerExtendFunc sets it
     * before starting a location, and it is cleared once answered by doAfterLocationReturn or by a
     * path that skips locating.
     */
    private String mCachedMethodId = "";
    /**
     * Latest AMap result, possibly null. A request that arrives during a location run is answered
     * from this value after a short delay.
     */
    private AMapLocation mCachedLocation = null;
    //获取附近用
    private AMapLocation mPreNearbyLocation = null;

    /**
     * True from startLocation until stopLocation. While set, a second start is ignored and new
     * requests are answered from mCachedLocation instead of starting another fix.
     */
    private boolean mInProcess = false;
    /**
     * The "gameid" of the last request, or null; getMyInnerGameId falls back to configured ids
     * when it is empty.
     */
    private String mCachedGameId = null;

    /**
     * Filled by readOtherParams for each request and cleared by ConnectServTask after its first
     * use, so a second task built from the same request sees none of these values.
     */
    private final Map<String, Object> mOtherParams = new HashMap<>();
    private final Map<String, Object> mOtherQueryParams = new HashMap<>();

    /**
     * Nearby query options from the last request; optInt gives 0 for a missing key, and
     * getNearbyQueryParam leaves out any value that prints as "0".
     */
    private int mDistance;
    private int mPeriod;
    private int mLimit;
    /**
     * A non-zero cursor marks a paging request, which reuses mPreNearbyLocation instead of taking
     * a new fix.
     */
    private int mCursor;
    private String mServerId;

    /**
     * Set once in init from the device identifiers.
     */
    private boolean mInBlackList = false;
    /**
     * Set by sdkOnStop and cleared by sdkOnResume; while true, WorkerHandler drops every message.
     */
    private boolean mInBackground = false;

    /**
     * Zero means not read yet. If the package lookup fails it stays 0, so the next call tries
     * again.
     */
    private int mTargetSdkVersion = 0;

    /**
     * True only when the AMap client was built without an exception; extendFunc refuses all
     * requests while it is false.
     */
    private boolean inited = false;

    //工作线程处理
    static class WorkerHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep the instance alive; if it has been
         * collected, the message is logged and dropped.
         */
        private final WeakReference<SdkAmapLocation> mRef;

        WorkerHandler(Looper looper, SdkAmapLocation inst) {
            super(looper);
            mRef = new WeakReference<>(inst);
        }

        @Override
        public void handleMessage(Message msg) {
            SdkAmapLocation instance = mRef.get();
            if (null == instance) {
                UniSdkUtils.e(TAG, "null inst");
                return;
            }

            // The check applies to every message, including location results and delayed retries,
            // so nothing is answered while in the background; mCachedMethodId stays set.
            if (instance.mInBackground) {
                UniSdkUtils.w(TAG, "app not in foreground, lbs function will not work");
                return;
            }

            switch (msg.what) {
                case CODE_EXTEND_FUNC:
                    instance.workerExtendFunc((String) msg.obj);
                    break;
                case CODE_DIRECT_EXTEND:
                    // Answers with whatever mCachedLocation holds when the delayed message runs,
                    // which may be null or an older fix.
                    instance.doItDirectly(instance.mCachedLocation, (String)msg.obj);
                    break;
                case CODE_DIRECT_GET_NEARBY:
                    // Paging request: reuses the location from the previous nearby query.
                    instance.doItDirectly(instance.mPreNearbyLocation, (String)msg.obj);
                    break;
                case CODE_AFTER_LOCATION_RETURN:
                    instance.doAfterLocationReturn((AMapLocation) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    static class MainHandler extends Handler {
        private final WeakReference<SdkAmapLocation> mRef;

        MainHandler(Looper looper, SdkAmapLocation inst) {
            super(looper);
            mRef = new WeakReference<>(inst);
        }
        @Override
        public void handleMessage(Message msg) {
            final SdkAmapLocation instance = mRef.get();
            if (null == instance) {
                UniSdkUtils.e(TAG, "null inst");
                return;
            }
            switch (msg.what) {
                case CODE_PERFORM_OTHER_METHOD:
                    JSONObject params = (JSONObject) msg.obj;
                    String methodId = params.optString("methodId");
                    new ConnectServTask(instance, instance.getReqUrl() + "/" + methodId, methodId).execute(params);
                    break;
                case CODE_GET_NEIGHBOUR:
                    JSONObject jo = (JSONObject) msg.obj;
                    // With distance 500, limit 20 and the other options 0, the URL becomes
                    // ".../v1/neighbor?distance=500&limit=20"; ConnectServTask then adds gameid
                    // and coordinates.
                    new ConnectServTask(instance, instance.getReqUrl() + "/neighbor" + instance.getNearbyQueryParam(), METHOD_GET_NEARBY).execute(jo);
                    break;
                case CODE_REPORT_LOC:
                    // With a null methodId, onPostExecute does not call back, so the server reply
                    // to this report is discarded.
                    new ConnectServTask(instance, instance.getReqUrl() + "/location", null).execute((JSONObject)msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    public SdkAmapLocation(final Context context) {
        super(context);
        // These features mark the SDK as a secondary channel with payment turned off.
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    @Override
    public void init(OnFinishInitListener onFinishInitListener) {
        UniSdkUtils.i(TAG, "init");
        try {
            // Privacy display and consent are reported to AMap before the client is constructed.
            // Any exception in this block leaves inited false, and requests are then refused.
            AMapLocationClient.updatePrivacyShow(myCtx, true, true);
            AMapLocationClient.updatePrivacyAgree(myCtx, true);
            locationClient = new AMapLocationClient(myCtx.getApplicationContext());
            // Registering this instance as the listener is what routes fixes into
            // onLocationChanged(AMapLocation).
            locationClient.setLocationOption(getDefaultOption());
            locationClient.disableBackgroundLocation(true);
            locationClient.setLocationListener(this);

            inited = true;
        } catch (Exception e) {
            e.printStackTrace();
            inited = false;
        }

        //android位置管理类调用
        androidLocationManager = (LocationManager) myCtx.getSystemService(Context.LOCATION_SERVICE);

        //主线程,子线程
        mWorkerHandler = new WorkerHandler(HandlerThreadUtil.getWorkerThread().getLooper(), this);
        // The handlers are created even when the AMap setup failed; extendFunc still checks inited
        // before posting.
        mMainHandler = new MainHandler(Looper.getMainLooper(), this);

        mInBlackList = isBlackListDeivces();
        UniSdkUtils.i(TAG, "this devices is in black-list? - " + mInBlackList);

        // Finish code 0 is reported whether or not the client was created; only inited records
        // that outcome.
        if (null != onFinishInitListener) {
            onFinishInitListener.finishInit(0);
        }
    }

    /**
     * Builds the options for a single high-accuracy fix that includes an address. It takes the
     * latest result, uses Wi-Fi scanning and the location cache, and allows mock locations only in
     * debug builds. setLocationProtocol is static, so the protocol choice applies to the whole
     * AMap library.
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        //高精度模式
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //不优先返回GPS定位
        option.setGpsFirst(false);
        //连接超时
        option.setHttpTimeOut(10 * 1000);
        //定位间隔2s
        option.setInterval(2000);
        //包含地址
        option.setNeedAddress(true);
        //单次定位
        option.setOnceLocation(true);
        //单次定位取最新结果
        option.setOnceLocationLatest(true);
        //用http请求
        AMapLocationClientOption.setLocationProtocol(
                AMapLocationClientOption.AMapLocationProtocol.HTTP);
        //关闭传感器
        option.setSensorEnable(false);
        //开启wifi扫描
        option.setWifiScan(true);
        //开启定位缓存
        option.setLocationCacheEnable(true);
        //调试模式下允许模拟定位
        option.setMockEnable(UniSdkUtils.isDebug);
        return option;
    }

    //检查并开始
    private void checkLbsOn() {
        // Without a context the request is not started, and the pending method stays unanswered.
        if (null == myCtx) {
            UniSdkUtils.e(TAG, "invalid context");
            return;
        }
        startLocation();
    }

    //触发定位
    private void startLocation() {
        // Only one run at a time: a call during a run, or before init, returns with no effect.
        if (null == locationClient || mInProcess) {
            return;
        }
        UniSdkUtils.i(TAG, "startLocation");
        mInProcess = true;

        // Start Android locations
        if (!mInBlackList) {
            // Registers for every enabled provider with an 800 ms minimum interval and 0 m minimum
            // distance, delivered on the worker looper. Those fixes are only logged;
            // getAndroidLocation later reads getLastKnownLocation instead.
            List<String> providers = androidLocationManager.getProviders(true);
            if (null != providers && !providers.isEmpty()) {
                for (String provider : providers) {
                    androidLocationManager.requestLocationUpdates(provider, 800, 0, this, HandlerThreadUtil.getWorkerThread().getLooper());
                }
            }
        }
        // Start Gaode locations
        locationClient.startLocation();//触发异步定位
    }

    //终止定位
    private void stopLocation() {
        // Does nothing when there is no client, so mInProcess is only cleared here while a client
        // exists. It also removes every Android update registered for this listener.
        if (null != locationClient) {
            UniSdkUtils.i(TAG, "stopLocation");
            locationClient.stopLocation();
            mInProcess = false;

            //停止System GPS locations
            if (null != androidLocationManager) {
                androidLocationManager.removeUpdates(this);
            }

        }
    }

    //销毁定位
    private void destroyLocation() {
        // After this, startLocation is a no-op until a new init.
        if (null != locationClient) {
            UniSdkUtils.i(TAG, "destroyLocation");
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    @Override
    public void exit(){
        // Stop runs before destroy because stopLocation needs the client that destroyLocation sets
        // to null.
        stopLocation();
        destroyLocation();
        super.exit();
    }

    @Override
    protected String getUniSDKVersion() {
        // Gives, for example, "6.2.0(3)".
        return getSDKVersion() + "(3)";
    }

    @Override
    public String getSDKVersion() {
        return SDK_VER;
    }

    @Override
    public void login() {}

    @Override
    public void logout(){}

    @Override
    public void openManager(){}

    @Override
    public void setFloatBtnVisible(boolean b){}

    @Override
    public String getLoginSession() {
        // Fixed values because this channel has no login.
        return "not_login";
    }

    @Override
    public String getLoginUid() {
        return "";
    }

    @Override
    public void upLoadUserInfo(){}

    @Override
    public void checkOrder(OrderInfo orderInfo){}

    @Override
    public void sdkOnStop() {
        // Only the location run is stopped. mCachedMethodId is kept, so the first fix after
        // resuming can still answer that request.
        UniSdkUtils.i(TAG, "onStop, all lbs function call will stop");
        mInBackground = true;
        stopLocation();
    }

    @Override
    public void sdkOnResume() {
        // Only clears the flag; locating does not restart until a new request arrives.
        mInBackground = false;
    }

    /**
     * Adds "channel" to every outgoing reply. If the string is not a JSON object, it is passed on
     * unchanged.
     */
    @Override
    public void extendFuncCall(final String param){
        String prefixJsonStr = param;
        try {
            //添加渠道tag
            final JSONObject jo = new JSONObject(prefixJsonStr);
            jo.putOpt("channel", getChannel());
            prefixJsonStr = jo.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.extendFuncCall(prefixJsonStr);
    }

    /**
     * Answers the pending method with no AMap fix, so the reply relies on Android last-known fixes
     * or ends with respCode 1000. The argument is not read.
     */
    private void doWhenPermissionDenied(String[] deniedPermissions) {
        //无权限则直接获取
        doItDirectly(null, mCachedMethodId);
        mCachedMethodId = "";
    }

    /**
     * For {"methodId":"x","a":1,"query":{"k":"v"}} this gives mOtherParams {methodId:"x", a:1} and
     * mOtherQueryParams {k:"v"}. Standard keys are kept too, and appendOtherParams later skips any
     * key the body already has.
     */
    private void readOtherParams(JSONObject jsonObject) {
        //(除了标准字段)其他接入层字段 / query字段
        mOtherParams.clear();
        final Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = String.valueOf(iterator.next());
            if (!TextUtils.equals("query", key)) {
                mOtherParams.put(key, jsonObject.opt(key));
            }
        }

        mOtherQueryParams.clear();
        JSONObject query = jsonObject.optJSONObject("query");
        if (null != query) {
            final Iterator<String> queryItr = query.keys();
            while (queryItr.hasNext()) {
                String key = String.valueOf(queryItr.next());
                mOtherQueryParams.put(key, query.opt(key));
            }
        }
    }

    @Override
    public void extendFunc(final String jstr) {
        UniSdkUtils.i(TAG, "extendFunc: " + jstr);
        if (null != mWorkerHandler && inited) {
            final Message msg = Message.obtain(mWorkerHandler, CODE_EXTEND_FUNC, jstr);
            mWorkerHandler.sendMessage(msg);
        } else {
            UniSdkUtils.e(TAG, "sdk not init...");
        }
    }

    /**
     * Intercepts the permission result echoed back with this channel and methodId
     * "requestPermission". It returns true for every such message, so these never reach normal
     * dispatch. The work moves to the UI thread, and only a requestCode equal to
     * CODE_REQ_PERMISSION resumes the pending request.
     */
    private boolean handlePermissionExtendFunc(String channel, String methodId, final JSONObject jsonObject) {
        if (CHANNEL.equals(channel) && "requestPermission".equals(methodId)) {

            ((Activity)myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    int rc = jsonObject.optInt("requestCode");
                    if (SdkAmapLocation.CODE_REQ_PERMISSION == rc) {
                        //校验成功则继续之前的
                        if (hasOneLbsPermission()) {
                            checkLbsOn();
                        } else {
                            //无权限则直接获取
                            doWhenPermissionDenied(null);
                        }
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Validates the request and routes it. It answers lbsAuthorization directly, takes a paging
     * shortcut for getNearby with a cursor, falls back to the cached fix during a run, and
     * otherwise records the method and starts a new location. Each stored option is overwritten
     * per request.
     */
    private void workerExtendFunc(final String jstr) {
        JSONObject jo = null;
        try {
            jo = new JSONObject(jstr);

            String methodId = jo.optString("methodId");
            String channel = jo.optString("channel");
            if (handlePermissionExtendFunc(channel, methodId, jo)) {
                return;
            }

            String tag = jo.optString("tag");
            //参数/tag检查
            if (TextUtils.isEmpty(methodId)) {
                UniSdkUtils.e(TAG, "invalid methodId");
                return;
            }
            //tag && methodId检查
            if ((TextUtils.isEmpty(tag) || !TAG_LBS.equalsIgnoreCase(tag)) && !sMethodSet.contains(methodId)) {
                UniSdkUtils.e(TAG, "invalid method tag");
                return;
            }
            // Answered from the current permission state without locating or reading the other
            // options.
            if (METHOD_HAS_PERMISSION.equalsIgnoreCase(methodId)) {
                returnPermissionEnable(jo);
                return;
            }

            if (mInBackground) {
                UniSdkUtils.w(TAG, "app not in foreground, lbs function will not work");
                return;
            }

            //token
            String token = jo.optString("token");
            // The token is stored as a shared property and read by each new ConnectServTask; a
            // request without one keeps the earlier token.
            if (!TextUtils.isEmpty(token)) {
                SdkMgr.getInst().setPropStr("X-LBS-TOKEN", token);
            }

            //权限引导
            String tips = jo.optString("tips");
            if (!TextUtils.isEmpty(tips)) {
                SdkMgr.getInst().setPropInt("ENABLE_UNISDK_PERMISSION_TIPS", 1);
                SdkMgr.getInst().setPropStr("UNISDK_LBS_PERMISSION_TIPS", tips);
            }

            //获取附近查询条件
            mDistance = jo.optInt("distance");
            mPeriod = jo.optInt("period");
            mLimit = jo.optInt("limit");
            mCursor = jo.optInt("cursor");
            // The server id defaults to "0", so it is sent only when given.
            mServerId = jo.optString("serverid", "0");

            //游戏内ID
            mCachedGameId = jo.optString("gameid", null);

            //读取其他参数
            readOtherParams(jo);

            // 直接发送 getNearby
            if (mCursor != 0 && null != mPreNearbyLocation && METHOD_GET_NEARBY.equalsIgnoreCase(methodId)) {
                //利用前一个位置点
                UniSdkUtils.i(TAG, "directly GET_NEARBY");
                // Paging: the previous nearby location is reused through the worker queue, with no
                // new fix and no permission check.
                Message msg = Message.obtain();
                msg.what = CODE_DIRECT_GET_NEARBY;
                msg.obj = methodId;
                mWorkerHandler.sendMessage(msg);
                return;
            }

            UniSdkUtils.i(TAG, "mInProcess=" + mInProcess);

            // During a run, the request is retried after 1200 ms if no fix is cached yet, or 100
            // ms otherwise. The retry answers with mCachedLocation as it is then and does not
            // replace mCachedMethodId, so the request waiting on the run is still answered by that
            // fix.
            if (mInProcess) {//定位中
                Message msg = Message.obtain();
                msg.what = CODE_DIRECT_EXTEND;
                msg.obj = methodId;
                long delay = null == mCachedLocation ? 1200L : 100L;
                mWorkerHandler.sendMessageDelayed(msg, delay);
                return;
            }
            mCachedMethodId = methodId;//缓存方法，定位返回后执行

            // true lets a permission request be made when no location permission is granted.
            startLocationMethod(true);
        } catch (JSONException e) {
            UniSdkUtils.w(TAG, "" + e.getMessage());
        }
    }

    /**
     * Keeps only the needed permissions that the manifest declares. A manifest declaring only
     * COARSE gives [COARSE]; a manifest declaring neither, no permission list, or a failed lookup
     * gives both. The result is cached.
     */
    private String[] getRuntimePermissions() {
        if (null == runtimePermissions) {
            try {
                PackageInfo info = myCtx.getPackageManager().getPackageInfo(myCtx.getPackageName(), PackageManager.GET_PERMISSIONS);
                if (null == info.requestedPermissions) {
                    runtimePermissions = SdkAmapLocation.needPermissions;
                } else {
                    Set<String> declared = new HashSet<>(Arrays.asList(info.requestedPermissions));
                    LinkedList<String> runtimes = new LinkedList<>();
                    for (String ele : SdkAmapLocation.needPermissions) {
                        if (declared.contains(ele)) {
                            runtimes.add(ele);
                        }
                    }
                    if (runtimes.size() == 0) {
                        runtimePermissions = SdkAmapLocation.needPermissions;
                    } else {
                        runtimePermissions = runtimes.toArray(new String[0]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (null == runtimePermissions) {
            runtimePermissions = SdkAmapLocation.needPermissions;
        }

        return runtimePermissions;
    }

    //有权限直接开始事件逻辑，没有权限则请求逻辑
    private void startLocationMethod(boolean queryPermission) {
        UniSdkUtils.i(TAG, "startLocationMethod, needReq=" + queryPermission);

        if (hasOneLbsPermission()) {
            checkLbsOn();
        } else if (queryPermission) {
            checkPermissions(getRuntimePermissions());
        }
    }

    /**
     * Requires every permission to pass checkPermission; an empty array gives true.
     */
    private boolean verifyPermissions(String[] permissions) {
        UniSdkUtils.i(TAG, "verifyPermissions: " + Arrays.toString(permissions));
        for (String permission : permissions) {
            if (!checkPermission(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * From KitKat on, the location mode decides and a missing setting counts as off. Earlier
     * versions count location as on when the allowed-providers string read through
     * Stack.secureGetString is non-empty.
     */
    private boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(
                        myCtx.getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;//判断手机gps是否已经打开
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }

        String locationProviders = Stack.secureGetString(myCtx.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        return !TextUtils.isEmpty(locationProviders);
    }

    //检验权限
    private boolean checkPermission(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (getTargetSdkVersion() < Build.VERSION_CODES.M) {
            int result = -1;
            try {
                result = PermissionChecker.checkSelfPermission(myCtx, permission);
            } catch (Throwable e) {
            }
            return (result == PackageManager.PERMISSION_GRANTED);
        }
        //已授权且无需再次说明时才算通过
        return myCtx != null && ContextCompat.checkSelfPermission(myCtx, permission) == PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) myCtx, permission);
    }

    //获取targetSdkVersion
    private int getTargetSdkVersion() {
        // Read once from the package info and cached.
        if (mTargetSdkVersion == 0) {
            try {
                mTargetSdkVersion = myCtx.getPackageManager().getPackageInfo(myCtx.getPackageName(), 0).applicationInfo.targetSdkVersion;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return mTargetSdkVersion;
    }

    //筛出拒绝的权限
    private List<String> findDeniedPermissions(String[] permissions) {
        UniSdkUtils.i(TAG, "findDeniedPermissions");
        List<String> denyPermissions = new ArrayList<>();

        for (String value : permissions) {
            if (ContextCompat.checkSelfPermission(myCtx, value) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale((Activity) myCtx, value)) {
                denyPermissions.add(value);
            }
        }
        return denyPermissions;
    }

    /**
     * When pre-M blacklisted devices or a target below M apply, it answers at once with no AMap
     * fix. Otherwise it requests any listed permissions through LbsPermissionUtil with
     * CODE_REQ_PERMISSION, and the outcome returns through handlePermissionExtendFunc. With
     * nothing listed, it does nothing.
     */
    private void checkPermissions(String... permissions) {
        UniSdkUtils.i(TAG, "checkPermissions");
        List<String> rationale = findDeniedPermissions(permissions);
        UniSdkUtils.i(TAG, "checkPermissions: " + rationale);

        if (mInBlackList && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            doItDirectly(null, mCachedMethodId);
            mCachedMethodId = "";
        } else if (getTargetSdkVersion() < Build.VERSION_CODES.M) {
            doItDirectly(null, mCachedMethodId);
            mCachedMethodId = "";
        } else if (rationale.size() > 0) {
            String[] disallows = rationale.toArray(new String[0]);

            try {
                LbsPermissionUtil.toReqPermissionWithPermissionKit(CHANNEL, (Activity) myCtx, CODE_REQ_PERMISSION, disallows);
            } catch (JSONException e) {
                UniSdkUtils.e(TAG, "checkPermissions -> e: " + e.getMessage());
            }

        }
    }

    //直接获取，不再定位
    private void doItDirectly(final AMapLocation location, final String methodId) {
        UniSdkUtils.i(TAG, "doItDirectly: " + methodId);
        //对定位结果进行事件分发
        returnLocation(location, methodId);
        getNearby(location, methodId);
        getNearbyReqInfo(location, methodId);
        performOtherExtendMethod(location, methodId);
        //上报定位
        LocationReporter.reportLocation("LocationManager.getLastKnownLocation & gaode", methodId, location == null ? 0d : location.getLongitude(), null != location ? location.getLatitude() : 0d, checkValid(location));
    }

    /**
     * Caches even a null result, but only a non-null one answers the pending method; after a null
     * result the method stays pending and locating is not stopped.
     */
    private void doAfterLocationReturn(final AMapLocation location) {
        mCachedLocation = location;

        if (null != location && !TextUtils.isEmpty(mCachedMethodId)) {
            UniSdkUtils.i(TAG, "this is method task");
            // Stopping first clears mInProcess, so a request arriving after this one starts a new
            // fix.
            stopLocation();//拿到位置即可关闭
            doItDirectly(location, mCachedMethodId);
            mCachedMethodId = "";
        }
    }

    //-------------------Gaode-------------------------
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Comes from the AMap client; logging only happens for a non-null result, but the result
        // is always posted.
        UniSdkUtils.i(TAG, "onLocationChanged: " + amapLocation);
        if (null != amapLocation) {
            UniSdkUtils.i(TAG, "onReceiveLocation: accuracy=" + amapLocation.getAccuracy());
            UniSdkUtils.i(TAG, "onReceiveLocation: lat=" + amapLocation.getLatitude());
            UniSdkUtils.i(TAG, "onReceiveLocation: log=" + amapLocation.getLongitude());
        }

        Message msg = Message.obtain(mWorkerHandler, CODE_AFTER_LOCATION_RETURN, amapLocation);
        //在工作线程处理，与extendFunc保持顺序
        mWorkerHandler.sendMessage(msg);
    }

    //-------------------|Gaode|-------------------------

    //-------------------System--------------------------
    @Override
    public void onLocationChanged(Location location) {
        // Android fixes are only logged; their values are read later through getLastKnownLocation.
        UniSdkUtils.i(TAG, "onLocationChanged: " + location);
    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        UniSdkUtils.i(TAG, "onStatusChanged: " + provider + "/" + status + "/" + extras);
    }
    @Override
    public void onProviderEnabled(String provider) {
        UniSdkUtils.i(TAG, "onProviderEnabled: " + provider);
    }
    @Override
    public void onProviderDisabled(String provider) {
        UniSdkUtils.i(TAG, "onProviderDisabled: " + provider);
    }
    //-------------------|System|--------------------------

    private void appendWifiList(JSONObject jo, boolean single) {
        try {
            if (single) {
                jo.putOpt("wifi", WifiListUtil.acquireSingleWifiList(myCtx));
            } else {
                jo.putOpt("wifi", WifiListUtil.getArray());
            }
        } catch (JSONException e) {
            UniSdkUtils.w(TAG, "" + e.getMessage());
        }
        UniSdkUtils.i(TAG, "after appendWifiList: " + jo);
    }

    //-------------------System--------------------------
    private Location getAndroidLocation() {
        UniSdkUtils.i(TAG, "getAndroidLocation");
        Location select = null;
        List<String> providers = androidLocationManager.getProviders(true);
        if (null != providers && !providers.isEmpty()) {
            for (final String providerName : providers) {
                if (mInBlackList && !providerName.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)) {
                    continue;
                }
                try {
                    Location location = androidLocationManager.getLastKnownLocation(providerName);
                    if (checkValid(location) && (null == select || (select.getTime() < location.getTime()))) {
                        select = location;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return select;
    }

    /**
     * Adds the user ids and role info from shared properties, the platform and a
     * "MANUFACTURER#BRAND#MODEL" string. Each missing property leaves its key out because putOpt
     * skips nulls.
     */
    private void appendOtherInfo(JSONObject jo) {
        try {
            JSONObject user = new JSONObject();
            user.putOpt("username", SdkMgr.getInst().getPropStr("FULL_UIN"));//全通道id用户名
            user.putOpt("udid", SdkMgr.getInst().getUdid());//游戏设备id
            user.putOpt("uid", SdkMgr.getInst().getPropStr("UIN"));//帐号id
            user.putOpt("roleid", SdkMgr.getInst().getPropStr("USERINFO_UID"));//角色id
            user.putOpt("rolename", SdkMgr.getInst().getPropStr("USERINFO_NAME"));//角色名
            user.putOpt("rolelevel", SdkMgr.getInst().getPropStr("USERINFO_GRADE"));//角色等级
            jo.putOpt("user", user);

            JSONObject system = new JSONObject();
            system.putOpt("platform", "android");
            jo.putOpt("system", system);

            //机型信息
            jo.putOpt("model", Build.MANUFACTURER + "#" + Build.BRAND + "#" + Build.MODEL);

        } catch (JSONException e) {
            UniSdkUtils.w(TAG, "" + e.getMessage());
        }
        UniSdkUtils.i(TAG, "after appendOtherInfo: " + jo);
    }

    /**
     * With a gaode fix of lat 30.1 and log 120.2, distance 500 and gameid G, reqUrl becomes
     * ".../v1/neighbor?distance=500&lat=30.1&log=120.2&gameid=G". The gaode fix takes priority
     * over android. For getReqInfo, "/neighbor" is replaced by the other fixed segment.
     */
    private void appendReqUrl(JSONObject jo, String method) {
        try {
            String baseUrl = getReqUrl() + "/neighbor" + getNearbyQueryParam();
            JSONObject locationRelated = jo.optJSONObject("location");
            String tag = getLocTag(locationRelated);

            if (!TextUtils.isEmpty(tag)) {
                JSONObject posTag = locationRelated.optJSONObject(tag);
                double lat = posTag.optDouble("lat");
                double log = posTag.optDouble("log");
                baseUrl += (baseUrl.contains("?") ? "&" : "?") + "lat=" + lat + "&log=" + log;
            }

            //gameId
            baseUrl += (baseUrl.contains("?") ? "&" : "?") + "gameid=" + getMyInnerGameId(mCachedGameId);

            //getReqInfo时替换路径
            jo.putOpt("reqUrl", METHOD_GET_REQ.equalsIgnoreCase(method)? baseUrl.replace("/neighbor", "/xxxxxx") : baseUrl);
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "" + e.getMessage());
        }
        UniSdkUtils.i(TAG, "after appendReqUrl: " + jo);
    }

    /**
     * Collects both fixes into "location". An android fix is added when valid and also sent to
     * LocationReporter as secondary. With brief set, the top-level lat, log and accuracy come from
     * the AMap fix when it is valid, since it is written last. respCode is 0 when either fix is
     * valid and 1000 otherwise.
     */
    private JSONObject acquireBaseLocationObject(AMapLocation location, boolean brief) {
        UniSdkUtils.i(TAG, "acquireBaseLocationObject");

        JSONObject outObject = new JSONObject();

        UniSdkUtils.i(TAG, "before getAndroidLocation()");
        Location androidLocation = getAndroidLocation();
        UniSdkUtils.i(TAG, "after getAndroidLocation()-" + androidLocation);

        JSONObject lo = new JSONObject();

        boolean hasSucc = false;
        if (checkValid(androidLocation)) {
            hasSucc = true;
            LocationReporter.setSecondaryLocation(androidLocation);
            try {
                JSONObject android = new JSONObject();
                android.putOpt("lat", androidLocation.getLatitude());
                android.putOpt("log", androidLocation.getLongitude());
                android.putOpt("accuracy", androidLocation.getAccuracy());
                android.putOpt("provider", androidLocation.getProvider());

                lo.putOpt("android", android);

                if (brief) {
                    lo.putOpt("lat", androidLocation.getLatitude());
                    lo.putOpt("log", androidLocation.getLongitude());
                    lo.putOpt("accuracy", androidLocation.getAccuracy());
                }

            } catch (Exception e) {
                UniSdkUtils.w(TAG, "" + e.getMessage());
            }
        }

        if (checkValid(location)) {
            hasSucc = true;
            try {
                JSONObject gaode = new JSONObject();
                gaode.putOpt("lat", location.getLatitude());
                gaode.putOpt("log", location.getLongitude());
                gaode.putOpt("addr", location.getAddress());
                gaode.putOpt("accuracy", location.getAccuracy());

                lo.putOpt("gaode", gaode);

                if (brief) {
                    //高德结果覆盖android结果
                    lo.putOpt("lat", location.getLatitude());
                    lo.putOpt("log", location.getLongitude());
                    lo.putOpt("addr", location.getAddress());
                    lo.putOpt("accuracy", location.getAccuracy());
                }
            } catch (Exception e) {
                UniSdkUtils.w(TAG, "" + e.getMessage());
            }
        }

        try {
            if (hasSucc) {
                outObject.putOpt("location", lo);
                outObject.putOpt("respCode", 0);
                outObject.putOpt("respMsg", "suc");
            } else {
                outObject.putOpt("respCode", 1000);
                outObject.putOpt("respMsg", "未获取到有效定位信息");
            }
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "" + e.getMessage());
        }

        UniSdkUtils.i(TAG, "base loc: " + outObject);
        return outObject;
    }

    /**
     * Replies, for example, with
     * {"location":{"android":{...},"gaode":{...},"lat":..,"log":..,"addr":..,"accuracy":..},"respCode":0,"respMsg":"suc","methodId":"getLocation"},
     * and extendFuncCall then adds channel.
     */
    private void returnLocation(AMapLocation location, String methodId) {
        if (!METHOD_GET_LOCATION.equalsIgnoreCase(methodId)) {
            return;
        }
        UniSdkUtils.i(TAG, "returnLocation: " + location);

        JSONObject outObject = acquireBaseLocationObject(location, true);
        try {
            outObject.putOpt("methodId", METHOD_GET_LOCATION);
        } catch (JSONException e) {
            UniSdkUtils.w(TAG, "" + e.getMessage());
        }

        UniSdkUtils.i(TAG, "extendFuncCall: " + outObject);
        extendFuncCall(outObject.toString());
    }

    /**
     * Builds the query from name/value pairs and skips values that print as "0". Distance 500,
     * period 0, limit 20, cursor 3 and serverid "0" give "?distance=500&limit=20&cursor=3", and
     * all zeros give "".
     */
    private String getNearbyQueryParam() {
        String[] params = {
                //可选参数
                "distance",
                "" + mDistance,
                "period",
                "" + mPeriod,
                "limit",
                "" + mLimit,
                "cursor",
                "" + mCursor,
                "serverid",
                "" + mServerId,
        };

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.length; i = i + 2) {
            if ("0".equals(params[i + 1])) continue;
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(params[i]).append("=").append(params[i + 1]);
        }

        String query = sb.toString();
        if (sb.length() > 0) {
            query = "?" + query;
        }
        return query;
    }

    /**
     * With a cursor and a remembered location, the old location replaces the fresh one. The
     * location used is remembered even if null or invalid. The body goes to the server through the
     * main handler whether or not it holds a "location" key.
     */
    private void getNearby(AMapLocation location, String methodId) {
        if (!METHOD_GET_NEARBY.equalsIgnoreCase(methodId)) {
            return;
        }
        //mCursor != 0 上一个坐标点
        if (0 != mCursor && null != mPreNearbyLocation) {
            location = mPreNearbyLocation;
        }

        UniSdkUtils.i(TAG, "getNearby: " + location);

        JSONObject targetJo = acquireBaseLocationObject(location, false);

        appendWifiList(targetJo, true);
        appendOtherInfo(targetJo);

        mPreNearbyLocation = location;

        Message msg = Message.obtain(mMainHandler, CODE_GET_NEIGHBOUR, targetJo);
        mMainHandler.sendMessage(msg);
    }

    /**
     * Unlike getNearby, this replies to the caller directly with the prepared body and reqUrl
     * instead of contacting the server. Extras are added, and the location remembered, only when a
     * valid fix produced a "location" key.
     */
    private void getNearbyReqInfo(AMapLocation location, String method) {
        if (!(METHOD_GET_NEARBY_REQ.equalsIgnoreCase(method) || METHOD_GET_REQ.equalsIgnoreCase(method))) {
            return;
        }
        if (0 != mCursor && null != mPreNearbyLocation) {
            location = mPreNearbyLocation;
        }

        UniSdkUtils.i(TAG, "getReqInfo: " + location);

        JSONObject outObject = acquireBaseLocationObject(location, false);
        if (outObject.has("location")) {
            appendWifiList(outObject, true);
            appendOtherInfo(outObject);
            appendReqUrl(outObject, method);

            mPreNearbyLocation = location;
        }
        try {
            outObject.putOpt("methodId", method);
        } catch (JSONException e) {
            UniSdkUtils.w(TAG, "" + e.getMessage());
        }
        UniSdkUtils.i(TAG, "extendFuncCall: " + outObject);
        extendFuncCall(outObject.toString());
    }

    /**
     * Handles any non-empty methodId outside sMethodSet. It builds the same body as getReqInfo,
     * including reqUrl, and sends it to the server path named by the method through the main
     * handler.
     */
    private void performOtherExtendMethod(final AMapLocation location, String methodId) {
        if (!TextUtils.isEmpty(methodId) && !sMethodSet.contains(methodId)) {
            UniSdkUtils.i(TAG, "performOtherExtendMethod: " + location);

            JSONObject targetJo = acquireBaseLocationObject(location, false);
            appendWifiList(targetJo, true);
            appendOtherInfo(targetJo);
            appendReqUrl(targetJo, methodId);

            try {
                targetJo.putOpt("methodId", methodId);
            } catch (JSONException e) {
                UniSdkUtils.w(TAG, "" + e.getMessage());
            }

            Message msg = Message.obtain(mMainHandler, CODE_PERFORM_OTHER_METHOD, targetJo);
            mMainHandler.sendMessage(msg);
        }
    }

    private String getReqUrl() {
        // 取本地配置
        String url = SdkMgr.getInst().getPropStr("UNISDK_LBS_URL", getPropStr("UNISDK_LBS_URL", URL_TEST));
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url + "/" + SERV_API_VERSION;
    }

    /**
     * Sends a prepared body to the server off the main thread, adds distances to each result, and
     * returns the reply to the caller with methodId attached; on any failure it returns an empty
     * object.
     */
    static class ConnectServTask extends AsyncTask<JSONObject, Integer, JSONObject > {
        private final WeakReference<SdkAmapLocation> mRef;

        private final String mToken;
        private final String mMethodId;

        private String mUrl;

        /**
         * gameid is always appended, using "&" if the URL already has a query. The token is
         * captured now, so a later token change does not affect this task.
         */
        ConnectServTask(SdkAmapLocation inst, String url, final String methodId) {
            UniSdkUtils.i(TAG, "ConnectServTask init");
            this.mRef = new WeakReference<>(inst);
            this.mUrl = url
                    + (url.contains("?") ? "&" : "?")
                    //游戏内ID
                    + "gameid=" + getMyInnerGameId(inst.mCachedGameId);

            this.mToken = SdkMgr.getInst().getPropStr("X-LBS-TOKEN");
            this.mMethodId = methodId;
        }

        /**
         * Fields already in the body take precedence over the stored request params. The shared
         * map is cleared after use.
         */
        private void appendOtherParams(JSONObject jsonObject) throws JSONException {
            SdkAmapLocation inst = mRef.get();
            if (null != inst) {
                //添加其他参
                Set<Map.Entry<String, Object>> entrys = inst.mOtherParams.entrySet();
                for (Map.Entry<String, Object> entry : entrys) {
                    if (!jsonObject.has(entry.getKey())) {
                        jsonObject.putOpt(entry.getKey(), entry.getValue());
                    }
                }
                inst.mOtherParams.clear();
            }
        }

        /**
         * Each entry becomes "&key=value" with the value URL-encoded as UTF-8 and the key left as
         * is. For example, {k:"a b"} gives "&k=a+b". The shared map is cleared afterwards.
         */
        private String getOtherQueryParams() throws UnsupportedEncodingException {
            StringBuilder qSb = new StringBuilder();
            SdkAmapLocation inst = mRef.get();
            if (null != inst) {
                //添加其他参
                Set<Map.Entry<String, Object>> entrys = inst.mOtherQueryParams.entrySet();
                for (Map.Entry<String, Object> entry : entrys) {
                    qSb.append("&").append(entry.getKey())
                            .append("=").append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
                inst.mOtherQueryParams.clear();
            }
            return qSb.toString();
        }

        /**
         * Returns an empty object when there is no argument, when getNearby has no token, when the
         * body lacks "location", when the instance is gone, when the network is down, or when the
         * request or parsing fails.
         */
        @Override
        protected JSONObject doInBackground(JSONObject... objects) {
            UniSdkUtils.i(TAG, "ConnectServTask doInBackground");
            JSONObject config = new JSONObject();

            if (null == objects || objects.length == 0) {
                UniSdkUtils.e(TAG, "no valid json object passed.");
                return config;
            }

            if (TextUtils.isEmpty(mToken) && SdkAmapLocation.METHOD_GET_NEARBY.equalsIgnoreCase(mMethodId)) {
                UniSdkUtils.e(TAG, "no valid X_LBS_TOKEN.");
                return config;
            }

            JSONObject param = objects[0];
            SdkAmapLocation inst;
            if (param.has("location") && (null != (inst = mRef.get()))) {
                Context context = inst.myCtx;
                if (UniSdkUtils.isNetworkAvailable(context)) {
                    try {
                        appendOtherParams(param);
                        JSONObject location = param.optJSONObject("location");
                        String tag = getLocTag(location);
                        if (!TextUtils.isEmpty(tag)) {
                            JSONObject posTag = location.optJSONObject(tag);
                            double lat = posTag.optDouble("lat");
                            double log = posTag.optDouble("log");
                            // Coordinates and extra query params are appended only when a location
                            // tag is found; e.g. "...?limit=20&gameid=G" becomes
                            // "...?limit=20&gameid=G&lat=30.1&log=120.2&k=v".
                            mUrl += "&lat=" + lat + "&log=" + log + getOtherQueryParams();
                        }
                        String response = HttpReqUtil.doHttpReq(mUrl, mToken, param.toString());
                        config = new JSONObject(response);
                        //计算距离
                        calculateDistances(param, config);
                    } catch (Exception e) {
                        UniSdkUtils.w(TAG, "" + e.getMessage());
                    }
                }
            }

            return config;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            UniSdkUtils.i(TAG, "post, config=" + jsonObject);
            if (!TextUtils.isEmpty(mMethodId)) {
                try {
                    jsonObject.putOpt("methodId", mMethodId);
                } catch (JSONException e) {
                    UniSdkUtils.w(TAG, "" + e.getMessage());
                }
                SdkAmapLocation inst = mRef.get();
                if (null != inst) {
                    inst.extendFuncCall(jsonObject.toString());
                }
            }
        }

        /**
         * Adds "distance", in metres as given by Location.distanceTo, to every entry of "results",
         * measured from the request's preferred fix (gaode over android). Nothing is added if the
         * response has no results or the request has no fix.
         */
        private void calculateDistances(JSONObject request, JSONObject response) throws Exception {
            if (null == response || !response.has("results")) {
                UniSdkUtils.w(TAG, "no calculate dist");
                return;
            }

            JSONObject srcRelated = request.optJSONObject("location");
            String tag = getLocTag(srcRelated);
            if (TextUtils.isEmpty(tag)) {
                UniSdkUtils.w(TAG, "not found src location tag");
                return;
            }
            JSONObject srcTag = srcRelated.optJSONObject(tag);

            Location srcLocation = new Location(tag);
            srcLocation.setLatitude(srcTag.optDouble("lat"));
            srcLocation.setLongitude(srcTag.optDouble("log"));

            JSONArray srvLocs = response.optJSONArray("results");

            for (int i = 0; i != srvLocs.length(); ++i) {
                JSONObject resultObject = srvLocs.optJSONObject(i);

                JSONObject target = resultObject.optJSONObject("location");
                Location srvLocation = new Location("server");
                srvLocation.setLatitude(target.optDouble("lat"));
                srvLocation.setLongitude(target.optDouble("log"));

                resultObject.putOpt("distance", srcLocation.distanceTo(srvLocation));
            }
        }
    }

    @Override
    protected void doSepcialConfigVal(JSONObject jsonObject) {
        doConfigVal(jsonObject, "UNISDK_LBS_URL");
    }

    /**
     * A fix counts as valid only if it exists, its accuracy is non-zero and at most
     * MAX_VALID_ACCURACY metres, and neither coordinate is exactly 0. For example, accuracy 6000
     * or latitude 0 fails.
     */
    private static boolean checkValid(Location location) {
        return null != location
                && 0 != location.getAccuracy() && SdkAmapLocation.MAX_VALID_ACCURACY >= location.getAccuracy()
                && 0 != location.getLatitude() && 0 != location.getLongitude();
    }

    /**
     * Accuracy limit in metres shared by both checkValid overloads.
     */
    private static final int MAX_VALID_ACCURACY = 5000;
    private static boolean checkValid(AMapLocation location) {
        return null != location
                && 0 != location.getAccuracy() && SdkAmapLocation.MAX_VALID_ACCURACY >= location.getAccuracy()
                && 0 != location.getLatitude() && 0 != location.getLongitude();
    }

    /**
     * Joins DEVICE, MANUFACTURER, BRAND, BOARD and MODEL with "#", upper-cases the result and
     * reports a match if any blacklist entry is a substring.
     */
    private static boolean isBlackListDeivces() {
        String deviceString = Build.DEVICE + "#" + Build.MANUFACTURER + "#" + Build.BRAND
                + "#" + Build.BOARD + "#" + Build.MODEL;
        deviceString = deviceString.toUpperCase();

        for (String deviceModels : SdkAmapLocation.DEVICE_BLACK_LIST) {
            if (deviceString.contains(deviceModels)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the request's gameid if present, then the YY_GAMEID property, then JF_GAMEID.
     */
    private static String getMyInnerGameId(String cacheId){
        if (!TextUtils.isEmpty(cacheId)) {
            return cacheId;
        }
        //UniSDK内部使用游戏Id 优先使用yyGameId
        String yyGameid = SdkMgr.getInst().getPropStr("YY_GAMEID");
        return TextUtils.isEmpty(yyGameid) ? SdkMgr.getInst().getPropStr("JF_GAMEID") : yyGameid;

    }

    @Override
    public String getChannel() { return SdkAmapLocation.CHANNEL; }

    /**
     * Prefers the "gaode" entry over "android"; returns null for a null object or when neither key
     * is present.
     */
    private static String getLocTag(JSONObject locJo) {
        if (null == locJo) {
            return null;
        }
        if (locJo.has("gaode")) {
            return "gaode";
        }
        if (locJo.has("android")) {
            return "android";
        }

        return null;
    }

    /**
     * Echoes the incoming request back with result, isLBSAuthorization (1 or 0), respCode 0 and
     * respMsg added; an exception here means no reply is sent.
     */
    private void returnPermissionEnable(JSONObject jsonObject) {
        try {
            boolean isEnable = hasOneLbsPermission();
            jsonObject.putOpt("result", isEnable);
            jsonObject.putOpt("isLBSAuthorization", isEnable ? 1 : 0);
            jsonObject.putOpt("respCode", 0);
            jsonObject.putOpt("respMsg", "suc");

            extendFuncCall(jsonObject.toString());
        } catch (Exception ignored) {}
    }

    /**
     * One granted permission from getRuntimePermissions is enough, so COARSE alone counts. Unlike
     * checkPermission, the rationale state is ignored.
     */
    private boolean hasOneLbsPermission() {
        for (String permission : getRuntimePermissions()) {
            if(ContextCompat.checkSelfPermission(myCtx, permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

}
