/*
 * Wraps a remote telephony service reached over Android binding and exposes its operations as
 * synchronous calls that each return a Bundle. The constructor creates one ServiceHandler shared
 * by every instance and scans the installed packages for the service package. Each public method
 * follows the same sequence: try to bind, take a ticket from the handler, call the AIDL proxy if
 * the connection callback has set it, then release the ticket. The static proxy field is the state
 * shared between those calls and the connection callback, which sets it on connect and clears it
 * on disconnect or binding death.
 */
package com.drametix.api.telephony;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.drametix.api.util.ServiceHandler;
import com.drametix.dmservice.ITelephonyAidl;

import java.util.List;

/**
 * Every public call returns a Bundle that always holds errorCode and errorMsg, plus any extra keys
 * the remote service returned.
 */
public class TelephonyCtrl {
    private final String TAG = "DMS_TS";
    private Context mContext;
    /**
     * Static, so the first constructed instance creates it and all later instances reuse that
     * handler and its callback.
     */
    private static ServiceHandler mServiceHandler;
    /**
     * -1 means not yet checked, 1 means the service package is installed, 0 means it is not; it is
     * per instance, so each new object starts at -1.
     */
    private int mServiceChecked = -1;

    private static final String PKG_API_SERVICE = "com.drametix.dmservice";
    private static final String ACTION_BIND_SERVICE = "com.drametix.dmservice.action.telephony";
    /**
     * Static and written by the connection callback; a non-null value is the only condition the
     * public methods test before calling the remote side.
     */
    private static ITelephonyAidl iTelephonyAidl;

    public static final String BUNDLE_ERROR_CODE = "errorCode";
    public static final String BUNDLE_ERROR_MSG = "errorMsg";

    public static final int RESULT_CODE_SUCCESS         = 0;
    public static final int RESULT_CODE_ERROR           = 1;

    public TelephonyCtrl(Context context) {
        // Keeps the application context rather than the caller's context, because the shared
        // static handler outlives any single caller.
        mContext = context.getApplicationContext();
        if (mServiceHandler == null)
            mServiceHandler = new ServiceHandler(mContext, PKG_API_SERVICE, ACTION_BIND_SERVICE,
                    createServiceConnectionCallback());

        // Always true here, since the field starts at -1 for every new instance, so each
        // construction runs the package scan.
        if (mServiceChecked == -1)
            checkTelephonyCtrlService();
    }

    /**
     * The early return makes repeated calls cheap once a result of 0 or 1 has been recorded.
     */
    private void checkTelephonyCtrlService() {
        if (mServiceChecked != -1)
            return;

        PackageManager pm = mContext.getPackageManager();
        // Flags of 0 request only basic ApplicationInfo; only packageName is compared, and the
        // loop stops at the first match.
        List<ApplicationInfo> appPkgs = pm.getInstalledApplications(0);
        boolean isFound = false;
        for (ApplicationInfo pkg: appPkgs) {
            if (pkg.packageName.equals(PKG_API_SERVICE)) {
                isFound = true;
                break;
            }
        }

        // The outcome is only logged and stored; construction continues and binding is still
        // attempted later even when the package is missing.
        if (isFound) {
            Log.i(TAG, "TelephonyCtrl, package " + PKG_API_SERVICE + " is found.");
            mServiceChecked = 1;
        } else {
            Log.e(TAG, "TelephonyCtrl, package " + PKG_API_SERVICE + " is not found");
            mServiceChecked = 0;
        }
    }

    /**
     * Builds a fresh Bundle with the two standard keys, used both for local error results and as
     * the base for copying remote results.
     */
    private Bundle setBundleResult(int errorCode, String errorMsg) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_ERROR_CODE, errorCode);
        bundle.putString(BUNDLE_ERROR_MSG, errorMsg);
        return bundle;
    }

    /**
     * The same callback object is handed to the shared handler once, so its updates to the static
     * proxy are seen by every instance.
     */
    private ServiceHandler.ServiceConnectionCallback createServiceConnectionCallback() {
        ServiceHandler.ServiceConnectionCallback callback = new ServiceHandler.ServiceConnectionCallback() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(TAG,String.format("TelephonyCtrl, Service %s is connected", name.getShortClassName()));
                // Stub.asInterface turns the raw binder into a typed proxy whose methods make the
                // remote calls.
                iTelephonyAidl = ITelephonyAidl.Stub.asInterface(service);
                Log.d(TAG, "onServiceConnected:iTelephonyAidl=" + iTelephonyAidl);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(TAG,String.format("TelephonyCtrl, Service %s is disconnected", name.getShortClassName()));
                // Clearing the proxy makes the next public call report "TelephonyCtrl is null."
                // instead of calling a dead connection.
                iTelephonyAidl = null;
                Log.d(TAG, "onServiceDisconnected:iTelephonyAidl=" + iTelephonyAidl);
            }

            @Override
            public void onBindingDied(ComponentName name) {
                Log.i(TAG,String.format("TelephonyCtrl, Service %s is binding died", name.getShortClassName()));
                // Binding death is handled like disconnection, so callers fall back to the same
                // error result until a new connection arrives.
                iTelephonyAidl = null;
                Log.d(TAG, "onBindingDied:iTelephonyAidl=" + iTelephonyAidl);
            }
        };
        return callback;
    }

    /**
     * Looper.myLooper() is null on threads without a looper, so those threads pass; only a thread
     * running the context's main looper throws.
     */
    private void ensureNotOnMainThread(Context context) throws IllegalStateException {
        Looper looper = Looper.myLooper();
        if (looper != null && looper == context.getMainLooper()) {
            throw new IllegalStateException(
                    "calling this from your main thread can lead to deadlock");
        }
    }

    /**
     * Returns false without binding when called on the main thread; otherwise returns whatever the
     * handler's bindService reports.
     */
    private boolean tryToBindService() {
        try {
            ensureNotOnMainThread(mContext);
        } catch (IllegalStateException ie) {
            ie.printStackTrace();
            return false;
        }
        return mServiceHandler.bindService();
    }

    /**
     * The bind result is not checked; whether the call reaches the service depends only on the
     * proxy being non-null at the check below.
     */
    public Bundle isSimCardExist() {
        tryToBindService();
        // The ticket is taken before the proxy check and released after every branch, because both
        // failures are turned into result Bundles rather than thrown.
        long ticket = mServiceHandler.getTicket();
        Bundle bundle;
        Log.d(TAG, "iTelephonyAidl=" + iTelephonyAidl);
        if (iTelephonyAidl != null) {
            try {
                Bundle b = iTelephonyAidl.isSimCardExist();
                // Copies the two standard keys first; if the remote Bundle lacks errorCode, getInt
                // yields 0, so the result reads as RESULT_CODE_SUCCESS with a null errorMsg.
                bundle = setBundleResult(b.getInt(BUNDLE_ERROR_CODE), b.getString(BUNDLE_ERROR_MSG));
                // putAll then adds every remote key and overwrites the two copied ones with the
                // remote values, so the caller sees the remote payload unchanged.
                bundle.putAll(b);
            } catch (Exception e) {
                e.printStackTrace();
                bundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("iTelephonyAidl.isSimCardExist exception: %s", e.getMessage()));
            }
        } else {
            // Reached when the service was never connected or the callback has cleared the proxy.
            bundle =  setBundleResult(RESULT_CODE_ERROR,
                    "TelephonyCtrl is null.");
        }
        mServiceHandler.releaseTicket(ticket);
        return bundle;
    }

    /**
     * The range is passed to the service unchanged; this class does not check its sign or size,
     * and the result follows the same merge rules as isSimCardExist.
     */
    public Bundle getNetworkDataUsageWithRange(long timeRangeSeconds) {
        tryToBindService();
        long ticket = mServiceHandler.getTicket();
        Bundle bundle;
        if (iTelephonyAidl != null) {
            try {
                Bundle b = iTelephonyAidl.getNetworkDataUsageWithRange(timeRangeSeconds);
                bundle = setBundleResult(b.getInt(BUNDLE_ERROR_CODE), b.getString(BUNDLE_ERROR_MSG));
                bundle.putAll(b);
            } catch (Exception e) {
                e.printStackTrace();
                bundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("iTelephonyAidl.getNetworkDataUsageWithRange exception: %s", e.getMessage()));
            }
        } else {
            bundle =  setBundleResult(RESULT_CODE_ERROR,
                    "TelephonyCtrl is null.");
        }
        mServiceHandler.releaseTicket(ticket);
        return bundle;
    }

    /**
     * Same bind, ticket, call and release sequence as isSimCardExist, with no arguments sent to
     * the service.
     */
    public Bundle getNetworkDataUsage() {
        tryToBindService();
        long ticket = mServiceHandler.getTicket();
        Bundle bundle;
        if (iTelephonyAidl != null) {
            try {
                Bundle b = iTelephonyAidl.getNetworkDataUsage();
                bundle = setBundleResult(b.getInt(BUNDLE_ERROR_CODE), b.getString(BUNDLE_ERROR_MSG));
                bundle.putAll(b);
            } catch (Exception e) {
                e.printStackTrace();
                bundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("iTelephonyAidl.getNetworkDataUsage exception: %s", e.getMessage()));
            }
        } else {
            bundle =  setBundleResult(RESULT_CODE_ERROR,
                    "TelephonyCtrl is null.");
        }
        mServiceHandler.releaseTicket(ticket);
        return bundle;
    }

    /**
     * The activation code and the switch flag are forwarded as given; a download failure reported
     * by the service comes back only through its errorCode and errorMsg.
     */
    public Bundle downloadESimSubscription(String activateCode, boolean switchAfterDownload) {
        tryToBindService();
        long ticket = mServiceHandler.getTicket();
        Bundle bundle;
        if (iTelephonyAidl != null) {
            try {
                Bundle b = iTelephonyAidl.downloadESimSubscription(activateCode, switchAfterDownload);
                bundle = setBundleResult(b.getInt(BUNDLE_ERROR_CODE), b.getString(BUNDLE_ERROR_MSG));
                bundle.putAll(b);
            } catch (Exception e) {
                e.printStackTrace();
                bundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("iTelephonyAidl.downloadESimsubscription exception: %s", e.getMessage()));
            }
        } else {
            bundle =  setBundleResult(RESULT_CODE_ERROR,
                    "TelephonyCtrl is null.");
        }
        mServiceHandler.releaseTicket(ticket);
        return bundle;
    }

    /**
     * Like downloadESimSubscription but also forwards a nickname; null strings are passed through
     * to the remote side without checks.
     */
    public Bundle downloadESimSubscriptionWithNickName(String activateCode, String nickName, boolean switchAfterDownload) {
        tryToBindService();
        long ticket = mServiceHandler.getTicket();
        Bundle bundle;
        if (iTelephonyAidl != null) {
            try {
                Bundle b = iTelephonyAidl.downloadESimSubscriptionWithNickName(activateCode, nickName, switchAfterDownload);
                bundle = setBundleResult(b.getInt(BUNDLE_ERROR_CODE), b.getString(BUNDLE_ERROR_MSG));
                bundle.putAll(b);
            } catch (Exception e) {
                e.printStackTrace();
                bundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("iTelephonyAidl.downloadESimSubscriptionWithNickName exception: %s", e.getMessage()));
            }
        } else {
            bundle =  setBundleResult(RESULT_CODE_ERROR,
                    "TelephonyCtrl is null.");
        }
        mServiceHandler.releaseTicket(ticket);
        return bundle;
    }

    /**
     * The name is sent to the service as given; how a match is found is decided by the service,
     * not here.
     */
    public Bundle deleteESimSubscriptionByName(String name) {
        tryToBindService();
        long ticket = mServiceHandler.getTicket();
        Bundle bundle;
        if (iTelephonyAidl != null) {
            try {
                Bundle b = iTelephonyAidl.deleteESimSubscriptionByName(name);
                bundle = setBundleResult(b.getInt(BUNDLE_ERROR_CODE), b.getString(BUNDLE_ERROR_MSG));
                bundle.putAll(b);
            } catch (Exception e) {
                e.printStackTrace();
                bundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("iTelephonyAidl.deleteESimSubscription exception: %s", e.getMessage()));
            }
        } else {
            bundle =  setBundleResult(RESULT_CODE_ERROR,
                    "TelephonyCtrl is null.");
        }
        mServiceHandler.releaseTicket(ticket);
        return bundle;
    }

    /**
     * The service selects the subscription from the given name; this wrapper only forwards it and
     * merges the result.
     */
    public Bundle switchESimByName(String name) {
        tryToBindService();
        long ticket = mServiceHandler.getTicket();
        Bundle bundle;
        if (iTelephonyAidl != null) {
            try {
                Bundle b = iTelephonyAidl.switchESimByName(name);
                bundle = setBundleResult(b.getInt(BUNDLE_ERROR_CODE), b.getString(BUNDLE_ERROR_MSG));
                bundle.putAll(b);
            } catch (Exception e) {
                e.printStackTrace();
                bundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("iTelephonyAidl.switchESimWithDisplayName exception: %s", e.getMessage()));
            }
        } else {
            bundle =  setBundleResult(RESULT_CODE_ERROR,
                    "TelephonyCtrl is null.");
        }
        mServiceHandler.releaseTicket(ticket);
        return bundle;
    }

    /**
     * Any EID value arrives as an extra key in the remote Bundle and is copied into the result by
     * putAll.
     */
    public Bundle getEID() {
        tryToBindService();
        long ticket = mServiceHandler.getTicket();
        Bundle bundle;
        if (iTelephonyAidl != null) {
            try {
                Bundle b = iTelephonyAidl.getEID();
                bundle = setBundleResult(b.getInt(BUNDLE_ERROR_CODE), b.getString(BUNDLE_ERROR_MSG));
                bundle.putAll(b);
            } catch (Exception e) {
                e.printStackTrace();
                bundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("iTelephonyAidl.getEID exception: %s", e.getMessage()));
            }
        } else {
            bundle =  setBundleResult(RESULT_CODE_ERROR,
                    "TelephonyCtrl is null.");
        }
        mServiceHandler.releaseTicket(ticket);
        return bundle;
    }

    /**
     * The subscription details come back as extra keys in the remote Bundle and are passed through
     * unchanged alongside errorCode and errorMsg.
     */
    public Bundle getSubscriptionInfo() {
        tryToBindService();
        long ticket = mServiceHandler.getTicket();
        Bundle bundle;
        if (iTelephonyAidl != null) {
            try {
                Bundle b = iTelephonyAidl.getSubscriptionInfo();
                bundle = setBundleResult(b.getInt(BUNDLE_ERROR_CODE), b.getString(BUNDLE_ERROR_MSG));
                bundle.putAll(b);
            } catch (Exception e) {
                e.printStackTrace();
                bundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("iTelephonyAidl.getSubscriptionInfo exception: %s", e.getMessage()));
            }
        } else {
            bundle =  setBundleResult(RESULT_CODE_ERROR,
                    "TelephonyCtrl is null.");
        }
        mServiceHandler.releaseTicket(ticket);
        return bundle;
    }

    /**
     * Forwards both strings to the service and returns its status under the standard keys,
     * together with any other keys it adds.
     */
    public Bundle updateDisplayNameByIccid(String iccid, String displayName) {
        tryToBindService();
        long ticket = mServiceHandler.getTicket();
        Bundle bundle;
        if (iTelephonyAidl != null) {
            try {
                Bundle b = iTelephonyAidl.updateDisplayNameByIccid(iccid, displayName);
                bundle = setBundleResult(b.getInt(BUNDLE_ERROR_CODE), b.getString(BUNDLE_ERROR_MSG));
                bundle.putAll(b);
            } catch (Exception e) {
                e.printStackTrace();
                bundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("iTelephonyAidl.updateDisplayNameByIccid exception: %s", e.getMessage()));
            }
        } else {
            bundle =  setBundleResult(RESULT_CODE_ERROR,
                    "TelephonyCtrl is null.");
        }
        mServiceHandler.releaseTicket(ticket);
        return bundle;
    }
}
