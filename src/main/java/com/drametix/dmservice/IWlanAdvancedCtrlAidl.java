/*
 * Defines a Binder IPC contract with three calls: import settings from a folder path, export
 * settings to a folder path, and apply four integer settings, which returns an optional Bundle.
 * Callers get an implementation from Stub.asInterface, which returns the local object in the same
 * process or wraps the IBinder in a Proxy. The Proxy writes the descriptor token and arguments
 * into a Parcel and sends it by transaction code. Stub.onTransact reads them back in the same
 * order and calls the service's methods.
 */
package com.drametix.dmservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IWlanAdvancedCtrlAidl extends IInterface {

    /**
     * Every Proxy call writes this token and onTransact checks it, so both processes must use the
     * same string or enforceInterface rejects the call.
     */
    String DESCRIPTOR = "com.drametix.dmservice.IWlanAdvancedCtrlAidl";

    abstract class Stub extends Binder implements IWlanAdvancedCtrlAidl {

        private static class Proxy implements IWlanAdvancedCtrlAidl {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IWlanAdvancedCtrlAidl.DESCRIPTOR;
            }

            /**
             * The reply carries no value, only the exception status, which readException rethrows
             * in the caller's process.
             */
            public void importSettings(String folderPath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IWlanAdvancedCtrlAidl.DESCRIPTOR);
                    data.writeString(folderPath);
                    this.mRemote.transact(Stub.TRANSACTION_importSettings, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycling in finally returns both pooled parcels even when transact or
                    // readException throws, so neither may be used afterwards.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void exportSettings(String folderPath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IWlanAdvancedCtrlAidl.DESCRIPTOR);
                    data.writeString(folderPath);
                    this.mRemote.transact(Stub.TRANSACTION_exportSettings, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * onTransact reads these ints back by position, so the write order here and the read
             * order there must match; for example, (1, 2, 3, 4) arrives as powerSaveMode 1 and
             * roamingScanPeriod 4.
             */
            public Bundle setNewSetting(int powerSaveMode, int roamingTrigger, int roamingDelta, int roamingScanPeriod) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IWlanAdvancedCtrlAidl.DESCRIPTOR);
                    data.writeInt(powerSaveMode);
                    data.writeInt(roamingTrigger);
                    data.writeInt(roamingDelta);
                    data.writeInt(roamingScanPeriod);
                    this.mRemote.transact(Stub.TRANSACTION_setNewSetting, data, reply, 0);
                    reply.readException();
                    // The reply holds a flag int before the Bundle: 0 gives null, and any other
                    // value makes Bundle.CREATOR read the Bundle that follows.
                    return _Parcel.readTypedObject(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Codes 1 to 3 start at IBinder.FIRST_CALL_TRANSACTION, so all of them fall inside the
         * range where the token is enforced.
         */
        static final int TRANSACTION_exportSettings = 2;
        static final int TRANSACTION_importSettings = 1;
        static final int TRANSACTION_setNewSetting = 3;

        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            attachInterface(this, IWlanAdvancedCtrlAidl.DESCRIPTOR);
        }

        /**
         * A null binder gives null. A same-process binder registered under DESCRIPTOR is returned
         * as-is, so its calls skip parceling. Any other binder is wrapped in a new Proxy on each
         * call.
         */
        public static IWlanAdvancedCtrlAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(IWlanAdvancedCtrlAidl.DESCRIPTOR);
            return (iin == null || !(iin instanceof IWlanAdvancedCtrlAidl)) ? new Proxy(obj) : (IWlanAdvancedCtrlAidl) iin;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // System codes outside this range, such as INTERFACE_TRANSACTION, are sent without the
            // token, so only call codes are checked.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(IWlanAdvancedCtrlAidl.DESCRIPTOR);
            }
            if (code != INTERFACE_TRANSACTION) {
                switch (code) {
                    case TRANSACTION_importSettings:
                        String _arg0 = data.readString();
                        importSettings(_arg0);
                        reply.writeNoException();
                        break;
                    case TRANSACTION_exportSettings:
                        String _arg02 = data.readString();
                        exportSettings(_arg02);
                        reply.writeNoException();
                        break;
                    // After the no-exception header, the result is written with
                    // PARCELABLE_WRITE_RETURN_VALUE; a null Bundle becomes just the 0 flag.
                    case TRANSACTION_setNewSetting:
                        int _arg03 = data.readInt();
                        int _arg1 = data.readInt();
                        int _arg2 = data.readInt();
                        int _arg3 = data.readInt();
                        Bundle _result = setNewSetting(_arg03, _arg1, _arg2, _arg3);
                        reply.writeNoException();
                        _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        break;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString(IWlanAdvancedCtrlAidl.DESCRIPTOR);
                return true;
            }
            return true;
        }
    }

    /**
     * No-op implementation: import and export do nothing, setNewSetting returns null, and asBinder
     * returns null, so no binder backs it.
     */
    class Default implements IWlanAdvancedCtrlAidl {
        public Bundle setNewSetting(int PowerSaveMode, int RoamingThreshold, int RoamingTriggleDelta, int RoamingScanPeriod) throws RemoteException {
            return null;
        }

        public void exportSettings(String FolderPath) throws RemoteException {
        }

        public void importSettings(String FolderPath) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Encodes an optional Parcelable as an int flag followed by the object; a null value writes
     * only 0 and reads back as null.
     */
    public static class _Parcel {
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return (T) c.createFromParcel(parcel);
            }
            return null;
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T val, int parcelableFlags) {
            if (val != null) {
                parcel.writeInt(1);
                val.writeToParcel(parcel, parcelableFlags);
                return;
            }
            parcel.writeInt(0);
        }
    }

    void exportSettings(String folderPath) throws RemoteException;

    void importSettings(String folderPath) throws RemoteException;

    Bundle setNewSetting(int powerSaveMode, int roamingTrigger, int roamingDelta, int roamingScanPeriod) throws RemoteException;
}
