/*
 * Defines the Binder interface through which clients query battery state and set a charging limit
 * on the device service, together with the classes that carry those calls between processes. A
 * client passes an IBinder to Stub.asInterface and gets back either the service's own Stub or a
 * Proxy. Each Proxy call writes DESCRIPTOR, any argument and a TRANSACTION_ code into a Parcel.
 * The service's Stub subclass decodes that call in onTransact, runs the real method and writes
 * back an exception header plus the result Bundle. Both ends must share the descriptor and the
 * code table, and results pass through _Parcel's presence marker so that a null Bundle survives
 * the trip.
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
 * Binder contract of the device service's battery binding: battery status queries and the charging limit.
 */
public interface IBatteryCtrlAidl extends IInterface {
    /**
     * Interface token shared by both ends: Proxy writes it at the head of every call,
     * Stub.onTransact checks it with enforceInterface, and attachInterface and queryLocalInterface
     * use it as the lookup key. The string must therefore be identical in client and service.
     */
    String DESCRIPTOR = "com.drametix.dmservice.IBatteryCtrlAidl";

    /**
     * Each method answers a Bundle or null, and the keys inside the Bundle are chosen by the Stub
     * subclass that implements the method.
     */
    Bundle getChargingStatus() throws RemoteException;

    Bundle getCycleCount() throws RemoteException;

    Bundle getDateOfManufacture() throws RemoteException;

    Bundle getBatteryLevel() throws RemoteException;

    Bundle getPluggedInStatus() throws RemoteException;

    Bundle getSerialNumber() throws RemoteException;

    Bundle getStateOfHealth() throws RemoteException;

    Bundle getTechnology() throws RemoteException;

    Bundle getTemperature() throws RemoteException;

    Bundle getVoltage() throws RemoteException;

    Bundle getCurrent() throws RemoteException;

    Bundle getBackupBatteryVoltage() throws RemoteException;

    Bundle getBackupBatteryChargingStatus() throws RemoteException;

    /**
     * The only battery call that sends an argument. capacity travels as a raw int, and neither
     * Proxy nor Stub checks its range, so the implementing Stub subclass alone decides what an
     * out-of-range value does.
     */
    Bundle setChargingLimit(int capacity) throws RemoteException;

    /** Default implementation: every call answers null, 0 or false. */
    public static class Default implements IBatteryCtrlAidl {
        /**
         * Each method returns null, the same value a client sees when the service sends a null
         * Bundle through _Parcel.
         */
        @Override
        public Bundle getChargingStatus() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getCycleCount() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getDateOfManufacture() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getBatteryLevel() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getPluggedInStatus() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getSerialNumber() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getStateOfHealth() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getTechnology() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getTemperature() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getVoltage() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getCurrent() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getBackupBatteryVoltage() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getBackupBatteryChargingStatus() throws RemoteException {
            return null;
        }

        @Override
        public Bundle setChargingLimit(int capacity) throws RemoteException {
            return null;
        }

        /**
         * No binder backs Default, so it works only as a plain local object and cannot be handed
         * out through asInterface.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * The service subclasses Stub and implements the fourteen methods. An instance handed out as
     * an IBinder receives remote calls in onTransact, and callers in the same process find it
     * directly through asInterface.
     */
    public static abstract class Stub extends Binder implements IBatteryCtrlAidl {
        /**
         * Transaction codes are FIRST_CALL_TRANSACTION plus the method's position, giving 1
         * through 14. Proxy sends and onTransact switches on the same constants, so both ends must
         * be built from the same numbering.
         */
        static final int TRANSACTION_getChargingStatus = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getCycleCount = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getDateOfManufacture = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getBatteryLevel = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getPluggedInStatus = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getSerialNumber = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getStateOfHealth = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getTechnology = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_getTemperature = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_getVoltage = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_getCurrent = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_getBackupBatteryVoltage = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_getBackupBatteryChargingStatus = (IBinder.FIRST_CALL_TRANSACTION + 12);
        /**
         * setChargingLimit is 1 + 13 = 14, the highest code this Stub handles; higher codes fall
         * to the default branch of onTransact.
         */
        static final int TRANSACTION_setChargingLimit = (IBinder.FIRST_CALL_TRANSACTION + 13);

        /**
         * Registers this object as the local implementation of DESCRIPTOR. That registration lets
         * asInterface in the same process find it through queryLocalInterface and skip parceling
         * entirely.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a binder received from a connection into the interface. A null binder gives null,
         * a binder living in this process returns the Stub itself so calls become plain Java
         * calls, and any other binder is wrapped in a new Proxy.
         */
        public static IBatteryCtrlAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check stops a local object registered under this descriptor, but of
            // another type, from being cast; such an object falls through to a Proxy instead.
            if (iin != null && iin instanceof IBatteryCtrlAidl) {
                return (IBatteryCtrlAidl) iin;
            }
            return new IBatteryCtrlAidl.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // Stub is its own binder, so asBinder on a local object returns the same instance the
            // service handed out.
            return this;
        }

        /**
         * Runs in the service process for every incoming call. It checks the token, picks the
         * method by code, reads arguments in the order Proxy wrote them and calls the
         * implementation. It then writes a no-exception header followed by the marked Bundle,
         * which is exactly the layout Proxy reads back.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the user range carry an interface token. System codes such as
            // INTERFACE_TRANSACTION arrive without one, so they skip the check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // Reads the token Proxy wrote first and throws SecurityException if it differs,
                // for example when a proxy for another interface, whose codes also start at 1,
                // reaches this binder.
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                // Answers the framework's descriptor query with DESCRIPTOR without running any
                // interface method.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getChargingStatus: {
                    Bundle _result = this.getChargingStatus();
                    // The header must come before the result because Proxy calls readException
                    // before reading the Bundle. If the implementation throws, this line is never
                    // reached and the Binder base class reports the exception in the reply
                    // instead.
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE marks the Bundle as a return value, and
                    // _Parcel writes a 0 marker in place of a null result so the client gets null
                    // back.
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getCycleCount: {
                    Bundle _result = this.getCycleCount();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getDateOfManufacture: {
                    Bundle _result = this.getDateOfManufacture();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getBatteryLevel: {
                    Bundle _result = this.getBatteryLevel();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getPluggedInStatus: {
                    Bundle _result = this.getPluggedInStatus();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getSerialNumber: {
                    Bundle _result = this.getSerialNumber();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getStateOfHealth: {
                    Bundle _result = this.getStateOfHealth();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getTechnology: {
                    Bundle _result = this.getTechnology();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getTemperature: {
                    Bundle _result = this.getTemperature();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getVoltage: {
                    Bundle _result = this.getVoltage();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getCurrent: {
                    Bundle _result = this.getCurrent();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getBackupBatteryVoltage: {
                    Bundle _result = this.getBackupBatteryVoltage();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getBackupBatteryChargingStatus: {
                    Bundle _result = this.getBackupBatteryChargingStatus();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setChargingLimit: {
                    // The single argument is read right after the token check, matching the one
                    // writeInt in Proxy.setChargingLimit. Any int, negative values included, is
                    // passed on unchanged.
                    int _arg0 = data.readInt();
                    Bundle _result = this.setChargingLimit(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                default:
                    // Other codes, including any above 14, go to Binder, which serves its own
                    // system codes and returns false for unknown ones.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side for a binder in another process. Every method packs a call, sends it with
         * mRemote.transact and unpacks the reply, holding no state besides the remote binder.
         */
        private static class Proxy implements IBatteryCtrlAidl {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder rather than the Proxy, so calling asInterface
                // on the result builds a fresh Proxy around the same binder.
                return mRemote;
            }

            /**
             * Answers from the local constant without contacting the service, unlike an
             * INTERFACE_TRANSACTION round trip.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Template for each call below: obtain two pooled parcels, write the token, transact
             * synchronously, rethrow any remote exception, read the marked Bundle, and recycle
             * both parcels in finally.
             */
            @Override
            public Bundle getChargingStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token goes first because onTransact reads it with enforceInterface
                    // before anything else.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes a two-way call that blocks until the service replies. A dead
                    // service process surfaces here as a RemoteException.
                    mRemote.transact(TRANSACTION_getChargingStatus, _data, _reply, 0);
                    // Rethrows an exception the service wrote into the reply header. On success it
                    // consumes the no-exception header, so the read position lands on the presence
                    // marker.
                    _reply.readException();
                    // The Bundle is fully read out of _reply before finally recycles it, so the
                    // returned object does not depend on the pooled parcel.
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    // Recycling runs even when transact or readException throws, returning both
                    // parcels to the pool; neither parcel may be touched afterwards.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getCycleCount() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getCycleCount, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getDateOfManufacture() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getDateOfManufacture, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getBatteryLevel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getBatteryLevel, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getPluggedInStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getPluggedInStatus, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getSerialNumber() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getSerialNumber, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getStateOfHealth() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getStateOfHealth, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getTechnology() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getTechnology, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getTemperature() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getTemperature, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getVoltage() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getVoltage, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getCurrent() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getCurrent, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getBackupBatteryVoltage() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getBackupBatteryVoltage, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getBackupBatteryChargingStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getBackupBatteryChargingStatus, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle setChargingLimit(int capacity) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The int follows the token, in the same order onTransact reads it before
                    // calling setChargingLimit.
                    _data.writeInt(capacity);
                    mRemote.transact(TRANSACTION_setChargingLimit, _data, _reply, 0);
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
         * Reads the marker written by writeTypedObject. A 0 means null was sent and nothing
         * follows; any other value means the object body follows and is rebuilt through the
         * creator.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * Writes 1 followed by the body for a value, or just 0 for null; readTypedObject depends
         * on that marker coming first.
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
