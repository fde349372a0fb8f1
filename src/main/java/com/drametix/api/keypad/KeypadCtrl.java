/*
 * Gives an app a blocking client for keypad settings (sound, vibration, backlight, mode, function
 * and alpha keys) held by a service in another installed package and reached through an AIDL
 * proxy. The constructor stores the application context, creates one shared ServiceHandler whose
 * callback stores or clears the proxy, and checks once whether the service package is installed.
 * Each public getter and setter follows the same order: try to bind, take a ticket, call the
 * proxy, return the ticket, return a Bundle. Failures never reach the caller as exceptions; they
 * come back as Bundles carrying RESULT_CODE_ERROR and a message. All state is static, so every
 * instance shares one connection and one proxy.
 */
package com.drametix.api.keypad;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.drametix.api.util.ServiceHandler;
import com.drametix.dmservice.IKeypadCtrlAidl;

import java.util.List;

/**
 * Drametix Keypad Control
 */
public class KeypadCtrl {
    private static final String TAG = "DrametixSDK";
    /**
     * Package that must be installed for the service to exist; it is also passed to ServiceHandler
     * as the bind target.
     */
    private static final String PKG_API_SERVICE = "com.drametix.dmservice";
    /**
     * Intent action handed to ServiceHandler to select the keypad control service inside that
     * package.
     */
    private static final String ACTION_BIND_SERVICE = "com.drametix.dmservice.action.keypadctrl";
    /**
     * Static, so it outlives any single instance; the constructor stores the application context
     * here rather than the caller's context.
     */
    private static Context mContext;
    /**
     * Created by the first constructor call only; later instances reuse it, so every KeypadCtrl
     * shares one binding and one ticket source.
     */
    private static ServiceHandler mServiceHandler;
    /**
     * Written only by the connection callback: set on connect, cleared on disconnect or binding
     * death. Each public method copies it to a local before use.
     */
    private static IKeypadCtrlAidl KeypadCtrlAidl;
    /**
     * Three states: -1 means not yet checked, 1 means the service package was found, 0 means it
     * was not. Once it leaves -1 the package scan is never repeated.
     */
    private static int mServiceChecked = -1;

    /**
     * Status code indicates successful operation.
     */
    public static final int RESULT_CODE_SUCCESS = 0;

    /**
     * Status code indicates failure operation.
     */
    public static final int RESULT_CODE_ERROR = 1;

    /**
     * The key name of error code in bundle result of functions
     */
    public static final String BUNDLE_ERROR_CODE = "errorCode";

    /**
     * The key name of error message in bundle result of functions
     */
    public static final String BUNDLE_ERROR_MSG = "errorMsg";

    /**
     * Assumes a non-null context; a null one throws NullPointerException on the next line before
     * any state is changed.
     */
    public KeypadCtrl(Context context) {
        mContext = context.getApplicationContext();
        // Runs once per process; a second instance skips this, so its own context is never given
        // to a new ServiceHandler.
        if (mServiceHandler == null)
            mServiceHandler = new ServiceHandler(mContext,
                        PKG_API_SERVICE,
                        ACTION_BIND_SERVICE,
                        createServiceConnectionCallback());

        // With two instances, the second sees 0 or 1 here and skips the package scan.
        if (mServiceChecked == -1) {
            checkKeypadCtrlService();
        }
    }

    /**
     * Scans the installed applications for the service package and records the outcome in
     * mServiceChecked. Logging the result is its only other effect.
     */
    private void checkKeypadCtrlService() {
        // Repeats the constructor's guard so the method stays a no-op if it is ever called again
        // after the first check.
        if (mServiceChecked != -1) {
            return;
        }

        // check whether package exist or not.
        PackageManager pkgMgr = mContext.getPackageManager();
        // Flags of 0 request no extra metadata; only the package names in the returned list are
        // read.
        List<ApplicationInfo> listAllAppInfo = pkgMgr.getInstalledApplications(0);

        boolean isPkgApiServiceExists = false;
        // Linear scan that stops at the first match; a matching package name counts once, since
        // the loop breaks.
        for (ApplicationInfo appInfo : listAllAppInfo) {
            if (appInfo.packageName.equals(PKG_API_SERVICE)) {
                isPkgApiServiceExists = true;
                break;
            }
        }
        // Only logs and records the outcome; nothing here stops later calls when the package is
        // missing, which then report the null-proxy error.
        if (isPkgApiServiceExists) {
            Log.i(TAG, "KeypadCtrl, package " + PKG_API_SERVICE + " is found.");
            mServiceChecked = 1;
        } else {
            Log.e(TAG, "KeypadCtrl, package " + PKG_API_SERVICE + " is not found");
            mServiceChecked = 0;
        }
    }

    /**
     * Builds the error Bundle each public method returns on failure. For example,
     * setBundleResult(RESULT_CODE_ERROR, "KeypadCtrlAidl is null.") yields errorCode=1 and
     * errorMsg="KeypadCtrlAidl is null.".
     */
    private Bundle setBundleResult(int code, String msg) {
        Bundle result = new Bundle();
        result.putInt(BUNDLE_ERROR_CODE, code);
        result.putString(BUNDLE_ERROR_MSG, msg);
        return result;
    }

    /**
     * Creates the callback that ServiceHandler invokes on connection events; its only job is to
     * keep the static proxy field current.
     */
    private ServiceHandler.ServiceConnectionCallback createServiceConnectionCallback(){
        return new ServiceHandler.ServiceConnectionCallback() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // getShortClassName may return the class name with a leading dot when the class
                // lives in the package's own namespace.
                Log.i(TAG, String.format("KeypadCtrl, Service %s is connected", name.getShortClassName()));
                // Wraps the raw binder in the generated AIDL proxy; from here on public calls take
                // the non-null branch.
                KeypadCtrlAidl = IKeypadCtrlAidl.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(TAG, String.format("KeypadCtrl, Service %s is disconnected", name.getShortClassName()));
                // Clearing the proxy makes later calls return the null-proxy error Bundle instead
                // of calling a dead binder.
                KeypadCtrlAidl = null;
            }

            @Override
            public void onBindingDied(ComponentName name) {
                // Handled like a disconnect, but without a log line.
                KeypadCtrlAidl = null;
            }
        };
    }

    /**
     * Throws if the current thread's looper is the main looper. A thread with no looper (myLooper
     * returns null), or a worker with its own looper, passes.
     */
    private void ensureNotOnMainThread(Context context) throws IllegalStateException {
        Looper looper = Looper.myLooper();
        // Both checks are needed: the null test lets plain worker threads through, and the
        // identity test matches the application's main looper only.
        if ((looper != null) && (looper == context.getMainLooper()))
            throw new IllegalStateException("calling this from your main thread can lead to deadlock");
    }

    /**
     * Returns false without binding when called on the main thread; otherwise returns whatever
     * ServiceHandler.bindService reports.
     */
    private boolean tryToBindService() {
        try {
            // The check throws rather than returning a flag, so the catch below turns a
            // main-thread call into a logged stack trace and a false return.
            ensureNotOnMainThread(mContext);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }

        // Reached only off the main thread, so any waiting inside bindService cannot hold up the
        // main looper.
        return mServiceHandler.bindService();
    }

    /**
     * Set Sound
     *
     * @param enable Enable/Disable sound for keypad button press
     * @return Execution result.
     */
    public Bundle setSound(boolean enable) {
        // The boolean result is not checked; the method carries on with whatever proxy the static
        // field holds, and a null proxy gives the error Bundle below.
        tryToBindService();
        // A ticket is taken before the call and returned near the end on every path, because all
        // exceptions from the proxy call are caught inside.
        long callerId = mServiceHandler.getTicket();

        Bundle result;
        Log.i(TAG, "KeypadCtrl, setSound(), enable=" + enable);
        // Reads the static field once, so a disconnect on another thread between the null check
        // and the call cannot turn into a NullPointerException here.
        IKeypadCtrlAidl aidl = KeypadCtrlAidl;
        if (aidl != null) {
            try {
                // On success the service's own Bundle goes back to the caller unchanged; its keys
                // come from the service, not from this class.
                result = aidl.setSound(enable);
                // A null reply from the service is reported as an error rather than returned as
                // null, so callers can always read errorCode.
                if (result == null)
                    result = setBundleResult(RESULT_CODE_ERROR, "KeypadCtrlAidl.setSound not executed.");
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, remote or not, becomes an error Bundle. If the exception has no
                // message, the text ends in "exception: null".
                result = setBundleResult(RESULT_CODE_ERROR, String.format("KeypadCtrlAidl.setSound exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "KeypadCtrlAidl is null.");
        }
        // Returns the ticket after the result is settled; this line runs whether the call
        // succeeded, returned null, threw, or was skipped for lack of a proxy.
        mServiceHandler.releaseTicket(callerId);
        return result;
    }

    /**
     * Get Sound
     *
     * @return Execution result, with the sound state on success.
     */
    public Bundle getSound() {
        // Same sequence as setSound; from a main thread the bind attempt is refused, and the call
        // works only if a proxy is already stored.
        tryToBindService();
        long callerId = mServiceHandler.getTicket();

        Bundle result;
        Log.i(TAG,"KeypadCtrl, getSound()");
        // Local copy guards against the callback clearing the shared field mid-call.
        IKeypadCtrlAidl aidl = KeypadCtrlAidl;
        if (aidl != null) {
            try {
                // The sound state arrives in the service's Bundle; the keys it uses are defined by
                // the service.
                result = aidl.getSound();
                if (result == null)
                    result = setBundleResult(RESULT_CODE_ERROR, "KeypadCtrlAidl.getSound not executed.");
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("KeypadCtrlAidl.getSound exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "KeypadCtrlAidl is null.");
        }
        mServiceHandler.releaseTicket(callerId);
        return result;
    }

    /**
     * Set Vibration
     *
     * @param enable Enable/Disable vibration for keypad button press
     * @return Execution result.
     */
    public Bundle setVibration(boolean enable) {
        // Binding is attempted on every call, so a proxy lost to disconnect can be restored by a
        // later call from a worker thread.
        tryToBindService();
        long callerId = mServiceHandler.getTicket();

        Bundle result;
        Log.i(TAG, "KeypadCtrl, setVibration(), enable=" + enable);
        // Snapshot of the shared proxy; every instance reads the same static field.
        IKeypadCtrlAidl aidl = KeypadCtrlAidl;
        if (aidl != null) {
            try {
                result = aidl.setVibration(enable);
                if (result == null)
                    result = setBundleResult(RESULT_CODE_ERROR, "KeypadCtrlAidl.setVibration not executed.");
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("KeypadCtrlAidl.setVibration exception: %s", e.getMessage()));
            }
        } else {
            // Reached when no connection callback has delivered a proxy yet, or after a disconnect
            // or binding death cleared it.
            result = setBundleResult(RESULT_CODE_ERROR, "KeypadCtrlAidl is null.");
        }
        mServiceHandler.releaseTicket(callerId);
        return result;
    }

    /**
     * GetVibration
     *
     * @return Execution result, with the vibration state on success.
     */
    public Bundle getVibration() {
        // Same bind, ticket, call, release order as the other accessors.
        tryToBindService();
        long callerId = mServiceHandler.getTicket();

        Bundle result;
        Log.i(TAG, "KeypadCtrl, getVibration()");
        IKeypadCtrlAidl aidl = KeypadCtrlAidl;
        if (aidl != null) {
            try {
                // Passes the service's Bundle straight through when it is non-null.
                result = aidl.getVibration();
                if (result == null)
                    result = setBundleResult(RESULT_CODE_ERROR, "KeypadCtrlAidl.getVibration not executed.");
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("KeypadCtrlAidl.getVibration exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "KeypadCtrlAidl is null.");
        }
        // Ticket release is not in a finally block; it relies on the catch above absorbing every
        // exception from the proxy call.
        mServiceHandler.releaseTicket(callerId);
        return result;
    }

    /**
     * Set Backlight
     *
     * @param enable Enable/Disable keypad backlight
     * @return Execution result.
     */
    public Bundle setBacklight(boolean enable) {
        // A main-thread caller gets a logged stack trace from the bind attempt, but the call below
        // still proceeds.
        tryToBindService();
        long callerId = mServiceHandler.getTicket();

        Bundle result;
        Log.i(TAG, "KeypadCtrl, setBacklight(), enable=" + enable);
        IKeypadCtrlAidl aidl = KeypadCtrlAidl;
        if (aidl != null) {
            try {
                // The enable flag goes to the service unchanged; no local state records the
                // requested backlight setting.
                result = aidl.setBacklight(enable);
                if (result == null)
                    result = setBundleResult(RESULT_CODE_ERROR, "KeypadCtrlAidl.setBacklight not executed.");
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("KeypadCtrlAidl.setBacklight exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "KeypadCtrlAidl is null.");
        }
        mServiceHandler.releaseTicket(callerId);
        return result;
    }

    /**
     * Get Backlight
     *
     * @return Execution result, with the backlight state on success.
     */
    public Bundle getBacklight() {
        // Reads the backlight state from the service only; nothing is cached between calls.
        tryToBindService();
        long callerId = mServiceHandler.getTicket();

        Bundle result;
        Log.i(TAG, "KeypadCtrl, getBacklight()");
        IKeypadCtrlAidl aidl = KeypadCtrlAidl;
        if (aidl != null) {
            try {
                result = aidl.getBacklight();
                if (result == null)
                    result = setBundleResult(RESULT_CODE_ERROR, "KeypadCtrlAidl.getBacklight not executed.");
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("KeypadCtrlAidl.getBacklight exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "KeypadCtrlAidl is null.");
        }
        // Released after the error-or-success Bundle is chosen.
        mServiceHandler.releaseTicket(callerId);
        return result;
    }

    /**
     * Set KeypadCtrl Mode
     *
     * @param mode The keypad mode to set
     * @return Execution result.
     */
    public Bundle setMode(int mode) {
        // Mode values are forwarded as given; no range check is made here, so the service decides
        // which values are valid.
        tryToBindService();
        long callerId = mServiceHandler.getTicket();

        Bundle result;
        Log.i(TAG, "KeypadCtrl, setMode(), mode=" + mode);
        IKeypadCtrlAidl aidl = KeypadCtrlAidl;
        if (aidl != null) {
            try {
                // A rejected value shows up as whatever Bundle the service returns, or as null,
                // which is turned into an error below.
                result = aidl.setMode(mode);
                if (result == null)
                    result = setBundleResult(RESULT_CODE_ERROR, "KeypadCtrlAidl.setMode not executed.");
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("KeypadCtrlAidl.setMode exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "KeypadCtrlAidl is null.");
        }
        mServiceHandler.releaseTicket(callerId);
        return result;
    }

    /**
     * Get KeypadCtrl Mode
     *
     * @return Execution result, with the current keypad mode on success.
     */
    public Bundle getMode() {
        // Same pattern; the current mode is whatever the service puts in its Bundle.
        tryToBindService();
        long callerId = mServiceHandler.getTicket();

        Bundle result;
        Log.i(TAG, "KeypadCtrl, getMode()");
        IKeypadCtrlAidl aidl = KeypadCtrlAidl;
        if (aidl != null) {
            try {
                result = aidl.getMode();
                if (result == null)
                    result = setBundleResult(RESULT_CODE_ERROR, "KeypadCtrlAidl.getMode not executed.");
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("KeypadCtrlAidl.getMode exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "KeypadCtrlAidl is null.");
        }
        mServiceHandler.releaseTicket(callerId);
        return result;
    }

    /**
     * Set FunctionMode
     *
     * @param enable Enable/Disable function mode
     * @return Execution result.
     */
    public Bundle setFunctionMode(boolean enable) {
        // Function mode toggle follows the shared accessor sequence.
        tryToBindService();
        long callerId = mServiceHandler.getTicket();

        Bundle result;
        Log.i(TAG, "KeypadCtrl, setFunctionMode(), enable=" + enable);
        IKeypadCtrlAidl aidl = KeypadCtrlAidl;
        if (aidl != null) {
            try {
                // The result is returned as given; this class does not read the service's Bundle
                // on success.
                result = aidl.setFunctionMode(enable);
                if (result == null)
                    result = setBundleResult(RESULT_CODE_ERROR, "KeypadCtrlAidl.setFunctionMode not executed.");
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("KeypadCtrlAidl.setFunctionMode exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "KeypadCtrlAidl is null.");
        }
        mServiceHandler.releaseTicket(callerId);
        return result;
    }

    /**
     * Get FunctionMode
     *
     * @return Execution result, with the function mode state on success.
     */
    public Bundle getFunctionMode() {
        // Reads function mode state through the shared proxy.
        tryToBindService();
        long callerId = mServiceHandler.getTicket();

        Bundle result;
        Log.i(TAG, "KeypadCtrl, getFunctionMode()");
        IKeypadCtrlAidl aidl = KeypadCtrlAidl;
        if (aidl != null) {
            try {
                result = aidl.getFunctionMode();
                if (result == null)
                    result = setBundleResult(RESULT_CODE_ERROR, "KeypadCtrlAidl.getFunctionMode not executed.");
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("KeypadCtrlAidl.getFunctionMode exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "KeypadCtrlAidl is null.");
        }
        // Ticket returned on every path, mirroring the getTicket call above.
        mServiceHandler.releaseTicket(callerId);
        return result;
    }

    /**
     * Set FunctionKey
     *
     * @param enable Enable/Disable the function key
     * @return Execution result.
     */
    public Bundle setFunctionKey(boolean enable) {
        // Function key toggle; the bind result is ignored as in the other methods.
        tryToBindService();
        long callerId = mServiceHandler.getTicket();

        Bundle result;
        Log.i(TAG, "KeypadCtrl, setFunctionKey(), enable=" + enable);
        IKeypadCtrlAidl aidl = KeypadCtrlAidl;
        if (aidl != null) {
            try {
                // A RemoteException from a dead binder is caught below like any other exception.
                result = aidl.setFunctionKey(enable);
                if (result == null)
                    result = setBundleResult(RESULT_CODE_ERROR, "KeypadCtrlAidl.setFunctionKey not executed.");
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("KeypadCtrlAidl.setFunctionKey exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "KeypadCtrlAidl is null.");
        }
        mServiceHandler.releaseTicket(callerId);
        return result;
    }

    /**
     * Get FunctionKey
     *
     * @return Execution result, with the function key state on success.
     */
    public Bundle getFunctionKey() {
        // Same sequence; a null proxy yields errorCode 1 without any remote call.
        tryToBindService();
        long callerId = mServiceHandler.getTicket();

        Bundle result;
        Log.i(TAG, "KeypadCtrl, getFunctionKey()");
        IKeypadCtrlAidl aidl = KeypadCtrlAidl;
        if (aidl != null) {
            try {
                result = aidl.getFunctionKey();
                if (result == null)
                    result = setBundleResult(RESULT_CODE_ERROR, "KeypadCtrlAidl.getFunctionKey not executed.");
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("KeypadCtrlAidl.getFunctionKey exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "KeypadCtrlAidl is null.");
        }
        mServiceHandler.releaseTicket(callerId);
        return result;
    }

    /**
     * Set AlphaMode
     *
     * @param enable Enable/Disable alpha mode
     * @return Execution result.
     */
    public Bundle setAlphaMode(boolean enable) {
        // Alpha mode toggle, forwarded unchanged to the service.
        tryToBindService();
        long callerId = mServiceHandler.getTicket();

        Bundle result;
        Log.i(TAG, "KeypadCtrl, setAlphaMode(), enable=" + enable);
        IKeypadCtrlAidl aidl = KeypadCtrlAidl;
        if (aidl != null) {
            try {
                // Each call is a separate remote transaction; this call and setAlphaKey are not
                // combined.
                result = aidl.setAlphaMode(enable);
                if (result == null)
                    result = setBundleResult(RESULT_CODE_ERROR, "KeypadCtrlAidl.setAlphaMode not executed.");
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("KeypadCtrlAidl.setAlphaMode exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "KeypadCtrlAidl is null.");
        }
        mServiceHandler.releaseTicket(callerId);
        return result;
    }

    /**
     * Get AlphaMode
     *
     * @return Execution result, with the alpha mode state on success.
     */
    public Bundle getAlphaMode() {
        // Reads alpha mode state; nothing is kept locally.
        tryToBindService();
        long callerId = mServiceHandler.getTicket();

        Bundle result;
        Log.i(TAG, "KeypadCtrl, getAlphaMode()");
        IKeypadCtrlAidl aidl = KeypadCtrlAidl;
        if (aidl != null) {
            try {
                result = aidl.getAlphaMode();
                if (result == null)
                    result = setBundleResult(RESULT_CODE_ERROR, "KeypadCtrlAidl.getAlphaMode not executed.");
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("KeypadCtrlAidl.getAlphaMode exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "KeypadCtrlAidl is null.");
        }
        mServiceHandler.releaseTicket(callerId);
        return result;
    }

    /**
     * Set AlphaKey
     *
     * @param enable Enable/Disable the alpha key
     * @return Execution result.
     */
    public Bundle setAlphaKey(boolean enable) {
        // Alpha key toggle using the same bind, ticket, call and release steps.
        tryToBindService();
        long callerId = mServiceHandler.getTicket();

        Bundle result;
        Log.i(TAG, "KeypadCtrl, setAlphaKey(), enable=" + enable);
        IKeypadCtrlAidl aidl = KeypadCtrlAidl;
        if (aidl != null) {
            try {
                result = aidl.setAlphaKey(enable);
                if (result == null)
                    result = setBundleResult(RESULT_CODE_ERROR, "KeypadCtrlAidl.setAlphaKey not executed.");
            } catch (Exception e) {
                e.printStackTrace();
                // The message names the remote method so that the caller can tell which call
                // failed.
                result = setBundleResult(RESULT_CODE_ERROR, String.format("KeypadCtrlAidl.setAlphaKey exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "KeypadCtrlAidl is null.");
        }
        mServiceHandler.releaseTicket(callerId);
        return result;
    }

    /**
     * Get AlphaKey
     *
     * @return Execution result, with the alpha key state on success.
     */
    public Bundle getAlphaKey() {
        // Last accessor; like the others, it returns a non-null Bundle in every case.
        tryToBindService();
        long callerId = mServiceHandler.getTicket();

        Bundle result;
        Log.i(TAG, "KeypadCtrl, getAlphaKey()");
        IKeypadCtrlAidl aidl = KeypadCtrlAidl;
        if (aidl != null) {
            try {
                result = aidl.getAlphaKey();
                if (result == null)
                    result = setBundleResult(RESULT_CODE_ERROR, "KeypadCtrlAidl.getAlphaKey not executed.");
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("KeypadCtrlAidl.getAlphaKey exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "KeypadCtrlAidl is null.");
        }
        // The ticket goes back before returning, keeping getTicket and releaseTicket calls paired
        // one to one.
        mServiceHandler.releaseTicket(callerId);
        return result;
    }
}
