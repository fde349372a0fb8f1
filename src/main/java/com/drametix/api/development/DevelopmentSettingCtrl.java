/*
 * Switches three window-related developer settings, forced desktop mode on external displays,
 * forced resizable activities and freeform window support, through a separately installed service,
 * returning Bundles with an error code and an error message. The constructor keeps the application
 * context, builds one static ServiceHandler the first time it runs and checks once per process
 * whether the service package is installed. Each setter tries to bind from a non-main thread,
 * takes a ticket, sends a fixed setting key with the boolean to the service's single generic
 * method, copies the reply into a new Bundle and releases the ticket. The binder interface is
 * static and is updated only by the connection callback, so all instances share one connection.
 */
package com.drametix.api.development;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.drametix.api.util.ServiceHandler;
import com.drametix.dmservice.IDevelopmentSettingCtrlAidl;

import java.util.List;

public class DevelopmentSettingCtrl {

	/**
	 * Every instance overwrites the static context, but the handler is built only once because its
	 * field is static and null-checked.
	 */
	public DevelopmentSettingCtrl(Context context) {
		mContext = context.getApplicationContext();

		if (mServiceHandler == null) {
			mServiceHandler = new ServiceHandler(mContext,
												 PKG_API_SERVICE,
												 ACTION_BIND_SERVICE,
												 createServiceConnectionCallback());
		}

		if (mServiceChecked == -1)
			checkSettingCtrlService();
	}

	/**
	 * The early return limits the installed-application scan to one run per process; the outcome
	 * is only logged and stored as 1 or 0.
	 */
	private void checkSettingCtrlService() {
		if (mServiceChecked != -1)
			return;

		final PackageManager pm = mContext.getPackageManager();
		boolean isServiceFound = false;
		final List<ApplicationInfo> packages = pm.getInstalledApplications(0);

		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.equals(PKG_API_SERVICE)) {
				isServiceFound = true;
				break;
			}
		}

		if (isServiceFound) {
			Log.i(TAG, "DevelopmentSettingCtrl, package " + PKG_API_SERVICE + " is found.");
			mServiceChecked = 1;
		}
		else {
			Log.e(TAG, "DevelopmentSettingCtrl, package " + PKG_API_SERVICE + " is not found");
			mServiceChecked = 0;
		}
	}

	public static final String BUNDLE_ERROR_CODE = "errorCode";
	public static final String BUNDLE_ERROR_MSG = "errorMsg";

	public static final int RESULT_CODE_SUCCESS = 0;
	public static final int RESULT_CODE_ERROR   = 1;

	/**
	 * Builds a fresh Bundle, e.g. (1, "SettingCtrlAidl is null.") gives errorCode=1 with that
	 * message.
	 */
	private Bundle setBundleResult(int errorCode, String errorMsg) {
		Bundle result = new Bundle();
		result.putInt(BUNDLE_ERROR_CODE, errorCode);
		result.putString(BUNDLE_ERROR_MSG, errorMsg);

		return result;
	}

	private static final String PKG_API_SERVICE = "com.drametix.dmservice";
	private static final String ACTION_BIND_SERVICE = "com.drametix.dmservice.action.developmentsetting";
	/**
	 * These keys are passed unchanged to setGenericItem; each setter below differs only in which
	 * one it sends.
	 */
	private static final String FORCE_DESKTOP_MODE_KEY = "force_desktop_mode_on_external_displays";
	private static final String ENABLE_FREEFORM_SUPPORT_KEY = "enable_freeform_support";
	private static final String FORCE_RESIZABLE_KEY = "force_resizable_activities";
	/**
	 * -1 means not checked yet, 1 means the package was found and 0 means it was not.
	 */
	private static int mServiceChecked = -1;

	private static Context mContext;
	/**
	 * Shared by all instances; each setter copies it into a local before checking it, so a
	 * disconnect during the call cannot null the reference being used.
	 */
	private static IDevelopmentSettingCtrlAidl SettingCtrlAidl;
	private static ServiceHandler mServiceHandler;

	private static final String TAG = "DrametixSDK_DevelopmentSetting";

	/**
	 * Connecting sets the interface; disconnecting or a dead binding clears it so setters return
	 * the null-interface error.
	 */
	private ServiceHandler.ServiceConnectionCallback createServiceConnectionCallback() {
		return new ServiceHandler.ServiceConnectionCallback() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				Log.i(TAG, String.format("DevelopmentSettingCtrl, Service %s is connected", name.getShortClassName()));
				SettingCtrlAidl = IDevelopmentSettingCtrlAidl.Stub.asInterface(binder);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				Log.i(TAG, String.format("DevelopmentSettingCtrl, Service %s is disconnected", name.getShortClassName()));
				SettingCtrlAidl = null;
			}

			@Override
			public void onBindingDied(ComponentName name) {
				SettingCtrlAidl = null;
			}
		};
	}

	/**
	 * A thread with no Looper is allowed; only the thread whose Looper is the main Looper is
	 * refused.
	 */
	private void ensureNotOnMainThread(Context context) throws IllegalStateException {
		Looper looper = Looper.myLooper();
		if (looper != null && looper == context.getMainLooper()) {
			throw new IllegalStateException("calling this from your main thread can lead to deadlock");
		}
	}

	/**
	 * Returns false on the main thread and never rethrows; the setters ignore this result and rely
	 * on the null check instead.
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

	/**
	 * To force launching an activity into desktop mode on an external display.
	 * @param isEnabled the flag to enable setDesktopMode function
	 * @return The bundle that contains error code, error message
	 */
	public Bundle setDesktopMode(boolean isEnabled) {
		tryToBindService();

		// The ticket is taken after the bind attempt and released after both branches, because
		// every exception is caught.
		long ticket = mServiceHandler.getTicket();
		Bundle result = null;

		Log.i(TAG, "DevelopmentSettingCtrl, setDesktopMode(), enabled: " + isEnabled);

		IDevelopmentSettingCtrlAidl aidl = SettingCtrlAidl;

		if (aidl != null) {
			try {
				Bundle res = aidl.setGenericItem(FORCE_DESKTOP_MODE_KEY, isEnabled);

				// A null reply makes getInt throw, and the catch below reports it as
				// RESULT_CODE_ERROR with the exception message.
				result = setBundleResult(res.getInt("errorCode"), res.getString("errorMsg"));
			} catch (Exception e) {
				e.printStackTrace();
				result = setBundleResult(RESULT_CODE_ERROR, String.format("SettingCtrlAidl.setDesktopMode exception: %s", e.getMessage()));
			}
		}
		else
			result =  setBundleResult(RESULT_CODE_ERROR, "SettingCtrlAidl is null.");

		// Any new early return added after the ticket is taken must also release it.
		mServiceHandler.releaseTicket(ticket);

		return result;
	}

	/**
	 * To force activities to be resizable.
	 * @param isEnabled the flag to enable setResizableActivities function
	 * @return The bundle that contains error code, error message
	 */
	public Bundle setResizableActivities(boolean isEnabled) {
		tryToBindService();

		long ticket = mServiceHandler.getTicket();
		Bundle result = null;

		Log.i(TAG, "DevelopmentSettingCtrl, setResizableActivities(), enabled: " + isEnabled);

		IDevelopmentSettingCtrlAidl aidl = SettingCtrlAidl;

		if (aidl != null) {
			try {
				// Same flow as setDesktopMode, with the resizable-activities key.
				Bundle res = aidl.setGenericItem(FORCE_RESIZABLE_KEY, isEnabled);

				result = setBundleResult(res.getInt("errorCode"), res.getString("errorMsg"));
			} catch (Exception e) {
				e.printStackTrace();
				result = setBundleResult(RESULT_CODE_ERROR, String.format("SettingCtrlAidl.setResizableActivities exception: %s", e.getMessage()));
			}
		}
		else
			result =  setBundleResult(RESULT_CODE_ERROR, "SettingCtrlAidl is null.");

		mServiceHandler.releaseTicket(ticket);

		return result;
	}

	/**
	 * To enable freeform window support.
	 * @param isEnabled the flag to enable setFreeformSupport function
	 * @return The bundle that contains error code, error message
	 */
	public Bundle setFreeformSupport(boolean isEnabled) {
		tryToBindService();

		long ticket = mServiceHandler.getTicket();
		Bundle result = null;

		Log.i(TAG, "DevelopmentSettingCtrl, setFreeformSupport(), enabled: " + isEnabled);

		IDevelopmentSettingCtrlAidl aidl = SettingCtrlAidl;

		if (aidl != null) {
			try {
				// Same flow as setDesktopMode, with the freeform-support key.
				Bundle res = aidl.setGenericItem(ENABLE_FREEFORM_SUPPORT_KEY, isEnabled);

				result = setBundleResult(res.getInt("errorCode"), res.getString("errorMsg"));
			} catch (Exception e) {
				e.printStackTrace();
				result = setBundleResult(RESULT_CODE_ERROR, String.format("SettingCtrlAidl.setFreeformSupport exception: %s", e.getMessage()));
			}
		}
		else
			result =  setBundleResult(RESULT_CODE_ERROR, "SettingCtrlAidl is null.");

		// Release runs whether the interface was missing, the call succeeded or it threw.
		mServiceHandler.releaseTicket(ticket);

		return result;
	}
}
