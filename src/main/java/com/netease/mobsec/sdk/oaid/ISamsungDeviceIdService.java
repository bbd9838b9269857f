/*
 * Client side of a Binder interface with one call, getSamsungOaid, returning a string. asInterface
 * reuses a same-process implementation found under the interface descriptor, or else wraps the
 * binder in SamsungDeviceIdServiceProxy. The proxy sends a synchronous transaction carrying only
 * the token and reads one string from the reply.
 */
package com.netease.mobsec.sdk.oaid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISamsungDeviceIdService extends IInterface {

    String getSamsungOaid() throws RemoteException;

    abstract class SamsungDeviceIdServiceStub extends Binder implements ISamsungDeviceIdService{

        public static final int defaultCode = 0;

        public static ISamsungDeviceIdService asInterface(IBinder binder) {
            // A null binder yields null, so callers must check the result.
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.samsung.android.deviceidservice.IDeviceIdService");
            return (local instanceof ISamsungDeviceIdService) ? (ISamsungDeviceIdService) local : new SamsungDeviceIdServiceProxy(binder);
        }

        public static class SamsungDeviceIdServiceProxy implements ISamsungDeviceIdService {

            public IBinder remote;

            public SamsungDeviceIdServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public String getSamsungOaid() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String result;
                try {
                    // The token must match the descriptor the service enforces.
                    _data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
                    // Code FIRST_CALL_TRANSACTION, i.e. 1, selects the method; flag 0 blocks until
                    // the reply arrives.
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION, _data, _reply, 0);

                    // Rethrows a service-side exception before reading the string.
                    _reply.readException();
                    result = _reply.readString();
                } finally {
                    // Parcels are recycled even when the transaction throws.
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

        }

    }

}
