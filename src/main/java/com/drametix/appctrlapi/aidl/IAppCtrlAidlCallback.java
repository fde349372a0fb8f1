/*
 * Binder interface for a one-method callback that reports an app install result as a package name
 * and an int code. Stub is the receiving side: it checks the interface token and unpacks the call
 * in onTransact. Proxy is the sending side: it packs the same values in the same order and sends
 * them synchronously. asInterface picks the local object when the binder lives in the same process
 * and a Proxy otherwise.
 */
package com.drametix.appctrlapi.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAppCtrlAidlCallback extends IInterface {
    /**
     * Token written by Proxy and checked by Stub; both sides must use the same string or
     * enforceInterface rejects the call.
     */
    String DESCRIPTOR = "com.drametix.appctrlapi.aidl.IAppCtrlAidlCallback";

    void installAppCallback(String str, int i) throws RemoteException;

    /**
     * No-op implementation with no binder, for callers that need an object but ignore results.
     */
    public static class Default implements IAppCtrlAidlCallback {
        @Override
        public void installAppCallback(String packageName, int resultCode) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IAppCtrlAidlCallback {
        /**
         * Transaction code shared by Stub and Proxy; 1 equals IBinder.FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_installAppCallback = 1;

        public Stub() {
            attachInterface(this, IAppCtrlAidlCallback.DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when queryLocalInterface finds a
         * match, and otherwise a Proxy that marshals calls.
         */
        public static IAppCtrlAidlCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(IAppCtrlAidlCallback.DESCRIPTOR);
            if (iin == null || !(iin instanceof IAppCtrlAidlCallback)) {
                return new Proxy(obj);
            }
            return (IAppCtrlAidlCallback) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes carry the interface token; system codes such as
            // INTERFACE_TRANSACTION are handled without it.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(IAppCtrlAidlCallback.DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(IAppCtrlAidlCallback.DESCRIPTOR);
                return true;
            } else if (code != TRANSACTION_installAppCallback) {
                return super.onTransact(code, data, reply, flags);
            } else {
                installAppCallback(data.readString(), data.readInt());
                reply.writeNoException();
                return true;
            }
        }

        /**
         * Wraps a remote binder and turns each method call into a Parcel transaction.
         */
        private static class Proxy implements IAppCtrlAidlCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IAppCtrlAidlCallback.DESCRIPTOR;
            }

            @Override
            public void installAppCallback(String packageName, int resultCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Write order (token, package name, result code) must match the reads in
                    // Stub.onTransact.
                    _data.writeInterfaceToken(IAppCtrlAidlCallback.DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(resultCode);
                    // Flags 0 makes the call synchronous, so the caller blocks until the
                    // receiver's method returns.
                    this.mRemote.transact(Stub.TRANSACTION_installAppCallback, _data, _reply, 0);
                    // Rethrows on this side any exception the receiver wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
