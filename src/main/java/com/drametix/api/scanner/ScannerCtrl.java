/*
 * Imports, exports and resets scanner settings and profiles by calling a separately installed
 * device manager service over AIDL, or by sending broadcasts to a scan service package. Each
 * public operation checks its path, converts it with FileCtrl.pathConverter, tries to bind from a
 * background thread, and takes a ticket from the shared ServiceHandler. It then calls the bound
 * proxy or sends a broadcast, and releases the ticket before returning. The context, handler,
 * proxy and check flag are static, so every instance in the process shares them. Results come back
 * as a Bundle holding errorCode (0 success, 1 error) and errorMsg.
 */
package com.drametix.api.scanner;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.drametix.api.file.FileCtrl;
import com.drametix.api.machine.Machine;
import com.drametix.api.util.ServiceHandler;
import com.drametix.dmservice.IScannerCtrlAidl;

import java.util.List;

/**
 * Use this class to communicate with Device Manager service.
 */
public class ScannerCtrl {

    private static final String PKG_API_SERVICE = "com.drametix.dmservice";
    private static final String ACTION_BIND_SERVICE = "com.drametix.dmservice.action.scanner";
    /**
     * Binder proxy shared by all instances; the connection callbacks set and clear it, and each
     * AIDL operation reads it after trying to bind, reporting "ScannerCtrlAidl is null." when it
     * is unset.
     */
    private static IScannerCtrlAidl ScannerCtrlAidl = null;

    /**
     * Folders where the scan service writes its exported profiles; exportUSSProfile picks one by
     * the android10 field. Both end in a slash so a file name can be appended directly.
     */
    private static final String A10_SYS_PROFILE_FOLDER_PATH = "/sdcard/Android/data/com.drametix.scanservice/files/profile/";
    private static final String A11_A12_SYS_PROFILE_FOLDER_PATH = "/sdcard/USSExport/Profile/";

    //<editor-fold desc="ScanService Constants">
    private static final String SCANSERVICE_PACKAGENAME = "com.drametix.scanservice";
    private static final String ACTION_IMPORT_PROFILE = SCANSERVICE_PACKAGENAME + ".action.IMPORT_PROFILE";
    private static final String ACTION_FACTORY_RESET_PROFILE = SCANSERVICE_PACKAGENAME + ".action.FACTORY_RESET";
    private static final String ACTION_EXPORT_ALL_PROFILE = SCANSERVICE_PACKAGENAME + ".action.EXPORT_ALL_PROFILES";
    /**
     * Extra key under which the import broadcast carries the converted profile path.
     */
    private static final String EXTRA_PTAH = SCANSERVICE_PACKAGENAME + ".extra.PATH";
    //</editor-fold>

    private static ServiceHandler mServiceHandler;
    /**
     * Each constructor overwrites this shared value, and the static copyFolder reads it, so the
     * most recently given application context is the one in use.
     */
    private static Context mContext;


    private static final String TAG = "DrametixSDK";
    /**
     * Keys of every result Bundle; the same keys are read from replies returned by the AIDL
     * service.
     */
    public final static String BUNDLE_ERROR_CODE = "errorCode";
    public final static String BUNDLE_ERROR_MSG = "errorMsg";

    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_ERROR = 1;

    /**
     * Three states: -1 not yet checked, 1 device manager package found, 0 not found. It is set at
     * most once per process and only logged; no operation refuses to run because of it.
     */
    private static int mServiceChecked = -1;

    /**
     * Evaluated per instance at construction; true on API 29 and lower, which selects the older
     * profile export folder.
     */
    boolean android10 = Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q;

    /**
     * The constructor of ScannerCtrl class.
     *
     * @param ctx Context; its application context is kept.
     */
    public ScannerCtrl(Context ctx) {
        // Keeping the application context keeps the static field from holding a shorter-lived
        // component such as an activity.
        mContext = ctx.getApplicationContext();


        // The handler is built once per process with the first context and callback; later
        // instances reuse it and never rebind their own callback.
        if (mServiceHandler == null) {
            mServiceHandler = new ServiceHandler(mContext, PKG_API_SERVICE, ACTION_BIND_SERVICE, createServiceConnectionCallback());
        }
        if (mServiceChecked == -1)
            checkScannerCtrlService();
    }

    /**
     * Walks the installed application list looking for the device manager package and records the
     * result in mServiceChecked. The early return keeps repeated constructors from rescanning.
     */
    private void checkScannerCtrlService() {
        if (mServiceChecked != -1)
            return;

        boolean exists = false;

        List<ApplicationInfo> packages = mContext.getPackageManager().getInstalledApplications(0);

        for (ApplicationInfo pack : packages) {

            if (pack.packageName.equals(PKG_API_SERVICE)) {
                exists = true;
                break;
            }
        }

        if (exists) {
            Log.i(TAG, "ScannerCtrl, package " + PKG_API_SERVICE + " is found.");
            mServiceChecked = 1;
        } else {
            Log.e(TAG, "ScannerCtrl, package " + PKG_API_SERVICE + " is not found");
            mServiceChecked = 0;
        }
    }

    /**
     * Builds the two-key result shape that every public method returns, whether the values come
     * from local checks or are copied from a service reply.
     */
    private Bundle setBundleResult(int nErrCode, String errMsg) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_ERROR_CODE, nErrCode);
        bundle.putString(BUNDLE_ERROR_MSG, errMsg);
        return bundle;
    }

    /**
     * The callback keeps the static proxy in step with the connection; asInterface wraps the raw
     * binder so its methods can be called directly.
     */
    private ServiceHandler.ServiceConnectionCallback createServiceConnectionCallback() {
        ServiceHandler.ServiceConnectionCallback scCallback = new ServiceHandler.ServiceConnectionCallback() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(TAG, String.format("ScannerCtrl, Service %s is connected", name.getShortClassName()));
                ScannerCtrlAidl = IScannerCtrlAidl.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(TAG, String.format("ScannerCtrl, Service %s is disconnected", name.getShortClassName()));
                ScannerCtrlAidl = null;
            }

            @Override
            public void onBindingDied(ComponentName name) {
                // A dead binding clears the proxy without logging, so later calls report a null
                // proxy until a new bind connects.
                ScannerCtrlAidl = null;
            }
        };

        return scCallback;
    }

    /**
     * Throws only when the current thread's looper is the main looper; threads without a looper
     * (looper is null) pass.
     */
    private void ensureNotOnMainThread(final Context context) throws IllegalStateException {
        final Looper looper = Looper.myLooper();
        if (looper != null && looper == context.getMainLooper()) {
            throw new IllegalStateException("calling this from your main thread can lead to deadlock");
        }
    }

    /**
     * On the main thread it prints the exception and returns false without binding; otherwise it
     * delegates to ServiceHandler.bindService. Callers ignore this result and decide by whether
     * the proxy is set.
     */
    private boolean tryToBindService() {

        try {
            ensureNotOnMainThread(mContext);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }
        return mServiceHandler.bindService();
    }

    /**
     * Import Scanner settings file.<p>
     *
     * @param folderpath Scanner settings file path.
     */
    public Bundle importSettings(String folderpath) {

        Bundle bundle;
        Bundle realpath;

        String real_path = folderpath;


        Log.i(TAG, "ScannerCtrl, importSettings(), folderPath: " + folderpath);

        // An empty or null path returns an error before any conversion, binding or ticket.
        if (TextUtils.isEmpty(folderpath)) {
            bundle = setBundleResult(RESULT_CODE_ERROR, "ScannerCtrl, importSettings failed: folderPath cannot be empty.");
            return bundle;
        }

        // Three outcomes: success replaces the path with REAL_PATH; an error whose message is
        // NOT_EXIST aborts; any other error keeps the caller's string unchanged and continues. For
        // example, errorCode 1 with a different message sends the original folderpath to the
        // service.
        realpath = FileCtrl.getInstance(mContext).pathConverter(folderpath);
        if (RESULT_CODE_SUCCESS == (realpath.getInt("errorCode"))) {
            real_path = realpath.getString("REAL_PATH");
        } else {
            if (realpath.getString("errorMsg").equals("NOT_EXIST")) {
                bundle = setBundleResult(RESULT_CODE_ERROR, "ScannerCtrl, importSettings() failed: filepath not exist.");
                return bundle;
            }
        }

        tryToBindService();

        // The ticket is held around the service call and released below on every path that reaches
        // this line, including the exception branch.
        long lTicket = mServiceHandler.getTicket();
        if (ScannerCtrlAidl != null) {

            try {
                Bundle ReceiveData;

                // On these machine models the EA-series service method is used even here, so
                // importSettings and importEaSeriesSettings reach the same call on them.
                if (Machine.EA300 || Machine.EA320 || Machine.EA500 || Machine.EA500Plus || Machine.EA510 || Machine.EA602 || Machine.HT510 || Machine.HT380) {

                    ReceiveData = ScannerCtrlAidl.importEaSeriesSettings(real_path);
                } else {
                    ReceiveData = ScannerCtrlAidl.importSettings(real_path);
                }

                // Only errorCode and errorMsg are copied from the reply; a null reply throws here
                // and is reported through the catch below.
                bundle = setBundleResult(ReceiveData.getInt("errorCode"), ReceiveData.getString("errorMsg"));

            } catch (Exception e) {
                e.printStackTrace();
                bundle = setBundleResult(RESULT_CODE_ERROR, String.format("ScannerCtrlAidl.importSettings exception: %s", e.getMessage()));
            }
        } else {
            bundle = setBundleResult(RESULT_CODE_ERROR, "ScannerCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(lTicket);

        return bundle;
    }

    /**
     * Export Scanner settings to a file.<p>
     *
     * @param fileUri Scanner settings file path.<p>
     */
    public Bundle exportSettings(String fileUri) {
        Bundle bundle;
        Bundle realpath;

        String real_path = fileUri;

        Log.i(TAG, "ScannerCtrl, exportSettings(), filePath: " + fileUri);

        if (TextUtils.isEmpty(fileUri)) {
            bundle = setBundleResult(RESULT_CODE_ERROR, "ScannerCtrl, exportSettings failed: folderPath cannot be empty.");
            return bundle;
        }

        // One FileCtrl instance serves both path conversion and, on EA-series models, creating the
        // target file.
        final FileCtrl fileHandler = FileCtrl.getInstance(mContext);

        realpath = fileHandler.pathConverter(fileUri);


        if (RESULT_CODE_SUCCESS == (realpath.getInt("errorCode"))) {
            real_path = realpath.getString("REAL_PATH");
        } else {
            if (realpath.getString("errorMsg").equals("NOT_EXIST")) {
                bundle = setBundleResult(RESULT_CODE_ERROR, "ScannerCtrl, exportSettings() failed: filepath not exist.");
                return bundle;
            }
        }

        tryToBindService();

        long lTicket = mServiceHandler.getTicket();
        if (ScannerCtrlAidl != null) {

            try {
                Bundle ReceiveData;

                // The same model list as importSettings routes the export to the EA-series service
                // method.
                if (Machine.EA300 || Machine.EA320 || Machine.EA500 || Machine.EA500Plus || Machine.EA510 || Machine.EA602 || Machine.HT510 || Machine.HT380) {
                    // Create the target file before exporting.
                    fileHandler.createFile(real_path);
                    ReceiveData = ScannerCtrlAidl.exportEaSeriesSettings(real_path);
                } else {
                    ReceiveData = ScannerCtrlAidl.exportSettings(real_path);
                }

                bundle = setBundleResult(ReceiveData.getInt("errorCode"), ReceiveData.getString("errorMsg"));

            } catch (Exception e) {
                e.printStackTrace();
                bundle = setBundleResult(RESULT_CODE_ERROR, String.format("ScannerCtrlAidl.exportSettings exception: %s", e.getMessage()));
            }
        } else {
            bundle = setBundleResult(RESULT_CODE_ERROR, "ScannerCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(lTicket);

        return bundle;
    }

    /**
     * Import EA series Scanner settings file.<p>
     *
     * @param filePath Scanner settings file path.<p>
     */
    public Bundle importEaSeriesSettings(String filePath) {
        Bundle bundle;
        Bundle realpath;

        String real_path = filePath;


        Log.i(TAG, "ScannerCtrl, importEaSeriesSettings(), filePath: " + filePath);

        if (TextUtils.isEmpty(filePath)) {
            bundle = setBundleResult(RESULT_CODE_ERROR, "ScannerCtrl, importEaSeriesSettings failed: filePath cannot be empty.");
            return bundle;
        }

        realpath = FileCtrl.getInstance(mContext).pathConverter(filePath);
        // Same conversion rule as importSettings: only a NOT_EXIST error stops the call, and other
        // errors fall back to the given path.
        if (RESULT_CODE_SUCCESS == (realpath.getInt("errorCode"))) {
            real_path = realpath.getString("REAL_PATH");
        } else {
            if (realpath.getString("errorMsg").equals("NOT_EXIST")) {
                bundle = setBundleResult(RESULT_CODE_ERROR, "ScannerCtrl, importEaSeriesSettings() failed: filepath not exist.");
                return bundle;
            }
        }

        tryToBindService();

        long lTicket = mServiceHandler.getTicket();
        if (ScannerCtrlAidl != null) {

            try {
                Bundle ReceiveData;
                // Unlike importSettings, the EA-series method is used here on every model.
                ReceiveData = ScannerCtrlAidl.importEaSeriesSettings(real_path);
                bundle = setBundleResult(ReceiveData.getInt("errorCode"), ReceiveData.getString("errorMsg"));

            } catch (Exception e) {
                e.printStackTrace();
                bundle = setBundleResult(RESULT_CODE_ERROR, String.format("ScannerCtrlAidl.importEaSeriesSettings exception: %s", e.getMessage()));
            }
        } else {
            bundle = setBundleResult(RESULT_CODE_ERROR, "ScannerCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(lTicket);

        return bundle;
    }

    /**
     * Export EA series Scanner settings to a file.<p>
     *
     * @param fileUri Scanner settings file path.<p>
     */
    public Bundle exportEaSeriesSettings(String fileUri) {
        Bundle bundle;
        Bundle realpath;

        String real_path = fileUri;


        Log.i(TAG, "ScannerCtrl, exportEaSeriesSettings(), filePath: " + fileUri);

        if (TextUtils.isEmpty(fileUri)) {
            bundle = setBundleResult(RESULT_CODE_ERROR, "ScannerCtrl, exportEaSeriesSettings failed: filePath cannot be empty.");
            return bundle;
        }

        final FileCtrl fileHandler = FileCtrl.getInstance(mContext);

        realpath = fileHandler.pathConverter(fileUri);
        if (RESULT_CODE_SUCCESS == (realpath.getInt("errorCode"))) {
            real_path = realpath.getString("REAL_PATH");
        } else {
            if (realpath.getString("errorMsg").equals("NOT_EXIST")) {
                bundle = setBundleResult(RESULT_CODE_ERROR, "ScannerCtrl, exportEaSeriesSettings() failed: filepath not exist.");
                return bundle;
            }

        }

        tryToBindService();

        long lTicket = mServiceHandler.getTicket();
        if (ScannerCtrlAidl != null) {

            try {
                Bundle ReceiveData;
                // Unlike exportSettings on EA-series models, no target file is created before this
                // call.
                ReceiveData = ScannerCtrlAidl.exportEaSeriesSettings(real_path);
                bundle = setBundleResult(ReceiveData.getInt("errorCode"), ReceiveData.getString("errorMsg"));

            } catch (Exception e) {
                e.printStackTrace();
                bundle = setBundleResult(RESULT_CODE_ERROR, String.format("ScannerCtrlAidl.exportEaSeriesSettings exception: %s", e.getMessage()));
            }
        } else {
            bundle = setBundleResult(RESULT_CODE_ERROR, "ScannerCtrlAidl is null.");
        }

        mServiceHandler.releaseTicket(lTicket);

        return bundle;
    }

    /**
     *
     * Import USS Profile file.<p>
     *
     * The path is handed to the scan service by broadcast.<p>
     *
     * @param profilepath USS profile file path.<p>
     */
    public Bundle importUSSProfile(String profilepath) {

        Bundle bundle;
        Bundle realpath;

        String real_path = profilepath;


        Log.i(TAG, "ScannerCtrl, importUSSProfile(), filePath: " + profilepath);

        // The scan service package check runs before path validation, so a missing package yields
        // "Not Support." even for an empty path.
        if (isScanserviceInstalled().equals("FAIL")) {
            bundle = setBundleResult(RESULT_CODE_ERROR, "Not Support.");
            return bundle;
        }
        if (TextUtils.isEmpty(profilepath)) {
            bundle = setBundleResult(RESULT_CODE_ERROR, "ScannerCtrl, importUSSProfile failed: filePath cannot be empty.");
            return bundle;
        }

        final FileCtrl fileHandler = FileCtrl.getInstance(mContext);

        realpath = fileHandler.pathConverter(profilepath);

        if (RESULT_CODE_SUCCESS == (realpath.getInt("errorCode"))) {
            real_path = realpath.getString("REAL_PATH");
        } else {
            if (realpath.getString("errorMsg").equals("NOT_EXIST")) {
                bundle = setBundleResult(RESULT_CODE_ERROR, "ScannerCtrl, importUSSProfile() failed: filepath not exist.");
                return bundle;
            }
        }

        tryToBindService();

        long lTicket = mServiceHandler.getTicket();
        // Success is prepared in advance and returned unless the existence check or the broadcast
        // send fails.
        bundle = setBundleResult(RESULT_CODE_SUCCESS, "");

        // A second check after conversion: the converted path must exist, otherwise the ticket is
        // released and an error returned without broadcasting.
        final Bundle bundlexists = fileHandler.exists(real_path);
        if (bundlexists.getInt("errorCode") == RESULT_CODE_ERROR) {
            mServiceHandler.releaseTicket(lTicket);
            return setBundleResult(RESULT_CODE_ERROR, "target file is not exist.");
        }

        Intent intent = new Intent();
        intent.setPackage(SCANSERVICE_PACKAGENAME);
        intent.setAction(ACTION_IMPORT_PROFILE);
        intent.putExtra(EXTRA_PTAH, real_path);
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the scan service even while that
        // package is in the stopped state.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        try {
            // sendBroadcast only queues delivery; a success result means the request was sent, not
            // that the import finished.
            mContext.sendBroadcast(intent);
        } catch (Exception e) {
            mServiceHandler.releaseTicket(lTicket);
            final String fail = "Fail to sendbroadcast to " + SCANSERVICE_PACKAGENAME;
            return setBundleResult(RESULT_CODE_ERROR, fail);
        }

        mServiceHandler.releaseTicket(lTicket);

        return bundle;
    }

    /**
     *
     * Export USS profiles file.<p>
     *
     * The scan service exports all profiles to its default folder, which is then copied to the given folder.<p>
     *
     * the file path should be initialized as a folder name. <b>e.g.,</b>"/sdcard/USSExport/Profile" <br>
     *
     * @param profilepath USS profile folder path.<p>
     */
    public Bundle exportUSSProfile(String profilepath) {

        Bundle bundle;
        Bundle realpath;

        String real_path = profilepath;


        Log.i(TAG, "ScannerCtrl, exportUSSProfile(), filePath: " + profilepath);

        if (isScanserviceInstalled().equals("FAIL")) {
            bundle = setBundleResult(RESULT_CODE_ERROR, "Not Support.");
            return bundle;
        }
        if (TextUtils.isEmpty(profilepath)) {
            bundle = setBundleResult(RESULT_CODE_ERROR, "ScannerCtrl, exportUSSProfile failed: folderPath cannot be empty.");
            return bundle;
        }

        final FileCtrl fileHandler = FileCtrl.getInstance(mContext);

        realpath = fileHandler.pathConverter(profilepath);


        if (RESULT_CODE_SUCCESS == (realpath.getInt("errorCode"))) {
            real_path = realpath.getString("REAL_PATH");
        } else {
            if (realpath.getString("errorMsg").equals("NOT_EXIST")) {
                bundle = setBundleResult(RESULT_CODE_ERROR, "ScannerCtrl, exportUSSProfile() failed: filepath not exist.");
                return bundle;
            }
        }

        tryToBindService();

        long lTicket = mServiceHandler.getTicket();
        bundle = setBundleResult(RESULT_CODE_SUCCESS, "");

        // Counts one-second waits while polling for the exported default profile.
        int retry = 0;
        String PROFILE_FOLDER_PATH;
        if (android10) {
            PROFILE_FOLDER_PATH = A10_SYS_PROFILE_FOLDER_PATH;
        } else {
            PROFILE_FOLDER_PATH = A11_A12_SYS_PROFILE_FOLDER_PATH;
        }
        // Remove the default profile left by an earlier export so only a new one ends the wait.
        fileHandler.deleteFile(PROFILE_FOLDER_PATH.concat("default_uss_profile.profile"));
        // This broadcast carries no path; the scan service writes into its own profile folder,
        // which is copied to the caller's folder afterwards.
        Intent intent = new Intent();
        intent.setPackage(SCANSERVICE_PACKAGENAME);
        intent.setAction(ACTION_EXPORT_ALL_PROFILE);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        try {
            mContext.sendBroadcast(intent);
        } catch (Exception e) {
            mServiceHandler.releaseTicket(lTicket);
            final String fail = "Fail to sendbroadcast to " + SCANSERVICE_PACKAGENAME;
            return setBundleResult(RESULT_CODE_ERROR, fail);
        }
        String export_default_file_fullpath = PROFILE_FOLDER_PATH.concat("default_uss_profile.profile");

        // Wait for the scan service to write the default profile
        while (true) {
            try {
                Thread.sleep(1000);
            } catch (Exception ignored) {
            }

            retry++;

            if (retry > 6) {
                mServiceHandler.releaseTicket(lTicket);
                return setBundleResult(RESULT_CODE_ERROR, "USS profile Export function fail, USS profile default folder no data.");
            }

            if (checkFileExist(export_default_file_fullpath).equals("PASS")) {
                break;
            }
        }
        // Only a "FAIL" from copyFolder turns the result into an error; otherwise the success
        // prepared above is returned. A failure partway through leaves the entries copied before
        // it in place.
        if (copyFolder(PROFILE_FOLDER_PATH, real_path).equals("FAIL")) {
            bundle = setBundleResult(RESULT_CODE_ERROR, "copy data to new folder fail.");
        }


        mServiceHandler.releaseTicket(lTicket);

        return bundle;
    }

    /**
     * Maps the exists Bundle to "PASS" or "FAIL"; only errorCode 1 counts as missing, and any
     * other code passes.
     */
    private String checkFileExist(String TargetFolderPath) {

        final FileCtrl fileHandler = FileCtrl.getInstance(mContext);

        final Bundle bexist = fileHandler.exists(TargetFolderPath);

        if (bexist.getInt("errorCode") == RESULT_CODE_ERROR) {
            return "FAIL";
        }

        return "PASS";
    }

    /**
     * Depth-first delete: a missing path returns at once; otherwise each child is recursed into if
     * isDirectory succeeds or deleted as a file if it reports errorCode 1, and the folder itself
     * is deleted last.
     */
    private String DeleteFolder(String TargetFolderPath) {

        final FileCtrl fileHandler = FileCtrl.getInstance(mContext);

        final Bundle bexist = fileHandler.exists(TargetFolderPath);

        if (bexist.getInt("errorCode") == RESULT_CODE_ERROR) {
            return "PASS";
        }

        Bundle bList = fileHandler.list(TargetFolderPath);
        String[] strListItem = bList.getStringArray("List");

        if (strListItem != null) {
            for (String s : strListItem) {
                Bundle bItemtype = fileHandler.isDirectory(TargetFolderPath + "/" + s);
                if (bItemtype.getInt("errorCode") == RESULT_CODE_ERROR) {
                    fileHandler.deleteFile(TargetFolderPath + "/" + s);
                } else {
                    DeleteFolder(TargetFolderPath + "/" + s);
                }
            }
        }
        fileHandler.deleteFile(TargetFolderPath);
        return "Pass";
    }

    /**
     * Shallow copy of each listed entry to the same name under destpath, joined with "/". It stops
     * at the first failed copy, and returns "PASS" without copying when the listing is null or
     * empty. It is static, so it uses the shared mContext.
     */
    private static String copyFolder(String srcPath, String destpath) {

        final FileCtrl fileHandler = FileCtrl.getInstance(mContext);

        Bundle listfiles = fileHandler.list(srcPath);
        String[] listItem = listfiles.getStringArray("List");

        if (listItem != null && listItem.length > 0) {
            for (String s : listItem) {
                Bundle bCopyresult = fileHandler.copyFile(srcPath + "/" + s, destpath + "/" + s);
                if (bCopyresult.getInt("errorCode") == RESULT_CODE_ERROR) {
                    return "FAIL";
                }
            }

        }
        return "PASS";
    }


    /**
     * Sends a factory reset broadcast to the scan service with no AIDL call; the ticket is held
     * only around the send.
     */
    public Bundle resetUSSProfile() {

        Bundle bundle;

        Log.i(TAG, "ScannerCtrl, resetUSSProfile()");

        if (isScanserviceInstalled().equals("FAIL")) {
            bundle = setBundleResult(RESULT_CODE_ERROR, "Not Support.");
            return bundle;
        }

        tryToBindService();

        long lTicket = mServiceHandler.getTicket();
        bundle = setBundleResult(RESULT_CODE_SUCCESS, "");

        Intent intent = new Intent();
        intent.setPackage(SCANSERVICE_PACKAGENAME);
        intent.setAction(ACTION_FACTORY_RESET_PROFILE);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        try {
            mContext.sendBroadcast(intent);
        } catch (Exception e) {
            mServiceHandler.releaseTicket(lTicket);
            final String fail = "Fail to sendbroadcast to " + SCANSERVICE_PACKAGENAME;
            return setBundleResult(RESULT_CODE_ERROR, fail);
        }

        mServiceHandler.releaseTicket(lTicket);

        return bundle;
    }

    /**
     * Linear search of installed packages for the scan service; an empty list returns "FAIL". On
     * Android 11 and later the list only holds packages visible to the calling app, so the result
     * depends on its declared package visibility.
     */
    private String isScanserviceInstalled() {

        List<PackageInfo> ls = mContext.getPackageManager().getInstalledPackages(0);

        if (!ls.isEmpty()) {
            for (PackageInfo pack : ls) {

                if (pack.packageName.equals(SCANSERVICE_PACKAGENAME))
                    return "PASS";
            }
        }

        return "FAIL";
    }
}
