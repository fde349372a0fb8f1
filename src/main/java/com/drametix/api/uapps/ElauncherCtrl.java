/*
 * Lets a host app configure a separate launcher package (PKG_ELAUNCHER) as the home screen and set
 * its kiosk app, app lists, wallpaper, PIN, mode, recent-key lock, block and allow lists, dock,
 * notification and tab options, and export, import or reset its settings. Most setters first read
 * the launcher's installed version code through AppManagementCtrl, then pick a path. Newer
 * versions get a broadcast aimed at the launcher package, and the call reports success as soon as
 * it is sent. Older versions get plain-text files written into the public Download directory
 * through FileCtrl. Results come back as Bundles with the errorCode and errorMsg keys. mContext is
 * static, so it is shared by all instances and reset by each constructor.
 */
package com.drametix.api.uapps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.drametix.api.app.AppManagementCtrl;
import com.drametix.api.file.FileCtrl;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Drametix tp ELauncher, provide function to control ELauncher. */
public class ElauncherCtrl {
    /**
     * APP_ACTION and APP_CATEGORY together describe the home-screen intent filter that
     * AppManagementCtrl clears or sets a preferred activity for in setEnabled.
     */
    private static final String APP_ACTION = Intent.ACTION_MAIN;
    private static final String[] APP_CATEGORY = {
            Intent.CATEGORY_HOME,
            Intent.CATEGORY_DEFAULT
    };
    /**
     * The component set as the preferred home activity when the launcher is enabled; it must
     * belong to PKG_ELAUNCHER.
     */
    private static final String ACTIVITY_ELAUNCHER = "com.ute.eu.ELauncher.Launcher";
    private static final String PKG_ELAUNCHER = "com.ute.eu.ELauncher";
    /**
     * Broadcasts with this action carry new values as extras, one setting key per call in most
     * methods.
     */
    private static final String ELAUNCHER_SETTING_ACTION = "com.ute.eu.ELauncher.action.setting";
    /**
     * Sent instead of the setting action when a caller passes an empty value; its "delete" extra
     * names the setting key to drop, such as "PinCode" or "LauncherAppV2".
     */
    private static final String ELAUNCHER_DEL_SETTING_ACTION = "com.ute.eu.ELauncher.action.delete";

    /**
     * These keys are also read from Bundles returned by AppManagementCtrl and FileCtrl, so those
     * results must use the same errorCode name and the same 0/1 codes.
     */
    public static final String BUNDLE_ERROR_CODE = "errorCode";
    public static final String BUNDLE_ERROR_MSG = "errorMsg";
    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_ERROR = 1;

    /**
     * Static and overwritten by every constructor call; it always holds the application context,
     * so it does not keep an Activity alive.
     */
    private static Context mContext;
    private FileCtrl mFileCtrl;

    /**
     * Appended to a directory path in exportSettings and importSettings; the leading "/" makes
     * "/mnt/dir" become "/mnt/dir/ELauncherSettings.txt".
     */
    private static String ConfigFilePath = "/ELauncherSettings.txt";

    private static final String SDCARD_PATH = "/storage/sdcard1";
    private static final String FLASH_STORAGE = "/storage/FlashStorage";
    private static final String USB_PATH = "/storage/otgusb";

    private AppManagementCtrl mAppManagementCtrl;


    private static final String TAG = "DrametixSDK";

    /** Minimum version for new config settings (broadcast function support). */
    private static final int ELAUNCHER2_VERSION_CODE = 20003;
    /*Add new config settings after 20019(Interactive notification and floating notification).*/
    private static final int ELAUNCHER2_VERSION_CODE_19 = 20019;
    /**
     * On the file path, versions below this use the older file names (ELauncher.ini,
     * 12Monitor.txt), and setPINCode is refused.
     */
    private static final int ELAUNCHER_VERSION_CODE_WITH_NEW_CONFIGS = 10400;

    /*Add new function after 2020000(URL launcher/Setting compliance).*/
    private static final int ELAUNCHER2_VERSION_CODE_20 = 2020000;

    /**
     * AppManagementCtrl and FileCtrl are built from the application context, so both helpers
     * outlive any Activity that creates this object.
     */
    public ElauncherCtrl(Context context) {
        mContext  = context.getApplicationContext();
        mAppManagementCtrl = new AppManagementCtrl(mContext);
        mFileCtrl = FileCtrl.getInstance(mContext);
    }

    /**
     * Builds the result Bundle that every public method returns; callers test BUNDLE_ERROR_CODE
     * against RESULT_CODE_SUCCESS.
     */
    private Bundle setBundleResult(int errorCode, String msg) {
        Bundle resultBundle = new Bundle();
        resultBundle.putInt(BUNDLE_ERROR_CODE, errorCode);
        resultBundle.putString(BUNDLE_ERROR_MSG, msg);
        return resultBundle;
    }

    /**
     * Set ELauncher to default Launcher or not.
     *
     * @param enabled True, set to default launcher.
     *                False, disabled.
     */
    public Bundle setEnabled(boolean enabled) {
        Log.i(TAG, "ElauncherCtrl, setEnabled(), enabled: " + enabled);
        Bundle resultBundle = null;
        // Runs before the default-app change. Enabling (argument false) only records the current
        // system launcher package names. Disabling (argument true) deactivates PKG_ELAUNCHER and
        // re-enables the recorded and disabled stock launchers before its default is cleared.
        enableResentApps(!enabled);
        if (enabled) {
            // All preferred activities for the home filter are cleared before the new one is set,
            // so no earlier preferred home remains alongside PKG_ELAUNCHER.
            mAppManagementCtrl.clearDefaultApps(APP_ACTION, APP_CATEGORY);
            resultBundle = mAppManagementCtrl.setDefaultApp(APP_ACTION, APP_CATEGORY,
                                            PKG_ELAUNCHER, ACTIVITY_ELAUNCHER);
        } else {
            // Disabling clears only the preferred activities owned by PKG_ELAUNCHER and leaves
            // other packages' defaults untouched.
            resultBundle = mAppManagementCtrl.clearDefaultApps(new String[]{PKG_ELAUNCHER});
        }

        // Sends a HOME intent right away, so the change of default home is applied without waiting
        // for the user to press Home.
        startLauncher();

        // The returned code reflects only the AppManagementCtrl default-app call; results from
        // enableResentApps and startLauncher are not included.
        return (resultBundle.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS)?
                setBundleResult(RESULT_CODE_SUCCESS, "ElauncherCtrl, setEnabled success") :
                setBundleResult(RESULT_CODE_ERROR, "ElauncherCtrl, setEnabled failed");
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because mContext is an application context and not an
     * Activity; without it startActivity throws.
     */
    private void startLauncher() {
        Intent startHome = new Intent(Intent.ACTION_MAIN);
        startHome.addCategory(Intent.CATEGORY_HOME);
        startHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(startHome);
    }

    /**
     * Uses the private preferences file "system_launcher" and its "launcher_list" key, a
     * newline-joined list of package names. With false it records the system packages whose names
     * contain "com.android.launcher". With true it deactivates PKG_ELAUNCHER, enables the disabled
     * packages with that name fragment, clears the list and enables every recorded name.
     */
    void enableResentApps(boolean enable) {
        SharedPreferences mSharePref = mContext.getSharedPreferences("system_launcher", Context.MODE_PRIVATE);
        String strSave = "";
        if (enable) {
            mAppManagementCtrl.deactivateApp(PKG_ELAUNCHER);
            // The limit -1 keeps empty entries, and an empty stored value splits into one empty
            // string, so the array always has at least one element.
            String[] savedItem = mSharePref.getString("launcher_list", "").split("\n", -1);
            // The disabled list is read from the "PkgNameList" entry of the AppManagementCtrl
            // result; null or empty skips the loop.
            ArrayList<String> array = mAppManagementCtrl.getDisabledPkgNameList().getStringArrayList("PkgNameList");
            if (array != null && array.size() != 0) {
                for (String item : array) {
                    if (item.contains("com.android.launcher")) {
                        mAppManagementCtrl.enableApp(item);
                        mAppManagementCtrl.enableApp(item);
                    }
                }
            }
            // The saved list is already in savedItem, so clearing it here with a synchronous
            // commit does not lose the names re-enabled below.
            mSharePref.edit().putString("launcher_list", "").commit();
            if (savedItem.length == 0) {
                return;
            }

            for (String item : savedItem) {
                mAppManagementCtrl.enableApp(item);
            }
        } else {
            // Only packages from getSystemPackageInfos are considered, so a launcher installed by
            // the user is never recorded.
            ArrayList<String> pkgNames = new ArrayList<>();
            ArrayList<PackageInfo> pkgInfos = getSystemPackageInfos();
            for (PackageInfo pkgInfo : pkgInfos) {
                if (pkgInfo.packageName.contains("com.android.launcher")) {
                    pkgNames.add(pkgInfo.packageName);
                }
            }
            // Joins names with "\n": for packages A and B, strSave goes "" then "A" then "A\nB",
            // the form that the split in the other branch reads back.
            for (String pkgName : pkgNames) {
                if (!strSave.isEmpty()) {
                    pkgName = strSave + "\n" + pkgName;
                }
                strSave = pkgName;
            }
            mSharePref.edit().putString("launcher_list", strSave).commit();
        }
    }

    /**
     * Returns packages that carry FLAG_SYSTEM and whose sourceDir is not under "/data/app/"; a
     * system app whose code lives under /data/app/, as with an updated system app, is left out.
     */
    private ArrayList<PackageInfo> getSystemPackageInfos() {
        ArrayList<PackageInfo> systemApps = new ArrayList<>();
        ArrayList<String> systemPkgNames = new ArrayList<>();

        // Flags 0 is enough because only packageName, applicationInfo.flags and
        // applicationInfo.sourceDir are read.
        List<PackageInfo> pkgInfos = mContext.getPackageManager().getInstalledPackages(0);
        for (PackageInfo pkgInfo : pkgInfos) {
            systemPkgNames.add(pkgInfo.packageName);
            boolean isSystem = false;
            if ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                isSystem = true;
            }
            boolean noOverWrite = false;
            if (pkgInfo.applicationInfo.sourceDir.startsWith("/data/app/"))
                noOverWrite = true;

            if (isSystem && !noOverWrite) systemApps.add(pkgInfo);
        }
        return systemApps;
    }

    /**
     * Set an application to kiosk mode.
     * The application in kiosk mode cannot terminate. It process always runs in foreground.
     *
     * @param pkg format: "PackageName/ActivityName". suggestion: {PackageName/packagename}+"\n"+{className/activityclassname} to replace '/'.
     */
    public Bundle setKioskApp(String pkg) {
        Log.i(TAG, "ElauncherCtrl, setKioskApp(), pkg: " + pkg);
        // An empty or null pkg is rejected before any version check, so both paths below can
        // assume a non-empty string.
        if (TextUtils.isEmpty(pkg)) {
            return setBundleResult(RESULT_CODE_ERROR, "ElauncherCtrl, setKioskApp() failed: pkg cannot be empty.");
        }

        // Versions from ELAUNCHER2_VERSION_CODE up take the broadcast path and return before any
        // file is touched.
        if (isElauncherVersionCodeAtLeast(ELAUNCHER2_VERSION_CODE)) {
            Intent intent = new Intent(ELAUNCHER_SETTING_ACTION);
            ArrayList<String> sendList = new ArrayList<>();
            // All spaces are stripped first, so "packageName = a" and "packageName=a" parse the
            // same way in the key/value branch.
            String packageName = pkg.replace(" " , "");
            // The key/value form is detected by a case-sensitive "packageName" substring, while
            // each key is then matched ignoring case. For
            // "packageName=com.a\nclassName=com.a.Main", packageName becomes "com.a" and pkg
            // becomes "com.a.Main".
            if (packageName.contains("packageName")) {
                String[] tmp = packageName.split("\n");
                String tmpPackageName = "";
                String tmpClassName = "";
                for (String tmpStr : tmp) {
                    // Each line of the key/value form must contain "=" followed by a value,
                    // otherwise an error result is returned.
                    String[] tmpArray = tmpStr.split("=");
                    if (tmpArray.length < 2) {
                        return setBundleResult(RESULT_CODE_ERROR, "ElauncherCtrl, setKioskApp() failed: invalid pkg format.");
                    }
                    if (tmpArray[0].equalsIgnoreCase("packageName")) {
                        tmpPackageName = tmpArray[1];
                    }
                    if (tmpArray[0].equalsIgnoreCase("className")) {
                        tmpClassName = tmpArray[1];
                    }
                }
                // From here on pkg holds only the class name (possibly empty); the original input
                // is no longer needed.
                packageName = tmpPackageName;
                pkg = tmpClassName;
            } else if (packageName.contains("/")) {
                String[] tmpStr = packageName.split("/");
                packageName = tmpStr[0];
                pkg = "";
                if (tmpStr.length == 2) {
                    if (tmpStr[1].startsWith(".")) {
                        pkg = tmpStr[0] + tmpStr[1];
                    } else {
                        pkg = tmpStr[1];
                    }
                }
            } else {
                // A bare package name sends no class, so the receiver gets just the packageName
                // line.
                pkg = "";
            }
            // The list holds "key = value" lines; className is added only when a class name was
            // found.
            sendList.add("packageName = " + packageName);
            if (pkg.length() > 0) {
                sendList.add("className = " + pkg);
            }
            intent.putStringArrayListExtra("KioskApp", sendList);
            intent.setPackage(PKG_ELAUNCHER);
            // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the launcher even while it is
            // in the stopped state, for example before its first launch or after a force stop.
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mContext.sendBroadcast(intent);
            // Success means only that the broadcast was sent; the receiver gives no confirmation.
            return setBundleResult(RESULT_CODE_SUCCESS, "ElauncherCtrl, setKioskApp success");
        }

        // File path for older versions; the version check below swaps in the legacy file name.
        File kioskAppFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "KioskApp.txt");
        if (isElauncherVersionCodeLessThan(ELAUNCHER_VERSION_CODE_WITH_NEW_CONFIGS)) {
            kioskAppFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "ELauncher.ini");
        }
        // Creation failures are only printed, and the write below still runs and reports its own
        // result.
        if (!kioskAppFile.exists()) {
            try {
                mFileCtrl.createFile(kioskAppFile.getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Bundle bundle = null;
        // The key/value form is written as given, spaces included, because the space stripping
        // applies only on the broadcast path.
        if (pkg.contains("packageName")) {
            bundle = mFileCtrl.writeUTF8ToFile(kioskAppFile.getPath(), pkg);
        } else {
            // "a/b" is written as "packageName=a\nclassName=b". "a/" splits to a single element
            // because split drops trailing empty strings, so only packageName is written. Three or
            // more parts are rejected.
            if (pkg.contains("/")) {
                String[] tmpStr = pkg.split("/");
                if (tmpStr.length == 1) {
                    bundle = mFileCtrl.writeUTF8ToFile(kioskAppFile.getPath(), String.format("packageName=%s", tmpStr[0]));
                } else if (tmpStr.length == 2) {
                    bundle = mFileCtrl.writeUTF8ToFile(kioskAppFile.getPath(), String.format("packageName=%s\nclassName=%s", tmpStr[0], tmpStr[1]));
                } else {
                    return setBundleResult(RESULT_CODE_ERROR, "ElauncherCtrl, setKioskApp() failed: invalid pkg format.");
                }
            } else {
                bundle = mFileCtrl.writeUTF8ToFile(kioskAppFile.getPath(), String.format("packageName=%s", pkg));
            }
        }

        // The result depends only on the errorCode of the FileCtrl write.
        return (bundle.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS)?
                setBundleResult(RESULT_CODE_SUCCESS, "ElauncherCtrl, setKioskApp success") :
                setBundleResult(RESULT_CODE_ERROR, "ElauncherCtrl, setKioskApp failed");
    }

    /**
     * Set pre-stored applications on ELauncher.
     *
     * @param apps A list of AP's package names. Separate with comma(,). ex: "com.androidassociates.menuhelloandroid,com.android.protips,com.ute.demo".
     */
    public Bundle setLauncherAppList(String apps) {
        Log.i(TAG, "ElauncherCtrl, setLauncherAppList(), apps: " + apps);

        // The empty case has to be checked before splitting, because "".split(",") yields one
        // empty entry rather than none.
        if (isElauncherVersionCodeAtLeast(ELAUNCHER2_VERSION_CODE)) {
            Intent intent = new Intent(ELAUNCHER_SETTING_ACTION);
            if (apps.length() == 0) {
                // An empty list is sent as a delete request for the "LauncherAppV2" key instead of
                // as an empty list.
                intent = new Intent(ELAUNCHER_DEL_SETTING_ACTION);
                intent.putExtra("delete", "LauncherAppV2");
            } else {
                ArrayList<String> sendList = new ArrayList<>();

                // Names are passed as split, untrimmed, so "a, b" sends " b".
                String[] tmpApps = (apps.split(","));
                if (tmpApps != null && tmpApps.length > 0)
                    sendList.addAll(Arrays.asList(tmpApps));
                intent.putExtra("append",false);
                intent.putStringArrayListExtra("LauncherApp", sendList);
            }
            intent.setPackage(PKG_ELAUNCHER);
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mContext.sendBroadcast(intent);
            return setBundleResult(RESULT_CODE_SUCCESS, "ElauncherCtrl, setLauncherAppList success");
        }

        File launcherAppFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "LauncherApp.txt");
        if (isElauncherVersionCodeLessThan(ELAUNCHER_VERSION_CODE_WITH_NEW_CONFIGS)) {
            launcherAppFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "12Monitor.txt");
        }
        // Unlike setKioskApp, a creation failure here aborts with an error before any write.
        if (!launcherAppFile.exists()) {
            try {
                mFileCtrl.createFile(launcherAppFile.getPath());
            } catch (Exception e) {
                e.printStackTrace();
                return setBundleResult(RESULT_CODE_ERROR, "ElauncherCtrl, setLauncherAppList failed, create new file fail.");
            }
        }

        // Commas become CRLF, one package per line: "a,b" is written as "a\r\nb". An empty string
        // writes an empty file instead of deleting it.
        return (mFileCtrl.writeUTF8ToFile(launcherAppFile.getPath(),
                (apps.length() > 0) ? apps.replaceAll(",", "\r\n") : "").getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS)?
                setBundleResult(RESULT_CODE_SUCCESS, "ElauncherCtrl, setLauncherAppList success") :
                setBundleResult(RESULT_CODE_ERROR, "ElauncherCtrl, setLauncherAppList failed");
    }

    /**
     * Set wallpaper of ELauncher.
     *
     * @param path Wallpaper path.
     */
    public Bundle setWallpaper(String path) {
        Log.i(TAG, "ElauncherCtrl, setWallpaper(), path: " + path);
        // No version check: wallpaper is always set by copying into Download/Wallpaper.png and
        // asking the launcher to reload.
        if (TextUtils.isEmpty(path)) {
            return setBundleResult(RESULT_CODE_ERROR, "ElauncherCtrl, setWallpaper() failed: path cannot be empty.");
        }
        // The lowercased path is compared against the destination, so a source that already is
        // Download/Wallpaper.png, in any letter case, is not copied onto itself.
        if (path.toLowerCase().contains("/download/wallpaper.png")) {
            return setBundleResult(RESULT_CODE_ERROR, "ElauncherCtrl, setWallpaper() failed: this file path is already in ELauncher wallpaper path.");
        }
        File wallpaperPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File wallpaperFile = new File(wallpaperPath, "Wallpaper.png");

        File sourceFile = new File(path);
        // The reload activity is started only after a successful copy, so a failed copy leaves the
        // launcher's current state alone.
        if (mFileCtrl.copyFile(sourceFile.getPath(), wallpaperFile.getPath()).getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS) {
            reloadElauncherConfig();
            return setBundleResult(RESULT_CODE_SUCCESS, "ElauncherCtrl, setWallpaper success");
        } else {
            return setBundleResult(RESULT_CODE_ERROR, "ElauncherCtrl, setWallpaper failed");
        }
    }

    /**
     * Set pin code of ELauncher.
     *
     * @param PIN Pin code.
     */
    public Bundle setPINCode(String PIN) {
        // The PIN goes in a one-element list under "PinCode"; an empty PIN becomes a delete
        // request for that key.
        if (isElauncherVersionCodeAtLeast(ELAUNCHER2_VERSION_CODE)) {
            Intent intent = new Intent(ELAUNCHER_SETTING_ACTION);
            if (PIN.length() == 0) {
                intent = new Intent(ELAUNCHER_DEL_SETTING_ACTION);
                intent.putExtra("delete", "PinCode");
            } else {
                ArrayList<String> sendList = new ArrayList<>();
                sendList.add(PIN);
                intent.putStringArrayListExtra("PinCode", sendList);
            }
            intent.setPackage(PKG_ELAUNCHER);
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mContext.sendBroadcast(intent);
            return setBundleResult(RESULT_CODE_SUCCESS, "ElauncherCtrl, setPINCode success");
        }
        // The PIN itself is never logged, only a masked placeholder.
        Log.i(TAG, "ElauncherCtrl, setPINCode(), PIN: ****");
        File pinCodeFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        pinCodeFile = new File(pinCodeFile.getPath() + File.separator + "PinCode.txt");

        // Versions below ELAUNCHER_VERSION_CODE_WITH_NEW_CONFIGS have no PinCode.txt support, so
        // the call fails instead of writing a file.
        if (isElauncherVersionCodeLessThan(ELAUNCHER_VERSION_CODE_WITH_NEW_CONFIGS)) {
            Log.w(TAG, "setPINCode, ELauncher is not supported");
            return setBundleResult(RESULT_CODE_ERROR, "ElauncherCtrl, setPINCode failed, ELauncher is not supported.");
        }

        if (!pinCodeFile.exists()) {
            try {
                mFileCtrl.createFile(pinCodeFile.getPath());
            } catch (Exception e) {
                e.printStackTrace();
                return setBundleResult(RESULT_CODE_ERROR, "ElauncherCtrl, setPINCode failed, create new file fail.");
            }
        }

        // The PIN string is written to PinCode.txt exactly as passed, with no trimming.
        return (mFileCtrl.writeUTF8ToFile(pinCodeFile.getPath(), PIN).getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS)?
                setBundleResult(RESULT_CODE_SUCCESS, "ElauncherCtrl, setPINCode success") :
                setBundleResult(RESULT_CODE_ERROR, "ElauncherCtrl, setPINCode failed");
    }

    /**
     * Set ELauncher mode. This command only sets for kioskmode of ELauncher.
     *
     * @param mode 0 / 1. 0: Launcher mode. 1: Kiosk mode.
     */
    public Bundle setMode(int mode) {
        Log.i(TAG, "ElauncherCtrl, setMode(), mode:" + mode);
        // Only 0 and 1 are accepted, so later branches can treat mode as a boolean.
        if (mode != 0 && mode != 1) {
            return setBundleResult(RESULT_CODE_ERROR, "ElauncherCtrl, setMode failed: mode is out of range (0 or 1).");
        }

        if (isElauncherVersionCodeAtLeast(ELAUNCHER2_VERSION_CODE)) {
            Intent intent = new Intent(ELAUNCHER_SETTING_ACTION);
            // The mode goes out as the string "true" or "false", not as a boolean extra.
            intent.putExtra("KioskMode",(mode == 0) ? "false" : "true");
            intent.setPackage(PKG_ELAUNCHER);
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mContext.sendBroadcast(intent);
            return setBundleResult(RESULT_CODE_SUCCESS, "ElauncherCtrl, setMode success");
        }

        // Same file choice as setKioskApp, so on the file path the mode toggles the kiosk entries
        // that setKioskApp wrote.
        File kioskModeFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        kioskModeFile = new File(kioskModeFile, "KioskApp.txt");
        if (isElauncherVersionCodeLessThan(ELAUNCHER_VERSION_CODE_WITH_NEW_CONFIGS)) {
            kioskModeFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            kioskModeFile = new File(kioskModeFile, "ELauncher.ini");
        }

        // command: append "//" to turn off kioskmode. remove "//" to turn on kioskmode.
        // use file: KioskApp.txt
        if (!kioskModeFile.exists()) {
            // With no settings file, launcher mode (0) is already in effect and counts as success,
            // while kiosk mode (1) has nothing to enable and fails.
            return (mode == 0) ? setBundleResult(RESULT_CODE_SUCCESS, "ElauncherCtrl, setMode Launcher mode success") :
                    (mode == 1) ? setBundleResult(RESULT_CODE_ERROR, "ElauncherCtrl, setMode failed, kioskmode setting file was not existed.") : null;
        }

        try {
            Bundle bundle = mFileCtrl.readFromFile(kioskModeFile.getPath());
            // FileCtrl's read result must hold the file bytes under "Data"; without that key the
            // file is treated as unreadable.
            if (!bundle.containsKey("Data")) {
                Log.e(TAG, "ElauncherCtrl, setMode: Failed to read kiosk mode settings file");
                return setBundleResult(RESULT_CODE_ERROR, "ElauncherCtrl, setMode, Failed to read kiosk mode settings file");
            }

            // The bytes are decoded with the platform default charset, while the file is written
            // back as UTF-8.
            InputStream is = new ByteArrayInputStream(bundle.getByteArray("Data"));
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            String newFileContent = "";
            boolean isFirstLine = true;
            // Lines are rejoined with "\n" and the original terminators are dropped. Mode 0
            // comments out every line: "packageName=a\nclassName=b" becomes
            // "//packageName=a\n//className=b". Mode 1 strips one leading "//" per line. Both are
            // idempotent for single-prefixed lines.
            while ((line = br.readLine()) != null) {
                if (isFirstLine) {
                    isFirstLine = false;
                } else {
                    newFileContent += "\n";
                }

                if (mode == 1) {
                    if (line.startsWith("//")) {
                        newFileContent += line.substring(2);
                    } else {
                        newFileContent += line;
                    }
                } else if (mode == 0) {
                    if (line.startsWith("//")) {
                        newFileContent += line;
                    } else {
                        newFileContent += "//" + line;
                    }
                }
            }
            br.close();

            // The whole rewritten content replaces the file in one write; IOException from reading
            // is caught below.
            return (mFileCtrl.writeUTF8ToFile(kioskModeFile.getPath(), newFileContent).getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS) ?
                    setBundleResult(RESULT_CODE_SUCCESS, "ElauncherCtrl, setMode success") :
                    setBundleResult(RESULT_CODE_ERROR, "ElauncherCtrl, setMode failed to write to kioskmode setting file.");
        } catch (IOException e) {
            e.printStackTrace();
            return setBundleResult(RESULT_CODE_ERROR, "ElauncherCtrl, setMode failed to write to kioskmode setting file. IOException.");
        }
    }

    /**
     * Enable/Disable ELauncher switch recent apps key.
     *
     * @param enabled True, recent keys will be locked.
     *                False recent keys can switch the recent apps.
     */
    public Bundle setRecentKeyLock(boolean enabled) {
        Log.i(TAG, "ElauncherCtrl, setRecentKeyLock(), enable:" + enabled);

        if (isElauncherVersionCodeAtLeast(ELAUNCHER2_VERSION_CODE)) {
            Intent intent = new Intent(ELAUNCHER_SETTING_ACTION);
            // The meaning is inverted: locking (true) sends EnableRecentApps "false".
            intent.putExtra("EnableRecentApps",(enabled)?"false":"true");
            intent.setPackage(PKG_ELAUNCHER);
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mContext.sendBroadcast(intent);
            return setBundleResult(RESULT_CODE_SUCCESS, "ElauncherCtrl, setRecentKeyLock success");
        }

        File settingFile = null;
        // Versions below 10531 cannot read EnableRecentApps.txt, so the call is refused.
        if (isElauncherVersionCodeLessThan(10531)) {
            Log.w(TAG, "setRecentKeyLock, ELauncher is not supported");
            return setBundleResult(RESULT_CODE_ERROR, "ElauncherCtrl, setRecentKeyLock failed, ELauncher is not supported.");
        }
        try {
            File publicDownload = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            settingFile = new File(publicDownload, "EnableRecentApps.txt");
            Bundle result = null;
            // A present EnableRecentApps.txt means the recent key is unlocked. Locking deletes it,
            // unlocking creates it, and a file already in the wanted state returns success at
            // once.
            if (settingFile.exists()) {
                if (enabled) {
                    result = mFileCtrl.deleteFile(settingFile.toString());
                } else {
                    return setBundleResult(RESULT_CODE_SUCCESS, "ElauncherCtrl, setRecentKeyLock success");
                }
            } else {
                if (enabled) {
                    return setBundleResult(RESULT_CODE_SUCCESS, "ElauncherCtrl, setRecentKeyLock success");
                }
            }

            // Reached with a null result only when the file is absent and enabled is false, and
            // that case always assigns result here before it is read.
            if (!enabled) {
                result = mFileCtrl.createFile(settingFile.toString());
            }

            return (result.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS)?
                    setBundleResult(RESULT_CODE_SUCCESS, "ElauncherCtrl, setRecentKeyLock success") :
                    setBundleResult(RESULT_CODE_ERROR, "ElauncherCtrl, setRecentKeyLock failed to write to kioskmode setting file.");

        } catch (Exception e) {
            e.printStackTrace();
            return setBundleResult(RESULT_CODE_ERROR, "ElauncherCtrl, setRecentKeyLock Exception " + e.getMessage());
        }
    }

    /**
     * Set restricted apps package list of ELauncher.
     *
     * @param packages A list of AP's package names. Separate with comma(,). ex: "com.androidassociates.menuhelloandroid,com.android.protips,com.ute.demo".
     */
    public Bundle setBlackPackageList(String packages) {
        Log.i(TAG, "ElauncherCtrl, setBlackPackageList(), packages: " + packages);
        if (isElauncherVersionCodeAtLeast(ELAUNCHER2_VERSION_CODE)) {
            Intent intent = new Intent(ELAUNCHER_SETTING_ACTION);
            // An empty string becomes a delete request for "AppBlocker_Blacklist" rather than an
            // empty list.
            if (packages.length() == 0) {
                intent = new Intent(ELAUNCHER_DEL_SETTING_ACTION);
                intent.putExtra("delete", "AppBlocker_Blacklist");
            }else {
                ArrayList<String> sendList = new ArrayList<>();
                String[] tmpPackage = (packages.split(","));
                intent.putExtra("append",false);
                if (tmpPackage != null && tmpPackage.length > 0)
                    sendList.addAll(Arrays.asList(tmpPackage));
                intent.putStringArrayListExtra("AppBlocker_Blacklist", sendList);
            }
            intent.setPackage(PKG_ELAUNCHER);
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mContext.sendBroadcast(intent);
            return setBundleResult(RESULT_CODE_SUCCESS, "ElauncherCtrl, setBlackPackageList success");
        }

        File blackPkgNameFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "AppBlocker_Blacklist.txt");
        // Versions below 10535 cannot read the block list file, so the call is refused before the
        // file is touched.
        if (isElauncherVersionCodeLessThan(10535)) {
            Log.w(TAG, "setBlackPackageList, ELauncher is not supported");
            return setBundleResult(RESULT_CODE_ERROR, "ElauncherCtrl, setBlackPackageList failed, ELauncher is not supported.");
        }

        // Clearing deletes the file, ignores any failure, and always reports success.
        if (packages.length() == 0) {
            try {
                mFileCtrl.deleteFile(blackPkgNameFile.getPath());
            } catch (Exception e) {
            }

            return setBundleResult(RESULT_CODE_SUCCESS, "ElauncherCtrl, clear BlackPackageList success");
        }

        if (!blackPkgNameFile.exists()) {
            try {
                mFileCtrl.createFile(blackPkgNameFile.getPath());
            } catch (Exception e) {
                e.printStackTrace();
                return setBundleResult(RESULT_CODE_ERROR, "ElauncherCtrl, setBlackPackageList failed, create new file fail.");
            }
        }

        // One package per line with CRLF: "a,b" becomes "a\r\nb".
        return (mFileCtrl.writeUTF8ToFile(blackPkgNameFile.getPath(), packages.replaceAll(",", "\r\n")).getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS)?
                setBundleResult(RESULT_CODE_SUCCESS, "ElauncherCtrl, setBlackPackageList success") :
                setBundleResult(RESULT_CODE_ERROR, "ElauncherCtrl, setBlackPackageList failed");
    }

    /**
     * Set allowed apps activity list of ELauncher.
     *
     * @param activities A list of AP's package names and activity names. Separate with comma(,). ex: "com.androidassociates.menuhelloandroid/com.android.protips,com.ute.demo/com.ute.demo.MainActivity".
     */
    public Bundle setWhiteAppActivityList(String activities) {
        Log.i(TAG, "ElauncherCtrl, setWhiteAppActivityList(), packages: " + activities);
        // Unlike the block list, an empty allow list is rejected here, so this method cannot clear
        // the list.
        if (TextUtils.isEmpty(activities)) {
            return setBundleResult(RESULT_CODE_ERROR, "ElauncherCtrl, setWhiteAppActivityList() failed: activities cannot be empty.");
        }

        if (isElauncherVersionCodeAtLeast(ELAUNCHER2_VERSION_CODE)) {
            Intent intent = new Intent(ELAUNCHER_SETTING_ACTION);
            if (activities.length() == 0) {
                intent = new Intent(ELAUNCHER_DEL_SETTING_ACTION);
                intent.putExtra("delete", "AppBlocker_Whitelist");
            }else {
                ArrayList<String> sendList = new ArrayList<>();
                // Each "package/activity" entry is passed unchanged; the slash is not parsed here.
                String[] tmpActivity = (activities.split(","));
                intent.putExtra("append",false);
                if (tmpActivity != null && tmpActivity.length > 0)
                    sendList.addAll(Arrays.asList(tmpActivity));
                intent.putStringArrayListExtra("AppBlocker_Whitelist", sendList);
            }
            intent.setPackage(PKG_ELAUNCHER);
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mContext.sendBroadcast(intent);
            return setBundleResult(RESULT_CODE_SUCCESS, "ElauncherCtrl, setWhiteAppActivityList success");
        }
        File whiteAppActivityFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "AppBlocker_Whitelist.txt");
        // Same 10535 minimum as the block list for the file-based allow list.
        if (isElauncherVersionCodeLessThan(10535)) {
            Log.w(TAG, "setWhiteAppActivityList, ELauncher is not supported");
            return setBundleResult(RESULT_CODE_ERROR, "ElauncherCtrl, setWhiteAppActivityList failed, ELauncher is not supported.");
        }

        if (activities.length() == 0) {
            try {
                mFileCtrl.deleteFile(whiteAppActivityFile.getPath());
            } catch (Exception e) {
            }

            return setBundleResult(RESULT_CODE_SUCCESS, "ElauncherCtrl, clear WhiteAppActivityList success");
        }

        if (!whiteAppActivityFile.exists()) {
            try {
                mFileCtrl.createFile(whiteAppActivityFile.getPath());
            } catch (Exception e) {
                e.printStackTrace();
                return setBundleResult(RESULT_CODE_ERROR, "ElauncherCtrl, setWhiteAppActivityList failed, create new file fail.");
            }
        }

        // Entries are written one per line with CRLF, in the same layout as the block list.
        return (mFileCtrl.writeUTF8ToFile(whiteAppActivityFile.getPath(), activities.replaceAll(",", "\r\n")).getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS)?
                setBundleResult(RESULT_CODE_SUCCESS, "ElauncherCtrl, setWhiteAppActivityList success") :
                setBundleResult(RESULT_CODE_ERROR, "ElauncherCtrl, setWhiteAppActivityList failed");
    }

    /**
     * Reset all ELauncher settings.
     * Do not use this function immediately after import settings is finished
     */

    public  Bundle resetSettings()
    {
        Log.i(TAG, "ElauncherCtrl, resetSettings()");
        Bundle resultBundle = setBundleResult(RESULT_CODE_SUCCESS, "");
        //check if reset settings function supported in this version of elauncher
        if (!isElauncherVersionCodeAtLeast(ELAUNCHER2_VERSION_CODE)) {
            return setBundleResult(RESULT_CODE_ERROR, "ElauncherCtrl, resetSettings(), not support.");
        }
        //send intent to elauncher for executing reset settings
        Intent intent = new Intent("com.ute.eu.ELauncher.action.reset");
        intent.setPackage(PKG_ELAUNCHER);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mContext.sendBroadcast(intent);
        return setBundleResult(RESULT_CODE_SUCCESS, "ElauncherCtrl, resetSettings success");
    }

    /**
     * Export all ELauncher settings.
     * Do not use this function immediately after import settings is finished
     *
     * @param filePath export configfile path, if filepath is the directory,it will export the file: ELauncherSettings.txt to this path.
     */
    public Bundle exportSettings(String filePath) {
        Log.i(TAG, "ElauncherCtrl, exortSetting(), filePath:" + filePath);
        if (TextUtils.isEmpty(filePath)) {
            return setBundleResult(RESULT_CODE_ERROR, "invalid parameters");
        }
        Bundle resultBundle = setBundleResult(RESULT_CODE_SUCCESS, "");
        //check if export settings function supported in this version of elauncher
        if (!isElauncherVersionCodeAtLeast(ELAUNCHER2_VERSION_CODE)) {
            return setBundleResult(RESULT_CODE_ERROR, "ElauncherCtrl, resetSettings(), not support.");
        }
        //parse and convert filepath to sdcard or udisk real path.
        FileCtrl fileCtrl = FileCtrl.getInstance(mContext);
        // pathConverter maps the caller's path to a real storage path under "REAL_PATH". Only a
        // "NOT_EXIST" failure aborts; any other failure keeps the original path.
        Bundle pathParserRes = fileCtrl.pathConverter(filePath);
        if (pathParserRes.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS) {
            filePath = pathParserRes.getString("REAL_PATH");
        } else {
            if (pathParserRes.getString(BUNDLE_ERROR_MSG).equals("NOT_EXIST")) {
                return setBundleResult(RESULT_CODE_ERROR, "ElauncherCtrl, exportSettings() failed: filepath not exist.");
            }
        }
        //if filepath is the directory or only contains root path,the configurefile name will be: ELauncherSettings.txt
        File exportFile = new File(filePath);
        // A path that is an existing directory or ends in "/" gets ConfigFilePath appended, so
        // "/mnt/dir" becomes "/mnt/dir/ELauncherSettings.txt".
        if ((exportFile.exists() && exportFile.isDirectory()) || filePath.endsWith("/")) {
            filePath = filePath + ConfigFilePath;
        }

        //send intent to elauncher, and wait until configure file has been created
        Intent intent = new Intent("com.ute.eu.ELauncher.action.export");
        // Polls up to 5 times at 500 ms intervals, at most 2.5 s, for the exported file to exist,
        // and fails if the fifth check still finds nothing. Only existence is tested, so a file
        // already at that path passes on the first check.
        final int WAIT_COUNT = 5;
        intent.setPackage(PKG_ELAUNCHER);
        intent.putExtra("path",filePath);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mContext.sendBroadcast(intent);
        for (int count= 1; count <= WAIT_COUNT; count++){
            try {
                Thread.sleep(500); //wait for launcher export settings
            }catch (Exception e){
            }
            pathParserRes = fileCtrl.exists(filePath);
            if (pathParserRes.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS) {
                break;
            }
            if (count == WAIT_COUNT) {
                return setBundleResult(RESULT_CODE_ERROR, "exportSettings fail, config file no generate.");
            }
        }

        // On success the returned Bundle carries an empty message.
        return resultBundle;
    }

    /**
     * Import all ELauncher settings.
     * you should be waiting 1 to 2 seconds when this function completes so that the settings fully import.
     * please do not immediately call resetSettings and exportSettings functions
     * @param filePath import configfile path, if filepath is the directory,file: ELauncherSettings.txt will find in this path.
     */
    public Bundle importSettings(String filePath) {
        Log.i(TAG, "ElauncherCtrl, importSettings(), filePath:" + filePath);
        if (TextUtils.isEmpty(filePath)) {
            return setBundleResult(RESULT_CODE_ERROR, "invalid parameters");
        }
        Bundle resultBundle = new Bundle();
        //check if import settings function supported in this version of elauncher
        if (!isElauncherVersionCodeAtLeast(ELAUNCHER2_VERSION_CODE)) {
            return setBundleResult(RESULT_CODE_ERROR, "ElauncherCtrl, resetSettings(), not support.");
        }
        //parse and convert filepath to sdcard or udisk real path
        FileCtrl fileCtrl = FileCtrl.getInstance(mContext);
        Bundle pathParserRes = fileCtrl.pathConverter(filePath);
        if (pathParserRes.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS) {
            filePath = pathParserRes.getString("REAL_PATH");
        } else {
            if (pathParserRes.getString(BUNDLE_ERROR_MSG).equals("NOT_EXIST")) {
                return setBundleResult(RESULT_CODE_ERROR, "ElauncherCtrl, importSettings() failed: filepath not exist.");
            }
        }
        //if filepath is the directory or only contains root path,the configure file name will be: ELauncherSettings.txt
        File importFile = new File(filePath);
        if ((importFile.exists() && importFile.isDirectory()) || filePath.endsWith("/")) {
            filePath = filePath + ConfigFilePath;
        }
        // The settings file must already exist before the import broadcast is sent; otherwise the
        // call fails without contacting the launcher.
        if (fileCtrl.exists(filePath).getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_ERROR) {
            return setBundleResult(RESULT_CODE_ERROR, "ElauncherCtrl, importSetting(), assign file path is not exist.");
        }
        //send intent to elauncher
        Intent intent = new Intent("com.ute.eu.ELauncher.action.import");
        intent.setPackage(PKG_ELAUNCHER);
        intent.putExtra("path",filePath);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mContext.sendBroadcast(intent);
        try {
            // Blocks the calling thread for 2000 ms as a fixed grace period for the launcher to
            // apply the import; success is then reported without any check.
            Thread.sleep(2000); //wait for import settings up
        } catch (Exception e) {
        }

        return setBundleResult(RESULT_CODE_SUCCESS, "ElauncherCtrl, importSetting success");
    }

    /**
     * Set to enable allow interactive notification of ELauncher.
     * @param isEnable if true , enable allow interactive notification function in elauncher settings
     */
    public Bundle enableAllowInteractiveNotification(boolean isEnable) {
        Log.i(TAG, "ElauncherCtrl, enableAllowInteractiveNotification(), status: " +isEnable);
        // These notification and tab options need ELAUNCHER2_VERSION_CODE_19 and have no file
        // fallback; older versions get an error.
        if (isElauncherVersionCodeAtLeast(ELAUNCHER2_VERSION_CODE_19)) {
            Intent intent = new Intent(ELAUNCHER_SETTING_ACTION);
            if (isEnable) {
                // Sent as the string "true" or "false", matching the other toggle extras.
                intent.putExtra("allow_interactive_notification", "true");
            }else {
                intent.putExtra("allow_interactive_notification", "false");
            }
            intent.setPackage(PKG_ELAUNCHER);
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mContext.sendBroadcast(intent);
            return setBundleResult(RESULT_CODE_SUCCESS,
                    "ElauncherCtrl, enableAllowInteractiveNotification success");
        }
        return setBundleResult(RESULT_CODE_ERROR,
                "ElauncherCtrl, enableAllowInteractiveNotification fail," +
                        "version not support");
    }

    /**
     * Set enable floating notification of ELauncher.
     * @param isEnable parameters set ture to enable floating notification
     */
    public Bundle enableFloatingNotification(boolean isEnable) {
        Log.i(TAG, "ElauncherCtrl, enableFloatingNotification(), status: " +isEnable);
        if (isElauncherVersionCodeAtLeast(ELAUNCHER2_VERSION_CODE_19)) {
            Intent intent = new Intent(ELAUNCHER_SETTING_ACTION);
            if (isEnable) {
                intent.putExtra("floating_notification", "true");
            }else {
                intent.putExtra("floating_notification", "false");
            }
            intent.setPackage(PKG_ELAUNCHER);
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mContext.sendBroadcast(intent);
            return setBundleResult(RESULT_CODE_SUCCESS,
                    "ElauncherCtrl, enableFloatingNotification success");
        }
        return setBundleResult(RESULT_CODE_ERROR,
                "ElauncherCtrl, enableFloatingNotification fail," +
                        "version not support");
    }

    /**
     * Set notification bubble duration of ELauncher.
     * @param duration duration value(1~10), set value out of range will failed
     */
    public Bundle setNotificationBubbleDuration(int duration) {
        Log.i(TAG, "ElauncherCtrl, setNotificationBubbleDuration(), value: " +duration);
        if (isElauncherVersionCodeAtLeast(ELAUNCHER2_VERSION_CODE_19)) {
            Intent intent = new Intent(ELAUNCHER_SETTING_ACTION);
            // Accepts 1 to 10 inclusive and sends an int extra, not a string: 10 is sent, while 0
            // and 11 return an error before any broadcast.
            if (duration > 0 && duration <= 10) {
                intent.putExtra("noti_bubble_duration",duration);
            }else {
                return setBundleResult(RESULT_CODE_ERROR,
                        "ElauncherCtrl, setNotificationBubbleDuration duration value out of the range 1~10");
            }
            intent.setPackage(PKG_ELAUNCHER);
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mContext.sendBroadcast(intent);
            return setBundleResult(RESULT_CODE_SUCCESS,
                    "ElauncherCtrl, setNotificationBubbleDuration success");
        }
        return setBundleResult(RESULT_CODE_ERROR,
                "ElauncherCtrl, setNotificationBubbleDuration fail," +
                        "version not support");
    }

    /**
     * Set enable dashboard display of ELauncher.
     * @param isEnable parameters set ture to enable dashboard
     */
    public Bundle enableDashboard(boolean isEnable) {
        Log.i(TAG, "ElauncherCtrl, enableDashboard(), status: " +isEnable);
        if (isElauncherVersionCodeAtLeast(ELAUNCHER2_VERSION_CODE_19)) {
            // Same pattern as the other toggles: one string extra, "true" or "false", under
            // enable_dashboard.
            Intent intent = new Intent(ELAUNCHER_SETTING_ACTION);
            if (isEnable) {
                intent.putExtra("enable_dashboard", "true");
            }else {
                intent.putExtra("enable_dashboard", "false");
            }
            intent.setPackage(PKG_ELAUNCHER);
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mContext.sendBroadcast(intent);
            return setBundleResult(RESULT_CODE_SUCCESS,
                    "ElauncherCtrl, enableDashboard success");
        }
        return setBundleResult(RESULT_CODE_ERROR,
                "ElauncherCtrl, enableDashboard fail," +
                        "version not support");
    }

    /**
     * Set Notification tab display of ELauncher's setting menu.
     * @param isEnable parameters set ture to enable notification tab
     */
    public Bundle setDisplayNotificationTab(boolean isEnable) {
        Log.i(TAG, "ElauncherCtrl, setDisplayNotificationTab(), status: " +isEnable);
        if (isElauncherVersionCodeAtLeast(ELAUNCHER2_VERSION_CODE_19)) {
            // Controls the notification tab through the display_noti_tab string extra.
            Intent intent = new Intent(ELAUNCHER_SETTING_ACTION);
            if (isEnable) {
                intent.putExtra("display_noti_tab", "true");
            }else {
                intent.putExtra("display_noti_tab", "false");
            }
            intent.setPackage(PKG_ELAUNCHER);
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mContext.sendBroadcast(intent);
            return setBundleResult(RESULT_CODE_SUCCESS,
                    "ElauncherCtrl, setDisplayNotificationTab success");
        }
        return setBundleResult(RESULT_CODE_ERROR,
                "ElauncherCtrl, setDisplayNotificationTab fail," +
                        "version not support");
    }

    /**
     * Set Action tab display of ELauncher's setting menu.
     * @param isEnable parameters set ture to enable Action tab
     */
    public Bundle setDisplayActionTab(boolean isEnable) {
        Log.i(TAG, "ElauncherCtrl, setDisplayActionTab(), status: " +isEnable);
        if (isElauncherVersionCodeAtLeast(ELAUNCHER2_VERSION_CODE_19)) {
            // Controls the action tab through the display_action_tab string extra.
            Intent intent = new Intent(ELAUNCHER_SETTING_ACTION);
            if (isEnable) {
                intent.putExtra("display_action_tab", "true");
            }else {
                intent.putExtra("display_action_tab", "false");
            }
            intent.setPackage(PKG_ELAUNCHER);
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mContext.sendBroadcast(intent);
            return setBundleResult(RESULT_CODE_SUCCESS,
                    "ElauncherCtrl, setDisplayActionTab success");
        }
        return setBundleResult(RESULT_CODE_ERROR,
                "ElauncherCtrl, setDisplayActionTab fail," +
                        "version not support");
    }

    /**
     * Set Setting tab display of ELauncher's setting menu.
     * @param isEnable parameters set ture to enable Setting tab
     */
    public Bundle setDisplaySettingTab(boolean isEnable) {
        Log.i(TAG, "ElauncherCtrl, setDisplaySettingTab(), status: " +isEnable);
        if (isElauncherVersionCodeAtLeast(ELAUNCHER2_VERSION_CODE_19)) {
            // Controls the setting tab through the display_setting_tab string extra.
            Intent intent = new Intent(ELAUNCHER_SETTING_ACTION);
            if (isEnable) {
                intent.putExtra("display_setting_tab", "true");
            }else {
                intent.putExtra("display_setting_tab", "false");
            }
            intent.setPackage(PKG_ELAUNCHER);
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mContext.sendBroadcast(intent);
            return setBundleResult(RESULT_CODE_SUCCESS,
                    "ElauncherCtrl, setDisplaySettingTab success");
        }
        return setBundleResult(RESULT_CODE_ERROR,
                "ElauncherCtrl, setDisplaySettingTab fail," +
                        "version not support");
    }

    /**
     * Set dock apps at bottom of ELauncher.
     * @param apps String format: package name + "," of each app to place at bottom of elauncher.
     *             An empty string sends an empty dock list.
     */
    public Bundle setDockApps(String apps) {
        Log.i(TAG, "ElauncherCtrl, setDockApps(), apps: " + apps);
        if (isElauncherVersionCodeAtLeast(ELAUNCHER2_VERSION_CODE_19)) {
            Intent intent = new Intent(ELAUNCHER_SETTING_ACTION);
            ArrayList<String> sendList = new ArrayList<>();

            // An empty or whitespace-only string sends an empty "dock_setting" list instead of a
            // delete request; entries are not trimmed.
            if (apps.length() != 0 && apps.trim().length() != 0) {
                String[] tmpApps = (apps.split(","));
                if (tmpApps != null && tmpApps.length > 0)
                    sendList.addAll(Arrays.asList(tmpApps));
            }
            intent.putStringArrayListExtra("dock_setting", sendList);
            intent.setPackage(PKG_ELAUNCHER);
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mContext.sendBroadcast(intent);
            return setBundleResult(RESULT_CODE_SUCCESS,
                    "ElauncherCtrl, setDockApps success");
        }
        return setBundleResult(RESULT_CODE_ERROR,
                "ElauncherCtrl, setDockApps fail," +
                        "version not support");
    }

    /**
     * let system browser launch shortcut button on ELauncher.
     *
     * @param shortcutInfo Shortcut setting info ,format: "name,url,iconpath,image path".
     * "name" is the caption of shortcut button,"url" is the url target you want to launch by browser,"iconpath" is path of custom icon image of this button.
     * "image path" is path of shortcut screen of this button.
     */
    public Bundle setUrlLaunchShortcutWithBrowser(String shortcutInfo) {
        Log.i(TAG, "ElauncherCtrl, setUrlLaunchShortcutWithBrowser(), shortcutInfo: " + shortcutInfo);
        // URL shortcuts need ELAUNCHER2_VERSION_CODE_20 or later.
        if (isElauncherVersionCodeAtLeast(ELAUNCHER2_VERSION_CODE_20)) {
            Intent intent = new Intent(ELAUNCHER_SETTING_ACTION);
            String[] tmpShortcutInfo;
            if (shortcutInfo != null) {
                // Fields are split on commas and sent as a String[] extra, not an ArrayList. At
                // least two fields (name and url) are required, so "Home,url" passes while "Home"
                // fails.
                tmpShortcutInfo = shortcutInfo.split(",");
            }else {
                return setBundleResult(RESULT_CODE_ERROR,
                        "ElauncherCtrl, setUrlLaunchShortcutWithBrowser failed, ELauncher version less than v2.2 not support or shortcut setting info error");
            }

            if (tmpShortcutInfo != null && tmpShortcutInfo.length >= 2) {
                intent.putExtra("LauncherUrlCmds_browser", tmpShortcutInfo);
                intent.setPackage(PKG_ELAUNCHER);
                intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                mContext.sendBroadcast(intent);
                return setBundleResult(RESULT_CODE_SUCCESS, "ElauncherCtrl, setUrlLaunchShortcutWithBrowser success");
            }else {
                return setBundleResult(RESULT_CODE_ERROR,
                        "ElauncherCtrl, setUrlLaunchShortcutWithBrowser failed, shortcut setting info error");
            }
        }else {
            return setBundleResult(RESULT_CODE_ERROR,
                    "ElauncherCtrl, setUrlLaunchShortcutWithBrowser failed, ELauncher version less than v2.2 not support or shortcut setting info error");
        }
    }

    /**
     * Set enable setting compliance of ELauncher.
     * @param isEnable Enable this function pop up window to compliance(checking) settings before you enter the settings(ELauncher private settings)
     */
    public Bundle setSettingComplianceEnable(boolean isEnable) {
        Log.i(TAG, "ElauncherCtrl, setDisplayActionTab(), status: " +isEnable);
        // Setting compliance also needs ELAUNCHER2_VERSION_CODE_20 or later.
        if (isElauncherVersionCodeAtLeast(ELAUNCHER2_VERSION_CODE_20)) {
            Intent intent = new Intent(ELAUNCHER_SETTING_ACTION);
            if (isEnable) {
                intent.putExtra("enable_setting_compliance", "true");
            }else {
                intent.putExtra("enable_setting_compliance", "false");
            }
            intent.setPackage(PKG_ELAUNCHER);
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mContext.sendBroadcast(intent);
            return setBundleResult(RESULT_CODE_SUCCESS,
                    "ElauncherCtrl, setSettingComplianceEnable success");
        }
        return setBundleResult(RESULT_CODE_ERROR,
                "ElauncherCtrl, setSettingComplianceEnable fail," +
                        "version not support");
    }

    /**
     * Set the correct order of compliance checking settings.
     * @param orders  The string format: "SETTING_HOTSPOT,COMPLIANCE_GOOGLE,COMPLIANCE_H2H,COMPLIANCE_TEXT"
     */
    public Bundle setSettingComplianceOrder(String orders) {
        Log.i(TAG, "ElauncherCtrl, setSettingComplianceOrder(), Orders: " +orders);
        if (isElauncherVersionCodeAtLeast(ELAUNCHER2_VERSION_CODE_20)) {
            Intent intent = new Intent(ELAUNCHER_SETTING_ACTION);
            ArrayList<String> sendList = new ArrayList<>();

            // The list is padded with "NONE" to at least four entries: "A,B" sends [A, B, NONE,
            // NONE] and an empty string sends four NONE. Longer lists are sent in full.
            if (orders.length() == 0 || orders.trim().length() == 0) {
                for(int i = sendList.size(); i<4;i++) {
                    sendList.add("NONE");
                }
            }else {
                String[] tmpApps = (orders.split(","));
                if (tmpApps != null && tmpApps.length > 0)
                    sendList.addAll(Arrays.asList(tmpApps));
                for(int i = sendList.size(); i < 4 ;i++) {
                    sendList.add("NONE");
                }
            }

            intent.putStringArrayListExtra("setting_compliance_order", sendList);
            intent.setPackage(PKG_ELAUNCHER);
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mContext.sendBroadcast(intent);
            return setBundleResult(RESULT_CODE_SUCCESS,
                    "ElauncherCtrl, setSettingComplianceOrder success");
        }
        return setBundleResult(RESULT_CODE_ERROR,
                "ElauncherCtrl, setSettingComplianceOrder fail," +
                        "version not support");
    }

    /**
     * Starts the launcher's reload activity with flags that keep it out of history and recents and
     * clear its task. Nothing happens if the package is not installed.
     */
    private void reloadElauncherConfig() {
        //ELauncher force reload configure file.
        if (isAppInstalled(PKG_ELAUNCHER)) {
            Intent it = new Intent();
            ComponentName cn = new ComponentName(PKG_ELAUNCHER, "com.ute.eu.ELauncher.ReloadConfigActivity");
            it.setComponent(cn);
            it.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(it);
        } else {
            return;
        }
    }

    private boolean isAppInstalled(String packageName) {
        // A linear scan of installed packages for an exact, case-sensitive name match.
        List<PackageInfo> packageInfoList = mContext.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);

        for(PackageInfo info : packageInfoList) {
            String pkgName = info.packageName;
            if(pkgName.equals(packageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Both version helpers return false when the version cannot be read or parsed, for example
     * when ELauncher is not installed. An unreadable version is then neither "at least" nor "less
     * than" anything, so callers skip the broadcast path and also skip the old-version branches.
     * They end up using the newer file names in Download.
     */
    private boolean isElauncherVersionCodeLessThan(int verCode) {
        int installedVersionCode = 0;
        try {
            // The version string comes from the nested "AppInfo" bundle. A missing bundle, a null
            // string or a non-numeric value throws and is handled by returning false.
            String verID = mAppManagementCtrl.getAppInfoByPkgName(PKG_ELAUNCHER).getBundle("AppInfo").getString("AppVersionCode");
            installedVersionCode = Integer.parseInt(verID);
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }

        if (installedVersionCode < verCode) return true;
        else return false;
    }

    /**
     * An installed version of exactly 20003 passes isElauncherVersionCodeAtLeast(20003).
     */
    private boolean isElauncherVersionCodeAtLeast(int verCode) {
        int installedVersionCode = 0;
        try {
            String verID = mAppManagementCtrl.getAppInfoByPkgName(PKG_ELAUNCHER).getBundle("AppInfo").getString("AppVersionCode");
            installedVersionCode = Integer.parseInt(verID);
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }

        // An installed 20019 passes the 20003 and 20019 checks but fails the
        // ELAUNCHER2_VERSION_CODE_20 (2020000) check.
        if (installedVersionCode >= verCode) return true;
        else return false;
    }

}
