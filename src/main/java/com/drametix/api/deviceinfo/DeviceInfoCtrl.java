/*
 * Fetches device identifiers and network information from a separate service package through an
 * AIDL binder and returns each answer as a Bundle. Every instance shares static state: one
 * ServiceHandler and one binder reference. The connection callback sets and clears that binder
 * reference, and the query methods read it. Each query attempts a bind, takes a ticket from the
 * handler, calls the binder if one is connected, and then releases the ticket. Failures never
 * throw to the caller; they come back as errorCode and errorMsg entries.
 */
package com.drametix.api.deviceinfo;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.drametix.api.util.ServiceHandler;
import com.drametix.dmservice.IGeneralCtrlAidl;

import java.util.List;

public class DeviceInfoCtrl {

	private static final String TAG = "DrametixSDK";

	private static final String PKG_API_SERVICE = "com.drametix.dmservice";
	private static final String ACTION_BIND_SERVICE = "com.drametix.dmservice.action.general";

	/**
	 * Static, so each new instance replaces the context that all instances use.
	 */
	private static Context mContext;
	/**
	 * Created only by the first constructor call; later instances reuse it with the context
	 * captured at that time.
	 */
	private static ServiceHandler mServiceHandler;
	/**
	 * Written only by the connection callback and read by every query, so it is null until a
	 * connection arrives and again after disconnect or binding death.
	 */
	private static IGeneralCtrlAidl GeneralCtrlAidl;
	// -1: not checked yet, 0: service package missing, 1: service package installed
	private static int mServiceChecked = -1;

	/**
	 * Written under BUNDLE_ERROR_CODE; a reply that lacks that key reads back as 0, which equals
	 * this success code.
	 */
	public final static int RESULT_CODE_SUCCESS=0;
	public final static int RESULT_CODE_ERROR=1;

	public final static String BUNDLE_ERROR_CODE = "errorCode";
	public final static String BUNDLE_ERROR_MSG = "errorMsg";

	/**
	 * Storing the application context keeps the static field from holding a caller's shorter-lived
	 * context.
	 */
	public DeviceInfoCtrl(Context context){
		mContext = context.getApplicationContext();
		if(mServiceHandler==null){
			mServiceHandler = new ServiceHandler(mContext, PKG_API_SERVICE, ACTION_BIND_SERVICE, createServiceConnectionCallback());
		}
		// The package scan runs at most once per loaded class, because the static flag is cached
		// as 1 or 0 afterwards.
		if(mServiceChecked == -1){
			checkGeneralCtrlService();
		}
	}

	/**
	 * Walks the full list of installed applications looking for an exact package-name match; the
	 * outcome is logged and cached but does not gate any query below.
	 */
	private void checkGeneralCtrlService(){
		if(mServiceChecked!=-1){
			return;
		}

		boolean result = false;
		PackageManager pm = mContext.getPackageManager();
		List<ApplicationInfo> pkgList = pm.getInstalledApplications(0);
		for(ApplicationInfo ai : pkgList){
			if(ai.packageName.equals(PKG_API_SERVICE)){
				result = true;
				break;
			}
		}

		if(result){
			Log.i(TAG, String.format("%s, package %s is found.", DeviceInfoCtrl.class.getSimpleName(), PKG_API_SERVICE));
			mServiceChecked = 1;
		}else{
			Log.e(TAG, String.format("%s, package %s is not found", DeviceInfoCtrl.class.getSimpleName(), PKG_API_SERVICE));
			mServiceChecked = 0;
		}
	}

	/**
	 * Builds a fresh Bundle holding only the two error keys; the query methods then layer service
	 * data on top.
	 */
	private Bundle setBundleResult(int ec, String em){
		Bundle b = new Bundle();
		b.putInt(BUNDLE_ERROR_CODE, ec);
		b.putString(BUNDLE_ERROR_MSG, em);
		return b;
	}

	/**
	 * Shared by every instance through the single handler, so a disconnect seen here affects all
	 * callers at once.
	 */
	private ServiceHandler.ServiceConnectionCallback createServiceConnectionCallback() {
		return new ServiceHandler.ServiceConnectionCallback() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				Log.i(TAG, String.format("%s, Service %s is connected", DeviceInfoCtrl.class.getSimpleName(), name.getShortClassName()));
				GeneralCtrlAidl = IGeneralCtrlAidl.Stub.asInterface(service);
			}
			@Override
			public void onServiceDisconnected(ComponentName name) {
				Log.i(TAG, String.format("%s, Service %s is disconnected", DeviceInfoCtrl.class.getSimpleName(), name.getShortClassName()));
				GeneralCtrlAidl = null;
			}
			@Override
			public void onBindingDied(ComponentName name) {
				GeneralCtrlAidl = null;
			}
		};
	}

	/**
	 * Looper.myLooper() is null on plain worker threads, so those pass; only a thread running the
	 * main looper is refused.
	 */
	private void ensureNotOnMainThread(Context context) throws IllegalStateException {
		Looper looper = Looper.myLooper();
		if (looper != null && looper == context.getMainLooper()) {
			throw new IllegalStateException("calling this from your main thread can lead to deadlock");
		}
	}

	/**
	 * Returns false without binding on the main thread; callers ignore the return value and go on
	 * with whatever binder is already stored.
	 */
	private boolean tryToBindService(){
		try {
			ensureNotOnMainThread(mContext);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return false;
		}

		return mServiceHandler.bindService();
	}

	public Bundle getDeviceSerialNumber(){
		Bundle result;

		Log.i(TAG, String.format("%s, getDeviceSerialNumber()", DeviceInfoCtrl.class.getSimpleName()));
		tryToBindService();
		// The ticket is released on every path below, because every exception from the remote call
		// is caught.
		long ticket=mServiceHandler.getTicket();

		if(GeneralCtrlAidl!=null) {
			try {
				Bundle b = GeneralCtrlAidl.getDeviceSerialNumber();
				// If the service returns a null Bundle, the NullPointerException is caught below
				// and reported as an error. For example, a reply without errorCode yields 0, which
				// is treated as success.
				result=setBundleResult(b.getInt(BUNDLE_ERROR_CODE), b.getString(BUNDLE_ERROR_MSG));
				// Copies every key from the reply, including the two error keys already set, so
				// the caller sees the full service payload.
				result.putAll(b);
			} catch (Exception e) {
				e.printStackTrace();
				result=setBundleResult(RESULT_CODE_ERROR, String.format("GeneralCtrlAidl.getDeviceSerialNumber exception: %s", e.getMessage()));
			}
		}else {
			result=setBundleResult(RESULT_CODE_ERROR, "GeneralCtrlAidl is null.");
		}
		mServiceHandler.releaseTicket(ticket);
		return result;
	}

	public Bundle getDeviceBuildNumber(){
		Bundle result;

		Log.i(TAG, String.format("%s, getDeviceBuildNumber()", DeviceInfoCtrl.class.getSimpleName()));
		tryToBindService();
		long ticket=mServiceHandler.getTicket();

		if(GeneralCtrlAidl!=null) {
			try {
				Bundle b =  GeneralCtrlAidl.getDeviceBuildNumber();
				result=setBundleResult(b.getInt(BUNDLE_ERROR_CODE), b.getString(BUNDLE_ERROR_MSG));
				result.putAll(b);
			} catch (Exception e) {
				e.printStackTrace();
				result=setBundleResult(RESULT_CODE_ERROR, String.format("GeneralCtrlAidl.getDeviceBuildNumber exception: %s", e.getMessage()));
			}
		}else {
			result=setBundleResult(RESULT_CODE_ERROR, "GeneralCtrlAidl is null.");
		}
		mServiceHandler.releaseTicket(ticket);
		return result;
	}

	public Bundle getIMEI(){
		Bundle result;

		Log.i(TAG, String.format("%s, getIMEI()", DeviceInfoCtrl.class.getSimpleName()));
		tryToBindService();
		long ticket=mServiceHandler.getTicket();

		if(GeneralCtrlAidl!=null) {
			try {
				// Passes -1, a slot value that the one-argument overload refuses locally.
				Bundle b =  GeneralCtrlAidl.getIMEI(-1);
				result=setBundleResult(b.getInt(BUNDLE_ERROR_CODE), b.getString(BUNDLE_ERROR_MSG));
				result.putAll(b);
			} catch (Exception e) {
				e.printStackTrace();
				result=setBundleResult(RESULT_CODE_ERROR, String.format("GeneralCtrlAidl.getIMEI exception: %s", e.getMessage()));
			}
		}else {
			result=setBundleResult(RESULT_CODE_ERROR, "GeneralCtrlAidl is null.");
		}
		mServiceHandler.releaseTicket(ticket);
		return result;
	}

	public Bundle getIMEI(int simSlot){
		Bundle result;

		Log.i(TAG, String.format("%s, getIMEI(), SimSlot=%d", DeviceInfoCtrl.class.getSimpleName(), simSlot));

		// Only slots 0 and 1 reach the service. A value such as 2 returns an error at once, before
		// binding and without taking a ticket.
		if(simSlot==0||simSlot==1){

		}else{
			return setBundleResult(RESULT_CODE_ERROR, "DeviceInfoCtrl, getIMEI(), parameter error, sim slot(0:sim0, 1:sime2) ");
		}

		tryToBindService();
		long ticket=mServiceHandler.getTicket();

		if(GeneralCtrlAidl!=null) {
			try {
				Bundle reply = GeneralCtrlAidl.getIMEI(simSlot);
				result=setBundleResult(reply.getInt(BUNDLE_ERROR_CODE), reply.getString(BUNDLE_ERROR_MSG));
				result.putAll(reply);
			} catch (Exception e) {
				e.printStackTrace();
				result=setBundleResult(RESULT_CODE_ERROR, String.format("GeneralCtrlAidl.getIMEI exception: %s", e.getMessage()));
			}
		}else {
			result=setBundleResult(RESULT_CODE_ERROR, "GeneralCtrlAidl is null.");
		}
		mServiceHandler.releaseTicket(ticket);
		return result;
	}

	public Bundle getIMSI(){
		Bundle result;

		Log.i(TAG, String.format("%s, getIMSI()", DeviceInfoCtrl.class.getSimpleName()));
		tryToBindService();
		long ticket=mServiceHandler.getTicket();

		if(GeneralCtrlAidl!=null) {
			try {
				Bundle b = GeneralCtrlAidl.getIMSI(-1);
				result=setBundleResult(b.getInt(BUNDLE_ERROR_CODE), b.getString(BUNDLE_ERROR_MSG));
				result.putAll(b);
			} catch (Exception e) {
				e.printStackTrace();
				result=setBundleResult(RESULT_CODE_ERROR, String.format("GeneralCtrlAidl.getIMSI exception: %s", e.getMessage()));
			}
		}else {
			result=setBundleResult(RESULT_CODE_ERROR, "GeneralCtrlAidl is null.");
		}
		mServiceHandler.releaseTicket(ticket);
		return result;
	}

	public Bundle getIMSI(int simSlot){
		Bundle result;

		Log.i(TAG, String.format("%s, getIMSI(), SimSlot=%d", DeviceInfoCtrl.class.getSimpleName(), simSlot));

		if(simSlot==0||simSlot==1){

		}else{
			return setBundleResult(RESULT_CODE_ERROR, "DeviceInfoCtrl, getIMSI(), parameter error, sim slot(0:sim0, 1:sime2) ");
		}

		tryToBindService();
		long ticket=mServiceHandler.getTicket();

		if(GeneralCtrlAidl!=null) {
			try {
				Bundle reply =  GeneralCtrlAidl.getIMSI(simSlot);
				result=setBundleResult(reply.getInt(BUNDLE_ERROR_CODE), reply.getString(BUNDLE_ERROR_MSG));
				result.putAll(reply);
			} catch (Exception e) {
				e.printStackTrace();
				result=setBundleResult(RESULT_CODE_ERROR, String.format("GeneralCtrlAidl.getIMSI exception: %s", e.getMessage()));
			}
		}else {
			result=setBundleResult(RESULT_CODE_ERROR, "GeneralCtrlAidl is null.");
		}
		mServiceHandler.releaseTicket(ticket);
		return result;
	}

	/**
	 * Get network information by interface name
	 * @param interfaceName network interface name
	 * @return the service's result bundle, or errorCode(int) and errorMsg(String) on failure
	 */
	public Bundle getNetworkInformation(String interfaceName){
		Bundle result;

		Log.i(TAG, String.format("%s, getNetworkInformation(), interfaceName=%s", DeviceInfoCtrl.class.getSimpleName(), interfaceName));
		tryToBindService();
		long ticket=mServiceHandler.getTicket();

		if(GeneralCtrlAidl!=null) {
			try {
				// The reply is returned as-is instead of being rebuilt through setBundleResult, so
				// a null reply reaches the caller as null.
				result = GeneralCtrlAidl.getNetworkInformation(interfaceName);
			} catch (Exception e) {
				e.printStackTrace();
				result=setBundleResult(RESULT_CODE_ERROR, String.format("GeneralCtrlAidl.getNetworkInformation exception: %s", e.getMessage()));
			}
		}else {
			result=setBundleResult(RESULT_CODE_ERROR, "GeneralCtrlAidl is null.");
		}
		mServiceHandler.releaseTicket(ticket);
		return result;
	}
}
