/*
 * Controls a separately installed keyboard app by starting its settings activity with a Request
 * extra of reset, export or import. Import and export both go through one fixed config file.
 * Export deletes that file, asks the keyboard to write it, polls until it appears and then copies
 * it to the caller's path. Import copies the caller's file onto it before asking the keyboard to
 * load it. Requests are activity starts with no reply, and results are Bundles with errorCode 0
 * for success or 1 for error plus an errorMsg.
 */
package com.drametix.api.uapps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.drametix.api.app.AppManagementCtrl;
import com.drametix.api.file.FileCtrl;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class EnterpriseKeyboardCtrl {

    private final String TAG = "DrametixSDK";

    private static Context mContext;

    private final String BUNDLE_ERROR_CODE = "errorCode";
    private final String BUNDLE_ERROR_MSG = "errorMsg";
    private final int RESULT_CODE_ERROR = 1;
    private final int RESULT_CODE_SUCCESS = 0;

    private static String ctxPkgName;
    private static ReentrantLock mLocker;
    private static Condition mCondition;

    private static String EnterprisekeyboardCtrlPkgName = "com.drametix.enterprisekeyboard";

    /**
     * The config file location that EnterpriseKeyboard setting config was saved after exportSettings().
     */
    private static String ConfigFilePath = "/sdcard/drametix/EnterpriseKeyboard/settings.conf";

    /**
     * Keeps the application context; starting activities from it is why the intents below need
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public EnterpriseKeyboardCtrl(Context context) {

        this.mContext = context.getApplicationContext();
        this.ctxPkgName = mContext.getPackageName();

        if (mLocker == null) {
            mLocker = new ReentrantLock();
            mCondition = mLocker.newCondition();
        }
    }

    private Bundle setBundleResult(int resultCode, String resultMsg) {
        Bundle result = new Bundle();

        result.putInt(BUNDLE_ERROR_CODE, resultCode);
        result.putString(BUNDLE_ERROR_MSG, resultMsg);

        return result;
    }

    /**
     * Reset settings of the Enterprise Keyboard.
     */
    public Bundle resetSettings() {
        Log.i(TAG, "EnterpriseKeyboardCtrl, resetSettings()");

        Bundle result = setBundleResult(RESULT_CODE_SUCCESS, "");

        if (!CheckInstalledOrNot(EnterprisekeyboardCtrlPkgName)) {
            result = setBundleResult(RESULT_CODE_ERROR, "EnterpriseKeyboardCtrl, resetSettings(), EnterpriseKeyboard was not installed.");
            return result;
        }

        Intent intent = new Intent();
        intent.setAction("drametix.service.keyboard.settingbyintent");
        // Targets the keyboard's settings activity explicitly, by package name and class name.
        intent.setComponent(new ComponentName("com.drametix.enterprisekeyboard",
                "com.drametix.enterprisekeyboard.service.SettingsByIntentActivity"));
        // Starting an activity from a context that is not an activity requires a new task; without
        // this flag startActivity throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("Request", "reset");

        // Returns as soon as the start call returns; the reset itself is never confirmed.
        mContext.startActivity(intent);

        return result;
    }

    /**
     * Returns true only when the package list from AppManagementCtrl contains
     * EnterprisekeyboardCtrlPkgName; a listing error or a null list means not installed.
     */
    private boolean CheckInstalledOrNot(String packageName) {
        AppManagementCtrl appManagementCtrl = new AppManagementCtrl(mContext);
        Bundle pkgList = appManagementCtrl.getAllPkgNameList();
        if (pkgList.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS) {
            ArrayList<String> alPkgNames = pkgList.getStringArrayList("PkgNameList");
            if (alPkgNames == null) {
                Log.i(TAG, "EnterpriseKeyboardCtrl, CheckInstalledOrNot(), appManagementCtrl.getAllPkgNameList(), alPkgNames is null");
                return false;
            }
            for (String pkgName : alPkgNames) {
                if (pkgName.equals(EnterprisekeyboardCtrlPkgName)) {
                    return true;
                }
            }
        } else {
            Log.i(TAG, "EnterpriseKeyboardCtrl, CheckInstalledOrNot(), appManagementCtrl.getAllPkgNameList(), result code is error");
        }

        return false;
    }

    /**
     *       Export settings of the Enterprise Keyboard to file at assign path. <br/><br/>
     *       @param filePath filepath for save Enterprise Keyboard Config. (ex:"/sdcard/Download/settings.conf")
     */
    public Bundle exportSettings(String filePath) {

        Log.i(TAG, "EnterpriseKeyboardCtrl, exortSetting(), filePath:" + filePath);

        if (TextUtils.isEmpty(filePath)) {
            return setBundleResult(RESULT_CODE_ERROR, "invalid parameters");
        }

        Bundle result = setBundleResult(RESULT_CODE_SUCCESS, "");

        if (!CheckInstalledOrNot(EnterprisekeyboardCtrlPkgName)) {
            result = setBundleResult(RESULT_CODE_ERROR, "EnterpriseKeyboardCtrl, exortSetting(), EnterpriseKeyboard was not installed.");
            return result;
        }

        FileCtrl fCtrl = FileCtrl.getInstance(mContext);

        // 將filePath轉換為正確路徑
        Bundle realPathBundle = fCtrl.pathConverter(filePath);
        // A converted path replaces the input. A failure whose message is NOT_EXIST ends the
        // export, while any other failure keeps the path as given.
        if (realPathBundle.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS) {
            filePath = realPathBundle.getString("REAL_PATH");
        }
        else if (realPathBundle.getString(BUNDLE_ERROR_MSG).equals("NOT_EXIST")) {
            result = setBundleResult(RESULT_CODE_ERROR, "EnterpriseKeyboardCtrl, exportSettings() failed: filepath not exist.");
            return result;
        }

        // Deleting the old config first means the polling loop can only detect a freshly written
        // file.
        if (fCtrl.exists(ConfigFilePath).getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS) {
            fCtrl.deleteFile(ConfigFilePath);
        }

        Intent intent = new Intent();
        intent.setAction("drametix.service.keyboard.settingbyintent");
        intent.setComponent(new ComponentName("com.drametix.enterprisekeyboard",
                "com.drametix.enterprisekeyboard.service.SettingsByIntentActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The export request names no path, so the file is looked for at ConfigFilePath.
        intent.putExtra("Request", "export");

        mContext.startActivity(intent);

        // Checks for the config file up to five times, 500 ms apart, about 2.5 s in total.
        int maxWaitTime = 5;

        for (int i = 1; i <= maxWaitTime; i++) {
            try {
                Thread.sleep(500);
            } catch (Exception e) {
            }
            if (fCtrl.exists(ConfigFilePath).getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS) {
                break;
            } else {

                if (i == maxWaitTime) {
                    result = (setBundleResult(RESULT_CODE_ERROR, "exportSettings fail, config file no generate."));
                    return result;
                }
            }
        }

        File file = new File(filePath);
        // A target that is an existing directory, or that ends in a slash, gets the file name
        // appended, so "/sdcard/Download" becomes "/sdcard/Download/settings.conf".
        if (file.exists() && file.isDirectory() || filePath.endsWith("/")) {
            filePath = filePath + "/settings.conf";
        }

        // When the target already is the config path, no copy is needed. Otherwise any existing
        // target is replaced by a copy of the config file, and a failed copy becomes an error
        // result.
        if (!ConfigFilePath.equals(filePath)) {
            if (fCtrl.exists(filePath).getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS) {
                fCtrl.deleteFile(filePath);
            }
            if (fCtrl.copyFile(ConfigFilePath, filePath).getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_ERROR) {
                result = (setBundleResult(RESULT_CODE_ERROR, "exportSettings fail, config file was generated, copy to assign path fail."));
            }

        }

        return result;
    }

    /**
     *  Import the 'Enterprise keyboards Config' settings file to the
     *  application.
     *  <br/><br/>
     *  @param filePath filepath of the 'Drametix EK Config' file to import. (ex:"/sdcard/Download/settings.conf")
     */

    public Bundle importSettings(String filePath) {
        Log.i(TAG, "EnterpriseKeyboardCtrl, importSettings(), filePath:" + filePath);

        if (TextUtils.isEmpty(filePath)) {
            return setBundleResult(RESULT_CODE_ERROR, "invalid parameters");
        }

        Bundle result = setBundleResult(RESULT_CODE_SUCCESS, "");

        if (!CheckInstalledOrNot(EnterprisekeyboardCtrlPkgName)) {
            result = setBundleResult(RESULT_CODE_ERROR, "EnterpriseKeyboardCtrl, importSettings(), EnterpriseKeyboard was not installed.");
            return result;
        }

        FileCtrl fCtrl = FileCtrl.getInstance(mContext);
        int rmsg;

        // 將filePath轉換為正確路徑
        Bundle realPathBundle = fCtrl.pathConverter(filePath);
        if (realPathBundle.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS) {
            filePath = realPathBundle.getString("REAL_PATH");
        }
        else if (realPathBundle.getString(BUNDLE_ERROR_MSG).equals("NOT_EXIST")) {
            result = setBundleResult(RESULT_CODE_ERROR, "EnterpriseKeyboardCtrl, importSettings() failed: filepath not exist.");
            return result;
        }

        File file = new File(filePath);
        // Same directory handling as export, so a folder argument means the settings.conf inside
        // it.
        if (file.exists() && file.isDirectory() || filePath.endsWith("/")) {
            filePath = filePath + "/settings.conf";
        }

        // Only an explicit error code from exists stops the import here.
        rmsg = fCtrl.exists(filePath).getInt(BUNDLE_ERROR_CODE);
        if (rmsg == RESULT_CODE_ERROR) {
            result = setBundleResult(RESULT_CODE_ERROR, "EnterpriseKeyboardCtrl, importSetting(), assign file path is not exist.");
            return result;
        }

        // The import request carries no path, so a file kept elsewhere is first copied over
        // ConfigFilePath, replacing the previous config; a failed copy stops before the request is
        // sent.
        if (!ConfigFilePath.equals(filePath)) {
            // 確認ConfigFilePath是否存在，存在則刪除
            if (fCtrl.exists(ConfigFilePath).getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS) {
                fCtrl.deleteFile(ConfigFilePath);
            }
            if (fCtrl.copyFile(filePath, ConfigFilePath).getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_ERROR) {
                result = setBundleResult(RESULT_CODE_ERROR, "EnterpriseKeyboardCtrl, importSetting(), asign file path copy to config path was fail.");
                return result;
            }
        }

        Intent intent = new Intent();
        intent.setAction("drametix.service.keyboard.settingbyintent");
        intent.setComponent(new ComponentName("com.drametix.enterprisekeyboard",
                "com.drametix.enterprisekeyboard.service.SettingsByIntentActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("Request", "import");

        // Returns success once the activity start is issued; the import outcome is not reported
        // back.
        mContext.startActivity(intent);

        return result;
    }
}
