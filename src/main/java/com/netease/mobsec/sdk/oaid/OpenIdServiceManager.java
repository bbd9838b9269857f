package com.netease.mobsec.sdk.oaid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

public class OpenIdServiceManager {

    public static class OpenIdServiceHolder {

        public static final OpenIdServiceManager INSTANCE = new OpenIdServiceManager();

    }

    public IOpenIdService openIdService = null;

    public String oaid = null;

    public String cachedId = null;

    public final Object lock = new Object();

    public ServiceConnection connection = new OpenIdConnection();

    public class OpenIdConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            IOpenIdService connected;
            if (service == null) {
                connected = null;
            } else {
                IInterface localInterface = service.queryLocalInterface("com.heytap.openid.IOpenID");
                connected = (localInterface instanceof IOpenIdService)
                        ? (IOpenIdService) localInterface
                        : new IOpenIdService.OpenIdServiceStub.OpenIdServiceProxy(service);
            }
            openIdService = connected;
            synchronized (lock) {
                lock.notify();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            openIdService = null;
        }

    }

}
