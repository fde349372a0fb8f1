/*
 * Answers the app control binding by logging each call and passing it to a DeviceAppCtrl built on
 * a Robolectric-made Host service, so results come from Robolectric's package and activity
 * managers. The AppCtrl is rebuilt whenever the current application changes. AppCtrl's shell step
 * goes to shell, which records the command and takes the first single-quoted argument as its
 * target. For am start, pm enable, pm disable, pm clear, pm uninstall and am force-stop it answers
 * from those managers; any other command gets an empty string.
 */
package devicestandin;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.drametix.appctrlapi.aidl.IAppCtrlAidl;
import com.drametix.appctrlapi.aidl.IAppCtrlAidlCallback;
import com.drametix.lib.appctrl.AppCtrl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the device's app control service (com.drametix.appctrlservice,
 * action com.drametix.appctrlapi.aidl), not device code. It hands each call to the app's own
 * library com.drametix.lib.appctrl.AppCtrl, made for such a service, so answers come from
 * Robolectric's package and activity managers. Where AppCtrl would run a shell command (am, pm,
 * appops), the command is recorded and answered as the device answers; nothing runs on this
 * machine. Like the device, am start fails for an activity the package manager does not know,
 * pm enable, pm disable and pm clear fail for a package it does not know, pm enable and pm disable
 * set the package's state, and am force-stop ends the package's processes.
 */
public class AppCtrlService extends IAppCtrlAidl.Stub {
    /** Shell commands AppCtrl asked for, in order. */
    public final List<String> commands = new ArrayList<>();

    private AppCtrl appCtrl;
    /** The application whose device AppCtrl was made on; each test has its own. */
    private Application appCtrlApp;

    /** The service that hosts AppCtrl on the device. */
    public static class Host extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    /** AppCtrl with its shell step recorded instead of run. */
    public class DeviceAppCtrl extends AppCtrl {
        DeviceAppCtrl(Service service) {
            super(service);
        }

        @Override
        public String runSysCmd(String command) {
            return shell(command);
        }
    }

    private static final Pattern QUOTED = Pattern.compile("'((?:[^']|'\\\\'')*)'");

    /** Records a shell command, does what the device does with it and answers as the device does. */
    public synchronized String shell(String command) {
        commands.add(command);
        DeviceStandIns.log("appctrlservice", "shell: " + command);
        Matcher m = QUOTED.matcher(command);
        String target = m.find() ? m.group(1).replace("'\\''", "'") : "";
        Application app = RuntimeEnvironment.getApplication();
        if (command.startsWith("am start")) {
            try {
                app.getPackageManager().getActivityInfo(ComponentName.unflattenFromString(target), 0);
            } catch (PackageManager.NameNotFoundException | NullPointerException e) {
                return "Error: Activity class {" + target + "} does not exist.";
            }
            // Only checks that the package manager knows the activity, then answers as am start
            // does; unlike on a device, no activity is launched.
            return "Starting: Intent { cmp=" + target + " }";
        }
        if (command.startsWith("pm enable") || command.startsWith("pm disable") || command.startsWith("pm clear")) {
            try {
                app.getPackageManager().getPackageInfo(target, PackageManager.MATCH_DISABLED_COMPONENTS);
            } catch (PackageManager.NameNotFoundException e) {
                return command.startsWith("pm clear") ? "Failed"
                        : "Exception occurred while executing '" + command.split(" ")[1] + "':\n"
                        + "java.lang.IllegalArgumentException: Unknown package: " + target;
            }
        }
        if (command.startsWith("pm enable")) {
            app.getPackageManager().setApplicationEnabledSetting(target, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
            return "Package " + target + " new state: enabled";
        }
        if (command.startsWith("pm disable")) {
            app.getPackageManager().setApplicationEnabledSetting(target, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
            return "Package " + target + " new state: disabled";
        }
        // Removes only processes whose name equals the package exactly, whereas Android's am
        // force-stop ends every process of the package, including ones with a suffixed name such
        // as pkg:remote.
        if (command.contains("am force-stop")) {
            List<ActivityManager.RunningAppProcessInfo> left = new ArrayList<>();
            ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                if (!process.processName.equals(target)) {
                    left.add(process);
                }
            }
            shadowOf(am).setProcesses(left);
            return "";
        }
        // Both answer Success but change nothing: unlike Android's pm, the package stays installed
        // and its data is kept.
        if (command.startsWith("pm clear") || command.contains("pm uninstall")) {
            return "Success";
        }
        // Any other command, such as appops, is only recorded and gets an empty answer; nothing
        // runs.
        return "";
    }

    private synchronized AppCtrl appCtrl() {
        if (appCtrl == null || appCtrlApp != RuntimeEnvironment.getApplication()) {
            appCtrlApp = RuntimeEnvironment.getApplication();
            appCtrl = new DeviceAppCtrl(DeviceStandIns.onMainThread(() -> Robolectric.setupService(Host.class)));
        }
        return appCtrl;
    }

    private static void log(String call) {
        DeviceStandIns.log("appctrlservice", call);
    }

    @Override
    public String streamApk(ParcelFileDescriptor apkFd, String fileName) {
        log("streamApk(" + fileName + ")");
        File apk = new File(System.getProperty("java.io.tmpdir"), "appctrlservice-" + fileName + ".apk");
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(apkFd);
             OutputStream out = new FileOutputStream(apk)) {
            in.transferTo(out);
            return apk.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void installApp(String apkPath, String pkgName, IAppCtrlAidlCallback callback) throws RemoteException {
        log("installApp(" + apkPath + ", " + pkgName + ")");
        int result = appCtrl().InstallApp(apkPath, pkgName);
        if (callback != null) {
            callback.installAppCallback(pkgName, result);
        }
    }

    @Override
    public int removeApp(String pkgName) {
        log("removeApp(" + pkgName + ")");
        return appCtrl().RemoveApp(pkgName);
    }

    @Override
    public int activateApp(String pkgName) {
        log("activateApp(" + pkgName + ")");
        return appCtrl().ActivateApp(pkgName);
    }

    @Override
    public int activateAppWithClassName(String pkgName, String className) {
        log("activateAppWithClassName(" + pkgName + ", " + className + ")");
        return appCtrl().ActivateAppWithClassName(pkgName, className);
    }

    @Override
    public int bringAppToFront(String pkgName) {
        log("bringAppToFront(" + pkgName + ")");
        return appCtrl().bringAppToFront(pkgName);
    }

    @Override
    public int deactivateApp(String pkgName) {
        log("deactivateApp(" + pkgName + ")");
        return appCtrl().DeactivateApp(pkgName);
    }

    @Override
    public int enableApp(String pkgName) {
        log("enableApp(" + pkgName + ")");
        return appCtrl().EnableApp(pkgName);
    }

    @Override
    public int disableApp(String pkgName) {
        log("disableApp(" + pkgName + ")");
        return appCtrl().DisableApp(pkgName);
    }

    @Override
    public int clearAppData(String pkgName) {
        log("clearAppData(" + pkgName + ")");
        return appCtrl().ClearAppData(pkgName);
    }

    @Override
    public List<String> getRunningAppNameList() {
        log("getRunningAppNameList()");
        return new ArrayList<>(appCtrl().GetRunningAppNameList());
    }

    @Override
    public List<String> getRunningPkgNameList() {
        log("getRunningPkgNameList()");
        return new ArrayList<>(appCtrl().GetRunningPkgNameList());
    }

    @Override
    public List<String> getInstallAppNameList() {
        log("getInstallAppNameList()");
        return new ArrayList<>(appCtrl().GetInstallAppNameList());
    }

    @Override
    public List<String> getInstallPkgNameList() {
        log("getInstallPkgNameList()");
        return new ArrayList<>(appCtrl().GetInstallPkgNameList());
    }

    @Override
    public List<String> getBuiltinSystemAppNameList() {
        log("getBuiltinSystemAppNameList()");
        return new ArrayList<>(appCtrl().GetBuiltinSystemAppNameList());
    }

    @Override
    public List<String> getBuiltinSystemPkgNameList() {
        log("getBuiltinSystemPkgNameList()");
        return new ArrayList<>(appCtrl().GetBuiltinSystemPkgNameList());
    }

    @Override
    public List<String> getDisabledAppNameList() {
        log("getDisabledAppNameList()");
        return new ArrayList<>(appCtrl().GetDisabledAppNameList());
    }

    @Override
    public List<String> getDisabledPkgNameList() {
        log("getDisabledPkgNameList()");
        return new ArrayList<>(appCtrl().GetDisabledPkgNameList());
    }

    @Override
    public List<String> getAllAppNameList() {
        log("getAllAppNameList()");
        return new ArrayList<>(appCtrl().GetAllAppNameList());
    }

    @Override
    public List<String> getAllPkgNameList() {
        log("getAllPkgNameList()");
        return new ArrayList<>(appCtrl().GetAllPkgNameList());
    }

    @Override
    public void osUpdate(String zipPath) {
        log("osUpdate(" + zipPath + ")");
        appCtrl().OSUpdate(zipPath);
    }

    @Override
    public String runSysCmd(String command) {
        log("runSysCmd(" + command + ")");
        return appCtrl().runSysCmd(command);
    }

    @Override
    public Map<String, String> getAppInfoByAppName(String appName) {
        log("getAppInfoByAppName(" + appName + ")");
        return appCtrl().getAppInfoByAppName(appName);
    }

    @Override
    public Map<String, String> getAppInfoByPkgName(String pkgName) {
        log("getAppInfoByPkgName(" + pkgName + ")");
        return appCtrl().getAppInfoByPkgName(pkgName);
    }

    @Override
    public boolean setDefaultApp(String action, String[] categories, String pkgName, String className) {
        log("setDefaultApp(" + action + ", " + pkgName + "/" + className + ")");
        return appCtrl().setDefaultApp(action, categories, pkgName, className);
    }

    @Override
    public Map<String, String> resolveActivity(String action, String[] categories, String pkgName) {
        log("resolveActivity(" + action + ", " + pkgName + ")");
        return appCtrl().resolveActivity(action, categories, pkgName);
    }

    @Override
    public List<String> queryIntentService(String action, String pkgName) {
        log("queryIntentService(" + action + ", " + pkgName + ")");
        return appCtrl().queryIntentService(action, pkgName);
    }

    @Override
    public boolean clearDefaultAppsByPackages(String[] pkgNames) {
        log("clearDefaultAppsByPackages(" + String.join(",", pkgNames) + ")");
        return appCtrl().clearDefaultApp(pkgNames);
    }

    @Override
    public boolean clearDefaultApps(String action, String[] categories) {
        log("clearDefaultApps(" + action + ")");
        return appCtrl().clearDefaultApp(action, categories);
    }

    @Override
    public boolean grantAppPermission(String pkgName, String[] permissions) {
        log("grantAppPermission(" + pkgName + ")");
        return appCtrl().grantAppPermission(pkgName, permissions);
    }
}
