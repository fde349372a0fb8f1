/*
 * Drives a separate settings app through broadcasts to import, export or reset device settings,
 * blocking the calling worker thread until a reply broadcast arrives or 5000 ms pass. Each public
 * operation sends one action intent addressed to the package in TagAccessCtrlPkgName, then waits
 * on a condition of a lock shared by all instances. The receiver copies the reply's action,
 * result, message and package name into instance fields under that lock and signals. Import copies
 * the caller's file onto the fixed config path before asking, while export asks first and copies
 * the config file out only after a success reply.
 */
package com.drametix.api.uapps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.drametix.api.file.FileCtrl;
import com.drametix.api.util.BroadcastHandler;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class TagAccessCtrl {

    /**
     * send this broadcast to import device settings
     */
    public static final String apiImport = "com.drametix.tagAccess.import";
    public static final String apiExport = "com.drametix.tagAccess.export";
    public static final String apiReset = "com.drametix.tagAccess.reset";

    /**
     * Reply actions the receiver listens for; each operation accepts a reply only when its action
     * matches the one for that operation.
     */
    public static final String apiImportReply = "com.drametix.tagAccess.import_reply";
    public static final String apiExportReply = "com.drametix.tagAccess.export_reply";
    public static final String apiResetReply = "com.drametix.tagAccess.reset_reply";

    /**
     * Package name of the host app, compared with the packageName extra of each reply so a reply
     * addressed to another app is not taken as this app's result.
     */
    private static String ctxPkgName = null;

    /**
     * Fixed exchange file: import writes the chosen file here before its broadcast, and export
     * copies from here after a success reply.
     */
    private static String ConfigFilePath = "/sdcard/Drametix/TagAccess/TagAccess.conf";

    /**
     * Static, so the context stored by the newest instance is the one every instance uses.
     */
    private static Context mContext;
    private BroadcastHandler mBroadcastHandler;

    /**
     * Reply fields written by the receiver while it holds mLocker and read by the waiting
     * operation after await; ResetReceiveData clears them before the lock is released.
     */
    private String rsAction = null;
    private int riResult = 0;
    private String rsMessage = null;
    private String rsPkgName = null;

    private final String TAG = "DrametixSDK";
    private final String BUNDLE_ERROR_CODE = "errorCode";
    private final String BUNDLE_ERROR_MSG = "errorMsg";
    private final int RESULT_CODE_ERROR = 1;
    /**
     * Package that every request intent is addressed to through setPackage.
     */
    private static String TagAccessCtrlPkgName = "com.drametix.tagaccess";

    private final int RESULT_CODE_SUCCESS = 0;
    /**
     * Created by the first constructor and shared by every instance; the receiver signals this
     * condition after storing a reply.
     */
    private static ReentrantLock mLocker;
    private static Condition mCondition;

    /**
     * Keeps the application context rather than ctx, builds a filter for the three reply actions
     * and hands it with mReceiver to BroadcastHandler; each operation calls
     * RegisterBroadcastReciver on that handler before sending its request.
     */
    public TagAccessCtrl(Context ctx) {
        mContext = ctx.getApplicationContext();

        ctxPkgName = mContext.getPackageName();
        IntentFilter filter = new IntentFilter();

        filter.addAction(apiImportReply);
        filter.addAction(apiExportReply);
        filter.addAction(apiResetReply);

        mBroadcastHandler = new BroadcastHandler(ctx, filter, mReceiver);

        // The null check makes a later instance reuse the existing lock and condition instead of
        // replacing ones that other instances may be waiting on.
        if (mLocker == null) {
            mLocker = new ReentrantLock();
            mCondition = mLocker.newCondition();
        }

    }

    /**
     * Builds the result Bundle every public method returns: errorCode 0 for success or 1 for
     * failure, plus a message under errorMsg.
     */
    private Bundle setBundleResult(int errorCode, String errorMsg) {

        Bundle mbundle = new Bundle();
        mbundle.putInt(BUNDLE_ERROR_CODE, errorCode);
        mbundle.putString(BUNDLE_ERROR_MSG, errorMsg);

        return mbundle;
    }

    /**
     * Throws when the calling thread's looper is the main looper; a thread with no looper, such as
     * a plain worker thread, passes.
     */
    private void ensureNotOnMainThread(Context context) throws IllegalStateException {
        Looper looper = Looper.myLooper();
        if (looper != null && looper == context.getMainLooper()) {
            throw new IllegalStateException(
                    "calling this from your main thread can lead to deadlock");
        }
    }

    /**
     * Returns false without registering when called on the main thread, otherwise whatever
     * BroadcastHandler reports; the public operations ignore this value and reject the main thread
     * before calling it.
     */
    private boolean tryToRegisterBroadcastReciver() {
        try {
            ensureNotOnMainThread(mContext);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }
        return mBroadcastHandler.RegisterBroadcastReciver();
    }

    /**
     * Returns success only when an import_reply carrying this app's package name and result 0
     * arrives within 5000 ms; if any file step before that fails, a failure bundle is returned and
     * nothing is broadcast.
     */
    public Bundle importSettings(String filePath, String passCode) {

        Log.i(TAG, "TagAccessCtrl, ImportSettings, filepath:" + filePath);

        if (TextUtils.isEmpty(filePath)) {
            return setBundleResult(RESULT_CODE_ERROR, "TagAccessCtrl, ImportSettings failed: filePath cannot be empty.");
        }

        // Default result, kept when no matching reply arrives before the wait ends.
        Bundle rBundle = setBundleResult(RESULT_CODE_ERROR, "TagAccessCtrl, ImportSettings fail");

        //Convert path
        FileCtrl fileAPI = FileCtrl.getInstance(mContext);
        // pathConverter yields REAL_PATH on success; the NOT_EXIST message aborts, while any other
        // failure keeps the path as the caller gave it.
        Bundle pathCheckBundle = fileAPI.pathConverter(filePath);
        if (pathCheckBundle.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS) {
            filePath = pathCheckBundle.getString("REAL_PATH");
        } else if (pathCheckBundle.getString(BUNDLE_ERROR_MSG).equals("NOT_EXIST")) {
            return setBundleResult(RESULT_CODE_ERROR, "TagAccessCtrl, importSettings() failed: filepath not exist.");
        }

        File fileToImport = new File(filePath);
        // A directory, or a path ending in '/', gets the fixed file name appended; for example
        // '/sdcard/backup/' becomes '/sdcard/backup//TagAccess.conf'.
        if ((fileToImport.exists() && fileToImport.isDirectory()) || filePath.endsWith("/")) {
            filePath = filePath + "/TagAccess.conf";
        }

        Bundle existsBundle = fileAPI.exists(filePath);
        if (existsBundle.getInt(BUNDLE_ERROR_CODE) != RESULT_CODE_SUCCESS) {
            rBundle = setBundleResult(RESULT_CODE_ERROR, "TagAccessCtrl, ImportSettings fail, message:" + existsBundle.getString(BUNDLE_ERROR_MSG));
            return rBundle;
        }

        // The request intent carries no path, so the file is staged on the fixed config path
        // before the broadcast is sent.
        Bundle copyBundle = fileAPI.copyFile(filePath, ConfigFilePath);
        if (copyBundle.getInt(BUNDLE_ERROR_CODE) != RESULT_CODE_SUCCESS) {
            rBundle = setBundleResult(RESULT_CODE_ERROR, "TagAccessCtrl, ImportSettings fail, message:" + copyBundle.getString(BUNDLE_ERROR_MSG));
            return rBundle;
        }


        // The await below would block the main thread for up to 5000 ms, so a main-thread call is
        // refused here.
        if (Looper.myLooper() == mContext.getMainLooper()) {
            return setBundleResult(RESULT_CODE_ERROR, "TagAccessCtrl, ImportSettings fail: cannot be called from main thread.");
        }
        tryToRegisterBroadcastReciver();
        // The ticket taken from BroadcastHandler is handed back through releaseTicket once the
        // wait is over.
        long ticket = mBroadcastHandler.getTicket();
        // Locking before sending means the receiver, which takes the same lock, cannot store and
        // signal a reply until await has released the lock and begun waiting, so the signal cannot
        // be missed.
        mLocker.lock();
        try {
            Intent intent = new Intent(apiImport);
            intent.putExtra("passcode", passCode);
            intent.putExtra("packageName", mContext.getPackageName());
            intent.setPackage(TagAccessCtrlPkgName);
            // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the settings app even while
            // that app is in the stopped state.
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

            mContext.sendBroadcast(intent);
            // Returns on the receiver's signal or after 5000 ms, whichever comes first; its return
            // value is not checked, so only the stored reply fields decide the outcome.
            mCondition.await(5000, TimeUnit.MILLISECONDS);

            Log.i(TAG, "TagAccessCtrl, ImportSettings, after await 5000ms");

            // A reply for another package or another operation leaves the default failure in
            // place; no reply at all also ends as a failure.
            if(rsPkgName.equals(ctxPkgName) && rsAction.equals(apiImportReply)){
                if (riResult == RESULT_CODE_SUCCESS) {
                    rBundle = setBundleResult(RESULT_CODE_SUCCESS, "TagAccessCtrl, ImportSettings success");
                } else {
                    rBundle = setBundleResult(RESULT_CODE_ERROR, "TagAccessCtrl, ImportSettings fail, message:" + rsMessage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            rBundle = setBundleResult(RESULT_CODE_ERROR, "TagAccessCtrl, ImportSettings fail");
        }

        // Clears the reply fields while the lock is still held, so the next operation starts from
        // empty fields.
        ResetReceiveData();
        mLocker.unlock();
        mBroadcastHandler.releaseTicket(ticket);

        return rBundle;
    }

    /**
     * Unlike import, the broadcast goes out first and the config file is copied to the caller's
     * path only after a success reply; a failed copy then turns that success into a failure.
     */
    public Bundle exportSettings(String filePath) {

        Log.i(TAG, "TagAccessCtrl, ExportSettings, filepath:" + filePath);

        if (TextUtils.isEmpty(filePath)) {
            return setBundleResult(RESULT_CODE_ERROR, "TagAccessCtrl, ExportSettings failed: filePath cannot be empty.");
        }

        FileCtrl fileAPI = FileCtrl.getInstance(mContext);
        // Same path handling as importSettings: NOT_EXIST returns before anything is sent.
        Bundle pathCheckBundle = fileAPI.pathConverter(filePath);
        if (pathCheckBundle.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS) {
            filePath = pathCheckBundle.getString("REAL_PATH");
        } else if (pathCheckBundle.getString(BUNDLE_ERROR_MSG).equals("NOT_EXIST")) {
            return setBundleResult(RESULT_CODE_ERROR, "TagAccessCtrl, exportSettings() failed: filepath not exist.");
        }

        Bundle rBundle = setBundleResult(RESULT_CODE_ERROR, "TagAccessCtrl, ExportSettings fail");

        if (Looper.myLooper() == mContext.getMainLooper()) {
            return setBundleResult(RESULT_CODE_ERROR, "TagAccessCtrl, ExportSettings fail: cannot be called from main thread.");
        }
        tryToRegisterBroadcastReciver();
        long ticket = mBroadcastHandler.getTicket();
        mLocker.lock();
        try {
            Intent intent = new Intent(apiExport);
            intent.putExtra("packageName", mContext.getPackageName());
            intent.setPackage(TagAccessCtrlPkgName);
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

            mContext.sendBroadcast(intent);
            mCondition.await(5000, TimeUnit.MILLISECONDS);

            Log.i(TAG, "TagAccessCtrl, ExportSettings, after await 5000ms");

            if(rsPkgName.equals(ctxPkgName) && rsAction.equals(apiExportReply)){
                if (riResult == RESULT_CODE_SUCCESS) {
                    rBundle = setBundleResult(RESULT_CODE_SUCCESS, "TagAccessCtrl, ExportSettings success");
                } else {
                    rBundle = setBundleResult(RESULT_CODE_ERROR, "TagAccessCtrl, ExportSettings fail, message:" + rsMessage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            rBundle = setBundleResult(RESULT_CODE_ERROR, "TagAccessCtrl, ExportSettings fail");
        }

        ResetReceiveData();
        mLocker.unlock();
        mBroadcastHandler.releaseTicket(ticket);

        // Only a success reply leads to the copy; a failure or timeout returns without touching
        // the caller's path.
        if (rBundle.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS) {

            File fileToExport = new File(filePath);
            // Same directory rule as import: TagAccess.conf is appended to a directory or a path
            // ending in '/'.
            if ((fileToExport.exists() && fileToExport.isDirectory()) || filePath.endsWith("/")) {
                filePath = filePath + "/TagAccess.conf";
            }

            Bundle copyBundle = fileAPI.copyFile(ConfigFilePath, filePath);
            if (copyBundle.getInt(BUNDLE_ERROR_CODE) != RESULT_CODE_SUCCESS) {
                rBundle = setBundleResult(RESULT_CODE_ERROR, "TagAccessCtrl, ExportSettings fail, message:" + copyBundle.getString(BUNDLE_ERROR_MSG));
            }
        }

        return rBundle;
    }

    /**
     * Needs no file; success requires a reset_reply carrying this app's package name and result 0
     * within 5000 ms, with the same lock, ticket and cleanup order as the other operations.
     */
    public Bundle resetSettings(String passCode) {

        Bundle rBundle = setBundleResult(RESULT_CODE_ERROR, "TagAccessCtrl, ResetSettings fail");

        Log.i(TAG, "TagAccessCtrl, ResetSettings");

        if (Looper.myLooper() == mContext.getMainLooper()) {
            return setBundleResult(RESULT_CODE_ERROR, "TagAccessCtrl, ResetSettings fail: cannot be called from main thread.");
        }
        tryToRegisterBroadcastReciver();
        long ticket = mBroadcastHandler.getTicket();
        mLocker.lock();
        try {

            Intent intent = new Intent(apiReset);
            intent.setPackage(TagAccessCtrlPkgName);
            intent.putExtra("passcode", passCode);
            intent.putExtra("packageName", mContext.getPackageName());
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

            mContext.sendBroadcast(intent);
            mCondition.await(5000, TimeUnit.MILLISECONDS);

            Log.i(TAG, "TagAccessCtrl, ResetSettings, after await 5000ms");

            if(rsPkgName.equals(ctxPkgName) && rsAction.equals(apiResetReply)){
                if (riResult == RESULT_CODE_SUCCESS) {
                    rBundle = setBundleResult(RESULT_CODE_SUCCESS, "TagAccessCtrl, ResetSettings success");
                } else {
                    rBundle = setBundleResult(RESULT_CODE_ERROR, "TagAccessCtrl, ResetSettings fail, message:" + rsMessage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            rBundle = setBundleResult(RESULT_CODE_ERROR, "TagAccessCtrl, ResetSettings fail");
        }
        ResetReceiveData();
        mLocker.unlock();
        mBroadcastHandler.releaseTicket(ticket);
        return rBundle;
    }

    /**
     * Called by every operation before it unlocks; riResult goes back to 0, the success code, so
     * the action and package checks decide whether a stored reply counts.
     */
    private void ResetReceiveData(){
        rsAction = null;
        riResult = 0;
        rsMessage = null;
        rsPkgName = null;
    }


    /**
     * Handles each reply broadcast: it stores the reply under mLocker and wakes the waiting
     * operation.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            mLocker.lock();
            rsAction = intent.getAction();
            // A broadcast with no action is dropped without a signal, so the waiting operation
            // runs on until its 5000 ms timeout.
            if(rsAction == null) {
                mLocker.unlock();
                return;
            }

            String log = "Action = " + rsAction + "\n";

            switch (rsAction) {
                case apiImportReply:
                case apiExportReply:
                case apiResetReply:
                    // A missing result extra defaults to 0, so a reply without one counts as
                    // success.
                    log = log + "result = " + intent.getIntExtra("result", RESULT_CODE_SUCCESS) + "\n";
                    log = log + "packageName = " + intent.getStringExtra("packageName") + "\n";
                    log = log + "message = " + intent.getStringExtra("message") + "\n";

                    riResult = intent.getIntExtra("result", RESULT_CODE_SUCCESS);
                    rsMessage = intent.getStringExtra("message");
                    rsPkgName = intent.getStringExtra("packageName");
                    break;
                default:
                    break;
            }

            Log.i(TAG, "TagAccessCtrl, BroadcastReceiver,action=" + rsAction + ", " + log);

            // Signals one waiter even for an action outside the three replies; since no reply
            // fields were stored for it, that waiter ends with a failure result.
            mCondition.signal();
            mLocker.unlock();
        }
    };
}
