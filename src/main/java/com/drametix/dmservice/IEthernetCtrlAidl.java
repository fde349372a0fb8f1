/*
 * Defines a Binder remote interface with three calls: one sets an Ethernet interface's IP
 * settings, one reads them, and one lists the available interfaces. On the client side, Proxy
 * writes each call's arguments into a Parcel and sends it with a call code. On the service side,
 * Stub.onTransact reads the arguments back in the same order, calls the implementation and writes
 * the Bundle result. Both sides share DESCRIPTOR, the call codes and the _Parcel presence marker,
 * so changing any of them on one side alone breaks calls.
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
 * Binder contract of the device service's Ethernet binding: IP settings per interface. Every call answers a Bundle, or null.
 */
public interface IEthernetCtrlAidl extends IInterface {
    /**
     * Proxy writes this token at the front of every request, and Stub checks it before reading any
     * arguments, so both ends must use exactly this string.
     */
    String DESCRIPTOR = "com.drametix.dmservice.IEthernetCtrlAidl";

    /**
     * The arguments travel in exactly this order: string, int, string, int, then three strings,
     * and onTransact reads them back in that same order.
     */
    Bundle setProperty(String name, int ipAssignment, String ipAddress, int prefixLength, String gateway, String dns1, String dns2) throws RemoteException;

    Bundle getProperty(String name) throws RemoteException;

    Bundle getAvailableInterfaces() throws RemoteException;

    /** Default implementation: every call answers null, 0 or false. */
    public static class Default implements IEthernetCtrlAidl {
        @Override
        public Bundle setProperty(String name, int ipAssignment, String ipAddress, int prefixLength, String gateway, String dns1, String dns2) throws RemoteException {
            return null;
        }

        @Override
        public Bundle getProperty(String name) throws RemoteException {
            return null;
        }

        @Override
        public Bundle getAvailableInterfaces() throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IEthernetCtrlAidl {
        /**
         * The codes are numbered from FIRST_CALL_TRANSACTION in declaration order, so renumbering
         * them breaks callers built with the old values.
         */
        static final int TRANSACTION_setProperty = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getProperty = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getAvailableInterfaces = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            // Registering the object under DESCRIPTOR lets queryLocalInterface in the same process
            // return this object itself instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IEthernetCtrlAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // When the service is in the same process, the local object is returned and calls skip
            // marshalling; any other binder gets wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IEthernetCtrlAidl) {
                return (IEthernetCtrlAidl) iin;
            }
            return new IEthernetCtrlAidl.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The token check runs only for user call codes; system codes such as
            // INTERFACE_TRANSACTION send no token and would fail it.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setProperty: {
                    // The reads must match Proxy.setProperty's writes one for one; reading in
                    // another order would shift every later field.
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    String _arg2 = data.readString();
                    int _arg3 = data.readInt();
                    String _arg4 = data.readString();
                    String _arg5 = data.readString();
                    String _arg6 = data.readString();
                    Bundle _result = this.setProperty(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6);
                    // Writing the no-exception header first lets the proxy's readException pass,
                    // so it can then read the result that follows.
                    reply.writeNoException();
                    // A null result is sent as a single 0 marker, and a Bundle is sent as 1
                    // followed by its contents.
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getProperty: {
                    String _arg0 = data.readString();
                    Bundle _result = this.getProperty(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getAvailableInterfaces: {
                    Bundle _result = this.getAvailableInterfaces();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                default:
                    // Any code not handled here goes to Binder's default handling, which answers
                    // false for unknown codes.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IEthernetCtrlAidl {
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

            @Override
            public Bundle setProperty(String name, int ipAssignment, String ipAddress, int prefixLength, String gateway, String dns1, String dns2) throws RemoteException {
                // Both parcels come from a pool and go back to it in the finally block, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeInt(ipAssignment);
                    _data.writeString(ipAddress);
                    _data.writeInt(prefixLength);
                    _data.writeString(gateway);
                    _data.writeString(dns1);
                    _data.writeString(dns2);
                    // A flags value of 0 makes the call synchronous: transact waits until the
                    // service has filled _reply.
                    mRemote.transact(TRANSACTION_setProperty, _data, _reply, 0);
                    // A service-side exception written into the reply is thrown again here, before
                    // any attempt to read the result.
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getProperty(String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    mRemote.transact(TRANSACTION_getProperty, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getAvailableInterfaces() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // This request carries only the interface token and no arguments.
                    mRemote.transact(TRANSACTION_getAvailableInterfaces, _data, _reply, 0);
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
            // For example, a 0 marker yields null and nothing more is read, while a 1 marker lets
            // Bundle.CREATOR read the rest of the Bundle.
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            }
            return null;
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                parcel.writeInt(1);
                // The object is written right after the marker, so the reader must check the
                // marker before calling the creator.
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }
    }
}
