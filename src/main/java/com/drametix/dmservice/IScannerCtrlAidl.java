/*
 * Defines a Binder interface of four calls, each taking one path string and returning a Bundle. A
 * client gets an implementation from Stub.asInterface: in the service's own process that is the
 * Stub subclass itself, elsewhere a Proxy that writes the token and path into a parcel, sends it
 * under a numbered code and reads the reply. The service side decodes the request in onTransact,
 * in the same order the Proxy wrote it, and writes the result back in the layout the Proxy reads.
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
 * Binder contract of the device service's scanner binding: the scanner settings file. Every call answers a Bundle, or null.
 */
public interface IScannerCtrlAidl extends IInterface {
    /**
     * Must match on both ends: a request whose token differs is rejected by enforceInterface in
     * onTransact.
     */
    String DESCRIPTOR = "com.drametix.dmservice.IScannerCtrlAidl";

    Bundle importSettings(String path) throws RemoteException;

    Bundle exportSettings(String path) throws RemoteException;

    Bundle importEaSeriesSettings(String path) throws RemoteException;

    Bundle exportEaSeriesSettings(String path) throws RemoteException;

    /** Default implementation: every call answers null, 0 or false. */
    public static class Default implements IScannerCtrlAidl {
        @Override
        public Bundle importSettings(String path) throws RemoteException {
            return null;
        }

        @Override
        public Bundle exportSettings(String path) throws RemoteException {
            return null;
        }

        @Override
        public Bundle importEaSeriesSettings(String path) throws RemoteException {
            return null;
        }

        @Override
        public Bundle exportEaSeriesSettings(String path) throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IScannerCtrlAidl {
        /**
         * Codes are FIRST_CALL_TRANSACTION plus the method's position, 1 to 4 here: importSettings
         * is 1 and exportEaSeriesSettings is 4. Moving or inserting a method shifts the later
         * codes, so both ends must use the same list.
         */
        static final int TRANSACTION_importSettings = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_exportSettings = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_importEaSeriesSettings = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_exportEaSeriesSettings = (IBinder.FIRST_CALL_TRANSACTION + 3);

        public Stub() {
            // attachInterface stores this object with DESCRIPTOR; queryLocalInterface in
            // asInterface then returns it to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IScannerCtrlAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test guards the cast: a local interface registered under this token
            // but of another type still goes through a Proxy.
            if (iin != null && iin instanceof IScannerCtrlAidl) {
                return (IScannerCtrlAidl) iin;
            }
            return new IScannerCtrlAidl.Stub.Proxy(obj);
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
                case TRANSACTION_importSettings: {
                    // The path is the first and only argument after the token, matching the
                    // Proxy's single writeString; a null path written by the Proxy comes back as
                    // null and reaches the implementation unchecked.
                    String _arg0 = data.readString();
                    Bundle _result = this.importSettings(_arg0);
                    reply.writeNoException();
                    // The PARCELABLE_WRITE_RETURN_VALUE flag marks the Bundle as a reply value; if
                    // the implementation returned null, only a 0 marker is written and the client
                    // gets null.
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_exportSettings: {
                    String _arg0 = data.readString();
                    Bundle _result = this.exportSettings(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_importEaSeriesSettings: {
                    String _arg0 = data.readString();
                    Bundle _result = this.importEaSeriesSettings(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_exportEaSeriesSettings: {
                    String _arg0 = data.readString();
                    Bundle _result = this.exportEaSeriesSettings(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                default:
                    // Unknown codes, including any above 4, go to Binder's base onTransact rather
                    // than being dispatched here.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IScannerCtrlAidl {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, so writing this proxy into another parcel
                // sends the service's binder rather than a new one.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                // Not part of the interface; it returns the token this proxy writes at the start
                // of each request.
                return DESCRIPTOR;
            }

            @Override
            public Bundle importSettings(String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Argument order after the token is fixed: the Stub reads exactly one string
                    // here, so adding a parameter needs the matching read on the service side.
                    _data.writeString(path);
                    // transact blocks until the service replies; a RemoteException from a dead or
                    // unreachable binder propagates to the caller after the finally block recycles
                    // the parcels.
                    mRemote.transact(TRANSACTION_importSettings, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle exportSettings(String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    mRemote.transact(TRANSACTION_exportSettings, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle importEaSeriesSettings(String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    mRemote.transact(TRANSACTION_importEaSeriesSettings, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle exportEaSeriesSettings(String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    mRemote.transact(TRANSACTION_exportEaSeriesSettings, _data, _reply, 0);
                    _reply.readException();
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
        /**
         * The Creator must belong to the type written at this position; Bundle.CREATOR rebuilds
         * the Bundle from the bytes after the marker.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            }
            return null;
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
            // Writes 1 then the object's own bytes, or only 0, so a null return costs one int.
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }
    }
}
