/*
 * Defines a Binder IPC contract for reading, setting, resetting and enabling key mappings and for
 * importing, exporting and resetting settings, with each call returning a Bundle. A client calls
 * asInterface on a service IBinder and gets either the service object itself or a Proxy that packs
 * the arguments into a Parcel, sends a numbered transaction and unpacks the reply. On the service
 * side, a Stub subclass supplies the methods, and onTransact unpacks each request in the same
 * order, calls the method and packs the result. _Parcel encodes each nullable Bundle with a
 * leading presence int, and Default answers every call with null.
 */
package com.android.settings;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IProgrammableKeyAidl extends IInterface {
    /**
     * Each proxy call writes this string as the interface token, the stub checks it with
     * enforceInterface, and attachInterface and queryLocalInterface use it as their lookup key, so
     * both sides must hold the same value.
     */
    String DESCRIPTOR = "com.android.settings.IProgrammableKeyAidl";

    /**
     * Returns null from every method, including asBinder, so it has no binder to send transactions
     * through.
     */
    static public class Default implements IProgrammableKeyAidl {
        public Bundle importSettings(String dir_name) throws RemoteException {
            return null;
        }

        public Bundle exportSettings(String dir_name) throws RemoteException {
            return null;
        }

        public Bundle resetSettings() throws RemoteException {
            return null;
        }

        public Bundle setKeymapping(String target, String keyname, boolean pass_reserved_key,
                                    String broadcast_down_action, Bundle broadcast_down_extra, String broadcast_up_action,
                                    Bundle broadcast_up_extra, Bundle start_activity_extra) throws RemoteException {
            return null;
        }

        public Bundle getKeymapping(String target) throws RemoteException {
            return null;
        }

        public Bundle resetKeymapping(String target) throws RemoteException {
            return null;
        }

        public Bundle enableKeymapping(boolean enable) throws RemoteException {
            return null;
        }

        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Transaction codes are part of the wire protocol, so renumbering means changing the remote
     * side too.
     */
    public static abstract class Stub extends Binder implements IProgrammableKeyAidl {
        /**
         * Values 1 to 7 lie between FIRST_CALL_TRANSACTION and LAST_CALL_TRANSACTION, so
         * onTransact enforces the interface token for each of them, and every value must be unique
         * for the switch to dispatch correctly.
         */
        static final int TRANSACTION_enableKeymapping = 7;
        static final int TRANSACTION_exportSettings = 2;
        static final int TRANSACTION_getKeymapping = 5;
        static final int TRANSACTION_importSettings = 1;
        static final int TRANSACTION_resetKeymapping = 6;
        static final int TRANSACTION_resetSettings = 3;
        static final int TRANSACTION_setKeymapping = 4;

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface hand it
         * back directly to callers in the same process, so those calls skip parceling entirely.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Client-side marshaller: each call takes two pooled parcels, writes the token and then
         * the arguments in declared order, makes a synchronous transact with flags 0, decodes the
         * reply and recycles both parcels.
         */
        private static class Proxy implements IProgrammableKeyAidl {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public Bundle importSettings(String dir_name) throws RemoteException {
                Bundle bundle;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must come first because enforceInterface on the receiving side
                    // reads it before any argument.
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(dir_name);
                    this.mRemote.transact(Stub.TRANSACTION_importSettings, data, reply, 0);
                    // This consumes the status header that writeNoException wrote and rethrows any
                    // exception the service reported, so it must run before the result is read.
                    reply.readException();
                    // This inlines the same presence-flag check that _Parcel.readTypedObject
                    // performs for the other calls: a 0 means the service returned null.
                    if (reply.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(reply);
                    } else {
                        bundle = null;
                    }
                    return bundle;
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public Bundle exportSettings(String dir_name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(dir_name);
                    this.mRemote.transact(Stub.TRANSACTION_exportSettings, data, reply, 0);
                    reply.readException();

                    return _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public Bundle resetSettings() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_resetSettings, data, reply, 0);
                    reply.readException();

                    return _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public Bundle setKeymapping(String target, String keyname, boolean pass_reserved_key, String broadcast_down_action, Bundle broadcast_down_extra, String broadcast_up_action, Bundle broadcast_up_extra, Bundle start_activity_extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The write order here, which is target, keyname, flag, down action, down
                    // extra, up action, up extra and activity extra, must match the reads in the
                    // setKeymapping case of onTransact exactly, because a parcel is read by
                    // position only.
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(target);
                    data.writeString(keyname);
                    // The boolean travels as an int, 1 or 0, and onTransact treats any nonzero
                    // value as true.
                    data.writeInt(pass_reserved_key ? 1 : 0);
                    data.writeString(broadcast_down_action);
                    // A null extra is written as a single 0 int, so with a null down extra the up
                    // action string follows directly after that 0.
                    _Parcel.writeTypedObject(data, broadcast_down_extra, 0);
                    data.writeString(broadcast_up_action);
                    _Parcel.writeTypedObject(data, broadcast_up_extra, 0);
                    _Parcel.writeTypedObject(data, start_activity_extra, 0);
                    this.mRemote.transact(Stub.TRANSACTION_setKeymapping, data, reply, 0);
                    reply.readException();

                    return _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public Bundle getKeymapping(String target) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(target);
                    this.mRemote.transact(Stub.TRANSACTION_getKeymapping, data, reply, 0);
                    reply.readException();

                    return _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public Bundle resetKeymapping(String target) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(target);
                    this.mRemote.transact(Stub.TRANSACTION_resetKeymapping, data, reply, 0);
                    reply.readException();

                    return _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public Bundle enableKeymapping(boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Encoded as 1 or 0; the receiving case turns any nonzero int back into true.
                    data.writeInt(enable ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_enableKeymapping, data, reply, 0);
                    reply.readException();

                    return _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * A null binder gives null. If the binder holds a local object registered under DESCRIPTOR
         * that implements this interface, that object is returned as is; otherwise the binder
         * belongs to another process and is wrapped in a new Proxy.
         */
        public static IProgrammableKeyAidl asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            return (localInterface == null || !(localInterface instanceof IProgrammableKeyAidl)) ? new Proxy(binder) : (IProgrammableKeyAidl) localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs in the service process for each incoming transaction. It unpacks the arguments,
         * calls the subclass's implementation and writes the status followed by the result.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Bundle importSettings;
            Bundle exportSettings;
            Bundle resetSettings;
            Bundle keymapping;
            Bundle resetKeymapping;
            Bundle enableKeymapping;
            // The token is checked only for the application call codes, because framework codes
            // such as INTERFACE_TRANSACTION carry no token.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            // A descriptor query is answered here without running any interface method.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_importSettings /*1*/:
                    importSettings = importSettings(data.readString());
                    // The status header must go in before the result so that the proxy's
                    // readException finds it first.
                    reply.writeNoException();
                    // A null result is written as a lone 0, which the proxy decodes as null.
                    _Parcel.writeTypedObject(reply, importSettings, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                case TRANSACTION_exportSettings /*2*/:
                    exportSettings = exportSettings(data.readString());
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, exportSettings, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                case TRANSACTION_resetSettings /*3*/:
                    resetSettings = resetSettings();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, resetSettings, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                case TRANSACTION_setKeymapping /*4*/:
                    // Java evaluates these arguments from left to right, so the reads take values
                    // in the same order the proxy wrote them. Changing the parameter order on one
                    // side without the other would shift every later value.
                    importSettings = setKeymapping(data.readString(), data.readString(), data.readInt() != 0, data.readString(), _Parcel.readTypedObject(data, Bundle.CREATOR), data.readString(), _Parcel.readTypedObject(data, Bundle.CREATOR), _Parcel.readTypedObject(data, Bundle.CREATOR));
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, importSettings, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                case TRANSACTION_getKeymapping /*5*/:
                    keymapping = getKeymapping(data.readString());
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, keymapping, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                case TRANSACTION_resetKeymapping /*6*/:
                    resetKeymapping = resetKeymapping(data.readString());
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, resetKeymapping, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                case TRANSACTION_enableKeymapping /*7*/:
                    boolean enable;
                    // Any nonzero int means true, matching the 1 or 0 that the proxy writes.
                    if (data.readInt() != 0) {
                        enable = true;
                    } else {
                        enable = false;
                    }
                    enableKeymapping = enableKeymapping(enable);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, enableKeymapping, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                default:
                    // Binder's own onTransact handles the framework's built-in codes and returns
                    // false for any other code.
                    return super.onTransact(code, data, reply, flags);
            }
            // Returning true marks the transaction as handled, so the filled reply goes back to
            // the caller.
            return true;
        }
    }

    /**
     * Shared nullable encoding for both directions: an int 1 followed by the object's body, or an
     * int 0 on its own for null. The read side must use the same layout as the write side.
     */
    static class _Parcel {
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return (T) creator.createFromParcel(parcel);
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

    /**
     * Each operation returns a Bundle that may be null, and a null travels over the wire as a 0
     * presence flag.
     */
    android.os.Bundle enableKeymapping(boolean enable) throws android.os.RemoteException;

    android.os.Bundle exportSettings(String dir_name) throws android.os.RemoteException;

    android.os.Bundle getKeymapping(String target) throws android.os.RemoteException;

    android.os.Bundle importSettings(String dir_name) throws android.os.RemoteException;

    android.os.Bundle resetKeymapping(String target) throws android.os.RemoteException;

    android.os.Bundle resetSettings() throws android.os.RemoteException;

    /**
     * The parameter order here sets the wire order that both Proxy and onTransact follow.
     */
    android.os.Bundle setKeymapping(String target, String keyname, boolean pass_reserved_key, String broadcast_down_action, android.os.Bundle broadcast_down_extra, String broadcast_up_action, android.os.Bundle broadcast_up_extra, android.os.Bundle start_activity_extra) throws android.os.RemoteException;
}
