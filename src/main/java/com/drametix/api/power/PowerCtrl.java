package com.drametix.api.power;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.drametix.api.util.ServiceHandler;
import com.drametix.dmservice.IPowerCtrlAidl;

import java.util.ArrayList;
import java.util.List;

/**
 * <h2>電源控制</h2>
 * 電源控制相關功能，可以從此類執行。包括關機、重開機、進入休眠、喚起休眠。
 Power control related functions can be executed from this class. Including shutdown, restart, sleep, wake up。
 */
public class PowerCtrl {

	private static final String TAG = "DrametixSDK";
	
	private static final String PKG_API_SERVICE = "com.drametix.dmservice";
	private static final String ACTION_BIND_SERVICE = "com.drametix.dmservice.action.Power";
	
	
	/**
	 * The service interface, context and handler are static, so every PowerCtrl shares one
	 * binding. The callbacks below set this field on connect and clear it on disconnect or binding
	 * death, so it can turn null between calls.
	 */
	private static IPowerCtrlAidl PowerCtrlAidl; 
	
	private static int mServiceChecked = -1;	//1:true, 0:false, -1:not check yet
	
	private static Context mContext;
	
	private static ServiceHandler mServiceHandler;
	
	private List<Long> ticketList;

	/** Result OK */
	public static final  int RESULT_CODE_SUCCESS = 0;
	/** Result Error */
	public static final int RESULT_CODE_ERROR = 1;
	
	/** Bundle之錯誤代碼 */
	public static final String BUNDLE_ERROR_CODE = "errorCode";
	/** Bundle之錯誤訊息 */
	public static final String BUNDLE_ERROR_MSG = "errorMsg";
	
	/**
	 * 建構子
	 * Constructor
	 * @param context
	 */
	public PowerCtrl(Context context){
		// The application context is kept so the static field never holds a caller's activity.
		mContext = context.getApplicationContext();
		// Only the first instance creates the handler; contexts passed to later instances do not
		// replace it.
		if(mServiceHandler==null){
			mServiceHandler = new ServiceHandler(mContext, PKG_API_SERVICE, ACTION_BIND_SERVICE, createServiceConnectionCallback());
		}
		
		// The package scan runs at most once per process, and its result in mServiceChecked is
		// shared by all instances.
		if (mServiceChecked == -1){
			checkPowerCtrlService();
		}
		
		if (ticketList==null){
			ticketList = new ArrayList<Long>();
		}
	}
	
	private void checkPowerCtrlService()
	{
		if (mServiceChecked != -1) return;
		
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = mContext.getPackageManager();
        packages = pm.getInstalledApplications(0);
        boolean isExist = false;
        for	(ApplicationInfo packageInfo : packages)
        {
            if	(packageInfo.packageName.equals(PKG_API_SERVICE)) {
            	isExist = true;
            	break;
            }
        }
        
        if (isExist){
        	Log.i(TAG, "PowerCtrl, package com.drametix.dmservice is found.");
        	mServiceChecked = 1;
        }
        else{
        	Log.e(TAG, "PowerCtrl, package com.drametix.dmservice is not found");
        	mServiceChecked = 0;
        }
	}
	
	/**
	 * Builds the common result shape: errorCode 0 for success or 1 for error, plus a message.
	 */
	private Bundle setBundleResult(int errorCode, String errorMessage)
	{
		Bundle rtnBundle = new Bundle();
		rtnBundle.putInt(BUNDLE_ERROR_CODE, errorCode);
		rtnBundle.putString(BUNDLE_ERROR_MSG, errorMessage);
		return rtnBundle;
	}
	
	private ServiceHandler.ServiceConnectionCallback createServiceConnectionCallback(){
		return new ServiceHandler.ServiceConnectionCallback(){
			@Override
			public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
				Log.i(TAG, String.format("PowerCtrl, Service %s is connected", componentName.getShortClassName()));
				PowerCtrlAidl = IPowerCtrlAidl.Stub.asInterface(iBinder);
			}
	
			@Override
			public void onServiceDisconnected(ComponentName componentName) {
				Log.i(TAG, String.format("PowerCtrl, Service %s is disconnected", componentName.getShortClassName()));
				PowerCtrlAidl = null;
			}
			
			@Override
			public void onBindingDied(ComponentName name) {
				PowerCtrlAidl = null;
			}
		};
	}
	
	/**
	 * Throws only when the calling thread's looper is the main looper; background threads pass
	 * whether or not they have a looper.
	 */
	private void ensureNotOnMainThread(Context context) throws IllegalStateException{
		Looper looper = Looper.myLooper();
		if (looper != null && looper == context.getMainLooper()) {
			throw new IllegalStateException("calling this from your main thread can lead to deadlock");
		}
	}
	
	/**
	 * On the main thread this returns false without binding. The methods in this class ignore the
	 * result and go on with whatever interface is already connected.
	 */
	private boolean tryToBindService(){
		try{
			ensureNotOnMainThread(mContext);
		}
		catch (IllegalStateException e){
			e.printStackTrace();
			return false;
		}
		return mServiceHandler.bindService();
	}
	
	/**
	 * 電源管理-冷開機(完全清除重啟)	
	 * 方法執行後將會將裝置進行初始化重開機
	 * Power Management - Cold Boot (Restart Completely)
	 * After the method is executed, the device will be initialized and rebooted
	 * @return
	 */
	public Bundle ColdBoot(){
		Bundle rtnBundle = setBundleResult(RESULT_CODE_ERROR, "PowerCtrlAidl is null.");
		
		tryToBindService();
		// The ticket is released after the remote call on every path, including exceptions,
		// because the catch does not return.
		long ticket = mServiceHandler.getTicket();
		Log.i(TAG, "PowerCtrl, ColdBoot()...");
		
		if (PowerCtrlAidl != null){
			try {
				rtnBundle = PowerCtrlAidl.RunFactoryReset();
			} catch (Exception e){
				e.printStackTrace();
				rtnBundle = setBundleResult(RESULT_CODE_ERROR, String.format("PowerCtrlAidl.RunFactoryReset exception: %s", e.getMessage()));
			}
		} 
		
		mServiceHandler.releaseTicket(ticket);
		return rtnBundle;	
	}

	/**
	 * 電源管理-冷開機(清除重啟但保留虛擬SIM卡)
	 * 方法執行後將會將裝置進行初始化重開機
	 * Power Management - Cold Boot (Reboot but retain virtual SIM card)
	 * After the method is executed, the device will be initialized and rebooted
	 * @return
	 */
	public Bundle ColdBootButKeepESIMs(){
		Bundle rtnBundle = setBundleResult(RESULT_CODE_ERROR, "PowerCtrlAidl is null.");
		tryToBindService();
		long ticket = mServiceHandler.getTicket();
		Log.i(TAG, "PowerCtrl, ColdBootButKeepESIMs()...");
		
		if (PowerCtrlAidl != null){
			try {
				rtnBundle = PowerCtrlAidl.RunFactoryResetButKeepESIMs();
				// A null reply from the service is reported as this call not being found.
				if (rtnBundle == null){
					rtnBundle = setBundleResult(RESULT_CODE_ERROR, "RunFactoryResetButKeepESIMs function not found");
				}
			} catch (Exception e){
				e.printStackTrace();
				rtnBundle = setBundleResult(RESULT_CODE_ERROR, String.format("PowerCtrlAidl.RunFactoryResetButKeepESIMs exception: %s", e.getMessage()));
			}
		}
		
		mServiceHandler.releaseTicket(ticket);
		return rtnBundle;		
	}
	
	/**
	 * 電源管理-熱開機	
	 * 方法執行後將會將裝置進行重開機
	 * Power Management - Warm Boot
	 * After the method is executed, the device will be restarted
	 * @return
	 */
	public Bundle WarmBoot(){
		Bundle rtnBundle = setBundleResult(RESULT_CODE_SUCCESS, "");
		
		tryToBindService();

		long ticket = mServiceHandler.getTicket();
		Log.i(TAG, "PowerCtrl, WarmBoot()...");
		
		if (PowerCtrlAidl != null){
			try {
				// Only the remote "Result" flag is copied into a success bundle. A missing key
				// reads as false, and a null reply throws and is reported as an error.
				rtnBundle.putBoolean("Result", PowerCtrlAidl.RunReboot().getBoolean("Result"));
			} catch (Exception e) {
				e.printStackTrace();
				rtnBundle = setBundleResult(RESULT_CODE_ERROR, String.format("PowerCtrlAidl.RunReboot exception: %s", e.getMessage()));
			}
		}
		else{
			rtnBundle = setBundleResult(RESULT_CODE_ERROR, "PowerCtrlAidl is null.");
		}	
		
		mServiceHandler.releaseTicket(ticket);
		return rtnBundle;
	}
	
	
	/**
	 * 電源管理-電源鎖定-開啟電源保持。
	 * Power Management - Power Lock - Turn on power retention.
	 * The method requires a long to specify the timeout duration
	 * @param timeout:  該參數用以指定超時時間
	 * @param timeout: This parameter is used to specify the timeout time
	 * @return
	 */
	public Bundle acquireWakeLock(long timeout){
		Bundle rtnBundle = null;
		tryToBindService();
		Log.i(TAG, "PowerCtrl, acquireWakeLock("+timeout+")...");
		if (PowerCtrlAidl != null){
			// This immortal ticket stays in this instance's ticketList until releaseWakeLock, even
			// if the remote call below fails.
			long ticket = mServiceHandler.getImmortalTicket();
			ticketList.add(Long.valueOf(ticket));
			try{
				rtnBundle = PowerCtrlAidl.acquireWakeLock(mContext.getPackageName(), timeout);
			} catch(Exception e){
				e.printStackTrace();
				rtnBundle = setBundleResult(RESULT_CODE_ERROR, String.format("PowerCtrlAidl.acquireWakeLock exception: %s", e.getMessage()));
			}
			
		}
		else{
			rtnBundle = setBundleResult(RESULT_CODE_ERROR, "PowerCtrlAidl is null.");
		}	
		return rtnBundle;		
	}
	
	
	/**
	 * 電源管理-電源鎖定-停止電源保持。
	 * Power Management - Power Lock - Stop Power Hold.
	 * @return
	 */
	public Bundle releaseWakeLock(){
		Bundle rtnBundle = null;
		tryToBindService();
		Log.i(TAG, "PowerCtrl, releaseWakeLock()...");
		if (PowerCtrlAidl != null){
			
			try{
				// Releases the lock held under this app's package name, the same name used to
				// acquire it.
				rtnBundle = PowerCtrlAidl.releaseWakeLock(mContext.getPackageName());
			} catch(Exception e){
				e.printStackTrace();
				rtnBundle = setBundleResult(RESULT_CODE_ERROR, String.format("PowerCtrlAidl.releaseWakeLock exception: %s", e.getMessage()));
			}
			
			// Only tickets taken through this PowerCtrl instance are released here; tickets taken
			// by other instances stay held.
			for(long l : ticketList){
				mServiceHandler.releaseTicket(l);
			}

		}
		else{
			rtnBundle = setBundleResult(RESULT_CODE_ERROR, "PowerCtrlAidl is null.");
		}	
		return rtnBundle;
	}
	
	/**
	 * 電源管理-關機
	 * 方法執行後將會將裝置關機。
	 * Power Management - Shutdown
	 * The device will be shutdown after the method is executed.
	 * @param showConfirmDialog 參數用以指定關機時是否顯示確認對話框
	 * @param showConfirmDialog The parameter is used to specify whether to display the confirmation dialog when shutting down
	 * @return
	 */
	public Bundle ShutDown(boolean showConfirmDialog){
		Bundle rtnBundle = setBundleResult(RESULT_CODE_SUCCESS, "");
		
		tryToBindService();
		long ticket = mServiceHandler.getTicket();
		Log.i(TAG, "PowerCtrl, Shutdown("+showConfirmDialog+")...");
		
		if (PowerCtrlAidl != null){
			try {
				rtnBundle = PowerCtrlAidl.RunShutdown(showConfirmDialog);
			} catch (Exception e){
				e.printStackTrace();
				rtnBundle = setBundleResult(RESULT_CODE_ERROR, String.format("PowerCtrlAidl.RunShutdown exception: %s", e.getMessage()));
			}
		}
		else{
			rtnBundle = setBundleResult(RESULT_CODE_ERROR, "PowerCtrlAidl is null.");
		}
		
		mServiceHandler.releaseTicket(ticket);
		return rtnBundle;	
	}

	/**
	 * 電源管理-改變長按電源鍵的行為
	 * Power Management - Change the behavior of long press the power button
	 * @param behavior
	 * @return Bundle
	 */
	public Bundle changeLongPressPowerButtonBehavior(int behavior){
		Bundle rtnBundle = setBundleResult(RESULT_CODE_SUCCESS, "");
		
		tryToBindService();
		long ticket = mServiceHandler.getTicket();
		Log.i(TAG, "PowerCtrl, changeLongPressPowerButtonBehavior("+behavior+")...");
		
		if (PowerCtrlAidl != null){
			try {
				rtnBundle = PowerCtrlAidl.changeLongPressPowerButtonBehavior(behavior);
			} catch (Exception e){
				e.printStackTrace();
				rtnBundle = setBundleResult(RESULT_CODE_ERROR, String.format("PowerCtrlAidl.changeLongPressPowerButtonBehavior exception: %s", e.getMessage()));
			}
		}
		else{
			rtnBundle = setBundleResult(RESULT_CODE_ERROR, "PowerCtrlAidl is null.");
		}
		
		// A null reply from the service is reported as unsupported.
		if (rtnBundle == null){
			rtnBundle = setBundleResult(RESULT_CODE_ERROR, "PowerCtrlAidl.changeLongPressPowerButtonBehavior not support.");
		}
		
		mServiceHandler.releaseTicket(ticket);
		return rtnBundle;		
	}
}
