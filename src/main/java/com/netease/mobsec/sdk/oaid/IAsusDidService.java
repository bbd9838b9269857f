/*
 * Client side of a Binder interface with one call, getAsusOaid, which returns a string from a
 * remote service. asInterface turns a raw binder into an IAsusDidService. It reuses a same-process
 * implementation when queryLocalInterface finds one, and otherwise wraps the binder in
 * AsusDidServiceProxy. The proxy writes the interface token, sends its transaction and reads back
 * a string.
 */
package com.netease.mobsec.sdk.oaid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAsusDidService extends IInterface {
    String getAsusOaid() throws RemoteException;

    abstract class AsusDidServiceStub extends Binder implements IAsusDidService{

        public static final int defaultCode = 0;

        /**
         * A null binder gives null, so callers must check before calling getAsusOaid.
         */
        public static IAsusDidService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.asus.msa.SupplementaryDID.IDidAidlInterface");
            return (local instanceof IAsusDidService) ? (IAsusDidService) local : new AsusDidServiceProxy(binder);
        }

        public static class AsusDidServiceProxy implements IAsusDidService {
            public IBinder remote;

            public AsusDidServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public String getAsusOaid() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String result;
                try {
                    // The token must match the descriptor the service checks, or the service
                    // rejects the transaction.
                    _data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                    // FIRST_CALL_TRANSACTION is 1, so this sends code 3, which picks the method on
                    // the service side; flag 0 makes the call synchronous, so the reply is filled
                    // when transact returns.
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION+2, _data, _reply, 0);
                    // Rethrows any exception the service wrote into the reply, before the string
                    // is read.
                    _reply.readException();
                    result = _reply.readString();
                } finally {
                    // Both parcels come from a shared pool and go back to it here, even if
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

        }

    }

}
