/*
 * Defines a Binder interface for a location service with eleven calls, each returning a Bundle;
 * only setLocationMode sends an argument, an int. Clients obtain it through Stub.asInterface,
 * which returns the local implementation in the same process or otherwise a Proxy. The Proxy
 * writes the interface token and any int, transacts a fixed code, then reads an exception header
 * and a flag-prefixed Bundle. Stub.onTransact verifies the token, calls the matching abstract
 * method and writes the reply in that same order. _Parcel holds the null-or-object encoding both
 * sides share, and Default returns null from every method.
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
 * Callers program against these methods only; whether a call stays in-process or crosses a Binder
 * is decided by what asInterface returns.
 */
public interface ILocationCtrlAidl extends IInterface {
    /**
     * Token written first in every Proxy request and checked by Stub.onTransact; both sides must
     * hold the same string.
     */
    String DESCRIPTOR = "com.drametix.dmservice.ILocationCtrlAidl";

    /**
     * A service subclasses this and implements the eleven methods; the instance is both the Binder
     * sent to clients and the dispatcher of their transactions.
     */
    abstract class Stub extends Binder implements ILocationCtrlAidl {

        /**
         * Each code is FIRST_CALL_TRANSACTION plus a fixed offset, from 0 for setLocationMode up
         * to 10 for getAllData; a Proxy and Stub built with different offsets would run the wrong
         * method.
         */
        static final int TRANSACTION_setLocationMode = (Binder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getGpsOpenStatus = (Binder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getAltitude = (Binder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getAccuracy = (Binder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getLatitude = (Binder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getLongitude = (Binder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getProvider = (Binder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getSpeed = (Binder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_getUTCTime = (Binder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_addGpsStatusListener = (Binder.FIRST_CALL_TRANSACTION + 9);
        /**
         * A new method needs an unused offset, plus a matching case in onTransact and a Proxy
         * method that use it.
         */
        static final int TRANSACTION_getAllData = (Binder.FIRST_CALL_TRANSACTION + 10);


        /**
         * Attaching under DESCRIPTOR lets queryLocalInterface find this object in its own process,
         * so asInterface returns it without a Proxy.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Casts an IBinder object into an ILocationCtrlAidl object. If it
         * is in the same process, the local object is returned directly.
         * Otherwise, a proxy object associated with the IBinder is returned
         * to do the inter-process communication.
         */
        public static ILocationCtrlAidl asInterface(IBinder objBinder) {
            // Null in gives null out, so a caller holding no binder gets no Proxy and must check
            // for null.
            if (objBinder == null) {
                return null;
            }

            // Non-null only when the binder is a local object attached with this descriptor; for a
            // remote binder the code falls through to a new Proxy.
            IInterface objIface = objBinder.queryLocalInterface(DESCRIPTOR);
            if (objIface != null && ((objIface instanceof ILocationCtrlAidl) == true)) {
                //代表同一进程，不需要代理，返回自己
                return (ILocationCtrlAidl) objIface;
            }

            //代表为对应当前服务的代理类
            return new Proxy(objBinder);
        }

        /**
         * Executes on the service side. It reads arguments in the order the Proxy wrote them,
         * calls the implementation, and writes writeNoException before the typed result, because
         * the Proxy reads them back in that order.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            final String descriptor = DESCRIPTOR;
            // enforceInterface throws a SecurityException when the token at the head of data is
            // not DESCRIPTOR, so a request without the token never reaches the switch.
            if ((code >= FIRST_CALL_TRANSACTION) && (code <= LAST_CALL_TRANSACTION)) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                // This system code lies outside the user call range, so it is answered with the
                // descriptor without any token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);

                    return true;
                }
                case TRANSACTION_setLocationMode: {
                    // The int sits in the slot right after the token, where Proxy.setLocationMode
                    // wrote it. No range check is made here, so any value, including 0 or a
                    // negative one, reaches the implementation.
                    int enable = data.readInt();
                    Bundle extraInfo = setLocationMode(enable);
                    reply.writeNoException();
                    // A returned Bundle is written as int 1 followed by its contents, and null as
                    // int 0 alone; for example, an implementation returning null leaves the reply
                    // holding only the exception header and 0.
                    _Parcel.writeTypedObject(reply, extraInfo, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

                    return true;
                }
                case TRANSACTION_getGpsOpenStatus: {
                    Bundle extraInfo = getGpsOpenStatus();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, extraInfo, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

                    return true;
                }
                case TRANSACTION_getAltitude: {
                    Bundle extraInfo = getAltitude();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, extraInfo, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

                    return true;
                }
                case TRANSACTION_getAccuracy: {
                    Bundle extraInfo = getAccuracy();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, extraInfo, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

                    return true;
                }
                case TRANSACTION_getLatitude: {
                    Bundle extraInfo = getLatitude();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, extraInfo, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

                    return true;
                }
                case TRANSACTION_getLongitude: {
                    Bundle extraInfo = getLongitude();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, extraInfo, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

                    return true;
                }
                case TRANSACTION_getProvider: {
                    Bundle extraInfo = getProvider();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, extraInfo, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

                    return true;
                }
                case TRANSACTION_getSpeed: {
                    Bundle extraInfo = getSpeed();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, extraInfo, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

                    return true;
                }
                case TRANSACTION_getUTCTime: {
                    Bundle extraInfo = getUTCTime();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, extraInfo, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

                    return true;
                }
                // Nothing is read from data beyond the token, so no listener object travels with
                // this call; like the getters, it only returns a Bundle.
                case TRANSACTION_addGpsStatusListener: {
                    Bundle extraInfo = addGpsStatusListener();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, extraInfo, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

                    return true;
                }
                case TRANSACTION_getAllData: {
                    Bundle extraInfo = getAllData();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, extraInfo, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

                    return true;
                }
            }
            // Unmatched codes, including system ones, go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The Stub object itself serves as the IBinder passed across processes.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Proxies an IBinder object of an ILocationCtrlAidl to do the
         * inter-process communication.
         * All the arguments of a method, if they exist, are pushed into the
         * Parcel "_data", and then it is transacted. Finally, the result is
         * retrieved from the Parcel "_reply".
         */
        private static class Proxy implements ILocationCtrlAidl {
            /**
             * Only state of the Proxy; each call obtains fresh Parcels, so calls do not share
             * buffers.
             */
            private IBinder mRemote;

            Proxy(IBinder objBinder) {
                mRemote = objBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Not declared by the interface; it reports the same token that each request writes.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Writes the token and then the int, the two reads Stub performs for this code. Flag 0
             * in transact makes the call block until the reply arrives.
             */
            @Override
            public Bundle setLocationMode(int enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enable);
                    mRemote.transact(Stub.TRANSACTION_setLocationMode, _data, _reply, 0);
                    // Rethrows any exception that the service side recorded in the reply header,
                    // before the result is read.
                    _reply.readException();
                    // The Bundle is fully created here, before finally recycles _reply, so the
                    // caller may keep it.
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    // Recycling in finally returns both Parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getGpsOpenStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getGpsOpenStatus, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getAltitude() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAltitude, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getAccuracy() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAccuracy, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getLatitude() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getLatitude, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getLongitude() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getLongitude, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getProvider() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getProvider, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getSpeed() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSpeed, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getUTCTime() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getUTCTime, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends only the interface token, so the request carries no callback; the reply has
             * the same shape as every getter in this Proxy.
             */
            @Override
            public Bundle addGpsStatusListener() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_addGpsStatusListener, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same pattern as the other getters; the Bundle can be null when the service returned
             * null.
             */
            @Override
            public Bundle getAllData() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAllData, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Paired encoding helpers used by both Stub and Proxy. Nesting them in the interface keeps
     * their private methods reachable from those classes.
     */
    @java.lang.SuppressWarnings(value = {"unchecked", "deprecation"})
    class _Parcel {
        // Reads the flag first: 0 returns null without consuming more data, and any non-zero value
        // hands the following bytes to the creator.
        private static <T> T readTypedObject(Parcel parcel,
                                             Parcelable.Creator<T> cretor) {
            if (parcel.readInt() != 0) {
                return cretor.createFromParcel(parcel);
            } else {
                return null;
            }
        }

        // Writes 1 and then the object, or 0 for null, so readTypedObject can tell the two apart
        // by the first int.
        private static <T extends Parcelable> void writeTypedObject(
                Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }
    }

    /**
     * No-op implementation: every method returns null and nothing is sent anywhere.
     */
    class Default implements ILocationCtrlAidl {
        @Override
        public Bundle setLocationMode(int enable) throws RemoteException {
            return null;
        }

        @Override
        public Bundle getGpsOpenStatus() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getAltitude() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getAccuracy() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getLatitude() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getLongitude() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getProvider() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getSpeed() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getUTCTime() throws RemoteException {
            return null;
        }

        @Override
        public Bundle addGpsStatusListener() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getAllData() throws RemoteException {
            return null;
        }

        /**
         * Returns null because no Binder stands behind this object.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * enable is sent as a plain int; the result may be null, both from a service that returns null
     * and from Default.
     */
    Bundle setLocationMode(int enable) throws RemoteException;

    Bundle getGpsOpenStatus() throws RemoteException;

    Bundle getAltitude() throws RemoteException;

    Bundle getAccuracy() throws RemoteException;

    Bundle getLatitude() throws RemoteException;

    Bundle getLongitude() throws RemoteException;

    Bundle getProvider() throws RemoteException;

    Bundle getSpeed() throws RemoteException;

    Bundle getUTCTime() throws RemoteException;

    /**
     * Takes no listener argument and returns a Bundle like the getters.
     */
    Bundle addGpsStatusListener() throws RemoteException;

    /**
     * Highest transaction offset, 10; the Proxy returns whatever Bundle the service writes, or
     * null.
     */
    Bundle getAllData() throws RemoteException;
}
