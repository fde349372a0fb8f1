/*
 * Wraps a bound remote Ethernet service so that each public request returns a Bundle instead of
 * throwing. Each request checks its input, tries to bind through a ServiceHandler, takes a ticket
 * from that handler, calls the IEthernetCtrlAidl binder, and releases the ticket before returning.
 * The ServiceHandler is created once and shared by all instances, and the binder is cached in a
 * static field by the connection callback. Any failure comes back as errorCode RESULT_CODE_ERROR
 * with an errorMsg. The context, handler and binder are static, so all instances share one
 * connection, and the most recently constructed instance sets the context.
 */
package com.drametix.api.ethernet;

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
import com.drametix.dmservice.IEthernetCtrlAidl;

/**
 * Controls Ethernet settings through the dmservice Ethernet service.
 */
public class EthernetCtrl {
    private static final String TAG                         = "DrametixSDK";
    private static final String ACTION_BIND_SERVICE         = "com.drametix.dmservice.action.ethernet";
    private static final String PKG_API_SERVICE             = "com.drametix.dmservice";
    /**
     * Each constructor replaces this with its own application context, but the ServiceHandler is
     * built only once, with the context that was current at that time.
     */
    private static Context mContext = null;
    private static ServiceHandler mServiceHandler = null;
    /**
     * Package check state: -1 not checked yet, 1 service package installed, 0 missing.
     */
    private static int mServiceChecked = -1;
    /**
     * Set by the connection callback on connect and cleared on disconnect or binding death.
     * Requests read it right after trying to bind, so if no connection has been delivered by then,
     * the caller gets the "EthernetCtrlAidl is null." error.
     */
    private static IEthernetCtrlAidl EthernetCtrlAidl = null;

    public static final String BUNDLE_ERROR_CODE = "errorCode";
    public static final String BUNDLE_ERROR_MSG = "errorMsg";
    public static final String BUNDLE_ENABLED = "enabled";

    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_ERROR = 1;

    /**
     * Only the first instance creates the shared ServiceHandler and runs the package check. Later
     * instances only replace the static context.
     */
    public EthernetCtrl(Context context) {
        mContext = context.getApplicationContext();
        if(mServiceHandler == null) {
            mServiceHandler = new ServiceHandler(mContext, PKG_API_SERVICE, ACTION_BIND_SERVICE, createServiceConnectionCallback());
        }

        if(mServiceChecked == -1) {
            checkEthernetCtrlService();
        }
    }

    /**
     * Scans all installed applications for the service package name and records the result in
     * mServiceChecked. It returns at once if an earlier call already recorded a result.
     */
    private void checkEthernetCtrlService() {
        if(mServiceChecked != -1)
            return;

        final PackageManager pm = mContext.getPackageManager();
        boolean isInstalled = false;

        for(ApplicationInfo item : pm.getInstalledApplications(0)) {
            if(item.packageName.equals(PKG_API_SERVICE)) {
                isInstalled = true;
                break;
            }
        }

        if(isInstalled) {
            Log.i(TAG, "EThernetCtrl, package com.drametix.dmservice is found.");
            mServiceChecked = 1;
        } else {
            Log.e(TAG, "EThernetCtrl, package com.drametix.dmservice is not found");
            mServiceChecked = 0;
        }
    }

    private Bundle setBundleResult(int errorCode, String errorMsg){
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_ERROR_CODE, errorCode);
        bundle.putString(BUNDLE_ERROR_MSG, errorMsg);
        return bundle;
    }

    /**
     * This callback is the only code that writes EthernetCtrlAidl. It turns the connected IBinder
     * into the AIDL proxy and clears it when the connection is lost or the binding dies.
     */
    private ServiceHandler.ServiceConnectionCallback createServiceConnectionCallback() {
        return new ServiceHandler.ServiceConnectionCallback() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(TAG, String.format("EthernetCtrl, Service %s is connected", name.getShortClassName()));
                EthernetCtrlAidl = IEthernetCtrlAidl.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(TAG, String.format("EthernetCtrl, Service %s is disconnected", name.getShortClassName()));
                EthernetCtrlAidl = null;
            }

            @Override
            public void onBindingDied(ComponentName name) {
                EthernetCtrlAidl = null;
            }
        };
    }

    /**
     * Throws when the calling thread's Looper is the context's main Looper. A thread with no
     * Looper passes.
     */
    private void ensureNotOnMainThread(Context context) throws IllegalStateException {
        final Looper looper = Looper.myLooper();
        if (looper != null && looper == context.getMainLooper()) {
            throw new IllegalStateException("calling this from your main thread can lead to deadlock");
        }
    }

    /**
     * On the main thread the IllegalStateException is caught and false is returned without
     * binding. The public requests ignore this result and go on with whatever binder is already
     * cached.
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
     *
     * @param name {@link String} interface name
     * @param ipAssignment IP assignment mode
     * @param ipAddress {@link String} static IP setting
     * @param prefixLength {@link int} static IP setting
     * @param gateway {@link String} static IP setting
     * @param dns1 {@link String} static IP setting
     * @param dns2 {@link String} static IP setting
     * @return {@link Bundle}  errorCode: see {@link #RESULT_CODE_SUCCESS} {@link #RESULT_CODE_ERROR}
     *                      errorMsg:
     */
    public Bundle setProperty(String name, int ipAssignment, String ipAddress, int prefixLength,
                              String gateway, String dns1, String dns2) {

        Log.i(TAG, "EthernetCtrlAidl, setProperty(), name:" + name + ", ipAssignment: " + ipAssignment
                + ", ipAddress:" + ipAddress + ", prefixLength: " + prefixLength
                + ", gateway: " + gateway + ", dns1: " + dns1 + ", dns2: " + dns2);

        Bundle bundle;

        // A null or empty name returns before any bind or ticket, so there is no ticket to
        // release.
        if (TextUtils.isEmpty(name)) {
            bundle = setBundleResult(RESULT_CODE_ERROR, "EthernetCtrlAidl, setProperty failed: name cannot be empty.");
            return bundle;
        }

        // Every request that gets past validation pairs one getTicket with one releaseTicket. The
        // service call sits inside a try that catches Exception, so releaseTicket is still reached
        // when the call fails.
        tryToBindService();
        final long ticket = mServiceHandler.getTicket();

        if (EthernetCtrlAidl != null) {
            try {
                Bundle reply = EthernetCtrlAidl.setProperty(name, ipAssignment, ipAddress, prefixLength, gateway, dns1, dns2);
                // Only errorCode and errorMsg are copied into a fresh Bundle, so any other keys in
                // the reply are dropped. A null reply throws here and is reported through the
                // exception branch.
                bundle = setBundleResult(reply.getInt(BUNDLE_ERROR_CODE), reply.getString(BUNDLE_ERROR_MSG));
            } catch (Exception e) {
                e.printStackTrace();
                bundle = setBundleResult(RESULT_CODE_ERROR, String.format("EthernetCtrlAidl.setProperty exception: %s", e.getMessage()));
            }
        } else {
            bundle = setBundleResult(RESULT_CODE_ERROR, "EthernetCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return bundle;
    }

    /**
     *
     * @param name {@link String} interface name
     * @return {@link Bundle}  the service's result, or on failure
     *                      errorCode: see {@link #RESULT_CODE_SUCCESS} {@link #RESULT_CODE_ERROR}
     *                      errorMsg:
     */
    public Bundle getProperty(String name) {
        Log.i(TAG, "EthernetCtrlAidl, getProperty(), interface:" + name);
        Bundle bundle = new Bundle();

        if (TextUtils.isEmpty(name)) {
            bundle = setBundleResult(RESULT_CODE_ERROR, "EthernetCtrlAidl, getProperty failed: name cannot be empty.");
            return bundle;
        }

        tryToBindService();
        final long ticket = mServiceHandler.getTicket();

        if (EthernetCtrlAidl != null) {
            try {
                // Unlike setProperty, this returns the service's Bundle as is, so callers see
                // every key it sets.
                bundle = EthernetCtrlAidl.getProperty(name);
            } catch (Exception e) {
                e.printStackTrace();
                bundle = setBundleResult(RESULT_CODE_ERROR, String.format("EthernetCtrlAidl.getProperty exception: %s", e.getMessage()));
            }
        } else {
            bundle = setBundleResult(RESULT_CODE_ERROR, "EthernetCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return bundle;
    }

    /**
     *
     * @return {@link Bundle}  the service's result, or on failure
     *                      errorCode: see {@link #RESULT_CODE_SUCCESS} {@link #RESULT_CODE_ERROR}
     *                      errorMsg:
     */
    public Bundle getAvailableInterfaces() {
        Bundle bundle;

        tryToBindService();
        final long ticket = mServiceHandler.getTicket();

        if (EthernetCtrlAidl != null) {
            try {
                // There is no name to validate, and the service Bundle is passed through
                // unchanged.
                bundle = EthernetCtrlAidl.getAvailableInterfaces();
            } catch (Exception e) {
                e.printStackTrace();
                bundle = setBundleResult(RESULT_CODE_ERROR, String.format("EthernetCtrlAidl.getAvailableInterfaces exception: %s", e.getMessage()));
            }
        } else {
            bundle = setBundleResult(RESULT_CODE_ERROR, "EthernetCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return bundle;
    }

}
