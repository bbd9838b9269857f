/*
 * An Application subclass whose onCreate only calls the superclass; its static hooks take the
 * host's Application and Context and do nothing.
 */
package com.netease.mpay.ps.antiaddiction;

import android.app.Application;
import android.content.Context;

public class AASApplication extends Application {

    /* 供宿主 Application 手动调用的生命周期钩子，当前为空实现 */
    public static void attachBaseContext(Application application, Context context) {
    }

    public static void onCreate(Application application, Context context) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
