/*
 * Declares a Binder IPC interface of fourteen remote calls and the code that carries them between
 * processes. All but EnableService take a task id or a calling package string, and all but
 * GetDiagMonData return a Bundle. A client turns an IBinder into this interface with
 * Stub.asInterface. In the same process it gets the service object itself; across processes it
 * gets a Proxy that writes the interface token and the arguments into a Parcel, sends them with a
 * fixed transaction code, then reads back a status and the result. The service extends Stub, whose
 * onTransact reads the same fields in the same order, calls the matching method and writes the
 * reply, so Proxy and onTransact must stay in step.
 */
package com.drametix.analyticsservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Every method throws RemoteException, because a Proxy call can fail in transport as well as in
 * the remote implementation.
 */
public interface AnalyticsServiceAidlForAgentVerFourPointZero extends IInterface {
    /**
     * The same string serves three purposes: Proxy writes it as the interface token, onTransact
     * checks it with enforceInterface, and attachInterface and queryLocalInterface use it as the
     * lookup key. Changing it breaks the link unless client and service change together, and
     * Proxy.getInterfaceDescriptor repeats it as a literal.
     */
    public static final String DESCRIPTOR = "com.drametix.analyticsservice.AnalyticsServiceAidlForAgentVerFourPointZero";

    Bundle CleanHistoryData(String taskId) throws RemoteException;

    Bundle DeleteGeofenceRule(String taskId) throws RemoteException;

    /**
     * The boolean travels as an int, 1 for true and 0 for false, and is read back as true for any
     * nonzero value.
     */
    Bundle EnableAnalysis(String callingPackage, String taskId, boolean enable) throws RemoteException;

    Bundle EnableService(boolean enable) throws RemoteException;

    String GetDiagMonData(String callingPackage) throws RemoteException;

    Bundle QueryCount(String taskId) throws RemoteException;

    Bundle QueryHistoryData(String taskId) throws RemoteException;

    Bundle QueryLatestData(String taskId) throws RemoteException;

    Bundle RegisterEvent(String callingPackage, String taskId, boolean register) throws RemoteException;

    /**
     * The int is passed through as given in both directions, so negative values reach the
     * implementation unchanged.
     */
    Bundle ResetCountTo(String taskId, int newCount) throws RemoteException;

    Bundle SetCriteria(String callingPackage, String taskId, String monitorDataTypes) throws RemoteException;

    /**
     * The three doubles go on the wire in the order latitude, longitude, radius, with nothing
     * between them that marks which is which.
     */
    Bundle SetGeofenceRule(String taskId, String operator, double latitude, double longitude, double radius) throws RemoteException;

    /**
     * The cap travels as text, so the Parcel carries whatever string the caller passes, null
     * included.
     */
    Bundle SetHistoryCap(String taskId, String newCap) throws RemoteException;

    Bundle SetMonitoringInterval(String taskId, String newInterval) throws RemoteException;

    /**
     * A service implements the fourteen abstract methods in a subclass, and onTransact dispatches
     * each incoming transaction to them.
     */
    public static abstract class Stub extends Binder implements AnalyticsServiceAidlForAgentVerFourPointZero {
        /**
         * Each code is the wire identity of one method; onTransact and Proxy both use these
         * constants. Existing codes must not shift when a method is added, or older clients will
         * reach the wrong method.
         */
        static final int TRANSACTION_CleanHistoryData = 1;
        static final int TRANSACTION_DeleteGeofenceRule = 2;
        static final int TRANSACTION_EnableAnalysis = 3;
        static final int TRANSACTION_EnableService = 4;
        static final int TRANSACTION_GetDiagMonData = 5;
        static final int TRANSACTION_QueryCount = 6;
        static final int TRANSACTION_QueryHistoryData = 7;
        static final int TRANSACTION_QueryLatestData = 8;
        static final int TRANSACTION_RegisterEvent = 9;
        static final int TRANSACTION_ResetCountTo = 10;
        static final int TRANSACTION_SetCriteria = 11;
        static final int TRANSACTION_SetGeofenceRule = 12;
        static final int TRANSACTION_SetHistoryCap = 13;
        /**
         * The codes run from 1 to 14, which lies within FIRST_CALL_TRANSACTION to
         * LAST_CALL_TRANSACTION, so the token check at the top of onTransact applies to every one
         * of them.
         */
        static final int TRANSACTION_SetMonitoringInterval = 14;

        /**
         * Stands in for a service in another process; each method packs its arguments, calls
         * transact on the remote binder and unpacks the reply, so it never touches service state
         * directly.
         */
        private static class Proxy implements AnalyticsServiceAidlForAgentVerFourPointZero {
            /**
             * The remote binder on which every transaction is sent; it is set once in the
             * constructor and never changes.
             */
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * The same sequence recurs in every Proxy method: take two Parcels from the pool,
             * write the token and then the arguments, transact with flags 0 so the call waits for
             * the reply, check the status, then read the result. The finally block returns both
             * Parcels to the pool whether the call succeeds or throws, so neither may be used once
             * the method returns.
             */
            public Bundle CleanHistoryData(String taskId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(taskId);
                    this.mRemote.transact(Stub.TRANSACTION_CleanHistoryData, data, reply, 0);
                    // Reads the status that writeNoException left in the reply and throws here
                    // instead if the service reported an exception, so the result is read only
                    // after a successful call.
                    reply.readException();
                    // The reply holds an int flag followed by the Bundle; a flag of 0 yields null,
                    // so callers must handle a null Bundle.
                    return _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public Bundle DeleteGeofenceRule(String taskId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(taskId);
                    this.mRemote.transact(Stub.TRANSACTION_DeleteGeofenceRule, data, reply, 0);
                    reply.readException();
                    return _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The arguments are written as callingPackage, then taskId, then the flag. For
             * example, enable=true writes the int 1, and onTransact turns it back into true
             * through readInt() != 0.
             */
            public Bundle EnableAnalysis(String callingPackage, String taskId, boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callingPackage);
                    data.writeString(taskId);
                    data.writeInt(enable ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_EnableAnalysis, data, reply, 0);
                    reply.readException();
                    return _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public Bundle EnableService(boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enable ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_EnableService, data, reply, 0);
                    reply.readException();
                    return _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Unlike the other calls, the result is a plain String with no presence flag ahead of
             * it, read directly with readString, which also carries null.
             */
            public String GetDiagMonData(String callingPackage) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callingPackage);
                    this.mRemote.transact(Stub.TRANSACTION_GetDiagMonData, data, reply, 0);
                    reply.readException();
                    // This must match the bare writeString on the service side; reading a flag int
                    // here would misread the reply.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.drametix.analyticsservice.AnalyticsServiceAidlForAgentVerFourPointZero
            public Bundle QueryCount(String taskId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(taskId);
                    this.mRemote.transact(Stub.TRANSACTION_QueryCount, data, reply, 0);
                    reply.readException();
                    return _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.drametix.analyticsservice.AnalyticsServiceAidlForAgentVerFourPointZero
            public Bundle QueryHistoryData(String taskId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(taskId);
                    this.mRemote.transact(Stub.TRANSACTION_QueryHistoryData, data, reply, 0);
                    reply.readException();
                    return _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.drametix.analyticsservice.AnalyticsServiceAidlForAgentVerFourPointZero
            public Bundle QueryLatestData(String taskId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(taskId);
                    this.mRemote.transact(Stub.TRANSACTION_QueryLatestData, data, reply, 0);
                    reply.readException();
                    return _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Uses the same layout as EnableAnalysis: two strings, then a 1 or 0 int for register.
             */
            public Bundle RegisterEvent(String callingPackage, String taskId, boolean register) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callingPackage);
                    data.writeString(taskId);
                    data.writeInt(register ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_RegisterEvent, data, reply, 0);
                    reply.readException();
                    return _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * newCount is written as a raw int right after taskId, and onTransact reads it back
             * with readInt in the same position.
             */
            public Bundle ResetCountTo(String taskId, int newCount) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(taskId);
                    data.writeInt(newCount);
                    this.mRemote.transact(Stub.TRANSACTION_ResetCountTo, data, reply, 0);
                    reply.readException();
                    return _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * All three arguments are Strings, so if the write order and the read order ever
             * disagree, the values silently land in the wrong parameters with no error.
             */
            public Bundle SetCriteria(String callingPackage, String taskId, String monitorDataTypes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callingPackage);
                    data.writeString(taskId);
                    data.writeString(monitorDataTypes);
                    this.mRemote.transact(Stub.TRANSACTION_SetCriteria, data, reply, 0);
                    reply.readException();
                    return _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Two strings come first, then three 8-byte doubles; onTransact reads back exactly
             * this sequence, and any reordering shifts every value that follows.
             */
            public Bundle SetGeofenceRule(String taskId, String operator, double latitude, double longitude, double radius) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(taskId);
                    data.writeString(operator);
                    data.writeDouble(latitude);
                    data.writeDouble(longitude);
                    data.writeDouble(radius);
                    this.mRemote.transact(Stub.TRANSACTION_SetGeofenceRule, data, reply, 0);
                    reply.readException();
                    return _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.drametix.analyticsservice.AnalyticsServiceAidlForAgentVerFourPointZero
            public Bundle SetHistoryCap(String taskId, String newCap) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(taskId);
                    data.writeString(newCap);
                    this.mRemote.transact(Stub.TRANSACTION_SetHistoryCap, data, reply, 0);
                    reply.readException();
                    return _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.drametix.analyticsservice.AnalyticsServiceAidlForAgentVerFourPointZero
            public Bundle SetMonitoringInterval(String taskId, String interval) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(taskId);
                    data.writeString(interval);
                    this.mRemote.transact(Stub.TRANSACTION_SetMonitoringInterval, data, reply, 0);
                    reply.readException();
                    return _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the same text as DESCRIPTOR but as a separate literal, so the two must be
             * edited together.
             */
            public String getInterfaceDescriptor() {
                return "com.drametix.analyticsservice.AnalyticsServiceAidlForAgentVerFourPointZero";
            }
        }

        /**
         * Registering this object under DESCRIPTOR makes queryLocalInterface on this binder return
         * the object itself, which lets asInterface skip the Proxy inside the service's own
         * process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. A local object registered under DESCRIPTOR is returned
         * directly, so its calls run on the caller's thread with no marshalling. Any other binder
         * gets a new Proxy on every call.
         */
        public static AnalyticsServiceAidlForAgentVerFourPointZero asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof AnalyticsServiceAidlForAgentVerFourPointZero)) {
                return new Proxy(iBinder);
            }
            return (AnalyticsServiceAidlForAgentVerFourPointZero) iInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The interface token is checked for every user transaction code, known or not
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_CleanHistoryData:
                    // The interface token has already been consumed by enforceInterface, so the
                    // next item in the Parcel is the first argument.
                    Bundle CleanHistoryData = CleanHistoryData(data.readString());
                    // The status is written before the result because Proxy calls readException
                    // before reading anything else. An exception from the implementation leaves
                    // this method before the status is written.
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE tells the Bundle it is being written as a
                    // return value; writeTypedObject writes the 1/0 presence flag ahead of it.
                    _Parcel.writeTypedObject(reply, CleanHistoryData, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_DeleteGeofenceRule:
                    Bundle DeleteGeofenceRule = DeleteGeofenceRule(data.readString());
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, DeleteGeofenceRule, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_EnableAnalysis:
                    // Java evaluates arguments left to right, so the first readString binds to
                    // callingPackage and the second to taskId, matching the order Proxy writes
                    // them.
                    Bundle EnableAnalysis = EnableAnalysis(data.readString(), data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, EnableAnalysis, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_EnableService:
                    // Reads only the single flag int, since EnableService carries no task id or
                    // package string.
                    Bundle EnableService = EnableService(data.readInt() != 0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, EnableService, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_GetDiagMonData:
                    // The String result goes back bare through writeString, to match the
                    // readString in Proxy.
                    String GetDiagMonData = GetDiagMonData(data.readString());
                    reply.writeNoException();
                    reply.writeString(GetDiagMonData);
                    return true;
                case TRANSACTION_QueryCount:
                    Bundle QueryCount = QueryCount(data.readString());
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, QueryCount, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_QueryHistoryData:
                    Bundle QueryHistoryData = QueryHistoryData(data.readString());
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, QueryHistoryData, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_QueryLatestData:
                    Bundle QueryLatestData = QueryLatestData(data.readString());
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, QueryLatestData, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_RegisterEvent:
                    Bundle RegisterEvent = RegisterEvent(data.readString(), data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, RegisterEvent, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_ResetCountTo:
                    // readString runs before readInt because argument evaluation is left to right,
                    // which mirrors the string-then-int order Proxy writes.
                    Bundle ResetCountTo = ResetCountTo(data.readString(), data.readInt());
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, ResetCountTo, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_SetCriteria:
                    // The three readString calls fill callingPackage, taskId and monitorDataTypes
                    // in that order, by left-to-right evaluation.
                    Bundle SetCriteria = SetCriteria(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, SetCriteria, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_SetGeofenceRule:
                    // Two strings, then latitude, longitude and radius, are read left to right in
                    // the order Proxy wrote them.
                    Bundle SetGeofenceRule = SetGeofenceRule(data.readString(), data.readString(), data.readDouble(), data.readDouble(), data.readDouble());
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, SetGeofenceRule, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_SetHistoryCap:
                    Bundle SetHistoryCap = SetHistoryCap(data.readString(), data.readString());
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, SetHistoryCap, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_SetMonitoringInterval:
                    Bundle SetMonitoringInterval = SetMonitoringInterval(data.readString(), data.readString());
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, SetMonitoringInterval, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                // INTERFACE_TRANSACTION lies outside the user call range, so it skips the token
                // check and simply answers with the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Any code not listed falls through to Binder's own handling, which covers its
                    // built-in codes and reports the rest as not handled.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Encodes a nullable Parcelable as an int flag followed by its payload, with the same format
     * on both sides of every Bundle call.
     */
    public static class _Parcel {
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            // A 0 flag means null and returns without calling the creator; for example, a null
            // Bundle occupies only that single int in the reply.
            if (parcel.readInt() != 0) {
                return (T) c.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * A non-null value writes the flag 1 and then the object's own data; null writes only 0,
         * which readTypedObject turns back into null.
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

    /**
     * An implementation in which every call returns null without throwing, so any code calling it
     * must accept null Bundles and a null String.
     */
    public static class Default implements AnalyticsServiceAidlForAgentVerFourPointZero {
        @Override // com.drametix.analyticsservice.AnalyticsServiceAidlForAgentVerFourPointZero
        public Bundle CleanHistoryData(String taskId) throws RemoteException {
            return null;
        }

        @Override // com.drametix.analyticsservice.AnalyticsServiceAidlForAgentVerFourPointZero
        public Bundle DeleteGeofenceRule(String taskId) throws RemoteException {
            return null;
        }

        @Override // com.drametix.analyticsservice.AnalyticsServiceAidlForAgentVerFourPointZero
        public Bundle EnableAnalysis(String callingPackage, String taskId, boolean option) throws RemoteException {
            return null;
        }

        @Override // com.drametix.analyticsservice.AnalyticsServiceAidlForAgentVerFourPointZero
        public Bundle EnableService(boolean enable) throws RemoteException {
            return null;
        }

        @Override // com.drametix.analyticsservice.AnalyticsServiceAidlForAgentVerFourPointZero
        public String GetDiagMonData(String callingPackage) throws RemoteException {
            return null;
        }

        @Override // com.drametix.analyticsservice.AnalyticsServiceAidlForAgentVerFourPointZero
        public Bundle QueryCount(String taskId) throws RemoteException {
            return null;
        }

        @Override // com.drametix.analyticsservice.AnalyticsServiceAidlForAgentVerFourPointZero
        public Bundle QueryHistoryData(String taskId) throws RemoteException {
            return null;
        }

        @Override // com.drametix.analyticsservice.AnalyticsServiceAidlForAgentVerFourPointZero
        public Bundle QueryLatestData(String taskId) throws RemoteException {
            return null;
        }

        @Override // com.drametix.analyticsservice.AnalyticsServiceAidlForAgentVerFourPointZero
        public Bundle RegisterEvent(String callingPackage, String taskId, boolean option) throws RemoteException {
            return null;
        }

        @Override // com.drametix.analyticsservice.AnalyticsServiceAidlForAgentVerFourPointZero
        public Bundle ResetCountTo(String taskId, int newCount) throws RemoteException {
            return null;
        }

        @Override // com.drametix.analyticsservice.AnalyticsServiceAidlForAgentVerFourPointZero
        public Bundle SetCriteria(String callingPackage, String taskId, String monitorDataTypes) throws RemoteException {
            return null;
        }

        @Override // com.drametix.analyticsservice.AnalyticsServiceAidlForAgentVerFourPointZero
        public Bundle SetGeofenceRule(String taskId, String operator, double latitude, double longitude, double radius) throws RemoteException {
            return null;
        }

        @Override // com.drametix.analyticsservice.AnalyticsServiceAidlForAgentVerFourPointZero
        public Bundle SetHistoryCap(String taskId, String newCap) throws RemoteException {
            return null;
        }

        @Override // com.drametix.analyticsservice.AnalyticsServiceAidlForAgentVerFourPointZero
        public Bundle SetMonitoringInterval(String taskId, String interval) throws RemoteException {
            return null;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            // Returns null because no binder backs this object, so it cannot be passed across
            // processes.
            return null;
        }
    }
}
