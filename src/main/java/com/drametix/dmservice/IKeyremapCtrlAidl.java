/*
 * Defines a Binder interface for a key-mapping service. Clients call asInterface on a service
 * IBinder and get back either the in-process Stub implementation or a Proxy that turns each call
 * into a Parcel transaction. The Proxy writes the interface token and then any String argument,
 * and sends a fixed transaction code. Stub.onTransact checks the token, reads the same argument,
 * calls the concrete method, and writes a no-exception header followed by any Bundle result.
 * Bundles cross the process boundary through _Parcel, which puts a 1 or 0 flag in front so that
 * null survives the trip, and Default is a no-op implementation.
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
 * 按键映射模块
 */
public interface IKeyremapCtrlAidl extends IInterface {
    /**
     * Interface token that every Proxy call writes and Stub checks; both sides must use the
     * identical string or enforceInterface rejects the call.
     */
    String DESCRIPTOR = "com.drametix.dmservice.IKeyremapCtrlAidl";

    /**
     * Base class a service extends to supply the six methods; the same object is the Binder handed
     * to clients, and it routes each incoming transaction to the matching abstract method.
     */
    abstract class Stub extends Binder implements IKeyremapCtrlAidl {

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, so exportSettings is +0 and
         * getScanExtendedKeyName is +5; Stub and Proxy must agree on every offset, and renumbering
         * one side alone routes calls to the wrong method.
         */
        static final int TRANSACTION_exportSettings = (Binder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_importSettings = (Binder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_resetSettings = (Binder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_getGunKeyName = (Binder.FIRST_CALL_TRANSACTION + 3);

        static final int TRANSACTION_getScanGunKeyName = (Binder.FIRST_CALL_TRANSACTION + 4);

        static final int TRANSACTION_getScanExtendedKeyName = (Binder.FIRST_CALL_TRANSACTION + 5);


        /**
         * Registering this object under DESCRIPTOR makes queryLocalInterface return it, which is
         * what lets asInterface skip the Proxy inside the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Casts an IBinder object into an IKeyremapCtrlAidl object. If it
         * is in the same process, the local object is returned directly.
         * Otherwise, a proxy object associated with the IBinder is returned
         * to do the inter-process communication.
         */
        public static IKeyremapCtrlAidl asInterface(IBinder objBinder) {
            // A null binder yields null rather than a Proxy, so callers must check the result
            // before use.
            if (objBinder == null) {
                return null;
            }

            // The instanceof check also guards against an object registered under the same
            // descriptor that does not implement this interface; such an object falls through to a
            // Proxy.
            IInterface objIface = objBinder.queryLocalInterface(DESCRIPTOR);
            if (objIface != null && ((objIface instanceof IKeyremapCtrlAidl) == true)) {
                //代表同一进程，不需要代理，返回自己
                return (IKeyremapCtrlAidl) objIface;
            }

            //代表为对应当前服务的代理类
            return new Proxy(objBinder);
        }

        /**
         * Runs on the service side for each incoming call. Each case must read arguments in
         * exactly the order the Proxy wrote them, and must write writeNoException before any
         * result, because the Proxy reads the exception header first.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            final String descriptor = DESCRIPTOR;
            // Only codes in the user call range carry a token to check; system codes such as
            // INTERFACE_TRANSACTION arrive without one.
            if ((code >= FIRST_CALL_TRANSACTION) && (code <= LAST_CALL_TRANSACTION)) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);

                    return true;
                }
                // The String is read from the slot right after the token, where
                // Proxy.exportSettings wrote it; writeNoException is reached only if the method
                // returned normally.
                case TRANSACTION_exportSettings: {
                    String fileName = data.readString();
                    exportSettings(fileName);
                    reply.writeNoException();

                    return true;
                }
                case TRANSACTION_importSettings: {
                    String fileName = data.readString();
                    importSettings(fileName);
                    reply.writeNoException();

                    return true;
                }
                case TRANSACTION_resetSettings: {
                    resetSettings();
                    reply.writeNoException();

                    return true;
                }
                case TRANSACTION_getGunKeyName: {
                    Bundle extraInfo = getGunKeyName();
                    reply.writeNoException();
                    // The Bundle follows the exception header with a leading flag, so a null
                    // result is written as the single int 0, which readTypedObject on the client
                    // turns back into null.
                    _Parcel.writeTypedObject(reply, extraInfo, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

                    return true;
                }
                case TRANSACTION_getScanGunKeyName: {
                    Bundle extraInfo = getScanGunKeyName();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, extraInfo, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

                    return true;
                }
                case TRANSACTION_getScanExtendedKeyName: {
                    Bundle extraInfo = getScanExtendedKeyName();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, extraInfo, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

                    return true;
                }
            }
            // Hands every other code, including system-defined ones, to Binder's own handler.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The Stub is itself the IBinder that is passed across processes.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Proxies an IBinder object of an IKeyremapCtrlAidl to do the
         * inter-process communication.
         * All the arguments of a method, if they exist, are pushed into the
         * Parcel "_data", and then it is transacted. Finally, the result is
         * retrieved from the Parcel "_reply".
         */
        private static class Proxy implements IKeyremapCtrlAidl {
            /**
             * Remote Binder that every call is transacted on; the Proxy keeps no other state, and
             * each call obtains its own pair of Parcels.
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
             * Not part of the interface; returns the same token that each call writes first.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Flag 0 makes the transaction synchronous, so the caller blocks until the service
             * replies; readException rethrows any exception that the service recorded in the
             * reply.
             */
            @Override
            public void exportSettings(String fileName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(fileName);
                    mRemote.transact(Stub.TRANSACTION_exportSettings, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both Parcels return to the pool in finally, so they are released even when
                    // transact or readException throws; neither may be touched afterward.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void importSettings(String fileName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(fileName);
                    mRemote.transact(Stub.TRANSACTION_importSettings, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void resetSettings() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_resetSettings, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * readTypedObject builds the Bundle before finally recycles _reply, so the returned
             * object stays valid after the Parcel is reused.
             */
            @Override
            public Bundle getGunKeyName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    mRemote.transact(Stub.TRANSACTION_getGunKeyName, _data, _reply, 0);
                    _reply.readException();

                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getScanGunKeyName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    mRemote.transact(Stub.TRANSACTION_getScanGunKeyName, _data, _reply, 0);
                    _reply.readException();

                    return _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getScanExtendedKeyName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    mRemote.transact(Stub.TRANSACTION_getScanExtendedKeyName, _data, _reply, 0);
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
     * Paired helpers with one encoding: an int 1 followed by the object's own data, or a lone int
     * 0 for null. They are nested in the interface, so their private methods remain reachable from
     * Stub and Proxy.
     */
    @java.lang.SuppressWarnings(value = {"unchecked", "deprecation"})
    class _Parcel {
        // Must be called with the read position exactly on the flag that writeTypedObject wrote,
        // otherwise the creator decodes the Bundle from the wrong bytes.
        private static <T> T readTypedObject(Parcel parcel,
                                             Parcelable.Creator<T> cretor) {
            if (parcel.readInt() != 0) {
                return cretor.createFromParcel(parcel);
            } else {
                return null;
            }
        }

        // parcelableFlags is passed straight to writeToParcel; Stub passes
        // PARCELABLE_WRITE_RETURN_VALUE because each object written here is a method result.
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
     * Every setter is empty and every getter returns null; asBinder returns null, so no Binder
     * backs this object.
     */
    class Default implements IKeyremapCtrlAidl {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void exportSettings(String fileName) throws RemoteException {

        }

        @Override
        public void importSettings(String fileName) throws RemoteException {

        }

        @Override
        public void resetSettings() throws RemoteException {

        }

        @Override
        public Bundle getGunKeyName() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getScanGunKeyName() throws RemoteException {
            return null;
        }

        @Override
        public Bundle getScanExtendedKeyName() throws RemoteException {
            return null;
        }
    }

    /**
     * 导出按键配置
     *
     * @param pathName  配置文件目录路径
     */
    void exportSettings(String pathName) throws RemoteException;

    /**
     * 导入按键配置
     *
     * @param pathName  配置文件源目录路径
     */
    void importSettings(String pathName) throws RemoteException;

    /**
     * 重置按键配置
     */
    void resetSettings() throws RemoteException;

    /**
     * 获取手机按键的数量和名称
     */
    Bundle getGunKeyName() throws RemoteException;

    /**
     * 获取扫描键数量与按键信息
     */
    Bundle getScanGunKeyName() throws RemoteException;

    /**
     * 获取扩展扫描键数量与按键信息
     */
    Bundle getScanExtendedKeyName() throws RemoteException;


}
