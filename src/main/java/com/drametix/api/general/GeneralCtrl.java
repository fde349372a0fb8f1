/*
 * Wraps a device management service reached over an AIDL binder. The constructor stores the
 * application context, creates one shared ServiceHandler whose callback keeps the latest
 * IGeneralCtrlAidl proxy in a static field, and checks once whether the service package is
 * installed. Each public call validates its input, asks the handler to bind (skipped on the main
 * thread), takes a ticket, calls the proxy if one has arrived, turns the reply or any exception
 * into an errorCode/errorMsg Bundle, and releases the ticket. The fields are static, so every
 * instance shares one handler, one proxy and the last context passed in.
 */
package com.drametix.api.general;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.drametix.api.util.ServiceHandler;
import com.drametix.dmservice.IGeneralCtrlAidl;

import java.util.Collections;
import java.util.List;

public class GeneralCtrl {
	public static final String BUNDLE_ERROR_CODE = "errorCode"; // int
	public static final String BUNDLE_ERROR_MSG = "errorMsg"; // String
	public static final int RESULT_CODE_SUCCESS = 0;
	public static final int RESULT_CODE_ERROR = 1;

	private static final String TAG = "DrametixSDK";
	private static final String ACTION_BIND_SERVICE = "com.drametix.dmservice.action.general";
	private static final String PKG_API_SERVICE = "com.drametix.dmservice";
	/**
	 * Set by the connection callback and cleared on disconnect or binding death; while null, every
	 * call returns the error "GeneralCtrlAidl is null.".
	 */
	private static IGeneralCtrlAidl GeneralCtrlAidl;
	/**
	 * -1 means not yet checked, 1 means the service package is installed, 0 means it is not; once
	 * it is 0 or 1 the package scan is not run again.
	 */
	private static int mServiceChecked = -1;
	/**
	 * Static, so each constructor call overwrites it for all instances.
	 */
	private static Context mContext;
	private static ServiceHandler mServiceHandler;

	public GeneralCtrl(Context context) {
		mContext = context.getApplicationContext();
		// Only the first instance builds the handler; later instances reuse it and its callback,
		// so they all see the same proxy.
		if(mServiceHandler == null){
			mServiceHandler = new ServiceHandler(mContext, PKG_API_SERVICE, ACTION_BIND_SERVICE, createServiceConnectionCallback());
		}

		if(mServiceChecked == -1) {
			checkGeneralCtrlService();
		}
	}

	private void checkGeneralCtrlService(){
		if(mServiceChecked != -1){
			return;
		}
		boolean isFounded = false;
		PackageManager pm = mContext.getPackageManager();
		// Flag 0 asks for the plain application list; the loop stops at the first entry whose
		// package name matches.
		List<ApplicationInfo> installedApplications = pm.getInstalledApplications(0);
		for(ApplicationInfo info:installedApplications){
			if(info.packageName.equals(PKG_API_SERVICE)){
				isFounded = true;
				break;
			}
		}

		if(isFounded)
		{
			Log.i(TAG, "GeneralCtrl, " + "package " + PKG_API_SERVICE + " is found.");
			mServiceChecked = 1;
		}
		else {
			Log.e(TAG, "GeneralCtrl, " + "package " + PKG_API_SERVICE + " is not found");
			mServiceChecked = 0;
		}
	}

	private Bundle setBundleResult(int errorCode, String errorMsg) {
			Bundle result = new Bundle();
			result.putInt(BUNDLE_ERROR_CODE, errorCode);
			result.putString(BUNDLE_ERROR_MSG, errorMsg);
			return result;
		}

	/**
	 * The callback only swaps the static proxy field, so a call already holding the old proxy in a
	 * local variable keeps using it.
	 */
	private ServiceHandler.ServiceConnectionCallback createServiceConnectionCallback(){
		return new ServiceHandler.ServiceConnectionCallback(){

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				Log.i(TAG, String.format("GeneralCtrl, Service %s is connected", name.getShortClassName()));
				GeneralCtrlAidl = IGeneralCtrlAidl.Stub.asInterface(service);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				Log.i(TAG, String.format("GeneralCtrl, Service %s is disconnected", name.getShortClassName()));
				GeneralCtrlAidl = null;
			}

			@Override
			public void onBindingDied(ComponentName name) {
				GeneralCtrlAidl = null;
			}
		};
	}

	/**
	 * Throws only when the calling thread's looper is the context's main looper; a thread with no
	 * looper passes.
	 */
	private void ensureNotOnMainThread(Context context) throws IllegalStateException{
		Looper looper = Looper.myLooper();
		if (looper != null && looper == context.getMainLooper()) {
			throw new IllegalStateException(
					"calling this from your main thread can lead to deadlock");
		}
	}

	/**
	 * On the main thread this returns false without binding, and the caller goes on with whatever
	 * proxy an earlier bind left in the static field.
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

	/**
	 * To set the system language through the device management service.
	 *
	 * @param language Language string passed to the service.
	 * @return no value, check return value bundle for failure information
	 */
	public Bundle setLanguage(String language) {
		Log.i(TAG, "GeneralCtrl, setLanguage(), language: " + language);
		if (TextUtils.isEmpty(language)) {
			// return error code and message if data is empty
			return setBundleResult(RESULT_CODE_ERROR, "GeneralCtrl, setLanguage failed: language cannot be empty.");
		}

		tryToBindService();
        // Every path from here on hands this ticket back through releaseTicket before returning.
        long ticket = mServiceHandler.getTicket();
		// Reads the static proxy once, so a disconnect that clears the field between the null
		// check and the call cannot make the call throw NullPointerException.
		IGeneralCtrlAidl aidl = GeneralCtrlAidl;
		Bundle result;
		if (aidl != null) {
			try {
				result = aidl.setLanguage(language);
				// Copies only the two status keys into a new bundle and drops any other key the
				// service returned; a missing errorCode reads as 0, which is RESULT_CODE_SUCCESS.
				result = setBundleResult(result.getInt(BUNDLE_ERROR_CODE), result.getString(BUNDLE_ERROR_MSG));
			} catch (Exception e) {
				e.printStackTrace();
				result = setBundleResult(RESULT_CODE_ERROR, String.format("GeneralCtrlAidl.setLanguage exception: %s", e.getMessage()));
			}
		} else {
			result = setBundleResult(RESULT_CODE_ERROR, "GeneralCtrlAidl is null.");
		}

		mServiceHandler.releaseTicket(ticket);
		return result;
	}

	/**
	 * To set the current input method.
	 *
	 * @param data inputmethod id (e.g. "com.google.android.inputmethod.pinyin/.PinyinIME" for google pinyin),
	 *             or a package name whose input method service is looked up.
	 * @return no value, check return value bundle for failure information
	 */
	public Bundle setImeCurrentKeyboard(String data) {
		Log.i(TAG, "GeneralCtrl, setImeCurrentKeyboard(), data: " + data);
		if (TextUtils.isEmpty(data)) {
			// return error code and message if data is empty
			return setBundleResult(RESULT_CODE_ERROR, "GeneralCtrl, setImeCurrentKeyboard failed: data cannot be empty.");
		}

		tryToBindService();
		long ticket = mServiceHandler.getTicket();
		Bundle result;
		if (GeneralCtrlAidl != null) {
			// An id that already contains '/' is passed as is; a bare package name is first
			// resolved to package/.Service form, and if that fails the ticket is released before
			// the early return.
			if (!data.contains("/"))
			{
				String cmp = getFullInputMethodString(data);
				if(cmp != null) {
					data = cmp;
				} else {
					mServiceHandler.releaseTicket(ticket);
					return setBundleResult(RESULT_CODE_ERROR, "GeneralCtrl, setImeCurrentKeyboard failed: cannot find input method service.");
				}
			}

			try {
				result = GeneralCtrlAidl.setImeCurrentKeyboard(data);
				result = setBundleResult(result.getInt(BUNDLE_ERROR_CODE), result.getString(BUNDLE_ERROR_MSG));
			} catch (Exception e) {
				e.printStackTrace();
				result = setBundleResult(RESULT_CODE_ERROR, String.format("GeneralCtrlAidl.setImeCurrentKeyboard exception: %s", e.getMessage()));
			}
		} else {
			result = setBundleResult(RESULT_CODE_ERROR, "GeneralCtrlAidl is null.");
		}

		mServiceHandler.releaseTicket(ticket);
		return result;
	}

	/**
	 * Finds the input method services the package declares, sorts them by display label and builds
	 * an id from the first one that has service info. For example, package com.example.ime with
	 * service com.example.ime.KeyboardService gives com.example.ime/.KeyboardService. Returns null
	 * for null or empty input, or when the package declares no such service.
	 */
	private String getFullInputMethodString(String packageName) {
		String cmp = null;

		if (packageName == null)
			return null;
		if (packageName.length() < 1)
			return null;

	    PackageManager pm = mContext.getPackageManager();
	    Intent intent = new Intent(android.view.inputmethod.InputMethod.SERVICE_INTERFACE, null);
	    intent.setPackage(packageName);
	    List<ResolveInfo> services = pm.queryIntentServices(intent, 0);

	    Collections.sort(services, new ResolveInfo.DisplayNameComparator(pm));
        for (ResolveInfo ri : services) {
        if (ri.serviceInfo != null) {
               // replaceAll treats the package name as a regular expression and removes every
               // match from the class name, leaving the leading dot of the short name.
               cmp = packageName + "/" + ri.serviceInfo.name.replaceAll(packageName, "");
               Log.v(TAG, "getFullInputMethodString: cmp = "+cmp);
               break;
		   }
		}

		return cmp;
	}

	/**
	 * Get device serial number.
	 *
	 * @return the service's result bundle merged with the error code and message,
	 * check return value bundle for failure information
	 */
	public Bundle getDeviceSerialNumber() {
		Log.i(TAG, "GeneralCtrl, getDeviceSerialNumber()");

		tryToBindService();
		long ticket = mServiceHandler.getTicket();
		IGeneralCtrlAidl aidl = GeneralCtrlAidl;
		Bundle result;
		if (aidl != null) {
			try {
				result = aidl.getDeviceSerialNumber();
				// The status keys are written first and putAll then copies every key of the
				// service bundle, including the serial value, so the service's own status values
				// replace them where present.
				Bundle resultWithSN = setBundleResult(result.getInt(BUNDLE_ERROR_CODE), result.getString(BUNDLE_ERROR_MSG));
				resultWithSN.putAll(result);
				result = resultWithSN;
			} catch (Exception e) {
				e.printStackTrace();
				result = setBundleResult(RESULT_CODE_ERROR, String.format("GeneralCtrlAidl.getDeviceSerialNumber exception: %s", e.getMessage()));
			}
		} else {
			result = setBundleResult(RESULT_CODE_ERROR, "GeneralCtrlAidl is null.");
		}

		mServiceHandler.releaseTicket(ticket);
		return result;
	}
	
	/**
	 * Get build number.
	 *
	 * @return the service's result bundle merged with the error code and message,
	 * check return value bundle for failure information
	 */
	public Bundle getDeviceBuildNumber() {
		Log.i(TAG, "GeneralCtrl, getDeviceBuildNumber()");

		tryToBindService();
		long ticket = mServiceHandler.getTicket();
		IGeneralCtrlAidl aidl = GeneralCtrlAidl;
		Bundle result;
		if (aidl != null) {
			try {
				result = aidl.getDeviceBuildNumber();
				// Same merge as for the serial number: the build value and any other service keys
				// are kept.
				Bundle resultWithBN = setBundleResult(result.getInt(BUNDLE_ERROR_CODE), result.getString(BUNDLE_ERROR_MSG));
				resultWithBN.putAll(result);
				result = resultWithBN;
			} catch (Exception e) {
				e.printStackTrace();
				result = setBundleResult(RESULT_CODE_ERROR, String.format("GeneralCtrlAidl.getDeviceBuildNumber exception: %s", e.getMessage()));
			}
		} else {
			result = setBundleResult(RESULT_CODE_ERROR, "GeneralCtrlAidl is null.");
		}

		mServiceHandler.releaseTicket(ticket);
		return result;
	}
}
