/*
 * Client side of a Binder interface with one call, getIdsSupplierId, returning a string.
 * asInterface gives a same-process implementation when one is registered under the interface
 * descriptor. Otherwise it wraps the binder in IdsSupplierProxy, which sends a synchronous
 * transaction carrying only the token.
 */
package com.netease.mobsec.sdk.oaid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIdsSupplier extends IInterface {

    String getIdsSupplierId() throws RemoteException;

    abstract class IdsSupplierStub extends Binder implements IIdsSupplier{

        public static final int defaultCode = 0;

        public static IIdsSupplier asInterface(IBinder binder) {
            // Null in, null out; callers must check before use.
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.android.creator.IdsSupplier");
            return (local instanceof IIdsSupplier) ? (IIdsSupplier) local : new IdsSupplierProxy(binder);
        }

        public static class IdsSupplierProxy implements IIdsSupplier {

            public IBinder remote;

            public IdsSupplierProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String getIdsSupplierId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String result;
                try {
                    // The token must equal the descriptor used in asInterface, or the service
                    // refuses the call.
                    _data.writeInterfaceToken("com.android.creator.IdsSupplier");
                    // FIRST_CALL_TRANSACTION + 1 sends code 2, which selects the method on the
                    // service side.
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION + 1, _data, _reply, 0);
                    // Surfaces an exception the service wrote into the reply, as a thrown
                    // exception here.
                    _reply.readException();
                    result = _reply.readString();
                } finally {
                    // Recycled in finally so the pooled parcels are released on every path.
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

        }

    }

}
