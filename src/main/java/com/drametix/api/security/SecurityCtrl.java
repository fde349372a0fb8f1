/*
 * Wraps two bound Android services behind a call-and-return API that answers with result bundles:
 * one service switches ADB debugging, the other reads and sets the lock screen type. The
 * constructor stores the application context and creates the service handlers in static fields.
 * Their connection callbacks publish or clear the static AIDL proxies. Each public method first
 * tries to bind from a non-main thread and takes a ticket from the handler. It then calls the
 * proxy if one is stored, puts the answer under the errorCode and errorMsg keys, and releases the
 * ticket before returning.
 */
package com.drametix.api.security;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.drametix.api.util.ServiceHandler;
import com.drametix.dmiservice.IDmiAidl;
import com.drametix.dmservice.ISecurityCtrlAidl;

import java.util.List;

public class SecurityCtrl {
    /**
     * Result codes written under BUNDLE_ERROR_CODE; 0 is success, and a lock screen answer missing
     * its Result key is mapped to 1, an error.
     */
    public static final int RESULT_CODE_ERROR = 1;
    public static final int RESULT_CODE_SUCCESS = 0;
    public static final String BUNDLE_ERROR_CODE = "errorCode";
    public static final String BUNDLE_ERROR_MSG = "errorMsg";

    private static final String TAG = "DrametixSDK";

    private static final String PKG_API_SERVICE = "com.drametix.dmservice";
    private static final String ACTION_BIND_SERVICE = "com.drametix.dmservice.action.security";
    /**
     * Proxy to the security service, set and cleared only by its connection callback, so it is
     * null until a connection arrives and again after a disconnect or binding death.
     */
    private static ISecurityCtrlAidl SecurityCtrlAidl;

    /**
     * Holds the application context rather than the caller's, so this static field does not keep a
     * short-lived context; each construction overwrites it.
     */
    private static Context mContext;
    private static ServiceHandler mServiceHandler;
    /**
     * Cached outcome of the package scan: -1 not yet checked, 1 installed, 0 missing.
     */
    private static int mServiceChecked = -1;

    private static final String DMIPKG_API_SERVICE = "com.drametix.dmiservice";
    private static final String DMI_ACTION_BIND_SERVICE = "com.drametix.dmiservice.action.bind";
    private static IDmiAidl dmiAidl;
    private static ServiceHandler mDmiServiceHandler;

    public SecurityCtrl(Context context) {
        mContext = context.getApplicationContext();
        // Created only once and shared by all instances, so later constructions reuse the first
        // handler and its callback.
        if (mServiceHandler == null) {
            mServiceHandler = new ServiceHandler(mContext, PKG_API_SERVICE, ACTION_BIND_SERVICE, createServiceConnectionCallback());
        }

        if (mServiceChecked == -1) {
            checkSecurityCtrlService();
        }

        // Unlike the security handler, this one is replaced on every construction, and older
        // instances also use the newest handler through the static field.
        mDmiServiceHandler = new ServiceHandler(mContext, DMIPKG_API_SERVICE, DMI_ACTION_BIND_SERVICE, createDmiServiceConnectionCallback());
    }

    /**
     * Scans every installed application for the security service package and records the outcome
     * in mServiceChecked, logging at info or error level; the early return limits this to one scan
     * while the flag is set.
     */
    private void checkSecurityCtrlService() {
        if (mServiceChecked != -1) {
            return;
        }

        PackageManager mPackManager = mContext.getPackageManager();
        List<ApplicationInfo> mAppList = mPackManager.getInstalledApplications(0);
        boolean bFound = false;
        for (ApplicationInfo appInfo : mAppList) {
            if (appInfo.packageName.equals(PKG_API_SERVICE)) {
                bFound = true;
                break;
            }
        }

        if (bFound) {
            Log.i(TAG, String.format("SecurityCtrl, package %s is found.", PKG_API_SERVICE));
            mServiceChecked = 1;
        } else {
            Log.e(TAG, String.format("SecurityCtrl, package %s is not found", PKG_API_SERVICE));
            mServiceChecked = 0;
        }
    }

    private Bundle setBundleResult(int errCode, String errMsg) {
        Bundle mBundle = new Bundle();
        mBundle.putInt(BUNDLE_ERROR_CODE, errCode);
        mBundle.putString(BUNDLE_ERROR_MSG, errMsg);
        return mBundle;
    }
    /**
     * Overwrites the code and message keys in the given bundle and returns the same object,
     * leaving its other keys in place.
     */
    private Bundle setBundleResult( Bundle mBundle, int errCode, String errMsg) {
        mBundle.putInt(BUNDLE_ERROR_CODE, errCode);
        mBundle.putString(BUNDLE_ERROR_MSG, errMsg);
        return mBundle;
    }

    private ServiceHandler.ServiceConnectionCallback createServiceConnectionCallback() {
        final ServiceHandler.ServiceConnectionCallback callback = new ServiceHandler.ServiceConnectionCallback() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(TAG, String.format("SecurityCtrl, Service %s is connected", name.getShortClassName()));
                // asInterface turns the raw binder into the typed proxy that the public methods
                // call.
                SecurityCtrlAidl = ISecurityCtrlAidl.Stub.asInterface(service);
            }
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(TAG, String.format("SecurityCtrl, Service %s is disconnected", name.getShortClassName()));
                SecurityCtrlAidl = null;
            }
            @Override
            public void onBindingDied(ComponentName name) {
                // Binding death is treated like a disconnect, so the methods see a null proxy and
                // return an error bundle.
                SecurityCtrlAidl = null;
            }
        };
        return callback;
    }

    private ServiceHandler.ServiceConnectionCallback createDmiServiceConnectionCallback() {
        final ServiceHandler.ServiceConnectionCallback callback = new ServiceHandler.ServiceConnectionCallback() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(TAG, String.format("SecurityCtrl, Service %s is connected", name.getShortClassName()));
                dmiAidl = IDmiAidl.Stub.asInterface(service);
            }
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(TAG, String.format("SecurityCtrl, Service %s is disconnected", name.getShortClassName()));
                dmiAidl = null;
            }
            @Override
            public void onBindingDied(ComponentName name) {
                dmiAidl = null;
            }
        };
        return callback;
    }

    /**
     * Throws only when the calling thread's looper is the context's main looper; threads with no
     * looper pass, because myLooper returns null for them.
     */
    private void ensureNotOnMainThread(Context context) throws IllegalStateException {
        Looper looper = Looper.myLooper();
        if (looper != null && looper == context.getMainLooper()) {
            throw new IllegalStateException("calling this from your main thread can lead to deadlock");
        }
    }

    /**
     * Returns false without binding when called on the main thread, printing the stack trace
     * instead of throwing; callers ignore the result, so the call still goes on with whatever
     * proxy is already stored.
     */
    private boolean tryToBindService() {
        try {
            ensureNotOnMainThread(mContext);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            return false;
        }
        return mServiceHandler.bindService();
    }

    private boolean tryToBindDmiService() {
        try {
            ensureNotOnMainThread(mContext);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            return false;
        }
        return mDmiServiceHandler.bindService();
    }

    public Bundle setAdbDebugging(boolean enabled) {
        // The bind result is not checked; if the proxy is still null, the method returns errorCode
        // 1 with the message "SecurityCtrlAidl is null.".
        tryToBindService();
        long ticket = mServiceHandler.getTicket();

        Log.i(TAG, "SecurityCtrl, setAdbDebugging(), enabled: " + enabled);
        Bundle mBundReturn;
        if (SecurityCtrlAidl != null)  {
            try {
                Bundle mBundle = SecurityCtrlAidl.setAdbDebugging(enabled);
                // Copies only the service's code and message into a fresh bundle and drops any
                // other keys; a null service bundle throws here and is reported through the catch.
                mBundReturn = setBundleResult(mBundle.getInt(BUNDLE_ERROR_CODE), mBundle.getString(BUNDLE_ERROR_MSG));
            } catch (Exception ex) {
                ex.printStackTrace();
                String sMsg = String.format("SecurityCtrlAidl.setAdbDebugging exception: %s", ex.getMessage());
                mBundReturn = setBundleResult(RESULT_CODE_ERROR, sMsg);
            }
        } else {
            String sMsg = "SecurityCtrlAidl is null.";
            mBundReturn = setBundleResult(RESULT_CODE_ERROR, sMsg);
        }

        // Every path after getTicket reaches this release, because all exceptions are caught
        // above.
        mServiceHandler.releaseTicket(ticket);
        return mBundReturn;
    }

    //Lockscreen type : "None", "Swipe", "PIN", "Password"
    public Bundle LockscreenGetType() {
        // Unlike setAdbDebugging, this returns the service bundle itself with errorCode and
        // errorMsg added, so its other keys reach the caller.
        tryToBindDmiService();
        ServiceHandler dmiHandler = mDmiServiceHandler;
        long ticket = dmiHandler.getTicket();
        int errCode;
        String errMsg;
        Bundle mBundle;
        try {
            if (dmiAidl != null) {
                mBundle = dmiAidl.LockscreenGetType();
                // The service reports under Result and Message; a missing Result defaults to 1, an
                // error. Example: Result 0 with Message "done" gives errorCode 0 and errorMsg
                // "done".
                errCode = mBundle.getInt("Result",1);
                errMsg = mBundle.getString("Message", "");
                mBundle.putInt(BUNDLE_ERROR_CODE, errCode);
                mBundle.putString(BUNDLE_ERROR_MSG, errMsg);
            } else {
                errMsg = "SecurityCtrl DmiAidl is null.";
                mBundle = setBundleResult(RESULT_CODE_ERROR, errMsg);
            }
        } catch(Exception e) {
            // Any exception, including a remote failure, becomes errorCode 1 with this text plus
            // the exception message.
            errMsg = "SecurityCtrl DmiAidl LockscreenGetType function is not defined." + e.getMessage();
            mBundle = setBundleResult(RESULT_CODE_ERROR, errMsg);
        }

        dmiHandler.releaseTicket(ticket);
        return mBundle;

    }
    //Lockscreen type : "None", "Swipe", "PIN", "Password"
    public Bundle LockscreenSetType(String newType, String newParam, String curType, String curParam) {
        // Both types are checked before binding, so an unsupported type never reaches the service.
        // The match is case-sensitive, so "pin" is rejected, and a null type throws
        // NullPointerException from equals.
        if (!(newType.equals("PIN") || newType.equals("Password") || newType.equals("None") || newType.equals("Swipe"))) {
            String msg = "SecurityCtrl LockscreenSetType newType is not supported.";
            return setBundleResult(RESULT_CODE_ERROR, msg);
        }
        if (!(curType.equals("PIN") || curType.equals("Password") || curType.equals("None") || curType.equals("Swipe"))) {
            String msg = "SecurityCtrl LockscreenSetType curType is not supported.";
            return setBundleResult(RESULT_CODE_ERROR, msg);
        }
        tryToBindDmiService();
        ServiceHandler dmiHandler = mDmiServiceHandler;
        long ticket = dmiHandler.getTicket();

        int errCode;
        String errMsg;
        Bundle mBundle;
        try {
            if (dmiAidl != null) {
                // newParam and curParam are passed through unchecked.
                mBundle = dmiAidl.LockscreenSetType(newType, newParam, curType, curParam);
                errCode = mBundle.getInt("Result",1);
                errMsg = mBundle.getString("Message", "");
                mBundle.putInt(BUNDLE_ERROR_CODE, errCode);
                mBundle.putString(BUNDLE_ERROR_MSG, errMsg);
            } else {
                errMsg = "SecurityCtrl DmiAidl is null.";
                mBundle = setBundleResult(RESULT_CODE_ERROR, errMsg);
            }
        } catch(Exception e) {
            e.printStackTrace();
            errMsg = "SecurityCtrl DmiAidl LockscreenSetType function is not defined or IllegalArgumentException. " + e.getMessage();
            mBundle = setBundleResult(RESULT_CODE_ERROR, errMsg);
        }
        // The validation returns above exit before a ticket is taken; from getTicket on, this
        // release runs on every path.
        dmiHandler.releaseTicket(ticket);
        return mBundle;
    }
}
