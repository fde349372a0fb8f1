/*
 * Defines the Binder contract between a caller and the device's app control service, with both
 * ends in one type. A caller passes the IBinder it got from a binding to Stub.asInterface: in the
 * service's own process it gets the local object back, elsewhere a Proxy. The Proxy writes the
 * interface token and the arguments into a Parcel, makes a blocking transact with the method's
 * code, then reads the exception header and the result. On the service side Stub.onTransact checks
 * the token, reads the arguments in the same order, calls the implementation and writes the header
 * and result, so both ends must agree on codes, order and types.
 */
package com.drametix.appctrlapi.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

/**
 * Binder contract of the device's app control service. Integer results are 0 for success, except bringAppToFront, where 1 is success.
 */
public interface IAppCtrlAidl extends IInterface {
    /**
     * The interface token: every Proxy request starts with it, onTransact enforces it for call
     * codes, and queryLocalInterface finds the local object by it, so both processes must hold the
     * same string.
     */
    String DESCRIPTOR = "com.drametix.appctrlapi.aidl.IAppCtrlAidl";

    /**
     * The descriptor crosses as a nullable typed object through _Parcel (a presence marker, then
     * the descriptor), followed by the file name; the reply is one string, which may be null.
     */
    String streamApk(ParcelFileDescriptor apkFd, String fileName) throws RemoteException;

    /**
     * Returns nothing over the wire; the callback crosses as a strong binder, and the service side
     * turns it back into an object with IAppCtrlAidlCallback.Stub.asInterface before the call.
     */
    void installApp(String apkPath, String pkgName, IAppCtrlAidlCallback callback) throws RemoteException;

    /**
     * Each int method sends the package name as one string and gets back one int through a
     * writeInt and readInt pair, so whatever code the service returns reaches the caller
     * unchanged.
     */
    int removeApp(String pkgName) throws RemoteException;

    int activateApp(String pkgName) throws RemoteException;

    int activateAppWithClassName(String pkgName, String className) throws RemoteException;

    /**
     * Same wire shape as the other int methods; only the meaning of the returned code differs, as
     * the interface comment states.
     */
    int bringAppToFront(String pkgName) throws RemoteException;

    int deactivateApp(String pkgName) throws RemoteException;

    int enableApp(String pkgName) throws RemoteException;

    int disableApp(String pkgName) throws RemoteException;

    int clearAppData(String pkgName) throws RemoteException;

    /**
     * The list getters send no argument; the list crosses through writeStringList and
     * createStringArrayList, so a null list from the service arrives as null and an empty one as
     * an empty list.
     */
    List<String> getRunningAppNameList() throws RemoteException;

    List<String> getRunningPkgNameList() throws RemoteException;

    List<String> getInstallAppNameList() throws RemoteException;

    List<String> getInstallPkgNameList() throws RemoteException;

    List<String> getBuiltinSystemAppNameList() throws RemoteException;

    List<String> getBuiltinSystemPkgNameList() throws RemoteException;

    List<String> getDisabledAppNameList() throws RemoteException;

    List<String> getDisabledPkgNameList() throws RemoteException;

    List<String> getAllAppNameList() throws RemoteException;

    List<String> getAllPkgNameList() throws RemoteException;

    /**
     * Carries one path string and returns nothing; the caller learns only whether the service side
     * threw an exception that fits in the reply.
     */
    void osUpdate(String zipPath) throws RemoteException;

    /**
     * Sends the command string unchanged and returns the service's reply string; nothing on this
     * side checks or alters either value.
     */
    String runSysCmd(String command) throws RemoteException;

    /**
     * The map crosses through writeMap and readHashMap, whose entries are untyped on the wire; the
     * cast back to Map<String,String> is not checked by Java, so an entry of another type shows
     * only when the caller reads it as a String.
     */
    Map<String,String> getAppInfoByAppName(String appName) throws RemoteException;

    Map<String,String> getAppInfoByPkgName(String pkgName) throws RemoteException;

    /**
     * The categories travel as a string array, where a null array stays null; the boolean result
     * crosses as an int, 1 or 0.
     */
    boolean setDefaultApp(String action, String[] categories, String pkgName, String className) throws RemoteException;

    /**
     * Sends the same action and categories as setDefaultApp, without the class name, and returns a
     * map in the same untyped way as the getAppInfo methods.
     */
    Map<String,String> resolveActivity(String action, String[] categories, String pkgName) throws RemoteException;

    /**
     * Two plain strings out and a string list back, in the same shape as the list getters.
     */
    List<String> queryIntentService(String action, String pkgName) throws RemoteException;

    /**
     * Only the package array is sent; the result comes back as a nonzero-or-zero int turned into a
     * boolean.
     */
    boolean clearDefaultAppsByPackages(String[] pkgNames) throws RemoteException;

    boolean clearDefaultApps(String action, String[] categories) throws RemoteException;

    /**
     * The package name comes first, then the permission array; this order must match the reads in
     * onTransact.
     */
    boolean grantAppPermission(String pkgName, String[] permissions) throws RemoteException;

    /** Default implementation: every call answers null, 0 or false. */
    public static class Default implements IAppCtrlAidl {
        @Override
        public String streamApk(ParcelFileDescriptor apkFd, String fileName) throws RemoteException {
            // No binder call is made; every Default method returns at once without contacting any
            // service.
            return null;
        }

        /**
         * Returns without ever calling the callback.
         */
        @Override
        public void installApp(String apkPath, String pkgName, IAppCtrlAidlCallback callback) throws RemoteException {
        }

        @Override
        public int removeApp(String pkgName) throws RemoteException {
            return 0;
        }

        @Override
        public int activateApp(String pkgName) throws RemoteException {
            return 0;
        }

        @Override
        public int activateAppWithClassName(String pkgName, String className) throws RemoteException {
            return 0;
        }

        @Override
        public int bringAppToFront(String pkgName) throws RemoteException {
            // Returns 0 as the others do, yet by the interface's rule for this one method, 0 does
            // not mean success.
            return 0;
        }

        @Override
        public int deactivateApp(String pkgName) throws RemoteException {
            return 0;
        }

        @Override
        public int enableApp(String pkgName) throws RemoteException {
            return 0;
        }

        @Override
        public int disableApp(String pkgName) throws RemoteException {
            return 0;
        }

        @Override
        public int clearAppData(String pkgName) throws RemoteException {
            return 0;
        }

        @Override
        public List<String> getRunningAppNameList() throws RemoteException {
            return null;
        }

        @Override
        public List<String> getRunningPkgNameList() throws RemoteException {
            return null;
        }

        @Override
        public List<String> getInstallAppNameList() throws RemoteException {
            return null;
        }

        @Override
        public List<String> getInstallPkgNameList() throws RemoteException {
            return null;
        }

        @Override
        public List<String> getBuiltinSystemAppNameList() throws RemoteException {
            return null;
        }

        @Override
        public List<String> getBuiltinSystemPkgNameList() throws RemoteException {
            return null;
        }

        @Override
        public List<String> getDisabledAppNameList() throws RemoteException {
            return null;
        }

        @Override
        public List<String> getDisabledPkgNameList() throws RemoteException {
            return null;
        }

        @Override
        public List<String> getAllAppNameList() throws RemoteException {
            return null;
        }

        @Override
        public List<String> getAllPkgNameList() throws RemoteException {
            return null;
        }

        @Override
        public void osUpdate(String zipPath) throws RemoteException {
        }

        @Override
        public String runSysCmd(String command) throws RemoteException {
            return null;
        }

        @Override
        public Map<String,String> getAppInfoByAppName(String appName) throws RemoteException {
            return null;
        }

        @Override
        public Map<String,String> getAppInfoByPkgName(String pkgName) throws RemoteException {
            return null;
        }

        @Override
        public boolean setDefaultApp(String action, String[] categories, String pkgName, String className) throws RemoteException {
            return false;
        }

        @Override
        public Map<String,String> resolveActivity(String action, String[] categories, String pkgName) throws RemoteException {
            return null;
        }

        @Override
        public List<String> queryIntentService(String action, String pkgName) throws RemoteException {
            return null;
        }

        @Override
        public boolean clearDefaultAppsByPackages(String[] pkgNames) throws RemoteException {
            return false;
        }

        @Override
        public boolean clearDefaultApps(String action, String[] categories) throws RemoteException {
            return false;
        }

        @Override
        public boolean grantAppPermission(String pkgName, String[] permissions) throws RemoteException {
            return false;
        }

        @Override
        public IBinder asBinder() {
            // A Default is backed by no binder, so code that needs the binder of this object, for
            // example to send it over Binder, gets null.
            return null;
        }
    }

    /**
     * The service side: a subclass implements the methods, and this class turns each incoming
     * transaction into a call on them.
     */
    public static abstract class Stub extends Binder implements IAppCtrlAidl {
        /**
         * Codes are numbered in declaration order from FIRST_CALL_TRANSACTION, which is 1, so
         * streamApk is 1, removeApp is 3 and grantAppPermission is 30; inserting a method in the
         * middle shifts every later code on both sides.
         */
        static final int TRANSACTION_streamApk = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_installApp = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_removeApp = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_activateApp = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_activateAppWithClassName = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_bringAppToFront = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_deactivateApp = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_enableApp = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_disableApp = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_clearAppData = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_getRunningAppNameList = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_getRunningPkgNameList = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_getInstallAppNameList = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_getInstallPkgNameList = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_getBuiltinSystemAppNameList = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_getBuiltinSystemPkgNameList = (IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_getDisabledAppNameList = (IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_getDisabledPkgNameList = (IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_getAllAppNameList = (IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_getAllPkgNameList = (IBinder.FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_osUpdate = (IBinder.FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_runSysCmd = (IBinder.FIRST_CALL_TRANSACTION + 21);
        static final int TRANSACTION_getAppInfoByAppName = (IBinder.FIRST_CALL_TRANSACTION + 22);
        static final int TRANSACTION_getAppInfoByPkgName = (IBinder.FIRST_CALL_TRANSACTION + 23);
        static final int TRANSACTION_setDefaultApp = (IBinder.FIRST_CALL_TRANSACTION + 24);
        static final int TRANSACTION_resolveActivity = (IBinder.FIRST_CALL_TRANSACTION + 25);
        static final int TRANSACTION_queryIntentService = (IBinder.FIRST_CALL_TRANSACTION + 26);
        static final int TRANSACTION_clearDefaultAppsByPackages = (IBinder.FIRST_CALL_TRANSACTION + 27);
        static final int TRANSACTION_clearDefaultApps = (IBinder.FIRST_CALL_TRANSACTION + 28);
        /**
         * The last of the 30 codes stays far below LAST_CALL_TRANSACTION, so every method's code
         * falls in the range whose token onTransact checks.
         */
        static final int TRANSACTION_grantAppPermission = (IBinder.FIRST_CALL_TRANSACTION + 29);

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on this binder in the
            // same process returns it and asInterface skips the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Wraps a binder from a binding: e.g. a binder of this process's own Stub comes back as
         * that Stub, and a binder from another process comes back as a new Proxy.
         */
        public static IAppCtrlAidl asInterface(IBinder obj) {
            // A null binder gives a null interface, so the caller must check the result before
            // use.
            if (obj == null) {
                return null;
            }
            // Finds a local object only when the binder lives in this process and was attached
            // under this exact token.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Only an object that really implements IAppCtrlAidl is returned directly; any other
            // local interface under the token falls through to a Proxy.
            if (iin != null && iin instanceof IAppCtrlAidl) {
                return (IAppCtrlAidl) iin;
            }
            // Each call on the Proxy becomes one transact on obj.
            return new IAppCtrlAidl.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // A Stub is itself the Binder, so it hands out itself.
            return this;
        }

        /**
         * Incoming calls reach this method on a binder thread of the service's process, not on its
         * main thread.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the call range carry the token the Proxy writes; system codes such as
            // INTERFACE_TRANSACTION skip the check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // Reads the token and throws SecurityException when it is not DESCRIPTOR, before
                // any argument is read.
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                // Answers a request for the interface name, which is how a remote caller learns
                // the descriptor of this binder.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_streamApk: {
                    // Reads the presence marker that _Parcel.writeTypedObject wrote; a marker of 0
                    // gives a null descriptor without touching the creator.
                    ParcelFileDescriptor _arg0 = _Parcel.readTypedObject(data, ParcelFileDescriptor.CREATOR);
                    String _arg1 = data.readString();
                    String _result = this.streamApk(_arg0, _arg1);
                    // The no-exception header must come before the result, because the Proxy's
                    // readException consumes it first and only then reads the value.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_installApp: {
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    // The callback arrives as a raw binder and is wrapped here, so the service
                    // calls it through its own interface.
                    IAppCtrlAidlCallback _arg2 = IAppCtrlAidlCallback.Stub.asInterface(data.readStrongBinder());
                    this.installApp(_arg0, _arg1, _arg2);
                    // A void method writes only the header, and the Proxy reads nothing after it.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeApp: {
                    String _arg0 = data.readString();
                    int _result = this.removeApp(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_activateApp: {
                    String _arg0 = data.readString();
                    int _result = this.activateApp(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_activateAppWithClassName: {
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    int _result = this.activateAppWithClassName(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_bringAppToFront: {
                    String _arg0 = data.readString();
                    int _result = this.bringAppToFront(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_deactivateApp: {
                    String _arg0 = data.readString();
                    int _result = this.deactivateApp(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_enableApp: {
                    String _arg0 = data.readString();
                    int _result = this.enableApp(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_disableApp: {
                    String _arg0 = data.readString();
                    int _result = this.disableApp(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_clearAppData: {
                    String _arg0 = data.readString();
                    int _result = this.clearAppData(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getRunningAppNameList: {
                    // The list getters read no argument from data.
                    List<String> _result = this.getRunningAppNameList();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_getRunningPkgNameList: {
                    List<String> _result = this.getRunningPkgNameList();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_getInstallAppNameList: {
                    List<String> _result = this.getInstallAppNameList();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_getInstallPkgNameList: {
                    List<String> _result = this.getInstallPkgNameList();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_getBuiltinSystemAppNameList: {
                    List<String> _result = this.getBuiltinSystemAppNameList();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_getBuiltinSystemPkgNameList: {
                    List<String> _result = this.getBuiltinSystemPkgNameList();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_getDisabledAppNameList: {
                    List<String> _result = this.getDisabledAppNameList();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_getDisabledPkgNameList: {
                    List<String> _result = this.getDisabledPkgNameList();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_getAllAppNameList: {
                    List<String> _result = this.getAllAppNameList();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_getAllPkgNameList: {
                    List<String> _result = this.getAllPkgNameList();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                // Passes the path on and writes only the header, as installApp does.
                case TRANSACTION_osUpdate: {
                    String _arg0 = data.readString();
                    this.osUpdate(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_runSysCmd: {
                    String _arg0 = data.readString();
                    String _result = this.runSysCmd(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getAppInfoByAppName: {
                    String _arg0 = data.readString();
                    Map<String,String> _result = this.getAppInfoByAppName(_arg0);
                    reply.writeNoException();
                    // writeMap writes the size, then each key and value as typed values, matching
                    // readHashMap in the Proxy.
                    reply.writeMap(_result);
                    return true;
                }
                case TRANSACTION_getAppInfoByPkgName: {
                    String _arg0 = data.readString();
                    Map<String,String> _result = this.getAppInfoByPkgName(_arg0);
                    reply.writeNoException();
                    reply.writeMap(_result);
                    return true;
                }
                case TRANSACTION_setDefaultApp: {
                    String _arg0 = data.readString();
                    // createStringArray reads the length that writeStringArray wrote first; a
                    // length of -1 gives null.
                    String[] _arg1 = data.createStringArray();
                    String _arg2 = data.readString();
                    String _arg3 = data.readString();
                    boolean _result = this.setDefaultApp(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    // The boolean is sent as 1 for true and 0 for false; the Proxy maps any
                    // nonzero int to true.
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_resolveActivity: {
                    String _arg0 = data.readString();
                    String[] _arg1 = data.createStringArray();
                    String _arg2 = data.readString();
                    Map<String,String> _result = this.resolveActivity(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeMap(_result);
                    return true;
                }
                case TRANSACTION_queryIntentService: {
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    List<String> _result = this.queryIntentService(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_clearDefaultAppsByPackages: {
                    String[] _arg0 = data.createStringArray();
                    boolean _result = this.clearDefaultAppsByPackages(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_clearDefaultApps: {
                    String _arg0 = data.readString();
                    String[] _arg1 = data.createStringArray();
                    boolean _result = this.clearDefaultApps(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_grantAppPermission: {
                    String _arg0 = data.readString();
                    String[] _arg1 = data.createStringArray();
                    boolean _result = this.grantAppPermission(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                // Any other code is left to Binder.onTransact, which answers the system codes it
                // knows and returns false for a code it does not handle.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * The client side: it holds only the remote binder and turns each method call into a
         * blocking transaction.
         */
        private static class Proxy implements IAppCtrlAidl {
            /**
             * The binder of the service, as given to asInterface.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Gives back the remote binder, so the caller can reach the same binder the Proxy
                // calls.
                return mRemote;
            }

            /**
             * Answers from the local constant without a round trip to the service.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String streamApk(ParcelFileDescriptor apkFd, String fileName) throws RemoteException {
                // Both parcels come from the pool; the finally block returns them even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token comes first, since onTransact enforces it before reading any
                    // argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags of 0 leave the caller's descriptor open after writing; with
                    // PARCELABLE_WRITE_RETURN_VALUE a ParcelFileDescriptor would close its own
                    // descriptor.
                    _Parcel.writeTypedObject(_data, apkFd, 0);
                    _data.writeString(fileName);
                    // Flags of 0 make a synchronous call: the calling thread blocks until the
                    // service replies, and a dead service throws RemoteException instead.
                    mRemote.transact(TRANSACTION_streamApk, _data, _reply, 0);
                    // Reads the header and rethrows an exception that the service side wrote into
                    // the reply, such as the SecurityException from a token mismatch.
                    _reply.readException();
                    // The result follows the header, read in the same order onTransact wrote it.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void installApp(String apkPath, String pkgName, IAppCtrlAidlCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(apkPath);
                    _data.writeString(pkgName);
                    // Writes the callback's binder, or a null binder when the callback is null.
                    _data.writeStrongInterface(callback);
                    mRemote.transact(TRANSACTION_installApp, _data, _reply, 0);
                    // A void call still reads the header, so a service-side exception reaches the
                    // caller.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int removeApp(String pkgName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkgName);
                    mRemote.transact(TRANSACTION_removeApp, _data, _reply, 0);
                    _reply.readException();
                    // The raw int from the service, unchanged.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int activateApp(String pkgName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkgName);
                    mRemote.transact(TRANSACTION_activateApp, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int activateAppWithClassName(String pkgName, String className) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkgName);
                    _data.writeString(className);
                    mRemote.transact(TRANSACTION_activateAppWithClassName, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int bringAppToFront(String pkgName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkgName);
                    mRemote.transact(TRANSACTION_bringAppToFront, _data, _reply, 0);
                    _reply.readException();
                    // Returned as is; 1 means success here.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int deactivateApp(String pkgName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkgName);
                    mRemote.transact(TRANSACTION_deactivateApp, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int enableApp(String pkgName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkgName);
                    mRemote.transact(TRANSACTION_enableApp, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int disableApp(String pkgName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkgName);
                    mRemote.transact(TRANSACTION_disableApp, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int clearAppData(String pkgName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkgName);
                    mRemote.transact(TRANSACTION_clearAppData, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getRunningAppNameList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getRunningAppNameList, _data, _reply, 0);
                    _reply.readException();
                    // Builds a new ArrayList from the reply, or null when the service sent a null
                    // list.
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getRunningPkgNameList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getRunningPkgNameList, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getInstallAppNameList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getInstallAppNameList, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getInstallPkgNameList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getInstallPkgNameList, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getBuiltinSystemAppNameList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getBuiltinSystemAppNameList, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getBuiltinSystemPkgNameList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getBuiltinSystemPkgNameList, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getDisabledAppNameList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getDisabledAppNameList, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getDisabledPkgNameList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getDisabledPkgNameList, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getAllAppNameList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getAllAppNameList, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getAllPkgNameList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getAllPkgNameList, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void osUpdate(String zipPath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(zipPath);
                    mRemote.transact(TRANSACTION_osUpdate, _data, _reply, 0);
                    // The only thing read back is the exception header.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String runSysCmd(String command) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The command crosses as one string with no check on this side.
                    _data.writeString(command);
                    mRemote.transact(TRANSACTION_runSysCmd, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Map<String,String> getAppInfoByAppName(String appName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appName);
                    mRemote.transact(TRANSACTION_getAppInfoByAppName, _data, _reply, 0);
                    _reply.readException();
                    // Reads with the Proxy's class loader, which readHashMap uses for any
                    // Parcelable values in the map; the cast to String values is not checked here.
                    return (Map<String,String>) _reply.readHashMap(getClass().getClassLoader());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Map<String,String> getAppInfoByPkgName(String pkgName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkgName);
                    mRemote.transact(TRANSACTION_getAppInfoByPkgName, _data, _reply, 0);
                    _reply.readException();
                    return (Map<String,String>) _reply.readHashMap(getClass().getClassLoader());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setDefaultApp(String action, String[] categories, String pkgName, String className) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(action);
                    // writeStringArray writes the length, then each string; a null array writes -1
                    // and reads back as null.
                    _data.writeStringArray(categories);
                    _data.writeString(pkgName);
                    _data.writeString(className);
                    mRemote.transact(TRANSACTION_setDefaultApp, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int is true, which matches the 1 or 0 that onTransact writes.
                    return (0!=_reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Map<String,String> resolveActivity(String action, String[] categories, String pkgName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(action);
                    _data.writeStringArray(categories);
                    _data.writeString(pkgName);
                    mRemote.transact(TRANSACTION_resolveActivity, _data, _reply, 0);
                    _reply.readException();
                    return (Map<String,String>) _reply.readHashMap(getClass().getClassLoader());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> queryIntentService(String action, String pkgName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(action);
                    _data.writeString(pkgName);
                    mRemote.transact(TRANSACTION_queryIntentService, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean clearDefaultAppsByPackages(String[] pkgNames) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringArray(pkgNames);
                    mRemote.transact(TRANSACTION_clearDefaultAppsByPackages, _data, _reply, 0);
                    _reply.readException();
                    return (0!=_reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean clearDefaultApps(String action, String[] categories) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(action);
                    _data.writeStringArray(categories);
                    mRemote.transact(TRANSACTION_clearDefaultApps, _data, _reply, 0);
                    _reply.readException();
                    return (0!=_reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean grantAppPermission(String pkgName, String[] permissions) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkgName);
                    _data.writeStringArray(permissions);
                    mRemote.transact(TRANSACTION_grantAppPermission, _data, _reply, 0);
                    _reply.readException();
                    return (0!=_reply.readInt());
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
         * Must read in the same order writeTypedObject wrote: first the marker, then the object's
         * own fields.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            // A nonzero marker means an object follows, and the creator reads it from the current
            // position.
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * The flags pass through to writeToParcel unchanged; the Proxy passes 0.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                // The marker goes first, so readTypedObject knows whether to call the creator.
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                // A null value takes only the 0 marker, one int, in the parcel.
                parcel.writeInt(0);
            }
        }
    }
}
