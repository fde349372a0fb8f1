/*
 * Binder IPC contract with five calls: reset settings, import settings, export settings, start
 * logging and stop logging, each returning an optional Bundle. Stub.asInterface gives callers
 * either the same-process implementation or a Proxy around the IBinder. Each Proxy method sends
 * the descriptor token plus any path argument under its transaction code, blocks for the reply,
 * and decodes the Bundle through _Parcel. On the service side, onTransact checks the token, calls
 * the matching method, and writes back the status and result in that same layout.
 */
package com.drametix.logger;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ILoggerAPI extends IInterface {

    /**
     * Service-side base class: a subclass supplies the five methods, and onTransact routes each
     * incoming transaction code to one of them.
     */
    abstract class Stub extends Binder implements ILoggerAPI {

        private static class Proxy implements ILoggerAPI {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return ILoggerAPI.DESCRIPTOR;
            }

            /**
             * Sends only the interface token; the reply is the exception status followed by a
             * flagged Bundle, which comes back as null when the service returned none.
             */
            public Bundle resetSettings() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILoggerAPI.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_resetSettings, data, reply, 0);
                    reply.readException();
                    return _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    // Recycling in finally hands both parcels back to the pool even when transact
                    // or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes the token and then the path; onTransact reads the path with a single
             * readString, and a null path arrives as null.
             */
            public Bundle importSettings(String folderPath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILoggerAPI.DESCRIPTOR);
                    data.writeString(folderPath);
                    this.mRemote.transact(Stub.TRANSACTION_importSettings, data, reply, 0);
                    reply.readException();
                    return _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public Bundle exportSettings(String folderPath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILoggerAPI.DESCRIPTOR);
                    data.writeString(folderPath);
                    this.mRemote.transact(Stub.TRANSACTION_exportSettings, data, reply, 0);
                    reply.readException();
                    return _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * startLogging and stopLogging send the token only; if the service writes an
             * exception, readException throws it here instead of returning a Bundle.
             */
            public Bundle startLogging() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILoggerAPI.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_startLogging, data, reply, 0);
                    reply.readException();
                    return _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public Bundle stopLogging() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILoggerAPI.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_stopLogging, data, reply, 0);
                    reply.readException();
                    return _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Codes 1 to 5 must match between Proxy and Stub; a client and service built with
         * different numbers would call the wrong method.
         */
        static final int TRANSACTION_exportSettings = 3;
        static final int TRANSACTION_importSettings = 2;
        static final int TRANSACTION_resetSettings = 1;
        static final int TRANSACTION_startLogging = 4;
        static final int TRANSACTION_stopLogging = 5;

        public IBinder asBinder() {
            return this;
        }

        /**
         * Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find this
         * object within the same process.
         */
        public Stub() {
            attachInterface(this, ILoggerAPI.DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local object registered under DESCRIPTOR is returned
         * directly. Any other binder is wrapped in a new Proxy each time.
         */
        public static ILoggerAPI asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(ILoggerAPI.DESCRIPTOR);
            return (iin == null || !(iin instanceof ILoggerAPI)) ? new Proxy(obj) : (ILoggerAPI) iin;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only call-range codes carry the token; a mismatched token makes enforceInterface
            // throw before any method runs.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(ILoggerAPI.DESCRIPTOR);
            }
            // A descriptor query is answered before the switch, so a client can check which
            // interface the binder implements.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(ILoggerAPI.DESCRIPTOR);
                return true;
            }
            switch (code) {
                // Every case writes the no-exception header before the flagged Bundle, because the
                // Proxy calls readException before it reads the result.
                case TRANSACTION_resetSettings:
                    Bundle _result = resetSettings();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                case TRANSACTION_importSettings:
                    Bundle _result2 = importSettings(data.readString());
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result2, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                case TRANSACTION_exportSettings:
                    Bundle _result3 = exportSettings(data.readString());
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result3, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                case TRANSACTION_startLogging:
                    Bundle _result4 = startLogging();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result4, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                case TRANSACTION_stopLogging:
                    Bundle _result5 = stopLogging();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result5, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                // Codes outside 1 to 5 fall through to Binder's own handling, which decides both
                // the reply and the return value.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }
    }

    /**
     * No-op implementation: each call returns null and asBinder returns null, so no binder backs
     * it.
     */
    class Default implements ILoggerAPI {
        public Bundle resetSettings() throws RemoteException {
            return null;
        }

        public Bundle importSettings(String FolderPath) throws RemoteException {
            return null;
        }

        public Bundle exportSettings(String FolderPath) throws RemoteException {
            return null;
        }

        public Bundle startLogging() throws RemoteException {
            return null;
        }

        public Bundle stopLogging() throws RemoteException {
            return null;
        }

        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * readTypedObject and writeTypedObject must stay symmetric: a leading 1 is followed by the
     * object, while a lone 0 means null.
     */
    public static class _Parcel {
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return (T) c.createFromParcel(parcel);
            }
            return null;
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T val, int parcelableFlags) {
            if (val != null) {
                parcel.writeInt(1);
                val.writeToParcel(parcel, parcelableFlags);
                return;
            }
            parcel.writeInt(0);
        }
    }

    /**
     * Interface fields are implicitly public static final, so Proxy, Stub and the descriptor reply
     * all share this constant.
     */
    static final String DESCRIPTOR = "com.drametix.logger.ILoggerAPI";

    Bundle exportSettings(String folderPath) throws RemoteException;

    Bundle importSettings(String folderPath) throws RemoteException;

    Bundle resetSettings() throws RemoteException;

    Bundle startLogging() throws RemoteException;

    Bundle stopLogging() throws RemoteException;
}
