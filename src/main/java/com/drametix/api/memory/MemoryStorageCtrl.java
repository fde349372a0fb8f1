/*
 * Answers RAM, internal, external and flash size queries by calling a remote service over AIDL.
 * Each public getter passes a command name to execAidl. execAidl tries to bind through a
 * ServiceHandler, takes a ticket, dispatches on the name to the AIDL stub and releases the ticket
 * before returning. The stub sits in a static field that the connection callback fills and clears,
 * so every instance uses whichever stub connected last.
 */
package com.drametix.api.memory;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.drametix.api.util.ServiceHandler;
import com.drametix.dmservice.IMemoryStorageCtrlAidl;

import java.util.List;

/**
 * Forwards memory and storage queries to the com.drametix.dmservice package over AIDL. Every public
 * method returns a Bundle that always carries errorCode and errorMsg; RESULT_CODE_ERROR (1) marks
 * a failure.
 */
public class MemoryStorageCtrl {

    public static final int RESULT_CODE_ERROR = 1;

    private final String BUNDLE_ERROR_CODE = "errorCode";
    private final String BUNDLE_ERROR_MSG = "errorMsg";

    private final String TAG = "MemoryStorageCtrl";

    /**
     * Static, so a connect or disconnect seen by any instance's callback changes what every
     * instance calls.
     */
    private static IMemoryStorageCtrlAidl iMemoryStorageCtrlAidl;
    private static final String PKG_API_SERVICE = "com.drametix.dmservice";
    private static final String ACTION_BIND_SERVICE = "com.drametix.dmservice.action.memory";
    // -1: not checked yet, 0: service package missing, 1: service package installed
    private static int mServiceChecked = -1;

    private final Context mContext;
    /**
     * Per instance, unlike the stub, so each new MemoryStorageCtrl builds its own handler and
     * connection callback.
     */
    ServiceHandler mServiceHandler;

    public MemoryStorageCtrl(Context context) {
        mContext = context.getApplicationContext();
        if (mServiceHandler == null) {
            mServiceHandler = new ServiceHandler(mContext, PKG_API_SERVICE, ACTION_BIND_SERVICE, createServiceConnectionCallback());
        }

        // mServiceChecked is static, so the package scan runs at most once per process; its
        // outcome is logged and kept in mServiceChecked.
        if (mServiceChecked == -1) {
            checkService();
        }
    }

    private Bundle setBundleResult(int errorCode, String errorMsg) {
        Bundle resultBundle = new Bundle();
        resultBundle.putInt(BUNDLE_ERROR_CODE, errorCode);
        resultBundle.putString(BUNDLE_ERROR_MSG, errorMsg);
        return resultBundle;
    }

    private void checkService() {
        if (mServiceChecked != -1) {
            return;
        }

        boolean isServiceFound = false;
        // Scans every installed application for the service package; the flag value 0 requests no
        // extra metadata.
        List<ApplicationInfo> appList = mContext.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo pkgInfo : appList) {
            if (pkgInfo.packageName.equals(PKG_API_SERVICE)) {
                isServiceFound = true;
                break;
            }
        }

        if (isServiceFound) {
            Log.i(TAG, "MemoryStorageCtrl, package " + PKG_API_SERVICE + " is found.");
            mServiceChecked = 1;
        } else {
            Log.e(TAG, "MemoryStorageCtrl, package " + PKG_API_SERVICE + " is not found");
            mServiceChecked = 0;
        }
    }

    /**
     * A disconnect or a dead binding sets the shared stub to null, so later queries return an
     * error bundle until the service connects again.
     */
    private ServiceHandler.ServiceConnectionCallback createServiceConnectionCallback() {
        return new ServiceHandler.ServiceConnectionCallback() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(TAG, String.format("MemoryStorageCtrl, Service %s is connected", name.getShortClassName()));
                iMemoryStorageCtrlAidl = IMemoryStorageCtrlAidl.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(TAG, String.format("MemoryStorageCtrl, Service %s is disconnected", name.getShortClassName()));
                iMemoryStorageCtrlAidl = null;
            }

            @Override
            public void onBindingDied(ComponentName name) {
                iMemoryStorageCtrlAidl = null;
            }
        };
    }

    private void ensureNotOnMainThread(Context context) throws IllegalStateException {
        Looper looper = Looper.myLooper();
        if (looper != null && looper == context.getMainLooper()) {
            throw new IllegalStateException("calling this from your main thread can lead to deadlock");
        }
    }

    /**
     * On the main thread this returns false without binding; otherwise it returns what
     * ServiceHandler.bindService reports.
     */
    private boolean tryToBindService() {
        try {
            ensureNotOnMainThread(mContext);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }

        return mServiceHandler.bindService();
    }

    /**
     * Gives an error bundle for an empty command or a null stub; otherwise it gives every key of
     * the service reply, with errorCode and errorMsg always present.
     */
    private Bundle execAidl(String command) {
        Bundle bundle;
        Bundle result = null;
        // TextUtils.isEmpty is true for both null and "", and this return comes before any bind or
        // ticket, so nothing needs releasing.
        if (TextUtils.isEmpty(command)) {
            return setBundleResult(RESULT_CODE_ERROR, TAG + ", execAidl failed: command cannot be empty.");
        }

        // The bind result is ignored: on the main thread no bind is attempted, but a stub
        // connected by an earlier call is still used below.
        tryToBindService();
        // The ticket is released at the end on every path past this point, including the
        // caught-exception and null-stub paths.
        long ticket = mServiceHandler.getTicket();

        if (iMemoryStorageCtrlAidl != null) {
            try {
                // A command not listed here, or a null reply from the service, leaves result null;
                // the NullPointerException that follows is caught and returned as an error bundle.
                switch (command) {
                    case "getTotalRAMSize":
                        result = iMemoryStorageCtrlAidl.getTotalRAMSize();
                        break;
                    case "getAvailableRAMSize":
                        result = iMemoryStorageCtrlAidl.getAvailableRAMSize();
                        break;
                    case "getTotalInternalStorageSize":
                        result = iMemoryStorageCtrlAidl.getTotalInternalStorageSize();
                        break;
                    case "getAvailableInternalStorageSize":
                        result = iMemoryStorageCtrlAidl.getAvailableInternalStorageSize();
                        break;
                    case "getTotalExternalStorageSize":
                        result = iMemoryStorageCtrlAidl.getTotalExternalStorageSize();
                        break;
                    case "getAvailableExternalStorageSize":
                        result = iMemoryStorageCtrlAidl.getAvailableExternalStorageSize();
                        break;
                    case "getAvailableFlashSize":
                        result = iMemoryStorageCtrlAidl.getAvailableFlashSize();
                        break;
                    case "getTotalFlashSize":
                        result = iMemoryStorageCtrlAidl.getTotalFlashSize();
                        break;
                }

                // Bundle.getInt defaults to 0, so a service reply without errorCode yields 0 here
                // rather than RESULT_CODE_ERROR.
                bundle = setBundleResult(
                        result.getInt(BUNDLE_ERROR_CODE),
                        result.getString(BUNDLE_ERROR_MSG));
                // putAll copies every key of the reply, rewriting errorCode and errorMsg with the
                // same values, so the caller gets both plus whatever else the service sent.
                bundle.putAll(result);
            } catch (Exception e) {
                e.printStackTrace();
                // Example: an exception thrown by getTotalRAMSize gives an errorMsg of
                // "MemoryStorageCtrl.getTotalRAMSize exception: " followed by the exception's
                // message.
                bundle = setBundleResult(RESULT_CODE_ERROR, String.format("MemoryStorageCtrl." + command + " exception: %s", e.getMessage()));
            }
        } else {
            // The message reads "MemoryStorageCtrl is null.", built from TAG.
            bundle = setBundleResult(RESULT_CODE_ERROR, TAG + " is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return bundle;
    }

    /**
     * The getters differ only in the command name, which must match a case of the switch in
     * execAidl.
     */
    public Bundle getTotalRAMSize() { return execAidl("getTotalRAMSize"); }

    public Bundle getAvailableRAMSize() { return execAidl("getAvailableRAMSize"); }

    public Bundle getTotalInternalStorageSize() { return execAidl("getTotalInternalStorageSize"); }

    public Bundle getAvailableInternalStorageSize() { return execAidl("getAvailableInternalStorageSize"); }

    public Bundle getTotalExternalStorageSize() { return execAidl("getTotalExternalStorageSize"); }

    public Bundle getAvailableExternalStorageSize() { return execAidl("getAvailableExternalStorageSize"); }

    public Bundle getAvailableFlashSize() { return execAidl("getAvailableFlashSize"); }

    public Bundle getTotalFlashSize() { return execAidl("getTotalFlashSize"); }
}
