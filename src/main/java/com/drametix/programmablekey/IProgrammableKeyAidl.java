/*
 * Defines a Binder interface for managing programmable-key settings and key mappings across
 * processes, where every call takes strings, booleans or Bundles and returns a Bundle. On the
 * calling side, Stub.asInterface hands back either the local implementation or a Proxy. The Proxy
 * writes the arguments into a Parcel, sends it with a numbered transaction code and reads a Bundle
 * back. On the receiving side, Stub.onTransact reads the same fields in the same order, calls the
 * abstract method and writes the returned Bundle into the reply. The _Parcel helpers frame each
 * nullable Bundle with a presence flag, and Default supplies an implementation whose methods all
 * return null.
 */
package com.drametix.programmablekey;

import android.os.Bundle;

public interface IProgrammableKeyAidl extends android.os.IInterface {
    /**
     * Interface token written at the front of every call parcel and checked by the receiver; both
     * sides must use this exact string, and attachInterface and queryLocalInterface also use it as
     * the key for finding a local object.
     */
    java.lang.String DESCRIPTOR = "com.drametix.programmablekey.IProgrammableKeyAidl";

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements IProgrammableKeyAidl {
        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on this binder
            // returns it; asInterface relies on that to skip parceling when caller and
            // implementation share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.drametix.programmablekey.IProgrammableKeyAidl interface,
         * generating a proxy if needed.
         */
        public static com.drametix.programmablekey.IProgrammableKeyAidl asInterface(android.os.IBinder obj) {
            // A null binder yields null rather than a Proxy, so callers must check the result
            // before use.
            if ((obj == null)) {
                return null;
            }
            // Non-null only when this binder object registered itself through attachInterface,
            // that is, when it lives in this process.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Same-process case: the implementation is returned as is, so calls run directly on
            // the caller's thread with no Parcel copying, and Bundles passed in reach the
            // implementation as the caller's own objects.
            if (((iin != null) && (iin instanceof com.drametix.programmablekey.IProgrammableKeyAidl))) {
                return ((com.drametix.programmablekey.IProgrammableKeyAidl) iin);
            }
            // Remote case: every call goes through the Proxy and is marshalled; each call to
            // asInterface with a remote binder creates a new Proxy.
            return new com.drametix.programmablekey.IProgrammableKeyAidl.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            // The stub is itself the Binder, so this object is what gets handed to other
            // processes.
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Only codes in the user range carry an interface token. enforceInterface reads the
            // token and throws if it differs from DESCRIPTOR. Reading it also moves the read
            // position to the first argument, which the cases below expect.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                // INTERFACE_TRANSACTION lies outside the checked range, so it is answered with the
                // descriptor without reading a token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Every case reads its arguments in exactly the order the Proxy wrote them and
                // calls the implementation. It then writes the no-exception header followed by the
                // Bundle result, and returning true tells Binder the code was handled.
                case TRANSACTION_importSettings: {
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    Bundle _result = this.importSettings(_arg0);
                    reply.writeNoException();
                    // Writes an int flag and then the Bundle, or only 0 when the implementation
                    // returned null; the Proxy's readTypedObject reads the same flag and turns 0
                    // back into null.
                    _Parcel.writeTypedObject(reply, _result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_exportSettings: {
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    Bundle _result = this.exportSettings(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_resetSettings: {
                    Bundle _result = this.resetSettings();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // Eight fields arrive in fixed order: keyName, keyCode, wakeupApi, the down
                // broadcast string and extras, the up broadcast string and extras, then the start
                // extras. Example: with wakeupApi true, no down extras, up extras present and no
                // start extras, the parcel after the token holds string, string, 1, string, 0,
                // string, then 1 plus the Bundle, then 0.
                case TRANSACTION_setKeymapping: {
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    boolean _arg2;
                    // Booleans travel as ints; any nonzero value reads as true, and the Proxy
                    // writes only 1 or 0.
                    _arg2 = (0 != data.readInt());
                    java.lang.String _arg3;
                    _arg3 = data.readString();
                    Bundle _arg4;
                    // A leading 0 yields null without reading a Bundle, so each absent Bundle
                    // costs only one int in the stream.
                    _arg4 = _Parcel.readTypedObject(data, Bundle.CREATOR);
                    java.lang.String _arg5;
                    _arg5 = data.readString();
                    Bundle _arg6;
                    _arg6 = _Parcel.readTypedObject(data, Bundle.CREATOR);
                    Bundle _arg7;
                    _arg7 = _Parcel.readTypedObject(data, Bundle.CREATOR);
                    // When the caller is in another process, the implementation runs on the Binder
                    // thread that received this transaction.
                    Bundle _result = this.setKeymapping(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getKeymapping: {
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    Bundle _result = this.getKeymapping(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_resetKeymapping: {
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    Bundle _result = this.resetKeymapping(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // The single boolean is decoded with the same nonzero rule as wakeupApi.
                case TRANSACTION_enableKeymapping: {
                    boolean _arg0;
                    _arg0 = (0 != data.readInt());
                    Bundle _result = this.enableKeymapping(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // Calls without arguments read nothing after the token, so their data parcel holds
                // only the token.
                case TRANSACTION_getKeymappingEnabled: {
                    Bundle _result = this.getKeymappingEnabled();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getRemappableKeyList: {
                    Bundle _result = this.getRemappableKeyList();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getDefaultKeymapping: {
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    Bundle _result = this.getDefaultKeymapping(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                default: {
                    // Codes not listed here go to Binder's default handling, which deals with the
                    // framework's own codes and returns false for anything else.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client-side representative of a remote implementation. Each method packs its arguments,
         * makes a blocking two-way transact call and unpacks the returned Bundle.
         */
        private static class Proxy implements IProgrammableKeyAidl {
            /**
             * The remote object's binder, set once in the constructor and never reassigned, so one
             * Proxy always talks to the same peer.
             */
            private android.os.IBinder mRemote;

            /**
             * Stores the binder as given; asInterface never passes null here because it returns
             * early on a null binder.
             */
            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                // Returns the remote binder rather than the Proxy, so passing this interface on to
                // another process sends the underlying object.
                return mRemote;
            }

            /**
             * Not part of the interface; it only exposes the token string this Proxy writes.
             */
            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public Bundle importSettings(java.lang.String folderPath) throws android.os.RemoteException {
                // Both parcels come from the platform pool and go back to it in the finally block,
                // even when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                Bundle _result;
                try {
                    // Must be written first, because the receiver's enforceInterface reads it
                    // before any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(folderPath);
                    // Flag 0 makes this a synchronous call: the thread blocks until the remote
                    // onTransact has filled _reply. A peer process that has died surfaces here as
                    // a RemoteException.
                    mRemote.transact(Stub.TRANSACTION_importSettings, _data, _reply, 0);
                    // Rethrows an exception that the remote side recorded in the reply header. On
                    // success the stub wrote no-exception, so reading continues straight at the
                    // result.
                    _reply.readException();
                    // Yields null when the remote implementation returned null, because the stub
                    // then wrote only the flag 0.
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public Bundle exportSettings(java.lang.String folderPath) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(folderPath);
                    mRemote.transact(Stub.TRANSACTION_exportSettings, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public Bundle resetSettings() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_resetSettings, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public Bundle setKeymapping(
                    java.lang.String keyName,
                    java.lang.String keyCode,
                    boolean wakeupApi,
                    java.lang.String downBroadcastString,
                    Bundle downBroadcastExtrasBundle,
                    java.lang.String upBroadcastString,
                    Bundle upBroadcastExtrasBundle,
                    Bundle downStartExtrasBundle) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                Bundle _result;
                try {
                    // Token first, then the eight arguments in declaration order, matching the
                    // reads in onTransact one for one.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(keyName);
                    _data.writeString(keyCode);
                    // true becomes 1 and false becomes 0, which the receiver's nonzero test turns
                    // back into the same boolean.
                    _data.writeInt(((wakeupApi) ? (1) : (0)));
                    _data.writeString(downBroadcastString);
                    // Argument Bundles are written with flag 0, unlike the return-value flag used
                    // on the reply path; a null Bundle is sent as the single int 0.
                    _Parcel.writeTypedObject(_data, downBroadcastExtrasBundle, 0);
                    _data.writeString(upBroadcastString);
                    _Parcel.writeTypedObject(_data, upBroadcastExtrasBundle, 0);
                    // Reordering any of these writes without changing onTransact to match would
                    // shift every later field, and the stub would then read a string where it
                    // expects a Bundle flag.
                    _Parcel.writeTypedObject(_data, downStartExtrasBundle, 0);
                    mRemote.transact(Stub.TRANSACTION_setKeymapping, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public Bundle getKeymapping(java.lang.String keyNameDescription) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(keyNameDescription);
                    mRemote.transact(Stub.TRANSACTION_getKeymapping, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public Bundle resetKeymapping(java.lang.String keyNameDescription) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(keyNameDescription);
                    mRemote.transact(Stub.TRANSACTION_resetKeymapping, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public Bundle enableKeymapping(boolean enable) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same 1-or-0 encoding as wakeupApi, read back with the nonzero rule in
                    // onTransact.
                    _data.writeInt(((enable) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_enableKeymapping, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public Bundle getKeymappingEnabled() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getKeymappingEnabled, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public Bundle getRemappableKeyList() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getRemappableKeyList, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public Bundle getDefaultKeymapping(java.lang.String keyNameDescription) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(keyNameDescription);
                    mRemote.transact(Stub.TRANSACTION_getDefaultKeymapping, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Transaction codes are positions counted from FIRST_CALL_TRANSACTION, from importSettings
         * at +0 to getDefaultKeymapping at +9. The Proxy and Stub in both processes must agree on
         * these numbers, so inserting a method in the middle would renumber every method after it.
         */
        static final int TRANSACTION_importSettings = (android.os.IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_exportSettings = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_resetSettings = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_setKeymapping = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getKeymapping = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_resetKeymapping = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_enableKeymapping = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getKeymappingEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_getRemappableKeyList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_getDefaultKeymapping = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
    }

    /**
     * The implementation decides what each returned Bundle contains; a null return reaches a
     * remote caller as null.
     */
    android.os.Bundle importSettings(java.lang.String folderPath) throws android.os.RemoteException;

    android.os.Bundle exportSettings(java.lang.String folderPath) throws android.os.RemoteException;

    android.os.Bundle resetSettings() throws android.os.RemoteException;

    /**
     * The Proxy and onTransact both send these parameters in declaration order, so the order here
     * fixes the layout of the call parcel.
     */
    android.os.Bundle setKeymapping(
            java.lang.String keyName,
            java.lang.String keyCode,
            boolean wakeupApi,
            java.lang.String downBroadcastString,
            Bundle downBroadcastExtrasBundle,
            java.lang.String upBroadcastString,
            Bundle upBroadcastExtrasBundle,
            Bundle downStartExtrasBundle) throws android.os.RemoteException;

    android.os.Bundle getKeymapping(java.lang.String keyNameDescription) throws android.os.RemoteException;

    android.os.Bundle resetKeymapping(java.lang.String keyNameDescription) throws android.os.RemoteException;

    android.os.Bundle enableKeymapping(boolean enable) throws android.os.RemoteException;

    android.os.Bundle getKeymappingEnabled() throws android.os.RemoteException;

    android.os.Bundle getRemappableKeyList() throws android.os.RemoteException;

    android.os.Bundle getDefaultKeymapping(java.lang.String keyNameDescription) throws android.os.RemoteException;

    /**
     * Helpers for nullable Parcelables that frame each object with a presence int, so the reader
     * knows whether object data follows.
     */
    public static class _Parcel {
        /**
         * Writes 1 followed by the object's own fields, or 0 for null. The cast assumes T is
         * Parcelable, which holds for the Bundles passed here.
         */
        private static <T> void writeTypedObject(android.os.Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                parcel.writeInt(1);
                ((android.os.Parcelable) value).writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }

        /**
         * Reverse of writeTypedObject: it reads the flag and, when the flag is nonzero, lets the
         * creator build the object from the bytes that follow.
         */
        private static <T> T readTypedObject(android.os.Parcel parcel, android.os.Parcelable.Creator<T> c) {
            if ((0 != parcel.readInt())) {
                return c.createFromParcel(parcel);
            } else {
                return null;
            }
        }
    }

    /**
     * Default implementation for IProgrammableKeyAidl.
     */
    public static class Default implements IProgrammableKeyAidl {
        /**
         * Every method of this class returns null and does nothing else, so a caller holding it
         * gets null from every call.
         */
        @Override public android.os.Bundle importSettings(java.lang.String folderPath) throws android.os.RemoteException {
            return null;
        }

        @Override public android.os.Bundle exportSettings(java.lang.String folderPath) throws android.os.RemoteException {
            return null;
        }

        @Override public android.os.Bundle resetSettings() throws android.os.RemoteException {
            return null;
        }

        @Override public android.os.Bundle setKeymapping(
                java.lang.String keyName,
                java.lang.String keyCode,
                boolean wakeupApi,
                java.lang.String downBroadcastString,
                Bundle downBroadcastExtrasBundle,
                java.lang.String upBroadcastString,
                Bundle upBroadcastExtrasBundle,
                Bundle startActivityExtrasBundle) throws android.os.RemoteException {
            return null;
        }

        @Override public android.os.Bundle getKeymapping(java.lang.String keyNameDescription) throws android.os.RemoteException {
            return null;
        }

        @Override public android.os.Bundle resetKeymapping(java.lang.String keyNameDescription) throws android.os.RemoteException {
            return null;
        }

        @Override public android.os.Bundle enableKeymapping(boolean enable) throws android.os.RemoteException {
            return null;
        }

        @Override public android.os.Bundle getKeymappingEnabled() throws android.os.RemoteException {
            return null;
        }

        @Override public android.os.Bundle getRemappableKeyList() throws android.os.RemoteException {
            return null;
        }

        @Override public android.os.Bundle getDefaultKeymapping(java.lang.String keyNameDescription) throws android.os.RemoteException {
            return null;
        }

        @Override
        public android.os.IBinder asBinder() {
            // Returns null because this object is not backed by any Binder, so it cannot be handed
            // to another process through asBinder.
            return null;
        }
    }
}
