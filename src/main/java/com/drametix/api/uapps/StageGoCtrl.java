/*
 * Sends settings and script-run requests as broadcasts to one fixed external app, and turns each
 * reply into a Bundle that carries an error code and a message. Each public request method follows
 * the same steps: clear the last result, register the shared reply receiver, take the lock, send
 * the broadcast, wait on the condition for a bounded time, judge the result, release the lock and
 * unregister. The receiver stores the reply's extras and the result string it picked in instance
 * fields, then signals the condition so the waiting caller knows an answer came. The context, lock
 * and condition are static, so all instances share them.
 */
package com.drametix.api.uapps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Callers get back either a fresh two-key Bundle or the reply's own extras with BUNDLE_ERROR_CODE
 * and BUNDLE_ERROR_MSG added, so on success the reply's keys are visible to them too.
 */
public class StageGoCtrl {

    private static final String TAG = "DrametixSDK";

    /**
     * Action whose reply carries its result under Api.KEY_ENROLLMENT_TOKEN rather than under one
     * of the request keys.
     */
    private static final String MOBOLINK_API_ACTION = "mobolink.api.action";
    /**
     * Set on every outgoing request; the target app tells the requests apart by which extra key is
     * present.
     */
    private static final String STAGEGO_API_ACTION = "stagego.api.action";

    /**
     * Each request is made explicit to this package with setPackage, so only that app receives it.
     */
    private static final String STAGEGO_2_PACKAGE_NAME = "com.drametix.stagego2";

    /**
     * Static and replaced by each constructor call, so all instances send and register through the
     * application context of the most recently built one.
     */
    private static Context mContext = null;

    /**
     * Created once, by the first constructor call, and shared by all instances; a waiting caller
     * holds it from before the send until after the result check.
     */
    private static ReentrantLock mLocker = null;
    /**
     * Signalled by the receiver when a reply arrives; the request methods wait on it with a
     * timeout.
     */
    private static Condition mCondition = null;

    /**
     * The only action the receiver is registered for, so a reply must use it to wake a caller.
     */
    private static final String STAGEGO_API_RESULT_ACTION = "ActionStageGoResult";

    //Bundle
    public static final String BUNDLE_ERROR_CODE = "errorCode";
    public static final String BUNDLE_ERROR_MSG = "errorMsg";

    //Result Code
    public static final int RESULT_CODE_SUCCESS = 0;
    /**
     * These two values are the only codes this class writes under BUNDLE_ERROR_CODE.
     */
    public static final int RESULT_CODE_ERROR   = 1;

    /**
     * Result string picked from the last reply; it is reset to null before each request so an
     * older reply cannot count as success.
     */
    private String 	mResult = null;
    /**
     * Extras of the last reply; on success this same object is handed back to the caller after the
     * status keys are added.
     */
    private Bundle  mBundle = null;

    public StageGoCtrl(Context context){
        mContext = context.getApplicationContext();

        // Later instances reuse the first lock and condition, so a signal from any instance's
        // receiver wakes one waiter on the shared condition, whichever instance that waiter called
        // through.
        if (mLocker==null){
            mLocker = new ReentrantLock();
            mCondition = mLocker.newCondition();
        }
    }


    /**
     * Extra keys used in both requests and replies; the receiver works out the reply type from
     * which of these keys the extras contain.
     */
    private static class Api{
        /**
         * Each request carries the sender's own package name under this key.
         */
        private static final String KEY_SOURCE_PACKAGE_NAME = "PackageName";

        private static final String KEY_SET_REPORT_PATH = "SetReportPath";
        private static final String KEY_LOAD_AND_RUN = "LoadAndRun";
        private static final String KEY_MAX_NUMBER_OF_REPORTS_SAVED = "MaxNumberOfReportsSaved";

        /**
         * A load-and-run reply is recognised only when it holds both this key and
         * KEY_LOAD_AND_RUN_REPORT_PATH.
         */
        private static final String KEY_LOAD_AND_RUN_RESULT = "Result";
        private static final String KEY_LOAD_AND_RUN_REPORT_PATH = "ReportPath";
        private static final String KEY_LOAD_AND_RUN_FAIL_ITEMS = "FailItems";
        private static final String KEY_ENABLE_BOOTUP_SCRIPT = "EnableBootupScript";
        private static final String KEY_SET_BOOTUP_SCRIPTS = "SetBootupScripts";
        private static final String KEY_SETTING_PASSCODE = "SettingPasscode";
        private static final String KEY_SCAN_MODE = "ScanMode";
        private static final String KEY_EXECUTE_COMMAND = "ExecuteCommand";
        private static final String KEY_RETURN_DATA = "ReturnData";
        private static final String KEY_ENROLLMENT_TOKEN = "token";
    }


    /**
     * Builds a new Bundle holding only the two status keys; it serves as the default result and as
     * the result on every failure path.
     */
    private Bundle setBundleResult(int errorCode, String errorMsg){
        Bundle bundleErrorCode = new Bundle();
        bundleErrorCode.putInt(BUNDLE_ERROR_CODE, errorCode);
        bundleErrorCode.putString(BUNDLE_ERROR_MSG, errorMsg);

        return bundleErrorCode;
    }

    /**
     * Runs when a reply broadcast arrives: picks one result string, logs it, stores the result and
     * the extras, and signals the waiting caller.
     */
    private BroadcastReceiver mResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            String result = null;
            String logMsg = null;

            // A reply without an action or extras returns here without signalling, so the caller
            // waits out its full timeout and then reports failure.
            if (action==null || bundle==null){
                return;
            }

            //Enrollment
            if (action.equals(MOBOLINK_API_ACTION)) {
                // For a token reply, the token value itself becomes the result.
                result = intent.getStringExtra(Api.KEY_ENROLLMENT_TOKEN);
                logMsg = "[token] result=" + result;
            }

            //StageGo
            if (action.equals(STAGEGO_API_RESULT_ACTION)){

                // The key checks below are separate ifs, so when a reply holds several of these
                // keys the last matching check sets the result; for example, a reply with both
                // SetReportPath and ScanMode ends with the ScanMode value.
                if (bundle.containsKey(Api.KEY_SET_REPORT_PATH)) {
                    result = intent.getStringExtra(Api.KEY_SET_REPORT_PATH);
                    logMsg = "[report path] result=" + result;
                }

                if (bundle.containsKey(Api.KEY_MAX_NUMBER_OF_REPORTS_SAVED)) {
                    result = intent.getStringExtra(Api.KEY_MAX_NUMBER_OF_REPORTS_SAVED);
                    logMsg = "[max number of reports saved] result=" + result;
                }

                if (bundle.containsKey(Api.KEY_ENABLE_BOOTUP_SCRIPT)) {
                    result = intent.getStringExtra(Api.KEY_ENABLE_BOOTUP_SCRIPT);
                    logMsg = "[enable/disable bootup script] result=" + result;
                }

                if (bundle.containsKey(Api.KEY_SET_BOOTUP_SCRIPTS)) {
                    result = intent.getStringExtra(Api.KEY_SET_BOOTUP_SCRIPTS);
                    logMsg = "[set bootup scripts] result=" + result;
                }

                if (bundle.containsKey(Api.KEY_SETTING_PASSCODE)) {
                    result = intent.getStringExtra(Api.KEY_SETTING_PASSCODE);
                    logMsg = "[set setting passcode] result=" + result;
                }

                if (bundle.containsKey(Api.KEY_SCAN_MODE)) {
                    result = intent.getStringExtra(Api.KEY_SCAN_MODE);
                    logMsg = "[set scan mode] result=" + result;
                }

                // With only one of Result and ReportPath present, this block is skipped and the
                // result keeps any value an earlier check set, or null if none did.
                if (bundle.containsKey(Api.KEY_LOAD_AND_RUN_RESULT) && bundle.containsKey(Api.KEY_LOAD_AND_RUN_REPORT_PATH)) {

                    result = intent.getStringExtra(Api.KEY_LOAD_AND_RUN_RESULT);
                    String report_path = intent.getStringExtra(Api.KEY_LOAD_AND_RUN_REPORT_PATH);

                    // FailItems is optional and changes only the log line, not the result.
                    if (bundle.containsKey(Api.KEY_LOAD_AND_RUN_FAIL_ITEMS)) {
                        String fail_items = intent.getStringExtra(Api.KEY_LOAD_AND_RUN_FAIL_ITEMS);
                        logMsg = "[load and run] result=" + result + ", report path=" + report_path + ", fail items=" + fail_items;
                    }
                    else{
                        logMsg = "[load and run] result=" + result + ", report path=" + report_path;
                    }
                }

                // An ExecuteCommand reply sets the result only when ReturnData is also present;
                // otherwise only the log line is set and the result keeps any earlier value.
                if (bundle.containsKey(Api.KEY_EXECUTE_COMMAND)) {

                    if (bundle.containsKey(Api.KEY_RETURN_DATA)) {
                        result = intent.getStringExtra(Api.KEY_EXECUTE_COMMAND);
                        String return_data = intent.getStringExtra(Api.KEY_RETURN_DATA);

                        logMsg = "[execute command] result=" + result + ", return data=" + return_data;
                    }
                    else{
                        logMsg = "[execute command] report path = null";
                    }
                }
            }

            // logMsg stays null when no known key matched; nothing is logged then, but the caller
            // is still woken.
            if (logMsg!=null) {
                Log.d(TAG, "StageGoCtrl, mResultReceiver, "+logMsg);
            }

            // Both fields are written before signalling so the woken caller sees them; when no key
            // matched, mResult is null, which the request methods treat as failure.
            mResult = result;
            mBundle = bundle;

            //wake up the caller waiting for the StageGo result
            mLocker.lock();
            // The receiver must hold the lock to signal, and it gets the lock only once the caller
            // is inside await, which releases it, so a reply cannot signal before the caller has
            // started waiting.
            mCondition.signal();
            mLocker.unlock();
        }
    };

    /*****************************************
     * The request is sent to package com.drametix.stagego2
     * @param filepath - setting stagego report file path
     * @return bundle with error code and message
     */
    public Bundle setReportPath(String filepath){

        // The default is replaced on every path below, whether or not a reply arrives.
        Bundle bundle = setBundleResult(RESULT_CODE_SUCCESS, "StageGoCtrl, setReportPath success");

        Log.i(TAG, "StageGoCtrl, setReportPath(), filepath:" + filepath);

        // Cleared before registering so that only a reply to this request can set it.
        mResult = null;

        IntentFilter intentFilter = new IntentFilter(STAGEGO_API_RESULT_ACTION);

        // Registered before sending so a fast reply is not missed; RECEIVER_EXPORTED lets the
        // receiver accept the reply, which comes from another app.
        mContext.registerReceiver(mResultReceiver, intentFilter, Context.RECEIVER_EXPORTED);

        // Taken before sending, so the receiver's lock() blocks until await releases it; this
        // order keeps the signal from coming before the wait begins.
        mLocker.lock();

        try {
            Intent it = new Intent();
            it.setAction(STAGEGO_API_ACTION);
            it.setPackage(STAGEGO_2_PACKAGE_NAME);
            it.putExtra(Api.KEY_SOURCE_PACKAGE_NAME, mContext.getPackageName());
            it.putExtra(Api.KEY_SET_REPORT_PATH, filepath);
            // Lets the broadcast reach the target app even when that app is in the stopped state.
            it.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mContext.sendBroadcast(it);

            //waiting signal, return from StageGo
            mCondition.await(500, TimeUnit.MILLISECONDS);

            // await returns on a signal or after 500 ms, and only the exact string "Success"
            // counts: a reply with SetReportPath="Success" gives code 0, while no reply within 500
            // ms, or any other value, gives code 1.
            if (mResult!=null && mResult.equals("Success")){

                // The reply's own extras Bundle is reused and returned, so it also keeps reply
                // keys such as SetReportPath.
                bundle = mBundle;
                bundle.putInt(BUNDLE_ERROR_CODE, RESULT_CODE_SUCCESS);
                bundle.putString(BUNDLE_ERROR_MSG, "StageGoCtrl, success");
            }
            else{
                bundle = setBundleResult(RESULT_CODE_ERROR, "StageGoCtrl, setReportPath fail");
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Reached when await is interrupted or anything else in the block throws; the caller
            // then gets code 1 instead of an exception.
            bundle = setBundleResult(RESULT_CODE_ERROR, "StageGoCtrl, setReportPath fail");
        }

        // Released on every path, since the catch above swallows exceptions thrown while the lock
        // was held.
        mLocker.unlock();

        // Unregistered after each call so later replies no longer change the fields; each method
        // registers again when it starts.
        mContext.unregisterReceiver(mResultReceiver);

        return bundle;
    }

    /*****************************************
     * The request is sent to package com.drametix.stagego2
     * @param num - setting stagego max number of reports saved
     * @return bundle with error code and message
     */
    public Bundle setReportMaxNum(int num){

        // Uses the same request-and-wait steps as setReportPath, with a 500 ms wait.
        Bundle bundle = setBundleResult(RESULT_CODE_SUCCESS, "StageGoCtrl, setReportMaxNum success");

        Log.i(TAG, "StageGoCtrl, setReportMaxNum(), num:"+num);
        mResult = null;

        IntentFilter intentFilter = new IntentFilter(STAGEGO_API_RESULT_ACTION);

        mContext.registerReceiver(mResultReceiver, intentFilter, Context.RECEIVER_EXPORTED);

        mLocker.lock();

        try {
            Intent it = new Intent();
            it.setAction(STAGEGO_API_ACTION);
            it.setPackage(STAGEGO_2_PACKAGE_NAME);
            it.putExtra(Api.KEY_SOURCE_PACKAGE_NAME, mContext.getPackageName());
            // The count goes out as an int extra, but the receiver reads this key from the reply
            // with getStringExtra, so success needs the reply to hold the string "Success" under
            // it.
            it.putExtra(Api.KEY_MAX_NUMBER_OF_REPORTS_SAVED, num);

            it.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mContext.sendBroadcast(it);

            //waiting signal, return from StageGo
            mCondition.await(500, TimeUnit.MILLISECONDS);

            // Exactly "Success" gives code 0; a missing reply, a null value or any other string
            // gives code 1.
            if (mResult!=null && mResult.equals("Success")){

                bundle = mBundle;
                bundle.putInt(BUNDLE_ERROR_CODE, RESULT_CODE_SUCCESS);
                bundle.putString(BUNDLE_ERROR_MSG, "StageGoCtrl, success");
            }
            else{
                bundle = setBundleResult(RESULT_CODE_ERROR, "StageGoCtrl, setReportMaxNum fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
            bundle = setBundleResult(RESULT_CODE_ERROR, "StageGoCtrl, setReportMaxNum fail");
        }

        mLocker.unlock();

        mContext.unregisterReceiver(mResultReceiver);

        return bundle;
    }

    /*****************************************
     * The request is sent to package com.drametix.stagego2
     * @param enabled - enabled stagego run boot up scripts
     * @return bundle with error code and message
     */
    public Bundle enabledBootupScript(boolean enabled){

        // Uses the same steps as the other setters, but the wait below lasts up to 5000 ms instead
        // of 500.
        Bundle bundle = setBundleResult(RESULT_CODE_SUCCESS, "StageGoCtrl, enabledBootupScript success");

        Log.i(TAG, "StageGoCtrl, enabledBootupScript(), enabled:"+enabled);
        mResult = null;

        IntentFilter intentFilter = new IntentFilter(STAGEGO_API_RESULT_ACTION);

        mContext.registerReceiver(mResultReceiver, intentFilter, Context.RECEIVER_EXPORTED);

        mLocker.lock();

        try {
            Intent it = new Intent();
            it.setAction(STAGEGO_API_ACTION);
            it.setPackage(STAGEGO_2_PACKAGE_NAME);
            it.putExtra(Api.KEY_SOURCE_PACKAGE_NAME, mContext.getPackageName());
            it.putExtra(Api.KEY_ENABLE_BOOTUP_SCRIPT, enabled);
            it.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mContext.sendBroadcast(it);

            //waiting signal, return from StageGo, wait 5s
            mCondition.await(5000, TimeUnit.MILLISECONDS);

            // After up to 5000 ms, the value "Success" under EnableBootupScript gives code 0;
            // anything else, or no reply, gives code 1.
            if (mResult!=null && mResult.equals("Success")){

                bundle = mBundle;
                bundle.putInt(BUNDLE_ERROR_CODE, RESULT_CODE_SUCCESS);
                bundle.putString(BUNDLE_ERROR_MSG, "StageGoCtrl, success");
            }
            else{
                bundle = setBundleResult(RESULT_CODE_ERROR, "StageGoCtrl, enabledBootupScript fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
            bundle = setBundleResult(RESULT_CODE_ERROR, "StageGoCtrl, enabledBootupScript fail");
        }

        mLocker.unlock();

        mContext.unregisterReceiver(mResultReceiver);

        return bundle;
    }

    /*****************************************
     * The request is sent to package com.drametix.stagego2
     * @param filepath - setting stagego boot up scripts, multiple ",", ex:"/sdcard/test1.sgo,/sdcard/test2.sgo"
     * @return bundle with error code and message
     */
    public Bundle setBootupScript(String filepath){

        //Parsing multiple scripts with single '\n'
        String str = filepath.replaceAll(",", "\n");
        // Just above, commas in the list were replaced by newlines, so "a.sgo,b.sgo" goes out as
        // "a.sgo\nb.sgo"; a null filepath throws NullPointerException there, before any receiver
        // is registered.
        Bundle bundle = setBundleResult(RESULT_CODE_SUCCESS, "StageGoCtrl, setBootupScript success");
        Log.i(TAG, "StageGoCtrl, setBootupScript(), filepath:" + filepath);

        mResult = null;

        IntentFilter intentFilter = new IntentFilter(STAGEGO_API_RESULT_ACTION);

        mContext.registerReceiver(mResultReceiver, intentFilter, Context.RECEIVER_EXPORTED);

        mLocker.lock();

        try {
            Intent it = new Intent();
            it.setAction(STAGEGO_API_ACTION);
            it.setPackage(STAGEGO_2_PACKAGE_NAME);
            it.putExtra(Api.KEY_SOURCE_PACKAGE_NAME, mContext.getPackageName());
            // The newline-joined list is sent, not the original comma-separated string.
            it.putExtra(Api.KEY_SET_BOOTUP_SCRIPTS, str);
            it.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mContext.sendBroadcast(it);

            //waiting signal, return from StageGo
            mCondition.await(500, TimeUnit.MILLISECONDS);

            if (mResult!=null && mResult.equals("Success")){

                bundle = mBundle;
                bundle.putInt(BUNDLE_ERROR_CODE, RESULT_CODE_SUCCESS);
                bundle.putString(BUNDLE_ERROR_MSG, "StageGoCtrl, success");
            }
            else{
                bundle = setBundleResult(RESULT_CODE_ERROR, "StageGoCtrl, setBootupScript fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
            bundle = setBundleResult(RESULT_CODE_ERROR, "StageGoCtrl, setBootupScript fail");
        }

        mLocker.unlock();

        mContext.unregisterReceiver(mResultReceiver);

        return bundle;
    }

    /*****************************************
     * The request is sent to package com.drametix.stagego2
     * @param passcode - setting stagego Passcode, ex: "123456"
     * @return bundle with error code and message
     */
    public Bundle setPasscode(String passcode){

        Bundle bundle = setBundleResult(RESULT_CODE_SUCCESS, "StageGoCtrl, setPasscode success");

        // The passcode value is kept out of the log; only a fixed mask is written.
        Log.i(TAG, "StageGoCtrl, setPasscode(), setPasscode: ****");

        mResult = null;

        IntentFilter intentFilter = new IntentFilter(STAGEGO_API_RESULT_ACTION);

        mContext.registerReceiver(mResultReceiver, intentFilter, Context.RECEIVER_EXPORTED);

        mLocker.lock();

        try {
            Intent it = new Intent();
            it.setAction(STAGEGO_API_ACTION);
            it.setPackage(STAGEGO_2_PACKAGE_NAME);
            it.putExtra(Api.KEY_SOURCE_PACKAGE_NAME, mContext.getPackageName());
            it.putExtra(Api.KEY_SETTING_PASSCODE, passcode);
            it.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mContext.sendBroadcast(it);

            //waiting signal, return from StageGo
            mCondition.await(500, TimeUnit.MILLISECONDS);

            if (mResult!=null && mResult.equals("Success")){
                bundle = mBundle;
                bundle.putInt(BUNDLE_ERROR_CODE, RESULT_CODE_SUCCESS);
                bundle.putString(BUNDLE_ERROR_MSG, "StageGoCtrl, success");
            }
            else{
                bundle = setBundleResult(RESULT_CODE_ERROR, "StageGoCtrl, setPasscode fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
            bundle = setBundleResult(RESULT_CODE_ERROR, "StageGoCtrl, setPasscode fail");
        }

        mLocker.unlock();

        mContext.unregisterReceiver(mResultReceiver);

        return bundle;
    }

    /*****************************************
     * The request is sent to package com.drametix.stagego2
     * @param scanMode - setting stagego scan mode
     * @return bundle with error code and message
     */
    public Bundle setScanMode(String scanMode){

        // Uses the same steps with a 500 ms wait; the scan mode string is passed on unchecked.
        Bundle bundle = setBundleResult(RESULT_CODE_SUCCESS, "StageGoCtrl, setScanMode success");

        Log.i(TAG, "StageGoCtrl, setScanMode(), scanMode:" + scanMode);

        mResult = null;

        IntentFilter intentFilter = new IntentFilter(STAGEGO_API_RESULT_ACTION);

        mContext.registerReceiver(mResultReceiver, intentFilter, Context.RECEIVER_EXPORTED);

        mLocker.lock();

        try {
            Intent it = new Intent();
            it.setAction(STAGEGO_API_ACTION);
            it.setPackage(STAGEGO_2_PACKAGE_NAME);
            it.putExtra(Api.KEY_SOURCE_PACKAGE_NAME, mContext.getPackageName());
            it.putExtra(Api.KEY_SCAN_MODE, scanMode);
            it.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mContext.sendBroadcast(it);

            //waiting signal, return from StageGo
            mCondition.await(500, TimeUnit.MILLISECONDS);

            if (mResult!=null && mResult.equals("Success")){

                bundle = mBundle;
                bundle.putInt(BUNDLE_ERROR_CODE, RESULT_CODE_SUCCESS);
                bundle.putString(BUNDLE_ERROR_MSG, "StageGoCtrl, success");
            }
            else{
                bundle = setBundleResult(RESULT_CODE_ERROR, "StageGoCtrl, setScanMode fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
            bundle = setBundleResult(RESULT_CODE_ERROR, "StageGoCtrl, setScanMode fail");
        }

        mLocker.unlock();

        mContext.unregisterReceiver(mResultReceiver);

        return bundle;
    }

    /*****************************************
     * The request is sent to package com.drametix.stagego2
     * @param filepath - Stage go script to load and run
     * @param timeout - time in milliseconds to wait for the result; 0 or less returns without waiting
     * @return bundle with error code and message
     */
    public Bundle loadAndRunScript(String filepath, int timeout){

        // This bundle is returned only when timeout is 0 or less, and then it means the request
        // was sent, not that the script ran.
        Bundle bundle = setBundleResult(RESULT_CODE_SUCCESS, "StageGoCtrl, notify StageGo to execute StageGO script ");

        Log.i(TAG, "StageGoCtrl, loadAndRun(), filepath:" + filepath);

        mResult = null;

        IntentFilter intentFilter = new IntentFilter(STAGEGO_API_RESULT_ACTION);

        mContext.registerReceiver(mResultReceiver, intentFilter,  Context.RECEIVER_EXPORTED);

        mLocker.lock();

        try {
            Intent it = new Intent();
            it.setAction(STAGEGO_API_ACTION);
            it.setPackage(STAGEGO_2_PACKAGE_NAME);
            it.putExtra(Api.KEY_SOURCE_PACKAGE_NAME, mContext.getPackageName());
            it.putExtra(Api.KEY_LOAD_AND_RUN, filepath);
            it.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mContext.sendBroadcast(it);

            //waiting signal, return from StageGo
            if (timeout>0){

                // Waits up to the caller's timeout; for example, 30000 waits up to 30 s for a
                // load-and-run reply.
                mCondition.await(timeout, TimeUnit.MILLISECONDS);

                //when time out, return error
                if (mResult==null){
                    // No usable result within the timeout, including a reply that lacks Result or
                    // ReportPath, gives code 1.
                    bundle = setBundleResult(RESULT_CODE_ERROR, "StageGoCtrl, loadAndRun fail");
                }
                else{
                    // Here any non-null result gives code 0, not only "Success"; the reply's
                    // Result, ReportPath and optional FailItems stay in the returned bundle for
                    // the caller to check.
                    bundle = mBundle;
                    bundle.putInt(BUNDLE_ERROR_CODE, RESULT_CODE_SUCCESS);
                    bundle.putString(BUNDLE_ERROR_MSG, "StageGoCtrl, success");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Covers an interrupted wait or any other exception thrown inside the block, including
            // when timeout is 0 or less.
            bundle = setBundleResult(RESULT_CODE_ERROR, "StageGoCtrl, loadAndRun fail");
        }

        mLocker.unlock();

        // With timeout 0 or less the receiver is removed right after sending, so a later reply
        // never reaches this receiver.
        mContext.unregisterReceiver(mResultReceiver);

        return bundle;
    }

}
