package com.drametix.api.fota;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

/**
 * Starts a model-specific update activity and reports the outcome as a Bundle holding errorCode
 * and errorMsg.
 */
public class FotaCtrl {
	private Context mContext;

	public static final String BUNDLE_ERROR_CODE = "errorCode"; // int
	public static final String BUNDLE_ERROR_MSG = "errorMsg"; // String
	public static final int RESULT_CODE_SUCCESS = 0;
	public static final int RESULT_CODE_ERROR = 1;

	private static final String TAG = "DrametixSDK";

	public FotaCtrl(Context context) {
		// Keeps the application context so this object does not hold on to a caller's Activity.
		mContext = context.getApplicationContext();
	}

	private Bundle setBundleResult(int errorCode, String errorMsg) {
		Bundle result = new Bundle();
		result.putInt(BUNDLE_ERROR_CODE, errorCode);
		result.putString(BUNDLE_ERROR_MSG, errorMsg);
		return result;
	}

	/**
	 * Silent OS update.
	 * Starts the model-specific update activity in automatic mode with the given package.
	 *
	 * @param updateZipPath Full path of fota update package *.zip. The path should be existent and file readable.
	 * @return no value, check return value bundle for failure information
	 */
	public Bundle silentOSUpdate(String updateZipPath) {
		Log.i(TAG, "FotaCtrl, silentOSUpdate(), MODEL:" + Build.MODEL + ", updateZipPath:" + updateZipPath);

		if (TextUtils.isEmpty(updateZipPath)) {
			// return error code and message if updateZipPath is empty
			return setBundleResult(RESULT_CODE_ERROR, "FotaCtrl, silentOSUpdate failed: updateZipPath cannot be empty.");
		}

		Bundle result = setBundleResult(RESULT_CODE_SUCCESS, "");
		boolean bAutoUpdate = true;
		String packageName = "";
		String className = "";

		// use model name to determine device model.
		if (Build.MODEL.contains("HG700")) {
			// Build.MODEL is matched by substring, in this order; a model matching none of the
			// names falls through to the generic updater.
			packageName = "com.drametix.mobolink.ficosupdate";
			className = "com.drametix.mobolink.ficosupdate.UpdateActivity";
		} else if (Build.MODEL.contains("PA700") ||
				   Build.MODEL.contains("TB120") ||
				   Build.MODEL.contains("PA720")) {
			packageName = "com.innocomm.genericupdate";
			className = "com.innocomm.genericupdate.UpdateActivity";
		} else if (Build.MODEL.contains("PA692") || Build.MODEL.contains("TB128") ||
				Build.MODEL.contains("HT1")){
			packageName = "com.innocomm.genericupdate";
			className = "com.innocomm.genericupdate.UpdateActivity";
		} else
		{
			packageName = "com.drametix.genericupdate";
			className = "com.drametix.genericupdate.UpdateActivity";
		}

		// mContext is an application context, not an Activity, so the activity has to start in a
		// new task.
		Intent updateIntent = new Intent(Intent.ACTION_VIEW);
		updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	// using this flag to make updateIntent can start activity

		updateIntent.setClassName(packageName, className);
		// auto is always true here, so the update activity is started in automatic mode.
		updateIntent.putExtra("auto", bAutoUpdate);
		updateIntent.putExtra("specificPath", updateZipPath);
		try {
			mContext.startActivity(updateIntent);
		} catch (ActivityNotFoundException e) {
			// Only a missing update activity is reported. startActivity returns without waiting,
			// so the update's own result never reaches this bundle.
			return setBundleResult(RESULT_CODE_ERROR, e.toString());
		}

		return result;
	}
}
