/*
 * Forwards Bluetooth queries and settings changes to the com.drametix.dmservice package through an
 * AIDL binder and hands each answer back as a Bundle. The constructor creates one shared
 * ServiceHandler and checks once whether that package is installed. A connection callback stores
 * the binder in a static field that every instance reads. Each public method follows the same
 * order: try to bind, take a ticket, call the binder or report that it is null, merge the
 * service's Bundle into the result, then release the ticket.
 */
package com.drametix.api.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.drametix.api.util.ServiceHandler;
import com.drametix.dmservice.IBluetoothCtrlAidl;

/**
 * Entry point for Bluetooth calls that are forwarded to the com.drametix.dmservice package over
 * AIDL. Every public call returns a Bundle carrying errorCode (0 success, 1 error) and errorMsg,
 * plus whatever keys the service returned.
 */
public class BluetoothCtrl {
    /**
     * Key under which the service's Bundle carries the MAC string; getMacAddress also copies that
     * value to "BluetoothMacAddress".
     */
    public static final String RESULT_KEY_BT_MAC = "getBluetoothMacAddress";
    public static final int RESULT_CODE_ERROR = 1;
    public static final int RESULT_CODE_SUCCESS = 0;
    public static final String BUNDLE_ERROR_CODE = "errorCode";
    public static final String BUNDLE_ERROR_MSG = "errorMsg";
    /**
     * This package name and the bind action below are handed to ServiceHandler to find and bind
     * the service.
     */
    private static final String PKG_API_SERVICE = "com.drametix.dmservice";
    private static final String ACTION_BIND_SERVICE = "com.drametix.dmservice.action.bluetooth";
    private static final String TAG = "DrametixSDK";
    /**
     * Holds the instance cached by getInstance; the constructor itself stays public, so other
     * instances can still be made.
     */
    private static BluetoothCtrl mInstance = null;
    /**
     * Static so that the value written by the connection callback is visible to every instance; it
     * is null until a connection arrives and again after a disconnect or a dead binding.
     */
    private static IBluetoothCtrlAidl mBluetoothCtrlAidl = null;
    /**
     * Has three states: -1 means not yet checked, 0 means the package is missing and 1 means it is
     * installed.
     */
    private static int mServiceChecked = -1;
    /**
     * Static and created only by the first constructor, so later instances reuse the first handler
     * together with its callback and context.
     */
    private static ServiceHandler mServiceHandler = null;
    private Context mContext = null;

    public BluetoothCtrl(Context context) {
        // Keeps the application context rather than the caller's context, so the shared handler
        // does not hold on to an activity.
        mContext = context.getApplicationContext();
        if (mServiceHandler == null)
            mServiceHandler = new ServiceHandler(mContext, PKG_API_SERVICE, ACTION_BIND_SERVICE, createServiceConnectionCallback());
        if (mServiceChecked == -1)
            checkServiceIsInstalled();
    }

    /**
     * Only the context from the first call is used; every later call returns the cached instance
     * and ignores its argument.
     */
    public static BluetoothCtrl getInstance(Context context) {
        if (mInstance == null)
            mInstance = new BluetoothCtrl(context);
        return mInstance;
    }

    /**
     * Walks the installed applications and compares package names; the result is stored in a
     * static field, so the scan runs at most once per process.
     */
    private void checkServiceIsInstalled() {
        if (mServiceChecked != -1)
            return;
        // Check if service is installed or not.
        final PackageManager pm = mContext.getPackageManager();
        boolean isInstalled = false;
        // Flags value 0 asks the PackageManager for basic application info only.
        for (ApplicationInfo packageInfo : pm.getInstalledApplications(0)) {
            if (packageInfo.packageName.equals(PKG_API_SERVICE)) {
                isInstalled = true;
                break;
            }
        }

        if (isInstalled) {
            Log.i(TAG, "BluetoothCtrl, package " + PKG_API_SERVICE + " is found.");
            mServiceChecked = 1;
        } else {
            Log.e(TAG, "BluetoothCtrl, package " + PKG_API_SERVICE + " is not found");
            mServiceChecked = 0;
        }
    }

    /**
     * @param errorCode
     * @param errorMsg
     * @return Bundle
     */
    private Bundle setBundleResult(int errorCode, String errorMsg) {
        // These literal keys equal BUNDLE_ERROR_CODE and BUNDLE_ERROR_MSG, which the public
        // methods use when reading the service's results.
        Bundle bundleResult = new Bundle();
        bundleResult.putInt("errorCode", errorCode);
        bundleResult.putString("errorMsg", errorMsg);
        return bundleResult;
    }

    /**
     * @param bundle
     * @param errorCode
     * @param errorMsg
     * @return Bundle
     */
    private Bundle setBundleResult(Bundle bundle, int errorCode, String errorMsg) {
        // Writes into the given Bundle and returns that same object, replacing any existing
        // errorCode and errorMsg.
        bundle.putInt("errorCode", errorCode);
        bundle.putString("errorMsg", errorMsg);
        return bundle;
    }

    /**
     * Looper.myLooper() returns null on a plain worker thread, so such a thread passes; only a
     * thread whose looper is the main looper throws.
     */
    private void ensureNotOnMainThread(Context context) throws IllegalStateException {
        Looper looper = Looper.myLooper();
        if (looper != null) {
            if (looper == context.getMainLooper()) {
                throw new IllegalStateException(
                        "calling this from your main thread can lead to deadlock");
            }
        }
    }

    /**
     * On the main thread it returns false without binding. Callers ignore the return value, so the
     * call still goes on with whatever the binder field holds.
     */
    private boolean tryToBindService() {
        try {
            ensureNotOnMainThread(mContext);
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
            return false;
        }
        return mServiceHandler.bindService();
    }

    /**
     * @return ServiceConnectionCallback
     */
    private ServiceHandler.ServiceConnectionCallback createServiceConnectionCallback() {
        ServiceHandler.ServiceConnectionCallback serviceConnection = new ServiceHandler.ServiceConnectionCallback() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(TAG, String.format("BluetoothCtrl, Service %s is connected", name.getShortClassName()));
                // Stub.asInterface turns the raw IBinder into the typed AIDL proxy used by every
                // public method.
                mBluetoothCtrlAidl = IBluetoothCtrlAidl.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(TAG, String.format("BluetoothCtrl, Service %s is disconnected", name.getShortClassName()));
                mBluetoothCtrlAidl = null;
            }

            @Override
            public void onBindingDied(ComponentName name) {
                // Clears the binder just as a disconnect does, so later calls take the null branch
                // instead of calling a dead binder.
                mBluetoothCtrlAidl = null;
            }
        };
        return serviceConnection;

    }

    /**
     * @return Bundle
     */
    public Bundle getMacAddress() {
        tryToBindService();
        // The ticket is released after the if/else on every path, because both the binder call and
        // the result handling are inside a try that catches Exception.
        long ticket = mServiceHandler.getTicket();
        Bundle bundleResult;
        Log.i(TAG, String.format("BluetoothCtrl, getMacAddress()"));
        if (mBluetoothCtrlAidl != null) {
            try {
                Bundle input = mBluetoothCtrlAidl.getBluetoothMacAddress();
                bundleResult = setBundleResult(RESULT_CODE_SUCCESS, "Get MAC success");
                // putAll runs after the success values are set, so errorCode or errorMsg keys in
                // the service's Bundle overwrite them. For example, a returned errorCode of 1
                // turns this "success" result into an error.
                bundleResult.putAll(input);
                // Falls back to "" when the service's Bundle lacks the key, so
                // "BluetoothMacAddress" is always a non-null string on this path.
                String macAddresses = input.getString(BluetoothCtrl.RESULT_KEY_BT_MAC, "");
                bundleResult.putString("BluetoothMacAddress", macAddresses);
            } catch (Exception ex) {
                ex.printStackTrace();
                bundleResult = setBundleResult(BluetoothCtrl.RESULT_CODE_ERROR,
                        String.format("BluetoothCtrlAidl.getMacAddress exception: %s", ex.getMessage()));
            }
        } else {
            bundleResult = setBundleResult(BluetoothCtrl.RESULT_CODE_ERROR, "BluetoothCtrlAidl is null");
        }

        mServiceHandler.releaseTicket(ticket);

        return bundleResult;
    }

    /**
     * @return Bundle
     */
    public Bundle getBluetoothConnectStatus() {
        tryToBindService();
        long ticket = mServiceHandler.getTicket();
        Bundle bundleResult;

        if (mBluetoothCtrlAidl != null) {
            try {
                Bundle input = mBluetoothCtrlAidl.getBluetoothConnectStatus();
                // getInt returns 0 when the key is missing, and 0 equals RESULT_CODE_SUCCESS, so a
                // service Bundle without errorCode reads as success; a missing errorMsg becomes
                // null. The putAll below then copies the same keys again, so the result mirrors
                // the service's Bundle.
                bundleResult = setBundleResult(input.getInt(BUNDLE_ERROR_CODE), input.getString(BUNDLE_ERROR_MSG));
                bundleResult.putAll(input);
            } catch (Exception ex) {
                ex.printStackTrace();
                bundleResult = setBundleResult(BluetoothCtrl.RESULT_CODE_ERROR,
                        String.format("BluetoothCtrlAidl.getBluetoothConnectStatus exception: %s", ex.getMessage()));
            }
        } else {
            // Unlike the other methods, this null-binder case reports "DrametixSDK is null." as
            // its message.
            bundleResult = setBundleResult(RESULT_CODE_ERROR, "DrametixSDK is null.");
        }

        mServiceHandler.releaseTicket(ticket);

        return bundleResult;
    }

    /**
     * @return Bundle
     */
    public Bundle getBluetoothVersion() {
        tryToBindService();
        long ticket = mServiceHandler.getTicket();
        Bundle bundleResult;

        if (mBluetoothCtrlAidl != null) {
            try {
                Bundle input = mBluetoothCtrlAidl.getBluetoothVersion();
                // The code and message come from the service, as in getBluetoothConnectStatus, so
                // success or failure is decided by the service's own errorCode.
                bundleResult = setBundleResult(input.getInt(BUNDLE_ERROR_CODE), input.getString(BUNDLE_ERROR_MSG));
                bundleResult.putAll(input);
            } catch (Exception ex) {
                ex.printStackTrace();
                bundleResult = setBundleResult(BluetoothCtrl.RESULT_CODE_ERROR,
                        String.format("BluetoothCtrlAidl.getBluetoothVersion exception: %s", ex.getMessage()));
            }
        } else {
            bundleResult = setBundleResult(RESULT_CODE_ERROR, "BluetoothCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);

        return bundleResult;
    }

    /**
     * @return Bundle
     */
    public Bundle getActiveBluetoothProfile() {
        tryToBindService();
        long ticket = mServiceHandler.getTicket();
        Bundle bundleResult;

        if (mBluetoothCtrlAidl != null) {
            try {
                Bundle input = mBluetoothCtrlAidl.getActiveBluetoothProfile();
                // If an exception occurs here, the caller gets only errorCode and errorMsg. None
                // of the service's other keys are returned.
                bundleResult = setBundleResult(input.getInt(BUNDLE_ERROR_CODE), input.getString(BUNDLE_ERROR_MSG));
                bundleResult.putAll(input);
            } catch (Exception ex) {
                ex.printStackTrace();
                bundleResult = setBundleResult(BluetoothCtrl.RESULT_CODE_ERROR,
                        String.format("BluetoothCtrlAidl.getActiveBluetoothProfile exception: %s", ex.getMessage()));
            }
        } else {
            bundleResult = setBundleResult(RESULT_CODE_ERROR, "BluetoothCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);

        return bundleResult;
    }

    /**
     * @param enabled
     * @return Bundle
     */
    public Bundle enableBluetooth(boolean enabled) {
        tryToBindService();
        long ticket = mServiceHandler.getTicket();
        Bundle bundleResult;
        if (mBluetoothCtrlAidl != null) {
            try {
                // The flag is forwarded unchanged, so the same method both turns Bluetooth on and
                // off.
                Bundle input = mBluetoothCtrlAidl.enableBluetooth(enabled);
                bundleResult = setBundleResult(input.getInt(BUNDLE_ERROR_CODE), input.getString(BUNDLE_ERROR_MSG));
                bundleResult.putAll(input);
            } catch (Exception ex) {
                ex.printStackTrace();
                bundleResult = setBundleResult(BluetoothCtrl.RESULT_CODE_ERROR,
                        String.format("BluetoothCtrlAidl.enableBluetooth exception: %s", ex.getMessage()));
            }
        } else {
            bundleResult = setBundleResult(RESULT_CODE_ERROR, "BluetoothCtrlAidl is null.");
        }
        mServiceHandler.releaseTicket(ticket);
        return bundleResult;
    }

    /**
     * @param mode
     * @return Bundle
     */
    public Bundle setScanMode(int mode) {
        // Checks the mode locally before any binding or ticket. For example, a mode of 99 returns
        // "Invalid mode" at once without contacting the service; only the three BluetoothAdapter
        // scan-mode constants pass.
        if (mode != BluetoothAdapter.SCAN_MODE_CONNECTABLE &&
                mode != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE &&
                mode != BluetoothAdapter.SCAN_MODE_NONE)
            return setBundleResult(BluetoothCtrl.RESULT_CODE_ERROR, "Invalid mode");
        Bundle bundleResult;
        tryToBindService();
        long ticket = mServiceHandler.getTicket();
        if (mBluetoothCtrlAidl != null) {
            try {
                Bundle input = mBluetoothCtrlAidl.setScanMode(mode);
                bundleResult = setBundleResult(input.getInt(BUNDLE_ERROR_CODE), input.getString(BUNDLE_ERROR_MSG));
                bundleResult.putAll(input);
            } catch (Exception ex) {
                ex.printStackTrace();
                bundleResult = setBundleResult(BluetoothCtrl.RESULT_CODE_ERROR,
                        String.format("BluetoothCtrlAidl.setScanMode exception: %s", ex.getMessage()));
            }
        } else {
            bundleResult = setBundleResult(BluetoothCtrl.RESULT_CODE_ERROR, "BluetoothCtrlAidl is null.");
        }
        mServiceHandler.releaseTicket(ticket);

        return bundleResult;
    }

    /**
     * @param name
     * @return Bundle
     */
    public Bundle setBluetoothName(String name) {
        tryToBindService();
        long ticket = mServiceHandler.getTicket();
        Bundle bundleResult;
        if (mBluetoothCtrlAidl != null) {
            try {
                // The name is forwarded as given, with no local check like the one in setScanMode.
                Bundle input = mBluetoothCtrlAidl.setBluetoothName(name);
                bundleResult = setBundleResult(input.getInt(BUNDLE_ERROR_CODE), input.getString(BUNDLE_ERROR_MSG));
                bundleResult.putAll(input);
            } catch (Exception ex) {
                ex.printStackTrace();
                bundleResult = setBundleResult(BluetoothCtrl.RESULT_CODE_ERROR,
                        String.format("BluetoothCtrlAidl.setBluetoothName exception: %s", ex.getMessage()));
            }
        } else {
            bundleResult = setBundleResult(BluetoothCtrl.RESULT_CODE_ERROR, "BluetoothCtrlAidl is null.");
        }
        mServiceHandler.releaseTicket(ticket);
        return bundleResult;
    }
}
