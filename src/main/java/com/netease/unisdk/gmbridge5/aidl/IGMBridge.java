/*
 * A one-method binder interface. The stub side turns transaction FIRST_CALL_TRANSACTION into send,
 * and the proxy writes the interface token and the command into a parcel and makes that
 * transaction. asInterface chooses between the two.
 */
package com.netease.unisdk.gmbridge5.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Commands from the game's process to the GM page's process.
 */
public interface IGMBridge extends IInterface {
    String DESCRIPTOR = "com.netease.unisdk.gmbridge5.aidl.IGMBridge";

    void send(String command) throws RemoteException;

    abstract class GMBridgeStub extends Binder implements IGMBridge {

        public GMBridgeStub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface finds it in the same
            // process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IGMBridge asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // In the same process, the stub itself is returned and calls skip parceling.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IGMBridge) {
                return (IGMBridge) local;
            }
            return new GMBridgeProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == IBinder.FIRST_CALL_TRANSACTION) {
                // Throws SecurityException if the caller's token is not DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                send(data.readString());
                reply.writeNoException();
                return true;
            }
            // Other codes go to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class GMBridgeProxy implements IGMBridge {
            public IBinder remote;

            public GMBridgeProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void send(String command) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(command);
                    // Flags 0 make this a two-way call that waits for the reply.
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION, _data, _reply, 0);
                    // Rethrows an exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Recycled in finally, so a failed transact still returns both parcels.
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
