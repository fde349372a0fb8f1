package com.drametix.api.battery;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.drametix.api.util.ServiceHandler;
import com.drametix.dmservice.IBatteryCtrlAidl;

/**
 * <p>Battery Ctrl SDK</p>
 *
 * <p>Operation Results<p></br>
 * The BatteryCtrl Class operation results will always return a Bundle,</br>
 * the content will contain the key-value pairs BUNDLE_ERROR_CODE,BUNDLE_ERROR_MSG,</br>
 * the final operation result will be check BUNDLE_ERROR_CODE value is equal to RESULT_CODE_SUCCESS.</br>
 * If the operation is successful, the values returned by the service are added to the Bundle.</br>
 * If the BUNDLE_ERROR_CODE is error, please refer to the error message for BUNDLE_ERROR_MSG.
 */
public class BatteryCtrl {

    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_ERROR = 1;

    /**
     * Same key strings as AudioCtrl, so results from both classes can be read the same way.
     */
    private final String BUNDLE_ERROR_CODE = "errorCode";
    private final String BUNDLE_ERROR_MSG = "errorMsg";

    /**
     * Same service package as AudioCtrl, but bound through a different action.
     */
    private final String PKG_API_SERVICE = "com.drametix.dmservice";
    private final String ACTION_BIND_SERVICE = "com.drametix.dmservice.action.battery";

    private final String TAG = "BatteryCtrl";


    //===========================================================================================
    private static IBatteryCtrlAidl iBatteryCtrlAidl;
    /**
     * The binder and the check flag are static and shared. mServiceHandler is an instance field,
     * so each BatteryCtrl builds its own handler.
     */
    private static int mServiceChecked = -1;
    private final Context mContext;
    ServiceHandler mServiceHandler;

    /**
     * Keeps only the application context. The package scan runs only while mServiceChecked is
     * still -1.
     */
    public BatteryCtrl(Context context) {

        //create context
        mContext = context.getApplicationContext();

        //create service handler
        if (mServiceHandler == null) {
            mServiceHandler = new ServiceHandler(mContext, PKG_API_SERVICE, ACTION_BIND_SERVICE, createServiceConnectionCallback());
        }

        if (mServiceChecked == -1) {
            checkService();
        }
    }

    private Bundle setBundleResult(int errorCode, String message) {
        Bundle oBundle = new Bundle();
        oBundle.putInt(BUNDLE_ERROR_CODE, errorCode);
        oBundle.putString(BUNDLE_ERROR_MSG, message);
        return oBundle;
    }

    /**
     * At most one scan per process, because mServiceChecked is static. The result is only logged
     * and stored.
     */
    private void checkService() {

        if(mServiceChecked != -1 )
            return;

        boolean find = false;
        for (ApplicationInfo app : mContext.getPackageManager().getInstalledApplications(0))
            if (app.packageName.equals(PKG_API_SERVICE)) {
                find = true;
                break;
            }


        if (find) {
            Log.i(TAG,"BatteryCtrl, package " + PKG_API_SERVICE + " is found.");
            mServiceChecked = 1;
        } else {
            Log.e(TAG,"BatteryCtrl, package " + PKG_API_SERVICE + " is not found");
            mServiceChecked = 0;
        }

    }



    /**
     * The callbacks assign the shared static binder. Disconnect and binding death clear it, so
     * execAidl reports "BatteryCtrl is null." until a reconnect.
     */
    private ServiceHandler.ServiceConnectionCallback createServiceConnectionCallback() {
        return new ServiceHandler.ServiceConnectionCallback() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(TAG, String.format(TAG + ", Service %s is connected", name.getShortClassName()));
                iBatteryCtrlAidl = IBatteryCtrlAidl.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(TAG, String.format(TAG + ", Service %s is disconnected", name.getShortClassName()));
                iBatteryCtrlAidl = null;
            }

            @Override
            public void onBindingDied(ComponentName name) {
                iBatteryCtrlAidl = null;
            }
        };
    }


    /**
     * Threads without a looper pass. Only the main looper throws.
     */
    private void ensureNotOnMainThread(Context context) throws IllegalStateException {
        Looper looper = Looper.myLooper();
        if (looper != null && looper == context.getMainLooper()) {
            throw new IllegalStateException("calling this from your main thread can lead to deadlock");
        }
    }

    /**
     * Returns false on the main thread without binding. Callers ignore this and use the cached
     * binder.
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
     * Dispatches a getter by its method name. The string must match a case label exactly,
     * including case.
     */
    private Bundle execAidl(String command) {

        Bundle result;
        // Null or "" is rejected before binding, so no ticket is taken.
        if (TextUtils.isEmpty(command)) {
            result = setBundleResult(RESULT_CODE_ERROR, TAG + ", execAidl failed: command cannot be empty.");
            return result;
        } else {
            tryToBindService();
            // Released below on every path after this point, since exceptions are caught and
            // turned into a result.
            long ticket = mServiceHandler.getTicket();

            if (iBatteryCtrlAidl != null) {
                try {

                    Bundle aidlBundle=null;
                    // An unmatched name leaves aidlBundle null. The getInt call below then throws
                    // NullPointerException, which the catch reports as "BatteryCtrl.<command>
                    // exception: ...".
                    switch (command){
                        case "getChargingStatus": aidlBundle = iBatteryCtrlAidl.getChargingStatus(); break;
                        case "getCycleCount": aidlBundle = iBatteryCtrlAidl.getCycleCount(); break;
                        case "getDateOfManufacture": aidlBundle = iBatteryCtrlAidl.getDateOfManufacture(); break;
                        case "getBatteryLevel": aidlBundle = iBatteryCtrlAidl.getBatteryLevel(); break;
                        case "getPluggedInStatus": aidlBundle = iBatteryCtrlAidl.getPluggedInStatus(); break;
                        case "getSerialNumber": aidlBundle = iBatteryCtrlAidl.getSerialNumber(); break;
                        case "getStateOfHealth": aidlBundle = iBatteryCtrlAidl.getStateOfHealth(); break;
                        case "getTechnology": aidlBundle = iBatteryCtrlAidl.getTechnology(); break;
                        case "getTemperature": aidlBundle = iBatteryCtrlAidl.getTemperature(); break;
                        case "getVoltage": aidlBundle = iBatteryCtrlAidl.getVoltage(); break;
                        case "getCurrent": aidlBundle = iBatteryCtrlAidl.getCurrent(); break;
                        case "getBackupBatteryVoltage": aidlBundle = iBatteryCtrlAidl.getBackupBatteryVoltage(); break;
                        case "getBackupBatteryChargingStatus": aidlBundle = iBatteryCtrlAidl.getBackupBatteryChargingStatus(); break;
                    }

                    // A missing errorCode key reads as 0, which equals RESULT_CODE_SUCCESS.
                    result = setBundleResult(aidlBundle.getInt(BUNDLE_ERROR_CODE), aidlBundle.getString(BUNDLE_ERROR_MSG));
                    // putAll runs after the error fields are set, so all service values are kept.
                    // The service's own errorCode and errorMsg overwrite the copies with the same
                    // values.
                    result.putAll(aidlBundle);

                } catch (Exception e) {
                    e.printStackTrace();
                    result = setBundleResult(RESULT_CODE_ERROR, String.format(TAG+   "."+command+" exception: %s", e.getMessage()));
                }

            } else {
                // The message is TAG + " is null.", which reads "BatteryCtrl is null."
                result = setBundleResult(RESULT_CODE_ERROR, TAG + " is null.");
            }

            mServiceHandler.releaseTicket(ticket);

            return result;
        }

    }


    /**
     * <p>The getChargingStatus method returns the current battery charge status.</p>
     *
     * @return Bundle
     * - The BUNDLE_ERROR_CODE is RESULT_CODE_SUCCESS or RESULT_CODE_ERROR
     * - The BUNDLE_ERROR_MSG is the RESULT_CODE_ERROR reason.
     */
    public Bundle getChargingStatus() {
        return execAidl("getChargingStatus");
    }

    /**
     * <p>The getCycleCount method returns the charging cycle count of the battery.</p>
     *
     * @return Bundle
     * - The BUNDLE_ERROR_CODE is RESULT_CODE_SUCCESS or RESULT_CODE_ERROR
     * - The BUNDLE_ERROR_MSG is the RESULT_CODE_ERROR reason.
     */
    public Bundle getCycleCount() {
        return execAidl("getCycleCount");
    }

    /**
     * <p>The getDateOfManufacture method returns the battery production date.</p>
     *
     * @return Bundle
     * - The BUNDLE_ERROR_CODE is RESULT_CODE_SUCCESS or RESULT_CODE_ERROR
     * - The BUNDLE_ERROR_MSG is the RESULT_CODE_ERROR reason.
     */
    public Bundle getDateOfManufacture() {
        return execAidl("getDateOfManufacture");
    }

    /**
     * <p>The getBatteryLevel method returns the current battery charge level information.</p>
     *
     * @return Bundle
     * - The BUNDLE_ERROR_CODE is RESULT_CODE_SUCCESS or RESULT_CODE_ERROR
     * - The BUNDLE_ERROR_MSG is the RESULT_CODE_ERROR reason.
     */
    public Bundle getBatteryLevel() {
        return execAidl("getBatteryLevel");
    }

    /**
     * <p>The getPluggedInStatus method returns the plugged-in status of battery.</p>
     *
     * @return Bundle
     * - The BUNDLE_ERROR_CODE is RESULT_CODE_SUCCESS or RESULT_CODE_ERROR
     * - The BUNDLE_ERROR_MSG is the RESULT_CODE_ERROR reason.
     */
    public Bundle getPluggedInStatus() {
        return execAidl("getPluggedInStatus");
    }

    /**
     * <p>The getSerialNumber method returns the battery Serial Number.</p>
     *
     * @return Bundle
     * - The BUNDLE_ERROR_CODE is RESULT_CODE_SUCCESS or RESULT_CODE_ERROR
     * - The BUNDLE_ERROR_MSG is the RESULT_CODE_ERROR reason.
     */
    public Bundle getSerialNumber() {
        return execAidl("getSerialNumber");
    }

    /**
     * <p>The getStateOfHealth method returns the current battery health status.</p>
     *
     * @return Bundle
     * - The BUNDLE_ERROR_CODE is RESULT_CODE_SUCCESS or RESULT_CODE_ERROR
     * - The BUNDLE_ERROR_MSG is the RESULT_CODE_ERROR reason.
     */
    public Bundle getStateOfHealth() {
        return execAidl("getStateOfHealth");
    }

    /**
     * <p>The getTechnology method returns the type of battery.</p>
     *
     * @return Bundle
     * - The BUNDLE_ERROR_CODE is RESULT_CODE_SUCCESS or RESULT_CODE_ERROR
     * - The BUNDLE_ERROR_MSG is the RESULT_CODE_ERROR reason.
     */
    public Bundle getTechnology() {
        return execAidl("getTechnology");
    }

    /**
     * <p>The getTemperature method returns the battery temperature if available.</p>
     *
     * @return Bundle
     * - The BUNDLE_ERROR_CODE is RESULT_CODE_SUCCESS or RESULT_CODE_ERROR
     * - The BUNDLE_ERROR_MSG is the RESULT_CODE_ERROR reason.
     */
    public Bundle getTemperature() {
        return execAidl("getTemperature");
    }

    /**
     * <p>The getVoltage method returns the current battery voltage if available.</p>
     *
     * @return Bundle
     * - The BUNDLE_ERROR_CODE is RESULT_CODE_SUCCESS or RESULT_CODE_ERROR
     * - The BUNDLE_ERROR_MSG is the RESULT_CODE_ERROR reason.
     */
    public Bundle getVoltage() {
        return execAidl("getVoltage");
    }

    /**
     * <p>The getCurrent method returns the current battery current if available.</p>
     *
     * @return Bundle
     * - The BUNDLE_ERROR_CODE is RESULT_CODE_SUCCESS or RESULT_CODE_ERROR
     * - The BUNDLE_ERROR_MSG is the RESULT_CODE_ERROR reason.
     */
    public Bundle getCurrent() {
        return execAidl("getCurrent");
    }

    /**
     * <p>The getBackupBatteryVoltage method returns the current backup battery voltage if available.</p>
     *
     * @return Bundle
     * - The BUNDLE_ERROR_CODE is RESULT_CODE_SUCCESS or RESULT_CODE_ERROR
     * - The BUNDLE_ERROR_MSG is the RESULT_CODE_ERROR reason.
     */
    public Bundle getBackupBatteryVoltage() {
        return execAidl("getBackupBatteryVoltage");
    }

    /**
     * <p>The getBackupBatteryChargingStatus method returns the current backup battery charging status if available.</p>
     *
     * @return Bundle
     * - The BUNDLE_ERROR_CODE is RESULT_CODE_SUCCESS or RESULT_CODE_ERROR
     * - The BUNDLE_ERROR_MSG is the RESULT_CODE_ERROR reason.
     */
    public Bundle getBackupBatteryChargingStatus() {
        return execAidl("getBackupBatteryChargingStatus");
    }

    /**
     * <p>Set the battery charging limit.</p>
     *
     * @param capacity the charging limit.
     *
     * @return Bundle
     * - The BUNDLE_ERROR_CODE is RESULT_CODE_SUCCESS or RESULT_CODE_ERROR
     * - The BUNDLE_ERROR_MSG is the RESULT_CODE_ERROR reason.
     */
    public Bundle setChargingLimit(int capacity) {

        Bundle result;
        tryToBindService();
        // Uses getImmortalTicket rather than getTicket. It is still released below.
        long ticket = mServiceHandler.getImmortalTicket();

        try {
            // The service bundle is returned as is, not rebuilt, and capacity is passed without
            // any range check. If the binder is null, this throws NullPointerException, which the
            // catch turns into RESULT_CODE_ERROR.
            result = iBatteryCtrlAidl.setChargingLimit(capacity);
        } catch (Exception e) {
            e.printStackTrace();
            // The message is only e.getMessage(), which can be null, with no prefix naming the
            // call.
            result = setBundleResult(RESULT_CODE_ERROR, e.getMessage());
        }

        mServiceHandler.releaseTicket(ticket);

        return result;
    }
}
