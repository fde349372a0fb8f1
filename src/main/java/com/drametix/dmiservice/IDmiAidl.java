/*
 * Exposes five service calls over Binder, each returning a Bundle that may be null. On the
 * receiving side, Stub.onTransact checks the interface token, reads the arguments in the order the
 * Proxy wrote them, runs the subclass's method for that code, and writes a no-exception header
 * plus the framed Bundle. On the calling side, Stub.asInterface gives a Proxy whenever the binder
 * is not a local object. The Proxy writes the token and arguments, blocks in transact and decodes
 * the reply. All descriptor uses go through DESCRIPTOR, so changing it changes the token on both
 * sides together.
 */
package com.drametix.dmiservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Service-side contract with five calls, all returning a Bundle that may be null. Its descriptor
 * differs from com.drametix.dmi.IDmiAidl, so although codes 1 to 3 carry the same methods, the two
 * are not interchangeable on one binder.
 */
public interface IDmiAidl extends IInterface {
    public static final String DESCRIPTOR = "com.drametix.dmiservice.IDmiAidl";

    public Bundle EnableModule(String module) throws RemoteException;

    public Bundle DisableModule(String module) throws RemoteException;

    public Bundle GetModuleStatus(String module) throws RemoteException;

    public Bundle LockscreenGetType() throws RemoteException;

    public Bundle LockscreenSetType(String new_type, String new_param, String cur_type, String cur_param) throws RemoteException;

    public static abstract class Stub extends Binder implements IDmiAidl {
        public Stub() {
            // attachInterface under DESCRIPTOR is what asInterface's queryLocalInterface looks up.
            // Without it, an in-process caller would still get a Proxy, and every call would be
            // parceled through this binder.
            attachInterface(this, DESCRIPTOR);
        }

        public static IDmiAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof IDmiAidl)) {
                return new Proxy(obj);
            }
            return (IDmiAidl) iInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns true for each handled call code and for INTERFACE_TRANSACTION, and otherwise
         * returns Binder's own answer. For example, LockscreenGetType arrives with code 4 and
         * nothing after the token, so only the token is consumed before the method runs.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code != INTERFACE_TRANSACTION) {
                Bundle _arg0;
                switch (code) {
                    // For codes 1 to 3, exactly one string follows the token.
                    case TRANSACTION_EnableModule:  _arg0 = this.EnableModule(data.readString());
                        reply.writeNoException();
                        _Parcel.writeTypedObject(reply, _arg0, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        return true;
                    case TRANSACTION_DisableModule:  _arg0 = this.DisableModule(data.readString());
                        reply.writeNoException();
                        _Parcel.writeTypedObject(reply, _arg0, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        return true;
                    case TRANSACTION_GetModuleStatus:  _arg0 = this.GetModuleStatus(data.readString());
                        reply.writeNoException();
                        _Parcel.writeTypedObject(reply, _arg0, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        return true;
                    case TRANSACTION_LockscreenGetType:  _arg0 = this.LockscreenGetType();
                        reply.writeNoException();
                        _Parcel.writeTypedObject(reply, _arg0, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        return true;
                    // Java evaluates these four readString calls left to right, so they yield
                    // new_type, new_param, cur_type and cur_param in the order the proxy writes
                    // them. Swapping parameters on only one side would exchange values with no
                    // error raised.
                    case TRANSACTION_LockscreenSetType:  _arg0 = this.LockscreenSetType(data.readString(), data.readString(), data.readString(), data.readString());
                        reply.writeNoException();
                        _Parcel.writeTypedObject(reply, _arg0, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }
            // Reached only for INTERFACE_TRANSACTION, which is answered with the descriptor alone.
            reply.writeString(DESCRIPTOR);
            return true;
        }

        /**
         * Its only state is the remote binder; each method builds fresh Parcels per call.
         */
        private static class Proxy implements IDmiAidl {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public Bundle EnableModule(String module) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(module);
                    mRemote.transact(Stub.TRANSACTION_EnableModule, _data, _reply, 0);
                    // Any exception the service wrote is rethrown here before the Bundle marker is
                    // read, so a failed call never returns a partial result.
                    _reply.readException();
                    Bundle _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public Bundle DisableModule(String module) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(module);
                    mRemote.transact(Stub.TRANSACTION_DisableModule, _data, _reply, 0);
                    _reply.readException();
                    Bundle _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public Bundle GetModuleStatus(String module) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(module);
                    mRemote.transact(Stub.TRANSACTION_GetModuleStatus, _data, _reply, 0);
                    _reply.readException();
                    Bundle _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes only the token, which matches the stub reading no argument for code 4.
             */
            public Bundle LockscreenGetType() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_LockscreenGetType, _data, _reply, 0);
                    _reply.readException();
                    Bundle _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * After the token come four strings in parameter order: new_type, new_param, cur_type,
             * cur_param. Each may be null, because writeString accepts null and the stub's
             * readString returns it as null.
             */
            public Bundle LockscreenSetType(String new_type, String new_param, String cur_type, String cur_param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(new_type);
                    _data.writeString(new_param);
                    _data.writeString(cur_type);
                    _data.writeString(cur_param);
                    mRemote.transact(Stub.TRANSACTION_LockscreenSetType, _data, _reply, 0);
                    _reply.readException();
                    // A marker of 0 in the reply yields null, so callers must handle a null Bundle
                    // even when no exception was thrown.
                    Bundle _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                    return _result;
                } finally {
                    // Recycling after the result is read keeps the reply Parcel alive while
                    // Bundle.CREATOR reads from it.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes are 1 to 5 in declaration order. For example, LockscreenSetType is
         * FIRST_CALL_TRANSACTION (1) plus 4, so 5. A new call added after it would take 6 without
         * moving the existing codes.
         */
        static final int TRANSACTION_EnableModule = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_DisableModule = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_GetModuleStatus = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_LockscreenGetType = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_LockscreenSetType = (IBinder.FIRST_CALL_TRANSACTION + 4);
    }

    /**
     * Every method returns null and asBinder returns null, so an instance does no work and exposes
     * no binder.
     */
    class Default implements IDmiAidl {
        public Bundle EnableModule(String module) throws RemoteException {
            return null;
        }

        public Bundle DisableModule(String module) throws RemoteException {
            return null;
        }

        public Bundle GetModuleStatus(String module) throws RemoteException {
            return null;
        }

        public Bundle LockscreenGetType() throws RemoteException {
            return null;
        }

        public Bundle LockscreenSetType(String new_type, String new_param, String cur_type, String cur_param) throws RemoteException {
            return null;
        }

        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Frames a nullable Parcelable as an int marker followed, when the value is non-null, by its
     * data. The stub writes with writeTypedObject, and the proxy reads with readTypedObject in the
     * same layout.
     */
    class _Parcel {
        private static <T> T readTypedObject(Parcel source, Parcelable.Creator<T> creator) {
            if (source.readInt() != 0) {
                return  creator.createFromParcel(source);
            }
            return null;
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel dest, T value, int parcelableFlags) {
            // Writes 1 and then the Bundle's contents, passing parcelableFlags through to
            // writeToParcel. A null value writes only 0, which readTypedObject turns back into
            // null.
            if (value != null) {
                dest.writeInt(1);
                value.writeToParcel(dest, parcelableFlags);
                return;
            }
            dest.writeInt(0);
        }
    }
}
