/*
 * Sends logcat-recording requests to a separately installed service and returns each result as a
 * Bundle holding an error code and an error message. The constructor keeps the application
 * context, creates one shared ServiceHandler the first time it runs, and checks once per process
 * whether the service package is installed. Each public call tries to bind from a non-main thread,
 * takes a ticket from the handler, copies the current binder interface into a local, calls it,
 * rebuilds the reply into a new Bundle and then releases the ticket. The binder interface is
 * static and is set and cleared only by the connection callback, so every instance shares one
 * connection.
 */
package com.drametix.api.debugging;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.drametix.api.util.ServiceHandler;
import com.drametix.dmservice.IDebuggingCtrlAidl;

import java.util.List;

public class DebuggingCtrl {

    /**
     * The application context is stored rather than the caller's context, so the static field does
     * not hold an Activity; every new instance overwrites that field, but only the first instance
     * creates the handler because the handler field is static and null-checked.
     */
    public DebuggingCtrl(Context context) {
        mContext = context.getApplicationContext();

        if (mServiceHandler == null) {
            mServiceHandler = new ServiceHandler(mContext,
                                                 PKG_API_SERVICE,
                                                 ACTION_BIND_SERVICE,
                                                 createServiceConnectionCallback());
        }

        if (mServiceChecked == -1)
            checkDebuggingCtrlService();
    }

    /**
     * Scans installed applications for the service package and stores 1 if it is found or 0 if
     * not; the early return means the scan runs at most once per process, however many instances
     * are built, and the result is only logged and stored here.
     */
    private void checkDebuggingCtrlService() {
        if (mServiceChecked != -1)
            return;

        final PackageManager pm = mContext.getPackageManager();
        boolean isServiceFound = false;
        final List<ApplicationInfo> packages = pm.getInstalledApplications(0);

        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(PKG_API_SERVICE)) {
                isServiceFound = true;
                break;
            }
        }

        if (isServiceFound) {
            Log.i(TAG, "DebuggingCtrl, package " + PKG_API_SERVICE + " is found.");
            mServiceChecked = 1;
        }
        else {
            Log.e(TAG, "DebuggingCtrl, package " + PKG_API_SERVICE + " is not found");
            mServiceChecked = 0;
        }
    }

    /**
     * These public keys match the literal "errorCode" and "errorMsg" keys read from the service's
     * replies, so callers read service results and local errors the same way.
     */
    public static final String BUNDLE_ERROR_CODE = "errorCode";
    public static final String BUNDLE_ERROR_MSG = "errorMsg";
    public static final String ERROR_UNSUPPORTED = "Unsupported device";

    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_ERROR   = 1;

    /**
     * Always returns a fresh Bundle, so a caller can add keys without touching the service reply;
     * for example (1, "DebuggingCtrlAidl is null.") gives errorCode=1 with that message.
     */
    private Bundle setBundleResult(int errorCode, String errorMsg) {
        Bundle result = new Bundle();
        result.putInt(BUNDLE_ERROR_CODE, errorCode);
        result.putString(BUNDLE_ERROR_MSG, errorMsg);

        return result;
    }

    private static final String PKG_API_SERVICE = "com.drametix.dmservice";
    private static final String ACTION_BIND_SERVICE = "com.drametix.dmservice.action.debugging";
    /**
     * -1 means not checked yet, 1 means the package was found and 0 means it was not.
     */
    private static int mServiceChecked = -1;

    private static Context mContext;
    /**
     * Written by the connection callbacks and read by the public calls; each call copies it into a
     * local first, so a disconnect between the null check and the call cannot clear the reference
     * in use.
     */
    private static IDebuggingCtrlAidl DebuggingCtrlAidl;
    private static ServiceHandler mServiceHandler;
    private final String ENABLE  = "enable";
    private final String DISABLE = "disable";

    private static final String TAG = "DrametixSDK";

    /**
     * A connection turns the binder into the interface; a disconnect or a dead binding clears it,
     * so later calls report "DebuggingCtrlAidl is null." instead of using a dead binder.
     */
    private ServiceHandler.ServiceConnectionCallback createServiceConnectionCallback() {
        return new ServiceHandler.ServiceConnectionCallback() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                Log.i(TAG, String.format("DebuggingCtrl, Service %s is connected", name.getShortClassName()));
                DebuggingCtrlAidl = IDebuggingCtrlAidl.Stub.asInterface(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(TAG, String.format("DebuggingCtrl, Service %s is disconnected", name.getShortClassName()));
                DebuggingCtrlAidl = null;
            }

            @Override
            public void onBindingDied(ComponentName name) {
                DebuggingCtrlAidl = null;
            }
        };
    }

    /**
     * A thread with no Looper passes this check, so plain worker threads may call; only the thread
     * whose Looper is the main Looper is refused.
     */
    private void ensureNotOnMainThread(Context context) throws IllegalStateException {
        Looper looper = Looper.myLooper();
        if (looper != null && looper == context.getMainLooper()) {
            throw new IllegalStateException("calling this from your main thread can lead to deadlock");
        }
    }

    /**
     * On the main thread this returns false without binding; the exception is printed and never
     * reaches the caller.
     */
    private boolean tryToBindService() {
        try {
            ensureNotOnMainThread(mContext);
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }

        return mServiceHandler.bindService();
    }

    /**
     * Save the logcat to the file that the user specifies.
     * @param filePath the path of the saved file
     * @param seconds  how long you want to save logcat file
     * @return The bundle that contains error code, error message and process id.
     */
    public Bundle saveLogcatFile(String filePath, long seconds) {
        Log.i(TAG, "DebuggingCtrl, saveLogcatFile(), filePath=" + filePath + ", seconds=" + seconds);

        // A null or empty path returns before binding or taking a ticket, so nothing has to be
        // released on this path.
        if (TextUtils.isEmpty(filePath))
            return setBundleResult(RESULT_CODE_ERROR, "DebuggingCtrl, saveLogcatFile failed: filePath cannot be empty.");

        // The result is ignored; if no connection is set yet, the null-interface branch below
        // reports the error.
        tryToBindService();

        // This call takes an immortal ticket, unlike stopSaveLogcat, which takes a plain ticket;
        // it is released after both branches.
        long immortalTicket = mServiceHandler.getImmortalTicket();
        IDebuggingCtrlAidl aidl = DebuggingCtrlAidl;
        Bundle result = null;

        if (aidl != null) {
            try {
                Bundle res = aidl.saveLogcatFile(filePath, seconds);

                // The reply is copied into a new Bundle and "Pid" is added so the caller can pass
                // it to stopSaveLogcat; a null reply throws NullPointerException here, which the
                // catch turns into RESULT_CODE_ERROR.
                result = setBundleResult(res.getInt("errorCode"), res.getString("errorMsg"));
                result.putInt("Pid", res.getInt("Pid"));
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("DebuggingCtrlAidl.saveLogcatFile exception: %s", e.getMessage()));
            }
        }
        else
            result =  setBundleResult(RESULT_CODE_ERROR, "DebuggingCtrlAidl is null.");

        // Every exception is caught above, so this release always runs; any new early return
        // placed after the ticket is taken would need its own release.
        mServiceHandler.releaseTicket(immortalTicket);

        return result;
    }

    /**
     * Stop saving logcat
     * @param pid process id returned when saveLogcatFile done
     * @return The bundle that contains error code, error message
     */
    public Bundle stopSaveLogcat(int pid) {
        tryToBindService();

        long ticket = mServiceHandler.getTicket();
        Bundle result = null;

        Log.i(TAG, "DebuggingCtrl, stopSaveLogcat(), pid=" + pid);

        IDebuggingCtrlAidl aidl = DebuggingCtrlAidl;

        if (aidl != null) {
            try {
                // Only errorCode and errorMsg are copied from the reply; any other keys the
                // service returns are dropped.
                Bundle res = aidl.stopSaveLogcat(pid);
                result = setBundleResult(res.getInt("errorCode"), res.getString("errorMsg"));
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("DebuggingCtrlAidl.stopSaveLogcat exception: %s", e.getMessage()));
            }
        }
        else
            result = setBundleResult(RESULT_CODE_ERROR, "DebuggingCtrlAidl is null.");

        mServiceHandler.releaseTicket(ticket);

        return result;
    }
}
