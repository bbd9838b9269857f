/*
 * Holds SDK-wide state in static fields: the application context, the identify request data, the
 * scene, the SDK version and token, and a result callback. init stores the context and initializes
 * ScreenUtil. It must run before HttpUtils reads the context for the device id, and before screen
 * sizes are used for stream size selection. setIdentifyData also sets HttpConstant's debug flag
 * from the ext map. The getters return the shared fields directly.
 */
package com.netease.gl.glidentify.utils;

import android.content.Context;
import android.text.TextUtils;

import com.netease.gl.glidentify.bean.IdentifyData;
import com.netease.gl.glidentify.constant.BusinessType;
import com.netease.gl.glidentify.constant.Source;
import com.netease.gl.glidentify.http.HttpConstant;
import com.netease.gl.glidentify.http.result.JsonOrgUtils;

import org.json.JSONObject;

public class GLIdentifyProfile {

    public static Context mContext;

    /**
     * The reference is never replaced; setIdentifyData fills this object through from(), so every
     * getter reads the same instance.
     */
    private static IdentifyData identifyData = new IdentifyData();

    private static String SCENE = "NORMAL";

    private static String SDKVersion = "1.4.4";

    private static final String CLIENT_UNI_SDK_ANDROID = "UNI_SDK_ANDROID";

    private static String SDKToken;

    private static IdentifyCallBack callBack;

    /**
     * Declares no methods, so code holding the value from getCallBack must cast it to one of the
     * two subinterfaces to deliver a result.
     */
    public interface IdentifyCallBack {
    }

    public interface IdentifyResultCallBack extends IdentifyCallBack {
        void onResult(int index, boolean isSucess);
    }

    public interface IdentifyResultExtCallBack extends IdentifyCallBack {
        void onResult(int index,boolean isSucess, String ext);
    }
    public static void init(Context context){
        mContext = context;

        ScreenUtil.init(mContext);
    }

    public static Context getContext() {
        return mContext;
    }

    public static void setIdentifyData(IdentifyData data) {
        identifyData.from(data);
        // Debug is reset first so that an earlier call's setting never carries over. It becomes
        // true only when ext maps "istest" to an Integer equal to 1; a Long 1 or the string "1"
        // leaves it false.
        HttpConstant.setDebug(false);
        if(data!=null&&data.ext!=null&&data.ext.get("istest")!=null){
            Object object = data.ext.get("istest");
            if(object instanceof Integer){
                int isDebug = (Integer)object;
                if(isDebug==1){
                    HttpConstant.setDebug(true);
                }else{
                    HttpConstant.setDebug(false);
                }
            }
        }
    }

    public static String getToken() {
        return identifyData.token;
    }

    public static String getSDKToken() {
        return SDKToken;
    }

    public static void setSDKToken(String token) {
        SDKToken = token;
    }

    public static String getAppKey() {
        return identifyData.appKey;
    }

    public static String getAccount() {
        return identifyData.account;
    }

    public static BusinessType getBusinessType() {
        return identifyData.businessType;
    }

    public static Source getSource() {
        return identifyData.source;
    }

    public static String getChannel() {
        return identifyData.channel;
    }

    public static long getTimestamp() {
        return identifyData.timestamp;
    }

    public static void setSDKVersion(String version) {
        SDKVersion = version;
    }

    public static String getSDKVersion() {
        return SDKVersion;
    }

    /**
     * Returns "" when map2Json gives null for the ext map.
     */
    public static String getExtString() {
        String ext = "";
        JSONObject jsonObject = JsonOrgUtils.map2Json(identifyData.ext);
        if (jsonObject != null) {
            ext = jsonObject.toString();
        }
        return ext;
    }

    public static String getSCENE() {
        // An empty or null scene, including one set through setSCENE(null), is stored and read
        // back as "NORMAL".
        if (TextUtils.isEmpty(SCENE)) {
            SCENE = "NORMAL";
        }
        return SCENE;
    }

    public static void setSCENE(String scene) {
        SCENE = scene;
    }

    public static void setCallBack(IdentifyCallBack callBack) {
        GLIdentifyProfile.callBack = callBack;
    }

    public static IdentifyCallBack getCallBack() {
        return callBack;
    }

    public static String getClientType() {
        return CLIENT_UNI_SDK_ANDROID;
    }
}
