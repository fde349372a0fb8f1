/*
 * Carries power actions of the device service over Binder: factory reset in two forms, reboot,
 * shutdown, wake lock acquire and release, and the long-press behaviour of the power button.
 * Stub.asInterface gives callers the local object in the same process, or a Proxy over a remote
 * binder. A Proxy call writes the interface token and any arguments, makes a blocking transaction
 * and reads back an exception header and a Bundle that may be null. Stub.onTransact reads the same
 * fields in the same order and calls the subclass's method. Transaction codes follow declaration
 * order, so both sides need matching declarations.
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
 * Binder contract of the device service's power binding. Every call answers a Bundle, or null.
 */
public interface IPowerCtrlAidl extends IInterface {
    /**
     * Token opening each request, checked by enforceInterface on arrival. asInterface never treats
     * a binder registered under another name as this interface.
     */
    String DESCRIPTOR = "com.drametix.dmservice.IPowerCtrlAidl";

    Bundle RunFactoryReset() throws RemoteException;

    Bundle RunFactoryResetButKeepESIMs() throws RemoteException;

    Bundle RunReboot() throws RemoteException;

    /**
     * Tag and timeout go out as a String and then a long, and are read back in that order. A null
     * tag comes through as null. The unit, meaning and limits of the timeout are left to the Stub
     * subclass, which receives both values unchanged.
     */
    Bundle acquireWakeLock(String tag, long timeout) throws RemoteException;

    /**
     * Only the tag is sent; any pairing with an earlier acquireWakeLock is up to the Stub
     * subclass.
     */
    Bundle releaseWakeLock(String tag) throws RemoteException;

    /**
     * The confirm flag crosses as an int, 1 or 0, and the serving side treats any nonzero value as
     * true.
     */
    Bundle RunShutdown(boolean confirm) throws RemoteException;

    /**
     * The behavior number is sent as is, with no range check on either side of this interface.
     */
    Bundle changeLongPressPowerButtonBehavior(int behavior) throws RemoteException;

    /** Default implementation: every call answers null, 0 or false. */
    public static class Default implements IPowerCtrlAidl {
        /**
         * Answering null here is indistinguishable, for a caller, from a service that returned no
         * Bundle.
         */
        @Override
        public Bundle RunFactoryReset() throws RemoteException {
            return null;
        }

        @Override
        public Bundle RunFactoryResetButKeepESIMs() throws RemoteException {
            return null;
        }

        @Override
        public Bundle RunReboot() throws RemoteException {
            return null;
        }

        @Override
        public Bundle acquireWakeLock(String tag, long timeout) throws RemoteException {
            return null;
        }

        @Override
        public Bundle releaseWakeLock(String tag) throws RemoteException {
            return null;
        }

        @Override
        public Bundle RunShutdown(boolean confirm) throws RemoteException {
            return null;
        }

        @Override
        public Bundle changeLongPressPowerButtonBehavior(int behavior) throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Serving side: a service subclasses Stub and implements the seven calls. onTransact decodes
     * each request and calls them on this object.
     */
    public static abstract class Stub extends Binder implements IPowerCtrlAidl {
        /**
         * Codes FIRST_CALL_TRANSACTION + 0 through + 6 follow declaration order. Reordering or
         * inserting methods changes which code means which action, so a client built from a
         * different list could trigger a different power action than the one it named.
         */
        static final int TRANSACTION_RunFactoryReset = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_RunFactoryResetButKeepESIMs = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_RunReboot = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_acquireWakeLock = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_releaseWakeLock = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_RunShutdown = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_changeLongPressPowerButtonBehavior = (IBinder.FIRST_CALL_TRANSACTION + 6);

        public Stub() {
            // Makes queryLocalInterface return this object, letting same-process callers skip
            // marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when one is registered under DESCRIPTOR
         * in this process, and otherwise a new Proxy.
         */
        public static IPowerCtrlAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IPowerCtrlAidl) {
                return (IPowerCtrlAidl) iin;
            }
            return new IPowerCtrlAidl.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The token check applies only to user call codes. A mismatch stops the request before
            // any power method can run.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_RunFactoryReset: {
                    Bundle _result = this.RunFactoryReset();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_RunFactoryResetButKeepESIMs: {
                    Bundle _result = this.RunFactoryResetButKeepESIMs();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_RunReboot: {
                    Bundle _result = this.RunReboot();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_acquireWakeLock: {
                    // Arguments are read in the order the Proxy wrote them, String first and then
                    // long. Changing the order on one side only would misread the tag's data as
                    // the timeout.
                    String _arg0 = data.readString();
                    long _arg1 = data.readLong();
                    Bundle _result = this.acquireWakeLock(_arg0, _arg1);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_releaseWakeLock: {
                    String _arg0 = data.readString();
                    Bundle _result = this.releaseWakeLock(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_RunShutdown: {
                    // Any nonzero int, not only 1, arrives as confirm = true.
                    boolean _arg0 = (0!=data.readInt());
                    Bundle _result = this.RunShutdown(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_changeLongPressPowerButtonBehavior: {
                    int _arg0 = data.readInt();
                    Bundle _result = this.changeLongPressPowerButtonBehavior(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                default:
                    // Codes not defined here go to Binder's own handling of system codes, or are
                    // reported as not handled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Calling side: each method blocks on a two-way transaction to mRemote, rethrows through
         * readException any exception the service reported, and throws RemoteException when the
         * transaction itself fails.
         */
        private static class Proxy implements IPowerCtrlAidl {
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

            @Override
            public Bundle RunFactoryReset() throws RemoteException {
                // Pooled parcels, recycled in finally whether or not the call succeeds.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_RunFactoryReset, _data, _reply, 0);
                    // Must come before the Bundle read, because the presence marker follows the
                    // exception header.
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle RunFactoryResetButKeepESIMs() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_RunFactoryResetButKeepESIMs, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle RunReboot() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_RunReboot, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle acquireWakeLock(String tag, long timeout) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written in the order onTransact reads them: tag, then timeout.
                    _data.writeString(tag);
                    _data.writeLong(timeout);
                    mRemote.transact(TRANSACTION_acquireWakeLock, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle releaseWakeLock(String tag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(tag);
                    mRemote.transact(TRANSACTION_releaseWakeLock, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle RunShutdown(boolean confirm) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sent as 1 or 0, to match the nonzero test on the serving side.
                    _data.writeInt(((confirm)?(1):(0)));
                    mRemote.transact(TRANSACTION_RunShutdown, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle changeLongPressPowerButtonBehavior(int behavior) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sent unchanged; any value, negative included, reaches the service as given.
                    _data.writeInt(behavior);
                    mRemote.transact(TRANSACTION_changeLongPressPowerButtonBehavior, _data, _reply, 0);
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
         * Builds a Bundle only when the marker is nonzero. A 0 marker yields null, and nothing
         * else is read.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            }
            return null;
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
            // Non-null results carry marker 1 and then their data; null carries only 0, which
            // readTypedObject turns back into null.
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }
    }
}
