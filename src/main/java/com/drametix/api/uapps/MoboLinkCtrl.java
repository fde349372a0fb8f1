package com.drametix.api.uapps;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.drametix.api.file.FileCtrl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class allows you to configure MoboLink related settings.
 */
public class MoboLinkCtrl {

	private final static String TAG = "DrametixSDK";

	/**
	 * The key of error code
	 */
	public static final String BUNDLE_ERROR_CODE = "errorCode";
	/**
	 * The key of result message
	 */
	public static final String BUNDLE_ERROR_MSG = "errorMsg";
	/**
	 * The value indicated function fail
	 */
	public static final int RESULT_CODE_ERROR = 1;
	/**
	 * The value indicated function success
	 */
	public static final int RESULT_CODE_SUCCESS = 0;

	/**
	 * All setters read, modify and rewrite this one fixed file.
	 */
	private static String ConfigFilePath = "/sdcard/MoboLink.conf";

	/**
	 * Static, so each new instance replaces the context used by every instance.
	 */
	private static Context mContext;
	private final String SERVER_URL = "serverURL";
	private final String REBOOTSTRAP = "rebootstrap"; //default is false
	private final String SHOW_UI = "showUI"; //default is true
	private final String AUTO_RUN = "autoRun"; //default is false
	private final String CONNECTION_NOTIFICATION = "connectionNotification"; //default is false
	private final String EVENT_NOTIFICATION = "eventNotification"; //default is false
	private final String MESSAGE_NOTIFICATION = "messageNotification"; //default is false
	private final String USER_CONFIGURABLE = "userConfigurable"; //default is true

	/**
	 * Constructor
	 *
	 * @param context - Application context
	 */
	public MoboLinkCtrl(Context context) {
		mContext = context.getApplicationContext();
	}

	private Bundle setBundleResult(int errorCode, String errorMsg) {
		Bundle bundle = new Bundle();
		bundle.putInt(BUNDLE_ERROR_CODE, errorCode);
		bundle.putString(BUNDLE_ERROR_MSG, errorMsg);
		return bundle;
	}

	/**
	 * Set Remote Server URL.必須符合url pattern.
	 *
	 * @param serverURL - RemoteServerURL
	 * @return Bundle with key {@link #BUNDLE_ERROR_CODE} and {@link
	 *     #BUNDLE_ERROR_MSG}.
	 */
	public Bundle SetServerURL(String serverURL) {
		Log.i(TAG, "MoboLinkCtrl, SetServerURL(), serverURL:" + serverURL);
		if (TextUtils.isEmpty(serverURL)) {
			return setBundleResult(RESULT_CODE_ERROR, "invalid parameters");
		}

		final String URL_PATTERN = "https?://(www\\.)?[-a-zA-Z0-9@:%._+~#=]{1,256}\\.[a-zA-Z0-9()]{1,6}\\b([-a-zA-Z0-9()@:%_+.~#?&/=]*)";
		Pattern p = Pattern.compile(URL_PATTERN);
		Matcher m = p.matcher(serverURL);
		if (m.matches()) {
			return SetData(SERVER_URL,serverURL);
		} else {
			return setBundleResult(RESULT_CODE_ERROR, "invalid parameters");
		}
	}

	/**
	 * Set Enable/Disable Rebootstrap.
	 * Default is false.
	 *
	 * @param rebootstrap - default is false.
	 * @return Bundle with key {@link #BUNDLE_ERROR_CODE} and {@link
	 *     #BUNDLE_ERROR_MSG}.
	 */
	public Bundle SetRebootstrap(Boolean rebootstrap) {
		Log.i(TAG, "MoboLinkCtrl, SetRebootstrap(), rebootstrap:" + rebootstrap);
		return SetData(REBOOTSTRAP, rebootstrap);
	}

	/**
	 * Set UI show or hide.
	 * Default is true.
	 *
	 * @param showUI
	 * @return Bundle with key {@link #BUNDLE_ERROR_CODE} and {@link
	 *     #BUNDLE_ERROR_MSG}.
	 */
	public Bundle SetShowUI(Boolean showUI) {
		Log.i(TAG, "MoboLinkCtrl, SetRebootstrap(), SetShowUI:" + showUI);
		return SetData(SHOW_UI, showUI);
	}


	/**
	 * Show Connection state notifications in HomeUI
	 * Default is false.
	 *
	 * @param connectionNotification
	 * @return Bundle with key {@link #BUNDLE_ERROR_CODE} and {@link
	 *     #BUNDLE_ERROR_MSG}.
	 */
	public Bundle SetConnectionNotification(Boolean connectionNotification) {
		Log.i(TAG, "MoboLinkCtrl, SetConnectionNotification(), connectionNotification:" + connectionNotification);
		return SetData(CONNECTION_NOTIFICATION, connectionNotification);
	}

	/**
	 * Show Event state notifications in HomeUI
	 * Default is false.
	 *
	 * @param eventNotification
	 * @return Bundle with key {@link #BUNDLE_ERROR_CODE} and {@link
	 *     #BUNDLE_ERROR_MSG}.
	 */
	public Bundle SetEventNotification(Boolean eventNotification) {
		Log.i(TAG, "MoboLinkCtrl, SetEventNotification(), eventNotification:" + eventNotification);
		return SetData(EVENT_NOTIFICATION, eventNotification);
	}


	/**
	 * Show received message notifications in HomeUI
	 * Default is false.
	 * @param messageNotification
	 * @return Bundle with key {@link #BUNDLE_ERROR_CODE} and {@link
	 *     #BUNDLE_ERROR_MSG}.
	 */
	public Bundle SetMessageNotification(Boolean messageNotification) {
		Log.i(TAG, "MoboLinkCtrl, SetMessageNotification(), messageNotification:" + messageNotification);
		return SetData(MESSAGE_NOTIFICATION, messageNotification);
	}

	/**
	 * Determine whether the user can configure or modify the parameters
	 * Default is true.
	 *
	 * @param userConfigurable
	 * @return Bundle with key {@link #BUNDLE_ERROR_CODE} and {@link
	 *     #BUNDLE_ERROR_MSG}.
	 */
	public Bundle SetUserConfigurable(Boolean userConfigurable) {
		Log.i(TAG, "MoboLinkCtrl, SetUserConfigurable(), userConfigurable:" + userConfigurable);
		return SetData(USER_CONFIGURABLE, userConfigurable);
	}

	/**
	 * System auto run.
	 * Default is false.
	 *
	 * @param autoRun
	 * @return Bundle with key {@link #BUNDLE_ERROR_CODE} and {@link
	 *     #BUNDLE_ERROR_MSG}.
	 */
	public Bundle SetAutoRun(Boolean autoRun) {
		Log.i(TAG, "MoboLinkCtrl, SetAutoRun(), autoRun:" + autoRun);
		return SetData(AUTO_RUN, autoRun);
	}


	/**
	 * Read-modify-write keeps every other key in the file. A null Boolean is passed to
	 * JSONObject.put, which removes the key, so the default is filled in on the next load.
	 */
	private Bundle SetData(String dataName, Object data) {
		Bundle resultBundle = setBundleResult(RESULT_CODE_SUCCESS, "MoboLinkCtrl, Set" + dataName + " success");

		try {
			JSONObject tempConfigJson = LoadMoboLinkConfigFileToJsonObject();
			// A null URL is written as "", matching the default used by the loader.
			if (dataName.equals(SERVER_URL) && data == null) {
				data = "";
			}
			tempConfigJson.put(dataName, data);

			FileCtrl.getInstance(mContext).writeUTF8ToFile(ConfigFilePath, tempConfigJson.toString().replace("\\/", "/"));
		} catch (Exception e) {
			// Any failure, including an unreadable or malformed existing file, returns an error
			// and leaves the file unchanged. The message embeds the key, e.g. "SetserverURL".
			resultBundle = setBundleResult(RESULT_CODE_ERROR, String.format("MoboLinkCtrl, Set" + dataName + " exception: %s", e.getMessage()));
		}
		return resultBundle;
	}

	/**
	 * This function allows user to set MoboLink Configuration. 不可用null 如果不設定就用空字串
	 *
	 * @param rebootstrap  - default is false.
	 * @param showUI   - default is true.
	 * @param connectionNotification   - default is false.
	 * @param eventNotification - default is false
	 * @param messageNotification   - default is false.
	 * @param userConfigurable  - default is true.
	 * @param autoRun  - default is false.
	 * @return Bundle with key {@link #BUNDLE_ERROR_CODE} and {@link
	 *     #BUNDLE_ERROR_MSG}.
	 */
	public Bundle SetMoboLinkConfig(
			String serverUrl, Boolean rebootstrap, Boolean showUI, Boolean connectionNotification,
			Boolean eventNotification, Boolean messageNotification, Boolean userConfigurable,
			Boolean autoRun) {
		// Builds a new object and overwrites the whole file instead of merging. Keys not listed
		// here are dropped, and null Booleans are omitted, so they take their defaults on the next
		// load.
		Bundle resultBundle = setBundleResult(RESULT_CODE_SUCCESS, "MoboLinkCtrl, SetMoboLinkCtrl success");

		Log.i(TAG, "MoboLinkCtrl, SetMoboLinkConfig(), serverUrl:"+serverUrl+", rebootstrap:"+rebootstrap+", showUI:"+showUI
				+", connectionNotification:"+connectionNotification+", eventNotification:"+eventNotification
				+", messageNotification:"+messageNotification
				+", userConfigurable:"+userConfigurable+", autoRun:"+autoRun);

		if (serverUrl == null) {
			serverUrl = "";
		}

		try {
			JSONObject tempConfigJson = new JSONObject();
			tempConfigJson.put(SERVER_URL, serverUrl);
			tempConfigJson.put(REBOOTSTRAP,rebootstrap);
			tempConfigJson.put(SHOW_UI,showUI);
			tempConfigJson.put(AUTO_RUN,autoRun);
			tempConfigJson.put(CONNECTION_NOTIFICATION,connectionNotification);
			tempConfigJson.put(EVENT_NOTIFICATION,eventNotification);
			tempConfigJson.put(MESSAGE_NOTIFICATION,messageNotification);
			tempConfigJson.put(USER_CONFIGURABLE,userConfigurable);

			FileCtrl.getInstance(mContext).writeUTF8ToFile(ConfigFilePath, tempConfigJson.toString().replace("\\/", "/"));
		} catch (Exception e) {
			resultBundle = setBundleResult(RESULT_CODE_ERROR, String.format("MoboLinkCtrl, SetMoboLinkConfig exception: %s", e.getMessage()));
		}
		return resultBundle;
	}

	/**
	 * A missing file yields all defaults. An existing file must hold one JSON object; keys absent
	 * from it are filled with the same defaults.
	 */
	private JSONObject LoadMoboLinkConfigFileToJsonObject() throws JSONException, IOException, Exception {
		JSONObject tempConfigJson = new JSONObject();
		final FileCtrl fileCtrl = FileCtrl.getInstance(mContext);
		Bundle resultBundle = fileCtrl.exists(ConfigFilePath);
		int result = resultBundle.getInt(BUNDLE_ERROR_CODE);

		if (result == RESULT_CODE_SUCCESS) {

			resultBundle = fileCtrl.readFromFile(ConfigFilePath);
			byte[] data = resultBundle.getByteArray("Data");

			// Decoded with the platform default charset.
			String str = new String(data);
			StringReader reader = new StringReader(str);
			BufferedReader in = new BufferedReader(reader);
			StringBuilder builder = new StringBuilder();
			String theResult;
			for (theResult = in.readLine(); theResult != null; theResult = in
					.readLine()) {
				// Lines are joined without separators. This is harmless for JSON whitespace but
				// would drop a line break inside a string value.
				builder.append(theResult);
			}
			Log.d(TAG, "json=" + builder.toString());

			tempConfigJson = new JSONObject(builder.toString());
			if (!tempConfigJson.has(SERVER_URL)) tempConfigJson.put(SERVER_URL, "");
			if (!tempConfigJson.has(REBOOTSTRAP)) tempConfigJson.put(REBOOTSTRAP, false);
			if (!tempConfigJson.has(SHOW_UI)) tempConfigJson.put(SHOW_UI, true);
			if (!tempConfigJson.has(AUTO_RUN)) tempConfigJson.put(AUTO_RUN,false);
			if (!tempConfigJson.has(CONNECTION_NOTIFICATION)) tempConfigJson.put(CONNECTION_NOTIFICATION,false);
			if (!tempConfigJson.has(EVENT_NOTIFICATION)) tempConfigJson.put(EVENT_NOTIFICATION, false);
			if (!tempConfigJson.has(MESSAGE_NOTIFICATION)) tempConfigJson.put(MESSAGE_NOTIFICATION, false);
			if (!tempConfigJson.has(USER_CONFIGURABLE)) tempConfigJson.put(USER_CONFIGURABLE, true);
		} else {
			tempConfigJson.put(SERVER_URL, "");
			tempConfigJson.put(REBOOTSTRAP, false);
			tempConfigJson.put(SHOW_UI, true);
			tempConfigJson.put(AUTO_RUN,false);
			tempConfigJson.put(CONNECTION_NOTIFICATION,false);
			tempConfigJson.put(EVENT_NOTIFICATION, false);
			tempConfigJson.put(MESSAGE_NOTIFICATION, false);
			tempConfigJson.put(USER_CONFIGURABLE, true);
		}
		return tempConfigJson;
	}


}
