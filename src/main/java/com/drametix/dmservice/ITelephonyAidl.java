/*
 * Defines a Binder interface of ten calls whose arguments are strings, a long and booleans. A
 * client obtains it through Stub.asInterface, which gives the Stub subclass itself in the
 * service's process and a Proxy elsewhere. The Proxy writes the token and then each argument in
 * declaration order, sends the call under its numbered code, and reads the exception header,
 * presence marker and Bundle. The Stub's onTransact reads the arguments in that same order, calls
 * the implementation and writes the reply in that layout.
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
 * Binder contract of the device service's telephony binding: SIM, data usage, eSIM profiles and subscriptions. Every call answers a Bundle, or null.
 */
public interface ITelephonyAidl extends IInterface {
    /**
     * Written as the first value of every request and checked in onTransact; a mismatched token
     * stops the call before any argument is read.
     */
    String DESCRIPTOR = "com.drametix.dmservice.ITelephonyAidl";

    Bundle isSimCardExist() throws RemoteException;

    Bundle getNetworkDataUsageWithRange(long timeRangeSeconds) throws RemoteException;

    Bundle getNetworkDataUsage() throws RemoteException;

    Bundle downloadESimSubscription(String activateCode, boolean switchAfterDownload) throws RemoteException;

    Bundle downloadESimSubscriptionWithNickName(String activateCode, String nickName, boolean switchAfterDownload) throws RemoteException;

    Bundle deleteESimSubscriptionByName(String name) throws RemoteException;

    Bundle switchESimByName(String name) throws RemoteException;

    Bundle getEID() throws RemoteException;

    Bundle getSubscriptionInfo() throws RemoteException;

    Bundle updateDisplayNameByIccid(String iccid, String displayName) throws RemoteException;

    /** Default implementation: every call answers null, 0 or false. */
    public static class Default implements ITelephonyAidl {
        @Override
        public Bundle isSimCardExist() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getNetworkDataUsageWithRange(long timeRangeSeconds) throws RemoteException {
            return null;
        }

        @Override
        public Bundle getNetworkDataUsage() throws RemoteException {
            return null;
        }

        @Override
        public Bundle downloadESimSubscription(String activateCode, boolean switchAfterDownload) throws RemoteException {
            return null;
        }

        @Override
        public Bundle downloadESimSubscriptionWithNickName(String activateCode, String nickName, boolean switchAfterDownload) throws RemoteException {
            return null;
        }

        @Override
        public Bundle deleteESimSubscriptionByName(String name) throws RemoteException {
            return null;
        }

        @Override
        public Bundle switchESimByName(String name) throws RemoteException {
            return null;
        }

        @Override
        public Bundle getEID() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getSubscriptionInfo() throws RemoteException {
            return null;
        }

        @Override
        public Bundle updateDisplayNameByIccid(String iccid, String displayName) throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements ITelephonyAidl {
        /**
         * Codes run from FIRST_CALL_TRANSACTION plus 0 to plus 9, that is 1 to 10:
         * getNetworkDataUsage is 3 and updateDisplayNameByIccid is 10. The switch in onTransact
         * dispatches on these values, so reordering them on one side only routes calls to the
         * wrong method.
         */
        static final int TRANSACTION_isSimCardExist = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getNetworkDataUsageWithRange = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getNetworkDataUsage = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_downloadESimSubscription = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_downloadESimSubscriptionWithNickName = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_deleteESimSubscriptionByName = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_switchESimByName = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getEID = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_getSubscriptionInfo = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_updateDisplayNameByIccid = (IBinder.FIRST_CALL_TRANSACTION + 9);

        public Stub() {
            // Lets queryLocalInterface find this object for in-process callers, which then skip
            // parceling entirely and pass arguments as plain Java references.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ITelephonyAidl asInterface(IBinder obj) {
            // Returns null for a null binder; callers must handle that case, since no Default
            // instance is put in its place.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ITelephonyAidl) {
                return (ITelephonyAidl) iin;
            }
            // A remote binder, or a local one that does not implement this interface, is wrapped
            // in a new Proxy on each call to asInterface.
            return new ITelephonyAidl.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The check covers codes 1 to 10 and any other call-range code, so even an unknown
            // code in that range is checked before it reaches Binder's base handling.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_isSimCardExist: {
                    Bundle _result = this.isSimCardExist();
                    // writeNoException precedes the result; if isSimCardExist throws, this case
                    // writes nothing and the exception leaves onTransact.
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getNetworkDataUsageWithRange: {
                    // The long is read as 8 bytes right after the token and reaches the
                    // implementation unchanged, with no check here for zero or negative ranges.
                    long _arg0 = data.readLong();
                    Bundle _result = this.getNetworkDataUsageWithRange(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getNetworkDataUsage: {
                    Bundle _result = this.getNetworkDataUsage();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_downloadESimSubscription: {
                    String _arg0 = data.readString();
                    // After the activation code string comes the switch flag as an int; any
                    // nonzero int reads as true, matching the Proxy's 1 for true and 0 for false.
                    boolean _arg1 = (0!=data.readInt());
                    Bundle _result = this.downloadESimSubscription(_arg0, _arg1);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_downloadESimSubscriptionWithNickName: {
                    // Three reads in a fixed order: activation code, nick name, then flag.
                    // Swapping the two writeString calls in the Proxy would hand the nick name to
                    // the implementation as the activation code, with no error at either end.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    boolean _arg2 = (0!=data.readInt());
                    Bundle _result = this.downloadESimSubscriptionWithNickName(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_deleteESimSubscriptionByName: {
                    String _arg0 = data.readString();
                    Bundle _result = this.deleteESimSubscriptionByName(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // deleteESimSubscriptionByName and switchESimByName share one shape: a single
                // string after the token, passed through as read, null included.
                case TRANSACTION_switchESimByName: {
                    String _arg0 = data.readString();
                    Bundle _result = this.switchESimByName(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getEID: {
                    // getEID, like isSimCardExist and getSubscriptionInfo, reads nothing after the
                    // token.
                    Bundle _result = this.getEID();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getSubscriptionInfo: {
                    Bundle _result = this.getSubscriptionInfo();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_updateDisplayNameByIccid: {
                    // The ICCID is read first and the display name second, in the order
                    // updateDisplayNameByIccid writes them.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    Bundle _result = this.updateDisplayNameByIccid(_arg0, _arg1);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ITelephonyAidl {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Every call on this proxy goes through this one remote binder; the proxy holds no
                // other state.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public Bundle isSimCardExist() throws RemoteException {
                // Each Proxy method follows the same steps: obtain two pooled parcels, write the
                // token and arguments, call transact with flags 0 so the call waits for the reply,
                // rethrow any exception the service recorded, read the Bundle, and recycle both
                // parcels in finally.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isSimCardExist, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getNetworkDataUsageWithRange(long timeRangeSeconds) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written with writeLong so the Stub's readLong gets the same 8 bytes; no unit
                    // conversion is done here.
                    _data.writeLong(timeRangeSeconds);
                    mRemote.transact(TRANSACTION_getNetworkDataUsageWithRange, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getNetworkDataUsage() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // getNetworkDataUsage sends no argument, unlike getNetworkDataUsageWithRange,
                    // which adds one long.
                    mRemote.transact(TRANSACTION_getNetworkDataUsage, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle downloadESimSubscription(String activateCode, boolean switchAfterDownload) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(activateCode);
                    // The boolean is encoded as 1 or 0 after the activation code; the Stub reads
                    // it back with a nonzero test.
                    _data.writeInt(((switchAfterDownload)?(1):(0)));
                    mRemote.transact(TRANSACTION_downloadESimSubscription, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle downloadESimSubscriptionWithNickName(String activateCode, String nickName, boolean switchAfterDownload) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Strings are written in parameter order; null for activateCode or nickName is
                    // carried as a null string and reaches the implementation as null.
                    _data.writeString(activateCode);
                    _data.writeString(nickName);
                    _data.writeInt(((switchAfterDownload)?(1):(0)));
                    mRemote.transact(TRANSACTION_downloadESimSubscriptionWithNickName, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    // Recycling in finally returns both parcels to the pool on every path, so a
                    // thrown RemoteException does not leak them.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle deleteESimSubscriptionByName(String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The name is sent as given; no trimming or empty check is made before the
                    // call.
                    _data.writeString(name);
                    mRemote.transact(TRANSACTION_deleteESimSubscriptionByName, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle switchESimByName(String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    mRemote.transact(TRANSACTION_switchESimByName, _data, _reply, 0);
                    _reply.readException();
                    // A null return means the service returned null; the reply carries no other
                    // field to tell the caller why.
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getEID() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments follow the token, so the request holds only the descriptor.
                    mRemote.transact(TRANSACTION_getEID, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getSubscriptionInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getSubscriptionInfo, _data, _reply, 0);
                    // Returns whatever Bundle the service wrote; the keys inside it are set by the
                    // implementation, not by this proxy.
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle updateDisplayNameByIccid(String iccid, String displayName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // ICCID first, display name second; the Stub reads them in the same order.
                    _data.writeString(iccid);
                    _data.writeString(displayName);
                    mRemote.transact(TRANSACTION_updateDisplayNameByIccid, _data, _reply, 0);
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
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            // When the marker is nonzero, Bundle.CREATOR reads the Bundle from the bytes that
            // follow; a 0 marker leaves the position just past the marker and returns null.
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            }
            return null;
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
            // The PARCELABLE_WRITE_RETURN_VALUE flag is passed to writeToParcel unchanged; a null
            // value writes only the 0 marker.
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }
    }
}
