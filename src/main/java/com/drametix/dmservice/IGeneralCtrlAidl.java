/*
 * Carries calls from a client to a service in another process: setting the language and input
 * method, reading device identifiers and network data, and running a command string. It uses the
 * same Stub, Proxy and Default arrangement as the file interface above. Apart from runSysCmd,
 * which returns a String, every call returns a Bundle that may be null. Which keys that Bundle
 * holds is decided by the service implementation, not by this interface. The transaction codes and
 * argument order form the contract that both sides must share unchanged.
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
 * Binder contract of the device service's general binding: locale, keyboard, identity and shell commands.
 */
public interface IGeneralCtrlAidl extends IInterface {
    /**
     * Token written by the Proxy on each call and enforced by the Stub. Both sides must use the
     * same string, or every call is rejected.
     */
    String DESCRIPTOR = "com.drametix.dmservice.IGeneralCtrlAidl";

    /**
     * The result comes back as a Bundle, possibly null, and its contents are defined by the
     * implementation.
     */
    Bundle setLanguage(String language) throws RemoteException;

    Bundle setImeCurrentKeyboard(String imeId) throws RemoteException;

    Bundle getDeviceSerialNumber() throws RemoteException;

    Bundle getDeviceBuildNumber() throws RemoteException;

    /**
     * slot is passed as a plain int with no range check on either side of the binder, so any check
     * is left to the implementation.
     */
    Bundle getIMEI(int slot) throws RemoteException;

    Bundle getIMSI(int slot) throws RemoteException;

    Bundle getNetworkInformation(String item) throws RemoteException;

    /**
     * The command string is forwarded unchanged, and the service's String result, possibly null,
     * is returned as is.
     */
    String runSysCmd(String command) throws RemoteException;

    /** Default implementation: every call answers null, 0 or false. */
    public static class Default implements IGeneralCtrlAidl {
        @Override
        public Bundle setLanguage(String language) throws RemoteException {
            return null;
        }

        @Override
        public Bundle setImeCurrentKeyboard(String imeId) throws RemoteException {
            return null;
        }

        @Override
        public Bundle getDeviceSerialNumber() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getDeviceBuildNumber() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getIMEI(int slot) throws RemoteException {
            return null;
        }

        @Override
        public Bundle getIMSI(int slot) throws RemoteException {
            return null;
        }

        @Override
        public Bundle getNetworkInformation(String item) throws RemoteException {
            return null;
        }

        @Override
        public String runSysCmd(String command) throws RemoteException {
            return null;
        }

        /**
         * Returning null means this object cannot be sent to another process.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Base class for the service side: a subclass supplies the eight methods, and onTransact
     * unpacks each call into them.
     */
    public static abstract class Stub extends Binder implements IGeneralCtrlAidl {
        /**
         * Codes run from 1 (FIRST_CALL_TRANSACTION) for setLanguage to 8 for runSysCmd. Changing
         * the order on one side only delivers calls to the wrong method.
         */
        static final int TRANSACTION_setLanguage = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_setImeCurrentKeyboard = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getDeviceSerialNumber = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getDeviceBuildNumber = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getIMEI = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getIMSI = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getNetworkInformation = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_runSysCmd = (IBinder.FIRST_CALL_TRANSACTION + 7);

        /**
         * Registering under DESCRIPTOR lets asInterface return this object directly to callers in
         * the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when one is registered under
         * DESCRIPTOR, and otherwise a Proxy that parcels every call.
         */
        public static IGeneralCtrlAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IGeneralCtrlAidl) {
                return (IGeneralCtrlAidl) iin;
            }
            return new IGeneralCtrlAidl.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case reads arguments in the order the Proxy wrote them, calls the implementation,
         * writes the no-exception marker, then writes the result.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes carry the interface token; system codes skip the check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                // Reports the interface name to a peer that asks which interface this binder
                // serves.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setLanguage: {
                    String _arg0 = data.readString();
                    Bundle _result = this.setLanguage(_arg0);
                    reply.writeNoException();
                    // The marker-then-Bundle layout lets a null result travel as a single 0.
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setImeCurrentKeyboard: {
                    String _arg0 = data.readString();
                    Bundle _result = this.setImeCurrentKeyboard(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // No arguments follow the token for this code, so data is not read further.
                case TRANSACTION_getDeviceSerialNumber: {
                    Bundle _result = this.getDeviceSerialNumber();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getDeviceBuildNumber: {
                    Bundle _result = this.getDeviceBuildNumber();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getIMEI: {
                    // slot is read as an int in the same position the Proxy wrote it.
                    int _arg0 = data.readInt();
                    Bundle _result = this.getIMEI(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getIMSI: {
                    int _arg0 = data.readInt();
                    Bundle _result = this.getIMSI(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getNetworkInformation: {
                    String _arg0 = data.readString();
                    Bundle _result = this.getNetworkInformation(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_runSysCmd: {
                    String _arg0 = data.readString();
                    String _result = this.runSysCmd(_arg0);
                    reply.writeNoException();
                    // A plain string write, so a null result reaches the caller as null.
                    reply.writeString(_result);
                    return true;
                }
                default:
                    // Unknown codes go to Binder's default handling, which returns false for codes
                    // it does not recognise.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sends each call synchronously over the remote binder it was built with.
         */
        private static class Proxy implements IGeneralCtrlAidl {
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
            public Bundle setLanguage(String language) throws RemoteException {
                // Parcels come from a pool and are returned in finally, whether or not the
                // transaction throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(language);
                    // Flags 0 make this a blocking two-way call that waits for the service's
                    // reply.
                    mRemote.transact(TRANSACTION_setLanguage, _data, _reply, 0);
                    _reply.readException();
                    // readException runs first and rethrows an exception reported by the service;
                    // only after it returns is the Bundle read, null if the marker is 0.
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle setImeCurrentKeyboard(String imeId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(imeId);
                    mRemote.transact(TRANSACTION_setImeCurrentKeyboard, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getDeviceSerialNumber() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is written, matching the argument-free case in onTransact.
                    mRemote.transact(TRANSACTION_getDeviceSerialNumber, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getDeviceBuildNumber() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getDeviceBuildNumber, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getIMEI(int slot) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sent unchecked; any slot value, negative included, reaches the service.
                    _data.writeInt(slot);
                    mRemote.transact(TRANSACTION_getIMEI, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getIMSI(int slot) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(slot);
                    mRemote.transact(TRANSACTION_getIMSI, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getNetworkInformation(String item) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(item);
                    mRemote.transact(TRANSACTION_getNetworkInformation, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String runSysCmd(String command) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(command);
                    mRemote.transact(TRANSACTION_runSysCmd, _data, _reply, 0);
                    _reply.readException();
                    // Returns null when the service returned null.
                    return _reply.readString();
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
         * A marker of 0 yields null without reading further; any other value lets the creator read
         * the Bundle.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * Must produce exactly the layout readTypedObject expects: 1 followed by the object, or 0
         * alone.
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
