/*
 * Exposes eight Binder calls that each return a Bundle for a total or available size of RAM,
 * internal storage, external storage or flash. A client turns an IBinder into this interface with
 * Stub.asInterface. A binder from the same process is used directly. Any other binder is wrapped
 * in Proxy, which writes the interface token into a Parcel, sends one transaction code and reads
 * the reply. On the service side, Stub.onTransact checks the token, picks the abstract method by
 * code and writes its result back. Both directions pass the Bundle through _Parcel with a presence
 * flag, so a null result arrives as null.
 */
package com.drametix.dmservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IMemoryStorageCtrlAidl extends IInterface {
    /**
     * Proxy, the Stub constructor and onTransact each repeat this string as a literal rather than
     * using this constant. enforceInterface compares the token the caller wrote with the
     * descriptor the service expects, so any change must be made at every use on both sides.
     */
    String DESCRIPTOR = "com.drametix.dmservice.IMemoryStorageCtrlAidl";

    /**
     * None of the queries takes arguments. The keys in each returned Bundle are chosen by the
     * implementing service, so callers must agree with that service on them.
     */
    Bundle getAvailableExternalStorageSize() throws RemoteException;

    Bundle getAvailableFlashSize() throws RemoteException;

    Bundle getAvailableInternalStorageSize() throws RemoteException;

    Bundle getAvailableRAMSize() throws RemoteException;

    Bundle getTotalExternalStorageSize() throws RemoteException;

    Bundle getTotalFlashSize() throws RemoteException;

    Bundle getTotalInternalStorageSize() throws RemoteException;

    Bundle getTotalRAMSize() throws RemoteException;

    /**
     * No-op implementation: every query returns null and asBinder returns null, so an instance has
     * no binder to hand to another process.
     */
    public static class Default implements IMemoryStorageCtrlAidl {
        @Override
        public Bundle getTotalRAMSize() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getAvailableRAMSize() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getTotalInternalStorageSize() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getAvailableInternalStorageSize() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getTotalExternalStorageSize() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getAvailableExternalStorageSize() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getAvailableFlashSize() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getTotalFlashSize() throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Service-side base class. A concrete service extends it, implements the eight queries, and
     * returns the instance from its binding so remote clients reach it through onTransact.
     */
    public static abstract class Stub extends Binder implements IMemoryStorageCtrlAidl {
        /**
         * These codes are the wire contract shared by Proxy and onTransact. They run from 1 to 8,
         * which is FIRST_CALL_TRANSACTION plus 0 to 7. Renumbering one breaks any client built
         * against the old numbers, because the service would run a different query.
         */
        static final int TRANSACTION_getAvailableExternalStorageSize = 6;
        static final int TRANSACTION_getAvailableFlashSize = 7;
        static final int TRANSACTION_getAvailableInternalStorageSize = 4;
        static final int TRANSACTION_getAvailableRAMSize = 2;
        static final int TRANSACTION_getTotalExternalStorageSize = 5;
        static final int TRANSACTION_getTotalFlashSize = 8;
        static final int TRANSACTION_getTotalInternalStorageSize = 3;
        static final int TRANSACTION_getTotalRAMSize = 1;

        public Stub() {
            // Registering under the descriptor makes queryLocalInterface return this object to
            // callers in the same process, which lets asInterface skip the proxy.
            attachInterface(this, "com.drametix.dmservice.IMemoryStorageCtrlAidl");
        }

        /**
         * A null binder gives null. A local Stub comes back as itself, so calls are plain Java
         * calls with no marshalling. Any other binder gets a new Proxy on every call.
         */
        public static IMemoryStorageCtrlAidl asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("com.drametix.dmservice.IMemoryStorageCtrlAidl");
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IMemoryStorageCtrlAidl)) ? new Proxy(binder) : (IMemoryStorageCtrlAidl) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Codes in the user range must start with the token that Proxy wrote, and enforceInterface
         * throws SecurityException if it does not match. INTERFACE_TRANSACTION is a system code
         * outside that range, answered with the descriptor. Codes not listed go to
         * Binder.onTransact.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.drametix.dmservice.IMemoryStorageCtrlAidl");
            }
            if (code != INTERFACE_TRANSACTION) {
                switch (code) {
                    case TRANSACTION_getTotalRAMSize:
                        Bundle totalRAMSize = getTotalRAMSize();
                        // Proxy calls readException before it reads the payload, so this header
                        // must come before the Bundle.
                        reply.writeNoException();
                        // Writes int 1 followed by the Bundle, or a single int 0 when the
                        // implementation returned null.
                        _Parcel.writeTypedObject(reply, totalRAMSize, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        break;
                    case TRANSACTION_getAvailableRAMSize:
                        Bundle availableRAMSize = getAvailableRAMSize();
                        reply.writeNoException();
                        _Parcel.writeTypedObject(reply, availableRAMSize, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        break;
                    case TRANSACTION_getTotalInternalStorageSize:
                        Bundle totalInternalStorageSize = getTotalInternalStorageSize();
                        reply.writeNoException();
                        _Parcel.writeTypedObject(reply, totalInternalStorageSize, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        break;
                    case TRANSACTION_getAvailableInternalStorageSize:
                        Bundle availableInternalStorageSize = getAvailableInternalStorageSize();
                        reply.writeNoException();
                        _Parcel.writeTypedObject(reply, availableInternalStorageSize, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        break;
                    case TRANSACTION_getTotalExternalStorageSize:
                        Bundle totalExternalStorageSize = getTotalExternalStorageSize();
                        reply.writeNoException();
                        _Parcel.writeTypedObject(reply, totalExternalStorageSize, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        break;
                    case TRANSACTION_getAvailableExternalStorageSize:
                        Bundle availableExternalStorageSize = getAvailableExternalStorageSize();
                        reply.writeNoException();
                        _Parcel.writeTypedObject(reply, availableExternalStorageSize, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        break;
                    case TRANSACTION_getAvailableFlashSize:
                        Bundle availableFlashSize = getAvailableFlashSize();
                        reply.writeNoException();
                        _Parcel.writeTypedObject(reply, availableFlashSize, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        break;
                    case TRANSACTION_getTotalFlashSize:
                        Bundle totalFlashSize = getTotalFlashSize();
                        reply.writeNoException();
                        _Parcel.writeTypedObject(reply, totalFlashSize, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        break;
                    // Unknown codes are left to Binder, which reports them as unhandled.
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
                // Returning true tells the binder driver the transaction was handled and the reply
                // is complete.
                return true;
            }
            reply.writeString("com.drametix.dmservice.IMemoryStorageCtrlAidl");
            return true;
        }

        private static class Proxy implements IMemoryStorageCtrlAidl {
            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            Proxy(IBinder binder) {
                mRemote = binder;
            }

            private IBinder mRemote;

            public String getInterfaceDescriptor() {
                return "com.drametix.dmservice.IMemoryStorageCtrlAidl";
            }

            public Bundle getTotalRAMSize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.drametix.dmservice.IMemoryStorageCtrlAidl");
                    // Flags 0 make this a two-way call: the thread blocks until the service has
                    // filled reply.
                    this.mRemote.transact(Stub.TRANSACTION_getTotalRAMSize, data, reply, 0);
                    // Rethrows an exception the service reported in the reply header. Otherwise it
                    // consumes the no-exception marker so the Bundle can be read next.
                    reply.readException();
                    return _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    // Recycled parcels go back to the shared pool. Neither may be touched after
                    // this, and the Bundle has already been read out of reply.
                    reply.recycle();
                    data.recycle();
                }
            }

            public Bundle getAvailableRAMSize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.drametix.dmservice.IMemoryStorageCtrlAidl");
                    this.mRemote.transact(Stub.TRANSACTION_getAvailableRAMSize, data, reply, 0);
                    reply.readException();
                    return _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public Bundle getTotalInternalStorageSize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.drametix.dmservice.IMemoryStorageCtrlAidl");
                    this.mRemote.transact(Stub.TRANSACTION_getTotalInternalStorageSize, data, reply, 0);
                    reply.readException();
                    return _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public Bundle getAvailableInternalStorageSize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.drametix.dmservice.IMemoryStorageCtrlAidl");
                    this.mRemote.transact(Stub.TRANSACTION_getAvailableInternalStorageSize, data, reply, 0);
                    reply.readException();
                    return _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public Bundle getTotalExternalStorageSize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.drametix.dmservice.IMemoryStorageCtrlAidl");
                    this.mRemote.transact(Stub.TRANSACTION_getTotalExternalStorageSize, data, reply, 0);
                    reply.readException();
                    return _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public Bundle getAvailableExternalStorageSize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.drametix.dmservice.IMemoryStorageCtrlAidl");
                    this.mRemote.transact(Stub.TRANSACTION_getAvailableExternalStorageSize, data, reply, 0);
                    reply.readException();
                    return _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public Bundle getAvailableFlashSize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.drametix.dmservice.IMemoryStorageCtrlAidl");
                    this.mRemote.transact(Stub.TRANSACTION_getAvailableFlashSize, data, reply, 0);
                    reply.readException();
                    return _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public Bundle getTotalFlashSize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.drametix.dmservice.IMemoryStorageCtrlAidl");
                    this.mRemote.transact(Stub.TRANSACTION_getTotalFlashSize, data, reply, 0);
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
     * Symmetric null-aware encoding. For example, a null Bundle is written as one int 0, and the
     * reader sees 0 and returns null without calling the creator. A present Bundle is written as 1
     * followed by its contents.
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
