/*
 * Defines a Binder IPC contract through which a client asks a remote service to import, export or
 * reset key-mapping settings, to read, set or reset the mapping for a named key, and to turn key
 * mapping on or off, each call returning a Bundle or null. Callers get an implementation from
 * Stub.asInterface: inside the same process it hands back the local Stub subclass, otherwise a
 * Proxy that packs the interface token and arguments into a Parcel and sends them with a numeric
 * transaction code. On the service side Stub.onTransact checks the token, reads the arguments back
 * in the same order, calls the matching abstract method and writes a no-exception header followed
 * by the Bundle. The _Parcel helpers encode a nullable Bundle behind an int flag, so both ends
 * must share that format, the codes and the argument order.
 */
package com.android.settings.hijack;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IProgrammableKeyAidl extends IInterface {
    /**
     * Token written by every Proxy call and checked by Stub.onTransact. Both ends must use the
     * identical string, or the receiving side rejects every call.
     */
    String DESCRIPTOR = "com.android.settings.hijack.IProgrammableKeyAidl";

    Bundle enableKeymapping(boolean enabled) throws RemoteException;

    Bundle exportSettings(String folderPath) throws RemoteException;

    Bundle getKeymapping(String keyName) throws RemoteException;

    Bundle importSettings(String folderPath) throws RemoteException;

    Bundle resetKeymapping(String keyName) throws RemoteException;

    Bundle resetSettings() throws RemoteException;

    /**
     * The order of these parameters is the wire order: Proxy writes and Stub reads them in exactly
     * this sequence, so reordering them here alone would make each side misread the other's
     * fields.
     */
    Bundle setKeymapping(String keyName, String keyCode, boolean wakeup, String broadcastDownAction, Bundle broadcastDownParams, String broadcastUpAction, Bundle broadcastUpParams, Bundle startActivityParams) throws RemoteException;

    /**
     * No-op implementation in which every interface method, and asBinder too, returns null, so it
     * carries no Binder and cannot be passed to another process.
     */
    public static class Default implements IProgrammableKeyAidl {
        @Override // com.android.settings.hijack.IProgrammableKeyAidl
        public Bundle importSettings(String folderPath) throws RemoteException {
            return null;
        }

        @Override // com.android.settings.hijack.IProgrammableKeyAidl
        public Bundle exportSettings(String folderPath) throws RemoteException {
            return null;
        }

        @Override // com.android.settings.hijack.IProgrammableKeyAidl
        public Bundle resetSettings() throws RemoteException {
            return null;
        }

        @Override // com.android.settings.hijack.IProgrammableKeyAidl
        public Bundle setKeymapping(String keyName, String keyCode, boolean wakeup, String broadcastDownAction, Bundle broadcastDownParams, String broadcastUpAction, Bundle broadcastUpParams, Bundle startActivityParams) throws RemoteException {
            return null;
        }

        @Override // com.android.settings.hijack.IProgrammableKeyAidl
        public Bundle getKeymapping(String keyName) throws RemoteException {
            return null;
        }

        @Override // com.android.settings.hijack.IProgrammableKeyAidl
        public Bundle resetKeymapping(String keyName) throws RemoteException {
            return null;
        }

        @Override // com.android.settings.hijack.IProgrammableKeyAidl
        public Bundle enableKeymapping(boolean enabled) throws RemoteException {
            return null;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IProgrammableKeyAidl {
        /**
         * Codes 1 to 7 identify each method on the wire. They lie inside the range from
         * FIRST_CALL_TRANSACTION to LAST_CALL_TRANSACTION, so onTransact checks the token for each
         * of them. Each value must stay unique and equal on both ends.
         */
        static final int TRANSACTION_enableKeymapping = 7;
        static final int TRANSACTION_exportSettings = 2;
        static final int TRANSACTION_getKeymapping = 5;
        static final int TRANSACTION_importSettings = 1;
        static final int TRANSACTION_resetKeymapping = 6;
        static final int TRANSACTION_resetSettings = 3;
        static final int TRANSACTION_setKeymapping = 4;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it later,
            // which is how asInterface avoids a proxy for a same-process caller.
            attachInterface(this, IProgrammableKeyAidl.DESCRIPTOR);
        }

        public static IProgrammableKeyAidl asInterface(IBinder obj) {
            // A null binder yields a null interface rather than a Proxy wrapping null.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(IProgrammableKeyAidl.DESCRIPTOR);
            // A local object registered under this descriptor is returned as is and called
            // directly. Any other binder, typically one from another process, is wrapped so that
            // calls become transactions.
            if (iin == null || !(iin instanceof IProgrammableKeyAidl)) {
                return new Proxy(obj);
            }
            return (IProgrammableKeyAidl) iin;
        }

        @Override // android.os.Binder, android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // enforceInterface consumes the token written by writeInterfaceToken and rejects a
            // mismatched caller, and it leaves the read position at the first argument. Codes
            // outside the call range skip this check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(IProgrammableKeyAidl.DESCRIPTOR);
            }
            // INTERFACE_TRANSACTION lies outside the call range, so no token is read. The reply is
            // just the descriptor string, which lets a peer ask which interface this binder
            // serves.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(IProgrammableKeyAidl.DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_importSettings:
                    // Reads must mirror the Proxy's writes exactly. A null string written by the
                    // client comes back as null.
                    Bundle _result = importSettings(data.readString());
                    // The no-exception header comes before the result because Proxy calls
                    // readException first and only then reads the Bundle.
                    reply.writeNoException();
                    // The return-value flag marks the Bundle as a method result. A null result is
                    // written as a single int 0.
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_exportSettings:
                    Bundle _result2 = exportSettings(data.readString());
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result2, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_resetSettings:
                    Bundle _result3 = resetSettings();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result3, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_setKeymapping:
                    // Java evaluates arguments left to right, so the eight reads happen in the
                    // order Proxy wrote them: key name, key code, wakeup int, down action, down
                    // Bundle, up action, up Bundle, activity Bundle. Each Bundle is preceded by
                    // its own presence flag.
                    Bundle _result4 = setKeymapping(data.readString(), data.readString(), data.readInt() != 0, data.readString(), _Parcel.readTypedObject(data, Bundle.CREATOR), data.readString(), _Parcel.readTypedObject(data, Bundle.CREATOR), _Parcel.readTypedObject(data, Bundle.CREATOR));
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result4, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_getKeymapping:
                    Bundle _result5 = getKeymapping(data.readString());
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result5, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_resetKeymapping:
                    Bundle _result6 = resetKeymapping(data.readString());
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result6, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_enableKeymapping:
                    // Any nonzero int counts as true. Proxy writes 1 or 0.
                    Bundle _result7 = enableKeymapping(data.readInt() != 0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result7, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                default:
                    // Unknown codes go to Binder's default handling, which covers the framework's
                    // standard transactions and otherwise reports the code as not handled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IProgrammableKeyAidl {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Not part of the interface. It returns the same token the calls write first.
             */
            public String getInterfaceDescriptor() {
                return IProgrammableKeyAidl.DESCRIPTOR;
            }

            @Override // com.android.settings.hijack.IProgrammableKeyAidl
            public Bundle importSettings(String folderPath) throws RemoteException {
                // Both parcels come from the shared pool and are recycled in finally, so they go
                // back to it even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IProgrammableKeyAidl.DESCRIPTOR);
                    _data.writeString(folderPath);
                    // Flags 0 make this a two-way call: the thread blocks until the service has
                    // filled the reply.
                    this.mRemote.transact(Stub.TRANSACTION_importSettings, _data, _reply, 0);
                    // If the service side wrote an exception, it is rethrown here. Otherwise the
                    // header is consumed and the Bundle follows.
                    _reply.readException();
                    // Returns null when the service wrote the zero flag, for example when its
                    // method returned null.
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.android.settings.hijack.IProgrammableKeyAidl
            public Bundle exportSettings(String folderPath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IProgrammableKeyAidl.DESCRIPTOR);
                    _data.writeString(folderPath);
                    this.mRemote.transact(Stub.TRANSACTION_exportSettings, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.android.settings.hijack.IProgrammableKeyAidl
            public Bundle resetSettings() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IProgrammableKeyAidl.DESCRIPTOR);
                    // No argument follows the token, matching the resetSettings case in
                    // onTransact, which reads nothing after enforceInterface.
                    this.mRemote.transact(Stub.TRANSACTION_resetSettings, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.android.settings.hijack.IProgrammableKeyAidl
            public Bundle setKeymapping(String keyName, String keyCode, boolean wakeup, String broadcastDownAction, Bundle broadcastDownParams, String broadcastUpAction, Bundle broadcastUpParams, Bundle startActivityParams) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IProgrammableKeyAidl.DESCRIPTOR);
                    _data.writeString(keyName);
                    _data.writeString(keyCode);
                    // The boolean travels as an int, 1 for true and 0 for false, because the stub
                    // turns it back with a nonzero test.
                    _data.writeInt(wakeup ? 1 : 0);
                    _data.writeString(broadcastDownAction);
                    // Argument Bundles use flags 0, while onTransact uses the return-value flag
                    // for results. Each Bundle is written with its presence flag, so a null one
                    // costs a single int 0.
                    _Parcel.writeTypedObject(_data, broadcastDownParams, 0);
                    _data.writeString(broadcastUpAction);
                    _Parcel.writeTypedObject(_data, broadcastUpParams, 0);
                    _Parcel.writeTypedObject(_data, startActivityParams, 0);
                    this.mRemote.transact(Stub.TRANSACTION_setKeymapping, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.android.settings.hijack.IProgrammableKeyAidl
            public Bundle getKeymapping(String keyName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IProgrammableKeyAidl.DESCRIPTOR);
                    _data.writeString(keyName);
                    this.mRemote.transact(Stub.TRANSACTION_getKeymapping, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.android.settings.hijack.IProgrammableKeyAidl
            public Bundle resetKeymapping(String keyName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IProgrammableKeyAidl.DESCRIPTOR);
                    _data.writeString(keyName);
                    this.mRemote.transact(Stub.TRANSACTION_resetKeymapping, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.android.settings.hijack.IProgrammableKeyAidl
            public Bundle enableKeymapping(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IProgrammableKeyAidl.DESCRIPTOR);
                    // Same 1 or 0 encoding that the enableKeymapping case decodes with a nonzero
                    // test.
                    _data.writeInt(enabled ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_enableKeymapping, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public static class _Parcel {
        /**
         * Reads the presence flag first: a nonzero value means the creator builds the object from
         * the bytes that follow, while 0 means null and the creator is never called. For example,
         * a null Bundle written as int 0 comes back as null and consumes only those four bytes.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * Writes a 1 and then the object's own data, or only a 0 when the value is null, which is
         * the exact layout readTypedObject expects.
         */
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
