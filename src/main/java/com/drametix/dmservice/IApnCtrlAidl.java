/*
 * Defines a Binder contract for managing APN profiles and reading network state across processes,
 * where every call returns a Bundle that may be null. A caller turns an IBinder into this
 * interface through Stub.asInterface. That yields the service object itself when it lives in the
 * same process, and a Proxy otherwise. Each Proxy method writes the token and its argument into a
 * pooled Parcel, sends it under a fixed code, and reads the Bundle back through _Parcel.
 * Stub.onTransact undoes those steps in the same order on the service side, so the codes, the
 * argument order and the null flag together form the wire format.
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
 * APN control interface aidl interface.
 */
public interface IApnCtrlAidl extends IInterface
{
    /**
     * Interface token written first by every Proxy call and checked by the Stub before dispatch.
     * asInterface also uses it to find a same-process implementation, so both ends must use
     * exactly this string.
     */
    String DESCRIPTOR = "com.drametix.dmservice.IApnCtrlAidl";

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IApnCtrlAidl
    {
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on it returns the
            // object itself, which is what lets asInterface skip the Proxy for callers in the same
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an com.drametix.dmservice.IApnCtrlAidl interface,
         * generating a proxy if needed.
         */
        public static IApnCtrlAidl asInterface(IBinder obj)
        {
            // A null binder yields null rather than a Proxy, so callers must check the result
            // before calling any method on it.
            if ((obj == null)) {
                return null;
            }
            // Returns non-null only when obj is a local Binder that attached an interface under
            // this descriptor; for a binder from another process it returns null and a Proxy is
            // built instead.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // With the local object, calls go straight to the implementation on the caller's
            // thread without any Parcel, and exceptions propagate as thrown instead of through
            // readException.
            if (((iin != null) && (iin instanceof IApnCtrlAidl))) {
                return ((IApnCtrlAidl) iin);
            }
            return (IApnCtrlAidl) new Proxy(obj);
        }
        @Override public IBinder asBinder()
        {
            // The stub is itself the Binder object handed to clients, so it returns itself; Proxy
            // instead returns the remote handle it wraps.
            return this;
        }
        /**
         * Runs in the service process for each incoming call, and returning true tells Binder the
         * code was handled and reply holds the answer. Each call case reads arguments in the order
         * the Proxy wrote them, calls the implementation, then writes a no-exception header
         * followed by the flagged Bundle.
         */
        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            String descriptor = DESCRIPTOR;
            // Only the user call range carries the token, so system codes such as
            // INTERFACE_TRANSACTION skip the check. enforceInterface throws SecurityException when
            // the token is absent or different, so a mismatched client fails before any method
            // runs.
            if (((code >= FIRST_CALL_TRANSACTION) && (code <= LAST_CALL_TRANSACTION))) {
                data.enforceInterface(descriptor);
            }
            switch(code)
            {
                case INTERFACE_TRANSACTION:
                {
                    // Answers a descriptor query with the interface name; no token was required
                    // for this code.
                    reply.writeString(descriptor);
                    return true;
                }

                case TRANSACTION_ApnAddProfile:
                {
                    // Reads the single string the Proxy wrote right after the token; a null sent
                    // by the caller arrives here as null and is passed on unchanged.
                    java.lang.String _arg0 = data.readString();
                    Bundle _result = this.ApnAddProfile(_arg0);
                    // The zero header written here is what the Proxy's readException consumes, so
                    // it must precede the Bundle or the client would misread the reply.
                    reply.writeNoException();
                    // Writes 1 followed by the Bundle, or 0 alone when the implementation returned
                    // null, which the Proxy then turns back into null.
                    _Parcel.writeTypedObject(reply, _result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                case TRANSACTION_ApnProfileIsExist:
                {
                    // Same layout as ApnAddProfile: one string in, one flagged Bundle out.
                    java.lang.String _arg0 = data.readString();
                    Bundle _result = this.ApnProfileIsExist(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                case TRANSACTION_ApnDeleteProfile:
                {
                    // The name string is handed to the implementation as read, with no check for
                    // null or empty here.
                    java.lang.String _arg0 = data.readString();
                    Bundle _result = this.ApnDeleteProfile(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                case TRANSACTION_ApnUpdateProfile:
                {
                    // Reads the whole profile as one string, unlike the name-only cases around it.
                    java.lang.String _arg0 = data.readString();
                    Bundle _result = this.ApnUpdateProfile(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                case TRANSACTION_ApnDeleteAll:
                {
                    // No argument is read, because the request holds only the token.
                    Bundle _result = this.ApnDeleteAll();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                case TRANSACTION_ApnSetActiveProfile:
                {
                    // The name is passed through as read; whether it must exist is left to the
                    // implementation.
                    java.lang.String _arg0 = data.readString();
                    Bundle _result = this.ApnSetActiveProfile(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                case TRANSACTION_ApnGetActivieProfileApnName:
                {
                    // Takes no argument; the reply layout is the same flag plus Bundle as every
                    // other case.
                    Bundle _result = this.ApnGetActivieProfileApnName();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                case TRANSACTION_ApnGetNameList:
                {
                    // No input beyond the token; any list is carried inside the returned Bundle.
                    Bundle _result = this.ApnGetNameList();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                case TRANSACTION_ApnGetProfile:
                {
                    // Code FIRST_CALL_TRANSACTION + 8, which is 9 since FIRST_CALL_TRANSACTION is
                    // 1.
                    java.lang.String _arg0 = data.readString();
                    Bundle _result = this.ApnGetProfile(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                case TRANSACTION_setAirplaneMode:
                {
                    // Booleans travel as an int, and any nonzero value reads as true. For example,
                    // 1 from the Proxy gives true, 0 gives false, and 2 from some other client
                    // would also give true.
                    boolean _arg0 = (data.readInt() != 0);
                    Bundle _result = this.setAirplaneMode(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                case TRANSACTION_getActiveNetworkBearers:
                {
                    // This case and the four after it take no argument and differ only in the
                    // method they call.
                    Bundle _result = this.getActiveNetworkBearers();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                case TRANSACTION_getWWANIpAddress:
                {
                    // The result, possibly null, goes back through the same presence flag.
                    Bundle _result = this.getWWANIpAddress();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                case TRANSACTION_getSignalStrength:
                {
                    // Identical reply handling, so a null Bundle reaches the caller as null.
                    Bundle _result = this.getSignalStrength();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                case TRANSACTION_getDefaultDataSubscriptionId:
                {
                    // Code FIRST_CALL_TRANSACTION + 13, which is 14.
                    Bundle _result = this.getDefaultDataSubscriptionId();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                case TRANSACTION_getSupportNetworkBearers:
                {
                    // Last defined code, FIRST_CALL_TRANSACTION + 14, which is 15.
                    Bundle _result = this.getSupportNetworkBearers();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                default:
                {
                    // Codes outside the fifteen handled above go to Binder's default handling,
                    // which returns false for codes it does not recognise.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        /**
         * Client-side implementation used for a binder in another process. Each method is a
         * synchronous round trip that blocks the calling thread until the service replies.
         */
        private static class Proxy implements IApnCtrlAidl
        {
            /**
             * Handle to the remote Binder, set once in the constructor and used by every transact.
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
             * Not part of the interface; reports the same token that each method writes first.
             */
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            /**
             * Builds the request as the token and then the profile string. It sends the request
             * with flags 0, a two-way call that waits for the reply, then reads the exception
             * header and the flagged Bundle.
             */
            @Override public Bundle ApnAddProfile(java.lang.String profile) throws RemoteException
            {
                // Parcels come from a pool and are recycled in finally even when transact or
                // readException throws, so neither may be used after this method returns.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    // Must be the first write, because the Stub's enforceInterface reads it before
                    // anything else.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(profile);
                    // transact throws RemoteException, for example DeadObjectException when the
                    // service process has died; the finally block still recycles both parcels.
                    mRemote.transact(Stub.TRANSACTION_ApnAddProfile, _data, _reply, 0);
                    // Rethrows in this process an exception the service wrote into the reply. It
                    // must run before the Bundle is read because it consumes the header.
                    _reply.readException();
                    // Yields null when the service sent the 0 flag, so every Proxy method can
                    // return null.
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            /**
             * Sends profile_name and returns whatever Bundle the service built; the keys inside it
             * are chosen by the implementation, not here.
             */
            @Override public Bundle ApnProfileIsExist(java.lang.String profile_name) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(profile_name);
                    // Code FIRST_CALL_TRANSACTION + 1, which is 2 on the wire.
                    mRemote.transact(Stub.TRANSACTION_ApnProfileIsExist, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            /**
             * Same request layout as ApnProfileIsExist, but under code 3.
             */
            @Override public Bundle ApnDeleteProfile(java.lang.String profile_name) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(profile_name);
                    mRemote.transact(Stub.TRANSACTION_ApnDeleteProfile, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            /**
             * Sends the full profile string, like ApnAddProfile, rather than a name.
             */
            @Override public Bundle ApnUpdateProfile(java.lang.String profile) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(profile);
                    mRemote.transact(Stub.TRANSACTION_ApnUpdateProfile, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            /**
             * No argument follows the token, matching the Stub case that reads nothing for code 5.
             */
            @Override public Bundle ApnDeleteAll() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_ApnDeleteAll, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            /**
             * Sends the name under code 6 and blocks until the service answers.
             */
            @Override public Bundle ApnSetActiveProfile(java.lang.String profile_name) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(profile_name);
                    mRemote.transact(Stub.TRANSACTION_ApnSetActiveProfile, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            /**
             * Token-only request; the name, if any, comes back inside the Bundle.
             */
            @Override public Bundle ApnGetActivieProfileApnName() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_ApnGetActivieProfileApnName, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            /**
             * Token-only request under code 8.
             */
            @Override public Bundle ApnGetNameList() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_ApnGetNameList, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            /**
             * Code FIRST_CALL_TRANSACTION + 8, which is 9, and the Stub reads exactly one string
             * for it.
             */
            @Override public Bundle ApnGetProfile(java.lang.String profile_name) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(profile_name);
                    mRemote.transact(Stub.TRANSACTION_ApnGetProfile, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Encodes value as 1 for true and 0 for false before sending it under code 10.
             */
            @Override public Bundle setAirplaneMode(boolean value) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The int width must match the Stub's readInt; writing another type here would
                    // shift everything the Stub reads.
                    _data.writeInt(((value)?(1):(0)));
                    mRemote.transact(Stub.TRANSACTION_setAirplaneMode, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * This method and the four after it send only the token and differ solely in their
             * code.
             */
            @Override public Bundle getActiveNetworkBearers() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getActiveNetworkBearers, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Code 12; the reply may be null, for example when the implementation returns nothing.
             */
            @Override public Bundle getWWANIpAddress() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getWWANIpAddress, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Code 13, with the same blocking round trip and parcel cleanup.
             */
            @Override public Bundle getSignalStrength() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSignalStrength, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Code 14, read back through the same presence flag.
             */
            @Override public Bundle getDefaultDataSubscriptionId() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDefaultDataSubscriptionId, _data, _reply, 0);
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Last code, 15. A new method must take the next offset and be added to both this
             * Proxy and onTransact.
             */
            @Override public Bundle getSupportNetworkBearers() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSupportNetworkBearers, _data, _reply, 0);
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
         * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order, 1 to 15 here. A
         * client built against a different numbering would reach the wrong method in the service.
         */
        static final int TRANSACTION_ApnAddProfile = (FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_ApnProfileIsExist = (FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_ApnDeleteProfile = (FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_ApnUpdateProfile = (FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_ApnDeleteAll = (FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_ApnSetActiveProfile = (FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_ApnGetActivieProfileApnName = (FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_ApnGetNameList = (FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_ApnGetProfile = (FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_setAirplaneMode = (FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_getActiveNetworkBearers = (FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_getWWANIpAddress = (FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_getSignalStrength = (FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_getDefaultDataSubscriptionId = (FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_getSupportNetworkBearers = (FIRST_CALL_TRANSACTION + 14);
    }
    /**
     * The methods the service implements by extending Stub. Any of them may return null, and the
     * Proxy passes that through as null.
     */
    public Bundle ApnAddProfile (String profile) throws RemoteException;
    public Bundle ApnProfileIsExist (String profile_name) throws RemoteException;
    public Bundle ApnDeleteProfile (String profile_name) throws RemoteException;
    public Bundle ApnUpdateProfile (String profile) throws RemoteException;
    public Bundle ApnDeleteAll () throws RemoteException;
    public Bundle ApnSetActiveProfile (String profile_name) throws RemoteException;
    public Bundle ApnGetActivieProfileApnName () throws RemoteException;
    public Bundle ApnGetNameList () throws RemoteException;
    public Bundle ApnGetProfile (String profile_name) throws RemoteException;
    /**
     * isCheck travels as the int 1 or 0, whatever the implementing class names the parameter.
     */
    public Bundle setAirplaneMode(boolean isCheck) throws RemoteException;
    public Bundle getActiveNetworkBearers() throws RemoteException;

    public Bundle getWWANIpAddress() throws RemoteException;

    public Bundle getSignalStrength() throws RemoteException;

    public Bundle getDefaultDataSubscriptionId() throws RemoteException;

    public Bundle getSupportNetworkBearers() throws RemoteException;

    /** Reads and writes nullable Parcelable values with a leading presence flag. */
    static class _Parcel
    {
        /**
         * Reads the presence int first. A value of 0 means null and nothing more is consumed; any
         * other value means a Parcelable follows and is built by the given Creator.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c)
        {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            }
            return null;
        }
        /**
         * Writes 1 and then the object's own data with the given flags, or 0 alone for null. For
         * example, a null Bundle adds a single int to the reply.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags)
        {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }
    }

    /** Default implementation that returns null for every call. */
    public static class Default implements IApnCtrlAidl
    {
        /**
         * The null it returns matches what a caller gets when a real service sends the 0 flag, so
         * callers need no separate path for it.
         */
        @Override public Bundle ApnAddProfile(java.lang.String profile) throws RemoteException
        {
            return null;
        }
        @Override public Bundle ApnDeleteAll() throws RemoteException
        {
            return null;
        }
        @Override public Bundle ApnDeleteProfile(java.lang.String profile_name) throws RemoteException
        {
            return null;
        }
        @Override public Bundle ApnGetActivieProfileApnName() throws RemoteException
        {
            return null;
        }
        @Override public Bundle ApnGetNameList() throws RemoteException
        {
            return null;
        }
        @Override public Bundle ApnGetProfile(java.lang.String profile_name) throws RemoteException
        {
            return null;
        }
        @Override public Bundle ApnProfileIsExist(java.lang.String profile_name) throws RemoteException
        {
            return null;
        }
        @Override public Bundle ApnSetActiveProfile(java.lang.String profile_name) throws RemoteException
        {
            return null;
        }
        @Override public Bundle ApnUpdateProfile(java.lang.String profile) throws RemoteException
        {
            return null;
        }
        /**
         * Returning null leaves this object without a Binder, so it cannot be handed to another
         * process.
         */
        @Override public IBinder asBinder()
        {
            return null;
        }
        @Override public Bundle getActiveNetworkBearers() throws RemoteException
        {
            return null;
        }
        @Override public Bundle getDefaultDataSubscriptionId() throws RemoteException
        {
            return null;
        }
        @Override public Bundle getSignalStrength() throws RemoteException
        {
            return null;
        }
        @Override public Bundle getSupportNetworkBearers() throws RemoteException
        {
            return null;
        }
        @Override public Bundle getWWANIpAddress() throws RemoteException
        {
            return null;
        }
        /**
         * Ignores value and changes nothing.
         */
        @Override public Bundle setAirplaneMode(boolean value) throws RemoteException
        {
            return null;
        }
    }
}
