/*
 * Defines a cross-process contract of thirteen operations, each answering with a Bundle, together
 * with the Binder code that carries them between processes. A caller turns an IBinder into this
 * interface through Stub.asInterface. That yields the implementing object itself when it lives in
 * the caller's process, and a Proxy otherwise. The Proxy writes the interface token and any
 * argument into a pooled Parcel, sends it under a numbered transaction code, and reads back either
 * a rethrown exception or the Bundle. On the service side, Stub.onTransact checks the token, reads
 * the argument back in the same order and type, calls the concrete implementation and writes the
 * result with a presence marker, so codes and argument order on both sides must stay in step.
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
 * Binder contract of the device service's clock binding: NTP server, time and time zone modes, manual date and time, time zone and time format.
 */
public interface IClockCtrlAidl extends IInterface {
    /**
     * Written as the token at the front of every request and checked by onTransact;
     * attachInterface also registers the stub under this key, so changing it breaks local lookup
     * as well as peers built with the old string.
     */
    String DESCRIPTOR = "com.drametix.dmservice.IClockCtrlAidl";

    /**
     * The URL string is passed through unchanged; a null reference is written as a null string and
     * arrives at the service as null. Like the other operations, the answer is a Bundle that may
     * itself be null.
     */
    Bundle setNTPServer(String NTPServerURL) throws RemoteException;

    Bundle getNTPServer() throws RemoteException;

    /**
     * mode crosses the boundary as a raw int, and no range is checked anywhere in this contract.
     */
    Bundle setTimeMode(int mode) throws RemoteException;

    Bundle getTimeMode() throws RemoteException;

    /**
     * Date and time go through separate transactions, each a free-form string that this contract
     * neither parses nor validates.
     */
    Bundle setManualDate(String date) throws RemoteException;

    Bundle setManualTime(String time) throws RemoteException;

    Bundle getManualTime() throws RemoteException;

    Bundle setTimeZoneMode(int mode) throws RemoteException;

    Bundle getTimeZoneMode() throws RemoteException;

    Bundle setTimeZone(String timeZone) throws RemoteException;

    Bundle getTimeZone() throws RemoteException;

    Bundle setTimeFormat(int timeFormat) throws RemoteException;

    Bundle getTimeFormat() throws RemoteException;

    /** Default implementation: every call answers null, 0 or false. */
    public static class Default implements IClockCtrlAidl {
        @Override
        public Bundle setNTPServer(String NTPServerURL) throws RemoteException {
            return null;
        }

        @Override
        public Bundle getNTPServer() throws RemoteException {
            return null;
        }

        @Override
        public Bundle setTimeMode(int mode) throws RemoteException {
            return null;
        }

        @Override
        public Bundle getTimeMode() throws RemoteException {
            return null;
        }

        @Override
        public Bundle setManualDate(String date) throws RemoteException {
            return null;
        }

        @Override
        public Bundle setManualTime(String time) throws RemoteException {
            return null;
        }

        @Override
        public Bundle getManualTime() throws RemoteException {
            return null;
        }

        @Override
        public Bundle setTimeZoneMode(int mode) throws RemoteException {
            return null;
        }

        @Override
        public Bundle getTimeZoneMode() throws RemoteException {
            return null;
        }

        @Override
        public Bundle setTimeZone(String timeZone) throws RemoteException {
            return null;
        }

        @Override
        public Bundle getTimeZone() throws RemoteException {
            return null;
        }

        @Override
        public Bundle setTimeFormat(int timeFormat) throws RemoteException {
            return null;
        }

        @Override
        public Bundle getTimeFormat() throws RemoteException {
            return null;
        }

        /**
         * Returns null rather than a Binder, so this object cannot be handed to another process;
         * it suits only in-process use, where every answer is null.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * A service extends this class: it registers itself under DESCRIPTOR, routes incoming
     * transaction codes to the abstract methods, and hosts the Proxy that clients in other
     * processes receive.
     */
    public static abstract class Stub extends Binder implements IClockCtrlAidl {
        /**
         * Codes are consecutive offsets from FIRST_CALL_TRANSACTION, which is 1, so setNTPServer
         * is 1 and getTimeFormat is 1 + 12 = 13. Proxy and Stub share these constants, so
         * inserting or reordering an entry shifts every later code and makes an older peer call
         * the wrong method.
         */
        static final int TRANSACTION_setNTPServer = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getNTPServer = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setTimeMode = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getTimeMode = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_setManualDate = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_setManualTime = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getManualTime = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_setTimeZoneMode = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_getTimeZoneMode = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_setTimeZone = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_getTimeZone = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_setTimeFormat = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_getTimeFormat = (IBinder.FIRST_CALL_TRANSACTION + 12);

        /**
         * attachInterface records this object under DESCRIPTOR, so queryLocalInterface in
         * asInterface can find it and callers in the same process skip marshalling.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose local interface matches is cast and returned
         * directly, so calls run on the caller's thread without any Parcel. Anything else,
         * including a binder from another process, is wrapped in a new Proxy on every call.
         */
        public static IClockCtrlAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test catches an object registered under the same descriptor string
            // that does not implement this interface; such an object falls through to the Proxy
            // path.
            if (iin != null && iin instanceof IClockCtrlAidl) {
                return (IClockCtrlAidl) iin;
            }
            return new IClockCtrlAidl.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each incoming call enters here. For each operation, the case reads its argument in
         * exactly the order the Proxy wrote it, calls the implementation, writes a no-exception
         * header and then the result. If the implementation throws, control leaves before
         * writeNoException, so no result is written.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // enforceInterface reads the token the Proxy put first and throws if it is not
                // DESCRIPTOR. Reading it also moves the Parcel position onto the first argument,
                // which the cases below rely on.
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                // INTERFACE_TRANSACTION lies outside the checked range, so it needs no token and
                // just reports the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setNTPServer: {
                    // readString yields null when the Proxy wrote a null string, so setNTPServer
                    // can receive null here.
                    String _arg0 = data.readString();
                    Bundle _result = this.setNTPServer(_arg0);
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE marks the Bundle as a return value. A null
                    // result writes only the 0 marker, which the Proxy turns back into null.
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getNTPServer: {
                    Bundle _result = this.getNTPServer();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setTimeMode: {
                    int _arg0 = data.readInt();
                    Bundle _result = this.setTimeMode(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getTimeMode: {
                    Bundle _result = this.getTimeMode();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setManualDate: {
                    String _arg0 = data.readString();
                    Bundle _result = this.setManualDate(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setManualTime: {
                    String _arg0 = data.readString();
                    Bundle _result = this.setManualTime(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getManualTime: {
                    Bundle _result = this.getManualTime();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setTimeZoneMode: {
                    int _arg0 = data.readInt();
                    Bundle _result = this.setTimeZoneMode(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getTimeZoneMode: {
                    Bundle _result = this.getTimeZoneMode();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setTimeZone: {
                    String _arg0 = data.readString();
                    Bundle _result = this.setTimeZone(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getTimeZone: {
                    Bundle _result = this.getTimeZone();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setTimeFormat: {
                    int _arg0 = data.readInt();
                    Bundle _result = this.setTimeFormat(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getTimeFormat: {
                    Bundle _result = this.getTimeFormat();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // Codes not listed go to Binder's own handling, which covers the framework's
                // built-in transactions and returns false for the rest.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IClockCtrlAidl {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Each Proxy method follows these steps: obtain two pooled Parcels, write the token
             * and then the argument, transact with flags 0 so the call blocks until the reply
             * arrives, rethrow any exception the service reported, and then read the Bundle.
             */
            @Override
            public Bundle setNTPServer(String NTPServerURL) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(NTPServerURL);
                    // transact throws RemoteException, for example DeadObjectException when the
                    // service process has died; it reaches the caller only after the finally block
                    // recycles both Parcels.
                    mRemote.transact(TRANSACTION_setNTPServer, _data, _reply, 0);
                    // Must run before the result is read: it consumes the header written by
                    // writeNoException, or rethrows the exception the service wrote in its place.
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    // Recycling hands the Parcels back to the shared pool, and neither may be used
                    // afterwards, which is why the Bundle is fully read inside the try.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getNTPServer() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getNTPServer, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle setTimeMode(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    mRemote.transact(TRANSACTION_setTimeMode, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getTimeMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getTimeMode, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle setManualDate(String date) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the date string is sent; the time needs its own setManualTime call, and
                    // nothing here groups the two into one step.
                    _data.writeString(date);
                    mRemote.transact(TRANSACTION_setManualDate, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle setManualTime(String time) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(time);
                    mRemote.transact(TRANSACTION_setManualTime, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getManualTime() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getManualTime, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle setTimeZoneMode(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    mRemote.transact(TRANSACTION_setTimeZoneMode, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getTimeZoneMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getTimeZoneMode, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle setTimeZone(String timeZone) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(timeZone);
                    mRemote.transact(TRANSACTION_setTimeZone, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getTimeZone() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getTimeZone, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle setTimeFormat(int timeFormat) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(timeFormat);
                    mRemote.transact(TRANSACTION_setTimeFormat, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getTimeFormat() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getTimeFormat, _data, _reply, 0);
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
         * The 1/0 marker is read first. Any non-zero value counts as present and the Creator
         * builds the object from the bytes that follow; a zero returns null without reading
         * further.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * Writes 1 and then the object's own bytes, or only 0 for null. The read side tests
         * exactly this marker, so the two methods must change together.
         */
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
