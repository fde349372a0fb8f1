package com.drametix.lib.appctrl;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Controls apps on the device through PackageManager, ActivityManager, reflection on hidden
 * methods and shell commands. Most methods return 0 for success and 1 for failure; bringAppToFront
 * returns 1 for success.
 */
public class AppCtrl {
    private static final String LOG_TAG = "appctrl";
    /**
     * The context is static, so every instance uses the context of the instance built last.
     */
    private static Context mContext;
    private ActivityManager activityManager;
    private Object amLock;

    /**
     * Used in RemoveApp: models whose name contains this string always take the observer-based
     * uninstall.
     */
    static final String MODLE_HT510A = "HT510";

    public AppCtrl(Context Context) {
        Log.v(LOG_TAG, "Create AppCtrl instance");
        mContext = Context;
        amLock = new Object();
    }

    /**
     * Same as the Context constructor but without logging.
     */
    public AppCtrl(Service context) {
        mContext = context;
        amLock = new Object();
    }

    /**
     * Installs an application.
     * @param apkFilePath A String value which specifies the application to be installed.
     * @param apkPkgname A String value which specifies the package name.
     * @return Integer type, return the integer value, 0 for success, and 1 for fail to install the application.
     * <ul>
     *   <li>0 : success
     *   <li>1 : fail
     * </ul>
     */
    public int InstallApp(String apkFilePath, String apkPkgname) {
        return InstallApp(apkFilePath, apkPkgname, null);
    }

    /**
     * Installs an application.
     * @param apkFilePath A String value which specifies the application to be installed.
     * @param apkPkgname A String value which specifies the package name.
     * @param intentsender A intent which sent by caller asynchronously to signal the status of the application which be installed.
     * @return Integer type, return the integer value, 0 for success, and 1 for fail to install the application.
     * <ul>
     *   <li>0 : success
     *   <li>1 : fail
     * </ul>
     */
    public int InstallApp(String apkFilePath, String apkPkgname, PendingIntent intentsender) {
        // Each "$" becomes "\$", and that escaped string is what the existence check, the
        // installer and the archive parse all receive below.
        String ApkFilePath = apkFilePath.replace("$", "\\$");
        File file = new File(ApkFilePath);
        if (file.exists()) {
            Log.d(LOG_TAG, "file exists with File.exist()");
        } else {
            Log.d(LOG_TAG, "file doesn't exist with File.exist()");
        }
        Log.d(LOG_TAG, "apk path = " + ApkFilePath);

        // The installer result decides the path: 0 is success at once, -2 gets a second attempt,
        // and any other value goes straight to the version check below.
        int errorCode = ApkInstaller.installByPackageInstaller(mContext, ApkFilePath, apkPkgname, intentsender);

        if(errorCode == ApkInstaller.RESULT_SUCCESS){
            Log.d(LOG_TAG, "InstallApp(),  Install Name Check ok ");
            try {
                // Success is reported only after a fixed 2-second pause; the verified path below
                // pauses the same way.
                Thread.sleep(2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
        else{
            if(errorCode == ApkInstaller.RESULT_RETRY)
            {
                // The second attempt passes the same arguments and its result is ignored; only the
                // version check further down decides the return value.
                ApkInstaller.installByPackageInstaller(mContext, ApkFilePath, apkPkgname, intentsender);
                PackageManager packageManager = mContext.getPackageManager();
                // The package named here is set to enabled for user 0 whatever the second attempt
                // returned.
                packageManager.setApplicationEnabledSetting("com.android.vending", PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
            }
            Log.d(LOG_TAG, "InstallApp(),  Install Name Check failed ");

            // This fallback counts the install as done when the device already holds the archive's
            // package at the same versionCode, even if the installer reported an error. For
            // example, archive versionCode 12 against installed 12 returns 0, but against
            // installed 11 returns 1.
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pkgInfo = pm.getPackageArchiveInfo(ApkFilePath, 0);
            try {
                // getPackageInfo throws NameNotFoundException when the package is not installed;
                // the catch below turns that into a return of 1.
                PackageInfo InstalledPkgInfo = pm.getPackageInfo(pkgInfo.packageName, PackageManager.GET_ACTIVITIES);
                if (pkgInfo == null || InstalledPkgInfo == null) {
                    return 1;
                }
                else{
                    // All three must hold: the archive's package equals the requested name, the
                    // installed package has the same name, and the versionCodes match.
                    if (pkgInfo.packageName.equals(apkPkgname)
                            && pkgInfo.packageName.equals(InstalledPkgInfo.packageName)
                            && pkgInfo.versionCode == InstalledPkgInfo.versionCode) {
                        Log.d(LOG_TAG, "InstallApp(),  Install Name Check ok ");
                        Thread.sleep(2000);
                        return 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return 1;
        }
    }

    /**
     * Uninstalls an application.
     * @param apkPkgname A String value which specifies the package name to remove.
     * @return Integer type, return the integer value, 0 for success, and 1 for fail to uninstall the application.
     * <ul>
     *   <li>0 : success
     *   <li>1 : fail
     * </ul>
     */
    public int RemoveApp(String apkPkgname) {
        Log.d(LOG_TAG, "RemoveApp(), pkgName=" + apkPkgname);

        // An empty name fails at once; a null name throws here.
        if (apkPkgname.equals("")) {
            return 1;
        }
        else {
            int f = 1;

            // Models whose name contains the constant always use the observer-based path, whatever
            // their SDK level.
            if (Build.MODEL.contains(MODLE_HT510A)) {
                Log.d(LOG_TAG, "MODEL=HT510, use UninstallApp2");
                f = UninstallApp2(apkPkgname);
                return f;
            }

            // Below SDK 21 the shell pm tool is used, and success means its output contains
            // "success" in any letter case.
            if (Float.parseFloat(android.os.Build.VERSION.SDK) < 21) {
                String pm = "/system/bin/pm ";
                String cmd = pm + "uninstall " + shellQuote(apkPkgname);
                if (runSysCmd(cmd).toLowerCase()
                        .contains("success")) {
                    f = 0;
                }
            } else {
                // From SDK 26 on the observer-based path is used; SDK 21 to 25 fall through to the
                // installer helper and polling.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    f = UninstallApp2(apkPkgname);
                    return f;
                }
                ApkInstaller.Uninstall(mContext, apkPkgname);
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The system uninstall returns before removal is visible, so this waits 2 s and
                // then polls once a second for up to 10 s, about 12 s at most, before giving up
                // with 1.
                for (int i = 0; i < 10; i++) {
                    Log.d(LOG_TAG, "Remove check!!");
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // checkPkgNameInstallOrNot returns 1 when the package is absent, so 1 here
                    // means the removal has taken effect.
                    if (checkPkgNameInstallOrNot(apkPkgname) == 1) {
                        f = 0;
                        break;
                    }
                }
            }
            return f;
        }
    }

    /**
     * Removes a package through PackageManager.deletePackage(String, IPackageDeleteObserver, int),
     * found by reflection with that exact signature. Returns 0 only when the observer reports code
     * 1, and 1 otherwise, including when the method is missing or the call throws.
     */
    private int UninstallApp2(String apkPkgname) {
        final Object uninstallmutex = new Object();
        PackageDeleteObserver observer = new PackageDeleteObserver(uninstallmutex);
        int flags = 0;
        PackageManager packageManager = mContext.getPackageManager();

        Method m = null;
        Class<?>[] args2 = new Class[3];
        args2[0] = String.class;
        args2[1] = IPackageDeleteObserver.class;
        args2[2] = int.class;
        try {
            m = packageManager.getClass().getMethod("deletePackage", args2);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        if (m != null) {
            try {
                Object[] args1 = new Object[3];
                args1[0] = apkPkgname;
                args1[1] = observer;
                args1[2] = flags;
                m.invoke(packageManager, args1);

                synchronized (uninstallmutex) {
                    // Blocks for at most 10 s on the mutex shared with the observer, so a delete
                    // that never reports still returns.
                    uninstallmutex.wait(10000);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // return code 1 from the observer means the package was deleted
        if (observer.getReturnCode() != PackageManager.DELETE_SUCCEEDED) {
            return 1;
        }
        return 0;
    }

    /**
     * Brings an application to the front.
     * @param apkPkgname A String value which specifies the package name of an application to bring to the foreground.
     * @return Integer type, return the integer value, 1 for success, and 0 for fail.
     * <ul>
     *   <li>1 : success
     *   <li>0 : fail
     * </ul>
     */
    public int bringAppToFront(String apkPkgname) {
        // Unlike the other methods, this one returns 1 for success and 0 for failure.
        final ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);

        int f = 0;

        // Only the 100 most recent tasks are searched, and a task matches only by the package of
        // its top activity.
        List<RunningTaskInfo> recentTask = activityManager.getRunningTasks(100);
        for (RunningTaskInfo ti : recentTask) {
            if (ti.topActivity.getPackageName().equals(apkPkgname)) {
                try {
                    Method m = activityManager.getClass().getDeclaredMethod(
                            "moveTaskToFront", int.class, int.class);
                    m.setAccessible(true);
                    // If the call throws, the catch logs it and the loop moves on to the next
                    // matching task.
                    m.invoke(activityManager, ti.id, ActivityManager.MOVE_TASK_WITH_HOME);

                    f = 1;
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return f;
    }

    /**
     * Activates an application.
     * @param apkPkgname A String value which specifies the package name of an application.
     * @return Integer type, return the integer value, 0 for success, and 1 for fail.
     * <ul>
     *   <li>0 : success
     *   <li>1 : fail
     * </ul>
     */
    public int ActivateApp(String apkPkgname) {
        String pm = "am start -n ";
        int f = 1;
        // The class is looked up before the empty-name check; for an empty name it is "" and
        // unused.
        String className = getClassNameFormPkgName(apkPkgname);

        Log.d(LOG_TAG, "ActivateApp(),  pkgName : " + apkPkgname);
        Log.d(LOG_TAG, "ActivateApp(),  className : " + className);

        if (apkPkgname.equals("")) {
            f = 1;
        } else {
            // The package and class are joined with "/" and quoted together as the single
            // component argument of am start.
            String cmd = pm + shellQuote(apkPkgname + "/" + className);
            String ret = runSysCmd(cmd);
            // Success needs "starting" and no "error" in the output, in any letter case. A
            // timed-out shell gives an empty string and exit code 255 gives "Error", so both count
            // as failure.
            if (ret.toLowerCase().contains("starting") && !ret.toLowerCase().contains("error")) {
                f = 0;
            }
        }
        return f;
    }

    /**
     * Activates an application by assigning package name and class name.
     * @param apkPkgname A String value which specifies the package name of an application.
     * @param apkClassName A String value which specifies the class name to activate.
     * @return Integer type, return the integer value, 0 for success, and 1 for fail.
     * <ul>
     *   <li>0 : success
     *   <li>1 : fail
     * </ul>
     */
    public int ActivateAppWithClassName(String apkPkgname, String apkClassName) {
        String pm = "am start -n ";
        int f = 1;

        String className = apkClassName;

        Log.d(LOG_TAG, "ActivateApp(),  pkgName : " + apkPkgname);
        Log.d(LOG_TAG, "ActivateApp(),  className : " + apkClassName);

        if (apkPkgname.equals("")) {
            f = 1;
        } else {
            String cmd = pm + shellQuote(apkPkgname + "/" + className);
            String ret = runSysCmd(cmd);
            if (ret.toLowerCase().contains("starting") && !ret.toLowerCase().contains("error")) {
                f = 0;
            }
        }
        return f;
    }

    /**
     * Deactivates an application.
     * @param apkPkgname A String value which specifies the package name of an application.
     * @return Integer type, return the integer value, 0 for success, and 1 for fail.
     * <ul>
     *   <li>0 : success
     *   <li>1 : fail
     * </ul>
     */
    public int DeactivateApp(String apkPkgname) {
        int f = 1;

        Log.d(LOG_TAG, "DeactivateApp(),  pkgName : " + apkPkgname);

        List<RunningAppProcessInfo> myRunningApps = getRunningProcessList();
        for (int i = 0; i < myRunningApps.size(); i++) {
            // Only a process whose name equals the package exactly matches, so processes named
            // with a ":suffix" are not stopped here.
            if (apkPkgname.equals(myRunningApps.get(i).processName)) {
                Log.d(LOG_TAG, "DeactivateApp(), Apps pkgName: " + myRunningApps.get(i).processName);
                try {
                    ActivityManager activityManager = (ActivityManager) mContext
                            .getSystemService(Context.ACTIVITY_SERVICE);
                    // Two stop methods are used for each matching process: the hidden
                    // forceStopPackage through reflection when it can be found, then the shell am
                    // force-stop either way.
                    Method m = findMethod(activityManager.getClass(),
                            "forceStopPackage");
                    if (m != null) {
                        m.setAccessible(true);
                        m.invoke(activityManager, apkPkgname);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String pm = "/system/bin/am ";
                String cmd = pm + "force-stop " + shellQuote(apkPkgname);
                runSysCmd(cmd);
            }
        }

        boolean ret = false;
        // Polls once a second for up to 10 s. A package that was not running passes on the first
        // check, so the result is 0 after about 1 s.
        for (int j = 0; j < 10; j++) {

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (isActionAchieved("Deactive", apkPkgname)) {
                Log.d(LOG_TAG, "Deactive check!!");
                ret = true;
                break;
            }
        }

        if (ret) {
            f = 0;
        }

        if (f != 0) {
            Log.d(LOG_TAG, String.format("Deactivate %s failed", apkPkgname));
        }

        return f;
    }

    //EnableApp

    /**
     * Enables an application which disabled before.
     * @param apkPkgname A String value which specifies the package name.
     * @return Integer type, return the integer value, 0 for success, and 1 for fail.
     * <ul>
     *   <li>0 : success
     *   <li>1 : fail
     * </ul>
     */
    public int EnableApp(String apkPkgname) {
        int f = 1;

        try {
            String r = runSysCmd(String.format("pm enable %s", shellQuote(apkPkgname)));

            // The command gets the quoted name but the match uses the raw name, so success means
            // pm printed exactly "Package <name> new state: enabled".
            boolean ret = r.contains(String.format("Package %s new state: enabled", apkPkgname));

            f = ret ? 0 : 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return f;
    }

    //DisableApp

    /**
     * Disables an application.
     * @param apkPkgname A String value which specifies the package name.
     * @return Integer type, return the integer value, 0 for success, and 1 for fail.
     * <ul>
     *   <li>0 : success
     *   <li>1 : fail
     * </ul>
     */
    public int DisableApp(String apkPkgname) {
        int f = 1;

        try {
            // Success requires pm to print "Package <name> new state: disabled" for the raw,
            // unquoted name.
            String r = runSysCmd(String.format("pm disable %s", shellQuote(apkPkgname)));
            //invoke pm disable

            boolean ret = r.contains(String.format("Package %s new state: disabled", apkPkgname));

            f = ret ? 0 : 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return f;
    }

    //ClearAppData

    /**
     * Clears the user data of an application.
     * @param apkPkgname A String value which specifies the package name.
     * @return Integer type, return the integer value, 0 for success, and 1 for fail.
     * <ul>
     *   <li>0 : success
     *   <li>1 : fail
     * </ul>
     */
    public int ClearAppData(String apkPkgname) {
        int f = 1;

        try {
            String r = runSysCmd(String.format("pm clear %s", shellQuote(apkPkgname)));

            // The match is case-sensitive: only output containing "Success" counts.
            boolean ret = r.contains("Success");

            f = ret ? 0 : 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return f;
    }


    // check deactive or not
    private boolean isActionAchieved(String action, String pkgName) {
        // Returns true for "Active" when the package is among the running process names, and for
        // "Deactive" when it is not. Any other action returns false.
        boolean f = false;

        List<String> mRunningPkgNameList = GetRunningPkgNameList();

        if (action.equals("Active")) {
            if (!mRunningPkgNameList.isEmpty()) {
                for (String runningAppPkgname : mRunningPkgNameList) {
                    if (runningAppPkgname.equals(pkgName)) {
                        f = true;
                        break;
                    }
                }
            }
        } else if (action.equals("Deactive")) {
            // For "Deactive", an empty process list counts as success, since no entry can match;
            // the error is only logged.
            if (!mRunningPkgNameList.isEmpty()) {
                for (String runningAppPkgname : mRunningPkgNameList) {
                    if (runningAppPkgname.equals(pkgName)) {
                        return false;
                    }
                }
            } else {
                Log.e(LOG_TAG, "Cannot get running app list");
            }
            f = true;
        }

        return f;
    }

    /**
     * Gets a list of running apps' label.
     * @return the List&lt;String&gt;, which includes running apps' label strings.
     */
    public List<String> GetRunningAppNameList() {
        List<String> mRunningAppNameList = new ArrayList<String>();

        PackageManager packageManager = mContext.getPackageManager();
        List<RunningAppProcessInfo> mRunningAppList = getRunningProcessList();
        List<ApplicationInfo> mUserInstallAppList = getUserInstallApps(mContext);

        // Only processes named exactly like a user-installed package contribute a label; others
        // give "" and are skipped.
        for (int i = 0; i < mRunningAppList.size(); i++) {
            String labelName = getAppNameFormPackageName(mRunningAppList.get(i).processName, packageManager, mUserInstallAppList);

            if (!labelName.equals("")) {
                mRunningAppNameList.add(labelName);
            }
        }

        return mRunningAppNameList;
    }

    /**
     * Gets a list of running apps' package name.
     * @return the List&lt;String&gt;, which includes running apps' package name strings.
     */
    public List<String> GetRunningPkgNameList() {
        // Holds process names, which match package names only for an app's main process.
        List<String> mRunningAppNameList = new ArrayList<String>();

        List<RunningAppProcessInfo> mRunningAppList = getRunningProcessList();

        for (int i = 0; i < mRunningAppList.size(); i++) {
            mRunningAppNameList.add(mRunningAppList.get(i).processName);
        }

        return mRunningAppNameList;
    }

    /**
     * Gets a list of all user installed apps' label.
     * @return the List&lt;String&gt;, which includes all user installed apps' label strings.
     */
    public List<String> GetInstallAppNameList() {
        List<String> mInstallAppNameList = new ArrayList<String>();

        PackageManager packageManager = mContext.getPackageManager();
        List<ApplicationInfo> mUserInstallAppList = getUserInstallApps(mContext);

        for (ApplicationInfo app : mUserInstallAppList) {
            try {
                ApplicationInfo labelInfo = app;
                String currentName = packageManager.getApplicationLabel(labelInfo).toString();

                if (!currentName.equals("")) {
                    Log.d(LOG_TAG, "GetInstallAppNameList(), Add labelname: " + currentName);
                    mInstallAppNameList.add(currentName);
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }

        return mInstallAppNameList;
    }

    /**
     * Gets a list of all user installed apps' package name.
     * @return the List&lt;String&gt;, which includes all user installed apps’ package name strings.
     */
    public List<String> GetInstallPkgNameList() {
        List<String> mInstallPkgNameList = new ArrayList<String>();

        PackageManager packageManager = mContext.getPackageManager();
        List<ApplicationInfo> mUserInstallAppList = getUserInstallApps(mContext);

        for (ApplicationInfo app : mUserInstallAppList) {
            try {
                ApplicationInfo labelInfo = app;
                String currentPkg = labelInfo.packageName;

                if (!currentPkg.equals("")) {
                    Log.d(LOG_TAG, "GetInstallPkgNameList(), Add pkgName: " + currentPkg);
                    mInstallPkgNameList.add(currentPkg);
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }

        return mInstallPkgNameList;
    }

    /**
     * Gets a list of all preinstalled system apps' name.
     * @return the List&lt;String&gt;, which includes all preinstalled system apps’ name.
     */
    public List<String> GetBuiltinSystemAppNameList() {
        List<String> mBuiltinSystemAppNameList = new ArrayList<String>();

        PackageManager packageManager = mContext.getPackageManager();
        List<ApplicationInfo> mBuiltinSystemAppList = getBuiltinSystemApps(mContext);

        for (ApplicationInfo app : mBuiltinSystemAppList) {
            try {
                ApplicationInfo labelInfo = app;
                String currentName = packageManager.getApplicationLabel(labelInfo).toString();

                if (!currentName.equals("")) {
                    Log.d(LOG_TAG, "GetBuiltinSystemAppNameList(), Add labelname: " + currentName);
                    mBuiltinSystemAppNameList.add(currentName);
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }

        return mBuiltinSystemAppNameList;
    }

    /**
     * Gets a list of all preinstalled system apps' package name.
     * @return the List&lt;String&gt;, which includes all preinstalled system apps’ package name.
     */
    public List<String> GetBuiltinSystemPkgNameList() {
        List<String> mBuiltinSystemAppNameList = new ArrayList<String>();

        PackageManager packageManager = mContext.getPackageManager();
        List<ApplicationInfo> mBuiltinSystemAppList = getBuiltinSystemApps(mContext);

        for (ApplicationInfo app : mBuiltinSystemAppList) {
            try {
                ApplicationInfo labelInfo = app;
                String currentPkg = labelInfo.packageName;

                if (!currentPkg.equals("")) {
                    Log.d(LOG_TAG, "GetBuiltinSystemPkgNameList(), Add pkgName: " + currentPkg);
                    mBuiltinSystemAppNameList.add(currentPkg);
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }

        return mBuiltinSystemAppNameList;
    }

    /**
     * Gets a list of disabled apps' label.
     * @return the List&lt;String&gt;, which includes disabled apps’ label strings.
     */
    public List<String> GetDisabledAppNameList() {
        List<String> mDisabledAppNameList = new ArrayList<String>();

        PackageManager packageManager = mContext.getPackageManager();
        List<ApplicationInfo> mAllAppList = getAllInstallApps(mContext);

        for (ApplicationInfo app : mAllAppList) {
            try {
                ApplicationInfo labelInfo = app;
                String currentPkg = labelInfo.packageName;

                if (!currentPkg.equals("")) {
                    if (!labelInfo.enabled) {
                        String currentName = packageManager.getApplicationLabel(labelInfo).toString();

                        if (!currentName.equals("")) {
                            Log.d(LOG_TAG, "GetDisabledAppNameList(), Add labelname: " + currentName);
                            mDisabledAppNameList.add(currentName);
                        }
                    }
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }

        return mDisabledAppNameList;
    }

    /**
     * Gets a list of disabled apps' package name.
     * @return the List&lt;String&gt;, which includes disabled apps’ package name strings.
     */
    public List<String> GetDisabledPkgNameList() {
        List<String> mDisabledPkgNameList = new ArrayList<String>();

        PackageManager packageManager = mContext.getPackageManager();
        List<ApplicationInfo> mAllAppList = getAllInstallApps(mContext);

        for (ApplicationInfo app : mAllAppList) {
            try {
                ApplicationInfo labelInfo = app;
                String currentPkg = labelInfo.packageName;

                if (!currentPkg.equals("")) {
                    if (!labelInfo.enabled) {
                        Log.d(LOG_TAG, "GetDisabledPkgNameList(), Add pkgName: " + currentPkg);
                        mDisabledPkgNameList.add(currentPkg);
                    }
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }

        return mDisabledPkgNameList;
    }

    /**
     * Gets a list of all (enabled and disabled) apps' label.
     * @return the List&lt;String&gt;, which includes all (enabled and disabled) apps’ label string.
     */
    public List<String> GetAllAppNameList() {
        List<String> mAllAppNameList = new ArrayList<String>();

        PackageManager packageManager = mContext.getPackageManager();
        List<ApplicationInfo> mAllAppList = getAllInstallApps(mContext);

        for (ApplicationInfo app : mAllAppList) {
            try {
                ApplicationInfo labelInfo = app;
                String currentPkg = labelInfo.packageName;

                if (!currentPkg.equals("")) {
                    String currentName = packageManager.getApplicationLabel(labelInfo).toString();

                    if (!currentName.equals("")) {
                        Log.d(LOG_TAG, "GetAllAppNameList(), Add labelname: " + currentName);
                        mAllAppNameList.add(currentName);
                    }
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }

        return mAllAppNameList;
    }

    /**
     * Gets a list of all (enabled and disabled) apps' package name.
     * @return the List&lt;String&gt;, which includes all (enabled and disabled) apps’ package name strings.
     */
    public List<String> GetAllPkgNameList() {
        List<String> mAllPkgNameList = new ArrayList<String>();

        PackageManager packageManager = mContext.getPackageManager();
        List<ApplicationInfo> mAllAppList = getAllInstallApps(mContext);

        for (ApplicationInfo app : mAllAppList) {
            try {
                ApplicationInfo labelInfo = app;
                String currentPkg = labelInfo.packageName;

                if (!currentPkg.equals("")) {
                    mAllPkgNameList.add(currentPkg);
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }

        return mAllPkgNameList;
    }

    /**
     * Obtains the AppName, PackageName, VersionName, VersionCode of an application(.apk) located in the assigned apkFilePath.
     * @param apkFilePath A String value which specifies the file path to retrieve app's information.
     * @return the Bundle, which includes the app’s name, version name, version code and package name, or null if the file cannot be parsed
     * <ul>
     *   <li>AppName, VersionName, VersionCode, and PackageName are supported, others are invalid.
     * </ul>
     */
    public Bundle getPackageArchiveInfo(String apkFilePath) {
        // Returns null when the file cannot be parsed as a package.
        Bundle bundle = new Bundle();
        PackageManager packageManager = mContext.getPackageManager();

        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkFilePath, 0);

        if (packageInfo == null) {
            Log.d(LOG_TAG, "getAppDataFromApk(), Use ApkFilePath to get PackageInfo, PackageInfo is null.");
            return null;
        } else {
            // Without these source paths loadLabel cannot reach the archive's resources to read
            // the label.
            packageInfo.applicationInfo.sourceDir = apkFilePath;
            packageInfo.applicationInfo.publicSourceDir = apkFilePath;

            bundle.putString("AppName", packageInfo.applicationInfo.loadLabel(packageManager).toString());
            bundle.putString("PackageName", packageInfo.packageName);
            bundle.putInt("VersionCode", packageInfo.versionCode);
            bundle.putString("VersionName", packageInfo.versionName);

            return bundle;
        }
    }


    /**
     * Performs a system OS update.
     * @param updatefilepath A string parameter which as the file path for udpating.
     * @return no return value
     * @note
     *   <table>
     *     <tr>
     *       <td>example of updating OS</td>
     *       <td>e.g.</td>
     *       <td><code>mAppCtrl.OSUpdate("/sdcard/update.img");</code>
     *       </td>
     *     </tr>
     *   </table>
     */
    public void OSUpdate(String updatefilepath) {
        Log.d(LOG_TAG, "OSUpdate(), MODEL:" + android.os.Build.MODEL);
        String osPackageName;
        String osClassName;

        // The first matching model substring chooses the updater, so the order of these checks
        // matters for model names that contain more than one.
        if (android.os.Build.MODEL.contains("HG700")) {
            osPackageName = "com.drametix.mobolink.ficosupdate";
            osClassName = "com.drametix.mobolink.ficosupdate.UpdateActivity";
        } else if(android.os.Build.MODEL.contains("PA700") || android.os.Build.MODEL.contains("TB120") || android.os.Build.MODEL.contains("PA720")
                || android.os.Build.MODEL.contains("PA692") || android.os.Build.MODEL.contains("TB128") || android.os.Build.MODEL.contains("HT1")){
            osPackageName = "com.innocomm.genericupdate";
            osClassName = "com.innocomm.genericupdate.UpdateActivity";
        } else {
            osPackageName = "com.drametix.genericupdate";
            osClassName = "com.drametix.genericupdate.UpdateActivity";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the stored context may be a Service, not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName(osPackageName, osClassName);
        intent.putExtra("auto", true);
        // The updater reads "auto" and "specificPath" from the intent; the path is passed on
        // unchanged.
        intent.putExtra("specificPath", updatefilepath);

        mContext.startActivity(intent);
    }

    /**
     * Runs a command in a shell and waits for its output.
     * @param command A string which specifies the Linux command
     * @return String type, returns feedback.
     * @note
     *   <table>
     *     <tr>
     *       <td>example of that command is executed successfully and needs to wait until feedback</td>
     *       <td>e.g.</td>
     *       <td><code>String feedback = mAppCtrl.runSysCmd("am start -n com.example.app/com.example.app.MainActivity");</code>
     *       </td>
     *     </tr>
     *   </table>
     */
    public String runSysCmd(String command) {
        // Returns the shell's stdout followed by its stderr. It returns "Error" if the shell exits
        // with 255, and "" if it does not finish within 2 minutes or cannot be started.
        String feedback = "";
        Log.d(LOG_TAG, "command = " + command);

        Process process = null;
        // A plain "sh" is started and the command is fed on its standard input, not passed as
        // arguments.
        ProcessBuilder pb = new ProcessBuilder("sh");
        CommandMonitor cmdMonitor = null;

        try {
            process = pb.start();
            cmdMonitor = new CommandMonitor(process, command);
            cmdMonitor.start();
            //timeout judgment for CommandMonitor thread
            Log.d(LOG_TAG, "monitor start!!");
            // Waits at most 120000 ms (2 * 60 * 1000). A null exit value after this means the
            // monitor has not finished.
            cmdMonitor.join(2 * 60 * 1000);

            //judge whether ExitValue is got
            if (cmdMonitor.getExitValue() != null) {
                //judge as feedback OK
                feedback = cmdMonitor.getFeedBack();

                // Exit code 255 replaces any captured output with the literal "Error", which
                // callers treat as failure.
                if (cmdMonitor.getExitValue() == 255) {
                    feedback = "Error";
                }

                Log.d(LOG_TAG, "ExitValue = " + cmdMonitor.getExitValue());
            } else {
                //judge as timeout
                Log.d(LOG_TAG, "ExitValue = null");

            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            cmdMonitor.interrupt();
            e.printStackTrace();
        } finally {
            //destroy other process
            if (process != null && cmdMonitor.getExitValue() == null) {
                // A shell still running after the wait is destroyed so that it does not outlive
                // the call.
                process.destroy();
            }
        }

        Log.d(LOG_TAG, "fd = " + feedback);

        return feedback;
    }


    /**
     * Runs one shell command on its own thread so runSysCmd can enforce a timeout with join. The
     * exit value stays null until both output streams reach end of file and the process has
     * exited.
     */
    private class CommandMonitor extends Thread {
        private Process process;
        private String command = null;
        //feedback of sh command
        private String feedback = null;
        //exit value judgment
        private Integer exitValue = null;
        BufferedReader reader, errorReader;
        OutputStream out = null;
        StringBuilder sb = new StringBuilder();

        //constructor
        public CommandMonitor(Process process, String command) {
            this.process = process;
            this.command = command;
            // The trailing newline makes the shell run the command as one line.
            this.command = this.command + "\n";
        }

        //get ExitValue
        public Integer getExitValue() {
            return exitValue;
        }

        //get feedback
        public String getFeedBack() {
            return feedback;
        }

        //close each stream
        private void closeStream() {
            try {
                if (reader != null)
                    reader.close();

                if (errorReader != null)
                    errorReader.close();

                if (out != null)
                    out.close();

            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        //shell execute
        private void shellExecute() {
            Log.d(LOG_TAG, "shell execute");
            try {
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                out = process.getOutputStream();

                if (!command.isEmpty()) {
                    out.write(command.getBytes());

                    out.flush();
                    Log.d(LOG_TAG, "Send Command");
                }
                // Sending "exit" ends the shell after the command, which closes its output so the
                // read loops below can reach end of file.
                out.write("exit\n".getBytes());
                out.flush();

                Log.d(LOG_TAG, "after exit");

                // Stderr is drained on its own thread while stdout is read, and in the feedback
                // all stdout lines come before all stderr lines, one "\n" after each.
                final StringBuilder errSb = new StringBuilder();
                Thread errThread = new Thread() {
                    public void run() {
                        try {
                            for (String line; (line = errorReader.readLine()) != null; ) {
                                errSb.append(line).append("\n");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                };
                errThread.start();
                for (String line; (line = reader.readLine()) != null; ) {
                    sb.append(line).append("\n");
                }
                Log.d(LOG_TAG, "feedback of reader = " + sb.toString());

                errThread.join();
                sb.append(errSb);
                Log.d(LOG_TAG, "feedback of errorReader = " + sb.toString());
                // exitValue is set only here, after both streams are drained. Any exception leaves
                // it null, which runSysCmd treats the same as a timeout.
                exitValue = process.waitFor();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                closeStream();
            }

            feedback = sb.toString();
        }

        //run
        public void run() {
            shellExecute();
        }
    }

    /**
     * Creates and caches the ActivityManager under amLock, then returns a new list so callers can
     * change it without touching the system's list.
     */
    private List<RunningAppProcessInfo> getRunningProcessList() {
        synchronized (amLock) {
            if (activityManager == null)
                activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

            List<RunningAppProcessInfo> runningAppList = new ArrayList<RunningAppProcessInfo>();
            List<RunningAppProcessInfo> rawAppList = activityManager.getRunningAppProcesses();

            for (RunningAppProcessInfo process : rawAppList)
                runningAppList.add(process);

            return runningAppList;
        }
    }

    /**
     * Keeps updated system apps and all non-system apps, and drops system apps that have never
     * been updated.
     */
    private List<ApplicationInfo> getUserInstallApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> allAppList = pm.getInstalledApplications(0);
        List<ApplicationInfo> mpUserInstallAppList = new ArrayList<ApplicationInfo>();

        for (ApplicationInfo app : allAppList) {
            if ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) {
                // System apps what can update.
                mpUserInstallAppList.add(app);
            } else if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                // System apps can't update
            }else {
                mpUserInstallAppList.add(app);
            }
        }

        return mpUserInstallAppList;
    }

    /**
     * Every branch adds the app, so the result holds every installed application, enabled or not.
     */
    private List<ApplicationInfo> getAllInstallApps(Context context) {
        PackageManager pm =  context.getPackageManager();
        List<ApplicationInfo> allAppList = pm.getInstalledApplications(0);
        List<ApplicationInfo> mpAllInstallAppList = new ArrayList<ApplicationInfo>();

        for (ApplicationInfo app : allAppList) {
            if ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) {
                // System apps what can update.
                mpAllInstallAppList.add(app);
            } else if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                // System apps can't update
                mpAllInstallAppList.add(app);
            } else {
                mpAllInstallAppList.add(app);
            }

        }

        return mpAllInstallAppList;
    }


    /**
     * Keeps only system apps that are not updated system apps, whatever uid they run under.
     */
    private List<ApplicationInfo> getBuiltinSystemApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> allAppList = pm.getInstalledApplications(0);
        List<ApplicationInfo> mpBuiltinSystemAppList = new ArrayList<ApplicationInfo>();

        for (ApplicationInfo app : allAppList) {
            if ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) {
                if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                    mpBuiltinSystemAppList.add(app);
                }
            }
        }

        return mpBuiltinSystemAppList;
    }

    /**
     * Returns 0 when the package is in the user-installed list and 1 otherwise. A system app that
     * was never updated therefore counts as not installed.
     */
    private int checkPkgNameInstallOrNot(String ApkPkgname) {
        List<ApplicationInfo> mUserInstallAppList = getUserInstallApps(mContext);

        for (ApplicationInfo app : mUserInstallAppList) {
            try {
                if (ApkPkgname.equals(app.packageName)) {
                    Log.d(LOG_TAG, "checkAppInstallOrNot(),  Installed pkg name: " + ApkPkgname);
                    return 0;
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }

        return 1;
    }

    /**
     * Uses the package's launcher activity when it has one. Otherwise it resolves a MAIN action
     * with HOME and DEFAULT categories inside the package, which finds home-screen apps. Returns
     * "" for an empty name.
     */
    public String getClassNameFormPkgName(String pkgName) {
        PackageManager pm = mContext.getPackageManager();

        String className = "";
        if (pkgName.equals("")) {
            return className;
        } else {
            Intent intent = pm.getLaunchIntentForPackage(pkgName);

            if (intent != null) {
                ComponentName cn = intent.getComponent();
                className = cn.getClassName();
                Log.d(LOG_TAG, "getClassNameFormPkgName(),  className:" + className);
            } else {
                String resolveActivity_action = Intent.ACTION_MAIN;
                String[] resolveActivity_category = new String[]{Intent.CATEGORY_HOME, "android.intent.category.DEFAULT"};
                Map<String, String> resolved = resolveActivity(resolveActivity_action, resolveActivity_category, pkgName);
                if (resolved != null) {
                    className = resolved.get("ResolveInfo_ActivityInfoName");
                }
            }
        }

        return className;
    }

    /**
     * Returns "" when the package is not in the given list or its label is null, so callers can
     * treat "" as "no name".
     */
    private String getAppNameFormPackageName(String installedPkgName, PackageManager packageManager, List<ApplicationInfo> installedPkgList) {
        int f = 0;
        String appName = "";

        for (ApplicationInfo pkgInfo : installedPkgList) {
            if (installedPkgName.equals(pkgInfo.packageName)) {
                f = 1;

                if (packageManager.getApplicationLabel(pkgInfo) != null) {
                    appName = packageManager.getApplicationLabel(pkgInfo).toString();
                }

                break;
            }
        }

        if (f == 0) {
            appName = "";
        }

        return appName;
    }

    /**
     * Returns 0 when the version names match. Both lookups fall back to the literal "NULL", so two
     * failed lookups also compare equal and give 0.
     */
    private int checkAppVerNameInstallOrNot(String ApkFilePath, String ApkPkgname) {
        String inApkAppVerName = getAppDataFromApk("VersionName", ApkFilePath);
        String installAppVerName = getAppDataFromInstalledApp("VersionName", ApkPkgname);
        Log.d(LOG_TAG, "checkAppVerNameInstallOrNot(), " + "inApkAppVerName:" + inApkAppVerName + ", " + "installAppVerName:" + installAppVerName);

        if (inApkAppVerName.equals(installAppVerName)) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Returns the literal "NULL" when the archive cannot be parsed or the field is null, and ""
     * for an unsupported operation.
     */
    private String getAppDataFromApk(String operation, String ApkFilePath) {
        Log.d(LOG_TAG, "getAppDataFromApk(), operation = " + operation);
        Log.d(LOG_TAG, "getAppDataFromApk(), ApkFilePath = " + ApkFilePath);
        PackageManager pm = mContext.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(ApkFilePath, 0);
        String result = null;
        result = "NULL";

        if (packageInfo == null) {
            Log.d(LOG_TAG, "getAppDataFromApk(), Use ApkFilePath to get PackageInfo, PackageInfo is null.");
            return result;
        } else {
            // Pointing the source paths at the archive lets loadLabel read the label from the
            // archive's resources.
            packageInfo.applicationInfo.sourceDir = ApkFilePath;
            packageInfo.applicationInfo.publicSourceDir = ApkFilePath;

            String value = "";

            if (operation.equals("AppName")) {
                value = (String) packageInfo.applicationInfo.loadLabel(pm);
            }

            if (operation.equals("PackageName")) {
                value = packageInfo.packageName;
            }

            if (operation.equals("VersionCode")) {
                value = Integer.toString(packageInfo.versionCode);

            }

            if (operation.equals("VersionName")) {
                value = packageInfo.versionName;
            }

            if (value == null) {
                Log.d(LOG_TAG, "getAppDataFromApk(), result is null.");
            } else {
                Log.d(LOG_TAG, "getAppDataFromApk(), result is " + value);
                result = value;
            }
        }

        return result;
    }

    /**
     * Returns "NULL" for an empty or unknown package and "" for an unsupported operation. For
     * VersionName the result is whatever the package reports.
     */
    private String getAppDataFromInstalledApp(String operation, String packageName) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo packageInfo;
        String result = null;
        Log.d(LOG_TAG, "getAppDataFromInstalledApp(), PackageName=" + packageName);
        result = "NULL";

        if (packageName.equals("")) {
            Log.d(LOG_TAG, "getAppDataFromInstalledApp(), pkgName=" + packageName + ", PackageName Not Fuond.");
            return result;
        } else {
            try {
                packageInfo = pm.getPackageInfo(packageName, 0);

                if (packageInfo == null) {
                    Log.d(LOG_TAG, "getAppDataFromInstalledApp(), Use PackageName to get PackageInfo, PackageInfo is null.");
                    return result;
                } else {
                    result = "";

                    if (operation.equals("VersionCode")) {
                        result = Integer.toString(packageInfo.versionCode);
                        Log.d(LOG_TAG, "getAppDataFromInstalledApp(), PackageName=" +
                                packageName + ", versionCode=" + result);
                    }

                    if (operation.equals("VersionName")) {
                        result = packageInfo.versionName;
                        Log.d(LOG_TAG, "getAppDataFromInstalledApp(), PackageName=" +
                                packageName + ", versionName=" + result);
                    }
                }
            } catch (NameNotFoundException e) {
                e.printStackTrace();
                return result;
            }
        }

        return result;
    }


    /**
     * All values are stored as strings; AppClassName and AppVersionName can be null.
     */
    private Map<String, String> packageInfo2AppMapInfo(PackageInfo packageInfo) {
        Map<String, String> mapInfo = new HashMap<String, String>();
        mapInfo.put("AppVersionName", packageInfo.versionName);
        mapInfo.put("AppVersionCode", String.valueOf(packageInfo.versionCode));
        mapInfo.put("AppPackageName", packageInfo.packageName);
        ApplicationInfo appInfo = packageInfo.applicationInfo;
        mapInfo.put("AppLabel", appInfo.loadLabel(mContext.getPackageManager()).toString());
        mapInfo.put("AppProcessName", appInfo.processName);
        mapInfo.put("AppClassName", appInfo.className);
        mapInfo.put("AppFlags", String.valueOf(appInfo.flags));
        mapInfo.put("AppUid", String.valueOf(appInfo.uid));
        mapInfo.put("AppTargetSdkVersion", String.valueOf(appInfo.targetSdkVersion));
        mapInfo.put("AppEnabled", String.valueOf(appInfo.enabled));
        return mapInfo;
    }

    /**
     * Obtains an application information for the assigned app’s label.
     * @param appName A string which specifying the target application with the app’s label.
     * @return a map that contains fields can get on {@link #getAppInfoByPkgName(String)}
     * @note see {@link #getAppInfoByPkgName(String)}
     */
    public Map<String, String> getAppInfoByAppName(String appName) {
        // Returns the first app whose label equals appName, or an empty map when none matches or
        // its details cannot be read.
        Map<String, String> mapInfo = new HashMap<String, String>();

        PackageManager mPackageManager = mContext.getPackageManager();
        List<ApplicationInfo> listInfo = mPackageManager.getInstalledApplications(0);
        for (ApplicationInfo appInfo : listInfo) {
            CharSequence labelName = mPackageManager.getApplicationLabel(appInfo);
            if (labelName.equals(appName)) {
                try {
                    mapInfo = packageInfo2AppMapInfo(mPackageManager.getPackageInfo(appInfo.packageName, 0));
                } catch (NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        Log.d(LOG_TAG, mapInfo.toString());
        return mapInfo;
    }

    /**
     * Obtains an application information for the assigned package name.
     * @param pkgName A string which specifying the target application with the name of the package.
     * @return a map that contains fields(e.g. AppVersionName,AppVersionCode,AppPackageName,AppLabel,AppProcessName,AppClassName,AppFlags,AppUid,AppTargetSdkVersion,AppEnabled) can get on a map, which as below:
     *   <table>
     *     <tr>
     *       <td><strong>field</strong></td>
     *       <td><strong>content</strong></td>
     *     </tr>
     *     <tr>
     *       <td>AppVersionName</td>
     *       <td>Version name to use, as a String</td>
     *     </tr>
     *     <tr>
     *       <td>AppVersionCode</td>
     *       <td>Version code value</td>
     *     </tr>
     *     <tr>
     *       <td>AppPackageName</td>
     *       <td>application's package name</td>
     *     </tr>
     *     <tr>
     *       <td>AppLabel</td>
     *       <td>application's label</td>
     *     </tr>
     *     <tr>
     *       <td>AppProcessName</td>
     *       <td>name of the process this application should run in</td>
     *     </tr>
     *     <tr>
     *       <td>AppClassName</td>
     *       <td>the name of the class that implements the application, or null if there is not one</td>
     *     </tr>
     *     <tr>
     *       <td>AppFlags</td>
     *       <td>flags associated with the application, see ApplicationInfo.FLAG_SYSTEM, etc</td>
     *     </tr>
     *     <tr>
     *       <td>AppUid</td>
     *       <td>The kernel user-ID that has been assigned to this application</td>
     *     </tr>
     *     <tr>
     *       <td>AppTargetSdkVersion</td>
     *       <td>The SDK version this application was targeting</td>
     *     </tr>
     *     <tr>
     *       <td>AppEnabled</td>
     *       <td>The enable state of this application</td>
     *     </tr>
     *   </table>
     */
    public Map<String, String> getAppInfoByPkgName(String pkgName) {
        // Returns an empty map when the package is not installed.
        Map<String, String> mapInfo = new HashMap<String, String>();

        PackageManager mPackageManager = mContext.getPackageManager();
        List<ApplicationInfo> listInfo = mPackageManager.getInstalledApplications(0);
        for (ApplicationInfo appInfo : listInfo) {
            String packageName = appInfo.packageName;
            if (packageName.equals(pkgName)) {
                try {
                    mapInfo = packageInfo2AppMapInfo(mPackageManager.getPackageInfo(appInfo.packageName, 0));
                } catch (NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        Log.d(LOG_TAG, mapInfo.toString());
        return mapInfo;
    }

    /**
     * Obtains an application information for the assigned package name.
     * @param intentAction A unique String value, describing the intent, to perform on this intent.
     * @param intentCategory A unique String value, describing the intent, to use on a intent filter.
     * @param queryPkgName A string which specifying the target application with the name of the package.
     * @return a map, or null if no activity matches
     * <table>
     *   <tr>
     *     <td><strong>field</strong></td>
     *     <td><strong>content</strong></td>
     *   </tr>
     *   <tr>
     *     <td>ResolveInfo_ActivityInfoName</td>
     *     <td>A string which resolve activityInfoName</td>
     *   </tr>
     * </table>
     */
    public Map<String, String> resolveActivity(String intentAction, String[] intentCategory, String queryPkgName) {
        Intent testIntent = new Intent(intentAction);
        Map<String, String> mMap = new HashMap<String, String>();
        PackageManager localPackageManager = mContext.getPackageManager();

        for (String c : intentCategory)
            testIntent.addCategory(c);

        testIntent.setPackage(queryPkgName);
        ResolveInfo resolveInfo = localPackageManager.resolveActivity(testIntent, 0);
        // Returns null rather than an empty map when nothing resolves, so callers must check
        // before calling get.
        if (resolveInfo != null) {
            mMap.put("ResolveInfo_ActivityInfoName", resolveInfo.activityInfo.name);
        } else {
            return null;
        }
        return mMap;
    }


    /**
     * Obtains the services of the assigned package name that handle an intent action.
     * @param intentAction A unique String value, describing the intent, to perform on this intent.
     * @param queryPkgName A string which specifying the target application with the name of the package.
     * @return a list of the matching services' class names, or null if the query fails
     */
    public List<String> queryIntentService(String intentAction, String queryPkgName) {
        Intent testIntent = new Intent(intentAction);
        List<String> mList = new ArrayList<String>();
        PackageManager localPackageManager = mContext.getPackageManager();

        testIntent.setPackage(queryPkgName);
        List<ResolveInfo> resolveInfo = localPackageManager.queryIntentServices(testIntent, 0);
        // Each entry is a matching service's class name; an empty list means the package has no
        // service for this action.
        if (resolveInfo != null) {
            for (ResolveInfo info : resolveInfo)
                mList.add(info.serviceInfo.name);
        } else {
            return null;
        }
        return mList;
    }

    /**
     * Wraps the argument in single quotes so the shell passes it as one word with no expansion.
     * Each embedded quote becomes '\'' (close, escaped quote, reopen), so ab'c becomes 'ab'\''c'.
     * A null argument becomes the word null.
     */
    private static String shellQuote(String arg) {
        return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
    }

    /**
     * Returns the first method declared on exactly this class with the given name, ignoring
     * parameter types and superclasses, or null if there is none. Overloads are not told apart, so
     * the first match decides which signature invoke must fit.
     */
    Method findMethod(Class<?> clazz, String methodName) {
        for (Method m : clazz.getDeclaredMethods()) {
            if (m.getName().equals(methodName))
                return m;
        }
        return null;
    }

    /**
     * Grant installed app's permission.
     * @param pkgName A String value, which specifying the target application with the name of the package.
     * @param permissionList A String value which specifies the permission to grant. e.g. Follow the AndroidManifest.xml of target APP. 'android.permission.INTERNET'
     * @return a logical of result.
     */
    public boolean grantAppPermission(String pkgName, String[] permissionList) {
        PackageInfo packageInfo;
        boolean ret = true;

        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);

            // An empty list, or a single entry that is empty or "null" in any case, means grant
            // every permission the package's manifest requests.
            if ((permissionList == null || permissionList.length == 0)
                    || (permissionList.length == 1 && (permissionList[0].isEmpty() || permissionList[0].equalsIgnoreCase("null")))) {

                permissionList = packageInfo.requestedPermissions;

                // A package that requests no permissions has nothing to grant, so it counts as
                // success.
                if (permissionList == null)
                    return true;
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        // The result is true whenever the package exists; each grant's own outcome is not checked.
        for (String p : permissionList) {
            // Notification listener access is not granted with pm grant. Instead the package's
            // listener service is found and given access through NotificationManager.
            if (p.equals("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")) {
                PackageManager mPackageManager = mContext.getPackageManager();
                NotificationManager mNM = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                List<ResolveInfo> mRelList = mPackageManager.queryIntentServices(new Intent(NotificationListenerService.SERVICE_INTERFACE), PackageManager.GET_META_DATA | PackageManager.MATCH_UNINSTALLED_PACKAGES);
                ComponentName mCN = null;
                for (ResolveInfo mInfo : mRelList) {
                    ServiceInfo mServiceInfo = mInfo.serviceInfo;
                    // Only the first service in the target package that is guarded by this
                    // permission is used; with none, nothing is granted.
                    if (p.equals(mServiceInfo.permission)
                            && mServiceInfo.packageName.equals(pkgName)) {
                        mCN = new ComponentName(pkgName, mServiceInfo.name);
                        break;
                    }
                }
                if (mCN != null) {
                    try {
                        Method mSetNotificationListener = Class.forName(NotificationManager.class.getName()).getDeclaredMethod("setNotificationListenerAccessGranted", ComponentName.class, boolean.class);
                        mSetNotificationListener.setAccessible(true);
                        mSetNotificationListener.invoke(mNM, mCN, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (p.equals("android.permission.SYSTEM_ALERT_WINDOW")) {
                // These special permissions are app-ops, so they are set with appops instead of pm
                // grant.
                String cmd = "/system/bin/appops set " + shellQuote(pkgName) + " SYSTEM_ALERT_WINDOW allow";
                runSysCmd(cmd);
            } else if (p.equals("android.permission.MANAGE_EXTERNAL_STORAGE")) {
                // This op is set with --uid and the package name.
                String cmd = "/system/bin/appops set --uid " + shellQuote(pkgName) + " MANAGE_EXTERNAL_STORAGE allow";
                runSysCmd(cmd);
            } else if (p.equals("android.permission.REQUEST_INSTALL_PACKAGES")) {
                String cmd = "/system/bin/appops set " + shellQuote(pkgName) + " REQUEST_INSTALL_PACKAGES allow";
                runSysCmd(cmd);
            } else {
                // Runtime permissions go through pm grant, with the package and permission each
                // quoted.
                String cmd = "/system/bin/pm grant " + shellQuote(pkgName) + " " + shellQuote(p);
                runSysCmd(cmd);
            }
        }

        return ret;
    }

    /**
     * Set application default.
     * @param intentAction A unique String value, describing the intent, to perform on this intent.
     * @param intentCategory A unique String value, describing the intent, to use on a intent filter.
     * @param pkgName A String value, which specifying the target application with the name of the package.
     * @param className A String value, which specifying the target class of name in package.
     * @return a logical of result.
     */
    public boolean setDefaultApp(String intentAction, String[] intentCategory, String pkgName, String className) {

        // Returns true only when a default-only resolve of the intent afterwards lands on exactly
        // pkgName/className.
        boolean ret = true;
        PackageManager pm = mContext.getPackageManager();

        // set your activity component enable.
        ComponentName componentName = new ComponentName(pkgName, className);
        // The component is enabled first so it can be resolved and chosen as the preferred
        // activity.
        pm.setComponentEnabledSetting(
                componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        IntentFilter filter = new IntentFilter();
        Intent launchIntent = new Intent(intentAction, null);
        filter.addAction(intentAction);

        for (String c : intentCategory) {
            filter.addCategory(c);
            launchIntent.addCategory(c);
        }

        List<ResolveInfo> list;
        list = pm.queryIntentActivities(launchIntent, 0);
        // addPreferredActivity needs every activity that currently handles the intent as the
        // candidate set the preference is chosen from.
        ComponentName[] set = new ComponentName[list.size()];
        int i = 0;
        String pn, cn;
        for (ResolveInfo ri : list) {
            pn = ri.activityInfo.applicationInfo.packageName;
            cn = ri.activityInfo.name;
            set[i++] = new ComponentName(pn, cn);
        }

        // MATCH_CATEGORY_EMPTY is the match level given for the preference.
        pm.addPreferredActivity(filter,
                IntentFilter.MATCH_CATEGORY_EMPTY,
                set,
                new ComponentName(pkgName, className));

        // Check the resolved result to strict whether to be null or not.
        ResolveInfo resultInfo = pm.resolveActivity(launchIntent, PackageManager.MATCH_DEFAULT_ONLY);

        // check setting the intent to your activity as default app activity
        ret =
                (resultInfo != null &&
                resultInfo.activityInfo.packageName.equals(pkgName) &&
                resultInfo.activityInfo.name.equals(className));
        if (ret == false) {
            if (resultInfo != null) {
                Log.w(LOG_TAG, String.format("SetDefaultApp check failed, resultInfo = %s/%s", resultInfo.activityInfo.packageName, resultInfo.activityInfo.name));
            } else {
                Log.w(LOG_TAG, String.format("SetDefaultApp check failed, resultInfo = null"));
            }

        }

        return ret;
    }

    /**
     * Clear application default.
     * @param packages A String array, which specifying list of package name.
     * @return a logical of result.
     */
    public boolean clearDefaultApp(String[] packages) {
        // Always returns true; the result of each clear is not checked.
        boolean ret = true;
        PackageManager pm = mContext.getPackageManager();
        for (String p : packages) {
            pm.clearPackagePreferredActivities(p);
        }
        return ret;
    }

    /**
     * Clear application default.
     * @param intentAction A unique String value, describing the intent, to perform on this intent.
     * @param intentCategory A unique String value, describing the intent, to use on a intent filter.
     * @return a logical of result.
     */
    public boolean clearDefaultApp(String intentAction, String[] intentCategory) {
        // Clears every preferred activity of each package that handles the intent, not only the
        // ones for this action. Returns false when no activity handles it.
        boolean ret = false;
        PackageManager pm = mContext.getPackageManager();
        Intent launchIntent = new Intent(intentAction, null);

        for (String c : intentCategory) {
            launchIntent.addCategory(c);
        }

        List<ResolveInfo> list;
        list = pm.queryIntentActivities(launchIntent, 0);
        int max = 0;
        for (ResolveInfo ri : list) {
            ++max;
        }

        ComponentName[] set = new ComponentName[max];
        int i = 0;
        String pn, cn;
        for (ResolveInfo ri : list) {
            pn = ri.activityInfo.applicationInfo.packageName;
            cn = ri.activityInfo.name;
            set[i++] = new ComponentName(pn, cn);
        }

        if (max > 0) {
            for (int t = 0; t < max; t++) {
                // A package with several matching activities is cleared once per activity;
                // clearing it again does no more.
                pm.clearPackagePreferredActivities(set[t].getPackageName());
            }
            ret = true;
        }

        return ret;
    }
}
