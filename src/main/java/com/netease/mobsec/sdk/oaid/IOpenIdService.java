/*
 * Client proxy for a Binder interface whose one call, getOpenId, sends three strings and returns a
 * string. OpenIdServiceManager creates it when its connection receives a binder from another
 * process.
 */
package com.netease.mobsec.sdk.oaid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOpenIdService extends IInterface {

    String getOpenId(String packageName, String signatureSha1, String idType) throws RemoteException;

    abstract class OpenIdServiceStub extends Binder implements IOpenIdService {

        public static final int defaultCode = 0;

        public static class OpenIdServiceProxy implements IOpenIdService {

            public IBinder remote;

            public OpenIdServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public String getOpenId(String packageName, String signatureSha1, String idType)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String result;
                try {
                    _data.writeInterfaceToken("com.heytap.openid.IOpenID");
                    // The three strings are written in parameter order and the service reads them
                    // by position, so reordering these writes would hand it swapped values.
                    _data.writeString(packageName);
                    _data.writeString(signatureSha1);
                    _data.writeString(idType);
                    // Code FIRST_CALL_TRANSACTION, i.e. 1, sent synchronously.
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION, _data, _reply, 0);
                    // Any exception the service reported is thrown here, before the result is
                    // read.
                    _reply.readException();
                    result = _reply.readString();
                } finally {
                    // Parcels are recycled on every path, including when transact throws.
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
