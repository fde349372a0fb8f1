/*
 * Exposes one Binder call that passes a boolean to the service and gets back a Bundle.
 * Stub.asInterface returns the local object in the same process and otherwise wraps the binder in
 * a Proxy. Proxy writes the interface token and the flag as an int, then sends transaction 1.
 * Stub.onTransact checks the token, reads the flag back, calls the implementation and writes the
 * Bundle after a no-exception header. _Parcel encodes that Bundle with a presence flag so null
 * survives the trip.
 */
package com.drametix.dmservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface INfcCtrlAidl extends IInterface {
    String DESCRIPTOR = "com.drametix.dmservice.INfcCtrlAidl";

    /**
     * The result Bundle's contents are chosen by the implementing service; Default returns null.
     */
    Bundle setNfcAdapter(boolean enabled) throws RemoteException;

    public static class Default implements INfcCtrlAidl {
        @Override
        public Bundle setNfcAdapter(boolean enabled) throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements INfcCtrlAidl {
        /**
         * Equal to FIRST_CALL_TRANSACTION, the first user code. Proxy and onTransact must keep the
         * same value.
         */
        static final int TRANSACTION_setNfcAdapter = 1;

        public Stub() {
            attachInterface(this, "com.drametix.dmservice.INfcCtrlAidl");
        }

        public static INfcCtrlAidl asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("com.drametix.dmservice.INfcCtrlAidl");
            return (queryLocalInterface == null || !(queryLocalInterface instanceof INfcCtrlAidl)) ? new Proxy(binder) : (INfcCtrlAidl) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Only code 1 and INTERFACE_TRANSACTION are handled here. Every other code falls through
         * to Binder.onTransact.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.drametix.dmservice.INfcCtrlAidl");
            }
            if (code != INTERFACE_TRANSACTION) {
                if (code != TRANSACTION_setNfcAdapter) {
                    return super.onTransact(code, data, reply, flags);
                }
                // enforceInterface has already consumed the token, so the next int is the flag.
                // Any nonzero value counts as true, which matches Proxy writing 1 or 0.
                boolean enabled = data.readInt() != 0;
                Bundle nfcAdapter = setNfcAdapter(enabled);
                reply.writeNoException();
                _Parcel.writeTypedObject(reply, nfcAdapter, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                return true;
            }
            reply.writeString("com.drametix.dmservice.INfcCtrlAidl");
            return true;
        }

        private static class Proxy implements INfcCtrlAidl {
            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            Proxy(IBinder binder) {
                mRemote = binder;
            }

            private IBinder mRemote;

            public String getInterfaceDescriptor() {
                return "com.drametix.dmservice.INfcCtrlAidl";
            }

            public Bundle setNfcAdapter(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.drametix.dmservice.INfcCtrlAidl");
                    // Written right after the token, in the position onTransact reads it. Adding
                    // parameters means appending them in the same order on both sides.
                    data.writeInt(enabled ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_setNfcAdapter, data, reply, 0);
                    reply.readException();
                    return _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Same presence-flag encoding as in the memory interface. Each interface keeps its own private
     * copy, so the two must stay identical for their wire formats to agree.
     */
    class _Parcel {
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
                return;
            }
            parcel.writeInt(0);
        }
    }
}
