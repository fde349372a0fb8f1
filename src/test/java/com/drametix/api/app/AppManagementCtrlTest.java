/*
 * Tests AppManagementCtrl under Robolectric. Packages and activities are placed in the shadow
 * PackageManager, and each shell command the controller issues is read back from
 * AppCtrlService.commands. setUp installs the DeviceStandIns services, clears that command list,
 * installs a Notes user package and only then builds the controller, so every test starts with one
 * known app and an empty command log. The install and addActivity helpers shape what the package
 * queries see, and assertOk and assertError from Results check each result bundle. The tests cover
 * installing a sample APK, launching, stopping, enabling and clearing apps, the package and label
 * lists, default handlers, permissions, the update activity and raw commands.
 */
package com.drametix.api.app;

import static com.drametix.api.Results.assertOk;
import static com.drametix.api.Results.assertError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;

import com.drametix.api.machine.Machine;

import devicestandin.AppCtrlService;
import devicestandin.DeviceStandIns;
import devicestandin.GeneralService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class AppManagementCtrlTest {
    /** The small package the build links with aapt (src/test/apk). */
    private static final String APK = new File("target/sample.apk").getAbsolutePath();
    /**
     * The package name the sample APK declares; the tests expect the controller to read it out of
     * the file.
     */
    private static final String SAMPLE = "com.drametix.sample";
    private static final String NOTES = "com.example.notes";
    /**
     * Used both as the categories of a home activity's intent filter and as the category list
     * handed to the controller.
     */
    private static final String[] HOME = {Intent.CATEGORY_HOME, Intent.CATEGORY_DEFAULT};

    private Application app;
    private PackageManager pm;
    /**
     * Holds the commands ctrl sends, in order. Several tests compare the whole list, so setUp
     * clears it first.
     */
    private AppCtrlService device;
    private AppManagementCtrl ctrl;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install(app);
        pm = app.getPackageManager();
        device = DeviceStandIns.get(AppCtrlService.class);
        // Cleared so that whole-list comparisons see only this test's commands.
        device.commands.clear();
        // Notes has no flags, so it is a user app. It is installed before the controller is built.
        install(NOTES, "Notes", 0, 10050);
        ctrl = new AppManagementCtrl(app);
    }

    /**
     * Registers a package with version code 3 and version name 3.0. The flags decide whether the
     * lists treat it as a system, updated system or user app.
     */
    private void install(String pkg, String label, int flags, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 3;
        info.versionName = "3.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.uid = uid;
        shadowOf(pm).installPackage(info);
    }

    /**
     * The single intent filter added here is what activity resolution and launching match against.
     * Categories are optional, so a filter can carry only the action.
     */
    private ComponentName addActivity(String pkg, String cls, String action, String... categories) {
        ComponentName cn = new ComponentName(pkg, cls);
        shadowOf(pm).addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(action);
        for (String c : categories) {
            filter.addCategory(c);
        }
        shadowOf(pm).addIntentFilterForActivity(cn, filter);
        return cn;
    }

    private String lastCommand() {
        // Throws if no command was sent, since index -1 is out of range.
        return device.commands.get(device.commands.size() - 1);
    }

    @Test
    public void installAppInstallsTheApkAndGrantsWhatItRequests() throws Exception {
        // The package name is read from the APK file before anything is installed.
        assertEquals(SAMPLE, ctrl.getAppPackageName(APK));
        assertOk(ctrl.installApp(APK, SAMPLE, new String[0]));
        // Version code 7 comes from the APK itself, unlike the 3 that the install helper sets.
        assertEquals(7, pm.getPackageInfo(SAMPLE, 0).versionCode);
        // The permission array is empty, yet exactly these two commands follow: a runtime grant
        // for CAMERA and an appops allow for SYSTEM_ALERT_WINDOW. Each name is wrapped in single
        // quotes.
        assertEquals(Arrays.asList("/system/bin/pm grant 'com.drametix.sample' 'android.permission.CAMERA'",
                "/system/bin/appops set 'com.drametix.sample' SYSTEM_ALERT_WINDOW allow"), device.commands);
        assertOk(ctrl.removeApp(SAMPLE));
        // Installing again after removal succeeds, and the version code is reported as the string
        // 7.
        assertOk(ctrl.installApp(APK, SAMPLE, new String[0]));
        assertEquals("7", ctrl.getAppInfoByPkgName(SAMPLE).getBundle("AppInfo").getString("AppVersionCode"));
    }

    @Test
    public void installAppRefusesWhatItCannotInstall() throws Exception {
        // The file has an .apk name but text contents, which exercises the parse-failure path.
        File text = File.createTempFile("notes", ".apk");
        Files.writeString(text.toPath(), "not a package");
        // Each refusal has its own message: an empty path, a path that does not exist, an APK
        // whose package differs from the one passed, and a file that cannot be parsed, which
        // reports apk is null.
        assertError("Cannot be empty", ctrl.installApp("", SAMPLE));
        assertError("APK not found", ctrl.installApp(APK + ".missing", SAMPLE));
        assertError("Inconsistent package name: apk is com.drametix.sample", ctrl.installApp(APK, NOTES));
        assertError("Inconsistent package name: apk is null", ctrl.installApp(text.getPath(), SAMPLE));
        // An unparseable file yields null rather than an exception.
        assertNull(ctrl.getAppPackageName(text.getPath()));
    }

    @Test
    public void removeAppDeletesAnInstalledPackageOnly() {
        assertOk(ctrl.removeApp(NOTES));
        assertFalse(ctrl.getAllPkgNameList().getStringArrayList("PkgNameList").contains(NOTES));
        // Removing the same package a second time fails because it is no longer installed.
        assertError("AppCtrl, removeApp failed", ctrl.removeApp(NOTES));
    }

    @Test
    public void activateAppStartsTheLauncherOrElseTheHomeActivity() {
        addActivity(NOTES, NOTES + ".Main", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        install("com.example.home", "Home", 0, 10051);
        addActivity("com.example.home", "com.example.home.Home", Intent.ACTION_MAIN, HOME);
        // Notes has a launcher activity, so that activity is started. The home package has no
        // launcher activity, so its HOME/DEFAULT activity is started instead.
        assertOk(ctrl.activateApp(NOTES));
        assertEquals("am start -n 'com.example.notes/com.example.notes.Main'", lastCommand());
        assertOk(ctrl.activateApp("com.example.home"));
        assertEquals("am start -n 'com.example.home/com.example.home.Home'", lastCommand());
    }

    @Test
    public void activateAppWithClassNameTriesThePackageRelativeNameFirst() {
        addActivity(NOTES, NOTES + ".ui.Main", Intent.ACTION_MAIN);
        // Three spellings of the same class: relative, dot-prefixed and fully qualified.
        assertOk(ctrl.activateAppWithClassName(NOTES, "ui.Main"));
        assertOk(ctrl.activateAppWithClassName(NOTES, ".ui.Main"));
        assertOk(ctrl.activateAppWithClassName(NOTES, NOTES + ".ui.Main"));
        assertError("AppCtrl, activateApp failed", ctrl.activateAppWithClassName(NOTES, "Other"));
        // The log shows the order of attempts: first the package, a dot and the given name; then,
        // when that did not resolve, the name as given, with a leading dot expanded against the
        // package. ui.Main succeeds on the first try. .ui.Main and the full name each need a
        // second try, after a doubled dot or a doubled package. Other fails on both tries.
        assertEquals(Arrays.asList(
                "am start -n 'com.example.notes/com.example.notes.ui.Main'",
                "am start -n 'com.example.notes/com.example.notes..ui.Main'",
                "am start -n 'com.example.notes/com.example.notes.ui.Main'",
                "am start -n 'com.example.notes/com.example.notes.com.example.notes.ui.Main'",
                "am start -n 'com.example.notes/com.example.notes.ui.Main'",
                "am start -n 'com.example.notes/com.example.notes.Other'",
                "am start -n 'com.example.notes/Other'"), device.commands);
    }

    @Test
    public void bringAppToFrontMovesTheTaskOfThePackage() {
        // A single running task whose top activity belongs to Notes; bringAppToFront locates it
        // through that package.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.id = 42;
        task.topActivity = new ComponentName(NOTES, NOTES + ".Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
        assertOk(ctrl.bringAppToFront(NOTES));
        // A package with no running task gets this error.
        assertError("AppCtrl, bringAppToFront failed or not support", ctrl.bringAppToFront("com.example.home"));
    }

    @Test
    public void deactivateAppForceStopsTheRunningPackage() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Copies the shadow's current processes and adds one for Notes, so the running list can
        // include it.
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(am.getRunningAppProcesses());
        processes.add(new ActivityManager.RunningAppProcessInfo(NOTES, 4242, new String[]{NOTES}));
        shadowOf(am).setProcesses(processes);
        assertTrue(ctrl.getRunningPkgNameList().getStringArrayList("PkgNameList").contains(NOTES));

        assertOk(ctrl.deactivateApp(NOTES));
        // The stop shows up in ActivityManager's force-stop record and as a shell command, and
        // Notes then leaves the running list.
        assertTrue(shadowOf(am).isPackageForceStopped(NOTES));
        assertEquals("/system/bin/am force-stop 'com.example.notes'", lastCommand());
        assertFalse(ctrl.getRunningPkgNameList().getStringArrayList("PkgNameList").contains(NOTES));
    }

    @Test
    public void disableEnableAndClearDataOfAnApp() {
        assertOk(ctrl.disableApp(NOTES));
        assertEquals(List.of(NOTES), ctrl.getDisabledPkgNameList().getStringArrayList("PkgNameList"));
        assertEquals(List.of("Notes"), ctrl.getDisabledAppNameList().getStringArrayList("AppNameList"));
        assertOk(ctrl.enableApp(NOTES));
        assertTrue(ctrl.getDisabledPkgNameList().getStringArrayList("PkgNameList").isEmpty());
        assertOk(ctrl.clearAppData(NOTES));
        // Disable, enable and clear each issue exactly one pm command, in the order they were
        // called.
        assertEquals(Arrays.asList("pm disable 'com.example.notes'", "pm enable 'com.example.notes'",
                "pm clear 'com.example.notes'"), device.commands);
        // All three operations fail for a package that is not installed.
        assertError("AppCtrl, enableApp failed", ctrl.enableApp("com.example.none"));
        assertError("AppCtrl, disableApp failed", ctrl.disableApp("com.example.none"));
        assertError("AppCtrl, clearAppData failed", ctrl.clearAppData("com.example.none"));
    }

    @Test
    public void appListsTellRunningUserSystemAndAllApps() {
        // Settings is a plain system app with uid 1000, Camera a plain system app with uid 10061,
        // and Browser an updated system app with uid 1000.
        install("com.example.settings", "Settings", ApplicationInfo.FLAG_SYSTEM, 1000);
        install("com.example.camera", "Camera", ApplicationInfo.FLAG_SYSTEM, 10061);
        install("com.example.browser", "Browser",
                ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, 1000);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(am.getRunningAppProcesses());
        processes.add(new ActivityManager.RunningAppProcessInfo(NOTES, 4242, new String[]{NOTES}));
        // Settings runs in a process whose package list is null.
        processes.add(new ActivityManager.RunningAppProcessInfo("com.example.settings", 4243, null));
        shadowOf(am).setProcesses(processes);

        List<String> running = ctrl.getRunningPkgNameList().getStringArrayList("PkgNameList");
        assertTrue(running.containsAll(List.of(NOTES, "com.example.settings")));
        List<String> runningNames = ctrl.getRunningAppNameList().getStringArrayList("AppNameList");
        assertTrue(runningNames.contains("Notes"));
        // Settings appears in the running package list but not in the running app names.
        assertFalse(runningNames.contains("Settings"));

        List<String> installed = ctrl.getInstallPkgNameList().getStringArrayList("PkgNameList");
        assertTrue(installed.containsAll(List.of(NOTES, "com.example.browser")));
        // The installed lists hold user apps and updated system apps, but not plain system apps.
        assertFalse(installed.contains("com.example.settings"));
        assertTrue(ctrl.getInstallAppNameList().getStringArrayList("AppNameList").containsAll(List.of("Notes", "Browser")));

        // Compared as sets, so order does not matter. Only the plain system apps are present:
        // Browser is left out as an updated system app and Notes as a user app.
        assertEquals(Set.of("com.example.settings", "com.example.camera"),
                new HashSet<>(ctrl.getBuiltinSystemPkgNameList().getStringArrayList("PkgNameList")));
        assertEquals(Set.of("Settings", "Camera"), new HashSet<>(ctrl.getBuiltinSystemAppNameList().getStringArrayList("AppNameList")));

        // The all lists cover user, system and updated system apps alike.
        assertTrue(ctrl.getAllPkgNameList().getStringArrayList("PkgNameList")
                .containsAll(List.of(NOTES, "com.example.settings", "com.example.browser")));
        assertTrue(ctrl.getAllAppNameList().getStringArrayList("AppNameList")
                .containsAll(List.of("Notes", "Settings", "Browser")));
    }

    @Test
    public void appInfoByAppNameAndByPackageName() {
        Bundle info = ctrl.getAppInfoByPkgName(NOTES).getBundle("AppInfo");
        assertEquals("3", info.getString("AppVersionCode"));
        assertEquals("Notes", info.getString("AppLabel"));
        // Lookup by label returns the same AppInfo bundle as lookup by package, with
        // AppPackageName filled in.
        assertEquals(NOTES, ctrl.getAppInfoByAppName("Notes").getBundle("AppInfo").getString("AppPackageName"));
        assertError("AppCtrl, getAppInfoByAppName failed: App is not installed or cannot be parsed",
                ctrl.getAppInfoByAppName("Nothing"));
        assertError("AppCtrl, getAppInfoByPkgName failed: App is not installed or cannot be parsed",
                ctrl.getAppInfoByPkgName("com.example.none"));
    }

    @Test
    public void defaultAppIsSetAndClearedByPackageOrByIntent() {
        install("com.example.home", "Home", 0, 10051);
        addActivity("com.example.home", "com.example.home.Home", Intent.ACTION_MAIN, HOME);
        addActivity(NOTES, NOTES + ".Home", Intent.ACTION_MAIN, HOME);
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        List<IntentFilter> filters = new ArrayList<>();

        // Makes the Home activity of Notes the preferred handler for MAIN with HOME and DEFAULT.
        // Resolution then picks it over the other package's home activity.
        assertOk(ctrl.setDefaultApp(Intent.ACTION_MAIN, HOME, NOTES, NOTES + ".Home"));
        assertEquals(NOTES + ".Home", pm.resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        // One unknown name in the array fails the call and the message names it. The count at the
        // next step shows that Notes still holds its preference afterwards.
        assertError("AppCtrl, clearDefaultApps failed: invalid name: com.example.none",
                ctrl.clearDefaultApps(new String[]{NOTES, "com.example.none"}));
        // getPreferredActivities returns how many preferred filters Notes holds.
        assertEquals(1, pm.getPreferredActivities(filters, new ArrayList<>(), NOTES));
        assertOk(ctrl.clearDefaultApps(new String[]{NOTES}));
        assertEquals(0, pm.getPreferredActivities(filters, new ArrayList<>(), NOTES));

        assertOk(ctrl.setDefaultApp(Intent.ACTION_MAIN, HOME, NOTES, NOTES + ".Home"));
        // Clearing by action and categories also removes the preference. An action that no
        // activity handles, used with the same categories, fails.
        assertOk(ctrl.clearDefaultApps(Intent.ACTION_MAIN, HOME));
        assertEquals(0, pm.getPreferredActivities(filters, new ArrayList<>(), NOTES));
        assertError("AppCtrl, clearDefaultApps failed", ctrl.clearDefaultApps("com.example.NONE", HOME));
    }

    @Test
    public void resolveActivityAndQueryIntentServiceNameTheComponents() {
        addActivity(NOTES, NOTES + ".Home", Intent.ACTION_MAIN, HOME);
        ComponentName sync = new ComponentName(NOTES, NOTES + ".SyncService");
        shadowOf(pm).addServiceIfNotPresent(sync);
        shadowOf(pm).addIntentFilterForService(sync, new IntentFilter("com.example.SYNC"));

        // Resolution matches action, categories and package, so the same categories with VIEW find
        // nothing and fail.
        assertEquals(NOTES + ".Home", ctrl.resolveActivity(Intent.ACTION_MAIN, HOME, NOTES)
                .getString("ResolveInfo_ActivityInfoName"));
        assertError("AppCtrl, resolveActivity failed",
                ctrl.resolveActivity(Intent.ACTION_VIEW, HOME, NOTES));
        // Returns the names of the package's services whose filter carries the given action.
        assertEquals(List.of(NOTES + ".SyncService"), ctrl.queryIntentService("com.example.SYNC", NOTES)
                .getStringArrayList("ServiceInfoNameList"));
    }

    @Test
    public void grantAppPermissionGrantsListenerAccessAppOpsAndRuntimePermissions() {
        // A notification listener service for Notes, guarded by the listener bind permission. Its
        // applicationInfo is taken from the installed Notes entry.
        ServiceInfo listener = new ServiceInfo();
        listener.packageName = NOTES;
        listener.name = NOTES + ".Listener";
        listener.permission = "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE";
        listener.applicationInfo = pm.getInstalledApplications(0).stream()
                .filter(a -> a.packageName.equals(NOTES)).findFirst().get();
        shadowOf(pm).addOrUpdateService(listener);
        ComponentName cn = new ComponentName(NOTES, listener.name);
        shadowOf(pm).addIntentFilterForService(cn, new IntentFilter(NotificationListenerService.SERVICE_INTERFACE));

        // One call carries three kinds of permission. The listener permission grants listener
        // access through NotificationManager and sends no command, CAMERA becomes a pm grant, and
        // MANAGE_EXTERNAL_STORAGE becomes an appops set --uid allow.
        assertOk(ctrl.grantAppPermission(NOTES, new String[]{listener.permission,
                "android.permission.CAMERA", "android.permission.MANAGE_EXTERNAL_STORAGE"}));
        assertTrue(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .isNotificationListenerAccessGranted(cn));
        assertEquals(Arrays.asList("/system/bin/pm grant 'com.example.notes' 'android.permission.CAMERA'",
                "/system/bin/appops set --uid 'com.example.notes' MANAGE_EXTERNAL_STORAGE allow"), device.commands);
        // An unknown package fails the whole call.
        assertError("AppCtrl, grantAppPermission failed",
                ctrl.grantAppPermission("com.example.none", new String[]{"android.permission.CAMERA"}));
    }

    @Test
    public void osUpdateOpensTheUpdaterWithTheFile() {
        assertOk(ctrl.osUpdate("/sdcard/update.zip"));
        // The started intent names the update activity, sets auto to true and passes the file path
        // as specificPath.
        Intent update = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("com.drametix.genericupdate", "com.drametix.genericupdate.UpdateActivity"),
                update.getComponent());
        assertTrue(update.getBooleanExtra("auto", false));
        assertEquals("/sdcard/update.zip", update.getStringExtra("specificPath"));
    }

    @Test
    public void runSysCmdGoesToTheAppControlServiceOrOnTb85ToTheGeneralBinding() {
        // On the default path the command goes to AppCtrlService, and its result is an empty
        // string.
        Bundle result = ctrl.runSysCmd("ls /sdcard");
        assertOk(result);
        assertEquals("", result.getString("SysCmdResult"));
        assertEquals(List.of("ls /sdcard"), device.commands);

        // Machine.TB85 is a static flag, so finally resets it to keep later tests on the default
        // path. A fresh controller is built after the flag is set.
        Machine.TB85 = true;
        try {
            assertOk(new AppManagementCtrl(app).runSysCmd("getprop ro.serialno"));
            List<String> general = DeviceStandIns.get(GeneralService.class).commands;
            assertEquals("getprop ro.serialno", general.get(general.size() - 1));
            // Nothing new reached AppCtrlService while the flag was set.
            assertEquals(List.of("ls /sdcard"), device.commands);
        } finally {
            Machine.TB85 = false;
        }
    }
}
