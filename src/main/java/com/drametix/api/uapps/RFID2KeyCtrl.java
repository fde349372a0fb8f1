/*
 * Sends import, export, reset and mode-change requests as broadcasts to the RFID2Key app, then
 * blocks the calling thread until a matching reply broadcast arrives or 5 seconds pass. Each
 * public request first registers the receiver through BroadcastHandler and takes a ticket. It then
 * holds the static lock while it sends the intent and waits on the shared condition. The anonymous
 * receiver copies the reply's action, result, message and sender package into instance fields
 * under that same lock and signals the waiter, which turns them into an errorCode/errorMsg Bundle.
 * Reply fields are cleared before the lock is released, and calls made on the main thread are
 * refused with an error Bundle before anything is sent.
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

/**
 * <code>RFID2KeyCtrl</code> provides settings import/export methods.
 * 
 * <p>
 * 
 */
public class RFID2KeyCtrl {
    
    private final String TAG = "DrametixSDK";

    /**
     * this Bundle define is error code, message string.
     *     Bundle.getInt("errorCode");
     *     Bundle.getString("errorMsg");
     */
    private final String BUNDLE_ERROR_CODE = "errorCode";
    private final String BUNDLE_ERROR_MSG = "errorMsg";
    /*********************************/
    private final int RESULT_CODE_ERROR = 1;
    /**
     * These match the reply's "result" extra: only 0 is treated as success, and any other value
     * becomes a failure Bundle.
     */
    private final int RESULT_CODE_SUCCESS = 0;
    /*********************************/
    //Send broadcast
    private final String RFID2KEY_PACKAGENAME = "com.drametix.rfid2key";
    /**
     * Request actions, each sent with setPackage so only RFID2KEY_PACKAGENAME receives it.
     */
    private final String RFID2KEY_EXPORT = "com.drametix.rfid2key.export";
    private final String RFID2KEY_IMPORT = "com.drametix.rfid2key.import";
    private final String RFID2KEY_SETMODE = "com.drametix.rfid2key.setmode";
    private final String RFID2KEY_RESET = "com.drametix.rfid2key.reset";
    private final String RFID2KEY_DATA = "com.drametix.rfid2key.data";
    //dynamic register
    private final String RFID2KEY_IMPORT_REPLY = "com.drametix.rfid2key.import.reply";
    /**
     * The receiver stores any of these four reply actions and wakes the waiting request, which
     * then checks that the action matches the request it sent.
     */
    private final String RFID2KEY_EXPORT_REPLY = "com.drametix.rfid2key.export.reply";
    private final String RFID2KEY_RESET_REPLY = "com.drametix.rfid2key.reset.reply";
    private final String RFID2KEY_SETMODE_REPLY = "com.drametix.rfid2key.setmode.reply";
    /*********************************/
    private static String ctxPkgName;

	/*********************************/
	private static Context mContext;

    //serializes requests and lets the receiver wake up the waiting request
    private static ReentrantLock mLocker;
    /**
     * Both are static and created only by the first constructor call, so every instance locks,
     * waits and signals on the same pair.
     */
    private static Condition mCondition;
	
    //Broadcast received information
    private String rsAction = null;
    private int riResult = 0;
    private String rsMessage = null;
    /**
     * Holds the reply's "packageName" extra; a request accepts a reply only when this equals
     * ctxPkgName, so replies meant for another app leave the default failure result in place.
     */
    private String rsPkgName = null;

    //Config File name
    private static String ConfigFilePath = "/sdcard/RFID2Key.conf";

    /**
     * Built from the context, filter and receiver in the constructor; each request registers
     * through it and takes a ticket before sending, then releases that ticket after the reply is
     * handled.
     */
    private BroadcastHandler mBroadcastHandler;

	/**
	 * For the four reply actions it stores the extras and signals mCondition; an RFID2KEY_DATA
	 * intent is only logged. An intent with no action returns before logging.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String DataDetail = "";
            String action = intent.getAction();
            if (action == null) {
                return;
            } else {
                DataDetail += "Action = " + action + "\n";
            }
            switch (action) {
                case RFID2KEY_DATA:
                    {
                    }
                break;
                case RFID2KEY_IMPORT_REPLY:
                case RFID2KEY_EXPORT_REPLY:
                case RFID2KEY_RESET_REPLY:
                case RFID2KEY_SETMODE_REPLY:
                    {
                        //all replies share the same structure
                        DataDetail += "result = " + intent.getIntExtra("result", 0) + "\n";
                        DataDetail += "packageName = " + intent.getStringExtra("packageName") + "\n";
                        DataDetail += "message = " + intent.getStringExtra("message") + "\n";

                        // The requester's await releases mLocker, so this lock is obtained while
                        // the requester waits; signal then wakes it to read the fields set here.
                        mLocker.lock();
                        rsAction = action;
                        // A reply without a "result" extra yields 0 here, which the requester
                        // treats as success.
                        riResult= intent.getIntExtra("result", 0);
                        rsMessage = intent.getStringExtra("message");
                        rsPkgName = intent.getStringExtra("packageName");
                        mCondition.signal();
                        mLocker.unlock();
                    }
                break;
                default:
                break;
            }
            String LogMsg = "RFID2KeyCtrl";
            LogMsg += ", BroadcastReceiver,action=" + action + ", " + DataDetail;
            Log.i(TAG, LogMsg);
        }
    };

    /**
     * Stores the application context rather than the passed one in the static field, and records
     * this app's package name for matching replies. It builds a filter of the four reply actions
     * plus RFID2KEY_DATA and creates the lock and condition only if none exist yet.
     */
    @SuppressWarnings("static-access")
    public RFID2KeyCtrl(Context context){
    	mContext = context.getApplicationContext();
    	ctxPkgName = mContext.getPackageName();

        IntentFilter filter = new IntentFilter();
        filter.addAction(RFID2KEY_DATA);
        filter.addAction(RFID2KEY_IMPORT_REPLY);
        filter.addAction(RFID2KEY_EXPORT_REPLY);
        filter.addAction(RFID2KEY_RESET_REPLY);
        filter.addAction(RFID2KEY_SETMODE_REPLY);
        
        mBroadcastHandler = new BroadcastHandler(context, filter, mReceiver);

        if (mLocker == null) {
            mLocker = new ReentrantLock();
            mCondition = mLocker.newCondition();
        }
    }
    
    /**
     * Builds the Bundle every public method returns: errorCode 0 for success or 1 for failure,
     * plus an errorMsg text.
     */
    private Bundle setBundleResult(int errorCode, String errorMsg) {
    	Bundle mBundle = new Bundle();;
        mBundle.putInt(BUNDLE_ERROR_CODE, errorCode);
        mBundle.putString(BUNDLE_ERROR_MSG, errorMsg);
        return mBundle;
    }
    
    /**
     * Throws only when the current thread has a looper and it is the main looper; a thread with no
     * looper passes.
     */
    private void ensureNotOnMainThread(Context context) throws IllegalStateException {
        Looper looper = Looper.myLooper();
        if (looper != null && looper == context.getMainLooper()) {
            throw new IllegalStateException("calling this from your main thread can lead to deadlock");
        }
    }

    /**
     * Registers only when not on the main thread; there it prints the exception and returns false
     * without registering.
     */
    private boolean tryToRegisterBroadcastReciver(){
        try {
            ensureNotOnMainThread(mContext);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }

        return mBroadcastHandler.RegisterBroadcastReciver();

    }
    
    /**
     * Import settings from the config file.
     *
     * @param filePath An absolute path of the config file 'RFID2Key.conf'.
     *                 if filePath is a folder/directory path, target file will be 'RFID2Key.conf'.
     * @param passCode the passcode of 'RFID2Key.conf'.
     * @return
     *         Bundle.getInt("errorCode"); 0:successful, 1:failed
     *         Bundle.getString("errorMsg"); explanations at failure.
     */
    public Bundle importSettings(String filePath, String passCode){
        Log.i(TAG, "RFID2KeyCtrl, ImportSettings, filepath:" + filePath );

        if(TextUtils.isEmpty(filePath)){
    		return setBundleResult(RESULT_CODE_ERROR, "RFID2KeyCtrl, ImportSettings failed: filePath cannot be empty.");
        }

        // Default result, kept unless a reply for this app and this action arrives or an exception
        // replaces it.
        Bundle mBundle = setBundleResult(RESULT_CODE_ERROR, "RFID2KeyCtrl, ImportSettings fail");

        FileCtrl fileCtrl = FileCtrl.getInstance(mContext);
        // If conversion succeeds the REAL_PATH replaces filePath; a failure other than "NOT_EXIST"
        // leaves the caller's path unchanged.
        Bundle mBundle_convert = fileCtrl.pathConverter(filePath);
        int ret_convert = mBundle_convert.getInt("errorCode");
        if(ret_convert == RESULT_CODE_SUCCESS){
            filePath = mBundle_convert.getString("REAL_PATH");
        }else{
            String errorMsg_convert = mBundle_convert.getString("errorMsg");
            if(errorMsg_convert.equals("NOT_EXIST")){
        		return setBundleResult(RESULT_CODE_ERROR, "RFID2KeyCtrl, importSettings() failed: filepath not exist.");
            }
        }

        // Example: an existing directory "/sdcard/cfg" becomes "/sdcard/cfg/RFID2Key.conf";
        // "/sdcard/new/" ends in "/" and gets a second "/" plus the file name whether or not it
        // exists.
        File localFile = new File(filePath);
        if((localFile.exists() && localFile.isDirectory())
            || filePath.endsWith("/")){
            filePath = filePath + "/" + "RFID2Key.conf";
        }

        // Checked before sending, since this thread would otherwise block for up to 5 seconds
        // waiting for the reply.
        if (Looper.myLooper() == mContext.getMainLooper()) {
            return setBundleResult(RESULT_CODE_ERROR, "RFID2KeyCtrl, ImportSettings fail: cannot be called from main thread.");
        }
        tryToRegisterBroadcastReciver();
        long currentTicket = mBroadcastHandler.getTicket();

        // Locking before sendBroadcast means the receiver cannot store a fast reply until await
        // releases the lock, so the reply cannot arrive and signal before the wait begins.
        mLocker.lock();
        try{
			Intent intent = new Intent(RFID2KEY_IMPORT);
			intent.setPackage(RFID2KEY_PACKAGENAME);
			//set path of 'RFID2Key.conf'
			intent.putExtra("filepath", filePath);
            intent.putExtra("passcode", passCode);
            intent.putExtra("packageName", mContext.getPackageName());//from which APP send out
            // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach RFID2Key even when that app
            // is in the stopped state, for example never launched since install or force-stopped.
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			mContext.sendBroadcast(intent);

            // Returns early when the receiver signals; otherwise it gives up after 5000 ms and the
            // fields are checked as they stand.
            mCondition.await(5000, TimeUnit.MILLISECONDS);
            Log.i(TAG, "RFID2KeyCtrl, ImportSettings, after await 5000ms");

            //if the reply answers this app's import request
            if(rsPkgName.equals(ctxPkgName) && rsAction.equals(RFID2KEY_IMPORT_REPLY)){
                if(riResult == RESULT_CODE_SUCCESS){
    		        mBundle = setBundleResult(RESULT_CODE_SUCCESS, "RFID2KeyCtrl, ImportSettings success");
                }else{
    		        mBundle = setBundleResult(RESULT_CODE_ERROR, "RFID2KeyCtrl, ImportSettings fail, message:"+rsMessage);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
    		mBundle = setBundleResult(RESULT_CODE_ERROR, "RFID2KeyCtrl, ImportSettings fail");
        }

        // Clears the reply fields while still holding the lock, so the next request does not read
        // this reply as its own.
        ResetReceiveData();
        mLocker.unlock();

        mBroadcastHandler.releaseTicket(currentTicket);

    	return mBundle;
    }

    /**
     * Export settings to the config file.
     *
     * @param filePath An absolute path of the config file 'RFID2Key.conf'.
     *                 if filePath is an existing folder path or ends with '/', target file will be 'RFID2Key.conf'.
     *                 otherwise target file will be kept same with filePath.
     * @return
     *         Bundle.getInt("errorCode"); 0:successful, 1:failed
     *         Bundle.getString("errorMsg"); explanations at failure.
     */
    public Bundle exportSettings(String filePath){
        Log.i(TAG, "RFID2KeyCtrl, ExportSettings, filepath:" + filePath );

        if(TextUtils.isEmpty(filePath)){
    		return setBundleResult(RESULT_CODE_ERROR, "RFID2KeyCtrl, ExportSettings failed: filePath cannot be empty.");
        }

        Bundle mBundle = setBundleResult(RESULT_CODE_ERROR, "RFID2KeyCtrl, ExportSettings fail");

        FileCtrl fileCtrl = FileCtrl.getInstance(mContext);
        // Uses the same path conversion and RFID2Key.conf naming rules as importSettings; there is
        // no passcode for export.
        Bundle mBundle_convert = fileCtrl.pathConverter(filePath);
        int ret_convert = mBundle_convert.getInt("errorCode");
        if(ret_convert == RESULT_CODE_SUCCESS){
            filePath = mBundle_convert.getString("REAL_PATH");
        }else{
            String errorMsg_convert = mBundle_convert.getString("errorMsg");
            if(errorMsg_convert.equals("NOT_EXIST")){
        		return setBundleResult(RESULT_CODE_ERROR, "RFID2KeyCtrl, importSettings() failed: filepath not exist.");
            }
        }

        File localFile = new File(filePath);
        if((localFile.exists() && localFile.isDirectory())
            || filePath.endsWith("/")){
            filePath = filePath + "/" + "RFID2Key.conf";
        }

        if (Looper.myLooper() == mContext.getMainLooper()) {
            return setBundleResult(RESULT_CODE_ERROR, "RFID2KeyCtrl, ExportSettings fail: cannot be called from main thread.");
        }
        tryToRegisterBroadcastReciver();
        long currentTicket = mBroadcastHandler.getTicket();

        mLocker.lock();
        try{
			// Unlike import, no existence check is made on the target file; RFID2Key receives the
			// path and reports the outcome in its reply.
			Intent intent = new Intent(RFID2KEY_EXPORT);
			intent.setPackage(RFID2KEY_PACKAGENAME);
			//set path of 'RFID2Key.conf'
			intent.putExtra("filepath", filePath);
            intent.putExtra("packageName", mContext.getPackageName());//from which APP send out
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			mContext.sendBroadcast(intent);

            mCondition.await(5000, TimeUnit.MILLISECONDS);
            Log.i(TAG, "RFID2KeyCtrl, ExportSettings, after await 5000ms");

            //if the reply answers this app's export request
            if(rsPkgName.equals(ctxPkgName) && rsAction.equals(RFID2KEY_EXPORT_REPLY)){
                if(riResult == RESULT_CODE_SUCCESS){
    		        mBundle = setBundleResult(RESULT_CODE_SUCCESS, "RFID2KeyCtrl, ExportSettings success");
                }else{
    		        mBundle = setBundleResult(RESULT_CODE_ERROR, "RFID2KeyCtrl, ExportSettings fail, message:"+rsMessage);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
    		mBundle = setBundleResult(RESULT_CODE_ERROR, "RFID2KeyCtrl, ExportSettings fail");
        }

        ResetReceiveData();
        mLocker.unlock();

        mBroadcastHandler.releaseTicket(currentTicket);

    	return mBundle;
    }

    /**
     * Reset all settings to default.
     *
     * @param passCode the passcode of 'RFID2Key.conf'.
     * @return
     *         Bundle.getInt("errorCode"); 0:successful, 1:failed
     *         Bundle.getString("errorMsg"); explanations at failure.
     */
    public Bundle resetSettings(String passCode){
        // Default failure result; with no path to check, only the main-thread test comes before
        // the request.
        Bundle mBundle = setBundleResult(RESULT_CODE_ERROR, "RFID2KeyCtrl, ResetSettings fail");
        Log.i(TAG, "RFID2KeyCtrl, ResetSettings" );

        if (Looper.myLooper() == mContext.getMainLooper()) {
            return setBundleResult(RESULT_CODE_ERROR, "RFID2KeyCtrl, ResetSettings fail: cannot be called from main thread.");
        }
        tryToRegisterBroadcastReciver();
        long currentTicket = mBroadcastHandler.getTicket();

        mLocker.lock();
        try{
			Intent intent = new Intent(RFID2KEY_RESET);
			intent.setPackage(RFID2KEY_PACKAGENAME);
            intent.putExtra("passcode", passCode);
            intent.putExtra("packageName", mContext.getPackageName());//from which APP send out
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			mContext.sendBroadcast(intent);

            mCondition.await(5000, TimeUnit.MILLISECONDS);
            Log.i(TAG, "RFID2KeyCtrl, ResetSettings, after await 5000ms");

            //if the reply answers this app's reset request
            if(rsPkgName.equals(ctxPkgName) && rsAction.equals(RFID2KEY_RESET_REPLY)){
                if(riResult == RESULT_CODE_SUCCESS){
    		        mBundle = setBundleResult(RESULT_CODE_SUCCESS, "RFID2KeyCtrl, ResetSettings success");
                }else{
    		        mBundle = setBundleResult(RESULT_CODE_ERROR, "RFID2KeyCtrl, ResetSettings fail, message:"+rsMessage);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            mBundle = setBundleResult(RESULT_CODE_ERROR, "RFID2KeyCtrl, ResetSettings fail");
        }

        ResetReceiveData();
        mLocker.unlock();

        mBroadcastHandler.releaseTicket(currentTicket);

    	return mBundle;
    }

    /**
     * switch the RFID2Key APP's data io mode.
     *
     * @param mode RFID2Key APP's data io mode.
     * @param passCode the passcode of 'RFID2Key.conf'.
     * @return
     *         Bundle.getInt("errorCode"); 0:successful, 1:failed
     *         Bundle.getString("errorMsg"); explanations at failure.
     */
    public Bundle setMode(Boolean mode, String passCode){
        Bundle mBundle = setBundleResult(RESULT_CODE_ERROR, "RFID2KeyCtrl, SetMode fail");
        Log.i(TAG, "RFID2KeyCtrl, SetMode, mode:" + mode );

        if (Looper.myLooper() == mContext.getMainLooper()) {
            return setBundleResult(RESULT_CODE_ERROR, "RFID2KeyCtrl, SetMode fail: cannot be called from main thread.");
        }
        tryToRegisterBroadcastReciver();
        long currentTicket = mBroadcastHandler.getTicket();

        mLocker.lock();
        try{
			Intent intent = new Intent(RFID2KEY_SETMODE);
			intent.setPackage(RFID2KEY_PACKAGENAME);
            // mode is a boxed Boolean, so Java picks putExtra(String, Serializable) without
            // unboxing; a null mode is sent as a null extra instead of throwing.
            intent.putExtra("mode", mode);
            intent.putExtra("passcode", passCode);
            intent.putExtra("packageName", mContext.getPackageName());//from which APP send out
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			mContext.sendBroadcast(intent);

            mCondition.await(5000, TimeUnit.MILLISECONDS);
            Log.i(TAG, "RFID2KeyCtrl, SetMode, after await 5000ms");

            //if the reply answers this app's set mode request
            if(rsPkgName.equals(ctxPkgName) && rsAction.equals(RFID2KEY_SETMODE_REPLY)){
                if(riResult == RESULT_CODE_SUCCESS){
    		        mBundle = setBundleResult(RESULT_CODE_SUCCESS, "RFID2KeyCtrl, SetMode success");
                }else{
    		        mBundle = setBundleResult(RESULT_CODE_ERROR, "RFID2KeyCtrl, SetMode fail, message:"+rsMessage);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            mBundle = setBundleResult(RESULT_CODE_ERROR, "RFID2KeyCtrl, SetMode fail");
        }

        ResetReceiveData();
        mLocker.unlock();

        mBroadcastHandler.releaseTicket(currentTicket);

    	return mBundle;
    }

    /**
     * Restores the reply fields to their initial values; every caller holds mLocker when calling
     * it.
     */
    private void ResetReceiveData() {
        rsAction = null;
        riResult = 0;
        rsMessage = null;
        rsPkgName = null;
    }
}
