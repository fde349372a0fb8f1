/*
 * Carries three calls across a Binder boundary, each sending one string and getting back a Bundle
 * or null. A service extends Stub, whose onTransact picks the method by transaction code, runs it
 * and writes the reply. A client passes an IBinder to Stub.asInterface and gets either the object
 * itself, when it lives in this process, or a Proxy that packs the call into a Parcel and blocks
 * in transact. Both ends must agree on the descriptor text, the codes and the order of values in
 * each Parcel.
 */
package com.drametix.dmi;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IDmiAidl extends IInterface {
    public static final String DESCRIPTOR = "com.drametix.dmi.IDmiAidl";

    public Bundle EnableModule(String in_Para) throws RemoteException;

    public Bundle DisableModule(String in_Para) throws RemoteException;

    public Bundle GetModuleStatus(String in_Para) throws RemoteException;

    public static abstract class Stub extends Binder implements IDmiAidl {
        public Stub() {
            attachInterface(this, "com.drametix.dmi.IDmiAidl");
        }

        /**
         * Returns null for a null binder. If queryLocalInterface finds an IDmiAidl attached under
         * this descriptor in this process, calls go straight to it with no parceling. Otherwise,
         * as for a binder from another process, they go through a new Proxy wrapping obj.
         */
        public static IDmiAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface("com.drametix.dmi.IDmiAidl");
            if (iInterface == null || !(iInterface instanceof IDmiAidl)) {
                return new Proxy(obj);
            }
            return (IDmiAidl) iInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes in the call range have their interface token checked first, so a Parcel
            // written under another descriptor makes enforceInterface throw a SecurityException
            // before any method runs.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.drametix.dmi.IDmiAidl");
            }
            if (code != INTERFACE_TRANSACTION) {
                Bundle _arg0;
                switch (code) {
                    // For example, a proxy call to EnableModule arrives with code
                    // FIRST_CALL_TRANSACTION, which is 1, and readString returns the in_Para the
                    // proxy wrote after the token.
                    case TRANSACTION_EnableModule:  _arg0 = this.EnableModule(data.readString());
                        // The no-exception header must come before the Bundle because the proxy
                        // calls readException before it reads the result.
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
                        return super.onTransact(code, data, reply, flags);
                }
            }
            reply.writeString("com.drametix.dmi.IDmiAidl");
            return true;
        }

        /**
         * Each method obtains two pooled Parcels, writes the token and the argument, and recycles
         * both in finally, whether transact returns or throws.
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
                return "com.drametix.dmi.IDmiAidl";
            }

            public Bundle EnableModule(String in_Para) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.drametix.dmi.IDmiAidl");
                    _data.writeString(in_Para);
                    // Flag 0 makes this a two-way call that blocks until the reply arrives.
                    mRemote.transact(Stub.TRANSACTION_EnableModule, _data, _reply, 0);
                    // Rethrows here any exception the service side wrote into the reply, so a
                    // remote failure surfaces before the result is read.
                    _reply.readException();
                    // A marker of 0 yields null, so a service method that returns null reaches the
                    // caller as null.
                    Bundle _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public Bundle DisableModule(String in_Para) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.drametix.dmi.IDmiAidl");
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

            public Bundle GetModuleStatus(String in_Para) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.drametix.dmi.IDmiAidl");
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
         * Numbered from FIRST_CALL_TRANSACTION in declaration order, giving 1, 2 and 3. Inserting
         * a method before the last one would renumber the later calls on one side only.
         */
        static final int TRANSACTION_EnableModule = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_DisableModule = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_GetModuleStatus = (IBinder.FIRST_CALL_TRANSACTION + 2);
    }

    class Default implements IDmiAidl {
        public Bundle EnableModule(String in_Para) throws RemoteException {
            return null;
        }

        public Bundle DisableModule(String in_Para) throws RemoteException {
            return null;
        }

        public Bundle GetModuleStatus(String in_Para) throws RemoteException {
            return null;
        }

        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Frames a nullable Parcelable with an int marker, either 1 followed by the object's own data
     * or a lone 0 for null. readTypedObject depends on exactly this layout.
     */
    class _Parcel {
        private static <T> T readTypedObject(Parcel source, Parcelable.Creator<T> creator) {
            if (source.readInt() != 0) {
                return  creator.createFromParcel(source);
            }
            return null;
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel dest, T value, int parcelableFlags) {
            if (value != null) {
                dest.writeInt(1);
                value.writeToParcel(dest, parcelableFlags);
                return;
            }
            dest.writeInt(0);
        }
    }
}
