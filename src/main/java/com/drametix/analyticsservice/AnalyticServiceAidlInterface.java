/*
 * Defines a Binder IPC contract of twenty-one calls and carries both ends of its wire protocol.
 * Twenty of the calls answer with a Bundle, and most take a requesting package name and a token. A
 * caller turns an IBinder into the interface with Stub.asInterface, which returns the local object
 * when the service is in the same process and otherwise wraps the binder in a Proxy. Each Proxy
 * method writes the interface descriptor and its arguments into a Parcel, sends it under a fixed
 * transaction code, then reads an exception header and the result. On the service side
 * Stub.onTransact checks the descriptor, reads the arguments back in the same order, calls the
 * concrete implementation and writes the reply. _Parcel supplies the null-flag encoding that both
 * sides use for Bundles.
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
 * Every method declares RemoteException, so callers must handle a dead or failed binder. The
 * Bundle results may be null, because a reply can carry the null flag in place of a Bundle.
 */
public interface AnalyticServiceAidlInterface extends IInterface
{
    /** Default implementation for AnalyticServiceAidlInterface. */
    public static class Default implements AnalyticServiceAidlInterface
    {
        /**
         * Returns null without reading requestPackage or token, in the same way as each other
         * method in this class.
         */
        @Override public Bundle QueryLatestData(String requestPackage, String token) throws RemoteException
        {
            return null;
        }
        @Override public Bundle QueryCount(String requestPackage, String token) throws RemoteException
        {
            return null;
        }
        @Override public Bundle QueryHistoryData(String requestPackage, String token) throws RemoteException
        {
            return null;
        }
        @Override public Bundle SetMonitoringInterval(String requestPackage, String token, String minutesWiFi) throws RemoteException
        {
            return null;
        }
        @Override public Bundle SetHistoryCap(String requestPackage, String token, String cap) throws RemoteException
        {
            return null;
        }
        @Override public Bundle CleanHistoryData(String requestPackage, String token) throws RemoteException
        {
            return null;
        }
        @Override public Bundle ResetCountTo(String requestPackage, String token, int cc) throws RemoteException
        {
            return null;
        }
        @Override public Bundle SetCriteria(String requestPackage, String token, String strCrit) throws RemoteException
        {
            return null;
        }
        @Override public Bundle GetCriteria(String requestPackage, String token) throws RemoteException
        {
            return null;
        }
        @Override public Bundle RegisterEvent(String requestPackage, String token, boolean arg) throws RemoteException
        {
            return null;
        }
        @Override public Bundle EnableAnalysis(String requestPackage, String token, boolean arg) throws RemoteException
        {
            return null;
        }
        @Override public Bundle EnableService(boolean arg) throws RemoteException
        {
            return null;
        }
        @Override public String GetDiagMonData(String requestPackage) throws RemoteException
        {
            return null;
        }
        @Override public Bundle SetGeofenceRule(String requestPackage, String token, String operatorCode, double latitude, double longitude, double radius) throws RemoteException
        {
            return null;
        }
        @Override public Bundle DeleteGeofenceRule(String requestPackage, String token) throws RemoteException
        {
            return null;
        }
        @Override public Bundle SetDataQueryTime(String requestPackage, long utcDateTime, String token) throws RemoteException
        {
            return null;
        }
        @Override public Bundle RollbackDataQueryTime(String requestPackage, String token) throws RemoteException
        {
            return null;
        }
        @Override public Bundle GetUnreadData(String requestPackage, String token) throws RemoteException
        {
            return null;
        }
        @Override public Bundle QueryPeriodData(String requestPackage, String token, long startUTCDateTime, long endUTCDateTime) throws RemoteException
        {
            return null;
        }
        @Override public Bundle SetCriteriaAdditionalConditions(String requestPackage, String token, Bundle extra) throws RemoteException
        {
            return null;
        }
        @Override public Bundle GetCriteriaAdditionalConditions(String requestPackage, String token) throws RemoteException
        {
            return null;
        }
        /**
         * Because there is no binder, asInterface(asBinder()) on this object yields null rather
         * than a Proxy, and the object cannot be handed across processes.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements AnalyticServiceAidlInterface
    {
        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // find it when caller and service share a process. Calls then go straight to the
            // object with no Parcel marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an AnalyticServiceAidlInterface interface,
         * generating a proxy if needed.
         */
        public static AnalyticServiceAidlInterface asInterface(IBinder obj)
        {
            // A null binder, for example from a failed bind, gives a null interface rather than a
            // Proxy that would fail on its first call.
            if ((obj==null)) {
                return null;
            }
            // Finds an object only when the binder is local and was attached under the same
            // descriptor. For a binder from another process the result is null.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check makes sure that a local object attached under this descriptor
            // actually implements the interface before it is cast. Anything else falls through to
            // the Proxy path.
            if (((iin!=null)&&(iin instanceof AnalyticServiceAidlInterface))) {
                return ((AnalyticServiceAidlInterface)iin);
            }
            // A new Proxy is built on each call, so two calls with the same remote binder return
            // two wrappers that share one binder and hold no other state.
            return new AnalyticServiceAidlInterface.Stub.Proxy(obj);
        }
        @Override public IBinder asBinder()
        {
            return this;
        }
        /**
         * Runs on the service side for each incoming call. In each case the reads must mirror the
         * Proxy's writes in type and order, because a Parcel carries no field names; a mismatch
         * misreads every later value without any error. After the implementation returns, the
         * no-exception header is written before the result, which is the layout Proxy expects when
         * it calls readException and then reads the value.
         */
        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            String descriptor = DESCRIPTOR;
            // Only ordinary call codes carry an interface token. System codes such as
            // INTERFACE_TRANSACTION lie outside this range and arrive without one, so checking
            // them would misread their data.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION)
            {
                // Reads the token that Proxy wrote with writeInterfaceToken and throws if it is
                // not DESCRIPTOR. A parcel meant for another interface is rejected before any
                // argument is read or any method is called.
                data.enforceInterface(descriptor);
            }
            switch (code)
            {
                // Answers a descriptor query with DESCRIPTOR alone, with no exception header in
                // front of it.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_QueryLatestData:
                {
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    // The strings are consumed in the order Proxy wrote them, requestPackage first
                    // and token second. Swapping the two reads would silently hand the token to
                    // the implementation as the package.
                    Bundle _result = this.QueryLatestData(_arg0, _arg1);
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE marks the Bundle as a return value. A null
                    // result is sent as a single 0 int, which Proxy turns back into null.
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    // Leaving the switch with break reaches the final return true; only the
                    // default case returns the base class's own answer.
                    break;
                }
                case TRANSACTION_QueryCount:
                {
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    Bundle _result = this.QueryCount(_arg0, _arg1);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case TRANSACTION_QueryHistoryData:
                {
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    Bundle _result = this.QueryHistoryData(_arg0, _arg1);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case TRANSACTION_SetMonitoringInterval:
                {
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    String _arg2;
                    _arg2 = data.readString();
                    // minutesWiFi arrives as the third string and is passed to the implementation
                    // unparsed; this layer does not check that it holds a number.
                    Bundle _result = this.SetMonitoringInterval(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case TRANSACTION_SetHistoryCap:
                {
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    String _arg2;
                    _arg2 = data.readString();
                    // The cap value also travels as a string, read third after requestPackage and
                    // token, and is not checked here.
                    Bundle _result = this.SetHistoryCap(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case TRANSACTION_CleanHistoryData:
                {
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    Bundle _result = this.CleanHistoryData(_arg0, _arg1);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case TRANSACTION_ResetCountTo:
                {
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    int _arg2;
                    // cc travels as a raw 32-bit int, so any value, negatives included, reaches
                    // ResetCountTo unchanged.
                    _arg2 = data.readInt();
                    Bundle _result = this.ResetCountTo(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case TRANSACTION_SetCriteria:
                {
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    String _arg2;
                    _arg2 = data.readString();
                    Bundle _result = this.SetCriteria(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case TRANSACTION_GetCriteria:
                {
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    Bundle _result = this.GetCriteria(_arg0, _arg1);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case TRANSACTION_RegisterEvent:
                {
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    boolean _arg2;
                    // Booleans travel as ints, and any nonzero value counts as true. Proxy writes
                    // 1 for true and 0 for false, so the flag survives the round trip.
                    _arg2 = (0!=data.readInt());
                    Bundle _result = this.RegisterEvent(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case TRANSACTION_EnableAnalysis:
                {
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    boolean _arg2;
                    _arg2 = (0!=data.readInt());
                    Bundle _result = this.EnableAnalysis(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case TRANSACTION_EnableService:
                {
                    boolean _arg0;
                    // Unlike the other calls, this one carries no package name or token. After the
                    // interface token the parcel holds only the one int.
                    _arg0 = (0!=data.readInt());
                    Bundle _result = this.EnableService(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case TRANSACTION_GetDiagMonData:
                {
                    String _arg0;
                    _arg0 = data.readString();
                    // This is the only result written with writeString directly, with no null-flag
                    // int in front. Proxy therefore reads it back with readString, not
                    // readTypedObject.
                    String _result = this.GetDiagMonData(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    break;
                }
                case TRANSACTION_SetGeofenceRule:
                {
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    String _arg2;
                    _arg2 = data.readString();
                    double _arg3;
                    _arg3 = data.readDouble();
                    double _arg4;
                    _arg4 = data.readDouble();
                    double _arg5;
                    _arg5 = data.readDouble();
                    // Three strings and then three doubles, in the exact order that Proxy writes
                    // latitude, longitude and radius. Swapping any two reads would swap those
                    // values with no error.
                    Bundle _result = this.SetGeofenceRule(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case TRANSACTION_DeleteGeofenceRule:
                {
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    Bundle _result = this.DeleteGeofenceRule(_arg0, _arg1);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case TRANSACTION_SetDataQueryTime:
                {
                    String _arg0;
                    _arg0 = data.readString();
                    long _arg1;
                    _arg1 = data.readLong();
                    String _arg2;
                    _arg2 = data.readString();
                    // Here the long sits between the package name and the token, while in most
                    // other calls the token is second. The reads follow this call's own signature.
                    Bundle _result = this.SetDataQueryTime(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case TRANSACTION_RollbackDataQueryTime:
                {
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    Bundle _result = this.RollbackDataQueryTime(_arg0, _arg1);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case TRANSACTION_GetUnreadData:
                {
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    Bundle _result = this.GetUnreadData(_arg0, _arg1);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case TRANSACTION_QueryPeriodData:
                {
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    long _arg2;
                    _arg2 = data.readLong();
                    long _arg3;
                    _arg3 = data.readLong();
                    // The two longs are passed on as read, start before end. This layer does not
                    // check that the start precedes the end.
                    Bundle _result = this.QueryPeriodData(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case TRANSACTION_SetCriteriaAdditionalConditions:
                {
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    Bundle _arg2;
                    // The incoming Bundle is read through the null flag, so a client that passed
                    // null gets null here rather than an empty Bundle.
                    _arg2 = _Parcel.readTypedObject(data, Bundle.CREATOR);
                    Bundle _result = this.SetCriteriaAdditionalConditions(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case TRANSACTION_GetCriteriaAdditionalConditions:
                {
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    Bundle _result = this.GetCriteriaAdditionalConditions(_arg0, _arg1);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                default:
                {
                    // Codes not handled above go to Binder's own handling, and its boolean result
                    // is returned as it is instead of the true below.
                    return super.onTransact(code, data, reply, flags);
                }
            }
            // Returning true tells the Binder layer that the code was handled and the reply is
            // complete.
            return true;
        }
        /**
         * Client-side implementation that turns each method call into one synchronous transaction
         * on mRemote. Every method follows the same steps: obtain two Parcels, write the
         * descriptor and the arguments, transact, check the reply for an exception and decode the
         * result. Both Parcels are recycled in finally, so they go back to the pool even when
         * transact or readException throws.
         */
        private static class Proxy implements AnalyticServiceAidlInterface
        {
            /**
             * The binder that every call is sent through. It is set once in the constructor and is
             * also what asBinder returns.
             */
            private IBinder mRemote;
            Proxy(IBinder remote)
            {
                mRemote = remote;
            }
            @Override public IBinder asBinder()
            {
                return mRemote;
            }
            /**
             * Returns the same constant that every method of this class writes as its interface
             * token.
             */
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            @Override public Bundle QueryLatestData(String requestPackage, String token) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    // The token must come first, because the Stub's enforceInterface reads it
                    // before any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(requestPackage);
                    _data.writeString(token);
                    // Flags 0 makes this a blocking call that waits for the service's reply, not a
                    // one-way call.
                    mRemote.transact(Stub.TRANSACTION_QueryLatestData, _data, _reply, 0);
                    // Throws on the caller's thread if the reply holds an exception in place of
                    // the no-exception header. Otherwise it moves past the header so the next read
                    // sees the result.
                    _reply.readException();
                    // The result is decoded before the finally block recycles _reply, because a
                    // recycled Parcel may be handed out again and overwritten.
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                }
                finally {
                    // Recycling in finally returns both Parcels to the pool on every path,
                    // including a RemoteException thrown by transact.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public Bundle QueryCount(String requestPackage, String token) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(requestPackage);
                    _data.writeString(token);
                    mRemote.transact(Stub.TRANSACTION_QueryCount, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public Bundle QueryHistoryData(String requestPackage, String token) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(requestPackage);
                    _data.writeString(token);
                    mRemote.transact(Stub.TRANSACTION_QueryHistoryData, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public Bundle SetMonitoringInterval(String requestPackage, String token, String minutesWiFi) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(requestPackage);
                    _data.writeString(token);
                    // minutesWiFi is written as a string, in third place, matching the third
                    // readString in onTransact.
                    _data.writeString(minutesWiFi);
                    mRemote.transact(Stub.TRANSACTION_SetMonitoringInterval, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public Bundle SetHistoryCap(String requestPackage, String token, String cap) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(requestPackage);
                    _data.writeString(token);
                    _data.writeString(cap);
                    mRemote.transact(Stub.TRANSACTION_SetHistoryCap, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public Bundle CleanHistoryData(String requestPackage, String token) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(requestPackage);
                    _data.writeString(token);
                    mRemote.transact(Stub.TRANSACTION_CleanHistoryData, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public Bundle ResetCountTo(String requestPackage, String token, int cc) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(requestPackage);
                    _data.writeString(token);
                    // cc is written as an int, matching the readInt in the ResetCountTo case of
                    // onTransact.
                    _data.writeInt(cc);
                    mRemote.transact(Stub.TRANSACTION_ResetCountTo, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public Bundle SetCriteria(String requestPackage, String token, String strCrit) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(requestPackage);
                    _data.writeString(token);
                    _data.writeString(strCrit);
                    mRemote.transact(Stub.TRANSACTION_SetCriteria, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public Bundle GetCriteria(String requestPackage, String token) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(requestPackage);
                    _data.writeString(token);
                    mRemote.transact(Stub.TRANSACTION_GetCriteria, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public Bundle RegisterEvent(String requestPackage, String token, boolean arg) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(requestPackage);
                    _data.writeString(token);
                    // true is written as 1 and false as 0, which the nonzero test in onTransact
                    // turns back into the same boolean.
                    _data.writeInt(((arg)?(1):(0)));
                    mRemote.transact(Stub.TRANSACTION_RegisterEvent, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public Bundle EnableAnalysis(String requestPackage, String token, boolean arg) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(requestPackage);
                    _data.writeString(token);
                    _data.writeInt(((arg)?(1):(0)));
                    mRemote.transact(Stub.TRANSACTION_EnableAnalysis, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public Bundle EnableService(boolean arg) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the boolean follows the interface token, because EnableService takes no
                    // package name or token.
                    _data.writeInt(((arg)?(1):(0)));
                    mRemote.transact(Stub.TRANSACTION_EnableService, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public String GetDiagMonData(String requestPackage) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(requestPackage);
                    mRemote.transact(Stub.TRANSACTION_GetDiagMonData, _data, _reply, 0);
                    _reply.readException();
                    // Read with readString, with no null flag, because the service writes this
                    // result with writeString directly.
                    _result = _reply.readString();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public Bundle SetGeofenceRule(String requestPackage, String token, String operatorCode, double latitude, double longitude, double radius) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(requestPackage);
                    _data.writeString(token);
                    _data.writeString(operatorCode);
                    // The three doubles are written as latitude, longitude and radius, the order
                    // in which onTransact reads them back.
                    _data.writeDouble(latitude);
                    _data.writeDouble(longitude);
                    _data.writeDouble(radius);
                    mRemote.transact(Stub.TRANSACTION_SetGeofenceRule, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public Bundle DeleteGeofenceRule(String requestPackage, String token) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(requestPackage);
                    _data.writeString(token);
                    mRemote.transact(Stub.TRANSACTION_DeleteGeofenceRule, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public Bundle SetDataQueryTime(String requestPackage, long utcDateTime, String token) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(requestPackage);
                    // The long goes between the package name and the token, matching this call's
                    // signature and the read order in onTransact.
                    _data.writeLong(utcDateTime);
                    _data.writeString(token);
                    mRemote.transact(Stub.TRANSACTION_SetDataQueryTime, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public Bundle RollbackDataQueryTime(String requestPackage, String token) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(requestPackage);
                    _data.writeString(token);
                    mRemote.transact(Stub.TRANSACTION_RollbackDataQueryTime, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public Bundle GetUnreadData(String requestPackage, String token) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(requestPackage);
                    _data.writeString(token);
                    mRemote.transact(Stub.TRANSACTION_GetUnreadData, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public Bundle QueryPeriodData(String requestPackage, String token, long startUTCDateTime, long endUTCDateTime) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(requestPackage);
                    _data.writeString(token);
                    // Start is written before end; onTransact reads them back in the same order.
                    _data.writeLong(startUTCDateTime);
                    _data.writeLong(endUTCDateTime);
                    mRemote.transact(Stub.TRANSACTION_QueryPeriodData, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public Bundle SetCriteriaAdditionalConditions(String requestPackage, String token, Bundle extra) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(requestPackage);
                    _data.writeString(token);
                    // Flag 0 marks the Bundle as an argument, not a return value. A null extra is
                    // sent as a lone 0 int and arrives on the service side as null.
                    _Parcel.writeTypedObject(_data, extra, 0);
                    mRemote.transact(Stub.TRANSACTION_SetCriteriaAdditionalConditions, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public Bundle GetCriteriaAdditionalConditions(String requestPackage, String token) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(requestPackage);
                    _data.writeString(token);
                    mRemote.transact(Stub.TRANSACTION_GetCriteriaAdditionalConditions, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
        /**
         * Codes are numbered from FIRST_CALL_TRANSACTION in declaration order. Both ends must
         * agree on them, so inserting or reordering a method shifts every later code and makes a
         * peer with the old numbering dispatch to the wrong method.
         */
        static final int TRANSACTION_QueryLatestData = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_QueryCount = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_QueryHistoryData = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_SetMonitoringInterval = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_SetHistoryCap = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_CleanHistoryData = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_ResetCountTo = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_SetCriteria = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_GetCriteria = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_RegisterEvent = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_EnableAnalysis = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_EnableService = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_GetDiagMonData = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_SetGeofenceRule = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_DeleteGeofenceRule = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_SetDataQueryTime = (IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_RollbackDataQueryTime = (IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_GetUnreadData = (IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_QueryPeriodData = (IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_SetCriteriaAdditionalConditions = (IBinder.FIRST_CALL_TRANSACTION + 19);
        /**
         * The highest code is FIRST_CALL_TRANSACTION + 20, far below LAST_CALL_TRANSACTION, so
         * every call falls inside the range where onTransact enforces the interface token.
         */
        static final int TRANSACTION_GetCriteriaAdditionalConditions = (IBinder.FIRST_CALL_TRANSACTION + 20);
    }
    /**
     * Written as the interface token by every Proxy call, checked by enforceInterface, and used as
     * the key for attachInterface and queryLocalInterface. Two ends with different values for it
     * cannot talk to each other.
     */
    public static final java.lang.String DESCRIPTOR = "com.drametix.analyticsservice.AnalyticServiceAidlInterface";
    /**
     * Shared encoding for nullable Parcelables: a leading int flag, 1 followed by the object's own
     * data, or 0 alone for null. Both Stub and Proxy use it for every Bundle they send.
     */
    static class _Parcel {
        /**
         * Reads the flag first. On a nonzero flag the Creator builds the object from the bytes
         * that follow; on 0 nothing more is read and null is returned. For example, a reply
         * holding just the header and then 0 yields null without touching Bundle.CREATOR.
         */
        static private <T> T readTypedObject(
            Parcel parcel,
            Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            } else {
                return null;
            }
        }

        /**
         * The flag has to come before the object so that readTypedObject can decide whether to
         * call the Creator. parcelableFlags is passed straight to writeToParcel, with 0 for
         * arguments and PARCELABLE_WRITE_RETURN_VALUE for results.
         */
        static private <T extends Parcelable> void writeTypedObject(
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
     * Apart from EnableService and GetDiagMonData, every call takes requestPackage and token. This
     * layer passes both through unchanged and leaves any checking to the implementation.
     */
    public Bundle QueryLatestData(String requestPackage, String token) throws RemoteException;
    public Bundle QueryCount(String requestPackage, String token) throws RemoteException;
    public Bundle QueryHistoryData(String requestPackage, String token) throws RemoteException;
    public Bundle SetMonitoringInterval(String requestPackage, String token, String minutesWiFi) throws RemoteException;
    public Bundle SetHistoryCap(String requestPackage, String token, String cap) throws RemoteException;
    public Bundle CleanHistoryData(String requestPackage, String token) throws RemoteException;
    /**
     * cc is the only int parameter in the contract and crosses the wire as a plain 32-bit value.
     */
    public Bundle ResetCountTo(String requestPackage, String token, int cc) throws RemoteException;
    public Bundle SetCriteria(String requestPackage, String token, String strCrit) throws RemoteException;
    public Bundle GetCriteria(String requestPackage, String token) throws RemoteException;
    /**
     * The boolean crosses the wire as an int, as it does for EnableAnalysis and EnableService.
     */
    public Bundle RegisterEvent(String requestPackage, String token, boolean arg) throws RemoteException;
    public Bundle EnableAnalysis(String requestPackage, String token, boolean arg) throws RemoteException;
    /**
     * The only call that takes neither requestPackage nor token.
     */
    public Bundle EnableService(boolean arg) throws RemoteException;
    /**
     * The only call that returns a String, and the only one that takes requestPackage without a
     * token.
     */
    public String GetDiagMonData(String requestPackage) throws RemoteException;
    /**
     * The three doubles keep their declared order on both sides, and this layer does not validate
     * their ranges.
     */
    public Bundle SetGeofenceRule(String requestPackage, String token, String operatorCode, double latitude, double longitude, double radius) throws RemoteException;
    public Bundle DeleteGeofenceRule(String requestPackage, String token) throws RemoteException;
    /**
     * utcDateTime sits between requestPackage and token, and both Proxy and Stub follow that
     * order.
     */
    public Bundle SetDataQueryTime(String requestPackage, long utcDateTime, String token) throws RemoteException;
    public Bundle RollbackDataQueryTime(String requestPackage, String token) throws RemoteException;
    public Bundle GetUnreadData(String requestPackage, String token) throws RemoteException;
    /**
     * Both times are longs passed through unchecked, so an end before the start reaches the
     * implementation as it is.
     */
    public Bundle QueryPeriodData(String requestPackage, String token, long startUTCDateTime, long endUTCDateTime) throws RemoteException;
    /**
     * The only call that takes a Bundle argument, which may be null and is sent with the same null
     * flag as the results.
     */
    public Bundle SetCriteriaAdditionalConditions(String requestPackage, String token, Bundle extra) throws RemoteException;
    public Bundle GetCriteriaAdditionalConditions(String requestPackage, String token) throws RemoteException;
}
