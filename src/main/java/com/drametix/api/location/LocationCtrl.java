/*
 * Forwards location requests to a separate service package over an AIDL binder and hands each
 * result back as a Bundle carrying an integer error code and a message. All state is static and
 * shared by every instance: the application context, a single ServiceHandler, the binder proxy and
 * a flag recording whether the service package is installed. The constructor builds the handler
 * once and runs the package check once; each public call then tries to bind, takes a ticket from
 * the handler, calls the proxy if it is connected, copies the reply into a new Bundle and releases
 * the ticket. The proxy is set and cleared only by the connection callback, so a call made before
 * the connection arrives returns an error Bundle instead of a location value.
 */
package com.drametix.api.location;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.drametix.api.util.ServiceHandler;
import com.drametix.dmservice.ILocationCtrlAidl;

import java.util.List;

public class LocationCtrl {
    private static final String TAG = "DrametixSDK";

    /**
     * Overwritten by every new instance, but the handler keeps the context it was built with on
     * the first construction.
     */
    private static Context mContext;
    private static ServiceHandler mServiceHandler;
    private final static String ACTION_BIND_SERVICE = "com.drametix.dmservice.action.location";
    private static final String PKG_API_SERVICE = "com.drametix.dmservice";
    public static final String BUNDLE_ERROR_CODE = "errorCode";
    public static final String BUNDLE_ERROR_MSG = "errorMsg";

    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_ERROR = 1;

    /**
     * Non-null only between onServiceConnected and a later disconnect or binding death; every
     * public method reports an error Bundle while it is null.
     */
    private static ILocationCtrlAidl LocationCtrlAidl = null;
    /**
     * Tri-state flag: -1 means not yet checked, 1 means the package was found, 0 means it was not.
     */
    private static int mServiceChecked = -1 ;
    /**
     * Creates a new LocationCtrl object.
     *
     * @param context the context
     */
    public LocationCtrl(Context context) {
        // Storing the application context keeps this static field from holding on to the caller's
        // own context.
        mContext = context.getApplicationContext();

        // Created only once per process, so later instances reuse both the handler and the
        // callback made by the first one.
        if (mServiceHandler == null) {
            mServiceHandler = new ServiceHandler(mContext, PKG_API_SERVICE, ACTION_BIND_SERVICE, createServiceConnectionCallback());
        }

        // The check runs only while the flag is -1; once it is set to 0, a package installed
        // afterwards is not noticed until the process restarts.
        if ( mServiceChecked == -1 )
            checkLocationCtrlService();

    }

    private void checkLocationCtrlService() {
        if (mServiceChecked != -1)
            return;

        PackageManager pm = mContext.getPackageManager();
        // The loop does not stop at the first match; it walks the whole list and only records
        // whether any entry matched.
        List<ApplicationInfo> appList = pm.getInstalledApplications(0);
        boolean bFound = false;

        for (ApplicationInfo aInfo : appList) {
            if (aInfo.packageName.equals(PKG_API_SERVICE)) {
                bFound = true;
            }
        }

        // The result is logged and stored in the flag; the public methods below do not consult it
        // before calling the service.
        if (bFound) {
            Log.i(TAG, "LocationCtrl, package " + PKG_API_SERVICE + " is found.");
            mServiceChecked = 1;
        } else {
            Log.e(TAG, "LocationCtrl, package " + PKG_API_SERVICE + " is not found");
            mServiceChecked = 0;
        }
    }

    /**
     * Used both for errors raised on this side and to rebuild the code and message taken from a
     * service reply, so callers always find the same two keys.
     */
    private Bundle setBundleResult (int errorcode, String errorMsg) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_ERROR_CODE, errorcode);
        bundle.putString(BUNDLE_ERROR_MSG, errorMsg);
        return bundle;
    }

    private ServiceHandler.ServiceConnectionCallback createServiceConnectionCallback() {
        return new ServiceHandler.ServiceConnectionCallback() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                Log.i(TAG, String.format("LocationCtrl, Service %s is connected", className.getShortClassName()));
                // Wraps the raw binder in the generated proxy; from here on the public methods can
                // reach the service.
                LocationCtrlAidl = ILocationCtrlAidl.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                Log.i(TAG, String.format("LocationCtrl, Service %s is disconnected", className.getShortClassName()));
                LocationCtrlAidl = null;
            }

            @Override
            public void onBindingDied(ComponentName className) {
                // Clears the proxy like a disconnect, but without logging.
                LocationCtrlAidl = null;
            }
        };
    }

    /**
     * Throws only when the current thread's Looper is the main Looper; a thread with no Looper,
     * such as a plain worker thread, passes.
     */
    private void ensureNotOnMainThread(Context context) throws IllegalStateException {
        Looper looper = Looper.myLooper();
        if (looper != null && looper == context.getMainLooper()) {
            throw new IllegalStateException("calling this from your main thread can lead to deadlock");
        }
    }

    /**
     * Returns false without binding on the main thread. The public methods ignore this result and
     * go on, so on the main thread they use only a proxy connected earlier.
     */
    private boolean tryToBindService(){
        try {
            ensureNotOnMainThread(mContext);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            return false;
        }

        return mServiceHandler.bindService();
    }

    /**
     * To control GPS work mode on or off depend on user's choice in settings menu
     *
     * @param mode input int value from 0 to 3 : 0 is off; on Android 9 and later any other value is set to 3 (high accuracy).
     * @return result bundle value containing error code and error message
     */
    public Bundle setLocationMode(int mode) {

        // The range check comes first, so a mode of -1 or 4 returns an error without binding or
        // taking a ticket.
        Bundle resultBundle = null;
        if ( mode < 0 || mode > 3)
            return setBundleResult(RESULT_CODE_ERROR, "LocationCtrl, setLocationMode failed: mode is out of range (0-3).");

        tryToBindService();
        // Every path after this point reaches releaseTicket, because the try block catches any
        // Exception from the remote call.
        long ticket = mServiceHandler.getTicket();
        Log.i(TAG, "LocationCtrl, setLocationMode(), mode: "+mode);
        // Example: mode 1 on API 28 becomes 3 and mode 0 stays 0; on API 27 a mode of 2 is sent
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && mode != 0){   //Android v9.0 API Level 28
            Log.i(TAG, "LocationCtrl, setLocationMode(), Android >= v9.0 , mode !=0, mode set 3 (high accuracy)");
            mode = 3;
        }

        if (LocationCtrlAidl != null) {
            try {
                Bundle bundle = LocationCtrlAidl.setLocationMode(mode);
                // Only the code and message are copied here, unlike the getters, which also merge
                // every other key. A reply without the code key reads as 0, which is
                // RESULT_CODE_SUCCESS, and a null reply throws a NullPointerException that the
                // catch below turns into an error.
                resultBundle = setBundleResult(bundle.getInt(BUNDLE_ERROR_CODE), bundle.getString(BUNDLE_ERROR_MSG));
            } catch (Exception ex) {
                ex.printStackTrace();
                resultBundle = setBundleResult(RESULT_CODE_ERROR, String.format("LocationCtrlAidl.setLocationMode exception: %s", ex.getMessage()));
            }
        } else {
            // Reached when binding has not completed yet, or was refused because the call came
            // from the main thread.
            resultBundle = setBundleResult(RESULT_CODE_ERROR, "LocationCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return resultBundle;
    }
    /**
     * Obtain the latest GPS power-on state
     *
     * @return result bundle value containing error code and error message
     */
    public Bundle getGpsOpenStatus() {
        Bundle resultBundle = null;
        tryToBindService();
        long ticket = mServiceHandler.getTicket();

        if (LocationCtrlAidl != null) {
            try {
                Bundle bundle = LocationCtrlAidl.getGpsOpenStatus();
                resultBundle = setBundleResult(bundle.getInt(BUNDLE_ERROR_CODE), bundle.getString(BUNDLE_ERROR_MSG));
                // putAll copies every key of the reply, including the two standard keys again with
                // the same values, so any status fields the service adds appear next to the code
                // and message.
                resultBundle.putAll(bundle);
            } catch (Exception ex) {
                ex.printStackTrace();
                // The message embeds the exception text, for example a RemoteException raised when
                // the service process has died.
                resultBundle = setBundleResult(RESULT_CODE_ERROR, String.format("LocationCtrlAidl.getGpsOpenStatus exception: %s", ex.getMessage()));
            }
        } else {
            resultBundle = setBundleResult(RESULT_CODE_ERROR, "LocationCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return resultBundle;
    }

    /**
     * Returns the altitude from latest location
     *
     * @return result bundle value containing error code, error message and altitude
     */
    public Bundle getAltitude() {
        Bundle resultBundle = null;
        tryToBindService();
        long ticket = mServiceHandler.getTicket();

        if (LocationCtrlAidl != null) {
            try {
                // The altitude travels under whatever key the service put in its reply; this side
                // forwards it unchanged through putAll.
                Bundle bundle = LocationCtrlAidl.getAltitude();
                resultBundle = setBundleResult(bundle.getInt(BUNDLE_ERROR_CODE), bundle.getString(BUNDLE_ERROR_MSG));
                resultBundle.putAll(bundle);
            } catch (Exception ex) {
                ex.printStackTrace();
                resultBundle = setBundleResult(RESULT_CODE_ERROR, String.format("LocationCtrlAidl.getAltitude exception: %s", ex.getMessage()));
            }
        } else {
            resultBundle = setBundleResult(RESULT_CODE_ERROR, "LocationCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return resultBundle;
    }

    /**
     * Returns the estimated accuracy of the latest location.
     *
     * @return result bundle value containing error code, error message and Accuracy
     */
    public Bundle getAccuracy() {
        Bundle resultBundle = null;
        tryToBindService();
        long ticket = mServiceHandler.getTicket();

        if (LocationCtrlAidl != null) {
            try {
                // Follows the same bind, ticket, call, copy and release order as the other
                // getters; only the remote method differs.
                Bundle bundle = LocationCtrlAidl.getAccuracy();
                resultBundle = setBundleResult(bundle.getInt(BUNDLE_ERROR_CODE), bundle.getString(BUNDLE_ERROR_MSG));
                resultBundle.putAll(bundle);
            } catch (Exception ex) {
                ex.printStackTrace();
                resultBundle = setBundleResult(RESULT_CODE_ERROR, String.format("LocationCtrlAidl.getAccuracy exception: %s", ex.getMessage()));
            }
        } else {
            resultBundle = setBundleResult(RESULT_CODE_ERROR, "LocationCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return resultBundle;
    }
    /**
     * Obtain the Latitude from latest location
     *
     * @return result bundle value containing error code, error message and Latitude
     */
    public Bundle getLatitude() {
        Bundle resultBundle = null;
        tryToBindService();
        long ticket = mServiceHandler.getTicket();

        if (LocationCtrlAidl != null) {
            try {
                Bundle bundle = LocationCtrlAidl.getLatitude();
                resultBundle = setBundleResult(bundle.getInt(BUNDLE_ERROR_CODE), bundle.getString(BUNDLE_ERROR_MSG));
                // A latitude stored as a double in the reply stays a double after putAll; no
                // conversion happens on this side.
                resultBundle.putAll(bundle);
            } catch (Exception ex) {
                ex.printStackTrace();
                resultBundle = setBundleResult(RESULT_CODE_ERROR, String.format("LocationCtrlAidl.getLatitude exception: %s", ex.getMessage()));
            }
        } else {
            resultBundle = setBundleResult(RESULT_CODE_ERROR, "LocationCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return resultBundle;
    }
    /**
     * Obtain the Longitude from latest location
     *
     * @return result bundle value containing error code, error message and Longitude
     */
    public Bundle getLongitude() {
        Bundle resultBundle = null;
        tryToBindService();
        long ticket = mServiceHandler.getTicket();

        if (LocationCtrlAidl != null) {
            try {
                Bundle bundle = LocationCtrlAidl.getLongitude();
                resultBundle = setBundleResult(bundle.getInt(BUNDLE_ERROR_CODE), bundle.getString(BUNDLE_ERROR_MSG));
                // If the service replies with an error code, that code is passed through as is,
                // and no longitude key need be present.
                resultBundle.putAll(bundle);
            } catch (Exception ex) {
                ex.printStackTrace();
                resultBundle = setBundleResult(RESULT_CODE_ERROR, String.format("LocationCtrlAidl.getLongitude exception: %s", ex.getMessage()));
            }
        } else {
            resultBundle = setBundleResult(RESULT_CODE_ERROR, "LocationCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return resultBundle;
    }

    /**
     * Get the name of the provider that generated this fix.
     *
     * @return result bundle value containing error code, error message and provider
     */
    public Bundle getProvider() {
        Bundle resultBundle = null;
        tryToBindService();
        long ticket = mServiceHandler.getTicket();

        if (LocationCtrlAidl != null) {
            try {
                // The provider name returned by the service is passed on as is, with no check
                // against any known provider list.
                Bundle bundle = LocationCtrlAidl.getProvider();
                resultBundle = setBundleResult(bundle.getInt(BUNDLE_ERROR_CODE), bundle.getString(BUNDLE_ERROR_MSG));
                resultBundle.putAll(bundle);
            } catch (Exception ex) {
                ex.printStackTrace();
                resultBundle = setBundleResult(RESULT_CODE_ERROR, String.format("LocationCtrlAidl.getProvider exception: %s", ex.getMessage()));
            }
        } else {
            resultBundle = setBundleResult(RESULT_CODE_ERROR, "LocationCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return resultBundle;
    }

    /**
     * Obtain the speed from latest location
     *
     * @return result bundle value containing error code, error message and speed
     */
    public Bundle getSpeed() {
        Bundle resultBundle = null;
        tryToBindService();
        long ticket = mServiceHandler.getTicket();

        if (LocationCtrlAidl != null) {
            try {
                // The speed comes from whatever location the service considers latest; this class
                // keeps no location state of its own.
                Bundle bundle = LocationCtrlAidl.getSpeed();
                resultBundle = setBundleResult(bundle.getInt(BUNDLE_ERROR_CODE), bundle.getString(BUNDLE_ERROR_MSG));
                resultBundle.putAll(bundle);
            } catch (Exception ex) {
                ex.printStackTrace();
                resultBundle = setBundleResult(RESULT_CODE_ERROR, String.format("LocationCtrlAidl.getSpeed exception: %s", ex.getMessage()));
            }
        } else {
            resultBundle = setBundleResult(RESULT_CODE_ERROR, "LocationCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return resultBundle;
    }
    /**
     * Obtain the UTC Time from latest location
     *
     * @return result bundle value containing error code, error message and UTC Time
     */
    public Bundle getUTCTime() {
        Bundle resultBundle = null;
        tryToBindService();
        long ticket = mServiceHandler.getTicket();

        if (LocationCtrlAidl != null) {
            try {
                // The time value is copied as the service stored it; no time-zone or unit
                // conversion happens here.
                Bundle bundle = LocationCtrlAidl.getUTCTime();
                resultBundle = setBundleResult(bundle.getInt(BUNDLE_ERROR_CODE), bundle.getString(BUNDLE_ERROR_MSG));
                resultBundle.putAll(bundle);
            } catch (Exception ex) {
                ex.printStackTrace();
                resultBundle = setBundleResult(RESULT_CODE_ERROR, String.format("LocationCtrlAidl.getUTCTime exception: %s", ex.getMessage()));
            }
        } else {
            resultBundle = setBundleResult(RESULT_CODE_ERROR, "LocationCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return resultBundle;
    }

    /**
     * Asks the service to add a GPS status listener
     *
     * @return result bundle value containing error code, error message
     */
    public Bundle addGpsStatusListener() {
        Bundle resultBundle = null;
        tryToBindService();
        long ticket = mServiceHandler.getTicket();

        if (LocationCtrlAidl != null) {
            try {
                // Registration happens inside the service; this class holds no listener object and
                // offers no matching call to remove one.
                Bundle bundle = LocationCtrlAidl.addGpsStatusListener();
                resultBundle = setBundleResult(bundle.getInt(BUNDLE_ERROR_CODE), bundle.getString(BUNDLE_ERROR_MSG));
                resultBundle.putAll(bundle);
            } catch (Exception ex) {
                ex.printStackTrace();
                resultBundle = setBundleResult(RESULT_CODE_ERROR, String.format("LocationCtrlAidl.addGpsStatusListener exception: %s", ex.getMessage()));
            }
        } else {
            resultBundle = setBundleResult(RESULT_CODE_ERROR, "LocationCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(ticket);
        return resultBundle;
    }

    /**
     * Get All Data from latest location
     *
     * @return result bundle value containing error code, error message and all data information
     */
    public Bundle getAllData() {
        Bundle resultBundle = null;
        tryToBindService();
        long ticket = mServiceHandler.getTicket();

        if (LocationCtrlAidl != null) {
            try {
                // One remote call returns every field at once, so a caller needing several values
                // gets them from the same reply instead of making separate calls.
                Bundle bundle = LocationCtrlAidl.getAllData();
                resultBundle = setBundleResult(bundle.getInt(BUNDLE_ERROR_CODE), bundle.getString(BUNDLE_ERROR_MSG));
                resultBundle.putAll(bundle);
            } catch (Exception ex) {
                ex.printStackTrace();
                resultBundle = setBundleResult(RESULT_CODE_ERROR, String.format("LocationCtrlAidl.getAllData exception: %s", ex.getMessage()));
            }
        } else {
            resultBundle = setBundleResult(RESULT_CODE_ERROR, "LocationCtrlAidl is null.");
        }

        // Released even when the proxy was null, matching the getTicket call above, so each call
        // uses exactly one ticket.
        mServiceHandler.releaseTicket(ticket);
        return resultBundle;
    }
}
