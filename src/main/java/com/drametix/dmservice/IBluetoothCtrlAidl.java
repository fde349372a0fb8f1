/*
 * Defines the Binder interface through which clients read Bluetooth adapter details and change
 * Bluetooth settings on the device service, using the same Stub, Proxy and _Parcel pattern as the
 * battery binding. A client passes an IBinder to Stub.asInterface and gets back either the local
 * Stub or a Proxy. Each Proxy call writes DESCRIPTOR, its arguments and a TRANSACTION_ code; the
 * service's Stub subclass decodes them in onTransact, runs the method and returns an exception
 * header plus a null-marked Bundle. The boolean and the scan mode cross as ints and the name as a
 * string.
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
 * Binder contract of the device service's Bluetooth binding: adapter queries and settings. Every call answers a Bundle, or null.
 */
public interface IBluetoothCtrlAidl extends IInterface {
    /**
     * Differs from the battery descriptor, which is what lets enforceInterface reject calls meant
     * for the other binding even though both code tables start at FIRST_CALL_TRANSACTION.
     */
    String DESCRIPTOR = "com.drametix.dmservice.IBluetoothCtrlAidl";

    Bundle getBluetoothMacAddress() throws RemoteException;

    Bundle getBluetoothConnectStatus() throws RemoteException;

    Bundle getBluetoothVersion() throws RemoteException;

    Bundle getActiveBluetoothProfile() throws RemoteException;

    /**
     * enabled crosses the wire as int 1 or 0, and the Stub treats any nonzero value as true.
     */
    Bundle enableBluetooth(boolean enabled) throws RemoteException;

    /**
     * mode is passed through as a raw int, with no range check on either side of the call.
     */
    Bundle setScanMode(int mode) throws RemoteException;

    /**
     * name may be null: Parcel's string encoding carries null, and the Stub then passes null to
     * the implementation.
     */
    Bundle setBluetoothName(String name) throws RemoteException;

    /** Default implementation: every call answers null, 0 or false. */
    public static class Default implements IBluetoothCtrlAidl {
        @Override
        public Bundle getBluetoothMacAddress() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getBluetoothConnectStatus() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getBluetoothVersion() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getActiveBluetoothProfile() throws RemoteException {
            return null;
        }

        @Override
        public Bundle enableBluetooth(boolean enabled) throws RemoteException {
            return null;
        }

        @Override
        public Bundle setScanMode(int mode) throws RemoteException {
            return null;
        }

        @Override
        public Bundle setBluetoothName(String name) throws RemoteException {
            return null;
        }

        /**
         * No binder backs Default, so it works only as a local object and is never reached through
         * asInterface.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * The service subclasses Stub and implements the seven methods. An instance attached with
     * DESCRIPTOR is found locally by asInterface and reached remotely through onTransact.
     */
    public static abstract class Stub extends Binder implements IBluetoothCtrlAidl {
        /**
         * Codes run from 1 to 7 in declaration order; for example, setBluetoothName is 1 + 6 = 7.
         * Proxy and onTransact must agree on every value.
         */
        static final int TRANSACTION_getBluetoothMacAddress = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getBluetoothConnectStatus = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getBluetoothVersion = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getActiveBluetoothProfile = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_enableBluetooth = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_setScanMode = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_setBluetoothName = (IBinder.FIRST_CALL_TRANSACTION + 6);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, and a binder from this process returns the attached Stub
         * directly, skipping parceling. Anything else is wrapped in a Proxy that forwards each
         * call.
         */
        public static IBluetoothCtrlAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IBluetoothCtrlAidl) {
                return (IBluetoothCtrlAidl) iin;
            }
            return new IBluetoothCtrlAidl.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Verifies the token for user codes and decodes arguments in the order Proxy wrote them.
         * It then runs the method and writes a no-exception header followed by a presence-marked
         * Bundle.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getBluetoothMacAddress: {
                    Bundle _result = this.getBluetoothMacAddress();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getBluetoothConnectStatus: {
                    Bundle _result = this.getBluetoothConnectStatus();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getBluetoothVersion: {
                    Bundle _result = this.getBluetoothVersion();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getActiveBluetoothProfile: {
                    Bundle _result = this.getActiveBluetoothProfile();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_enableBluetooth: {
                    // Decodes the boolean as any nonzero int, so a 1 from Proxy and any other
                    // nonzero value both mean true.
                    boolean _arg0 = (0!=data.readInt());
                    Bundle _result = this.enableBluetooth(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setScanMode: {
                    int _arg0 = data.readInt();
                    Bundle _result = this.setScanMode(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setBluetoothName: {
                    // readString yields null when Proxy wrote null, so the implementation must
                    // accept a null name.
                    String _arg0 = data.readString();
                    Bundle _result = this.setBluetoothName(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                default:
                    // Unknown codes, including any above 7, go to Binder, which handles system
                    // codes and returns false otherwise.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Holds only the remote binder. Every call blocks on a two-way transact and reads the
         * result in the layout onTransact writes.
         */
        private static class Proxy implements IBluetoothCtrlAidl {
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
             * Same sequence in each call: pooled parcels, token first, synchronous transact,
             * readException to rethrow service errors, marked Bundle read, and recycling in
             * finally even on failure.
             */
            @Override
            public Bundle getBluetoothMacAddress() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getBluetoothMacAddress, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getBluetoothConnectStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getBluetoothConnectStatus, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getBluetoothVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getBluetoothVersion, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getActiveBluetoothProfile() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getActiveBluetoothProfile, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle enableBluetooth(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Encodes the boolean as 1 or 0 after the token.
                    _data.writeInt(((enabled)?(1):(0)));
                    mRemote.transact(TRANSACTION_enableBluetooth, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle setScanMode(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    mRemote.transact(TRANSACTION_setScanMode, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle setBluetoothName(String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeString accepts null, so a null name reaches the service as null rather
                    // than failing here.
                    _data.writeString(name);
                    mRemote.transact(TRANSACTION_setBluetoothName, _data, _reply, 0);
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
         * A 0 marker returns null without touching the creator; any other value reads the Bundle
         * body that follows.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * The marker goes before the body, matching what readTypedObject reads first.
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
