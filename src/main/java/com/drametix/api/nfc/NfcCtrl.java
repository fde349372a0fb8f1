/*
 * Turns the NFC adapter on or off by calling a remote service over AIDL. The constructor records
 * the application context, creates a ServiceHandler if none exists yet and checks once whether the
 * service package is installed. setNfcAdapter then tries to bind, takes a ticket, calls the stub
 * that the connection callback stored and releases the ticket. The stub, context and handler are
 * all static, so every NfcCtrl instance shares them.
 */
package com.drametix.api.nfc;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.drametix.api.util.ServiceHandler;
import com.drametix.dmservice.INfcCtrlAidl;

import java.util.List;

/**
 * Toggles the NFC adapter through the com.drametix.dmservice package over AIDL. The result holds
 * only errorCode and errorMsg.
 */
public class NfcCtrl {

    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_ERROR = 1;

    public static final String BUNDLE_ERROR_CODE = "errorCode";
    public static final String BUNDLE_ERROR_MSG = "errorMsg";

    private static final String TAG = "DrametixSDK";

    private static INfcCtrlAidl NfcCtrlAidl;
    private static final String PKG_API_SERVICE = "com.drametix.dmservice";
    private static final String ACTION_BIND_SERVICE = "com.drametix.dmservice.action.nfc";
    // -1: not checked yet, 0: service package missing, 1: service package installed
    private static int mServiceChecked = -1;

    /**
     * Each constructor call overwrites this, while the handler keeps the context it was built
     * with.
     */
    private static Context mContext;
    private static ServiceHandler mServiceHandler;

    public NfcCtrl(Context context) {
        mContext = context.getApplicationContext();
        // The handler is static, so only the first instance creates it, and later instances reuse
        // that handler and its callback.
        if (mServiceHandler == null) {
            mServiceHandler = new ServiceHandler(mContext, PKG_API_SERVICE, ACTION_BIND_SERVICE, createServiceConnectionCallback());
        }

        // mServiceChecked is static too, so the package scan runs at most once per process.
        if (mServiceChecked == -1) {
            checkNfcCtrlService();
        }
    }

    private void checkNfcCtrlService() {
        if (mServiceChecked != -1) {
            return;
        }

        boolean isServiceFound = false;
        List<ApplicationInfo> appList = mContext.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo pkgInfo : appList) {
            if (pkgInfo.packageName.equals(PKG_API_SERVICE)) {
                isServiceFound = true;
                break;
            }
        }

        if (isServiceFound) {
            Log.i(TAG, "NfcCtrl, package " + PKG_API_SERVICE + " is found.");
            mServiceChecked = 1;
        } else {
            Log.e(TAG, "NfcCtrl, package " + PKG_API_SERVICE + " is not found");
            mServiceChecked = 0;
        }
    }

    private Bundle setBundleResult(int errorCode, String errorMsg) {
        Bundle resultBundle = new Bundle();
        resultBundle.putInt(BUNDLE_ERROR_CODE, errorCode);
        resultBundle.putString(BUNDLE_ERROR_MSG, errorMsg);
        return resultBundle;
    }

    private ServiceHandler.ServiceConnectionCallback createServiceConnectionCallback() {
        return new ServiceHandler.ServiceConnectionCallback() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(TAG, String.format("NfcCtrl, Service %s is connected", name.getShortClassName()));
                // Every instance reads this static stub; a disconnect or a dead binding sets it
                // back to null.
                NfcCtrlAidl = INfcCtrlAidl.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(TAG, String.format("NfcCtrl, Service %s is disconnected", name.getShortClassName()));
                NfcCtrlAidl = null;
            }

            @Override
            public void onBindingDied(ComponentName name) {
                NfcCtrlAidl = null;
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
     * On the main thread this returns false without binding, and setNfcAdapter still goes on to
     * use any stub connected earlier.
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

    public Bundle setNfcAdapter(boolean enable) {
        Bundle bundle;
        tryToBindService();
        // Taken after the bind attempt and released on every path before setNfcAdapter returns.
        long ticket = mServiceHandler.getTicket();

        Log.i(TAG, "NfcCtrl, setNfcAdapter(), enabled: " + enable);

        if (NfcCtrlAidl != null) {
            try {
                Bundle nfcCtrlResult = NfcCtrlAidl.setNfcAdapter(enable);
                // Only errorCode and errorMsg are copied from the reply; Bundle.getInt defaults to
                // 0, so a reply without errorCode reads as RESULT_CODE_SUCCESS.
                bundle = setBundleResult(
                        nfcCtrlResult.getInt(BUNDLE_ERROR_CODE),
                        nfcCtrlResult.getString(BUNDLE_ERROR_MSG));
            } catch (Exception e) {
                e.printStackTrace();
                // A null reply from the service also lands here, as a NullPointerException, and
                // the message becomes "NfcCtrlAidl.setNfcAdapter exception: " followed by that
                // exception's message.
                bundle = setBundleResult(RESULT_CODE_ERROR, String.format("NfcCtrlAidl.setNfcAdapter exception: %s", e.getMessage()));
            }
        } else
            bundle = setBundleResult(RESULT_CODE_ERROR, "NfcCtrlAidl is null.");

        mServiceHandler.releaseTicket(ticket);
        return bundle;
    }
}
