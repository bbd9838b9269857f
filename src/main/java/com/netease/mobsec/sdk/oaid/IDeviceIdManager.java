/*
 * Client proxy for a Binder interface whose single call, getIdForPackage, sends a package name and
 * returns a string. CoolpadOaidReader builds this proxy when the bound service lives in another
 * process. The stub has no asInterface helper, so callers choose between a local implementation
 * and the proxy themselves.
 */
package com.netease.mobsec.sdk.oaid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeviceIdManager extends IInterface {

    String getIdForPackage(String packageName) throws RemoteException;

    abstract class DeviceIdManagerStub extends Binder implements IDeviceIdManager {

        public static final int defaultCode = 0;

        public static class DeviceIdManagerProxy implements IDeviceIdManager {

            public IBinder remote;

            public DeviceIdManagerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public String getIdForPackage(String pkg)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String result;
                try {
                    _data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager");
                    // Arguments follow the token in the order the service reads them: here one
                    // string.
                    _data.writeString(pkg);
                    // Sends code FIRST_CALL_TRANSACTION + 3, i.e. 4, synchronously.
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + 3, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readString();
                    // Returning inside try still runs finally, so both parcels are recycled after
                    // the string has been read.
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

        }

    }

}
