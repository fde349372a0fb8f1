/*
 * Defines a Binder contract whose calls set the notification and ringtone sounds, three
 * touch-feedback switches and a stream volume, each answering with a Bundle. A caller gets an
 * implementation from Stub.asInterface, which gives back the service object itself when it lives
 * in the same process and otherwise wraps the binder in Proxy. Proxy writes the interface token
 * and arguments into a Parcel, transacts under a numbered code, then reads an exception status and
 * a nullable Bundle. On the service side, Stub.onTransact checks the token, reads the arguments in
 * the same order, calls the subclass method and writes the status and result. Both sides share the
 * transaction codes and the _Parcel presence-marker encoding, so codes and argument order must
 * match exactly between them.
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
 * Binder contract of the device service's audio binding: default sounds, touch feedback and stream volume.
 */
public interface IAudioCtrlAidl extends IInterface {
    /**
     * Serves as the interface token the proxy writes and the stub enforces, as the key for local
     * lookup in asInterface, and as the answer to INTERFACE_TRANSACTION; clients that carry a
     * different value fail the token check.
     */
    String DESCRIPTOR = "com.drametix.dmservice.IAudioCtrlAidl";

    Bundle setDefaultNotificationSound(String data) throws RemoteException;

    Bundle setRingtoneSound(String data) throws RemoteException;

    Bundle setDialPadTouchTones(boolean enabled) throws RemoteException;

    Bundle setTouchSound(boolean enabled) throws RemoteException;

    Bundle setVibrateOnTouch(boolean enabled) throws RemoteException;

    /**
     * Travels as two ints, type first and volumeValue second; this layer does no range checking on
     * either.
     */
    Bundle setVolume(int type, int volumeValue) throws RemoteException;

    /** Default implementation: every call answers null, 0 or false. */
    public static class Default implements IAudioCtrlAidl {
        @Override
        public Bundle setDefaultNotificationSound(String data) throws RemoteException {
            return null;
        }

        @Override
        public Bundle setRingtoneSound(String data) throws RemoteException {
            return null;
        }

        @Override
        public Bundle setDialPadTouchTones(boolean enabled) throws RemoteException {
            return null;
        }

        @Override
        public Bundle setTouchSound(boolean enabled) throws RemoteException {
            return null;
        }

        @Override
        public Bundle setVibrateOnTouch(boolean enabled) throws RemoteException {
            return null;
        }

        @Override
        public Bundle setVolume(int type, int volumeValue) throws RemoteException {
            return null;
        }

        /**
         * No binder backs this object, so it cannot be handed to another process through this
         * method.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IAudioCtrlAidl {
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, which is 1, so setVolume is sent as 1 + 5
         * = 6; reordering or inserting entries renumbers the later calls and breaks clients built
         * against the old numbering.
         */
        static final int TRANSACTION_setDefaultNotificationSound = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_setRingtoneSound = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setDialPadTouchTones = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_setTouchSound = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_setVibrateOnTouch = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_setVolume = (IBinder.FIRST_CALL_TRANSACTION + 5);

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface in the same process
            // returns it, which lets asInterface skip the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a same-process binder registered under DESCRIPTOR is returned
         * as is, so its calls run directly on the caller's thread without marshalling; any other
         * binder is wrapped in a new Proxy.
         */
        public static IAudioCtrlAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IAudioCtrlAidl) {
                return (IAudioCtrlAidl) iin;
            }
            return new IAudioCtrlAidl.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the user call range carry the interface token; framework codes such as
            // INTERFACE_TRANSACTION arrive without one, so checking every code would reject them.
            // A mismatched token makes enforceInterface throw before any method runs.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Lets a remote caller ask which interface this binder implements.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setDefaultNotificationSound: {
                    String _arg0 = data.readString();
                    Bundle _result = this.setDefaultNotificationSound(_arg0);
                    // The status marker must come before the result, because the proxy calls
                    // readException before it reads the Bundle.
                    reply.writeNoException();
                    // A null result is written as the single int 0, which the proxy turns back
                    // into null.
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setRingtoneSound: {
                    String _arg0 = data.readString();
                    Bundle _result = this.setRingtoneSound(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setDialPadTouchTones: {
                    // Booleans travel as ints, and any nonzero value reads as true; the proxy only
                    // ever sends 1 or 0.
                    boolean _arg0 = (0!=data.readInt());
                    Bundle _result = this.setDialPadTouchTones(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setTouchSound: {
                    boolean _arg0 = (0!=data.readInt());
                    Bundle _result = this.setTouchSound(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setVibrateOnTouch: {
                    boolean _arg0 = (0!=data.readInt());
                    Bundle _result = this.setVibrateOnTouch(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setVolume: {
                    int _arg0 = data.readInt();
                    // Reads in the same order the proxy writes, type then volumeValue; swapping
                    // them would silently exchange the two values.
                    int _arg1 = data.readInt();
                    Bundle _result = this.setVolume(_arg0, _arg1);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                default:
                    // Codes not listed here go to Binder's own handling, which covers the
                    // framework's built-in codes.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side implementation that turns each method call into a transaction on the held
         * remote binder.
         */
        private static class Proxy implements IAudioCtrlAidl {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Answers from the constant without making a transaction.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public Bundle setDefaultNotificationSound(String data) throws RemoteException {
                // Both parcels come from the pool and are recycled in the finally block, so they
                // go back even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(data);
                    // Flags 0 makes the call synchronous: the calling thread blocks until the
                    // service has written its reply.
                    mRemote.transact(TRANSACTION_setDefaultNotificationSound, _data, _reply, 0);
                    // Rethrows an exception the service side reported; it has to run before
                    // reading the Bundle, because the status comes first in the reply.
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle setRingtoneSound(String data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(data);
                    mRemote.transact(TRANSACTION_setRingtoneSound, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle setDialPadTouchTones(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Encodes true as 1 and false as 0, which the stub reads back with a nonzero
                    // test.
                    _data.writeInt(((enabled)?(1):(0)));
                    mRemote.transact(TRANSACTION_setDialPadTouchTones, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle setTouchSound(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((enabled)?(1):(0)));
                    mRemote.transact(TRANSACTION_setTouchSound, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle setVibrateOnTouch(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((enabled)?(1):(0)));
                    mRemote.transact(TRANSACTION_setVibrateOnTouch, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle setVolume(int type, int volumeValue) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeInt(volumeValue);
                    // Uses the same code the stub switches on for setVolume; the two ints written
                    // above must stay in the order the stub reads them.
                    mRemote.transact(TRANSACTION_setVolume, _data, _reply, 0);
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
         * Reads the presence marker first; 0 returns null without touching the creator, and any
         * other value lets the creator read the object from the bytes that follow.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * Writes 1 and then the object, or only 0 for null; for example, a null Bundle costs one
         * int, and readTypedObject returns null for it. The two methods must stay symmetric, or
         * every read after a mismatch would be misaligned.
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
