/*
 * Drives the ScanBridge app's settings import, export and reset by sending it targeted broadcasts
 * and waiting on the calling thread for the outcome. Each request first checks that the ScanBridge
 * package is installed, and import and export also pass the path through FileCtrl.pathConverter.
 * Import and reset register a one-off receiver for their reply action and wait up to 10 seconds on
 * a Message used as a monitor. They then return the reply's extras with errorCode and errorMsg
 * copied in. Export has no reply; it deletes the target file, sends the request and polls for the
 * file to appear.
 */
package com.drametix.api.uapps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.drametix.api.app.AppManagementCtrl;
import com.drametix.api.file.FileCtrl;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <code>ScanBridgeCtrl</code> provides settings import/export methods.
 * 
 * <p>
 * 
 */
public class ScanBridgeCtrl {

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
    private final int RESULT_CODE_SUCCESS = 0;
    /*********************************/
    private static String ScanBridgeCtrlPkgName = "com.drametix.scanbridge";

	/*********************************/
	private static Context mContext;

    private static ReentrantLock mLocker;

    /**
     * mContext is static, so each construction overwrites it and all instances then use the latest
     * application context.
     */
    @SuppressWarnings("static-access")
    public ScanBridgeCtrl(Context context){
	    mContext = context.getApplicationContext();
        if(mLocker==null){
            mLocker = new ReentrantLock();
        }
    }

    private Bundle setBundleResult(int errorCode, String errorMsg) {
    	Bundle mBundle = new Bundle();;
        mBundle.putInt(BUNDLE_ERROR_CODE, errorCode);
        mBundle.putString(BUNDLE_ERROR_MSG, errorMsg);
        return mBundle;

    }

    /**
     * Returns true only if getAllPkgNameList succeeds and its PkgNameList contains
     * ScanBridgeCtrlPkgName; a failed lookup or a null list is logged and counts as not installed.
     */
    private boolean CheckInstalledOrNot(String packageName){
        AppManagementCtrl appManagementCtrl = new AppManagementCtrl(mContext);
        Bundle mBundle = appManagementCtrl.getAllPkgNameList();
        int rst = mBundle.getInt("errorCode");
        if(rst == RESULT_CODE_SUCCESS){
            ArrayList<String> alPkgNames = mBundle.getStringArrayList("PkgNameList");
            if(alPkgNames == null){
                Log.i(TAG, "ScanBridgeCtrl, CheckInstalledOrNot(), appManagementCtrl.getAllPkgNameList(), alPkgNames is null");
            }else{
                //Search throughout the list of installed package names
                for (String PkgName : alPkgNames) {
                    if(PkgName.equals(ScanBridgeCtrlPkgName)){
                        return true;
                    }
                }
            }
        }else{
            Log.i(TAG, "ScanBridgeCtrl, CheckInstalledOrNot(), appManagementCtrl.getAllPkgNameList(), result code is error");
        }
        return false;
    }

    /**
     * Import settings from the config file.
     *
     * @param filePath An absolute path of the config file.
     * @return
     *         Bundle.getInt("errorCode"); 0:successful, 1:failed
     *         Bundle.getString("errorMsg"); explanations at failure.
     */
    public Bundle importSettings(String filePath){
        Log.i(TAG, "ScanBridgeCtrl, importSettings(), filePath:" + filePath );

        if(TextUtils.isEmpty(filePath)){
    		return setBundleResult(RESULT_CODE_ERROR, "invalid parameters");
        }

        Bundle mBundle = setBundleResult(RESULT_CODE_SUCCESS, "");

        if(CheckInstalledOrNot(ScanBridgeCtrlPkgName)==false){//If ScanBridge was not installed
    		return setBundleResult(RESULT_CODE_ERROR, "ScanBridgeCtrl, importSettings(), ScanBridge was not installed.");
        }
        FileCtrl fileCtrl = FileCtrl.getInstance(mContext);
        // A failed conversion keeps the caller's path, and the existence check below decides
        // whether to continue.
        Bundle mBundle_convert = fileCtrl.pathConverter(filePath);
        int ret_convert = mBundle_convert.getInt("errorCode");
        if(ret_convert == RESULT_CODE_SUCCESS){
            filePath = mBundle_convert.getString("REAL_PATH");
        }

        // Import needs an existing file, so a missing one fails before any receiver is registered
        // or broadcast sent.
        Bundle mBundle_exists = fileCtrl.exists(filePath);
        int ret_exist = mBundle_exists.getInt("errorCode");
        if(ret_exist != RESULT_CODE_SUCCESS){
    		return setBundleResult(RESULT_CODE_ERROR, "ScanBridgeCtrlScanBridgeCtrl, importSettings() failed: filepath not exist.");
        }
        Intent intent = new Intent();
        intent.setAction("com.drametix.scanbridge.import");
        Bundle bd = new Bundle();
        bd.putString("filepath", filePath);
        intent.putExtras(bd);
        intent.putExtra("packageName", mContext.getPackageName());//from which APP send out
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setPackage(ScanBridgeCtrlPkgName);
        // Used only as a monitor and to carry the reply Bundle from the receiver to the requester
        // through setData and getData.
        final Message lock = new Message();
        // Registered only for the import_reply action; it stores the reply extras, which may be
        // null, and wakes the requester.
        BroadcastReceiver receiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent replyIntent){
                Bundle Extra = replyIntent.getExtras();

                synchronized(lock){
                    lock.setData(Extra);
                    lock.notify();
                }
            }
        };
        // Apps targeting Android 14 (UPSIDE_DOWN_CAKE) must state whether a runtime-registered
        // receiver for non-system broadcasts is exported; RECEIVER_EXPORTED lets ScanBridge's
        // reply reach it.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            mContext.registerReceiver(receiver, new IntentFilter("com.drametix.scanbridge.import_reply"));
        } else {
            mContext.registerReceiver(receiver, new IntentFilter("com.drametix.scanbridge.import_reply"), Context.RECEIVER_EXPORTED);
        }

        // The monitor is held from before sendBroadcast until wait releases it, so the receiver's
        // synchronized block cannot run, and its notify cannot be lost, before the wait starts.
        synchronized(lock){
            try{
                mContext.sendBroadcast(intent);
                lock.wait(10000);
                // If no reply came in 10000 ms, or the reply had no extras, Message.getData
                // creates an empty Bundle, so the else branch reports "import fail".
                mBundle = lock.getData();
                if(mBundle.containsKey("result")){
                    // Example: a reply with result 0 and message "ok" returns those extras plus
                    // errorCode 0 and errorMsg "ok"; the original "result" and "message" keys stay
                    // in the Bundle.
                    mBundle.putInt("errorCode", mBundle.getInt("result"));
                    if(mBundle.containsKey("message")){
                        mBundle.putString("errorMsg", mBundle.getString("message"));
                    }
                }else{
                    mBundle.putInt("errorCode", RESULT_CODE_ERROR);
                    mBundle.putString("errorMsg", "import fail");
                }

                mContext.unregisterReceiver(receiver);
            }catch(InterruptedException e){
                e.printStackTrace();
                mBundle = setBundleResult(RESULT_CODE_ERROR, "import fail");
            }
        }

    	return mBundle;
    }

    /**
     * Export settings to the config file.
     *
     * @param filePath An absolute path of the config file.
     * @return
     *         Bundle.getInt("errorCode"); 0:successful, 1:failed
     *         Bundle.getString("errorMsg"); explanations at failure.
     */
    public Bundle exportSettings(String filePath){
        Log.i(TAG, "ScanBridgeCtrl, exortSetting(), filePath:" + filePath );

        if(TextUtils.isEmpty(filePath)){
    		return setBundleResult(RESULT_CODE_ERROR, "invalid parameters");
        }

        Bundle mBundle = setBundleResult(RESULT_CODE_SUCCESS, "");

        if(CheckInstalledOrNot(ScanBridgeCtrlPkgName)==false){//If ScanBridge was not installed
    		return setBundleResult(RESULT_CODE_ERROR, "ScanBridgeCtrl, exortSetting(), ScanBridge was not installed.");
        }

        FileCtrl fileCtrl = FileCtrl.getInstance(mContext);
        Bundle mBundle_convert = fileCtrl.pathConverter(filePath);
        int ret_convert = mBundle_convert.getInt("errorCode");
        if(ret_convert == RESULT_CODE_SUCCESS){
            filePath = mBundle_convert.getString("REAL_PATH");
        }
        // Removes any old file first, so the polling below can only succeed once ScanBridge writes
        // a new one at this path.
        fileCtrl.deleteFile(filePath);

        Intent intent = new Intent();
        intent.setAction("com.drametix.scanbridge.export");
        intent.putExtra("filepath", filePath);
        intent.putExtra("packageName", mContext.getPackageName());//from which APP send out
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setPackage(ScanBridgeCtrlPkgName);
		// No reply receiver is used; success is judged only by the file appearing at filePath.
		mContext.sendBroadcast(intent);

        //check file exist or not every 500ms, and 20 times, total 10 seconds
        int ret_exist = -10;
        // Example: if the file appears 1.2 s after sending, the third check at about 1.5 s finds
        // it and returns success; if the 20th check at about 10 s still finds nothing, the call
        // returns "export fail".
        for(int i=1;i<=20;i++){
            try{
                // An interrupted sleep is ignored and the loop goes on to the next check.
                Thread.sleep(500);
            }catch(Exception e){

            }
            Bundle mBundle_exists = fileCtrl.exists(filePath);
            ret_exist = mBundle_exists.getInt("errorCode");
            if(ret_exist == RESULT_CODE_SUCCESS){
                return setBundleResult(RESULT_CODE_SUCCESS, "");
            }
        }
        return setBundleResult(RESULT_CODE_ERROR, "export fail");
    }

    /**
     * Reset all settings to default.
     * @return
     *         Bundle.getInt("errorCode"); 0:successful, 1:failed
     *         Bundle.getString("errorMsg"); explanations at failure.
     */
    public Bundle resetSettings(){
        Log.i(TAG, "ScanBridgeCtrlScanBridgeCtrl, resetSettings()");

        Bundle mBundle = setBundleResult(RESULT_CODE_SUCCESS, "");

        if(CheckInstalledOrNot(ScanBridgeCtrlPkgName)==false){//If ScanBridge was not installed
    		return setBundleResult(RESULT_CODE_ERROR, "ScanBridgeCtrlScanBridgeCtrlPkgName, resetSettings(), ScanBridge was not installed.");
        }

        Intent intent = new Intent();
        intent.setAction("com.drametix.scanbridge.reset");
        Bundle bd = new Bundle();
        intent.putExtras(bd);
        intent.putExtra("packageName", mContext.getPackageName());//from which APP send out
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setPackage(ScanBridgeCtrlPkgName);
        final Message lock = new Message();
        BroadcastReceiver receiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent replyIntent){
                // Reply extras may be null, so an empty Bundle is created to hold the result.
                Bundle Extra = replyIntent.getExtras();
                if(Extra == null){
                    Extra = new Bundle();
                }
                // A reply without a "result" extra stores -1, so the requester returns errorCode
                // -1 rather than taking the "reset fail" branch.
                int resultCode = replyIntent.getIntExtra("result", -1);
                //always store the result, -1 when the reply carries none
                Extra.putInt("result", resultCode);

                synchronized(lock){
                    lock.setData(Extra);
                    lock.notify();
                }
            }
        };

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            mContext.registerReceiver(receiver, new IntentFilter("com.drametix.scanbridge.reset_reply"));
        } else {
            mContext.registerReceiver(receiver, new IntentFilter("com.drametix.scanbridge.reset_reply"), Context.RECEIVER_EXPORTED);
        }

        synchronized(lock){
            try{
                mContext.sendBroadcast(intent);
                lock.wait(10000);
                mBundle = lock.getData();
                // The "result" key is missing only when no reply arrived before the timeout, since
                // the receiver always sets it.
                if(mBundle.containsKey("result")){
                    mBundle.putInt("errorCode", mBundle.getInt("result"));
                    if(mBundle.containsKey("message")){
                        mBundle.putString("errorMsg", mBundle.getString("message"));
                    }
                }else{
                    mBundle.putInt("errorCode", RESULT_CODE_ERROR);
                    mBundle.putString("errorMsg", "reset fail");
                }
                mContext.unregisterReceiver(receiver);
            }catch(InterruptedException e){
                e.printStackTrace();
                mBundle = setBundleResult(RESULT_CODE_ERROR, "reset fail");
            }
        }

    	return mBundle;
    }
}
