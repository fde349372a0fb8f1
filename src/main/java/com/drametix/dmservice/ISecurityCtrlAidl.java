/*
 * Defines a one-call Binder interface that sends a boolean flag to the service and returns a
 * Bundle. A client gets either the local Stub subclass or a Proxy from Stub.asInterface; the Proxy
 * encodes the flag as an int, and the Stub decodes it before calling the service's
 * setAdbDebugging.
 */
package com.drametix.dmservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder contract of the device service's security binding. Every call answers a Bundle, or null.
 */
public interface ISecurityCtrlAidl extends IInterface {
    String DESCRIPTOR = "com.drametix.dmservice.ISecurityCtrlAidl";

    Bundle setAdbDebugging(boolean enabled) throws RemoteException;

    /** Default implementation: every call answers null, 0 or false. */
    public static class Default implements ISecurityCtrlAidl {
        @Override
        public Bundle setAdbDebugging(boolean enabled) throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements ISecurityCtrlAidl {
        /**
         * The only code, FIRST_CALL_TRANSACTION plus 0, so setAdbDebugging travels as 1.
         */
        static final int TRANSACTION_setAdbDebugging = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISecurityCtrlAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISecurityCtrlAidl) {
                return (ISecurityCtrlAidl) iin;
            }
            return new ISecurityCtrlAidl.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setAdbDebugging: {
                    // The flag travels as an int, and any nonzero value reads as true: the Proxy's
                    // 1 gives true and its 0 gives false.
                    boolean _arg0 = (0!=data.readInt());
                    // The result is written only after the implementation returns; if it throws,
                    // this case writes no reply header or Bundle.
                    Bundle _result = this.setAdbDebugging(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                default:
                    // Any code other than 1 or INTERFACE_TRANSACTION is left to Binder's base
                    // handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISecurityCtrlAidl {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder this proxy forwards to, set once in the constructor.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public Bundle setAdbDebugging(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // true becomes 1 and false becomes 0, the encoding the Stub's readInt expects
                    // right after the token.
                    _data.writeInt(((enabled)?(1):(0)));
                    mRemote.transact(TRANSACTION_setAdbDebugging, _data, _reply, 0);
                    _reply.readException();
                    // Gives null when the service returned null, so callers must check before
                    // reading keys from the Bundle.
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /** Writes a 1 or 0 presence marker before the object, so null travels as null. */
    class _Parcel {
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            // Reads the marker first; only a nonzero value lets the Creator consume the bytes that
            // follow.
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            }
            return null;
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }
    }
}
