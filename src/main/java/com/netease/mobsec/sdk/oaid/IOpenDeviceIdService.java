/*
 * Client proxy for a Binder interface with two calls, getOaid and isTrackLimited, each a
 * synchronous transaction carrying only the interface token. OaidFetcher wraps a remote binder in
 * OpenDeviceIdServiceProxy and calls both in turn. Each call obtains and recycles its own pair of
 * pooled parcels, so the proxy keeps no state between calls beyond the binder.
 */
package com.netease.mobsec.sdk.oaid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOpenDeviceIdService extends IInterface {

    String getOaid() throws RemoteException;

    boolean isTrackLimited() throws RemoteException;

    abstract class OpenDeviceIdServiceStub extends Binder implements IOpenDeviceIdService {

        public static final int defaultCode = 0;

        public static class OpenDeviceIdServiceProxy implements IOpenDeviceIdService {

            public IBinder remote;

            public OpenDeviceIdServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String getOaid() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String result;
                try {
                    // The token must match the descriptor the service enforces, or the call is
                    // rejected.
                    _data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    // Code FIRST_CALL_TRANSACTION, i.e. 1, selects getOaid on the service side.
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, _data, _reply, 0);

                    // Rethrows a service-side exception before the string is read.
                    _reply.readException();
                    result = _reply.readString();
                } finally {
                    // Parcels return to the pool even if transact throws.
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            @Override
            public boolean isTrackLimited() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean result;
                try {
                    data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    // Code 2 selects isTrackLimited; the same token is required.
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION + 1, data, reply, 0);

                    reply.readException();
                    // Booleans cross Binder as an int: any nonzero value is true, e.g. 1 gives
                    // true and 0 gives false.
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

        }

    }

}
