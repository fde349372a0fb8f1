/*
 * Wraps a display-settings service that runs in a separate package and is reached through an AIDL
 * binder, giving callers Bundle results instead of exceptions. All instances share static state:
 * the application context, a single ServiceHandler, and the binder proxy, which the connection
 * callback sets and clears. Each public call checks its arguments locally, asks the handler to
 * bind, takes a ticket, and forwards to the proxy when it is connected. It then copies the reply's
 * error code and message into a fresh Bundle and releases the ticket before returning. When the
 * proxy is missing, or the call throws, the result carries RESULT_CODE_ERROR and a text message.
 */
package com.drametix.api.display;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.drametix.api.util.ServiceHandler;
import com.drametix.dmservice.IDisplayCtrlAidl;

import java.security.InvalidParameterException;
import java.util.List;

public class DisplayCtrl {

    private static final String PKG_API_SERVICE    = "com.drametix.dmservice";
    private static final String ACTION_BIND_SERVICE = "com.drametix.dmservice.action.display";
    /**
     * Shared by every instance. It is written only by the connection callbacks, so it stays null
     * until the service connects and goes back to null on disconnect or binding death. Every
     * public call reads it once after binding and treats null as an error result.
     */
    private static IDisplayCtrlAidl DisplayCtrlAidl;
    /**
     * Instance constants, not static. They are matched against lower-cased input in getBoolean.
     */
    private final String ENABLE  = "enable";
    private final String DISABLE = "disable";
    private static final String TAG = "DrametixSDK";

    /**
     * Keys of the result Bundle. They are read from the service reply and written back under the
     * same names, so a caller and the service agree on them.
     */
    public static final String BUNDLE_ERROR_CODE = "errorCode";
    public static final String BUNDLE_ERROR_MSG  = "errorMsg";

    public static final String BUNDLE_GLOVE_MODE = "GloveMode";

    /**
     * The success value 0 is also what Bundle.getInt returns when the key is absent, so a reply
     * lacking errorCode reads as success.
     */
    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_ERROR = 1;
    public static final String ERROR_UNSUPPORTED = "Unsupported device";

    /**
     * SetScreenOrientation accepts exactly this contiguous range, from DISABLE (0) to AUTO (5),
     * and rejects anything outside it.
     */
    public static final int SCREEN_ROTATION_DISABLE = 0;
    public static final int SCREEN_ROTATION_PORTRAIT = 1;
    public static final int SCREEN_ROTATION_LANDSCAPE = 2;
    public static final int SCREEN_ROTATION_REVERSE_PORTRAIT = 3;
    public static final int SCREEN_ROTATION_REVERSE_LANDSCAPE = 4;
    public static final int SCREEN_ROTATION_AUTO = 5;


    /**
     * Static, so each new instance replaces it with its own application context. The
     * ServiceHandler keeps whichever context it was built with first.
     */
    private static Context mContext;
    /**
     * Created once, by the first constructor call. Later instances reuse it together with its
     * connection callback.
     */
    private static ServiceHandler mServiceHandler;
    // -1: not checked yet, 0: service package not installed, 1: service package installed
    private static int mServiceChecked = -1;

    /**
     * The static field holds the application context, not the caller's, and that context lives as
     * long as the process. The constructor sets up the shared handler and runs the package check,
     * but it does not bind; binding happens lazily on each public call.
     */
    public DisplayCtrl(Context context) {
        mContext = context.getApplicationContext();

        // The null check means only the first instance's callback is registered. Since that
        // callback writes the static proxy, the proxy serves every instance.
        if (mServiceHandler == null) {
            mServiceHandler = new ServiceHandler(mContext
                    , PKG_API_SERVICE
                    , ACTION_BIND_SERVICE
                    , createServiceConnectionCallback());
        }

        // The package scan is a one-shot per process. Once the flag is 0 or 1, later constructors
        // skip the cost of listing installed applications.
        if (mServiceChecked == -1) {
            checkDisplayCtrlService();
        }
    }

    /**
     * Scans the installed applications for the service package and records 1 if it is found, 0 if
     * not. The early return repeats the constructor's guard, so calling it twice never rescans.
     */
    private void checkDisplayCtrlService() {
        if (mServiceChecked != -1) {
            return;
        }

        boolean isAPI_SERVICE_Found=false;
        // Flag 0 asks for no extra ApplicationInfo data. Only package names are compared, so
        // nothing more is needed.
        List<ApplicationInfo> pkgAppsList = mContext.getPackageManager().getInstalledApplications(0);

        for (ApplicationInfo packageInfo : pkgAppsList) {
            if (packageInfo.packageName.equals(PKG_API_SERVICE)) {
                isAPI_SERVICE_Found = true;
                break;
            }
        }

        if (isAPI_SERVICE_Found) {
            Log.i(TAG, "DisplayCtrl, package " + PKG_API_SERVICE + " is found.");
            mServiceChecked = 1;
        } else {
            Log.e(TAG, "DisplayCtrl, package " + PKG_API_SERVICE + " is not found");
            mServiceChecked = 0;
        }
    }

    /**
     * Builds a new two-key result. The callers below then add any value keys on top of it.
     */
    private Bundle setBundleResult(int errorCode, String errorMsg) {
        Bundle result = new Bundle();
        result.putInt(BUNDLE_ERROR_CODE, errorCode);
        result.putString(BUNDLE_ERROR_MSG, errorMsg);
        return result;
    }

    /**
     * Returns the callback the ServiceHandler uses to report connection changes. Its only effect
     * here is to publish or drop the static binder proxy, besides logging.
     */
    private ServiceHandler.ServiceConnectionCallback createServiceConnectionCallback() {
        return new ServiceHandler.ServiceConnectionCallback() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                Log.i(TAG, String.format("DisplayCtrl, Service %s is connected", className.getShortClassName()));
                // asInterface turns the raw IBinder into the typed proxy that every public method
                // calls through.
                DisplayCtrlAidl = IDisplayCtrlAidl.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                Log.i(TAG, String.format("DisplayCtrl, Service %s is disconnected", className.getShortClassName()));
                DisplayCtrlAidl = null;
            }

            @Override
            public void onBindingDied(ComponentName name) {
                // Clearing on binding death as well as on disconnect keeps the public methods from
                // calling a dead binder. They return the "DisplayCtrlAidl is null." error instead.
                DisplayCtrlAidl = null;
            }
        };
    }

    /**
     * Throws if the calling thread's Looper is the context's main Looper. A thread with no Looper
     * passes, and so does any worker thread with its own Looper.
     */
    private void ensureNotOnMainThread(Context context) throws IllegalStateException {
        Looper looper = Looper.myLooper();
        if (looper != null && looper == context.getMainLooper()) {
            throw new IllegalStateException("calling this from your main thread can lead to deadlock");
        }
    }

    /**
     * On the main thread the exception is caught and binding is skipped, returning false. The
     * public method still goes on and uses whatever proxy is already set, and with no earlier
     * connection the caller gets the null-proxy error.
     */
    private boolean tryToBindService() {
        try{
            ensureNotOnMainThread(mContext);
        }catch (IllegalStateException e){
            e.printStackTrace();
            return false;
        }
        return mServiceHandler.bindService();
    }

    /**
     * Case-insensitive parse that accepts enable/true as true and disable/false as false. For
     * example "Enable" gives true, while "yes" throws InvalidParameterException carrying the
     * input. Null input fails at toLowerCase with a NullPointerException.
     */
    private boolean getBoolean(String data) throws InvalidParameterException {
        if (ENABLE.equals(data.toLowerCase())) {
            return true;
        } else if (DISABLE.equals(data.toLowerCase())) {
            return false;
        } else if ("true".equals(data.toLowerCase())) {
            return true;
        } else if ("false".equals(data.toLowerCase())) {
            return false;
        } else {
            throw new InvalidParameterException(data);
        }
    }

    /**
     * The timeout string is passed to the service unchecked, so any validation happens on the
     * service side. The result holds only errorCode and errorMsg.
     */
    public Bundle SetDisplayTimeout(String timeout) {
        long ticket = 0;
        Bundle result;
        // The boolean from binding is ignored. Whether the call goes ahead depends only on the
        // proxy null check below.
        tryToBindService();
        // The ticket is taken before the proxy is read and released just before returning, on the
        // success, exception and null-proxy paths alike.
        ticket = mServiceHandler.getTicket();

        Log.i(TAG, "DisplayCtrl, SetDisplayTimeout(), timeout=" + timeout);

        if(DisplayCtrlAidl != null) {
            try {
                Bundle reply = DisplayCtrlAidl.SetDisplayTimeout(timeout);
                // A null reply throws NullPointerException here. The catch below turns that into
                // an error result, as it does for a RemoteException.
                result = setBundleResult(reply.getInt(BUNDLE_ERROR_CODE), reply.getString(BUNDLE_ERROR_MSG));
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("DisplayCtrlAidl.SetDisplayTimeout exception: %s", e.getMessage()));
            }
        }
        else{
            result = setBundleResult(RESULT_CODE_ERROR, "DisplayCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Besides the two status keys, the result carries the service's "DisplayTimeout" string. That
     * value is null if the reply lacks it.
     */
    public Bundle GetDisplayTimeout() {
        Bundle result;
        long ticket = 0;
        tryToBindService();
        ticket = mServiceHandler.getTicket();

        Log.i(TAG, "DisplayCtrl, GetDisplayTimeout()");

        if(DisplayCtrlAidl != null) {
            try {
                Bundle reply = DisplayCtrlAidl.GetDisplayTimeout();
                result = setBundleResult(reply.getInt(BUNDLE_ERROR_CODE), reply.getString(BUNDLE_ERROR_MSG));
                result.putString("DisplayTimeout", reply.getString("DisplayTimeout"));
                Log.i(TAG, "DisplayCtrl, GetDisplayTimeout(), DisplayTimeout=" + reply.getString("DisplayTimeout"));
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("DisplayCtrlAidl.GetDisplayTimeout exception: %s", e.getMessage()));
            }
        }
        else{
            result = setBundleResult(RESULT_CODE_ERROR, "DisplayCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Only 0 and 1 are accepted. Any other value, such as 2, returns an error before binding, so
     * no ticket is taken and none needs releasing.
     */
    public Bundle SetStayAwake(int input) {
        Log.i(TAG, "DisplayCtrl, SetStayAwake(), input=" + input);
        if(input!=0 && input!=1) {
            return setBundleResult(RESULT_CODE_ERROR, "DisplayCtrl, SetStayAwake failed: input is out of range (0 or 1).");
        }

        tryToBindService();
        Bundle result;
        long ticket = mServiceHandler.getTicket();

        if(DisplayCtrlAidl != null) {
            try {
                Bundle reply = DisplayCtrlAidl.SetStayAwake(input);
                result = setBundleResult(reply.getInt(BUNDLE_ERROR_CODE), reply.getString(BUNDLE_ERROR_MSG));
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("DisplayCtrlAidl.SetStayAwake exception: %s", e.getMessage()));
            }
        }
        else{
            result = setBundleResult(RESULT_CODE_ERROR, "DisplayCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * The bounds check uses the rotation constants, so 6 or -1 fail at once without contacting the
     * service.
     */
    public Bundle SetScreenOrientation(int orientation){
        Log.i(TAG, "DisplayCtrl, SetScreenOrientation, orientation=" + orientation);

        if(orientation < SCREEN_ROTATION_DISABLE || orientation > SCREEN_ROTATION_AUTO ){
            return setBundleResult(RESULT_CODE_ERROR, "DisplayCtrl, SetScreenOrientation failed: orientation is out of range (0-5).");
        }

        tryToBindService();
        Bundle result;
        long ticket = mServiceHandler.getTicket();

        if(DisplayCtrlAidl != null) {
            try {
                Bundle reply = DisplayCtrlAidl.SetScreenOrientation(orientation);
                result = setBundleResult(reply.getInt(BUNDLE_ERROR_CODE), reply.getString(BUNDLE_ERROR_MSG));
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("DisplayCtrlAidl.SetScreenOrientation exception: %s", e.getMessage()));
            }
        }
        else{
            result = setBundleResult(RESULT_CODE_ERROR, "DisplayCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * The show flag goes straight to the service. In the exception text the call is named
     * SetLockScreenNotification, so search logs for that name.
     */
    public Bundle ShowLockScreenNotification(boolean show) {
        Bundle result;
        long ticket = 0;
        tryToBindService();
        ticket = mServiceHandler.getTicket();

        Log.i(TAG, "DisplayCtrl, ShowLockScreenNotification(), show=" + show);

        if(DisplayCtrlAidl != null) {
            try {
                Bundle reply = DisplayCtrlAidl.ShowLockScreenNotification(show);
                result = setBundleResult(reply.getInt(BUNDLE_ERROR_CODE), reply.getString(BUNDLE_ERROR_MSG));
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("DisplayCtrlAidl.SetLockScreenNotification exception: %s", e.getMessage()));
            }
        }
        else{
            result = setBundleResult(RESULT_CODE_ERROR, "DisplayCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Copies the reply's "StayAwake" int into the result. A missing key reads as 0 under
     * Bundle.getInt.
     */
    public Bundle GetStayAwake() {
        Bundle result;
        long ticket = 0;
        tryToBindService();
        ticket = mServiceHandler.getTicket();

        Log.i(TAG, "DisplayCtrl, GetStayAwake()");

        if(DisplayCtrlAidl != null) {
            try {
                Bundle reply = DisplayCtrlAidl.GetStayAwake();
                result = setBundleResult(reply.getInt(BUNDLE_ERROR_CODE), reply.getString(BUNDLE_ERROR_MSG));
                result.putInt("StayAwake", reply.getInt("StayAwake"));
                Log.i(TAG, "DisplayCtrl, GetStayAwake(), StayAwake=" + reply.getInt("StayAwake"));
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("DisplayCtrlAidl.GetStayAwake exception: %s", e.getMessage()));
            }
        }
        else{
            result = setBundleResult(RESULT_CODE_ERROR, "DisplayCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * TextUtils.isEmpty is true for both null and "". Either one returns an error before any
     * binding or ticket, and other strings are forwarded unchecked.
     */
    public Bundle SetFontSize(String data){
        Log.i(TAG, "DisplayCtrl, SetFontSize(), data=" + data);

        if (TextUtils.isEmpty(data)) {
            return setBundleResult(RESULT_CODE_ERROR, "DisplayCtrl, SetFontSize failed: data cannot be empty.");
        }

        tryToBindService();
        Bundle result;
        long ticket = mServiceHandler.getTicket();

        if(DisplayCtrlAidl != null){
            try{
                Bundle reply = DisplayCtrlAidl.SetFontSize(data);
                result = setBundleResult(reply.getInt(BUNDLE_ERROR_CODE), reply.getString(BUNDLE_ERROR_MSG));
            }catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("DisplayCtrlAidl.SetFontSize exception: %s", e.getMessage()));
            }
        }
        else{
            result = setBundleResult(RESULT_CODE_ERROR, "DisplayCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Returns the service's "FontSize" string alongside the status keys. It is a string, matching
     * the string SetFontSize takes.
     */
    public Bundle GetFontSize(){
        Bundle result;
        long ticket = 0;
        tryToBindService();
        ticket = mServiceHandler.getTicket();

        Log.i(TAG, "DisplayCtrl, GetFontSize()");

        if(DisplayCtrlAidl != null){
            try{
                Bundle reply = DisplayCtrlAidl.GetFontSize();
                result = setBundleResult(reply.getInt(BUNDLE_ERROR_CODE), reply.getString(BUNDLE_ERROR_MSG));
                result.putString("FontSize", reply.getString("FontSize"));
                Log.i(TAG, "DisplayCtrl, GetFontSize(), FontSize=" + reply.getString("FontSize"));
            }catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("DisplayCtrlAidl.GetFontSize exception: %s", e.getMessage()));
            }
        }
        else{
            result = setBundleResult(RESULT_CODE_ERROR, "DisplayCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Accepts values up to 255 inclusive. The lower bound depends on the device model read below.
     */
    public Bundle SetScreenBacklightLevel(int value){
        Log.i(TAG, "DisplayCtrl, SetScreenBacklightLevel(), value=" + value);

        int start = 0 ;
        // Build.MODEL is lower-cased before comparing, so any capitalisation of that one model
        // string raises the minimum to 1.
        if (Build.MODEL.toLowerCase().equals("pa768")) {
            start = 1 ;
        }

        // Worked cases: 0 is rejected on the matched model and accepted elsewhere, while 256 is
        // rejected everywhere. The message reports the same 0-255 range and the model minimum.
        if(value < start || value > 255){
            return setBundleResult(RESULT_CODE_ERROR, "DisplayCtrl, SetScreenBacklightLevel() failed: value is out of range (0-255), PA768 min val is 1.");
        }

        tryToBindService();
        Bundle result;
        long ticket = mServiceHandler.getTicket();

        if(DisplayCtrlAidl != null){
            try{
                Bundle reply = DisplayCtrlAidl.SetScreenBacklightLevel(value);
                result = setBundleResult(reply.getInt(BUNDLE_ERROR_CODE), reply.getString(BUNDLE_ERROR_MSG));
            }catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("DisplayCtrlAidl.SetScreenBacklightLevel exception: %s", e.getMessage()));
            }
        }
        else{
            result = setBundleResult(RESULT_CODE_ERROR, "DisplayCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Adds "ScreenBacklightLevel" from the reply. Because Bundle.getInt defaults to 0, a missing
     * key looks the same as a level of 0.
     */
    public Bundle GetScreenBacklightLevel(){
        Bundle result;
        long ticket = 0;
        tryToBindService();
        ticket = mServiceHandler.getTicket();

        Log.i(TAG, "DisplayCtrl, GetScreenBacklightLevel()");

        if(DisplayCtrlAidl != null){
            try{
                Bundle reply = DisplayCtrlAidl.GetScreenBacklightLevel();
                result = setBundleResult(reply.getInt(BUNDLE_ERROR_CODE), reply.getString(BUNDLE_ERROR_MSG));
                result.putInt("ScreenBacklightLevel", reply.getInt("ScreenBacklightLevel"));
                Log.i(TAG, "DisplayCtrl, GetScreenBacklightLevel(), ScreenBacklightLevel=" + reply.getInt("ScreenBacklightLevel"));
            }catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("DisplayCtrlAidl.GetScreenBacklightLevel exception: %s", e.getMessage()));
            }
        }
        else{
            result = setBundleResult(RESULT_CODE_ERROR, "DisplayCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Mode must be 0 or 1. The same early-return rule as SetStayAwake applies, with no binding for
     * rejected input.
     */
    public Bundle SetAutoBrightness(int mode) {
        Log.i(TAG, "DisplayCtrl, SetAutoBrightness(), mode: " + mode);

        if (mode != 0 && mode != 1) {
            return setBundleResult(RESULT_CODE_ERROR, "DisplayCtrl, SetAutoBrightness failed: mode is out of range (0 or 1).");
        }

        tryToBindService();
        Bundle result;
        long ticket = mServiceHandler.getTicket();

        if (DisplayCtrlAidl != null) {
            try {
                Bundle reply = DisplayCtrlAidl.SetAutoBrightness(mode);
                result = setBundleResult(reply.getInt(BUNDLE_ERROR_CODE), reply.getString(BUNDLE_ERROR_MSG));
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("DisplayCtrlAidl.SetAutoBrightness exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "DisplayCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Takes no arguments. Only the status keys of the service reply are passed back.
     */
    public Bundle DisableScreenLock(){
        Bundle result;
        long ticket = 0;
        tryToBindService();
        ticket = mServiceHandler.getTicket();

        Log.i(TAG, "DisplayCtrl, DisableScreenLock()");

        if(DisplayCtrlAidl != null){
            try{
                Bundle reply = DisplayCtrlAidl.DisableScreenLock();
                result = setBundleResult(reply.getInt(BUNDLE_ERROR_CODE), reply.getString(BUNDLE_ERROR_MSG));
            }catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("DisplayCtrlAidl.DisableScreenLock exception: %s", e.getMessage()));
            }
        }
        else{
            result = setBundleResult(RESULT_CODE_ERROR, "DisplayCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * The log line calls this SetRotationLock while the service call and error text say
     * SetAutoRotation, which matters when matching log output.
     */
    public Bundle SetAutoRotation(boolean enabled) {
        Bundle result;
        long ticket = 0;
        tryToBindService();
        ticket = mServiceHandler.getTicket();

        Log.i(TAG, "DisplayCtrl, SetRotationLock(), enabled: " + enabled);

        if (DisplayCtrlAidl != null) {
            try {
                Bundle reply = DisplayCtrlAidl.SetAutoRotation(enabled);
                result = setBundleResult(reply.getInt(BUNDLE_ERROR_CODE), reply.getString(BUNDLE_ERROR_MSG));
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("DisplayCtrlAidl.SetAutoRotation exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "DisplayCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;

    }

    /**
     * Forwards the flag and returns only the status keys. The method name starts lower-case,
     * unlike most of the public calls above.
     */
    public Bundle setDisplayBatteryPercentage(boolean enable) {
        Bundle result;
        long ticket = 0;
        tryToBindService();
        ticket = mServiceHandler.getTicket();

        Log.i(TAG, "DisplayCtrl, setDisplayBatteryPercentage(), enabled: " + enable);

        if (DisplayCtrlAidl != null) {
            try {
                Bundle reply = DisplayCtrlAidl.setDisplayBatteryPercentage(enable);
                result = setBundleResult(reply.getInt(BUNDLE_ERROR_CODE), reply.getString(BUNDLE_ERROR_MSG));
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("DisplayCtrlAidl.setDisplayBatteryPercentage exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "DisplayCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;

    }

    /**
     * Get Glove mode status
     */
    public Bundle getGloveMode() {
        // Unlike most methods here, the service reply is returned as is and not rebuilt, so every
        // key the service sets reaches the caller. If the service returns null, this method
        // returns null too.
        tryToBindService();
        Bundle result;
        long ticket = mServiceHandler.getTicket();

        Log.i(TAG, "DisplayCtrl, getGloveMode()");

        if (DisplayCtrlAidl != null) {
            try {
                result = DisplayCtrlAidl.getGloveMode();
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("DisplayCtrlAidl.getGloveMode exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "DisplayCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Set Glove mode status
     * enabled: enable glove mode or not
     */
    public Bundle setGloveMode(boolean enabled) {
        // The reply Bundle is passed through unchanged, as in getGloveMode. Only the exception and
        // null-proxy paths build a result with setBundleResult.
        tryToBindService();
        Bundle result;
        long ticket = mServiceHandler.getTicket();

        Log.i(TAG, "DisplayCtrl, setGloveMode(), enabled: " + enabled);

        if (DisplayCtrlAidl != null) {
            try {
                result = DisplayCtrlAidl.setGloveMode(enabled);
            } catch (
                Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("DisplayCtrlAidl.setGloveMode exception: %s", e.getMessage()));
            }
        }
        else {
            result = setBundleResult(RESULT_CODE_ERROR, "DisplayCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * The result starts with the two status keys, then takes every key of the reply.
     */
    public Bundle getScreenPixels() {
        tryToBindService();
        Bundle result;
        long ticket = mServiceHandler.getTicket();

        if (DisplayCtrlAidl != null) {
            try {
                Bundle reply = DisplayCtrlAidl.getScreenPixels();
                result = setBundleResult(reply.getInt(BUNDLE_ERROR_CODE), reply.getString(BUNDLE_ERROR_MSG));
                // putAll overwrites errorCode and errorMsg with the reply's own entries, when
                // present, and adds all other keys. For example, a reply holding only a width and
                // a height comes back with those two plus errorCode 0 and a null errorMsg.
                result.putAll(reply);
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("DisplayCtrlAidl.getScreenPixels exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "DisplayCtrlAidl is null.");
        }


        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Works the same way as getScreenPixels: status keys first, then every reply key merged in.
     * The orientation values themselves are whatever the service puts in its reply.
     */
    public Bundle getScreenOrientation() {
        tryToBindService();
        Bundle result;
        long ticket = mServiceHandler.getTicket();

        if (DisplayCtrlAidl != null) {
            try {
                Bundle reply = DisplayCtrlAidl.getScreenOrientation();

                result = setBundleResult(reply.getInt(BUNDLE_ERROR_CODE), reply.getString(BUNDLE_ERROR_MSG));
                // Any key the reply shares with the result replaces the copied value. The merged
                // Bundle therefore mirrors the reply while keeping errorCode and errorMsg present.
                result.putAll(reply);
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("DisplayCtrlAidl.getScreenOrientation exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "DisplayCtrlAidl is null.");
        }


        mServiceHandler.releaseTicket(ticket);
        return result;
    }


}
