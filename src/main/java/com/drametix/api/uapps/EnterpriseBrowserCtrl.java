/*
 * Drives a separately installed browser app through broadcast intents. Each public method first
 * checks that the browser package is installed, then builds a "setting.api.action" intent that
 * names a method and its arguments and addresses it to that package. If the installed browser's
 * version code is above 1010005, the method registers a temporary receiver for
 * "setting.api.action.result", sends the request and blocks the calling thread for up to ten
 * seconds; the reply bundle becomes the return value. Older browsers are sent the broadcast and no
 * reply is awaited. Locally built results hold errorCode 0 for success or 1 for error, with text
 * under errorMsg; export also polls for the written file.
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
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class EnterpriseBrowserCtrl {

    private final String TAG = "DrametixSDK";

    /**
     * Holds the application context taken in the constructor; because the field is static, every
     * instance shares the one most recently set.
     */
    private static Context mContext;

    /**
     * Keys and codes for the Bundles built by setBundleResult: errorCode holds 0 for success or 1
     * for error, and errorMsg holds the text.
     */
    private final String BUNDLE_ERROR_CODE = "errorCode";
    private final String BUNDLE_ERROR_MSG = "errorMsg";
    private final int RESULT_CODE_ERROR = 1;
    private final int RESULT_CODE_SUCCESS = 0;

    /**
     * Package that every request intent is addressed to and that the install check looks for.
     */
    private static String EnterpriseBrowserCtrlPkgName = "com.drametix.enterprisebrowser";

    private static ReentrantLock mLocker;

    private AppManagementCtrl mAppManagementCtrl;

    /**
     * Only a browser whose version code is strictly above this value gets the wait-for-reply path.
     */
    private static final int EBROWSER1105_VERSION_CODE = 1010005;

    /**
     * Keeps the application context rather than the caller's, and builds the AppManagementCtrl
     * used for version lookups.
     */
    public EnterpriseBrowserCtrl(Context context) {
        this.mContext = context.getApplicationContext();
        mAppManagementCtrl = new AppManagementCtrl(mContext);

        if (mLocker == null) {
            mLocker = new ReentrantLock();
        }
    }

    /**
     * Builds the two-key result Bundle returned for every outcome decided locally rather than by a
     * browser reply.
     */
    private Bundle setBundleResult(int resultCode, String resultMsg) {
        Bundle result = new Bundle();

        result.putInt(BUNDLE_ERROR_CODE, resultCode);
        result.putString(BUNDLE_ERROR_MSG, resultMsg);

        return result;
    }

    /**
     * Lists all package names through AppManagementCtrl and returns true only when one equals
     * EnterpriseBrowserCtrlPkgName; an error code from the listing or a null list both count as
     * not installed.
     */
    private boolean CheckInstalledOrNot(String packageName) {
        AppManagementCtrl appManagementCtrl = new AppManagementCtrl(mContext);
        Bundle pkgList = appManagementCtrl.getAllPkgNameList();
        if (pkgList.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS) {
            ArrayList<String> alPkgNames = pkgList.getStringArrayList("PkgNameList");
            if (alPkgNames == null) {
                Log.i(TAG, "EnterpriseBrowserCtrl, CheckInstalledOrNot(), appManagementCtrl.getAllPkgNameList(), alPkgNames is null");
                return false;
            }
            for (String pkgName : alPkgNames) {
                if (pkgName.equals(EnterpriseBrowserCtrlPkgName)) {
                    return true;
                }
            }
        } else {
            Log.i(TAG, "EnterpriseBrowserCtrl, CheckInstalledOrNot(), appManagementCtrl.getAllPkgNameList(), result code is error");
        }

        return false;
    }
    /**
     * Reset settings of the Enterprise Browser.
     */
    public Bundle resetSettings() {
        Log.i(TAG, "EnterpriseBrowserCtrl, resetSettings()");

        // Starts as success so that the older-browser path, which gets no reply, returns success
        // once the broadcast is sent.
        Bundle result = setBundleResult(RESULT_CODE_SUCCESS, "");


        // If the browser is not installed, the call ends with an error before any intent is built.
        if (!CheckInstalledOrNot(EnterpriseBrowserCtrlPkgName)) {
            result = setBundleResult(RESULT_CODE_ERROR, "EnterpriseBrowserCtrlPkgName, resetSettings(), EnterpriseBrowser was not installed.");
            return result;
        }

        Intent intent = new Intent();
        intent.setAction("setting.api.action");
        intent.putExtra("method", "resetSettings");
        intent.putExtra("pkgName", mContext.getPackageName());
        // Lets the broadcast reach the browser even when it is in the stopped state, that is,
        // never launched or force-stopped.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // Makes the broadcast explicit to the browser package, so only that package receives the
        // request.
        intent.setPackage(EnterpriseBrowserCtrlPkgName);

        // Newer browsers answer with a result broadcast, and the calling thread waits for it here,
        // so this call can block for up to ten seconds.
        if (isEBrowserVersionCodeMoreThan(EBROWSER1105_VERSION_CODE)) {
            // The Message serves only as a monitor and as a holder for the reply's extras, shared
            // between this thread and the receiver.
            Message msg = new Message();
            BroadcastReceiver mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle bundle = intent.getExtras();

                    // Stores the reply and wakes the waiting caller; because it must take the
                    // monitor first, this runs only after the caller has entered wait and released
                    // it.
                    synchronized (msg) {
                        msg.setData(bundle);
                        msg.notify();
                    }
                }
            };

            // From Android 14 on, a receiver registered at runtime must declare whether it is
            // exported; it has to be exported because the reply comes from another app.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                mContext.registerReceiver(mReceiver, new IntentFilter("setting.api.action.result"));
            } else {
                mContext.registerReceiver(mReceiver, new IntentFilter("setting.api.action.result"), Context.RECEIVER_EXPORTED);
            }

            // The broadcast is sent while the monitor is held, so a reply cannot be handed to msg
            // before wait starts and then be missed.
            synchronized (msg) {
                try {
                    mContext.sendBroadcast(intent);
                    // Returns either on notify from the receiver or after 10000 ms, whichever
                    // comes first.
                    msg.wait(10000);
                    // Message.getData creates an empty Bundle when no data was set, so a timeout
                    // yields a Bundle without errorCode.
                    result = msg.getData();

                    // The reply carries errorCode as a double; it is rewritten as an int so
                    // callers can read it with getInt, the same as local results. For example, 0.0
                    // becomes 0.
                    if(result.containsKey(BUNDLE_ERROR_CODE)) {
                        result.putInt(BUNDLE_ERROR_CODE, (int)result.getDouble(BUNDLE_ERROR_CODE));
                    } else {
                        result = setBundleResult(RESULT_CODE_ERROR, "EnterpriseBrowserCtrl, resetSettings(), no response from EnterpriseBrowser.");
                    }
                    // Removes the one-shot receiver once the reply has arrived or the wait has
                    // timed out.
                    mContext.unregisterReceiver(mReceiver);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    result = setBundleResult(RESULT_CODE_ERROR, "EnterpriseBrowserCtrl, resetSettings(), no response from EnterpriseBrowser.");
                }
            }
        } else {
            // Older browsers are sent the request with no reply expected, so result keeps its
            // initial success value.
            mContext.sendBroadcast(intent);
        }
        return result;
    }

    /**
     *       Export settings of the Enterprise Browser to file at assign path.
     *       <br/><br/>
     *
     *       @param filePath filepath for save Enterprise Browser Config. (ex:"/sdcard/Download/settings.conf")
     */
    public Bundle exportSettings(String filePath) {
        Log.i(TAG, "EnterpriseBrowserCtrl, exortSetting(), filePath:" + filePath);

        // Rejects a null or empty path before anything is sent.
        if (TextUtils.isEmpty(filePath)) {
            return setBundleResult(RESULT_CODE_ERROR, "invalid parameters");
        }

        Bundle result = setBundleResult(RESULT_CODE_SUCCESS, "");

        if (!CheckInstalledOrNot(EnterpriseBrowserCtrlPkgName)) {
            result = setBundleResult(RESULT_CODE_ERROR, "EnterpriseBrowserCtrl, exortSetting(), EnterpriseBrowser was not installed.");
            return result;
        }

        FileCtrl fCtrl = FileCtrl.getInstance(mContext);
        // Uses the real path when the converter succeeds; if it fails, the path is used as given.
        Bundle realPathBundle = fCtrl.pathConverter(filePath);
        if (realPathBundle.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS) {
            filePath = realPathBundle.getString("REAL_PATH");
        }

        // Deletes any existing file first, so the polling loop below can only find a file written
        // by this export.
        if (fCtrl.exists(filePath).getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS) {
            fCtrl.deleteFile(filePath);
        }

        Intent intent = new Intent();
        intent.setAction("setting.api.action");
        intent.putExtra("method", "exportSettings");
        // The browser is told the target path directly, and the file check below looks at the same
        // path.
        intent.putExtra("FilePath", filePath);
        intent.putExtra("pkgName", mContext.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setPackage(EnterpriseBrowserCtrlPkgName);

        // Same request-and-reply pattern as resetSettings; the reply result is still subject to
        // the file check that follows.
        if (isEBrowserVersionCodeMoreThan(EBROWSER1105_VERSION_CODE)) {
            Message msg = new Message();
            BroadcastReceiver mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle bundle = intent.getExtras();

                    synchronized (msg) {
                        msg.setData(bundle);
                        msg.notify();
                    }
                }
            };

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                mContext.registerReceiver(mReceiver, new IntentFilter("setting.api.action.result"));
            } else {
                mContext.registerReceiver(mReceiver, new IntentFilter("setting.api.action.result"), Context.RECEIVER_EXPORTED);
            }

            synchronized (msg) {
                try {
                    mContext.sendBroadcast(intent);
                    msg.wait(10000);
                    result = msg.getData();

                    if(result.containsKey(BUNDLE_ERROR_CODE)) {
                        result.putInt(BUNDLE_ERROR_CODE, (int)result.getDouble(BUNDLE_ERROR_CODE));
                    } else {
                        result = setBundleResult(RESULT_CODE_ERROR, "EnterpriseBrowserCtrl, exportSettings(), no response from EnterpriseBrowser.");
                    }

                    mContext.unregisterReceiver(mReceiver);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    result = setBundleResult(RESULT_CODE_ERROR, "EnterpriseBrowserCtrl, exportSettings(), no response from EnterpriseBrowser.");
                }
            }
        } else {
            mContext.sendBroadcast(intent);
        }

        // Polls up to five times at 500 ms intervals, about 2.5 s in all, for the exported file;
        // this runs on both version paths, after any reply wait.
        int maxWaitTime = 5;

        for (int i = 1; i <= maxWaitTime; i++) {
            try {
                Thread.sleep(500);
            } catch (Exception e) {
            }
            if (fCtrl.exists(filePath).getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS) {
                break;
            } else {
                // If the file is still missing after the fifth check, an error replaces whatever
                // result the broadcast produced.
                if (i == maxWaitTime) {
                    return setBundleResult(RESULT_CODE_ERROR, "exportSettings fail, config file no generate.");
                }
            }
        }
        // Reaching here means the file exists, so the reply result is returned, or the initial
        // success for older browsers.
        return result;
    }

    /**
     *  Import the 'Enterprise Browsers Config' settings file to the application.
     *  <br/><br/>
     *  @param filePath filepath of the 'Drametix EB Config' file to import. (ex:"/sdcard/Download/settings.conf")
     */
    public Bundle importSettings(String filePath) {
        Log.i(TAG, "EnterpriseBrowserCtrl, importSettings(), filePath:" + filePath);

        if (TextUtils.isEmpty(filePath)) {
            return setBundleResult(RESULT_CODE_ERROR, "invalid parameters");
        }

        Bundle result = setBundleResult(RESULT_CODE_SUCCESS, "");

        if (!CheckInstalledOrNot(EnterpriseBrowserCtrlPkgName)) {
            result = setBundleResult(RESULT_CODE_ERROR, "EnterpriseBrowserCtrl, importSettings(), EnterpriseBrowser was not installed.");
            return result;
        }

        FileCtrl fCtrl = FileCtrl.getInstance(mContext);

        Bundle realPathBundle = fCtrl.pathConverter(filePath);
        if (realPathBundle.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS) {
            filePath = realPathBundle.getString("REAL_PATH");
        }
        // The file must exist locally before the browser is asked to read it; errorCode 0 from
        // exists means the file is present.
        int rmsg = fCtrl.exists(filePath).getInt(BUNDLE_ERROR_CODE);
        if (rmsg != RESULT_CODE_SUCCESS) {
            result = setBundleResult(RESULT_CODE_ERROR, "EnterpriseBrowserCtrl, importSettings() failed: filepath not exist.");
            return result;
        }

        Intent intent = new Intent();
        intent.setAction("setting.api.action");
        intent.putExtra("method", "importSettings");
        intent.putExtra("FilePath", filePath);
        intent.putExtra("pkgName", mContext.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setPackage(EnterpriseBrowserCtrlPkgName);

        // Same request-and-reply pattern as resetSettings; the browser receives the converted path
        // in FilePath.
        if (isEBrowserVersionCodeMoreThan(EBROWSER1105_VERSION_CODE)) {
            Message msg = new Message();
            BroadcastReceiver mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle bundle = intent.getExtras();

                    synchronized (msg) {
                        msg.setData(bundle);
                        msg.notify();
                    }
                }
            };

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                mContext.registerReceiver(mReceiver, new IntentFilter("setting.api.action.result"));
            } else {
                mContext.registerReceiver(mReceiver, new IntentFilter("setting.api.action.result"), Context.RECEIVER_EXPORTED);
            }

            synchronized (msg) {
                try {
                    mContext.sendBroadcast(intent);
                    msg.wait(10000);
                    result = msg.getData();

                    if(result.containsKey(BUNDLE_ERROR_CODE)) {
                        result.putInt(BUNDLE_ERROR_CODE, (int)result.getDouble(BUNDLE_ERROR_CODE));
                    } else {
                        result = setBundleResult(RESULT_CODE_ERROR, "EnterpriseBrowserCtrl, importSettings(), no response from EnterpriseBrowser.");
                    }

                    mContext.unregisterReceiver(mReceiver);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    result = setBundleResult(RESULT_CODE_ERROR, "EnterpriseBrowserCtrl, importSettings(), no response from EnterpriseBrowser.");
                }
            }
        } else {
            mContext.sendBroadcast(intent);
        }
        return result;
    }

    /**
     *  StartURL setting of the Enterprise Browser.  <br/><br/>
     *  @param keySetString setting String of the 'StartURL'. (ex:"StartURL=http://www.google.com")
     */
    public Bundle startURLSettings(String keySetString) {
        Log.i(TAG, "EnterpriseBrowserCtrl, startURLSettings(), keySetString:" + keySetString);

        if (TextUtils.isEmpty(keySetString)) {
            return setBundleResult(RESULT_CODE_ERROR, "invalid parameters");
        }

        Bundle result = setBundleResult(RESULT_CODE_SUCCESS, "");

        if (!CheckInstalledOrNot(EnterpriseBrowserCtrlPkgName)) {
            result = setBundleResult(RESULT_CODE_ERROR, "EnterpriseBrowserCtrl, startURLSettings(), EnterpriseBrowser was not installed.");
            return result;
        }
        Intent intent = new Intent();
        intent.setAction("setting.api.action");
        intent.putExtra("method", "startURLSettings");
        intent.putExtra("keySetString", keySetString.replaceAll("\\s",""));
        intent.putExtra("pkgName", mContext.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setPackage(EnterpriseBrowserCtrlPkgName);

        // Same request-and-reply pattern as resetSettings, including the no-response error on
        // timeout.
        if (isEBrowserVersionCodeMoreThan(EBROWSER1105_VERSION_CODE)) {
            Message msg = new Message();
            BroadcastReceiver mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle bundle = intent.getExtras();

                    synchronized (msg) {
                        msg.setData(bundle);
                        msg.notify();
                    }
                }
            };

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                mContext.registerReceiver(mReceiver, new IntentFilter("setting.api.action.result"));
            } else {
                mContext.registerReceiver(mReceiver, new IntentFilter("setting.api.action.result"), Context.RECEIVER_EXPORTED);
            }

            synchronized (msg) {
                try {
                    mContext.sendBroadcast(intent);
                    msg.wait(10000);
                    result = msg.getData();

                    if(result.containsKey(BUNDLE_ERROR_CODE)) {
                        result.putInt(BUNDLE_ERROR_CODE, (int)result.getDouble(BUNDLE_ERROR_CODE));
                    } else {
                        result = setBundleResult(RESULT_CODE_ERROR, "EnterpriseBrowserCtrl, startURLSettings(), no response from EnterpriseBrowser.");
                    }

                    mContext.unregisterReceiver(mReceiver);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    result = setBundleResult(RESULT_CODE_ERROR, "EnterpriseBrowserCtrl, startURLSettings(), no response from EnterpriseBrowser.");
                }
            }
        } else {
            mContext.sendBroadcast(intent);
        }
        return result;
    }

    /**
     *  License Activate settings of the Enterprise Browser. <br/><br/>
     *  @param keyID   license key id.
     *              <br/>------<br/>
     *  @param enable  enable can be set true/false.
     */
    public Bundle licenseActivate(String keyID, boolean enable) {
        Log.i(TAG, "EnterpriseBrowserCtrl, licenseActivate(), keyid:" + keyID + ", enable:" + enable);

        if (TextUtils.isEmpty(keyID)) {
            return setBundleResult(RESULT_CODE_ERROR, "invalid parameters");
        }

        Bundle result = setBundleResult(RESULT_CODE_SUCCESS, "");

        if (!CheckInstalledOrNot(EnterpriseBrowserCtrlPkgName)) {
            result = setBundleResult(RESULT_CODE_ERROR, "EnterpriseBrowserCtrl, licenseActivate(), EnterpriseBrowser was not installed.");
            return result;
        }
        Intent intent = new Intent();
        intent.setAction("setting.api.action");
        intent.putExtra("method", "licenseActivateSettings");
        // Packs both arguments into one string; for example, keyID "A1" with enable true gives
        // "id:A1,enable:true".
        intent.putExtra("keySetString", "id:" + keyID + ",enable:" + enable);
        intent.putExtra("pkgName", mContext.getPackageName());
        intent.setFlags(32);
        intent.setPackage(EnterpriseBrowserCtrlPkgName);

        if (isEBrowserVersionCodeMoreThan(EBROWSER1105_VERSION_CODE)) {
            Message msg = new Message();
            BroadcastReceiver mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle bundle = intent.getExtras();

                    synchronized (msg) {
                        msg.setData(bundle);
                        msg.notify();
                    }
                }
            };

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                mContext.registerReceiver(mReceiver, new IntentFilter("setting.api.action.result"));
            } else {
                mContext.registerReceiver(mReceiver, new IntentFilter("setting.api.action.result"), Context.RECEIVER_EXPORTED);
            }

            synchronized (msg) {
                try {
                    mContext.sendBroadcast(intent);
                    msg.wait(10000);
                    // No fallback replaces a result without a reply here: a timeout returns the
                    // empty Bundle from getData, and an interrupt leaves the initial success
                    // Bundle.
                    result = msg.getData();

                    if(result.containsKey(BUNDLE_ERROR_CODE)) {
                        result.putInt(BUNDLE_ERROR_CODE, (int)result.getDouble(BUNDLE_ERROR_CODE));
                    }

                    mContext.unregisterReceiver(mReceiver);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            mContext.sendBroadcast(intent);
        }
        return result;
    }

    /**
     * Reads the browser's AppVersionCode string through AppManagementCtrl and compares it
     * strictly, so 1010006 gives true and 1010005 gives false. Any exception, such as missing app
     * info or a non-numeric code, is logged and gives false, which selects the send-only path.
     */
    private boolean isEBrowserVersionCodeMoreThan(int versionCode) {
        boolean bMoreVersion = false;

        int eBVersionCode;
        try {
            Bundle bundle = mAppManagementCtrl.getAppInfoByPkgName(EnterpriseBrowserCtrlPkgName).getBundle("AppInfo");
            eBVersionCode = Integer.parseInt(bundle.getString("AppVersionCode"));

            return eBVersionCode > versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }


        return bMoreVersion;
    }

    /**
     * Debug helper that logs the intent's action, data and type, each category, and each extra key
     * with its value.
     */
    private void printIntentContents(Intent intent) {
        if (intent == null) {
            Log.d(TAG, "Intent is null");
            return;
        }

        Log.d(TAG, "=== Intent Details ===");

        // 打印 Action
        Log.d(TAG, "Action: " + intent.getAction());

        // 打印 Data
        Log.d(TAG, "Data: " + intent.getDataString());

        // 打印 Type
        Log.d(TAG, "Type: " + intent.getType());

        // 打印 Categories
        Set<String> categories = intent.getCategories();
        if (categories != null) {
            for (String category : categories) {
                Log.d(TAG, "Category: " + category);
            }
        }

        // 打印 Extras
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                Log.d(TAG, "Extra[" + key + "] = " + value);
            }
        } else {
            Log.d(TAG, "No extras in intent");
        }

        Log.d(TAG, "=== End of Intent ===");
    }
}
