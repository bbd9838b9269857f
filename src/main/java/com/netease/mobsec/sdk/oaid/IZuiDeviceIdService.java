/*
 * Client side of a Binder interface with one call, getZuiOaid, returning a string. asInterface
 * returns a same-process implementation registered under the descriptor, or else wraps the binder
 * in ZuiDeviceIdServiceProxy. The proxy sends a synchronous token-only transaction and reads a
 * string back.
 */
package com.netease.mobsec.sdk.oaid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IZuiDeviceIdService extends IInterface {

    String getZuiOaid() throws RemoteException;

    abstract class ZuiDeviceIdServiceStub extends Binder implements IZuiDeviceIdService {

        public static final int defaultCode = 0;

        public static IZuiDeviceIdService asInterface(IBinder binder) {
            // Null in gives null out; callers check before use.
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.zui.deviceidservice.IDeviceidInterface");
            return (local instanceof IZuiDeviceIdService) ? (IZuiDeviceIdService) local : new ZuiDeviceIdServiceProxy(binder);
        }

        public static class ZuiDeviceIdServiceProxy implements IZuiDeviceIdService {

            public IBinder remote;

            public ZuiDeviceIdServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String getZuiOaid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    // The token must equal the descriptor asInterface queries, or the service
                    // rejects the call.
                    data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                    // Code FIRST_CALL_TRANSACTION, i.e. 1, selects the method; the call waits for
                    // the reply.
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);

                    // Service-side exceptions are thrown here before the string is read.
                    reply.readException();
                    result = reply.readString();
                } finally {
                    // Pooled parcels are released on every path.
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

        }

    }

}
