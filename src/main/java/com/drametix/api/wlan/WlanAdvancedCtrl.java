/*
 * Client wrapper that sends WLAN advanced requests (import, export, and power-save and roaming
 * values) to a service in another package and reports each outcome as a Bundle holding an int code
 * and a message. All state is static, so every instance shares one ServiceHandler, one service
 * proxy and one package check. Each public call tries to bind off the main thread, takes a ticket
 * from the handler, uses the proxy stored by the connection callback, and releases the ticket
 * before returning. Because the proxy is cleared on disconnect or binding death, a call made while
 * it is null returns an error result instead of calling the service.
 */
package com.drametix.api.wlan;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.drametix.api.file.FileCtrl;
import com.drametix.api.util.ServiceHandler;
import com.drametix.dmservice.IWlanAdvancedCtrlAidl;

import java.io.File;
import java.util.List;

public class WlanAdvancedCtrl {
	
	private static final String PKG_API_SERVICE = "com.drametix.dmservice";
    private static final String ACTION_BIND_SERVICE = "com.drametix.dmservice.action.wlanadvanced";
	
    public static final int RESULT_CODE_SUCCESS			  										= 0;
    public static final int RESULT_CODE_ERROR			  										= 1;
	
	public static final String BUNDLE_ERROR_CODE												= "errorCode";
	public static final String BUNDLE_ERROR_MSG			  										= "errorMsg";
	
	private static final String TAG = "DrametixSDK";
	/**
	 * Remote proxy shared by all instances; written only by the connection callback and read by
	 * every public call before use.
	 */
	private static IWlanAdvancedCtrlAidl WlanAdvancedCtrlAidl;
	
	/**
	 * Package check state: -1 means not yet checked, 1 means the service package is installed, 0
	 * means it is not.
	 */
	private static int mServiceChecked = -1;
	private static WlanAdvancedCtrl Instance;
	private static ServiceHandler mServiceHandler;
	private static Context mContext;
	
	/**
	 * Lazily creates the shared instance from the first caller's context; later calls return it
	 * and ignore their argument.
	 */
	public static WlanAdvancedCtrl getInstance(Context context) {
		if (Instance == null)
			Instance = new WlanAdvancedCtrl(context);
		
		return Instance;
	}
	
	/**
	 * Stores the application context rather than the caller's, and creates the handler and runs
	 * the package check only once, even when called directly more than once.
	 */
	public WlanAdvancedCtrl(Context context) {
		mContext = context.getApplicationContext();
		if (mServiceHandler == null)
			mServiceHandler = new ServiceHandler(mContext, PKG_API_SERVICE, ACTION_BIND_SERVICE, createServiceConnectionCallback());
		
		if (mServiceChecked == -1) {
			checkWlanAdvancedCtrlService();
		}
	}
	
	/**
	 * Scans the installed applications for the service package and records the result in
	 * mServiceChecked; only logging and that flag depend on it.
	 */
	private void checkWlanAdvancedCtrlService() {
		
		if (mServiceChecked != -1)
			return;
		
		final PackageManager pm = mContext.getPackageManager();
	    final List<ApplicationInfo> packages = pm.getInstalledApplications(0);
	    boolean packageFound = false;
	    for (ApplicationInfo info : packages)
	    {
	        if (info.packageName.equals(PKG_API_SERVICE))
	        {
	            packageFound=true;
	            break;
	        }
	    }
	    if (packageFound) 
	    {
	    	Log.i(TAG, "WlanAdvancedCtrl, package " + PKG_API_SERVICE + " is found.");
	    	mServiceChecked = 1;
	    }	
	    else 
	    {
	    	Log.e(TAG, "WlanAdvancedCtrl, package " + PKG_API_SERVICE + " is not found");
	    	mServiceChecked = 0;
	    }

	}
	
	/**
	 * Every public method reports through this shape: errorCode is RESULT_CODE_SUCCESS (0) or
	 * RESULT_CODE_ERROR (1), and errorMsg is text.
	 */
	private Bundle setBundleResult(int errorCode, String errorMsg){
		Bundle bundle = new Bundle();
		bundle.putInt(BUNDLE_ERROR_CODE, errorCode);
		bundle.putString(BUNDLE_ERROR_MSG, errorMsg);
		return bundle;
	}
	
	
	private ServiceHandler.ServiceConnectionCallback createServiceConnectionCallback()
    {
        ServiceHandler.ServiceConnectionCallback serviceConnectionCallback = new ServiceHandler.ServiceConnectionCallback()
        {
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                Log.i(TAG, String.format("WlanCtrl, Service %s is connected", name.getShortClassName()));
                // Converts the raw binder into the interface, giving a local object or a proxy
                // that marshals calls across processes.
                WlanAdvancedCtrlAidl = IWlanAdvancedCtrlAidl.Stub.asInterface(service);
            }

            public void onServiceDisconnected(ComponentName name)
            {
                Log.i(TAG, String.format("WlanCtrl, Service %s is disconnected", name.getShortClassName()));

                WlanAdvancedCtrlAidl = null;
            }

            // Binding death is handled like a disconnect, so later calls see null and report an
            // error.
            @Override
            public void onBindingDied(ComponentName arg0)
            {
                WlanAdvancedCtrlAidl = null;
            }
        };
        return serviceConnectionCallback;
    }
	
    /**
     * Throws only when the current thread has a looper and it is the main one; worker threads
     * without a looper pass.
     */
    private void ensureNotOnMainThread(Context context) throws IllegalStateException
    {
        Looper looper = Looper.myLooper();
        if (looper != null && looper == context.getMainLooper())
        {
            throw new IllegalStateException("calling this from your main thread can lead to deadlock");
        }
    }
    
    /**
     * On the main thread this returns false without binding, so the caller goes on with whatever
     * proxy an earlier connection left, possibly null.
     */
    private boolean tryToBindService() {
        try {
            ensureNotOnMainThread(mContext);
        }    
        catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }
        
    	return mServiceHandler.bindService();
    	
    }
    
    
    public Bundle importSettings (String folderPath) {
    	
    	Bundle bundle;
    	long ticket;
    	
    	Log.i(TAG, "WlanAdvancedCtrl, importSettings(), folderPath:" + folderPath);
    	
    	// Empty or null paths return before any binding or ticket, so nothing needs releasing
    	// here.
    	if(TextUtils.isEmpty(folderPath)){
    		bundle = setBundleResult(RESULT_CODE_ERROR, "WlanAdvancedCtrl, " + "importSettings failed: folderPath cannot be empty.");
    		return bundle;
    	}
    	
    	bundle = setBundleResult(RESULT_CODE_SUCCESS, "Success");

    	// The bind result is not checked; success depends only on whether the proxy field is set
    	// below.
    	tryToBindService();

    	ticket = mServiceHandler.getTicket();
    	
    	if (WlanAdvancedCtrlAidl != null) { 	
    		try{
    			// Requires WlanAdvanced.txt inside the folder before the service is asked to
    			// import; if FileCtrl reports code 1 the service is never called.
    			if (FileCtrl.getInstance(mContext).exists(new File(folderPath, "WlanAdvanced.txt").getPath()).getInt("errorCode") == RESULT_CODE_ERROR)
        			bundle = setBundleResult(RESULT_CODE_ERROR, "file not found");
    			else if (folderPath != null) {
    				WlanAdvancedCtrlAidl.importSettings(folderPath);
    			} else {
    				bundle = setBundleResult(RESULT_CODE_ERROR, "folderPath is null.");
    			}
    		}catch(Exception e){
    			e.printStackTrace();
    			bundle = setBundleResult(RESULT_CODE_ERROR, "WlanAdvancedCtrlAidl.importSettings exception.");
    		}		
    	} else {
			bundle = setBundleResult(RESULT_CODE_ERROR, "WlanAdvancedCtrlAidl is null.");
		}

    	mServiceHandler.releaseTicket(ticket);
    	return bundle;	
    	
    }
    
    /**
     * Asks the service to write WlanAdvanced.txt into the folder, then waits for that file to
     * appear before reporting success.
     */
    public Bundle exportSettings (String folderPath) {
    	
    	Bundle bundle;
    	long ticket;
    	
    	Log.i(TAG, "WlanAdvancedCtrl, exportSettings(), folderPath:" + folderPath);
    	
    	if(TextUtils.isEmpty(folderPath)){
    		bundle = setBundleResult(RESULT_CODE_ERROR, "WlanAdvancedCtrl, " + "exportSettings failed: folderPath cannot be empty.");
    		return bundle;
    	}
    	
    	bundle = setBundleResult(RESULT_CODE_SUCCESS, "Success");

    	tryToBindService();

    	ticket = mServiceHandler.getTicket();
    	
    	if (WlanAdvancedCtrlAidl != null) {    		
    		try{
    			if (folderPath != null) {   			
        			WlanAdvancedCtrlAidl.exportSettings(folderPath);
        			Bundle result;
        			FileCtrl fileCtrl = FileCtrl.getInstance(mContext);
        			File file = new File(folderPath, "WlanAdvanced.txt");
        			
        			// Wait up to 5 seconds for the service to write the export file
        			long timeout = System.currentTimeMillis() + 5000;
        			
        			// Sleeps before each check, so the first look is after 100 ms and about 50
        			// checks fit the deadline; a file that appears at 250 ms is found on the third
        			// check. An interrupted sleep lands in the catch below as an exception result.
        			do {
        				Thread.sleep(100);
        				
        				result = fileCtrl.exists(file.getPath());
        				
        				if (result.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS) {
        					break;
        				}else if (System.currentTimeMillis() > timeout) {
        					bundle = setBundleResult(RESULT_CODE_ERROR, "file not found");
        					break;
        				}
        			} while (result.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_ERROR);
        			
        			// Also sets the error after the loop exits on timeout, so the result is the
        			// same whichever path ended the wait.
        			if (result.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_ERROR) {
        				bundle = setBundleResult(RESULT_CODE_ERROR, "file not found");
        			}
    				
    			} else {
    				bundle = setBundleResult(RESULT_CODE_ERROR, "folderPath is null.");
    			}
    		}catch(Exception e){
    			e.printStackTrace();
    			bundle = setBundleResult(RESULT_CODE_ERROR, "WlanAdvancedCtrlAidl.exportSettings exception.");
    		}		
    	} else {
			bundle = setBundleResult(RESULT_CODE_ERROR, "WlanAdvancedCtrlAidl is null.");
		}

    	mServiceHandler.releaseTicket(ticket);
    	return bundle;	
    	
    }
    
    /**
     * Validates all four values before calling the service; accepted ranges are powerSaveMode 0 or
     * 1, roamingTrigger 10 to 120, roamingDelta 0 to 30, roamingScanPeriod 0 to 60.
     */
    public Bundle setNewSetting(int powerSaveMode, int roamingTrigger, int roamingDelta, int roamingScanPeriod){
    	
    	Bundle bundle;
    	long ticket;
    	bundle = setBundleResult(RESULT_CODE_SUCCESS, "Success");

    	tryToBindService();

    	// The ticket is taken before validation, so the error return below must release it too.
    	ticket = mServiceHandler.getTicket();
    	Log.i(TAG, "WlanAdvancedCtrl, setNewSetting(), powerSaveMode:" + powerSaveMode + ", roamingTrigger:" + roamingTrigger + ", roamingDelta:" + roamingDelta + ", roamingScanPeriod:" + roamingScanPeriod);

    	// Every failed check is appended rather than stopping at the first; for example
    	// powerSaveMode 2 with roamingTrigger 5 gives both the PowerSaveMode and roamingTrigger
    	// messages in one string.
    	Boolean errorFlag = false;
    	String errorMsg = "";
    
    	if(powerSaveMode != 0  && powerSaveMode != 1 ){
    		errorFlag = true;
    		errorMsg = errorMsg.concat("PowerSaveMode out of range(0 or 1). ");
    	}
    	
    	if( roamingTrigger < 10 || roamingTrigger > 120){
    		errorFlag = true;
    		errorMsg = errorMsg.concat("roamingTrigger out of range(10 ~ 120). ");
    	}
    	
    	if( roamingDelta < 0 || roamingDelta > 30){
    		errorFlag = true;
    		errorMsg = errorMsg.concat("roamingDelta out of range(0 ~ 30). ");
    	}
    	
    	if( roamingScanPeriod < 0 || roamingScanPeriod > 60){
    		errorFlag = true;
    		errorMsg = errorMsg.concat("roamingScanPeriod out of range(0 ~ 60).");
    	}
    	
    	if(errorFlag == true){
        	bundle = setBundleResult(RESULT_CODE_ERROR, errorMsg);
        	mServiceHandler.releaseTicket(ticket);
        	return bundle;
    	}
    		
    	// Values reach the service only after passing all range checks; a null proxy or a thrown
    	// exception becomes an error Bundle.
    	if (WlanAdvancedCtrlAidl != null) {    		
    		try{
    			WlanAdvancedCtrlAidl.setNewSetting(powerSaveMode, roamingTrigger, roamingDelta, roamingScanPeriod);
    		}catch(Exception e){
    			e.printStackTrace();
    			bundle = setBundleResult(RESULT_CODE_ERROR, "WlanAdvancedCtrlAidl.setNewSetting exception.");
    		}		
    	} else {
			bundle = setBundleResult(RESULT_CODE_ERROR, "WlanAdvancedCtrlAidl is null.");
		}

    	mServiceHandler.releaseTicket(ticket);
    	return bundle;
    	
    }
     
}
