/*
 * Defines eighteen operations, each answering with a Bundle, and the Binder code that carries them
 * between processes. A client obtains the interface with Stub.asInterface and gets the
 * implementing object itself in the same process, or a Proxy otherwise. Each Proxy call writes the
 * interface token and its argument to a pooled Parcel, performs a blocking transaction under that
 * method's code, and reads back an exception or a Bundle. Stub.onTransact verifies the token,
 * decodes the argument with the matching type, invokes the service's implementation, and writes
 * the result with a 1/0 presence marker. Boolean arguments travel as int 1 or 0.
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
 * Binder contract of the device service's display binding: timeout, stay awake, orientation, font size, brightness, lock screen, status bar, glove mode and screen size.
 */
public interface IDisplayCtrlAidl extends IInterface {
    /**
     * Token written at the start of every request and checked in onTransact, and the key
     * attachInterface uses for local lookup; both sides must carry the same string.
     */
    String DESCRIPTOR = "com.drametix.dmservice.IDisplayCtrlAidl";

    /**
     * timeout is sent as text, not a number, and this contract passes it through without parsing.
     */
    Bundle SetDisplayTimeout(String timeout) throws RemoteException;

    Bundle GetDisplayTimeout() throws RemoteException;

    /**
     * input is a raw int whose allowed values are not fixed anywhere in this contract.
     */
    Bundle SetStayAwake(int input) throws RemoteException;

    Bundle SetScreenOrientation(int orientation) throws RemoteException;

    /**
     * The boolean goes over as an int: true is written as 1, and the receiving side treats any
     * non-zero int as true.
     */
    Bundle ShowLockScreenNotification(boolean show) throws RemoteException;

    Bundle GetStayAwake() throws RemoteException;

    /**
     * The size is sent as a string and passed on unparsed.
     */
    Bundle SetFontSize(String data) throws RemoteException;

    Bundle GetFontSize() throws RemoteException;

    /**
     * value is a raw int; nothing in this contract clamps or range-checks it.
     */
    Bundle SetScreenBacklightLevel(int value) throws RemoteException;

    Bundle GetScreenBacklightLevel() throws RemoteException;

    Bundle SetAutoBrightness(int mode) throws RemoteException;

    /**
     * Takes no argument, so the request Parcel carries only the interface token.
     */
    Bundle DisableScreenLock() throws RemoteException;

    Bundle SetAutoRotation(boolean enabled) throws RemoteException;

    Bundle setDisplayBatteryPercentage(boolean enable) throws RemoteException;

    Bundle getGloveMode() throws RemoteException;

    Bundle setGloveMode(boolean enabled) throws RemoteException;

    /**
     * Getter with no argument; like every operation here, its reply is a Bundle that may be null.
     */
    Bundle getScreenPixels() throws RemoteException;

    Bundle getScreenOrientation() throws RemoteException;

    /** Default implementation: every call answers null, 0 or false. */
    public static class Default implements IDisplayCtrlAidl {
        @Override
        public Bundle SetDisplayTimeout(String timeout) throws RemoteException {
            return null;
        }

        @Override
        public Bundle GetDisplayTimeout() throws RemoteException {
            return null;
        }

        @Override
        public Bundle SetStayAwake(int input) throws RemoteException {
            return null;
        }

        @Override
        public Bundle SetScreenOrientation(int orientation) throws RemoteException {
            return null;
        }

        @Override
        public Bundle ShowLockScreenNotification(boolean show) throws RemoteException {
            return null;
        }

        @Override
        public Bundle GetStayAwake() throws RemoteException {
            return null;
        }

        @Override
        public Bundle SetFontSize(String data) throws RemoteException {
            return null;
        }

        @Override
        public Bundle GetFontSize() throws RemoteException {
            return null;
        }

        @Override
        public Bundle SetScreenBacklightLevel(int value) throws RemoteException {
            return null;
        }

        @Override
        public Bundle GetScreenBacklightLevel() throws RemoteException {
            return null;
        }

        @Override
        public Bundle SetAutoBrightness(int mode) throws RemoteException {
            return null;
        }

        @Override
        public Bundle DisableScreenLock() throws RemoteException {
            return null;
        }

        @Override
        public Bundle SetAutoRotation(boolean enabled) throws RemoteException {
            return null;
        }

        @Override
        public Bundle setDisplayBatteryPercentage(boolean enable) throws RemoteException {
            return null;
        }

        @Override
        public Bundle getGloveMode() throws RemoteException {
            return null;
        }

        @Override
        public Bundle setGloveMode(boolean enabled) throws RemoteException {
            return null;
        }

        @Override
        public Bundle getScreenPixels() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getScreenOrientation() throws RemoteException {
            return null;
        }

        /**
         * Returns null instead of a Binder, so this object works only for in-process callers, who
         * get null from every call.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * A service extends this class; it registers itself under DESCRIPTOR and maps each incoming
     * code to one of the abstract methods.
     */
    public static abstract class Stub extends Binder implements IDisplayCtrlAidl {
        /**
         * Codes run from FIRST_CALL_TRANSACTION + 0 to + 17, that is 1 to 18, in declaration
         * order. getScreenOrientation is therefore + 17 while SetScreenOrientation is + 3.
         * Reordering the interface methods renumbers these and breaks peers built against the old
         * order.
         */
        static final int TRANSACTION_SetDisplayTimeout = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_GetDisplayTimeout = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_SetStayAwake = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_SetScreenOrientation = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_ShowLockScreenNotification = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_GetStayAwake = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_SetFontSize = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_GetFontSize = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_SetScreenBacklightLevel = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_GetScreenBacklightLevel = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_SetAutoBrightness = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_DisableScreenLock = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_SetAutoRotation = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_setDisplayBatteryPercentage = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_getGloveMode = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_setGloveMode = (IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_getScreenPixels = (IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_getScreenOrientation = (IBinder.FIRST_CALL_TRANSACTION + 17);

        /**
         * Registering under DESCRIPTOR lets queryLocalInterface find this object, so same-process
         * callers bypass the Proxy.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null, and a binder whose local interface implements this type is
         * returned as is. Anything else is wrapped in a fresh Proxy, so every call through that
         * wrapper is marshalled. A new Proxy is built on each call here, so identity comparison
         * between results is not meaningful.
         */
        public static IDisplayCtrlAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IDisplayCtrlAidl) {
                return (IDisplayCtrlAidl) iin;
            }
            return new IDisplayCtrlAidl.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * For each operation, the case reads its argument from data, calls the matching method,
         * writes a no-exception header, and then writes the Bundle with its presence marker. An
         * exception from the implementation skips both writes.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // Throws when the leading token is not DESCRIPTOR, so a Parcel from another
                // interface is rejected before any argument is read; it also advances past the
                // token.
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                // INTERFACE_TRANSACTION is outside the checked range, so no token is required to
                // ask for the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_SetDisplayTimeout: {
                    // readString returns null when the Proxy wrote a null string, so
                    // SetDisplayTimeout may receive null.
                    String _arg0 = data.readString();
                    Bundle _result = this.SetDisplayTimeout(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_GetDisplayTimeout: {
                    Bundle _result = this.GetDisplayTimeout();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_SetStayAwake: {
                    int _arg0 = data.readInt();
                    Bundle _result = this.SetStayAwake(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_SetScreenOrientation: {
                    int _arg0 = data.readInt();
                    Bundle _result = this.SetScreenOrientation(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_ShowLockScreenNotification: {
                    // Decodes the boolean from the int the Proxy wrote: 0 is false, and every
                    // other value, not only 1, is true.
                    boolean _arg0 = (0!=data.readInt());
                    Bundle _result = this.ShowLockScreenNotification(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_GetStayAwake: {
                    Bundle _result = this.GetStayAwake();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_SetFontSize: {
                    String _arg0 = data.readString();
                    Bundle _result = this.SetFontSize(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_GetFontSize: {
                    Bundle _result = this.GetFontSize();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_SetScreenBacklightLevel: {
                    // Read as a plain int and handed over without a bounds check.
                    int _arg0 = data.readInt();
                    Bundle _result = this.SetScreenBacklightLevel(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_GetScreenBacklightLevel: {
                    Bundle _result = this.GetScreenBacklightLevel();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_SetAutoBrightness: {
                    int _arg0 = data.readInt();
                    Bundle _result = this.SetAutoBrightness(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_DisableScreenLock: {
                    // There is no argument to read, so the token check above is all that is
                    // consumed from data.
                    Bundle _result = this.DisableScreenLock();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_SetAutoRotation: {
                    boolean _arg0 = (0!=data.readInt());
                    Bundle _result = this.SetAutoRotation(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setDisplayBatteryPercentage: {
                    boolean _arg0 = (0!=data.readInt());
                    Bundle _result = this.setDisplayBatteryPercentage(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getGloveMode: {
                    Bundle _result = this.getGloveMode();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setGloveMode: {
                    boolean _arg0 = (0!=data.readInt());
                    Bundle _result = this.setGloveMode(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getScreenPixels: {
                    Bundle _result = this.getScreenPixels();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getScreenOrientation: {
                    Bundle _result = this.getScreenOrientation();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                default:
                    // Unlisted codes fall back to Binder, which serves its built-in transactions
                    // and answers false for unknown ones.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Used in a client process: it keeps the remote binder and turns each call into one
         * blocking transaction.
         */
        private static class Proxy implements IDisplayCtrlAidl {
            /**
             * The binder passed to asInterface; asBinder returns it unchanged and every
             * transaction is sent through it.
             */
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
             * Obtains a request and a reply Parcel from the pool, writes the token then the
             * timeout string, sends the call and decodes the reply. The finally block recycles
             * both Parcels even when transact or readException throws.
             */
            @Override
            public Bundle SetDisplayTimeout(String timeout) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(timeout);
                    // Flags 0 makes this a two-way call that waits for the reply; it throws
                    // RemoteException, such as DeadObjectException, if the service process is
                    // gone.
                    mRemote.transact(TRANSACTION_SetDisplayTimeout, _data, _reply, 0);
                    // Consumes the header from writeNoException, or rethrows the exception the
                    // service wrote instead; skipping it would make the result read start at the
                    // wrong position.
                    _reply.readException();
                    // Reads the presence marker and builds the Bundle only when it is non-zero, so
                    // a null result on the service side comes back as null.
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    // After recycling, the Parcels belong to the pool again; the result was
                    // already read out, so returning it here is unaffected.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle GetDisplayTimeout() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_GetDisplayTimeout, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle SetStayAwake(int input) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(input);
                    mRemote.transact(TRANSACTION_SetStayAwake, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle SetScreenOrientation(int orientation) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(orientation);
                    mRemote.transact(TRANSACTION_SetScreenOrientation, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle ShowLockScreenNotification(boolean show) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Maps true to 1 and false to 0, the counterpart of the non-zero test in
                    // onTransact.
                    _data.writeInt(((show)?(1):(0)));
                    mRemote.transact(TRANSACTION_ShowLockScreenNotification, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle GetStayAwake() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_GetStayAwake, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle SetFontSize(String data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(data);
                    mRemote.transact(TRANSACTION_SetFontSize, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle GetFontSize() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_GetFontSize, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle SetScreenBacklightLevel(int value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(value);
                    mRemote.transact(TRANSACTION_SetScreenBacklightLevel, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle GetScreenBacklightLevel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_GetScreenBacklightLevel, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle SetAutoBrightness(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    mRemote.transact(TRANSACTION_SetAutoBrightness, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle DisableScreenLock() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token was written, matching the case in onTransact that reads
                    // nothing further.
                    mRemote.transact(TRANSACTION_DisableScreenLock, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle SetAutoRotation(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((enabled)?(1):(0)));
                    mRemote.transact(TRANSACTION_SetAutoRotation, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle setDisplayBatteryPercentage(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((enable)?(1):(0)));
                    mRemote.transact(TRANSACTION_setDisplayBatteryPercentage, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getGloveMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getGloveMode, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle setGloveMode(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same 1/0 encoding as the other boolean setters, read back with the non-zero
                    // test.
                    _data.writeInt(((enabled)?(1):(0)));
                    mRemote.transact(TRANSACTION_setGloveMode, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getScreenPixels() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getScreenPixels, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getScreenOrientation() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getScreenOrientation, _data, _reply, 0);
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
         * The marker int comes first; a non-zero value means the Creator reads the object from
         * what follows, and a zero yields null with nothing more read.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * A non-null value gets the marker 1 and its own bytes, and null gets 0 alone. The reader
         * above depends on this exact layout, so the two must change together.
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
