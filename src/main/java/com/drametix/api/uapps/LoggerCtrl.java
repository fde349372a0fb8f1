/*
 * A singleton that forwards requests to start and stop logging and to import, export and reset
 * settings to a logger app's bound AIDL service, and returns each outcome as a Bundle with
 * errorCode and errorMsg. getInstance builds one instance, which creates the ServiceHandler with a
 * connection callback that stores the ILoggerAPI stub. Every public call goes through
 * invokeLoggerServiceAPI, which binds (refused on the main thread), takes a ticket, calls the stub
 * and releases the ticket. For import or export with a file name other than LoggerSetting.txt, the
 * file is staged through LoggerSetting.txt in the same folder. Any existing one is first backed up
 * to a .tx0 copy and restored afterwards.
 */
package com.drametix.api.uapps;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.drametix.api.file.FileCtrl;
import com.drametix.api.util.ServiceHandler;
import com.drametix.logger.ILoggerAPI;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 *
 * <p>
 * This class providers ability for Logger service to import, export and reset
 * setting
 * information as well as starting and stopping logging files down to local
 * storage or SD card.
 */
public class LoggerCtrl {

    private final String TAG = "DrametixSDK";

    /**
     * The key of error code
     */
    private final String BUNDLE_ERROR_CODE = "errorCode";

    /**
     * The key of result message
     */
    private final String BUNDLE_ERROR_MSG = "errorMsg";

    /**
     * The value indicated function fail
     */
    private final int RESULT_CODE_ERROR = 1;

    /**
     * The value indicated function success
     */
    private final int RESULT_CODE_SUCCESS = 0;

    private static final String LOGGER_PACKAGE_NAME = "com.drametix.logger";
    private static final String LOGGER_SERVICE_CLASS_NAME = "com.drametix.logger.LoggerAPIAIDLService";
    private final Context mContext;
    /**
     * Static, so it is shared by the whole process. The constructor replaces it each time it runs,
     * which getInstance limits to once.
     */
    private static ServiceHandler mServiceHandler = null;
    private ComponentName componentName;
    private static LoggerCtrl mInstance = null;

    private static final String CONFIG_FILE = "/LoggerSetting.txt";

    /**
     * Only the connect callback assigns this. invokeLoggerServiceAPI treats null as no usable
     * service after binding.
     */
    private ILoggerAPI mLoggerAPIAidl;

    /**
     * -1 means not yet checked, 0 means the package is missing and 1 means it was found. Being
     * static, the package scan runs at most once per process.
     */
    private static int mServiceChecked = -1;

    /**
     * These hold the last service result only during a call; ResetReceiveData sets them back to -1
     * and null before every return that follows binding.
     */
    private int mErrorCode = -1;
    private String mErrorMsg = null;

    private LoggerCtrl(Context context) {
        mContext = context.getApplicationContext();
        if (mServiceHandler == null) {
            componentName = new ComponentName(LOGGER_PACKAGE_NAME, LOGGER_SERVICE_CLASS_NAME);
        }
        // The callback passed here is what fills mLoggerAPIAidl once the service connects.
        mServiceHandler = new ServiceHandler(mContext, componentName, createServiceConnectionCallback());
        // The check's outcome is only logged and stored in mServiceChecked; construction goes on
        // either way.
        if (mServiceChecked == -1) {
            checkServiceIsInstalled();
        }
    }

    /**
     * This is a singleton instance
     *
     * @param context - The application context from java API
     * @return application singleton intance
     */
    public static LoggerCtrl getInstance(Context context) {
        // Locking on the class makes concurrent first calls create one instance. The context given
        // on later calls is ignored.
        synchronized (LoggerCtrl.class) {
            if (mInstance == null) {
                mInstance = new LoggerCtrl(context);
            }
            return mInstance;
        }
    }

    /* Local functions */

    /**
     * Check if the LOGGER_PACKAGE_NAME has been installed on device.
     */
    private void checkServiceIsInstalled() {
        if (mServiceChecked != -1)
            return;
        // Flag 0 requests no extra metadata; only an exact package-name match counts.
        List<ApplicationInfo> infos = mContext.getPackageManager().getInstalledApplications(0);
        boolean flag = false;
        for (ApplicationInfo info : infos) {
            if (info.packageName.equals(LOGGER_PACKAGE_NAME)) {
                flag = true;
                break;
            }
        }

        if (flag) {
            LogI("LoggerCtrl, package %s is found.", LOGGER_PACKAGE_NAME);
            mServiceChecked = 1;
        } else {
            LogE("LoggerCtrl, package %s is not found.", LOGGER_PACKAGE_NAME);
            mServiceChecked = 0;
        }
    }

    /**
     * Check if service connection process is running in async thread.
     */
    private void ensureNotOnMainThread(Context context) throws IllegalStateException {
        Looper looper = Looper.myLooper();
        // A thread with no looper gets null here and passes; only a caller on the context's main
        // looper is rejected.
        if (looper != null && looper == context.getMainLooper()) {
            throw new IllegalStateException(
                    "calling this from your main thread can lead to deadlock");
        }
    }

    /**
     * Bind the logger service
     */
    private boolean tryToBindService() {
        // The exception is turned into false, so a main-thread caller gets a "cannot bind" error
        // Bundle instead of a thrown exception.
        try {
            ensureNotOnMainThread(mContext);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            return false;
        }
        return mServiceHandler.bindService();
    }

    /**
     * Create callback
     */
    private ServiceHandler.ServiceConnectionCallback createServiceConnectionCallback() {
        return new ServiceHandler.ServiceConnectionCallback() {

            @Override
            public void onBindingDied(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogI("LoggerCtrl, Service %s is connected", name.getShortClassName());
                // asInterface wraps the raw binder in the ILoggerAPI proxy that the switch in
                // invokeLoggerServiceAPI calls.
                mLoggerAPIAidl = ILoggerAPI.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogI("LoggerCtrl, Service %s is disconnected", name.getShortClassName());
            }
        };
    }

    /* Public functions */

    /**
     * Starting logging file down of what is being reported within the logger
     * configuration
     * setup.
     */
    public Bundle startLogging() {
        // Passing a null path skips all path handling and file staging.
        return invokeLoggerServiceAPI("StartLogging", null);
    }

    /**
     * Stop file down of logging. The tool will cease logging when this function
     * is called.
     */
    public Bundle stopLogging() {
        return invokeLoggerServiceAPI("StopLogging", null);
    }

    /**
     * Import me data base file from SD card and apply to the system settings for
     * logging.
     *
     * @param filePath settings file path (absolute path)
     */
    public Bundle importSettings(String filePath) {
        // On success the converted REAL_PATH replaces the argument. Only a NOT_EXIST failure stops
        // early; any other failure keeps the caller's path unchanged.
        Bundle pathResult = FileCtrl.getInstance(mContext).pathConverter(filePath);
        if (pathResult.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS)
            filePath = pathResult.getString("REAL_PATH");
        else {
            if (pathResult.getString(BUNDLE_ERROR_MSG).equals("NOT_EXIST")) {
                String E_msg =
                        (new StringBuilder()).append("LoggerCtrl, importSettings() failed: ").append("filepath not exist.").toString();
                return setBundleResult(RESULT_CODE_ERROR, E_msg);
            }
        }
        return invokeLoggerServiceAPI("ImportSettings", filePath);
    }

    /**
     * Export me data base file to the SD card.<br>
     *
     * @param filePath settings file path (absolute path)
     */
    public Bundle exportSettings(String filePath) {
        // Same path handling as importSettings, so a path the converter reports as NOT_EXIST also
        // stops an export.
        Bundle pathResult = FileCtrl.getInstance(mContext).pathConverter(filePath);
        if (pathResult.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS)
            filePath = pathResult.getString("REAL_PATH");
        else {
            if (pathResult.getString(BUNDLE_ERROR_MSG).equals("NOT_EXIST")) {
                String E_msg =
                        (new StringBuilder()).append("LoggerCtrl, exportSettings() failed: ").append("filepath not exist.").toString();
                return setBundleResult(RESULT_CODE_ERROR, E_msg);
            }
        }
        return invokeLoggerServiceAPI("ExportSettings", filePath);
    }

    /**
     * Remove current logger settings and default the logger.
     */
    public Bundle resetSettings() {
        return invokeLoggerServiceAPI("ResetSettings", null);
    }

    /* Utility functions */
    private Bundle setBundleResult(int errorCode, String errorMsg) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_ERROR_CODE, errorCode);
        bundle.putString(BUNDLE_ERROR_MSG, errorMsg);
        return bundle;
    }

    /**
     * Overwrites both keys on an existing Bundle instead of allocating a new one.
     */
    private Bundle setBundleResult(Bundle bundle, int errorCode, String errorMsg) {
        bundle.putInt(BUNDLE_ERROR_CODE, errorCode);
        bundle.putString(BUNDLE_ERROR_MSG, errorMsg);
        return bundle;
    }

    /**
     * Drives each service call: it validates and splits the path, binds, backs up and stages the
     * config file, calls the stub and maps the result. Every return after the ticket is taken
     * releases it and clears the stored result.
     */
    private Bundle invokeLoggerServiceAPI(String functionName, String filePath) {
        final StringBuilder msg = new StringBuilder(String.format("LoggerCtrl, %s ", functionName));
        String folder = "";
        String fileName = "";
        String configFilePath = "";

        // Only the two settings calls parse a path; for the others folder and fileName stay empty
        // and filePath stays null.
        if (functionName.equals("ImportSettings") || functionName.equals("ExportSettings")) {
            if (TextUtils.isEmpty(filePath)) {
                msg.append("failed: filePath cannot be empty.");
                return setBundleResult(RESULT_CODE_ERROR, msg.toString());
            }
            File file = new File(filePath);
            // A directory gets the config name appended. For example, an existing directory
            // "/sdcard/logs" becomes "/sdcard/logs/LoggerSetting.txt", which then needs no
            // staging.
            if ((file.exists() && file.isDirectory()) || filePath.endsWith("/")) {
                filePath = filePath + CONFIG_FILE;
            }
            try {
                // With no '/', lastIndexOf returns -1 and substring(0, -1) throws, so a bare name
                // such as "a.txt" is rejected as invalid.
                folder = filePath.substring(0, filePath.lastIndexOf('/'));
                fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
            } catch (StringIndexOutOfBoundsException e) {
                msg.append("failed: invalid file path.");
                return setBundleResult(RESULT_CODE_ERROR, msg.toString());
            }
            // The config path is always LoggerSetting.txt beside the user file. For example,
            // "/sdcard/my.cfg" gives folder "/sdcard", fileName "my.cfg" and config
            // "/sdcard/LoggerSetting.txt".
            configFilePath = folder + CONFIG_FILE;
            LogI("%sfolder=[%s]; fileName=[%s]; configFilePath=[%s]", msg, folder, fileName,
                    configFilePath);
        }

        // A user file other than the config file is staged through the config path
        boolean bCopyConfig =
                filePath != null &&
                        !fileName.equalsIgnoreCase(CONFIG_FILE.substring(1));

        // Set only after a successful backup; it decides whether the .tx0 copy is restored before
        // returning.
        boolean bConfigBackedUp = false;
        // Starts as an error carrying the "LoggerCtrl, <name> " prefix; the later branches replace
        // it.
        Bundle result = setBundleResult(RESULT_CODE_ERROR, msg.toString());
        if (!tryToBindService()) {
            msg.append("failed: cannot bind LoggerAPIAIDLService");
            return setBundleResult(result, RESULT_CODE_ERROR, msg.toString());
        }
        // The ticket is released on each of the three return paths below.
        long ticket = mServiceHandler.getTicket();

        Bundle tempResultBundle = null;
        // Null if no connection callback has stored a stub yet.
        if (mLoggerAPIAidl != null) {
            if (bCopyConfig) {
                // A config file already in the target folder will be overwritten or deleted below,
                // so it is backed up first. If the backup fails, the call stops here.
                Bundle pathResult = FileCtrl.getInstance(mContext).exists(configFilePath);
                if (pathResult.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS) {
                    // preExportCopy returns null on success and an error Bundle on failure.
                    if (preExportCopy(configFilePath) != null) {
                        mServiceHandler.releaseTicket(ticket);
                        ResetReceiveData();
                        msg.append("failed: cannot back up existing config file.");
                        return setBundleResult(RESULT_CODE_ERROR, msg.toString());
                    }
                    bConfigBackedUp = true;
                }
            }

            try {
                switch (functionName) {
                    case "StartLogging":
                        tempResultBundle = mLoggerAPIAidl.startLogging();
                        break;
                    case "StopLogging":
                        tempResultBundle = mLoggerAPIAidl.stopLogging();
                        break;
                    case "ImportSettings":
                        if (bCopyConfig) {
                            // Copies the user file onto the config path; null means success.
                            Bundle preResultBundle = preImporting(filePath, configFilePath);
                            // On a failed copy, any partial config is removed and the backup
                            // restored before preImporting's own error Bundle is returned.
                            if (preResultBundle != null
                                    && preResultBundle.getInt(BUNDLE_ERROR_CODE) != RESULT_CODE_SUCCESS) {
                                mServiceHandler.releaseTicket(ticket);
                                deleteFile(configFilePath);
                                ResetReceiveData();
                                if (bConfigBackedUp)
                                    postExportCopy(configFilePath);

                                return preResultBundle;
                            }
                        }

                        // The stub receives only the folder. The staged copy is deleted
                        // afterwards, and the restore at the end puts any earlier config back.
                        tempResultBundle = mLoggerAPIAidl.importSettings(folder);
                        if (bCopyConfig) {
                            deleteFile(configFilePath);
                        }
                        break;

                    case "ExportSettings":
                        // Both the config path and the target are removed first, so
                        // postExporting's existence poll can only see a file produced by this
                        // export. When no staging is needed, filePath is the config path itself.
                        if (bCopyConfig) {
                            deleteFile(configFilePath);
                        }
                        deleteFile(filePath);

                        tempResultBundle = mLoggerAPIAidl.exportSettings(folder);
                        break;
                    case "ResetSettings":
                        tempResultBundle = mLoggerAPIAidl.resetSettings();
                        break;
                    default:
                        break;
                }
                if (tempResultBundle != null) {
                    // Copied into fields only for this call; cleared again at the end.
                    mErrorCode = tempResultBundle.getInt(BUNDLE_ERROR_CODE);
                    mErrorMsg = tempResultBundle.getString(BUNDLE_ERROR_MSG);
                    if (mErrorCode == RESULT_CODE_SUCCESS) {
                        msg.append("success");
                        result = setBundleResult(RESULT_CODE_SUCCESS, msg.toString());
                        if (functionName.equals("ExportSettings")) {
                            if (bCopyConfig) {
                                // Waits for the generated config and copies it to the user's path;
                                // its error, if any, replaces the success result.
                                Bundle postResultBundle = postExporting(configFilePath, filePath);
                                if (postResultBundle != null
                                        && postResultBundle.getInt(BUNDLE_ERROR_CODE) != RESULT_CODE_SUCCESS)
                                    result = postResultBundle;
                            }
                        }
                    } else
                        result = setBundleResult(RESULT_CODE_ERROR, msg.append("fail, message:").append(mErrorMsg).toString());
                } else
                    result = setBundleResult(RESULT_CODE_ERROR, msg.append("has null result").toString());
            } catch (RemoteException e) {
                e.printStackTrace();
                result = setBundleResult(RESULT_CODE_ERROR, msg.append("RemoteException: ").append(e.getMessage()).toString());
            }
        } else {
            // This message lacks the "LoggerCtrl, <name> " prefix used by the other outcomes.
            result = setBundleResult(RESULT_CODE_ERROR, "ILoggerAPI is null");
        }
        // The backup is also restored after a RemoteException or a service error, since those
        // branches fall through to here.
        if (bConfigBackedUp)
            postExportCopy(configFilePath);
        mServiceHandler.releaseTicket(ticket);
        ResetReceiveData();
        return result;
    }

    private Bundle preExportCopy(String configFilePath) {
        FileCtrl pdaFile = FileCtrl.getInstance(mContext);
        Bundle funcResult;
        // For example, "/sdcard/LoggerSetting.txt" is backed up as "/sdcard/LoggerSetting.tx0".
        String tmpFileName = configFilePath.replace(".txt", ".tx0");
        // A leftover temp file from an earlier call is removed before the fresh copy.
        pdaFile.deleteFile(tmpFileName);
        funcResult = pdaFile.copyFile(configFilePath, tmpFileName);
        if (funcResult.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_ERROR) {
            return setBundleResult(RESULT_CODE_ERROR, "importSettings fail, assigned file path copy to config path fail.");
        }
        return null;
    }

    private Bundle postExportCopy(String configFilePath) {
        FileCtrl pdaFile = FileCtrl.getInstance(mContext);
        Bundle funcResult;
        String tmpFileName = configFilePath.replace(".txt", ".tx0");
        // The temp file is deleted after the copy back, whether or not the copy succeeded.
        funcResult = pdaFile.copyFile(tmpFileName, configFilePath);
        pdaFile.deleteFile(tmpFileName);
        if (funcResult.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_ERROR) {
            return setBundleResult(RESULT_CODE_ERROR, "importSettings fail, assigned file path copy to config path fail.");
        }
        return null;
    }

    private Bundle preImporting(String filePath, String configFilePath) {
        FileCtrl pdaFile = FileCtrl.getInstance(mContext);
        Bundle funcResult;
        // Overwrites the config path with the user's file.
        funcResult = pdaFile.copyFile(filePath, configFilePath);
        if (funcResult.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_ERROR) {
            return setBundleResult(RESULT_CODE_ERROR, "importSettings fail, assigned file path copy to config path fail.");
        }
        return null;
    }

    private Bundle postExporting(String configFilePath, String filePath) {
        FileCtrl pdaFile = FileCtrl.getInstance(mContext);
        Bundle funcResult;
        // Checks up to 5 times, sleeping 500 ms before each check, so it waits about 2.5 seconds
        // at most; an interrupted sleep is ignored.
        int maxAttempt = 5;
        for (int i = 1; i <= maxAttempt; i++) {
            try {
                Thread.sleep(500);
            } catch (Exception e) {
            }
            funcResult = pdaFile.exists(configFilePath);
            if (funcResult.getInt(BUNDLE_ERROR_CODE) != RESULT_CODE_SUCCESS) {
                if (i == maxAttempt) {
                    return setBundleResult(RESULT_CODE_ERROR, "exportSettings fail, config file not generated.");
                }
                continue;
            }
            break;
        }
        Bundle tempResult = null;
        // The generated config is deleted after the copy whatever the copy's outcome, so only the
        // user's path keeps the export.
        funcResult = pdaFile.copyFile(configFilePath, filePath);
        if (funcResult.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_ERROR) {
            tempResult = setBundleResult(RESULT_CODE_ERROR, "exportSettings fail, config file was generated, rename fail.");
        }
        deleteFile(configFilePath);
        return tempResult;
    }

    private void deleteFile(String configFilePath) {
        FileCtrl pdaFile = FileCtrl.getInstance(mContext);
        // Checks that the file exists before deleting, so deleting a missing file is a no-op.
        Bundle funcResult = pdaFile.exists(configFilePath);
        if (funcResult.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS) {
            pdaFile.deleteFile(configFilePath);
        }
    }

    private void ResetReceiveData() {
        mErrorCode = -1;
        mErrorMsg = null;
    }

    /* LOG */

    private void LogI(String format, Object... args) {
        // Locale.ENGLISH keeps the formatted log text the same whatever the device locale.
        String msg = String.format(Locale.ENGLISH, format, args);
        Log.i(TAG, msg);
    }

    private void LogE(String format, Object... args) {
        String msg = String.format(Locale.ENGLISH, format, args);
        Log.e(TAG, msg);
    }

}
