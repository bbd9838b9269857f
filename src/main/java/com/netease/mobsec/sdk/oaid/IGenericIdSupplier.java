/*
 * Client side of a Binder interface with one call, getGenericSupplierId, which sends transaction
 * code FIRST_CALL_TRANSACTION + 1 and reads back a string. asInterface returns a same-process
 * implementation when queryLocalInterface finds one for its descriptor. Otherwise it wraps the
 * binder in GenericIdSupplierProxy.
 */
package com.netease.mobsec.sdk.oaid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGenericIdSupplier extends IInterface {

    String getGenericSupplierId() throws RemoteException;

    abstract class GenericIdSupplierStub extends Binder implements IGenericIdSupplier {

        public static final int defaultCode = 0;

        public static IGenericIdSupplier asInterface(IBinder binder) {
            // A null binder gives null rather than a proxy around nothing.
            if (binder == null) {
                return null;
            }
            // Finds a local object only if it was registered under this exact descriptor;
            // otherwise the binder is wrapped in the proxy.
            IInterface local = binder.queryLocalInterface("");
            return (local instanceof IGenericIdSupplier) ? (IGenericIdSupplier) local : new GenericIdSupplierProxy(binder);
        }

        public static class GenericIdSupplierProxy implements IGenericIdSupplier {

            public IBinder remote;

            public GenericIdSupplierProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String getGenericSupplierId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    // The token written here is the same descriptor asInterface queries, keeping
                    // the local and remote paths consistent.
                    data.writeInterfaceToken("");
                    // FIRST_CALL_TRANSACTION + 1 is code 2; flag 0 waits for the reply.
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION + 1, data, reply, 0);

                    // Throws any exception the service reported before the string is read.
                    reply.readException();
                    result = reply.readString();
                } finally {
                    // Parcels return to the pool even when the transaction throws.
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

        }

    }

}
