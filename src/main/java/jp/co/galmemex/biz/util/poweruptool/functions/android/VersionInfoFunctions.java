/*
 * Returns this app's version name and code as a JSON object, built fresh on each call from
 * build-time constants.
 */
package jp.co.galmemex.biz.util.poweruptool.functions.android;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.Invocable;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Disposable;
import jp.co.galmemex.biz.util.poweruptool.BuildConfig;

/**
 * Version of this app.
 */
public class VersionInfoFunctions implements Disposable {
    public VersionInfoFunctions(Context context) {
    }

    /**
     * @return versionName and versionCode of this app
     */
    @Invocable
    public JSONObject getVersionInfo() throws JSONException {
        JSONObject result = new JSONObject();
        // Gives an object with exactly two keys, versionName as a string and versionCode as a
        // number.
        result.put("versionName", BuildConfig.VERSION_NAME);
        result.put("versionCode", BuildConfig.VERSION_CODE);
        return result;
    }

    @Override
    public void dispose() {
    }
}
