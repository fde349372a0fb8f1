/*
 * Sends three string-in, Bundle-out calls over Binder. A service subclasses Stub and implements
 * the three methods, and onTransact routes each incoming Parcel to one of them by code. Callers
 * get an IDmilAidl from an IBinder through Stub.asInterface: either the in-process Stub itself, or
 * a Proxy that serialises the arguments, sends them and decodes the reply. Default returns null
 * from every call, and _Parcel frames the Bundle results on the wire.
 */
package com.drametix.dmi;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Same three calls as com.drametix.dmi.IDmiAidl, but under a descriptor that differs by one letter.
 * A token written for one interface fails enforceInterface on the other, so a client must bind
 * through the class matching the service.
 */
public interface IDmilAidl extends IInterface {
    public static final String DESCRIPTOR = "com.drametix.dmi.IDmilAidl";

    public Bundle EnableModule(String in_Para) throws RemoteException;

    public Bundle DisableModule(String in_Para) throws RemoteException;

    public Bundle GetModuleStatus(String in_Para) throws RemoteException;

    public static abstract class Stub extends Binder implements IDmilAidl {
        public Stub() {
            // Registering this object under the descriptor is what lets queryLocalInterface in
            // asInterface find it when client and service share a process.
            attachInterface(this, "com.drametix.dmi.IDmilAidl");
        }

        public static IDmilAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface("com.drametix.dmi.IDmilAidl");
            // Because of the instanceof test, a local object attached under this descriptor that
            // is not an IDmilAidl is wrapped in a Proxy instead of being cast.
            if (iInterface == null || !(iInterface instanceof IDmilAidl)) {
                return new Proxy(obj);
            }
            return (IDmilAidl) iInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the call range are checked, so INTERFACE_TRANSACTION and other system
            // codes reach the rest of this method with no token check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.drametix.dmi.IDmilAidl");
            }
            if (code != INTERFACE_TRANSACTION) {
                Bundle _arg0;
                switch (code) {
                    // readString returns whatever the proxy wrote after the token. If the proxy
                    // wrote null, this is null, so implementations may receive a null argument.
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
                    default:
                        // Unlisted codes go to Binder.onTransact. That includes codes above 3 sent
                        // by a client built with a longer method list, and Binder.onTransact
                        // returns false for codes it does not know.
                        return super.onTransact(code, data, reply, flags);
                }
            }
            // Reached only for INTERFACE_TRANSACTION, whose reply is the bare descriptor string
            // with no no-exception header.
            reply.writeString("com.drametix.dmi.IDmilAidl");
            return true;
        }

        /**
         * Its only state is mRemote, and asBinder hands that remote binder back rather than the
         * Proxy itself.
         */
        private static class Proxy implements IDmilAidl {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.drametix.dmi.IDmilAidl";
            }

            @Override
            public Bundle EnableModule(String in_Para) throws RemoteException {
                // Parcels come from a shared pool and must be recycled exactly once. The finally
                // block returns both, even when transact throws RemoteException.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must go first because the stub's enforceInterface reads it before
                    // the string argument.
                    _data.writeInterfaceToken("com.drametix.dmi.IDmilAidl");
                    _data.writeString(in_Para);
                    mRemote.transact(Stub.TRANSACTION_EnableModule, _data, _reply, 0);
                    // Throws on the calling thread any exception the service recorded. When the
                    // service wrote the no-exception header, this just consumes it.
                    _reply.readException();
                    Bundle _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle DisableModule(String in_Para) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.drametix.dmi.IDmilAidl");
                    _data.writeString(in_Para);
                    mRemote.transact(Stub.TRANSACTION_DisableModule, _data, _reply, 0);
                    _reply.readException();
                    Bundle _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle GetModuleStatus(String in_Para) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.drametix.dmi.IDmilAidl");
                    _data.writeString(in_Para);
                    mRemote.transact(Stub.TRANSACTION_GetModuleStatus, _data, _reply, 0);
                    _reply.readException();
                    Bundle _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Declaration order fixes these at 1, 2 and 3. A client and a service built with different
         * orderings would silently run the wrong method.
         */
        static final int TRANSACTION_EnableModule = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_DisableModule = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_GetModuleStatus = (IBinder.FIRST_CALL_TRANSACTION + 2);
    }

    /**
     * Every method returns null, the same value a caller gets when the reply marker is 0. asBinder
     * returns no binder to hand across processes.
     */
    public static class Default implements IDmilAidl {
        @Override
        public Bundle EnableModule(String in_Para) throws RemoteException {
            return null;
        }

        @Override
        public Bundle DisableModule(String in_Para) throws RemoteException {
            return null;
        }

        @Override
        public Bundle GetModuleStatus(String in_Para) throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    class _Parcel {
        private static <T> T readTypedObject(Parcel source, Parcelable.Creator<T> creator) {
            // A zero marker means null, and nothing more is read. Any nonzero value, not only 1,
            // makes createFromParcel consume the data that follows.
            if (source.readInt() != 0) {
                return  creator.createFromParcel(source);
            }
            return null;
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel dest, T value, int parcelableFlags) {
            // For example, a non-null Bundle is written as int 1 and then its own contents, while
            // a null result becomes a single int 0 of four bytes.
            if (value != null) {
                dest.writeInt(1);
                value.writeToParcel(dest, parcelableFlags);
                return;
            }
            dest.writeInt(0);
        }
    }
}
