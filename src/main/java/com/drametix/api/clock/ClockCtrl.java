/*
 * Exposes a clock service that lives in another package as synchronous methods that each return a
 * Bundle, going through the IClockCtrlAidl binder interface. Each public call first checks its
 * argument locally, then asks the shared ServiceHandler to bind and takes a ticket. It then calls
 * the interface that the connection callback stores and clears, and releases the ticket before
 * returning. Every returned Bundle holds errorCode and errorMsg, either copied from the service
 * reply or filled in locally; on a successful reply each getter adds one extra key. Context,
 * handler, interface and package-check state are static, so all instances share them.
 */
package com.drametix.api.clock;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.drametix.api.util.ServiceHandler;
import com.drametix.dmservice.IClockCtrlAidl;

import java.util.List;
import java.util.regex.Pattern;

/**
 * ClockCtrl API Class
 */
public class ClockCtrl {
    /**
     * Value written under BUNDLE_ERROR_CODE when the call succeeded; the service's own reply code
     * is passed through unchanged, so callers should compare against this rather than assume only
     * 0 or 1 can appear.
     */
    public final static int RESULT_CODE_SUCCESS = 0;
    /**
     * Code used for every failure detected on this side: bad argument, no stored interface, or an
     * exception during the remote call.
     */
    public final static int RESULT_CODE_ERROR = 1;

    /**
     * Key shared with the service: the same name is read from the service reply and written into
     * the Bundle handed back to the caller.
     */
    public final static String BUNDLE_ERROR_CODE = "errorCode";
    public final static String BUNDLE_ERROR_MSG = "errorMsg";

    /**
     * Intent action and target package handed to ServiceHandler to locate the service to bind.
     */
    private static final String ACTION_BIND_SERVICE = "com.drametix.dmservice.action.clock";
    private static final String PKG_API_SERVICE = "com.drametix.dmservice";
    private static final String TAG = "DrametixSDK";
    /**
     * Static, so every ClockCtrl instance uses whichever application context was passed most
     * recently.
     */
    private static Context mContext;
    /**
     * Written only by the connection callback and read by each public method into a local before
     * use, so a disconnect during a call cannot null the reference that call is holding.
     */
    private static IClockCtrlAidl ClockCtrlAidl = null;
    /**
     * Created by the first constructor call and reused by all later instances, so the callback
     * from createServiceConnectionCallback is registered once.
     */
    private static ServiceHandler mServiceHandler = null;
    /**
     * Set once by checkClockCtrlService; no other method shown here reads it.
     */
    private static int mServiceChecked = -1; // -1:none, 0:no service, 1:has service

    public ClockCtrl(Context context) {
        // Keeping the application context rather than an Activity avoids holding a short-lived
        // component in a static field.
        mContext = context.getApplicationContext();

        // The null check makes handler creation happen once per process, no matter how many
        // instances are built.
        if (mServiceHandler == null)
            mServiceHandler = new ServiceHandler(mContext, PKG_API_SERVICE, ACTION_BIND_SERVICE,
                    createServiceConnectionCallback());

        // Only the first construction scans installed packages; the -1 state is never restored, so
        // the result is not refreshed if the service package is installed later.
        if (mServiceChecked == -1) {
            checkClockCtrlService();
        }

    }

    /**
     * Check if ClockCtrl service exists.<br>
     * This method is called in New method at first time.
     */
    private void checkClockCtrlService() {
        // Repeats the constructor's guard so the scan cannot run a second time if this method is
        // called from elsewhere.
        if (mServiceChecked != -1)
            return;

        boolean isExists = false;
        // Flag 0 asks PackageManager for the plain list of installed applications, and the loop
        // stops at the first whose packageName equals PKG_API_SERVICE. On newer Android versions
        // package visibility rules can hide a package from this list.
        List<ApplicationInfo> installedApplications = mContext.getPackageManager()
                .getInstalledApplications(0);
        for (ApplicationInfo applicationInfo : installedApplications) {
            if (applicationInfo.packageName.equals(PKG_API_SERVICE)) {
                isExists = true;
                break;
            }
        }

        if (isExists) {
            Log.i(TAG, "ClockCtrl, package " + PKG_API_SERVICE + " is found.");
            mServiceChecked = 1;
        } else {
            Log.e(TAG, "ClockCtrl, package " + PKG_API_SERVICE + " is not found");
            mServiceChecked = 0;
        }
    }

    /**
     * Create and return result error msg, used to response to application.
     *
     * @param errorCode error code
     * @param errorMsg error message
     * @return result with error code and message
     */
    private Bundle setBundleResult(int errorCode, String errorMsg) {
        // Builds a fresh Bundle with exactly the two shared keys; getters add their extra key to
        // it afterwards.
        Bundle result = new Bundle();

        result.putInt(BUNDLE_ERROR_CODE, errorCode);
        result.putString(BUNDLE_ERROR_MSG, errorMsg);

        return result;
    }

    /**
     * A callback method for ServiceConnection.
     *
     * @return ServiceConnectionCallback interface
     */
    private ServiceHandler.ServiceConnectionCallback createServiceConnectionCallback() {
        // Runs on ServiceHandler's connection events and is the only code that sets or clears the
        // shared interface reference.
        return new ServiceHandler.ServiceConnectionCallback() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(TAG, String.format("ClockCtrl, Service %s is connected", name
                        .getShortClassName()));
                // asInterface turns the raw binder into the typed interface, returning a local
                // object when service and client share a process and a proxy otherwise.
                ClockCtrlAidl = IClockCtrlAidl.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(TAG, String.format("ClockCtrl, Service %s is disconnected", name
                        .getShortClassName()));
                // Clearing the reference makes the next public call report "ClockCtrlAidl is
                // null." instead of calling into a dead binder.
                ClockCtrlAidl = null;
            }

            @Override
            public void onBindingDied(ComponentName name) {
                // A dead binding is treated like a disconnect, so calls fail fast until a new
                // connection is reported.
                ClockCtrlAidl = null;
            }
        };
    }

    /**
     * Check if calling from main thread.<br>
     * Do not call service from main thread.
     *
     * @throws IllegalStateException if called from the main thread
     */
    private void ensureNotOnMainThread(Context context) throws IllegalStateException {
        // Looper.myLooper() is null on threads without a looper, and such threads pass the check;
        // only the thread whose looper is the main looper is rejected.
        Looper looper = Looper.myLooper();
        if (looper != null && looper == context.getMainLooper()) {
            throw new IllegalStateException(
                    "calling this from your main thread can lead to deadlock");
        }
    }

    /**
     * Bind to the Service by using ServiceHandler.<br>
     * This method is called in any API call. Next step is connect to the Service.
     *
     * @return true: success, false: fail
     */
    private boolean tryToBindService() {
        try {
            // The rejection is caught here and turned into false, so public methods called on the
            // main thread do not throw. They skip binding but still use any interface already
            // stored.
            ensureNotOnMainThread(mContext);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }
        // The boolean from bindService is returned, but callers ignore it. Whether a call succeeds
        // depends only on whether ClockCtrlAidl is non-null when read.
        return mServiceHandler.bindService();
    }

    /**
     * <p>Set NtpServer to system for auto time.
     * @param NTPServerURL NTP server url. Example: time.google.com
     */
    public Bundle setNTPServer(String NTPServerURL) {
        Log.i(TAG, "ClockCtrl, SetNTPServer(), " + NTPServerURL);

        // Null and "" are both rejected here without binding or taking a ticket, so the early
        // return needs no releaseTicket.
        if (TextUtils.isEmpty(NTPServerURL)) {
            return setBundleResult(RESULT_CODE_ERROR, "ClockCtrl, SetNTPServer failed: NTPServerURL cannot be empty.");
        }

        // The call goes ahead right after the bind request without waiting for a connection, so if
        // the interface is not stored yet, this call returns the null-interface error.
        tryToBindService();
        // Each ticket taken here is handed back at the end of the method; every path between these
        // two points assigns result and none of them returns early.
        long ticket = mServiceHandler.getTicket();
        // Reads the static field once so the null check and the call use the same reference.
        IClockCtrlAidl aidl = ClockCtrlAidl;
        Bundle result = null;

        if (aidl != null) {
            try {
                Bundle innerResult = aidl.setNTPServer(NTPServerURL);
                // Copies only the two standard keys from the service reply; any other keys it
                // sends are dropped.
                result = setBundleResult(innerResult.getInt(BUNDLE_ERROR_CODE),
                        innerResult.getString(BUNDLE_ERROR_MSG));
            } catch (Exception e) {
                // Catches Exception broadly, which includes RemoteException from a dead binder and
                // a NullPointerException if the service returns a null Bundle; the message becomes
                // part of errorMsg.
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format(
                        "ClockCtrlAidl.SetNTPServer exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "ClockCtrlAidl is null.");
        }

        // Released on success, failure and null-interface paths alike, since all of them reach
        // this line.
        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Get NtpServer from system configuration.
     */
    public Bundle getNTPServer() {
        tryToBindService();
        long ticket = mServiceHandler.getTicket();
        Bundle result = null;

        Log.i(TAG, "ClockCtrl, getNTPServer()..");

        IClockCtrlAidl aidl = ClockCtrlAidl;
        if (aidl != null) {
            try {
                Bundle innerResult = aidl.getNTPServer();
                result = setBundleResult(innerResult.getInt(BUNDLE_ERROR_CODE),
                        innerResult.getString(BUNDLE_ERROR_MSG));

                // A missing "NtpServer" key comes back as null and is stored as null in the
                // result.
                String NtpServer = innerResult.getString("NtpServer");
                result.putString("NtpServer", NtpServer);
                Log.i(TAG, "ClockCtrl, getNTPServer(), NtpServer:" + NtpServer);
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format(
                        "ClockCtrlAidl.getNTPServer exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "ClockCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * <p>Set time mode
     * @param mode TimeMode, 1:auto, 0:manual
     */
    public Bundle setTimeMode(int mode) {
        Log.i(TAG, "ClockCtrl, setTimeMode(), mode: " + mode + " (0:manual, 1:auto)");
        // Accepts only 0 for manual and 1 for auto; for example, 2 returns an error before any
        // binding.
        if (!((mode == 0) || (mode == 1))) {
            return setBundleResult(RESULT_CODE_ERROR, "ClockCtrl, setTimeMode failed: mode is out of range (0 or 1) .");
        }

        tryToBindService();
        long ticket = mServiceHandler.getTicket();
        IClockCtrlAidl aidl = ClockCtrlAidl;
        Bundle result = null;

        if (aidl != null) {
            try {
                Bundle innerResult = aidl.setTimeMode(mode);
                result = setBundleResult(innerResult.getInt(BUNDLE_ERROR_CODE),
                        innerResult.getString(BUNDLE_ERROR_MSG));
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format(
                        "ClockCtrlAidl.setTimeMode exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "ClockCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * <p>Get time mode.
     */
    public Bundle getTimeMode() {
        tryToBindService();
        long ticket = mServiceHandler.getTicket();
        IClockCtrlAidl aidl = ClockCtrlAidl;
        // Default used only for the log line below when the call fails or there is no interface.
        // In that case the result Bundle has no "TimeMode" key.
        int mode = 0;
        Bundle result = null;

        if (aidl != null) {
            try {
                Bundle innerResult = aidl.getTimeMode();
                result = setBundleResult(innerResult.getInt(BUNDLE_ERROR_CODE),
                        innerResult.getString(BUNDLE_ERROR_MSG));
                // getInt returns 0 when the key is absent, so a reply without "TimeMode" reads as
                // manual.
                mode = innerResult.getInt("TimeMode");
                result.putInt("TimeMode", mode);
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format(
                        "ClockCtrlAidl.getTimeMode exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "ClockCtrlAidl is null.");
        }
        // Logged after the branch so the same line reports either the service's mode or the
        // default 0 on failure.
        Log.i(TAG, "ClockCtrl, getTimeMode(), mode: " + mode + " (0:manual, 1:auto)");
        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * <p>Set current date to system
     *  @param date ex: 31/12/2019 (day/month/year).
     */
    public Bundle setManualDate(String date) {
        Log.i(TAG, "ClockCtrl, setManualDate(), date: " + date + " [ex: 31/12/2019 (day/month/year)]");
        // Only emptiness is checked here; the day/month/year layout is passed through unchanged to
        // the service for it to interpret.
        if (TextUtils.isEmpty(date)) {
            return setBundleResult(RESULT_CODE_ERROR, "ClockCtrl, setManualDate failed: date cannot be empty.");
        }

        tryToBindService();
        long ticket = mServiceHandler.getTicket();
        IClockCtrlAidl aidl = ClockCtrlAidl;
        Bundle result = null;

        if (aidl != null) {
            try {
                Bundle innerResult = aidl.setManualDate(date);
                result = setBundleResult(innerResult.getInt(BUNDLE_ERROR_CODE),
                        innerResult.getString(BUNDLE_ERROR_MSG));
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format(
                        "ClockCtrlAidl.setManualDate exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "ClockCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * <p>Set current time to system, used to set current time.
     * @param time ex: 23:59 (hour/minute)
     */
    public Bundle setManualTime(String time) {
        Log.i(TAG, "ClockCtrl, setManualTime(), time: " + time + " [ex: 23:59 (hour/minute)]");
        // As with dates, only emptiness is checked, so "23:59" and any other non-empty text reach
        // the service unchanged.
        if (TextUtils.isEmpty(time)) {
            return setBundleResult(RESULT_CODE_ERROR, "ClockCtrl, setManualTime failed: time cannot be empty.");
        }

        tryToBindService();
        long ticket = mServiceHandler.getTicket();
        IClockCtrlAidl aidl = ClockCtrlAidl;
        Bundle result = null;

        if (aidl != null) {
            try {
                Bundle innerResult = aidl.setManualTime(time);
                result = setBundleResult(innerResult.getInt(BUNDLE_ERROR_CODE),
                        innerResult.getString(BUNDLE_ERROR_MSG));
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR,
                        String.format("ClockCtrlAidl.setManualTime exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "ClockCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * <p>Get current time from manual mode
     */
    public Bundle getManualTime() {
        tryToBindService();
        long ticket = mServiceHandler.getTicket();
        IClockCtrlAidl aidl = ClockCtrlAidl;
        // Stays "" if the call fails or there is no interface, which is what the log line then
        // shows.
        String ManualTime = "";
        Bundle result = null;

        if (aidl != null) {
            try {
                Bundle innerResult = aidl.getManualTime();
                result = setBundleResult(innerResult.getInt(BUNDLE_ERROR_CODE),
                        innerResult.getString(BUNDLE_ERROR_MSG));
                // May be null if the reply lacks the key; the null is then both stored in the
                // result and logged.
                ManualTime = innerResult.getString("ManualTime");
                result.putString("ManualTime", ManualTime);
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format(
                        "ClockCtrlAidl.getManualTime exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "ClockCtrlAidl is null.");
        }
        Log.i(TAG, "ClockCtrl, getManualTime(), manualtime: " + ManualTime);

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * <p>Set time zone mode
     * @param mode TimeZoneMode, 1:auto, 0:manual
     */
    public Bundle setTimeZoneMode(int mode) {
        Log.i(TAG, "ClockCtrl, setTimeZoneMode(), mode: " + mode + " (0:manual, 1:auto)");
        // Same 0 or 1 rule as setTimeMode, checked before any binding.
        if (!((mode == 0) || (mode == 1))) {
            return setBundleResult(RESULT_CODE_ERROR, "ClockCtrl, setTimeZoneMode failed: mode is out of range (0 or 1).");
        }

        tryToBindService();
        long ticket = mServiceHandler.getTicket();
        IClockCtrlAidl aidl = ClockCtrlAidl;
        Bundle result = null;

        if (aidl != null) {
            try {
                Bundle innerResult = aidl.setTimeZoneMode(mode);
                result = setBundleResult(innerResult.getInt(BUNDLE_ERROR_CODE),
                        innerResult.getString(BUNDLE_ERROR_MSG));
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format(
                        "ClockCtrlAidl.setTimeZoneMode exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "ClockCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * <p>Get time zone mode. 1: auto mode, 0:manual mode.
     */
    public Bundle getTimeZoneMode() {
        tryToBindService();
        long ticket = mServiceHandler.getTicket();
        IClockCtrlAidl aidl = ClockCtrlAidl;
        int mode = 0;
        Bundle result = null;

        if (aidl != null) {
            try {
                Bundle innerResult = aidl.getTimeZoneMode();
                result = setBundleResult(innerResult.getInt(BUNDLE_ERROR_CODE),
                        innerResult.getString(BUNDLE_ERROR_MSG));
                // Absent key reads as 0, which the log treats as manual.
                mode = innerResult.getInt("TimeZoneMode");
                result.putInt("TimeZoneMode", mode);
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format(
                        "ClockCtrlAidl.getTimeZoneMode exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "ClockCtrlAidl is null.");
        }
        Log.i(TAG, "ClockCtrl, getTimeZoneMode(), mode: " + mode + " (0:manual, 1:auto)");

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * <p>Set time zone
     * @param timeZone TimeZone. ex: GMT+08:00
     */
    public Bundle setTimeZone(String timeZone) {
        Log.i(TAG, "ClockCtrl, setTimeZone(), timeZone: " + timeZone);
        // Only emptiness is checked before the service call; the value is not matched against
        // checkTimeZoneFormat.
        if (TextUtils.isEmpty(timeZone)) {
            return setBundleResult(RESULT_CODE_ERROR, "ClockCtrl, setTimeZone failed: timeZone cannot be empty.");
        }

        tryToBindService();
        long ticket = mServiceHandler.getTicket();
        IClockCtrlAidl aidl = ClockCtrlAidl;
        Bundle result = null;

        if (aidl != null) {
            try {
                Bundle innerResult = aidl.setTimeZone(timeZone);
                result = setBundleResult(innerResult.getInt(BUNDLE_ERROR_CODE),
                        innerResult.getString(BUNDLE_ERROR_MSG));
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format(
                        "ClockCtrlAidl.setTimeZone exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "ClockCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * <p>Get time zone.
     */
    public Bundle getTimeZone() {
        tryToBindService();
        long ticket = mServiceHandler.getTicket();
        IClockCtrlAidl aidl = ClockCtrlAidl;
        String TimeZone = "";
        Bundle result = null;

        if (aidl != null) {
            try {
                Bundle innerResult = aidl.getTimeZone();
                result = setBundleResult(innerResult.getInt(BUNDLE_ERROR_CODE),
                        innerResult.getString(BUNDLE_ERROR_MSG));
                // A reply without "TimeZone" yields null here, replacing the "" default.
                TimeZone = innerResult.getString("TimeZone");
                result.putString("TimeZone", TimeZone);
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format(
                        "ClockCtrlAidl.getTimeZone exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "ClockCtrlAidl is null.");
        }
        Log.i(TAG, "ClockCtrl, getTimeZone(), ID:: " + TimeZone);

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Tests a fixed-offset zone string: "GMT", a sign, an hour from 0 to 23 with optional leading
     * zero, a colon, then two minute characters ending in 0. For example "GMT+08:00" and
     * "GMT-5:30" match, while "GMT+24:00" and "Asia/Taipei" do not.
     */
    private boolean checkTimeZoneFormat(String timeZone) {
        // The pattern is compiled on every call; matches() needs the whole input to fit, so the
        // trailing $ adds no further restriction.
        String regTimeZone = "GMT(\\+|\\-)([0-9]|0[0-9]|1[0-9]|2[0-3]):[0|3][0]$";
        Pattern pattern = Pattern.compile(regTimeZone);
        return pattern.matcher(timeZone).matches();
    }

    /**
     * <p>Set time format
     * @param timeFormat 12 or 24.
     */
    public Bundle setTimeFormat(int timeFormat) {
        Log.i(TAG, "ClockCtrl, setTimeFormat(), timeformat: " + timeFormat);
        // Only 12 and 24 pass; for example, 0 or 13 returns an error without binding.
        if (!((timeFormat == 12) || (timeFormat == 24))) {
            return setBundleResult(RESULT_CODE_ERROR, "ClockCtrl, setTimeFormat failed: timeFormat is out of range (12 or 24).");
        }

        tryToBindService();
        long ticket = mServiceHandler.getTicket();
        IClockCtrlAidl aidl = ClockCtrlAidl;
        Bundle result = null;

        if (aidl != null) {
            try {
                Bundle innerResult = aidl.setTimeFormat(timeFormat);
                result = setBundleResult(innerResult.getInt(BUNDLE_ERROR_CODE),
                        innerResult.getString(BUNDLE_ERROR_MSG));
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format(
                        "ClockCtrlAidl.setTimeFormat exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "ClockCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * <p>Get time format. 12 or 24.
     */
    public Bundle getTimeFormat() {
        tryToBindService();
        long ticket = mServiceHandler.getTicket();
        IClockCtrlAidl aidl = ClockCtrlAidl;
        // Starts at 12 so the log line reports 12 when the service cannot be reached. A reply
        // missing "TimeFormat" still gives 0 from getInt.
        int timeFormat = 12;
        Bundle result = null;

        if (aidl != null) {
            try {
                Bundle innerResult = aidl.getTimeFormat();
                result = setBundleResult(innerResult.getInt(BUNDLE_ERROR_CODE),
                        innerResult.getString(BUNDLE_ERROR_MSG));
                timeFormat = innerResult.getInt("TimeFormat");
                result.putInt("TimeFormat", timeFormat);
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format(
                        "ClockCtrlAidl.getTimeFormat exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "ClockCtrlAidl is null.");
        }
        Log.i(TAG, "ClockCtrl, getTimeFormat(), timeformat: " + timeFormat);

        // The ticket is released after logging, as in the other getters, so the whole method runs
        // while the ticket is held.
        mServiceHandler.releaseTicket(ticket);
        return result;
    }

}
