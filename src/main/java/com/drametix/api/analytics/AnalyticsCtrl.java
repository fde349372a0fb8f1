/*
 * Forwards analytics requests from an app to a separately installed service over AIDL and reports
 * every outcome as a Bundle that carries an errorCode and an errorMsg. A single shared
 * ServiceHandler binds to the service package, and its connection callback stores or clears the
 * AIDL proxy in mAnalyticsAidl. Each request method checks its string arguments, asks for a bind
 * off the main thread, takes a ticket from the handler, copies the proxy, checks that it is alive,
 * makes one remote call and releases the ticket on every path once it is taken. Export instead
 * queries the history of seven fixed items and writes each one as semicolon-separated text through
 * FileCtrl file streams.
 */
package com.drametix.api.analytics;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.drametix.analyticsservice.AnalyticServiceAidlInterface;
import com.drametix.api.file.FileCtrl;
import com.drametix.api.util.ServiceHandler;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Normally obtained through getInstance, though the constructor is also public. The bind handler
 * and the install flag are static and shared by all instances, while the proxy field belongs to
 * each instance.
 */
class AnalyticsCtrl {

    /**
     * One of these values is stored under BUNDLE_ERROR_CODE in every Bundle the public methods
     * return; success is set only when the service replied with a non-null Bundle.
     */
    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_ERROR = 1;
    /**
     * These keys are put into the service's own reply on success, so a value the service placed
     * under the same key is replaced by the status.
     */
    public static final String BUNDLE_ERROR_CODE = "errorCode";
    public static final String BUNDLE_ERROR_MSG = "errorMsg";

    private static final String TAG = "DrametixSDK";
    /**
     * The same package name is searched for among installed applications and given to
     * ServiceHandler as the bind target.
     */
    private static final String PKG_API_SERVICE = "com.drametix.analyticsservice";
    /**
     * Resolves to "com.drametix.analyticsservice.action.API". It is the intent action
     * ServiceHandler binds with.
     */
    private static final String ACTION_BIND_SERVICE = "com.drametix.analyticsservice" + ".action.API";


    /**
     * Always the application context, taken in the constructor; it is used for the package
     * manager, the main Looper check, FileCtrl and the export package name.
     */
    private Context mContext;
    /**
     * Written only by the connection callback and read by the request methods, which first copy it
     * into a local so that a disconnect between the check and the call cannot null the reference
     * they use.
     */
    private AnalyticServiceAidlInterface mAnalyticsAidl;
    /**
     * Static and created only by the first constructor that finds it null, so its connection
     * callback writes into that first instance; every request's binding and tickets go through it.
     */
    private static ServiceHandler mServiceHandler;

    /**
     * Static, so the installed-package scan runs at most once per process, on the first
     * construction.
     */
    private static int mServiceChecked = -1; // -1: not yet; 0: not found; 1: found
    /**
     * Single shared instance, created and read only inside the synchronized getInstance.
     */
    private static AnalyticsCtrl mInstance = null;

    private static final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Bundle key of the timestamp field in each history record; the export writes this column
     * first whenever the first record has it.
     */
    private static final String EXTRA_HISTORY_DATETIME = "DateTime";
    /**
     * Separator placed between header names and between row values in exported files.
     */
    private static final String SPLIT = ";";
    /**
     * Key under which a history reply carries its serialized ArrayList of record Bundles.
     */
    private static final String KEY_HISTORY_LIST = "HistoryList";

    /**
     * Creates the shared handler only when none exists yet, then runs the install check if it has
     * not run before.
     */
    public AnalyticsCtrl(Context context) {
        // Keeps the application context rather than the context passed in, because the instance
        // can outlive the caller when it sits in the static singleton.
        mContext = context.getApplicationContext();

        if (mServiceHandler == null) {
            mServiceHandler = new ServiceHandler(mContext, PKG_API_SERVICE, ACTION_BIND_SERVICE, createServiceConnectionCallback());
        }

        if (mServiceChecked == -1) {
            checkServiceIsInstalled();
        }
    }

    /**
     * Creates the instance lazily; the context from the first call is the one kept, and later
     * calls ignore their argument.
     */
    public static synchronized AnalyticsCtrl getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new AnalyticsCtrl(context);
        }

        return mInstance;
    }

    /**
     * Scans the installed applications for the service package and records 1 or 0 in
     * mServiceChecked; the early return makes repeat calls cost nothing. It only logs the outcome,
     * and requests are still attempted when the package is absent.
     */
    private void checkServiceIsInstalled() {

        if (mServiceChecked != -1) {
            return;
        }

        // Flag 0 asks for no extra metadata; only packageName is compared in the loop.
        List<ApplicationInfo> list = mContext.getPackageManager().getInstalledApplications(0);
        boolean isAvailable = false;

        for (ApplicationInfo app : list) {
            if (app.packageName.equals(PKG_API_SERVICE)) {
                isAvailable = true;
                break;
            }
        }

        if (isAvailable) {
            Log.i(TAG, "AnalyticsCtrl, package " + PKG_API_SERVICE + " is found.");
            mServiceChecked = 1;
        } else {
            Log.e(TAG, "AnalyticsCtrl, package " + PKG_API_SERVICE + " is not found");
            mServiceChecked = 0;
        }
    }

    /**
     * Builds a new result Bundle that holds only the status pair; it is used for argument errors,
     * proxy errors, null replies, remote failures and the export result.
     */
    private Bundle setBundleResult(int errorCode, String errorMsg) {
        Bundle resultBundle = new Bundle();
        resultBundle.putInt(BUNDLE_ERROR_CODE, errorCode);
        resultBundle.putString(BUNDLE_ERROR_MSG, errorMsg);
        return resultBundle;
    }

    /**
     * Adds the status pair to a Bundle that the service returned, and keeps the data already in
     * it.
     */
    private Bundle setBundleResult(Bundle resultBundle, int errorCode, String errorMsg) {
        resultBundle.putInt(BUNDLE_ERROR_CODE, errorCode);
        resultBundle.putString(BUNDLE_ERROR_MSG, errorMsg);
        return resultBundle;
    }

    /**
     * Throws only when the current thread's Looper is the app's main Looper; a worker thread with
     * no Looper passes, because myLooper returns null there.
     */
    private void ensureNotOnMainThread(Context context) throws IllegalStateException {
        final Looper looper = Looper.myLooper();
        if (looper != null && looper == context.getMainLooper()) {
            throw new IllegalStateException(
                    "calling this from your main thread can lead to deadlock");
        }
    }

    /**
     * Asks the handler to bind only off the main thread; on the main thread it prints the
     * exception and returns false without calling the handler. Callers ignore this result and rely
     * on the proxy check instead, so a main-thread call still works if an earlier bind had already
     * connected.
     */
    private boolean tryToBindService() {
        try {
            ensureNotOnMainThread(mContext);
        } catch (IllegalStateException err) {
            err.printStackTrace();
            return false;
        }
        return mServiceHandler.bindService();
    }

    /**
     * Callback given to the shared handler; it is the only code that sets or clears
     * mAnalyticsAidl.
     */
    private ServiceHandler.ServiceConnectionCallback createServiceConnectionCallback() {

        return new ServiceHandler.ServiceConnectionCallback() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(TAG, String.format("AnalyticsCtrl, Service %s is connected", name.getShortClassName()));
                // Wraps the raw binder in the generated AIDL proxy; requests can reach the service
                // only after this runs.
                mAnalyticsAidl = AnalyticServiceAidlInterface.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(TAG, String.format("AnalyticsCtrl, Service %s is disconnected", name.getShortClassName()));
                // Cleared so that the next request fails its availability check rather than
                // calling a dead proxy.
                mAnalyticsAidl = null;
            }

            @Override
            public void onBindingDied(ComponentName name) {
                // A dead binding clears the proxy in the same way, but nothing is logged.
                mAnalyticsAidl = null;
            }
        };
    }

    /**
     * Returns true only when the proxy exists, has a binder, and that binder answers pingBinder,
     * which returns false once the remote process has died. It takes the proxy as a parameter so
     * callers can test their local copy rather than the field.
     */
    boolean isAnalyticServiceAidlInterfaceAvailable(AnalyticServiceAidlInterface analyticServiceAidlInterface) {
        return analyticServiceAidlInterface != null && analyticServiceAidlInterface.asBinder() != null && analyticServiceAidlInterface.asBinder().pingBinder();
    }

    /**
     * SetDataQueryTime.
     * To set query time of analytics data.
     *
     * @param packageName    The packageName of calling app.
     * @param fromDateTime   UTC DateTime value.
     * @param item           The item you want to set the query time for.
     * @return <type, Bundle>
     */
    public Bundle SetDataQueryTime(String packageName, long fromDateTime, String item) {
        // Logging comes before validation, so calls rejected for empty arguments also appear in
        // the log.
        Log.i(TAG, String.format("AnalyticsCtrl, SetDataQueryTime(%s, %s, %s)", packageName, fromDateTime, item));

        // Argument checks return before any bind or ticket, so these early exits have nothing to
        // release.
        if (TextUtils.isEmpty(packageName)) {
            return setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, SetDataQueryTime failed: requestPackage cannot be empty.");
        }

        if (TextUtils.isEmpty(item)) {
            return setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, SetDataQueryTime failed: target cannot be empty.");
        }

        // The result is not used; the proxy check below decides whether the call goes ahead.
        tryToBindService();

        Bundle resultBundle;
        // Ticket from the shared handler; every return after this line hands it back through
        // releaseTicket.
        long ticket = mServiceHandler.getTicket();

        // Local copy: the callback can null the field at any time, so the check and the call must
        // use the same reference.
        AnalyticServiceAidlInterface analyticsAidl = mAnalyticsAidl;
        if (!isAnalyticServiceAidlInterfaceAvailable(analyticsAidl)) {
            // The same message is used whether the proxy is null or its binder fails the ping.
            resultBundle = setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrlAidl is null");
            mServiceHandler.releaseTicket(ticket);
            return resultBundle;
        }

        try {
            // The service's reply holds the data, and the success status is merged into it. For
            // example, a reply with keys A and B comes back with A, B, errorCode 0 and errorMsg.
            resultBundle = analyticsAidl.SetDataQueryTime(packageName, fromDateTime, item);
            if (resultBundle != null) {
                resultBundle = setBundleResult(resultBundle, RESULT_CODE_SUCCESS, "AnalyticsCtrl, SetDataQueryTime success");
            } else {
                // A null reply counts as an error even though the call itself did not throw.
                resultBundle = setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, SetDataQueryTime has null result");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            // RemoteException means the transaction failed, for example because the service
            // process died; its message is copied into errorMsg.
            resultBundle = setBundleResult(RESULT_CODE_ERROR, String.format("AnalyticsAidl.SetDataQueryTime RemoteException: %s", e.getMessage()));
        }

        // Released only after the remote call has returned or thrown, so the ticket covers the
        // whole transaction.
        mServiceHandler.releaseTicket(ticket);
        return resultBundle;
    }

    /**
     * RollbackDataQueryTime.
     * To rollback query time to previous date of analytics data.
     *
     * @param packageName The packageName of calling app.
     * @param item        The item you want to rollback the query date.
     * @return <type, Bundle>
     */
    public Bundle RollbackDataQueryTime(String packageName, String item) {
        // Follows the same flow as SetDataQueryTime; no target time is passed, so the time to roll
        // back to is not chosen here.
        Log.i(TAG, String.format("AnalyticsCtrl, RollbackDataQueryTime(%s, %s)", packageName, item));

        if (TextUtils.isEmpty(packageName)) {
            return setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, RollbackDataQueryTime failed: requestPackage cannot be empty.");
        }

        if (TextUtils.isEmpty(item)) {
            return setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, RollbackDataQueryTime failed: target cannot be empty.");
        }

        tryToBindService();

        Bundle resultBundle;
        long ticket = mServiceHandler.getTicket();

        AnalyticServiceAidlInterface analyticsAidl = mAnalyticsAidl;
        if (!isAnalyticServiceAidlInterfaceAvailable(analyticsAidl)) {
            resultBundle = setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrlAidl is null");
            mServiceHandler.releaseTicket(ticket);
            return resultBundle;
        }

        try {
            // The status pair is merged into whatever data the service returns for the rollback.
            resultBundle = analyticsAidl.RollbackDataQueryTime(packageName, item);
            if (resultBundle != null) {
                resultBundle = setBundleResult(resultBundle, RESULT_CODE_SUCCESS, "AnalyticsCtrl, RollbackDataQueryTime success");
            } else {
                resultBundle = setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, RollbackDataQueryTime has null result");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            resultBundle = setBundleResult(RESULT_CODE_ERROR, String.format("AnalyticsAidl.RollbackDataQueryTime RemoteException: %s", e.getMessage()));
        }

        mServiceHandler.releaseTicket(ticket);
        return resultBundle;
    }

    /**
     * GetUnreadData.
     * To get unread data by the specified item.
     *
     * @param packageName The packageName of calling app.
     * @param item        The name of item you would like to get unread data.
     * @return <type, Bundle>
     */
    public Bundle GetUnreadData(String packageName, String item) {
        // No read position is kept in this class; each call just forwards packageName and item.
        Log.i(TAG, String.format("AnalyticsCtrl, GetUnreadData(%s, %s)", packageName, item));

        if (TextUtils.isEmpty(packageName)) {
            return setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, GetUnreadData failed: requestPackage cannot be empty.");
        }

        if (TextUtils.isEmpty(item)) {
            return setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, GetUnreadData failed: target cannot be empty.");
        }

        tryToBindService();

        Bundle resultBundle;
        long ticket = mServiceHandler.getTicket();

        AnalyticServiceAidlInterface analyticsAidl = mAnalyticsAidl;
        if (!isAnalyticServiceAidlInterfaceAvailable(analyticsAidl)) {
            resultBundle = setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrlAidl is null");
            mServiceHandler.releaseTicket(ticket);
            return resultBundle;
        }

        try {
            // On success the unread records reach the caller in the service's own Bundle, with the
            // status pair added.
            resultBundle = analyticsAidl.GetUnreadData(packageName, item);
            if (resultBundle != null) {
                resultBundle = setBundleResult(resultBundle, RESULT_CODE_SUCCESS, "AnalyticsCtrl, GetUnreadData success");
            } else {
                resultBundle = setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, GetUnreadData has null result");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            resultBundle = setBundleResult(RESULT_CODE_ERROR, String.format("AnalyticsAidl.GetUnreadData RemoteException: %s", e.getMessage()));
        }

        mServiceHandler.releaseTicket(ticket);
        return resultBundle;
    }

    /**
     * QueryPeriodData.
     * To query the analytic data within a given period.
     *
     * @param packageName The packageName of calling app.
     * @param item        The name of item you would like to query.
     * @param fromDateTime   Start datetime of query.
     * @param toDateTime     End datetime of query.
     * @return <type, Bundle>
     */
    public Bundle QueryPeriodData(String packageName,
                                  String item,
                                  long fromDateTime,
                                  long toDateTime) {
        // fromDateTime and toDateTime are forwarded as given; nothing here checks that from is not
        // after to or that either value is non-negative.
        Log.i(TAG, String.format("AnalyticsCtrl, QueryPeriodData(%s, %s,%s, %s)", packageName, item, fromDateTime, toDateTime));

        if (TextUtils.isEmpty(packageName)) {
            return setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, QueryPeriodData failed: requestPackage cannot be empty.");
        }

        if (TextUtils.isEmpty(item)) {
            return setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, QueryPeriodData failed: target cannot be empty.");
        }

        tryToBindService();

        Bundle resultBundle;
        long ticket = mServiceHandler.getTicket();

        AnalyticServiceAidlInterface analyticsAidl = mAnalyticsAidl;
        if (!isAnalyticServiceAidlInterfaceAvailable(analyticsAidl)) {
            resultBundle = setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrlAidl is null");
            mServiceHandler.releaseTicket(ticket);
            return resultBundle;
        }

        try {
            // Here item comes before the two times, the same order as in the public signature.
            resultBundle = analyticsAidl.QueryPeriodData(packageName, item, fromDateTime, toDateTime);
            if (resultBundle != null) {
                resultBundle = setBundleResult(resultBundle, RESULT_CODE_SUCCESS, "AnalyticsCtrl, QueryPeriodData success");
            } else {
                resultBundle = setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, QueryPeriodData has null result");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            resultBundle = setBundleResult(RESULT_CODE_ERROR, String.format("AnalyticsAidl.QueryPeriodData RemoteException: %s", e.getMessage()));
        }

        mServiceHandler.releaseTicket(ticket);
        return resultBundle;
    }

    /**
     * enableService.
     * To enable or disable monitoring service.
     *
     * @param isEnabled The state of service. True to enable service; False to disable it.
     * @return <type, Bundle>
     */
    public Bundle enableService(boolean isEnabled) {
        // With no arguments to validate, this method binds and takes its ticket first, and logs
        // only afterwards.
        tryToBindService();

        Bundle resultBundle;
        long ticket = mServiceHandler.getTicket();

        Log.i(TAG, String.format("AnalyticsCtrl, enableService(%b)", isEnabled));

        AnalyticServiceAidlInterface analyticsAidl = mAnalyticsAidl;
        if (!isAnalyticServiceAidlInterfaceAvailable(analyticsAidl)) {
            resultBundle = setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrlAidl is null");
            mServiceHandler.releaseTicket(ticket);
            return resultBundle;
        }

        try {
            // No package name is sent with this call, unlike the item-level requests.
            resultBundle = analyticsAidl.EnableService(isEnabled);
            if (resultBundle != null) {
                resultBundle = setBundleResult(resultBundle, RESULT_CODE_SUCCESS, "AnalyticsCtrl, enableService success");
            } else {
                resultBundle = setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, enableService has null result");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            resultBundle = setBundleResult(RESULT_CODE_ERROR, String.format("AnalyticsAidl.EnableService RemoteException: %s", e.getMessage()));
        }

        mServiceHandler.releaseTicket(ticket);
        return resultBundle;
    }

    /**
     * enableAnalysis.
     * To enable or disable analysis function for specified item.
     * @param packageName The packageName of calling app.
     * @param item The item you would like to enable or disable analysis function.
     * @param isEnabled True to enable analysis for specified item; False to disable it.
     * @return <type, Bundle>
     */
    public Bundle enableAnalysis(String packageName, String item, boolean isEnabled) {
        // The error text for an empty package name says packageName, not requestPackage; otherwise
        // the flow matches the other requests.
        Log.i(TAG, String.format("AnalyticsCtrl, enableAnalysis(%s, %s, %b)", packageName, item, isEnabled));

        if (TextUtils.isEmpty(packageName)) {
            return setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, enableAnalysis failed: packageName cannot be empty.");
        }

        if (TextUtils.isEmpty(item)) {
            return setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, enableAnalysis failed: target cannot be empty.");
        }

        tryToBindService();

        Bundle resultBundle;
        long ticket = mServiceHandler.getTicket();

        AnalyticServiceAidlInterface analyticsAidl = mAnalyticsAidl;
        if (!isAnalyticServiceAidlInterfaceAvailable(analyticsAidl)) {
            resultBundle = setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrlAidl is null");
            mServiceHandler.releaseTicket(ticket);
            return resultBundle;
        }

        try {
            // false sends a disable request through this same call; there is no separate disable
            // method.
            resultBundle = analyticsAidl.EnableAnalysis(packageName, item, isEnabled);
            if (resultBundle != null) {
                resultBundle = setBundleResult(resultBundle, RESULT_CODE_SUCCESS, "AnalyticsCtrl, enableAnalysis success");
            } else {
                resultBundle = setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, enableAnalysis has null result");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            resultBundle = setBundleResult(RESULT_CODE_ERROR, String.format("AnalyticsAidl.EnableAnalysis RemoteException: %s", e.getMessage()));
        }
        mServiceHandler.releaseTicket(ticket);
        return resultBundle;
    }

    /**
     * queryLatestData.
     * To query latest data of specified item.
     * @param packageName The packageName of calling app.
     * @param item The item you would like to query the latest data.
     * @return <type, Bundle>
     */
    public Bundle queryLatestData(String packageName, String item) {
        // Same checks, ticket and proxy handling as the other item queries, with only packageName
        // and item sent.
        Log.i(TAG, String.format("AnalyticsCtrl, queryLatestData(%s, %s)", packageName, item));

        if (TextUtils.isEmpty(packageName)) {
            return setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, queryLatestData failed: requestPackage cannot be empty.");
        }

        if (TextUtils.isEmpty(item)) {
            return setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, queryLatestData failed: target cannot be empty.");
        }

        tryToBindService();

        Bundle resultBundle;
        long ticket = mServiceHandler.getTicket();

        AnalyticServiceAidlInterface analyticsAidl = mAnalyticsAidl;
        if (!isAnalyticServiceAidlInterfaceAvailable(analyticsAidl)) {
            resultBundle = setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrlAidl is null");
            mServiceHandler.releaseTicket(ticket);
            return resultBundle;
        }

        try {
            // The latest record comes back inside the service's reply, with the status pair merged
            // in.
            resultBundle = analyticsAidl.QueryLatestData(packageName, item);
            if (resultBundle != null) {
                resultBundle = setBundleResult(resultBundle, RESULT_CODE_SUCCESS, "AnalyticsCtrl, queryLatestData success");
            } else {
                resultBundle = setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, queryLatestData has null result");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            resultBundle = setBundleResult(RESULT_CODE_ERROR, String.format("AnalyticsAidl.QueryLatestData RemoteException: %s", e.getMessage()));
        }

        mServiceHandler.releaseTicket(ticket);
        return resultBundle;
    }

    /**
     * queryCount.
     * To query the count of data for specified item.
     * @param packageName The packageName of calling app.
     * @param item The item you would like to query the count of data.
     * @return <type, Bundle>
     */
    public Bundle queryCount(String packageName, String item) {
        // Any count sent back is read from the returned Bundle by the caller; this class adds only
        // the status keys.
        Log.i(TAG, String.format("AnalyticsCtrl, queryCount(%s, %s)", packageName, item));

        if (TextUtils.isEmpty(packageName)) {
            return setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, queryCount failed: requestPackage cannot be empty.");
        }

        if (TextUtils.isEmpty(item)) {
            return setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, queryCount failed: target cannot be empty.");
        }

        tryToBindService();

        Bundle resultBundle;
        long ticket = mServiceHandler.getTicket();

        AnalyticServiceAidlInterface analyticsAidl = mAnalyticsAidl;
        if (!isAnalyticServiceAidlInterfaceAvailable(analyticsAidl)) {
            resultBundle = setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrlAidl is null");
            mServiceHandler.releaseTicket(ticket);
            return resultBundle;
        }

        try {
            // The count is not extracted or validated here; the reply is passed through whole.
            resultBundle = analyticsAidl.QueryCount(packageName, item);
            if (resultBundle != null) {
                resultBundle = setBundleResult(resultBundle, RESULT_CODE_SUCCESS, "AnalyticsCtrl, queryCount success");
            } else {
                resultBundle = setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, queryCount has null result");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            resultBundle = setBundleResult(RESULT_CODE_ERROR, String.format("AnalyticsAidl.QueryCount RemoteException: %s", e.getMessage()));
        }

        mServiceHandler.releaseTicket(ticket);
        return resultBundle;
    }

    /**
     * queryHistoryData.
     * To query the history data for specified item.
     * @param packageName The packageName of calling app.
     * @param item The item you would like to query the history data.
     * @return <type, Bundle>
     */
    public Bundle queryHistoryData(String packageName, String item) {
        // Returns the raw history Bundle; processHistoryData makes the same remote call and reads
        // its HistoryList entry for the export.
        Log.i(TAG, String.format("AnalyticsCtrl, queryHistoryData(%s, %s)", packageName, item));

        if (TextUtils.isEmpty(packageName)) {
            return setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, queryHistoryData failed: requestPackage cannot be empty.");
        }

        if (TextUtils.isEmpty(item)) {
            return setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, queryHistoryData failed: target cannot be empty.");
        }

        tryToBindService();

        Bundle resultBundle;
        long ticket = mServiceHandler.getTicket();

        AnalyticServiceAidlInterface analyticsAidl = mAnalyticsAidl;
        if (!isAnalyticServiceAidlInterfaceAvailable(analyticsAidl)) {
            resultBundle = setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrlAidl is null");
            mServiceHandler.releaseTicket(ticket);
            return resultBundle;
        }

        try {
            // On a null reply the caller gets an error result, not an empty history.
            resultBundle = analyticsAidl.QueryHistoryData(packageName, item);
            if (resultBundle != null) {
                resultBundle = setBundleResult(resultBundle, RESULT_CODE_SUCCESS, "AnalyticsCtrl, queryHistoryData success");
            } else {
                resultBundle = setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, queryHistoryData has null result");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            resultBundle = setBundleResult(RESULT_CODE_ERROR, String.format("AnalyticsAidl.QueryHistoryData RemoteException: %s", e.getMessage()));
        }

        mServiceHandler.releaseTicket(ticket);
        return resultBundle;
    }

    /**
     * setMonitoringInterval.
     * To set monitoring interval of specified item.
     * @param packageName The name of package calling this method.
     * @param item The item you would like to set interval.
     * @param interval The interval you would like to change monitoring interval.
     * @return <type, Bundle>
     */
    public Bundle setMonitoringInterval(String packageName, String item, String interval) {
        // The interval is a string that is checked only for emptiness and then sent as it is.
        Log.i(TAG, String.format("AnalyticsCtrl, setMonitoringInterval(%s, %s, %s)", packageName, item, interval));

        if (TextUtils.isEmpty(packageName)) {
            return setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, setMonitoringInterval failed: requestPackage cannot be empty.");
        }

        if (TextUtils.isEmpty(item)) {
            return setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, setMonitoringInterval failed: target cannot be empty.");
        }

        if (TextUtils.isEmpty(interval)) {
            return setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, setMonitoringInterval failed: interval cannot be empty.");
        }

        tryToBindService();

        Bundle resultBundle;
        long ticket = mServiceHandler.getTicket();

        AnalyticServiceAidlInterface analyticsAidl = mAnalyticsAidl;
        if (!isAnalyticServiceAidlInterfaceAvailable(analyticsAidl)) {
            resultBundle = setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrlAidl is null");
            mServiceHandler.releaseTicket(ticket);
            return resultBundle;
        }

        try {
            // All three validated strings are forwarded unchanged.
            resultBundle = analyticsAidl.SetMonitoringInterval(packageName, item, interval);
            if (resultBundle != null) {
                resultBundle = setBundleResult(resultBundle, RESULT_CODE_SUCCESS, "AnalyticsCtrl, setMonitoringInterval success");
            } else {
                resultBundle = setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, setMonitoringInterval has null result");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            resultBundle = setBundleResult(RESULT_CODE_ERROR, String.format("AnalyticsAidl.SetMonitoringInterval RemoteException: %s", e.getMessage()));
        }

        mServiceHandler.releaseTicket(ticket);
        return resultBundle;
    }

    /**
     * setHistoryCap.
     * To set the history cap of specified item.
     * @param packageName The name of package calling this method.
     * @param item The item you would like to change the history cap value.
     * @param historyCap Limit of record counts.
     * @return <type, Bundle>
     */
    public Bundle setHistoryCap(String packageName, String item, String historyCap) {
        // historyCap is passed as a string, so a value like "100" is neither parsed nor
        // range-checked in this class.
        Log.i(TAG, String.format("AnalyticsCtrl, setHistoryCap(%s, %s, %s)", packageName, item, historyCap));

        if (TextUtils.isEmpty(packageName)) {
            return setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, setHistoryCap failed: requestPackage cannot be empty.");
        }

        if (TextUtils.isEmpty(item)) {
            return setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, setHistoryCap failed: target cannot be empty.");
        }

        if (TextUtils.isEmpty(historyCap)) {
            return setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, setHistoryCap failed: historyCap cannot be empty.");
        }

        tryToBindService();

        Bundle resultBundle;
        long ticket = mServiceHandler.getTicket();

        AnalyticServiceAidlInterface analyticsAidl = mAnalyticsAidl;
        if (!isAnalyticServiceAidlInterfaceAvailable(analyticsAidl)) {
            resultBundle = setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrlAidl is null");
            mServiceHandler.releaseTicket(ticket);
            return resultBundle;
        }

        try {
            // The string cap is forwarded exactly as received.
            resultBundle = analyticsAidl.SetHistoryCap(packageName, item, historyCap);
            if (resultBundle != null) {
                resultBundle = setBundleResult(resultBundle, RESULT_CODE_SUCCESS, "AnalyticsCtrl, setHistoryCap success");
            } else {
                resultBundle = setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, setHistoryCap has null result");
            }

        } catch (RemoteException e) {
            e.printStackTrace();
            resultBundle = setBundleResult(RESULT_CODE_ERROR, String.format("AnalyticsAidl.SetHistoryCap RemoteException: %s", e.getMessage()));
        }

        mServiceHandler.releaseTicket(ticket);
        return resultBundle;
    }

    /**
     * cleanHistoryData.
     * To clean all history data of specified item.
     * @param packageName The name of package calling this method.
     * @param item The item you would like to clean history data.
     * @return <type, Bundle>
     */
    public Bundle cleanHistoryData(String packageName, String item) {
        // The clear request goes out immediately, with nothing asking the caller to confirm it
        // first.
        Log.i(TAG, String.format("AnalyticsCtrl, cleanHistoryData(%s, %s)", packageName, item));

        if (TextUtils.isEmpty(packageName)) {
            return setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, cleanHistoryData failed: requestPackage cannot be empty.");
        }

        if (TextUtils.isEmpty(item)) {
            return setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, cleanHistoryData failed: target cannot be empty.");
        }

        tryToBindService();

        Bundle resultBundle;
        long ticket = mServiceHandler.getTicket();

        AnalyticServiceAidlInterface analyticsAidl = mAnalyticsAidl;
        if (!isAnalyticServiceAidlInterfaceAvailable(analyticsAidl)) {
            resultBundle = setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrlAidl is null");
            mServiceHandler.releaseTicket(ticket);
            return resultBundle;
        }

        try {
            // A success result here means only that the service replied with a non-null Bundle.
            resultBundle = analyticsAidl.CleanHistoryData(packageName, item);
            if (resultBundle != null) {
                resultBundle = setBundleResult(resultBundle, RESULT_CODE_SUCCESS, "AnalyticsCtrl, cleanHistoryData success");
            } else {
                resultBundle = setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, cleanHistoryData has null result");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            resultBundle = setBundleResult(RESULT_CODE_ERROR, String.format("AnalyticsAidl.CleanHistoryData RemoteException: %s", e.getMessage()));
        }

        mServiceHandler.releaseTicket(ticket);
        return resultBundle;
    }

    /**
     * resetCountTo.
     * To reset initial value to the given value for the specified item.
     * @param packageName The name of package calling this method.
     * @param item The item with whom you would like to reset initial value.
     * @param count The new value of count.
     * @return <type, Bundle>
     */
    public Bundle resetCountTo(String packageName, String item, int count) {
        // count is an int with no range check, so zero and negative values are forwarded.
        Log.i(TAG, String.format("AnalyticsCtrl, resetCountTo(%s, %s, %d)", packageName, item, count));

        if (TextUtils.isEmpty(packageName)) {
            return setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, resetCountTo failed: requestPackage cannot be empty.");
        }

        if (TextUtils.isEmpty(item)) {
            return setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, resetCountTo failed: target cannot be empty.");
        }

        tryToBindService();

        Bundle resultBundle;
        long ticket = mServiceHandler.getTicket();

        AnalyticServiceAidlInterface analyticsAidl = mAnalyticsAidl;
        if (!isAnalyticServiceAidlInterfaceAvailable(analyticsAidl)) {
            resultBundle = setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrlAidl is null");
            mServiceHandler.releaseTicket(ticket);
            return resultBundle;
        }

        try {
            // count crosses the call as a plain int.
            resultBundle = analyticsAidl.ResetCountTo(packageName, item, count);
            if (resultBundle != null) {
                resultBundle = setBundleResult(resultBundle, RESULT_CODE_SUCCESS, "AnalyticsCtrl, resetCountTo success");
            } else {
                resultBundle = setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, resetCountTo has null result");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            resultBundle = setBundleResult(RESULT_CODE_ERROR, String.format("AnalyticsAidl.ResetCountTo RemoteException: %s", e.getMessage()));
        }

        mServiceHandler.releaseTicket(ticket);
        return resultBundle;
    }

    /**
     * setCriteria.
     * To set the criteria of specified item.
     * @param packageName The name of package calling this method.
     * @param item The item you would like to set criteria.
     * @param criteria The criteria of item.
     * @return <type, Bundle>
     */
    public Bundle setCriteria(String packageName, String item, String criteria) {
        // Three non-empty checks run in order, so the first empty argument decides the error
        // message.
        Log.i(TAG, String.format("AnalyticsCtrl, setCriteria(%s, %s, %s)", packageName, item, criteria));

        if (TextUtils.isEmpty(packageName)) {
            return setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, setCriteria failed: requestPackageName cannot be empty.");
        }

        if (TextUtils.isEmpty(item)) {
            return setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, setCriteria failed: target cannot be empty.");
        }

        if (TextUtils.isEmpty(criteria)) {
            return setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, setCriteria failed: criteria cannot be empty.");
        }

        tryToBindService();

        Bundle resultBundle;
        long ticket = mServiceHandler.getTicket();

        AnalyticServiceAidlInterface analyticsAidl = mAnalyticsAidl;
        if (!isAnalyticServiceAidlInterfaceAvailable(analyticsAidl)) {
            resultBundle = setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrlAidl is null");
            mServiceHandler.releaseTicket(ticket);
            return resultBundle;
        }

        try {
            // criteria is sent as an opaque string and not parsed here.
            resultBundle = analyticsAidl.SetCriteria(packageName, item, criteria);
            if (resultBundle != null) {
                resultBundle = setBundleResult(resultBundle, RESULT_CODE_SUCCESS, "AnalyticsCtrl, setCriteria success");
            } else {
                resultBundle = setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, setCriteria has null result");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            resultBundle = setBundleResult(RESULT_CODE_ERROR, String.format("AnalyticsAidl.SetCriteria RemoteException: %s", e.getMessage()));
        }

        mServiceHandler.releaseTicket(ticket);
        return resultBundle;
    }

    /**
     * registerEvent.
     * To register or unregister listener.
     * @param recipientPackageName The name of package waiting for callback.
     * @param target The target of the event.
     * @param isRegistered True if you want to register the callback; False if you want to unregister it.
     * @return <type, Bundle>
     */
    public Bundle registerEvent(String recipientPackageName, String target, boolean isRegistered) {
        // No callback object is passed; only the recipient package name, the target and the
        // register flag cross the call.
        Log.i(TAG, String.format("AnalyticsCtrl, registerEvent(%s, %s, %b)", recipientPackageName, target, isRegistered));

        if (TextUtils.isEmpty(recipientPackageName)) {
            return setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, registerEvent failed: recipientPackageName cannot be empty.");
        }

        if (TextUtils.isEmpty(target)) {
            return setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, registerEvent failed: target cannot be empty.");
        }

        tryToBindService();

        Bundle resultBundle;
        long ticket = mServiceHandler.getTicket();

        AnalyticServiceAidlInterface analyticsAidl = mAnalyticsAidl;
        if (!isAnalyticServiceAidlInterfaceAvailable(analyticsAidl)) {
            resultBundle = setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrlAidl is null");
            mServiceHandler.releaseTicket(ticket);
            return resultBundle;
        }

        try {
            // The same remote method handles both registering and unregistering, chosen by
            // isRegistered.
            resultBundle = analyticsAidl.RegisterEvent(recipientPackageName, target, isRegistered);
            if (resultBundle != null) {
                resultBundle = setBundleResult(resultBundle, RESULT_CODE_SUCCESS, "AnalyticsCtrl, registerEvent success");
            } else {
                resultBundle = setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, registerEvent has null result");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            resultBundle = setBundleResult(RESULT_CODE_ERROR, String.format("AnalyticsAidl.RegisterEvent RemoteException: %s", e.getMessage()));
        }

        mServiceHandler.releaseTicket(ticket);
        return resultBundle;
    }

    /**
     * exportHistoryData.
     * To write the history data of Battery, Storage, Wifi, Wwan, Drop, UsbInsert and WarmBoot to csv files
     * (battery.csv, storage.csv, wifi.csv, wwan.csv, drop.csv, usb_insert.csv, warm_boot.csv) in the specified folder.
     * @param filepath The path of folder used to save all history data.
     * @return <type, Bundle>
     */
    public Bundle exportHistoryData(String filepath) {

        // Binds and then takes a ticket from getImmortalTicket rather than getTicket; the export
        // itself runs in processHistoryData, which can make seven remote calls under that one
        // ticket.
        Log.i(TAG, String.format("AnalyticsCtrl, exportHistoryData(%s)", filepath));

        // The non-empty check also protects processHistoryData, which reads the path's last
        // character.
        if (TextUtils.isEmpty(filepath)) {
            return setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrl, registerEvent failed: folderpath cannot be empty.");
        }

        tryToBindService();

        Bundle resultBundle;
        long ticket = mServiceHandler.getImmortalTicket();

        // Checks the field directly; processHistoryData repeats the check on its own local copy.
        if (!isAnalyticServiceAidlInterfaceAvailable(mAnalyticsAidl)) {
            resultBundle = setBundleResult(RESULT_CODE_ERROR, "AnalyticsCtrlAidl is null");
            mServiceHandler.releaseTicket(ticket);
            return resultBundle;
        }

        try {
            // Only RemoteException is caught here; success is reported whenever processHistoryData
            // returns, including when it returned early and wrote nothing.
            processHistoryData(filepath);
            resultBundle = setBundleResult(RESULT_CODE_SUCCESS, "AnalyticsCtrl, exportHistoryData completed");
        } catch (RemoteException e) {
            e.printStackTrace();
            // A failure in any of the seven queries stops the export, and items after the failing
            // one are not written.
            resultBundle = setBundleResult(RESULT_CODE_ERROR, String.format("AnalyticsAidl.RegisterEvent RemoteException: %s", e.getMessage()));
        }
        mServiceHandler.releaseTicket(ticket);
        return resultBundle;
    }

    /**
     * Adds a trailing slash to the folder path, asks FileCtrl to create it, then fetches the
     * history of seven fixed items in a set order and writes each non-null reply to its own file.
     */
    private void processHistoryData(String filepath) throws RemoteException {
        FileCtrl fileCtrl = FileCtrl.getInstance(mContext);
        // For example, "/sdcard/out" becomes "/sdcard/out/", while a path that already ends in '/'
        // is left alone.
        if (filepath.charAt(filepath.length()-1) != '/') {
            filepath += "/";
        }

        String folder = filepath;
        fileCtrl.createFile(folder);

        AnalyticServiceAidlInterface analyticsAidl = mAnalyticsAidl;
        // If the service disconnected after exportHistoryData's check, this returns quietly and
        // the caller still reports success.
        if (!isAnalyticServiceAidlInterfaceAvailable(analyticsAidl)) {
            return;
        }

        // Every query uses this app's own package name, not one supplied by whoever called the
        // export.
        String pkg = mContext.getPackageName();
        Bundle result = null;

        // Each item's reply is written only when it is non-null; a null reply skips that file
        // without stopping the remaining items.
        result = analyticsAidl.QueryHistoryData(pkg, "Battery");
        if (result != null) {
            writeHistoryDataToFile(folder + "/battery.csv", result);
        }

        result = analyticsAidl.QueryHistoryData(pkg, "Storage");
        if (result != null) {
            writeHistoryDataToFile(folder + "/storage.csv", result);
        }


        result = analyticsAidl.QueryHistoryData(pkg, "Wifi");
        if (result != null) {
            writeHistoryDataToFile(folder + "/wifi.csv", result);
        }

        result = analyticsAidl.QueryHistoryData(pkg, "Wwan");
        if (result != null) {
            writeHistoryDataToFile(folder + "/wwan.csv", result);
        }

        result = analyticsAidl.QueryHistoryData(pkg, "Drop");
        if (result != null) {
            writeHistoryDataToFile(folder + "/drop.csv", result);
        }

        result = analyticsAidl.QueryHistoryData(pkg, "UsbInsert");
        if (result != null) {
            writeHistoryDataToFile(folder + "/usb_insert.csv", result);
        }

        result = analyticsAidl.QueryHistoryData(pkg, "WarmBoot");
        if (result != null) {
            writeHistoryDataToFile(folder + "/warm_boot.csv", result);
        }
    }

    /**
     * Writes one header line and then one line per record, with fields separated by ';'. The
     * header comes from the first record's keys with DateTime moved to the front, and every later
     * row follows that same key set.
     */
    private void writeHistoryDataToFile(String fullpath, Bundle historyData) {
        // read serialized HistoryList (ArrayList<Bundle>)
        ArrayList<Bundle> array = (ArrayList<Bundle>)historyData.getSerializable(KEY_HISTORY_LIST);
        // Shared FileCtrl instance, used both to open the stream and to close it by id at the end.
        FileCtrl fileCtrl = FileCtrl.getInstance(mContext);

        // The stream is opened before the list is checked, so it is opened and then closed even
        // when there is nothing to write; the reply holds the stream id and the descriptor under
        // fixed keys.
        Bundle streamBundle = fileCtrl.createFileStream(fullpath, false);

        long fileStreamId = streamBundle.getLong("FileStreamID");
        ParcelFileDescriptor parcelFileDesc = (ParcelFileDescriptor) streamBundle.getParcelable("ParcelFileDescriptor");

        // Closing this stream also closes the ParcelFileDescriptor, so only fos has to be closed
        // below.
        FileOutputStream fos = new ParcelFileDescriptor.AutoCloseOutputStream(parcelFileDesc);

        // A null or empty list writes nothing and goes straight to closing.
        if (array != null && array.size() > 0) {
            try {
                // Write title
                Set<String> keys = array.get(0).keySet();

                StringBuilder strBuilder = new StringBuilder();

                // DateTime is placed first when the first record has it, wherever the key set
                // happens to iterate it.
                if (keys.contains(EXTRA_HISTORY_DATETIME)) {

                    strBuilder.append(EXTRA_HISTORY_DATETIME); strBuilder.append(SPLIT);
                }

                // The other columns follow the key set's iteration order, which this code does not
                // sort.
                for (String key : keys) {
                    Log.d(TAG, "writeHistoryDataToFile: found key " + key);
                    if (key.equals(EXTRA_HISTORY_DATETIME)) {
                        continue;
                    }
                    strBuilder.append(key); strBuilder.append(SPLIT);
                }

                // Removes the trailing ';'. For example, keys DateTime and Level give
                // "DateTime;Level;" and then "DateTime;Level". If the first record has no keys the
                // builder is empty, this call throws, and the catch below ends the write.
                strBuilder.deleteCharAt(strBuilder.length() - 1);
                fos.write(strBuilder.toString().getBytes());
                fos.write("\n".getBytes());

                StringBuilder strData = new StringBuilder();

                // Each row is built in strData and cleared after it is written, so one builder
                // serves every record.
                for (Bundle data : array) {

                    if (data.containsKey(EXTRA_HISTORY_DATETIME)) {
                        // Bundle.get returns the value as an Object, and append writes its string
                        // form.
                        strData.append(data.get(EXTRA_HISTORY_DATETIME)); strData.append(SPLIT);
                    }
                    for (String key : keys) {
                        if (key.equals(EXTRA_HISTORY_DATETIME)) {
                            continue;
                        }

                        // A key missing from this record yields null, which StringBuilder writes
                        // as the text null; keys found only in later records are not written,
                        // because the columns come from the first record.
                        strData.append(data.get(key)); strData.append(SPLIT);
                    }
                    // Trims the trailing separator; for example, values 5 and 7 build "5;7;",
                    // which becomes "5;7".
                    strData.deleteCharAt(strData.length() - 1);
                    fos.write(strData.toString().getBytes());
                    fos.write("\n".getBytes());
                    strData.delete(0, strData.length());
                }

            } catch (Exception e) {
                // Any failure part-way through is printed and the remaining rows are skipped, but
                // the stream is still flushed and closed below.
                e.printStackTrace();
            }
        }
        // Runs whether or not writing succeeded, so the descriptor is always released through fos.
        try {
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reports the finished stream to FileCtrl by its id; this runs after fos is closed, even
        // if closing threw IOException.
        fileCtrl.closeFileStream(fileStreamId);
    }
}
