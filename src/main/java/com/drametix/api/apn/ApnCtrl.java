package com.drametix.api.apn;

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
import com.drametix.dmservice.IApnCtrlAidl;

import java.util.ArrayList;
import java.util.List;

/**
 * Thin client for the IApnCtrlAidl service. Every public call follows one order: reject empty
 * input, try to bind, take a ticket from the shared ServiceHandler, call the service, copy its
 * reply into a new Bundle, then release the ticket. The context, handler and binder proxy are
 * static, so all instances share one connection.
 */
public class ApnCtrl {
    /** ACTION_BIND_SERVICE used for onBind to bind service **/
    private static final String ACTION_BIND_SERVICE = "com.drametix.dmservice.action.apn";
    /** PKG_API_SERVICE is the package name of the service app **/
    private static final String PKG_API_SERVICE = "com.drametix.dmservice";
    /** TAG used for logcat **/
    private static final String TAG = "DrametixSDK";
    /** Context of the caller (application) **/
    private static Context mContext;
    /** ApnCtrlAidl is used for AIDL to calling **/
    private static IApnCtrlAidl ApnCtrlAidl;
    /** mServiceHandler is used for bind service: stage of background service **/
    private static ServiceHandler mServiceHandler;
    /**
     * Service codes are passed through unchanged, so a result may hold non-zero values other than
     * RESULT_CODE_ERROR.
     */
    public static final int RESULT_CODE_ERROR = 1;
    public static final int RESULT_CODE_SUCCESS = 0;
    private final String ENABLE = "enable";
    private final String DISABLE = "disable";

    /**
     * BUNDLE_ERROR_CODE return the error code. (0: success, others: error code)
     */
    public static final String BUNDLE_ERROR_CODE = "errorCode";
    /** BUNDLE_ERROR_MSG return the error message. **/
    public static final String BUNDLE_ERROR_MSG = "errorMsg";
    /** Not support this device. May be not a Drametix device. **/
    public static final String ERROR_UNSUPPORTED = "Unsupported device";
    /**
     * This is set only by checkApnCtrlService.
     */
    private static int mServiceChecked = -1;    // -1: not init, 0: service is not found , 1: service is found
    /**
     * These are the keys read from the ApnGetProfile reply and copied unchanged to the caller's
     * bundle. A key the service leaves out is copied as null. The array order only sets the order
     * of the log lines.
     */
    final String[] COLUMNS_OF_APN = new String[] { "_id", "name", "numeric", "mcc", "mnc", "apn", "user", "server",
            "password", "proxy", "port", "mmsproxy", "mmsport", "mmsc", "authtype", "type", "current", "protocol",
            "roaming_protocol", "carrier_enabled", "bearer", "mvno_type", "mvno_match_data" };

    public ApnCtrl(Context ctx) {
        // The application context is stored because the field is static and outlives any Activity.
        // Each new instance replaces it, but the ServiceHandler keeps the context passed on the
        // first construction.
        mContext = ctx.getApplicationContext();
        // The handler and its connection callback are built once per process, and later instances
        // reuse them.
        if (mServiceHandler == null) {
            mServiceHandler = new ServiceHandler(mContext, PKG_API_SERVICE, ACTION_BIND_SERVICE,
                    createServiceConnectionCallback());
        }
        // The package check runs once per process. checkApnCtrlService repeats the same -1 guard,
        // so calling it again is harmless.
        if (mServiceChecked == -1) {
            checkApnCtrlService();
        }
    }

    /**
     * The method checks for the existence of a package on the device.
     */
    private void checkApnCtrlService() {
        // Once the value is 0 or 1 it is never rechecked in this process.
        if (mServiceChecked != -1) return;
        boolean installed = false;
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = mContext.getPackageManager();
        // Flags 0 asks for no extra metadata, because only the package names are compared. The
        // loop stops at the first match.
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(PKG_API_SERVICE)) {
                installed = true;
                break;
            }
        }
        if (installed) {
            Log.i(TAG, "ApnCtrl, package " + PKG_API_SERVICE + " is found.");
            mServiceChecked = 1;
        } else {
            Log.e(TAG, "ApnCtrl, package " + PKG_API_SERVICE + " is not found");
            mServiceChecked = 0;
        }
    }

    /**
     * errorMsg may be null, for example when the service reply lacks it or an exception had no
     * message.
     */
    private Bundle setBundleResult(int errorCode, String errorMsg) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_ERROR_CODE, errorCode);
        bundle.putString(BUNDLE_ERROR_MSG, errorMsg);
        return bundle;
    }

    /**
     * The callback only sets or clears the static proxy. Public calls test it for null and do not
     * wait on these events.
     */
    private ServiceHandler.ServiceConnectionCallback createServiceConnectionCallback() {
        return new ServiceHandler.ServiceConnectionCallback() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(TAG, String.format("ApnCtrl, Service %s is connected", name.getShortClassName()));
                // asInterface wraps the binder in a proxy. The field is static, so this one proxy
                // serves every ApnCtrl instance.
                ApnCtrlAidl = IApnCtrlAidl.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(TAG, String.format("ApnCtrl, Service %s is disconnected", name.getShortClassName()));
                // Calls made after this and before a reconnect get "ApnCtrlAidl is null."
                ApnCtrlAidl = null;
            }

            @Override
            public void onBindingDied(ComponentName name) {
                // The proxy is cleared the same way as on disconnect, so later calls report
                // "ApnCtrlAidl is null." and do not use a dead proxy. Each later call still
                // attempts binding through tryToBindService.
                ApnCtrlAidl = null;
            }
        };
    }

    /**
     * Only a thread whose looper is the context's main looper is rejected. Worker threads without
     * a looper pass, because Looper.myLooper() returns null there.
     */
    private void ensureNotOnMainThread(Context context) throws IllegalStateException {
        Looper looper = Looper.myLooper();
        if (looper != null && looper == context.getMainLooper()) {
            throw new IllegalStateException("calling this from your main thread can lead to deadlock");
        }
    }

    /**
     * Returns false without binding when called on the main thread. Callers do not check the
     * result. On the main thread a call still goes ahead with whatever ApnCtrlAidl holds from an
     * earlier connection, and reports "ApnCtrlAidl is null." if there is none.
     */
    private boolean tryToBindService() {
        try {
            ensureNotOnMainThread(mContext);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }
        // Binding is attempted on every public call. Whether a connection already exists is left
        // to the ServiceHandler.
        return mServiceHandler.bindService();
    }

    /**
     * The method adds the APN to device for the mobile networks.
     * <p>
     * The following are some examples of a XML-formatted String (profileData).
     * <p>
     * 
     * Example 1:
     * 
     * <pre>
     * &lt;?xml version="1.0" encoding="utf-8"?&gt;
     * &lt;apnProfile&gt;
     *   &lt;item index="0"&gt;
     *     &lt;field name="name"&gt;test&lt;/field&gt;
     *     &lt;field name="numeric"&gt;46604&lt;/field&gt;
     *     &lt;field name="authType"&gt;PAP&lt;/field&gt;
     *     &lt;field name="mobileCountryCode"&gt;466&lt;/field&gt;
     *     &lt;field name="mobileNetworkCode"&gt;04&lt;/field&gt;
     *     &lt;field name="apn"&gt;apn&lt;/field&gt;
     *     &lt;field name="type"&gt;&lt;/field&gt;
     *     &lt;field name="apnProtocol"&gt;IP&lt;/field&gt;
     *     &lt;field name="roamingProtocol"&gt;IP&lt;/field&gt;
     *     &lt;field name="bearer"&gt;&lt;/field&gt;
     *     &lt;field name="bearerBitmask"&gt;&lt;/field&gt;
     *     &lt;field name="mvnoType"&gt;&lt;/field&gt;
     *     &lt;field name="mvnoMatchData"&gt;&lt;/field&gt;
     *     &lt;field name="proxy"&gt;192.168.0.178&lt;/field&gt;
     *     &lt;field name="username"&gt;testUserName&lt;/field&gt;
     *     &lt;field name="password"&gt;testPassword&lt;/field&gt;
     *     &lt;field name="port"&gt;9999&lt;/field&gt;
     *     &lt;field name="enabled"&gt;true&lt;/field&gt;
     *     &lt;field name="iccId"&gt;123456&lt;/field&gt;
     *   &lt;/item&gt;
     *   &lt;item index="1"&gt;
     *     &lt;field name="name"&gt;Test6&lt;/field&gt;
     *     &lt;field name="numeric"&gt;24008&lt;/field&gt;
     *     &lt;field name="authType"&gt;PAP&lt;/field&gt;
     *     &lt;field name="mobileCountryCode"&gt;240&lt;/field&gt;
     *     &lt;field name="mobileNetworkCode"&gt;08&lt;/field&gt;
     *     &lt;field name="apn"&gt;internet.telia.se&lt;/field&gt;
     *     &lt;field name="type"&gt;&lt;/field&gt;
     *     &lt;field name="apnProtocol"&gt;IP&lt;/field&gt;
     *     &lt;field name="roamingProtocol"&gt;IP&lt;/field&gt;
     *     &lt;field name="bearer"&gt;&lt;/field&gt;
     *     &lt;field name="bearerBitmask"&gt;&lt;/field&gt;
     *     &lt;field name="mvnoType"&gt;&lt;/field&gt;
     *     &lt;field name="mvnoMatchData"&gt;&lt;/field&gt;
     *     &lt;field name="proxy"&gt;192.168.0.148&lt;/field&gt;
     *     &lt;field name="username"&gt;testUserName&lt;/field&gt;
     *     &lt;field name="password"&gt;testPassword&lt;/field&gt;
     *     &lt;field name="port"&gt;9999&lt;/field&gt;
     *     &lt;field name="enabled"&gt;true&lt;/field&gt;
     *     &lt;field name="iccId"&gt;789&lt;/field&gt;
     *   &lt;/item&gt;
     * &lt;/apnProfile&gt;
     * </pre>
     * 
     * Example 2:
     * 
     * <pre>
     * &lt;apnProfile&gt;
     *   &lt;item index="0"&gt;
     *     &lt;field name="name"&gt;test&lt;/field&gt;
     *     &lt;field name="numeric"&gt;46604&lt;/field&gt;
     *     &lt;field name="authType"&gt;PAP&lt;/field&gt;
     *     &lt;field name="mobileCountryCode"&gt;466&lt;/field&gt;
     *     &lt;field name="mobileNetworkCode"&gt;04&lt;/field&gt;
     *     &lt;field name="apn"&gt;apn&lt;/field&gt;
     *     &lt;field name="type"&gt;&lt;/field&gt;
     *     &lt;field name="apnProtocol"&gt;IP&lt;/field&gt;
     *     &lt;field name="roamingProtocol"&gt;IP&lt;/field&gt;
     *     &lt;field name="bearer"&gt;&lt;/field&gt;
     *     &lt;field name="bearerBitmask"&gt;&lt;/field&gt;
     *     &lt;field name="mvnoType"&gt;&lt;/field&gt;
     *     &lt;field name="mvnoMatchData"&gt;&lt;/field&gt;
     *     &lt;field name="proxy"&gt;192.168.0.178&lt;/field&gt;
     *     &lt;field name="username"&gt;testUserName&lt;/field&gt;
     *     &lt;field name="password"&gt;testPassword&lt;/field&gt;
     *     &lt;field name="port"&gt;9999&lt;/field&gt;
     *     &lt;field name="enabled"&gt;true&lt;/field&gt;
     *     &lt;field name="iccId"&gt;123456&lt;/field&gt;
     *   &lt;/item&gt;
     * &lt;/apnProfile&gt;
     * </pre>
     *
     * @param profileData
     *            It's a XML String. (Example 1 or Example 2)
     *            <ul>
     *            <li>name: name of the APN profile. (e.g. "Test6")
     *            <li>numeric: apn numeric part (24008)
     *            <li>authType: is the APN authentication type (e.g. PAP, CHAP)
     *            <li>mobileCountryCode: 3 digit MCC belongs to the APN
     *            <li>mobileNetworkCode: 2 or 3 digit MNC belongs to the APN
     *            <li>apn: 'string' APN name of the APN profile.
     *            <li>type: is the APN specific type of the 3GPP Access-Point-Name.
     *            <li>apnProtocol: is the protocol of this APN (this protocol is used for connection to public package
     *            data network).
     *            <li>roamingProtocol: is the protocol of this APN in roaming mode.
     *            <li>bearer: is the mobile network type.
     *            <li>bearerBitmask
     *            <li>mvnoType: MVNO type.
     *            <li>mvnoMatchData: MVNO match data.
     *            <li>proxy: the APN proxy address.
     *            <li>username: is a parameter used for the connection to the packet data network via this APN.
     *            <li>password: is a parameter used for the connection to the packet data network via this APN.
     *            <li>port: the APN proxy port.
     *            <li>enabled: is a parameter used for the connection to the packet data network via this APN.
     *            <li>IccId: SIM card serial number. (ICCID)
     *            </ul>
     * 
     * @return Return value using setBundleResult(int,String)
     */
    public Bundle ApnAddProfile(String profileData) {
        // profileData may carry credentials, so only its length is logged
        Log.i(TAG, "ApnCtrl, ApnAddProfile(), profileData length: " + (profileData == null ? 0 : profileData.length()));
        // TextUtils.isEmpty treats null and "" alike. This returns before binding or taking a
        // ticket, so there is nothing to release.
        if (TextUtils.isEmpty(profileData)) {
            return setBundleResult(RESULT_CODE_ERROR, "ApnCtrl, ApnAddProfile failed: profileData cannot be empty.");
        }
        Bundle bundle = null;
        tryToBindService();
        // The ticket taken here is released after the if/else on every path. The null-proxy branch
        // and the catch only set bundle and fall through to the release. Any new early return
        // placed between the two must release the ticket too.
        long key = mServiceHandler.getTicket();
        if (ApnCtrlAidl != null) {
            try {
                Bundle result = ApnCtrlAidl.ApnAddProfile(profileData);
                // Bundle.getInt returns 0 for a missing key, so a reply without errorCode reads as
                // RESULT_CODE_SUCCESS. A null reply throws a NullPointerException here, and the
                // catch turns it into RESULT_CODE_ERROR.
                int errorCode = result.getInt(BUNDLE_ERROR_CODE);
                String errorMsg = result.getString(BUNDLE_ERROR_MSG);
                // Only the two status keys are copied, and any other keys in the reply are
                // dropped.
                bundle = setBundleResult(errorCode, errorMsg);
            } catch (Exception e) {
                e.printStackTrace();
                bundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("ApnCtrlAidl.ApnAddProfile exception: %s", e.getMessage()));
            }
        } else {
            bundle = setBundleResult(RESULT_CODE_ERROR, "ApnCtrlAidl is null.");
        }
        // This must run once per getTicket, after bundle has been set on every branch above.
        mServiceHandler.releaseTicket(key);
        return bundle;
    }

    /**
     * The method deletes the APN from the device.
     * 
     * @param apnName
     *            APN name
     * 
     * @return Return value using setBundleResult(int,String)
     */
    public Bundle ApnDeleteProfile(String apnName) {
        Log.i(TAG, "ApnCtrl, ApnDeleteProfile(), apnName: " + apnName);
        if (TextUtils.isEmpty(apnName)) {
            return setBundleResult(RESULT_CODE_ERROR, "ApnCtrl, ApnDeleteProfile failed: apnName cannot be empty.");
        }
        // Same order as ApnAddProfile, and the empty check above keeps a null name from reaching
        // the service.
        Bundle bundle = null;
        tryToBindService();
        long key = mServiceHandler.getTicket();
        if (ApnCtrlAidl != null) {
            try {
                Bundle result = ApnCtrlAidl.ApnDeleteProfile(apnName);
                int errorCode = result.getInt(BUNDLE_ERROR_CODE);
                String errorMsg = result.getString(BUNDLE_ERROR_MSG);
                bundle = setBundleResult(errorCode, errorMsg);
            } catch (Exception e) {
                e.printStackTrace();
                bundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("ApnCtrlAidl.ApnDeleteProfile exception: %s", e.getMessage()));
            }
        } else {
            bundle = setBundleResult(RESULT_CODE_ERROR, "ApnCtrlAidl is null.");
        }
        mServiceHandler.releaseTicket(key);
        return bundle;
    }

    /**
     * The method queries the APN profile is existed or not.
     * 
     * @param apnName
     *            APN name
     * 
     * @return Return value using setBundleResult(int,String)
     */
    public Bundle ApnProfileIsExist(String apnName) {
        Log.i(TAG, "ApnCtrl, ApnProfileIsExist(), apnName: " + apnName);
        if (TextUtils.isEmpty(apnName)) {
            return setBundleResult(RESULT_CODE_ERROR, "ApnCtrl, ApnProfileIsExist failed: apnName cannot be empty.");
        }
        Bundle bundle = null;
        tryToBindService();
        long key = mServiceHandler.getTicket();
        if (ApnCtrlAidl != null) {
            try {
                Bundle result = ApnCtrlAidl.ApnProfileIsExist(apnName);
                int errorCode = result.getInt(BUNDLE_ERROR_CODE);
                String errorMsg = result.getString(BUNDLE_ERROR_MSG);
                bundle = setBundleResult(errorCode, errorMsg);
            } catch (Exception e) {
                e.printStackTrace();
                bundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("ApnCtrlAidl.ApnProfileIsExist exception: %s", e.getMessage()));
            }
        } else {
            bundle = setBundleResult(RESULT_CODE_ERROR, "ApnCtrlAidl is null.");
        }
        mServiceHandler.releaseTicket(key);
        return bundle;
    }

    /**
     * The method updates APN information to device for the mobile networks.
     * <p>
     * 
     * @param profileData
     *            It's a XML String. (Example 1 or Example 2) see ApnAddProfile().
     * @return Return value using setBundleResult(int,String)
     */
    public Bundle ApnUpdateProfile(String profileData) {
        // profileData may carry credentials, so only its length is logged
        Log.i(TAG, "ApnCtrl, ApnUpdateProfile(), profileData length: " + (profileData == null ? 0 : profileData.length()));
        if (TextUtils.isEmpty(profileData)) {
            return setBundleResult(RESULT_CODE_ERROR, "ApnCtrl, ApnUpdateProfile failed: profileData cannot be empty.");
        }
        Bundle bundle = null;
        tryToBindService();
        long key = mServiceHandler.getTicket();
        if (ApnCtrlAidl != null) {
            try {
                Bundle result = ApnCtrlAidl.ApnUpdateProfile(profileData);
                int errorCode = result.getInt(BUNDLE_ERROR_CODE);
                String errorMsg = result.getString(BUNDLE_ERROR_MSG);
                bundle = setBundleResult(errorCode, errorMsg);
            } catch (Exception e) {
                e.printStackTrace();
                bundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("ApnCtrlAidl.ApnUpdateProfile exception: %s", e.getMessage()));
            }
        } else {
            bundle = setBundleResult(RESULT_CODE_ERROR, "ApnCtrlAidl is null.");
        }
        mServiceHandler.releaseTicket(key);
        return bundle;
    }

    /**
     * This method deletes all the APNs of current profile from the device.
     * 
     * @return Return value using setBundleResult(int,String)
     */
    public Bundle ApnDeleteAll() {
        // There is no argument to validate, so this goes straight to binding.
        Bundle bundle = null;
        tryToBindService();
        long key = mServiceHandler.getTicket();
        Log.i(TAG, "ApnCtrl, ApnDeleteAll() ...");
        if (ApnCtrlAidl != null) {
            try {
                Bundle result = ApnCtrlAidl.ApnDeleteAll();
                int errorCode = result.getInt(BUNDLE_ERROR_CODE);
                String errorMsg = result.getString(BUNDLE_ERROR_MSG);
                bundle = setBundleResult(errorCode, errorMsg);
            } catch (Exception e) {
                e.printStackTrace();
                bundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("ApnCtrlAidl.ApnDeleteAll exception: %s", e.getMessage()));
            }
        } else {
            bundle = setBundleResult(RESULT_CODE_ERROR, "ApnCtrlAidl is null.");
        }
        mServiceHandler.releaseTicket(key);
        return bundle;
    }

    /**
     * This method sets an APN as the default.
     * 
     * @param apnName
     *            APN name
     * @return Return value using setBundleResult(int,String)
     */
    public Bundle ApnSetActiveProfile(String apnName) {
        Log.i(TAG, "ApnCtrl, ApnSetActiveProfile(), apnName: " + apnName);
        if (TextUtils.isEmpty(apnName)) {
            return setBundleResult(RESULT_CODE_ERROR, "ApnCtrl, ApnSetActiveProfile failed: apnName cannot be empty.");
        }
        Bundle bundle = null;
        tryToBindService();
        long key = mServiceHandler.getTicket();
        if (ApnCtrlAidl != null) {
            try {
                Bundle result = ApnCtrlAidl.ApnSetActiveProfile(apnName);
                int errorCode = result.getInt(BUNDLE_ERROR_CODE);
                String errorMsg = result.getString(BUNDLE_ERROR_MSG);
                bundle = setBundleResult(errorCode, errorMsg);
            } catch (Exception e) {
                e.printStackTrace();
                bundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("ApnCtrlAidl.ApnSetActiveProfile exception: %s", e.getMessage()));
            }
        } else {
            bundle = setBundleResult(RESULT_CODE_ERROR, "ApnCtrlAidl is null.");
        }
        mServiceHandler.releaseTicket(key);
        return bundle;
    }

    /**
     * @return the name of the APN that is currently active.
     */
    public Bundle ApnGetActivieProfileApnName() {
        Bundle bundle = null;
        tryToBindService();
        long key = mServiceHandler.getTicket();
        Log.i(TAG, "ApnCtrl, ApnGetActivieProfileApnName()");
        if (ApnCtrlAidl != null) {
            try {
                Bundle result = ApnCtrlAidl.ApnGetActivieProfileApnName();
                int errorCode = result.getInt(BUNDLE_ERROR_CODE);
                String errorMsg = result.getString(BUNDLE_ERROR_MSG);
                bundle = setBundleResult(errorCode, errorMsg);
                // This is null when the reply has no "ApnName" key. The key is added only when the
                // service call and status copy above succeed.
                String apnName = result.getString("ApnName");
                bundle.putString("ApnName", apnName);
            } catch (Exception e) {
                e.printStackTrace();
                bundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("ApnCtrlAidl.ApnGetActivieProfileApnName exception: %s", e.getMessage()));
            }
        } else {
            bundle = setBundleResult(RESULT_CODE_ERROR, "ApnCtrlAidl is null.");
        }
        mServiceHandler.releaseTicket(key);
        return bundle;
    }

    /**
     * @return the APNs name list
     */
    public Bundle ApnGetNameList() {
        Bundle bundle = null;
        tryToBindService();
        long key = mServiceHandler.getTicket();
        Log.i(TAG, "ApnCtrl, ApnGetNameList()");
        if (ApnCtrlAidl != null) {
            try {
                Bundle result = ApnCtrlAidl.ApnGetNameList();
                int errorCode = result.getInt(BUNDLE_ERROR_CODE);
                String errorMsg = result.getString(BUNDLE_ERROR_MSG);
                bundle = setBundleResult(errorCode, errorMsg);
                // This is null when the reply has no "ApnNameList" key, and putStringArrayList
                // stores that null as it is.
                ArrayList<String> list = result.getStringArrayList("ApnNameList");
                bundle.putStringArrayList("ApnNameList", list);
            } catch (Exception e) {
                e.printStackTrace();
                bundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("ApnCtrlAidl.ApnGetNameList exception: %s", e.getMessage()));
            }
        } else {
            bundle = setBundleResult(RESULT_CODE_ERROR, "ApnCtrlAidl is null.");
        }
        mServiceHandler.releaseTicket(key);
        return bundle;
    }

    /**
     * @return the APN configuration in the form Bundle.
     */
    public Bundle ApnGetProfile(String apnName) {
        Log.i(TAG, "ApnCtrl, ApnGetProfile(), ApnName=" + apnName);
        if (TextUtils.isEmpty(apnName)) {
            return setBundleResult(RESULT_CODE_ERROR, "ApnCtrl, ApnGetProfile failed: apnName cannot be empty.");
        }
        // The empty check above ensures a ticket is taken only for a non-empty name.
        Bundle bundle = null;
        tryToBindService();
        long key = mServiceHandler.getTicket();
        if (ApnCtrlAidl != null) {
            try {
                Bundle result = ApnCtrlAidl.ApnGetProfile(apnName);
                int errorCode = result.getInt(BUNDLE_ERROR_CODE);
                String errorMsg = result.getString(BUNDLE_ERROR_MSG);
                bundle = setBundleResult(errorCode, errorMsg);
                // Only the COLUMNS_OF_APN keys are copied here. The bearer, address and signal
                // getters below copy the whole reply with putAll instead.
                for (int i = 0; i < COLUMNS_OF_APN.length; i++) {
                    bundle.putString(COLUMNS_OF_APN[i], result.getString(COLUMNS_OF_APN[i]));
                    // the password value is masked in the log
                    Log.i(TAG, "ApnCtrl, ApnGetProfile(), COLUMNS_OF_APN[" + i + "] = "
                            + ("password".equals(COLUMNS_OF_APN[i]) ? "***" : result.getString(COLUMNS_OF_APN[i])));
                }
            } catch (Exception e) {
                e.printStackTrace();
                bundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("ApnCtrlAidl.ApnGetProfile exception: %s", e.getMessage()));
            }
        } else {
            bundle = setBundleResult(RESULT_CODE_ERROR, "ApnCtrlAidl is null.");
        }
        mServiceHandler.releaseTicket(key);
        return bundle;
    }

    /**
     * This method is used to set the status of the airplane mode.
     *
     * @return Return value using setBundleResult(int,String)
     */
    public Bundle setAirplaneMode(boolean enabled) {
        // The flag is passed to the service unchanged, and both true and false are forwarded.
        Bundle bundle = null;
        tryToBindService();
        long key = mServiceHandler.getTicket();
        Log.i(TAG, "ApnCtrl, setAirplaneMode(), enabled=" + enabled);
        if (ApnCtrlAidl != null) {
            try {
                Bundle result = ApnCtrlAidl.setAirplaneMode(enabled);
                int errorCode = result.getInt(BUNDLE_ERROR_CODE);
                String errorMsg = result.getString(BUNDLE_ERROR_MSG);
                bundle = setBundleResult(errorCode, errorMsg);
            } catch (Exception e) {
                e.printStackTrace();
                bundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("ApnCtrlAidl.setAirplaneMode exception: %s", e.getMessage()));
            }
        } else {
            bundle = setBundleResult(RESULT_CODE_ERROR, "ApnCtrlAidl is null.");
        }
        mServiceHandler.releaseTicket(key);
        return bundle;
    }

    /**
     * This method is used to get active network bearers.
     * 
     * @return Return value using setBundleResult(int,String) and the values returned by the service.
     */
    public Bundle getActiveNetworkBearers() {
        Bundle bundle = null;
        tryToBindService();
        long key = mServiceHandler.getTicket();
        Log.i(TAG, "ApnCtrl, getActiveNetworkBearers() ...");
        if (ApnCtrlAidl != null) {
            try {
                Bundle result = ApnCtrlAidl.getActiveNetworkBearers();
                int errorCode = result.getInt(BUNDLE_ERROR_CODE);
                String errorMsg = result.getString(BUNDLE_ERROR_MSG);
                bundle = setBundleResult(errorCode, errorMsg);
                // putAll copies every key of the reply. It overwrites errorCode and errorMsg with
                // the same values read above, so callers also see every key the service defined.
                bundle.putAll(result);
            } catch (Exception e) {
                e.printStackTrace();
                bundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("ApnCtrlAidl.getActiveNetworkBearers exception: %s", e.getMessage()));
            }
        } else {
            bundle = setBundleResult(RESULT_CODE_ERROR, "ApnCtrlAidl is null.");
        }
        mServiceHandler.releaseTicket(key);
        return bundle;
    }

    /**
     * This method is used to get the WWAN IP address.
     * 
     * @return Return value using setBundleResult(int,String) and the values returned by the service.
     */
    public Bundle getWWANIpAddress() {
        Bundle bundle = null;
        tryToBindService();
        long key = mServiceHandler.getTicket();
        Log.i(TAG, "ApnCtrl, getWWANIpAddress() ...");
        if (ApnCtrlAidl != null) {
            try {
                Bundle result = ApnCtrlAidl.getWWANIpAddress();
                int errorCode = result.getInt(BUNDLE_ERROR_CODE);
                String errorMsg = result.getString(BUNDLE_ERROR_MSG);
                bundle = setBundleResult(errorCode, errorMsg);
                bundle.putAll(result);
            } catch (Exception e) {
                e.printStackTrace();
                bundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("ApnCtrlAidl.getWWANIpAddress exception: %s", e.getMessage()));
            }
        } else {
            bundle = setBundleResult(RESULT_CODE_ERROR, "ApnCtrlAidl is null.");
        }
        mServiceHandler.releaseTicket(key);
        return bundle;
    }

    /**
     * This method is used to get mobile signal strength, signal quality.
     * 
     * @return Return values using setBundleResult(int,String) and the values returned by the service.
     */
    public Bundle getSignalStrength() {
        Bundle bundle = null;
        tryToBindService();
        long key = mServiceHandler.getTicket();
        Log.i(TAG, "ApnCtrl, getSignalStrength() ...");
        if (ApnCtrlAidl != null) {
            try {
                Bundle result = ApnCtrlAidl.getSignalStrength();
                int errorCode = result.getInt(BUNDLE_ERROR_CODE);
                String errorMsg = result.getString(BUNDLE_ERROR_MSG);
                bundle = setBundleResult(errorCode, errorMsg);
                bundle.putAll(result);
            } catch (Exception e) {
                e.printStackTrace();
                bundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("ApnCtrlAidl.getSignalStrength exception: %s", e.getMessage()));
            }
        } else {
            bundle = setBundleResult(RESULT_CODE_ERROR, "ApnCtrlAidl is null.");
        }
        mServiceHandler.releaseTicket(key);
        return bundle;
    }

    /**
     * This method is used to get the default data subscription id.
     * 
     * @return Return values using setBundleResult(int,String) and the values returned by the service.
     */
    public Bundle getDefaultDataSubscriptionId() {
        Bundle bundle = null;
        tryToBindService();
        long key = mServiceHandler.getTicket();
        Log.i(TAG, "ApnCtrl, getDefaultDataSubscriptionId() ...");
        if (ApnCtrlAidl != null) {
            try {
                Bundle result = ApnCtrlAidl.getDefaultDataSubscriptionId();
                int errorCode = result.getInt(BUNDLE_ERROR_CODE);
                String errorMsg = result.getString(BUNDLE_ERROR_MSG);
                bundle = setBundleResult(errorCode, errorMsg);
                bundle.putAll(result);
            } catch (Exception e) {
                e.printStackTrace();
                bundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("ApnCtrlAidl.getDefaultDataSubscriptionId exception: %s", e.getMessage()));
            }
        } else {
            bundle = setBundleResult(RESULT_CODE_ERROR, "ApnCtrlAidl is null.");
        }
        mServiceHandler.releaseTicket(key);
        return bundle;
    }

    /**
     * This method is used to get the network bearers that the device supports.
     * 
     * @return Return value using setBundleResult(int,String) and the values returned by the service.
     */
    public Bundle getSupportNetworkBearers() {
        Bundle bundle = null;
        tryToBindService();
        long key = mServiceHandler.getTicket();
        Log.i(TAG, "ApnCtrl, getSupportNetworkBearers() ...");
        if (ApnCtrlAidl != null) {
            try {
                Bundle result = ApnCtrlAidl.getSupportNetworkBearers();
                int errorCode = result.getInt(BUNDLE_ERROR_CODE);
                String errorMsg = result.getString(BUNDLE_ERROR_MSG);
                bundle = setBundleResult(errorCode, errorMsg);
                bundle.putAll(result);
            } catch (Exception e) {
                e.printStackTrace();
                bundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("ApnCtrlAidl.getSupportNetworkBearers exception: %s", e.getMessage()));
            }
        } else {
            bundle = setBundleResult(RESULT_CODE_ERROR, "ApnCtrlAidl is null.");
        }
        mServiceHandler.releaseTicket(key);
        return bundle;
    }
}
