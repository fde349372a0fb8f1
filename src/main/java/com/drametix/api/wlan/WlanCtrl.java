/*
 * A client for the WLAN service in com.drametix.dmservice that forwards each Wi-Fi, proxy,
 * captive-portal and hotspot request over a binder interface and returns the reply as a Bundle.
 * The constructor fills the shared static state: it creates the ServiceHandler once and checks
 * once whether the service package is installed. The ServiceHandler's connection callback sets or
 * clears the binder proxy. Each public call checks its arguments, tries to bind from a non-main
 * thread, takes a ticket, calls the proxy if it is connected, builds or passes on the reply, and
 * releases the ticket before it returns.
 */
package com.drametix.api.wlan;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.drametix.api.util.ServiceHandler;
import com.drametix.dmservice.IWlanCtrlAidl;

import java.util.List;

/**
 * Client for the WLAN service in the com.drametix.dmservice package. All state is static, so every
 * instance shares one context, one ServiceHandler, one service interface and one package check.
 * Each public call returns a Bundle that always carries errorCode and errorMsg:
 * RESULT_CODE_SUCCESS is 0 and RESULT_CODE_ERROR is 1.
 */
public class WlanCtrl {
    /**
     * Log tag used by every message in this class; the "WlanCtrl," prefix inside each message
     * tells it apart from other classes that may log under the same tag.
     */
    private static final String TAG = "DrametixSDK";

    /**
     * Package of the remote service; it is used both to build the ServiceHandler and to search the
     * installed applications in checkWlanCtrlService.
     */
    private static final String PKG_API_SERVICE = "com.drametix.dmservice";
    /**
     * Intent action that the ServiceHandler is given for binding; the service side must declare it
     * for the bind to find a target.
     */
    private static final String ACTION_BIND_SERVICE = "com.drametix.dmservice.action.wlan";

    /**
     * Overwritten by every constructor call with that caller's application context. The
     * ServiceHandler keeps whichever context it was built with on the first construction.
     */
    private static Context mContext;
    /**
     * Tri-state flag: -1 means not yet checked, 1 means the package was found and 0 means it was
     * not. Once it is 0 or 1, neither the constructor nor checkWlanCtrlService scans again.
     */
    private static int mServiceChecked = -1;
    /**
     * Binder proxy to the service. Only the connection callback writes it, and every public call
     * tests it for null before use, so a null value turns into a "WlanCtrlAidl is null." error
     * result.
     */
    private static IWlanCtrlAidl WlanCtrlAidl;
    /**
     * Built once by the first constructor and then shared by all instances; every public call goes
     * through it for bind, getTicket and releaseTicket.
     */
    private static ServiceHandler mServiceHandler;

    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_ERROR   = 1;

    /**
     * Keys that each reply from the service is read with; setBundleResult writes its result under
     * the same two keys.
     */
    public static final String BUNDLE_ERROR_CODE = "errorCode";
    public static final String BUNDLE_ERROR_MSG  = "errorMsg";
    public static final String BUNDLE_ENABLED = "enabled";

    /**
     * Accepts any Context and keeps only its application context. Further instances reuse the
     * handler and the package check that the first instance set up.
     */
    public WlanCtrl(Context context) {
        // Using the application context keeps the static field from holding an Activity or another
        // short-lived context after that context ends.
        mContext = context.getApplicationContext();

        // The null check means the ServiceHandler and its connection callback are created only
        // once per process, however many instances are made.
        if (mServiceHandler == null) {
            mServiceHandler = new ServiceHandler(mContext, PKG_API_SERVICE, ACTION_BIND_SERVICE, createServiceConnectionCallback());
        }

        // The package scan runs only while the flag is -1, so creating a second instance costs no
        // further PackageManager query.
        if (mServiceChecked == -1) {
            checkWlanCtrlService();
        }
    }

    /**
     * Walks the installed application list and compares each packageName with PKG_API_SERVICE,
     * then records the outcome in mServiceChecked and logs it. The early return repeats the
     * constructor's guard, so a second call does nothing.
     */
    private void checkWlanCtrlService() {
        if (mServiceChecked != -1) {
            return;
        }

        // Flags 0 asks PackageManager for the plain ApplicationInfo list, with no extra metadata;
        // only packageName is read from it.
        final List<ApplicationInfo> apps = mContext.getPackageManager().getInstalledApplications(0);
        boolean isFound = false;
        for (ApplicationInfo app : apps) {
            if (app.packageName.equals(PKG_API_SERVICE)) {
                isFound = true;
                break;
            }
        }

        // The loop stops at the first match, so isFound is true exactly when some installed
        // package has the service's name.
        if (isFound) {
            Log.i(TAG, "WlanCtrl, package " + PKG_API_SERVICE + " is found.");
            mServiceChecked = 1;
        } else {
            Log.e(TAG, "WlanCtrl, package " + PKG_API_SERVICE + " is not found");
            mServiceChecked = 0;
        }
    }

    /**
     * Builds a fresh Bundle that holds only errorCode and errorMsg. Callers may then add result
     * fields to it, as getWifiProfile does with SecurityMode.
     */
    private Bundle setBundleResult(int code, String msg) {
        Bundle result = new Bundle();
        result.putInt(BUNDLE_ERROR_CODE, code);
        result.putString(BUNDLE_ERROR_MSG, msg);
        return result;
    }

    /**
     * The anonymous callback writes the static proxy field, so one connection serves every
     * WlanCtrl instance.
     */
    private ServiceHandler.ServiceConnectionCallback createServiceConnectionCallback() {
        return new ServiceHandler.ServiceConnectionCallback() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(TAG, String.format("WlanCtrl, Service %s is connected", name.getShortClassName()));
                // Stub.asInterface wraps the IBinder as IWlanCtrlAidl; from here on, calls that
                // find it non-null go to the service.
                WlanCtrlAidl = IWlanCtrlAidl.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(TAG, String.format("WlanCtrl, Service %s is disconnected", name.getShortClassName()));
                // Clearing the proxy on disconnect makes calls made before a reconnect return the
                // null-proxy error instead of using a dead binder.
                WlanCtrlAidl = null;
            }

            @Override
            public void onBindingDied(ComponentName name) {
                // A binding that has died is treated the same as a disconnect, but without a log
                // line.
                WlanCtrlAidl = null;
            }
        };
    }
    
    /**
     * Throws when the current thread's Looper is the context's main Looper. A worker thread
     * without a Looper gets null from myLooper and passes, as does any thread that has its own
     * Looper.
     */
    private void ensureNotOnMainThread(Context context) throws IllegalStateException {
        Looper looper = Looper.myLooper();
        if (looper != null && looper == context.getMainLooper())
            throw new IllegalStateException("calling this from your main thread can lead to deadlock");
    }

    /**
     * Returns false without binding when the caller is on the main thread, because the exception
     * is caught here. Otherwise it returns whatever ServiceHandler.bindService reports.
     */
    private boolean tryToBindService() {
        try {
            ensureNotOnMainThread(mContext);

        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }

        // Reached only off the main thread; the check above keeps a main-thread caller from ever
        // getting this far.
        return mServiceHandler.bindService();
    }

    /**
     * Sends an SSID, password and security mode to the service and returns only the errorCode and
     * errorMsg of its reply. An empty or null SSID fails locally before any bind.
     */
    public Bundle setWifiProfile(String ssid, String password, int securityMode) {
        Bundle result = null;
        // The password is written as asterisks, so it never reaches the log, while the SSID and
        // mode are logged in clear.
        Log.i(TAG, "WlanCtrl, setWifiProfile(), ssid:" + ssid + ", password: ******, securityMode:" + securityMode);

        // TextUtils.isEmpty is true for both null and "", so either one returns error 1 here
        // without taking a ticket.
        if (TextUtils.isEmpty(ssid)) {
            return setBundleResult(RESULT_CODE_ERROR, "WlanCtrl, setWifiProfile failed: ssid cannot be empty.");
        }

        // The boolean from tryToBindService is not checked. The call goes ahead on the current
        // value of WlanCtrlAidl, so a main-thread caller still succeeds if an earlier bind has
        // already connected.
        tryToBindService();
        // The ticket is taken after the bind attempt and released just before the return. Every
        // path after this line reaches releaseTicket, because the try block catches all
        // exceptions.
        long ticket = mServiceHandler.getTicket();

        if (WlanCtrlAidl != null) {
            try {
                Bundle bundle = WlanCtrlAidl.setWifiProfile(ssid, password, securityMode);
                // Bundle.getInt returns 0 for a missing key, so a reply without errorCode reads as
                // RESULT_CODE_SUCCESS. Likewise, errorMsg becomes null when it is absent.
                int errCode = bundle.getInt(BUNDLE_ERROR_CODE);
                String errMsg = bundle.getString(BUNDLE_ERROR_MSG);
                result = setBundleResult(errCode, errMsg);
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("WlanCtrlAidl.setWifiProfile exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "WlanCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Returns errorCode and errorMsg together with SecurityMode, the only profile field copied out
     * of the service's reply.
     */
    public Bundle getWifiProfile(String ssid) {
        Bundle result = null;
        Log.i(TAG, String.format("WlanCtrl, getWifiProfile(), ssid=%s", ssid));

        if (TextUtils.isEmpty(ssid)) {
            return setBundleResult(RESULT_CODE_ERROR, "WlanCtrl, getWifiProfile failed: ssid cannot be empty.");
        }

        tryToBindService();
        long ticket = mServiceHandler.getTicket();

        if (WlanCtrlAidl != null) {
            try {
                Bundle bundle = WlanCtrlAidl.getWifiProfile(ssid);
                int errCode = bundle.getInt(BUNDLE_ERROR_CODE);
                String errMsg = bundle.getString(BUNDLE_ERROR_MSG);
                result = setBundleResult(errCode, errMsg);

                // A reply without "SecurityMode" yields 0 here, and that 0 is copied into the
                // result like any real value.
                int securityMode = bundle.getInt("SecurityMode");
                result.putInt("SecurityMode", securityMode);

                Log.i(TAG, "WlanCtrl, getWifiProfile(), SecurityMode=" + bundle.getInt("SecurityMode"));

            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("WlanCtrlAidl.getWifiProfile exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "WlanCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Sends one profile's IP settings (assignment mode, address, prefix, gateway and two DNS
     * servers) to the service and returns only its status. Only the SSID is checked here; the
     * address fields reach the service unchecked.
     */
    public Bundle setIpAssignmentProfile(String ssid, int ipAssignment, String ipAddress, int prefixLength, String gateway, String dns1, String dns2) {
        Bundle result = null;
        Log.i(TAG, "WlanCtrl, setIpAssignmentProfile(), ssid:" + ssid + ", ipAssignment: " + ipAssignment + ", ipAddress:" + ipAddress
                + ", prefixLength: " + prefixLength + ", gateway: " + gateway + ", dns1: " + dns1 + ", dns2: " + dns2);

        if (TextUtils.isEmpty(ssid)) {
            return setBundleResult(RESULT_CODE_ERROR, "WlanCtrl, setIpAssignmentProfile failed: ssid cannot be empty.");
        }

        tryToBindService();
        long ticket = mServiceHandler.getTicket();

        if (WlanCtrlAidl != null) {
            try {
                // The arguments are passed on in the same order as the method's parameters.
                Bundle bundle = WlanCtrlAidl.setIpAssignmentProfile(ssid, ipAssignment, ipAddress, prefixLength, gateway, dns1, dns2);
                int errCode = bundle.getInt(BUNDLE_ERROR_CODE);
                String errMsg = bundle.getString(BUNDLE_ERROR_MSG);
                result = setBundleResult(errCode, errMsg);
            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("WlanCtrlAidl.setIpAssignmentProfile exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "WlanCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Reads back the IP settings for an SSID and copies six named fields next to the status keys;
     * any other key in the reply is dropped.
     */
    public Bundle getIpAssignmentProfile(String ssid) {
        Bundle result = null;
        Log.i(TAG, String.format("WlanCtrl, getIpAssignmentProfile(), ssid:%s", ssid));

        if (TextUtils.isEmpty(ssid)) {
            return setBundleResult(RESULT_CODE_ERROR, "WlanCtrl, getIpAssignmentProfile failed: ssid cannot be empty.");
        }

        tryToBindService();
        long ticket = mServiceHandler.getTicket();

        if (WlanCtrlAidl != null) {
            try {
                Bundle bundle = WlanCtrlAidl.getIpAssignmentProfile(ssid);
                int errCode = bundle.getInt(BUNDLE_ERROR_CODE);
                String errMsg = bundle.getString(BUNDLE_ERROR_MSG);
                result = setBundleResult(errCode, errMsg);

                // Keys the reply lacks default to 0 for the int fields and to null for the string
                // fields, and those defaults are copied into the result.
                int ipAssignment = bundle.getInt("IpAssignment");
                String ipAddress = bundle.getString("IpAddress");
                int prefixLength = bundle.getInt("PrefixLength");
                String gateway = bundle.getString("Gateway");
                String dns1 = bundle.getString("Dns1");
                String dns2 = bundle.getString("Dns2");
                Log.i(TAG, "WlanCtrl, getIpAssignmentProfile(), ssid:" + ssid + ", ipAssignment: " + ipAssignment + ", ipAddress:" + ipAddress
                        + ", prefixLength: " + prefixLength + ", gateway: " + gateway + ", dns1: " + dns1 + ", dns2: " + dns2);
                result.putInt("IpAssignment", ipAssignment);
                result.putString("IpAddress", ipAddress);
                result.putInt("PrefixLength", prefixLength);
                result.putString("Gateway", gateway);
                result.putString("Dns1", dns1);
                result.putString("Dns2", dns2);

            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("WlanCtrlAidl.getIpAssignmentProfile exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "WlanCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Sends the proxy mode, PAC URL, host, port and exclusion list for an SSID and returns only
     * the status keys.
     */
    public Bundle setProxyProfile(String ssid, int proxySetting, String pacUrl, String host, int port, String excList) {
        Bundle result = null;
        Log.i(TAG, "WlanCtrl, setProxyProfile(), ssid:" + ssid + ", proxySetting: " + proxySetting + ", pacUrl:" + pacUrl
                + ", host: " + host + ", excList: " + excList);

        if (TextUtils.isEmpty(ssid)) {
            return setBundleResult(RESULT_CODE_ERROR, "WlanCtrl, setProxyProfile failed: ssid cannot be empty.");
        }

        tryToBindService();
        long ticket = mServiceHandler.getTicket();

        if (WlanCtrlAidl != null) {
            try {
                // The port is passed to the service even though the log line above leaves it out.
                Bundle bundle = WlanCtrlAidl.setProxyProfile(ssid, proxySetting, pacUrl, host, port, excList);
                int errCode = bundle.getInt(BUNDLE_ERROR_CODE);
                String errMsg = bundle.getString(BUNDLE_ERROR_MSG);
                result = setBundleResult(errCode, errMsg);

            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("WlanCtrlAidl.setProxyProfile exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "WlanCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Reads the proxy settings of an SSID and copies five named fields into the result after the
     * status keys.
     */
    public Bundle getProxyProfile(String ssid) {
        Bundle result = null;
        Log.i(TAG, String.format("WlanCtrl, getProxyProfile(), ssid:%s", ssid));

        if (TextUtils.isEmpty(ssid)) {
            return setBundleResult(RESULT_CODE_ERROR, "WlanCtrl, getProxyProfile failed: ssid cannot be empty.");
        }

        tryToBindService();
        long ticket = mServiceHandler.getTicket();

        if (WlanCtrlAidl != null) {
            try {
                Bundle bundle = WlanCtrlAidl.getProxyProfile(ssid);
                int errCode = bundle.getInt(BUNDLE_ERROR_CODE);
                String errMsg = bundle.getString(BUNDLE_ERROR_MSG);
                result = setBundleResult(errCode, errMsg);

                // The read keys are "ProxySettings" and "PacFileUrl", which differ from this
                // class's own parameter names. Renaming either side would quietly turn these
                // values into 0 or null.
                int proxySettings = bundle.getInt("ProxySettings");
                String pacFileUrl = bundle.getString("PacFileUrl");
                String host = bundle.getString("Host");
                int port = bundle.getInt("Port");
                String excList = bundle.getString("ExcList");
                Log.i(TAG, "WlanCtrl, getProxyProfile(), ssid:" + ssid + ", ProxySettings: " + proxySettings + ", PacFileUrl:" + pacFileUrl
                        + ", Host: " + host + ", Port: " + port + ", ExcList: " + excList);
                result.putInt("ProxySettings", proxySettings);
                result.putString("PacFileUrl", pacFileUrl);
                result.putString("Host", host);
                result.putInt("Port", port);
                result.putString("ExcList", excList);

            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("WlanCtrlAidl.getProxyProfile exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "WlanCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Asks the service to delete the profile of one SSID; only errorCode and errorMsg come back.
     */
    public Bundle deleteProfile(String ssid) {
        Bundle result = null;
        Log.i(TAG, String.format("WlanCtrl, deleteProfile(), ssid:%s", ssid));

        if (TextUtils.isEmpty(ssid)) {
            return setBundleResult(RESULT_CODE_ERROR, "WlanCtrl, deleteProfile failed: ssid cannot be empty.");
        }

        tryToBindService();
        long ticket = mServiceHandler.getTicket();

        if (WlanCtrlAidl != null) {
            try {
                Bundle bundle = WlanCtrlAidl.deleteProfile(ssid);
                int errCode = bundle.getInt(BUNDLE_ERROR_CODE);
                String errMsg = bundle.getString(BUNDLE_ERROR_MSG);
                result = setBundleResult(errCode, errMsg);

            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("WlanCtrlAidl.deleteProfile exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "WlanCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Only errorCode and errorMsg are copied from the reply, so whether the profile exists has to
     * be read from those two keys. Any other key the service sets is dropped.
     */
    public Bundle isProfileExisted(String ssid) {
        Bundle result = null;
        Log.i(TAG, String.format("WlanCtrl, isProfileExisted(), ssid:%s", ssid));

        if (TextUtils.isEmpty(ssid)) {
            return setBundleResult(RESULT_CODE_ERROR, "WlanCtrl, isProfileExisted failed: ssid cannot be empty.");
        }

        tryToBindService();
        long ticket = mServiceHandler.getTicket();

        if (WlanCtrlAidl != null) {
            try {
                Bundle bundle = WlanCtrlAidl.isProfileExisted(ssid);
                int errCode = bundle.getInt(BUNDLE_ERROR_CODE);
                String errMsg = bundle.getString(BUNDLE_ERROR_MSG);
                result = setBundleResult(errCode, errMsg);

            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("WlanCtrlAidl.isProfileExisted exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "WlanCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Asks the service to connect to a saved profile by SSID and returns only its status keys.
     */
    public Bundle connectProfile(String ssid) {
        Bundle result = null;
        Log.i(TAG, String.format("WlanCtrl, connectProfile(), ssid:%s", ssid));

        if (TextUtils.isEmpty(ssid)) {
            return setBundleResult(RESULT_CODE_ERROR, "WlanCtrl, connectProfile failed: ssid cannot be empty.");
        }

        tryToBindService();
        long ticket = mServiceHandler.getTicket();

        Log.i(TAG, String.format("WlanCtrl, connectProfile(), ssid:%s", ssid));

        if (WlanCtrlAidl != null) {
            try {
                Bundle bundle = WlanCtrlAidl.connectProfile(ssid);
                int errCode = bundle.getInt(BUNDLE_ERROR_CODE);
                String errMsg = bundle.getString(BUNDLE_ERROR_MSG);
                result = setBundleResult(errCode, errMsg);

            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("WlanCtrlAidl.connectProfile exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "WlanCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Takes no arguments, so the bind happens before the log line. The result carries the current
     * "ssid" and "bssid" next to the status keys.
     */
    public Bundle getConnectedProfile() {
        Bundle result = null;
        tryToBindService();
        long ticket = mServiceHandler.getTicket();
        Log.i(TAG, "WlanCtrl, getConnectedProfile()");

        if (WlanCtrlAidl != null) {
            try {
                Bundle bundle = WlanCtrlAidl.getConnectedProfile();
                int errCode = bundle.getInt(BUNDLE_ERROR_CODE);
                String errMsg = bundle.getString(BUNDLE_ERROR_MSG);
                result = setBundleResult(errCode, errMsg);

                // A missing "ssid" gives null, but the two-argument getString turns a missing
                // "bssid" into "", so a caller always finds a non-null bssid string.
                String ssid = bundle.getString("ssid");
                String bssid = bundle.getString("bssid", "");
                Log.i(TAG, String.format("WlanCtrl, getConnectedProfile(), ssid=%s", ssid));
                result.putString("ssid", ssid);
                result.putString("bssid", bssid);

            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("WlanCtrlAidl.getConnectedProfile exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "WlanCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Asks the service to remove every saved profile; there is no local check, and only the status
     * keys are returned.
     */
    public Bundle removeAllProfiles() {
        Bundle result = null;
        tryToBindService();
        long ticket = mServiceHandler.getTicket();
        Log.i(TAG, "WlanCtrl, removeAllProfiles()");

        if (WlanCtrlAidl != null) {
            try {
                Bundle bundle = WlanCtrlAidl.removeAllProfiles();
                int errCode = bundle.getInt(BUNDLE_ERROR_CODE);
                String errMsg = bundle.getString(BUNDLE_ERROR_MSG);
                result = setBundleResult(errCode, errMsg);

            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("WlanCtrlAidl.removeAllProfiles exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "WlanCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Like isProfileExisted, only errorCode and errorMsg are copied from the reply.
     */
    public Bundle isProfilesEmpty() {
        Bundle result = null;
        tryToBindService();
        long ticket = mServiceHandler.getTicket();
        Log.i(TAG, "WlanCtrl, isProfilesEmpty()");

        if (WlanCtrlAidl != null) {
            try {
                Bundle bundle = WlanCtrlAidl.isProfilesEmpty();
                int errCode = bundle.getInt(BUNDLE_ERROR_CODE);
                String errMsg = bundle.getString(BUNDLE_ERROR_MSG);
                result = setBundleResult(errCode, errMsg);

            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("WlanCtrlAidl.isProfilesEmpty exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "WlanCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Accepts only modes 0, 1 and 2; for example, 3 or -1 fail here before any bind or ticket.
     */
    public Bundle setCaptivePortalMode(int mode) {
        Bundle result = null;
        Log.i(TAG, "WlanCtrl, setCaptivePortalMode(), mode=" + mode);

        // Checking mode < 0 || mode > 2 rejects every int outside 0..2, including negative
        // numbers.
        if (mode < 0 || mode > 2) {
            return setBundleResult(RESULT_CODE_ERROR, "WlanCtrl, setCaptivePortalMode failed: mode is out of range (0,1,2).");
        }

        tryToBindService();
        long ticket = mServiceHandler.getTicket();

        if (WlanCtrlAidl != null) {
            try {
                Bundle bundle = WlanCtrlAidl.setCaptivePortalMode(mode);
                int errCode = bundle.getInt(BUNDLE_ERROR_CODE);
                String errMsg = bundle.getString(BUNDLE_ERROR_MSG);
                result = setBundleResult(errCode, errMsg);

            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("WlanCtrlAidl.setCaptivePortalMode exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "WlanCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Sends the captive-portal HTTP URL; an empty or null URL fails locally, but the URL's format
     * is not checked here.
     */
    public Bundle setCaptivePortalHttpUrl(String url) {
        Bundle result = null;
        Log.i(TAG, String.format("WlanCtrl, setCaptivePortalHttpUrl(), url=%s", url));

        if (TextUtils.isEmpty(url)) {
            return setBundleResult(RESULT_CODE_ERROR, "WlanCtrl, setCaptivePortalHttpUrl failed: url cannot be empty.");
        }

        tryToBindService();
        long ticket = mServiceHandler.getTicket();

        if (WlanCtrlAidl != null) {
            try {
                Bundle bundle = WlanCtrlAidl.setCaptivePortalHttpUrl(url);
                int errCode = bundle.getInt(BUNDLE_ERROR_CODE);
                String errMsg = bundle.getString(BUNDLE_ERROR_MSG);
                result = setBundleResult(errCode, errMsg);

            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("WlanCtrlAidl.setCaptivePortalHttpUrl exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "WlanCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Only 0 and 1 pass; for example, 2 is rejected with error 1 before the service is called.
     */
    public Bundle setCaptivePortalUseHttps(int mode) {
        Bundle result = null;
        Log.i(TAG, "WlanCtrl, setCaptivePortalUseHttps(), mode=" + mode);

        if (mode != 0 && mode != 1) {
            return setBundleResult(RESULT_CODE_ERROR, "WlanCtrl, setCaptivePortalUseHttps failed: mode is out of range (0 or 1).");
        }

        tryToBindService();
        long ticket = mServiceHandler.getTicket();

        if (WlanCtrlAidl != null) {
            try {
                Bundle bundle = WlanCtrlAidl.setCaptivePortalUseHttps(mode);
                int errCode = bundle.getInt(BUNDLE_ERROR_CODE);
                String errMsg = bundle.getString(BUNDLE_ERROR_MSG);
                result = setBundleResult(errCode, errMsg);

            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("WlanCtrlAidl.setCaptivePortalUseHttps exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "WlanCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Same flow as setCaptivePortalHttpUrl, but for the HTTPS URL.
     */
    public Bundle setCaptivePortalHttpsUrl(String url) {
        Bundle result = null;
        Log.i(TAG, String.format("WlanCtrl, setCaptivePortalHttpsUrl(), url=%s", url));

        if (TextUtils.isEmpty(url)) {
            return setBundleResult(RESULT_CODE_ERROR, "WlanCtrl, setCaptivePortalHttpsUrl failed: url cannot be empty.");
        }

        tryToBindService();
        long ticket = mServiceHandler.getTicket();

        if (WlanCtrlAidl != null) {
            try {
                Bundle bundle = WlanCtrlAidl.setCaptivePortalHttpsUrl(url);
                int errCode = bundle.getInt(BUNDLE_ERROR_CODE);
                String errMsg = bundle.getString(BUNDLE_ERROR_MSG);
                result = setBundleResult(errCode, errMsg);

            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("WlanCtrlAidl.setCaptivePortalHttpsUrl exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "WlanCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Has no argument to check, so it binds and takes the ticket straight away, then logs the
     * flag.
     */
    public Bundle setWifiAdapter(boolean enabled) {
        Bundle result = null;
        tryToBindService();
        long ticket = mServiceHandler.getTicket();
        Log.i(TAG, "WlanCtrl, setWifiAdapter(), enabled: " + enabled);

        if (WlanCtrlAidl != null) {
            try {
                Bundle bundle = WlanCtrlAidl.setWifiAdapter(enabled);
                int errCode = bundle.getInt(BUNDLE_ERROR_CODE);
                String errMsg = bundle.getString(BUNDLE_ERROR_MSG);
                result = setBundleResult(errCode, errMsg);

            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("WlanCtrlAidl.setWifiAdapter exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "WlanCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Passes certificate path, identity and password to the service; the log line includes the
     * first three values but leaves out the password.
     */
    public Bundle setWifiEnterpriseProfile(String ssid, String certPath, String identity, String password) {
        Bundle result = null;
        Log.i(TAG, String.format("WlanCtrl, setWifiEnterpriseProfile(), ssid=%s, certPath=%s, identity=%s", ssid, certPath, identity));

        if (TextUtils.isEmpty(ssid)) {
            return setBundleResult(RESULT_CODE_ERROR, "WlanCtrl, setWifiEnterpriseProfile failed: ssid cannot be empty.");
        }

        tryToBindService();
        long ticket = mServiceHandler.getTicket();

        if (WlanCtrlAidl != null) {
            try {
                Bundle bundle = WlanCtrlAidl.setWifiEnterpriseProfile(ssid, certPath, identity, password);
                int errCode = bundle.getInt(BUNDLE_ERROR_CODE);
                String errMsg = bundle.getString(BUNDLE_ERROR_MSG);
                result = setBundleResult(errCode, errMsg);

            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("WlanCtrlAidl.setWifiEnterpriseProfile exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "WlanCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Returns the service's Bundle as it is, without rebuilding it through setBundleResult. Which
     * keys it holds is therefore up to the service.
     */
    public Bundle getWifiRandomizedMacStatus(String ssid) {
        Bundle result = null;
        Log.i(TAG, String.format("WlanCtrl, getWifiRandomizedMacStatus(), ssid=%s", ssid));

        if (TextUtils.isEmpty(ssid)) {
            return setBundleResult(RESULT_CODE_ERROR, "WlanCtrl, getWifiRandomizedMacStatus failed: ssid cannot be empty.");
        }

        tryToBindService();
        long ticket = mServiceHandler.getTicket();

        if (WlanCtrlAidl != null) {
            try {
                // The remote method is getWifiRandomizedMac, while the public name adds "Status";
                // the error text below uses the public name.
                result = WlanCtrlAidl.getWifiRandomizedMac(ssid);

            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("WlanCtrlAidl.getWifiRandomizedMacStatus exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "WlanCtrlAidl is null.");
        }

        // A null reply from the service is replaced here, so the caller gets a non-null Bundle
        // with error 1. This also covers the case where the proxy call returns nothing.
        if (result == null) {
            result = setBundleResult(RESULT_CODE_ERROR, "WlanCtrlAidl.getWifiRandomizedMacStatus failed: result is null or function not defined.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Sets MAC randomization for one SSID and passes the service's reply through unchanged, with
     * the same null fallback as the getter above.
     */
    public Bundle setWifiRandomizedMac(String ssid, boolean enabled) {
        Bundle result = null;
        Log.i(TAG, String.format("WlanCtrl, setWifiRandomizedMac(), ssid=%s, enabled=%b", ssid, enabled));

        if (TextUtils.isEmpty(ssid)) {
            return setBundleResult(RESULT_CODE_ERROR, "WlanCtrl, setWifiRandomizedMac failed: ssid cannot be empty.");
        }

        tryToBindService();
        long ticket = mServiceHandler.getTicket();

        if (WlanCtrlAidl != null) {
            try {
                result = WlanCtrlAidl.setWifiRandomizedMac(ssid, enabled);

            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("WlanCtrlAidl.setWifiRandomizedMac exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "WlanCtrlAidl is null.");
        }

        if (result == null) {
            result = setBundleResult(RESULT_CODE_ERROR, "WlanCtrlAidl.setWifiRandomizedMac failed: result is null or function not defined.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Copies the status keys and then putAll copies every key of the reply on top, so the result
     * holds whatever fields the service returned.
     */
    public Bundle getWLANMACAddress() {
        Bundle result = null;

        tryToBindService();
        long ticket = mServiceHandler.getTicket();

        if (WlanCtrlAidl != null) {
            try {
                Bundle bundle = WlanCtrlAidl.getWLANMACAddress();
                int errCode = bundle.getInt(BUNDLE_ERROR_CODE);
                String errMsg = bundle.getString(BUNDLE_ERROR_MSG);
                result = setBundleResult(errCode, errMsg);
                // putAll overwrites errorCode and errorMsg with the same values. If the reply
                // lacks errorCode, the 0 written by setBundleResult stays in place.
                result.putAll(bundle);

            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("WlanCtrlAidl.getWLANMACAddress exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "WlanCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Same flow as getWLANMACAddress: status keys first, then every key of the service's reply.
     */
    public Bundle getWLANIpAddress() {
        Bundle result = null;

        tryToBindService();
        long ticket = mServiceHandler.getTicket();

        if (WlanCtrlAidl != null) {
            try {
                Bundle bundle = WlanCtrlAidl.getWLANIpAddress();
                int errCode = bundle.getInt(BUNDLE_ERROR_CODE);
                String errMsg = bundle.getString(BUNDLE_ERROR_MSG);
                result = setBundleResult(errCode, errMsg);
                result.putAll(bundle);

            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("WlanCtrlAidl.getWLANIpAddress exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "WlanCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Returns the status keys together with all keys of the signal-strength reply, merged by
     * putAll.
     */
    public Bundle getWLANSignalStrength() {
        Bundle result = null;

        tryToBindService();
        long ticket = mServiceHandler.getTicket();

        if (WlanCtrlAidl != null) {
            try {
                Bundle bundle = WlanCtrlAidl.getWLANSignalStrength();
                int errCode = bundle.getInt(BUNDLE_ERROR_CODE);
                String errMsg = bundle.getString(BUNDLE_ERROR_MSG);
                result = setBundleResult(errCode, errMsg);
                result.putAll(bundle);

            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("WlanCtrlAidl.getWLANSignalStrength exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "WlanCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Returns the status keys together with all keys of the connect-state reply, merged by putAll.
     */
    public Bundle getWLANConnectState() {
        Bundle result = null;

        tryToBindService();
        long ticket = mServiceHandler.getTicket();

        if (WlanCtrlAidl != null) {
            try {
                Bundle bundle = WlanCtrlAidl.getWLANConnectState();
                int errCode = bundle.getInt(BUNDLE_ERROR_CODE);
                String errMsg = bundle.getString(BUNDLE_ERROR_MSG);
                result = setBundleResult(errCode, errMsg);
                result.putAll(bundle);

            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("WlanCtrlAidl.getWLANConnectState exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "WlanCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Passes the flag to the service and returns its Bundle unchanged. A null reply becomes error
     * 1 through the check below.
     */
    public Bundle setWifiTurnOnAuto(boolean enabled) {
        Bundle result = null;

        tryToBindService();
        long ticket = mServiceHandler.getTicket();

        if (WlanCtrlAidl != null) {
            try {
                result = WlanCtrlAidl.setWifiTurnOnAuto(enabled);

            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("WlanCtrlAidl.setWifiTurnOnAuto exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "WlanCtrlAidl is null.");
        }

        if (result == null) {
            result = setBundleResult(RESULT_CODE_ERROR, "WlanCtrlAidl.setWifiTurnOnAuto failed: result is null or function not defined.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Same pass-through-with-null-fallback flow as setWifiTurnOnAuto, for the network notification
     * flag.
     */
    public Bundle setWifiNetworkNotification(boolean enabled) {
        Bundle result = null;

        tryToBindService();
        long ticket = mServiceHandler.getTicket();

        if (WlanCtrlAidl != null) {
            try {
                result = WlanCtrlAidl.setWifiNetworkNotification(enabled);

            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("WlanCtrlAidl.setWifiNetworkNotification exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "WlanCtrlAidl is null.");
        }

        if (result == null) {
            result = setBundleResult(RESULT_CODE_ERROR, "WlanCtrlAidl.setWifiNetworkNotification failed: result is null or function not defined.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Pass-through call for turning the hotspot on or off; only a null reply or an exception is
     * replaced by a local error Bundle.
     */
    public Bundle setWifiHotSpotEnable(boolean enabled) {
        Bundle result = null;

        tryToBindService();
        long ticket = mServiceHandler.getTicket();

        if (WlanCtrlAidl != null) {
            try {
                result = WlanCtrlAidl.setWifiHotSpotEnable(enabled);

            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("WlanCtrlAidl.setWifiHotSpotEnable exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "WlanCtrlAidl is null.");
        }

        if (result == null) {
            result = setBundleResult(RESULT_CODE_ERROR, "WlanCtrlAidl.setWifiHotSpotEnable failed: result is null or function not defined.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }

    /**
     * Passes every hotspot argument to the service without local checks, including an empty SSID.
     * The reply is returned as given, or replaced by error 1 when it is null.
     */
    public Bundle setWifiHotSpotConfiguration(String ssid, String password, int securityMode, int band, boolean autoShutdown) {
        Bundle result = null;

        tryToBindService();
        long ticket = mServiceHandler.getTicket();

        if (WlanCtrlAidl != null) {
            try {
                result = WlanCtrlAidl.setWifiHotSpotConfiguration(ssid, password, securityMode, band, autoShutdown);

            } catch (Exception e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, String.format("WlanCtrlAidl.setWifiHotSpotConfiguration exception: %s", e.getMessage()));
            }
        } else {
            result = setBundleResult(RESULT_CODE_ERROR, "WlanCtrlAidl is null.");
        }

        if (result == null) {
            result = setBundleResult(RESULT_CODE_ERROR, "WlanCtrlAidl.setWifiHotSpotConfiguration failed: result is null or function not defined.");
        }

        mServiceHandler.releaseTicket(ticket);
        return result;
    }
}
