/*
 * Carries keypad settings calls between a client and the service that owns them over Binder, with
 * Proxy on the calling side and Stub on the serving side sharing one wire format. A caller turns
 * an IBinder into this interface with Stub.asInterface. That hands back the local object when the
 * binder lives in the same process and wraps it in a Proxy otherwise. Each Proxy method writes the
 * interface token and its argument, sends a numbered transaction, then reads an exception header
 * and a Bundle that may be null. Stub.onTransact reads the same fields in the same order, runs the
 * subclass's method and writes the reply, so both sides must be built from matching declarations.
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
 * Binder contract of the device service's keypad binding: press sound and vibration, backlight, keypad mode, function and alpha mode and keys. Every call answers a Bundle, or null.
 */
public interface IKeypadCtrlAidl extends IInterface {
    /**
     * Identity token of this contract. Each Proxy request begins with it, onTransact checks it
     * with enforceInterface, the Stub constructor registers under it and asInterface looks the
     * local object up by it. Changing it on one side only makes every call from the other side
     * fail the check.
     */
    String DESCRIPTOR = "com.drametix.dmservice.IKeypadCtrlAidl";

    /**
     * Each setter and getter below maps to one transaction code in Stub, assigned by its position
     * in this list. The Bundle's contents come from whatever Stub subclass serves the call.
     */
    Bundle setSound(boolean enable) throws RemoteException;

    Bundle getSound() throws RemoteException;

    Bundle setVibration(boolean enable) throws RemoteException;

    Bundle getVibration() throws RemoteException;

    Bundle setBacklight(boolean enable) throws RemoteException;

    Bundle getBacklight() throws RemoteException;

    /**
     * The only setter taking an int. The value crosses the wire unchanged through writeInt and
     * readInt, and neither Proxy nor Stub checks its range, so the meaning of any given mode
     * number is left to the Stub subclass.
     */
    Bundle setMode(int mode) throws RemoteException;

    Bundle getMode() throws RemoteException;

    Bundle setFunctionMode(boolean enable) throws RemoteException;

    Bundle getFunctionMode() throws RemoteException;

    Bundle setFunctionKey(boolean enable) throws RemoteException;

    Bundle getFunctionKey() throws RemoteException;

    Bundle setAlphaMode(boolean enable) throws RemoteException;

    Bundle getAlphaMode() throws RemoteException;

    Bundle setAlphaKey(boolean enable) throws RemoteException;

    Bundle getAlphaKey() throws RemoteException;

    /** Default implementation: every call answers null, 0 or false. */
    public static class Default implements IKeypadCtrlAidl {
        /**
         * Returns null without any Binder traffic, which a caller cannot tell apart from a service
         * reply that carried no Bundle.
         */
        @Override
        public Bundle setSound(boolean enable) throws RemoteException {
            return null;
        }

        @Override
        public Bundle getSound() throws RemoteException {
            return null;
        }

        @Override
        public Bundle setVibration(boolean enable) throws RemoteException {
            return null;
        }

        @Override
        public Bundle getVibration() throws RemoteException {
            return null;
        }

        @Override
        public Bundle setBacklight(boolean enable) throws RemoteException {
            return null;
        }

        @Override
        public Bundle getBacklight() throws RemoteException {
            return null;
        }

        @Override
        public Bundle setMode(int mode) throws RemoteException {
            return null;
        }

        @Override
        public Bundle getMode() throws RemoteException {
            return null;
        }

        @Override
        public Bundle setFunctionMode(boolean enable) throws RemoteException {
            return null;
        }

        @Override
        public Bundle getFunctionMode() throws RemoteException {
            return null;
        }

        @Override
        public Bundle setFunctionKey(boolean enable) throws RemoteException {
            return null;
        }

        @Override
        public Bundle getFunctionKey() throws RemoteException {
            return null;
        }

        @Override
        public Bundle setAlphaMode(boolean enable) throws RemoteException {
            return null;
        }

        @Override
        public Bundle getAlphaMode() throws RemoteException {
            return null;
        }

        @Override
        public Bundle setAlphaKey(boolean enable) throws RemoteException {
            return null;
        }

        @Override
        public Bundle getAlphaKey() throws RemoteException {
            return null;
        }

        /**
         * A Default object has no binder behind it, so code that needs asBinder, for example to
         * hand this interface to another process, gets null here.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Serving side: a service subclasses Stub, implements the sixteen calls and offers the Stub
     * itself as its IBinder. Incoming transactions arrive in onTransact, which decodes them and
     * calls those methods on this object.
     */
    public static abstract class Stub extends Binder implements IKeypadCtrlAidl {
        /**
         * Codes run from FIRST_CALL_TRANSACTION + 0 for setSound to + 15 for getAlphaKey, in
         * declaration order. The number alone names the method on the wire, so inserting a method
         * in the middle shifts every later code, and a client and service built from different
         * lists would call the wrong methods.
         */
        static final int TRANSACTION_setSound = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getSound = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setVibration = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getVibration = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_setBacklight = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getBacklight = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_setMode = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getMode = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_setFunctionMode = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_getFunctionMode = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_setFunctionKey = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_getFunctionKey = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_setAlphaMode = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_getAlphaMode = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_setAlphaKey = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_getAlphaKey = (IBinder.FIRST_CALL_TRANSACTION + 15);

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it. That is
            // how asInterface returns it directly to callers in the same process instead of
            // marshalling through a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives a null result, so callers must check the result whenever the binder
         * they pass may be absent.
         */
        public static IKeypadCtrlAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local object of this type is used directly, so calls on it run on the caller's
            // thread with no Parcel copying, and Bundles are passed by reference.
            if (iin != null && iin instanceof IKeypadCtrlAidl) {
                return (IKeypadCtrlAidl) iin;
            }
            // Reached when no local object of this type is registered under DESCRIPTOR, which is
            // the case for a binder from another process. A new Proxy is made on each call,
            // wrapping the same IBinder.
            return new IKeypadCtrlAidl.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder, so handing it out exposes this very object to incoming
            // transactions.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the user range carry an interface token; system codes such as
            // INTERFACE_TRANSACTION carry none. For user codes, enforceInterface reads the token
            // and rejects the parcel if it is not DESCRIPTOR, so a request meant for another
            // interface never reaches the switch.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                // Answers the standard query for this binder's interface name with DESCRIPTOR.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setSound: {
                    // Booleans arrive as ints and any nonzero value counts as true. So 1, 2 and -1
                    // all enable sound, and only 0 disables it.
                    boolean _arg0 = (0!=data.readInt());
                    Bundle _result = this.setSound(_arg0);
                    // The exception header must come before the result, because the Proxy reads it
                    // first with readException. If the method throws instead, this line is skipped
                    // and no result is written.
                    reply.writeNoException();
                    // Writes a presence marker of 1 followed by the Bundle, or just 0 when the
                    // method returned null. The return-value flag tells the Parcelable it is being
                    // written as a call's result.
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getSound: {
                    Bundle _result = this.getSound();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setVibration: {
                    boolean _arg0 = (0!=data.readInt());
                    Bundle _result = this.setVibration(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getVibration: {
                    Bundle _result = this.getVibration();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setBacklight: {
                    boolean _arg0 = (0!=data.readInt());
                    Bundle _result = this.setBacklight(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getBacklight: {
                    Bundle _result = this.getBacklight();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setMode: {
                    int _arg0 = data.readInt();
                    Bundle _result = this.setMode(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getMode: {
                    Bundle _result = this.getMode();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setFunctionMode: {
                    boolean _arg0 = (0!=data.readInt());
                    Bundle _result = this.setFunctionMode(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getFunctionMode: {
                    Bundle _result = this.getFunctionMode();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setFunctionKey: {
                    boolean _arg0 = (0!=data.readInt());
                    Bundle _result = this.setFunctionKey(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getFunctionKey: {
                    Bundle _result = this.getFunctionKey();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setAlphaMode: {
                    boolean _arg0 = (0!=data.readInt());
                    Bundle _result = this.setAlphaMode(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getAlphaMode: {
                    Bundle _result = this.getAlphaMode();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setAlphaKey: {
                    boolean _arg0 = (0!=data.readInt());
                    Bundle _result = this.setAlphaKey(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getAlphaKey: {
                    Bundle _result = this.getAlphaKey();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                default:
                    // Codes this interface does not define fall through to Binder's own handling,
                    // which serves its built-in system codes and otherwise reports the transaction
                    // as not handled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Calling side: each method turns one interface call into a synchronous Binder transaction
         * on mRemote and decodes the reply. It blocks the calling thread until the service
         * answers, and throws RemoteException if the transaction itself fails.
         */
        private static class Proxy implements IKeypadCtrlAidl {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                // The wrapped binder is fixed for the proxy's life. If its process dies, later
                // calls fail inside transact, not here.
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Reports the same token that every request writes first.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public Bundle setSound(boolean enable) throws RemoteException {
                // Both parcels come from the shared pool and are recycled in finally, so they go
                // back even when transact or readException throws. Neither may be used after this
                // method returns.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must be the first thing written, because onTransact calls
                    // enforceInterface on it before reading any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // true travels as 1 and false as 0, matching the nonzero test in onTransact.
                    _data.writeInt(((enable)?(1):(0)));
                    // Flags 0 makes this a two-way call that waits for the service's reply; the
                    // reads below depend on that reply being filled in.
                    mRemote.transact(TRANSACTION_setSound, _data, _reply, 0);
                    // Consumes the exception header written by the service and rethrows any
                    // exception the service reported. It has to run before the Bundle is read,
                    // since the presence marker follows the header.
                    _reply.readException();
                    // Reads the presence marker: 0 gives null, and any other value makes
                    // Bundle.CREATOR build a Bundle from the rest of the reply.
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getSound() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Getters send only the token, so onTransact reads nothing more after
                    // enforceInterface for these codes.
                    mRemote.transact(TRANSACTION_getSound, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle setVibration(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((enable)?(1):(0)));
                    mRemote.transact(TRANSACTION_setVibration, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getVibration() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getVibration, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle setBacklight(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((enable)?(1):(0)));
                    mRemote.transact(TRANSACTION_setBacklight, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getBacklight() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getBacklight, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle setMode(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Unlike the boolean setters, the int goes out as given; for example, -1
                    // reaches setMode on the service side as -1.
                    _data.writeInt(mode);
                    mRemote.transact(TRANSACTION_setMode, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getMode, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle setFunctionMode(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((enable)?(1):(0)));
                    mRemote.transact(TRANSACTION_setFunctionMode, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getFunctionMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getFunctionMode, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle setFunctionKey(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((enable)?(1):(0)));
                    mRemote.transact(TRANSACTION_setFunctionKey, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getFunctionKey() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getFunctionKey, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle setAlphaMode(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((enable)?(1):(0)));
                    mRemote.transact(TRANSACTION_setAlphaMode, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getAlphaMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getAlphaMode, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle setAlphaKey(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((enable)?(1):(0)));
                    mRemote.transact(TRANSACTION_setAlphaKey, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getAlphaKey() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Same shape as every getter here: token, transaction code
                    // FIRST_CALL_TRANSACTION + 15, then exception header and optional Bundle.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getAlphaKey, _data, _reply, 0);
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
         * Reads the int marker written by writeTypedObject and only then the object, so the parcel
         * must be positioned exactly at the marker. This is why readException has to run first on
         * a reply. The Creator both reads the fields and builds the instance.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * Writer side of that marker, used by onTransact for every returned Bundle. A null Bundle
         * adds only a single int 0 to the reply, while a non-null one adds 1 followed by the
         * Bundle's own data.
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
