package com.drametix.api.uapps;

import static com.drametix.api.uapps.Uapps.DIR;
import static com.drametix.api.Results.assertError;
import static com.drametix.api.Results.assertOk;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import devicestandin.DeviceStandIns;
import devicestandin.ElauncherApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class ElauncherCtrlTest {
    /**
     * The map belongs to the ElauncherApp.INSTANCE singleton, so it holds values across tests;
     * tests read only keys they have just set or cleared.
     */
    private final Map<String, Object> settings = ElauncherApp.INSTANCE.settings;
    private Application app;
    private ElauncherCtrl ctrl;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install(app);
        Uapps.cleanDir();
        ctrl = new ElauncherCtrl(app);
    }

    /** The setting ELauncher holds once it has handled what was sent. */
    private Object setting(String key) {
        // Idling first lets queued work finish before the read, as the comment above requires;
        // without it, a value could be read before ELauncher has stored it.
        Uapps.idle();
        // The map is read while holding the INSTANCE monitor, so the read cannot overlap any
        // update made under that same lock.
        synchronized (ElauncherApp.INSTANCE) {
            return settings.get(key);
        }
    }

    private static String download(String name) throws Exception {
        // Older ELauncher versions take their settings as files in this folder, so the helper
        // reads Downloads/<name>.
        return Uapps.read(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + name);
    }

    @Test
    public void setEnabledMakesELauncherTheDefaultHome() {
        // The expected home activity is the ELauncher package plus ".Launcher".
        ComponentName launcher = new ComponentName(ElauncherApp.PKG, ElauncherApp.PKG + ".Launcher");
        List<IntentFilter> filters = new ArrayList<>();
        List<ComponentName> preferred = new ArrayList<>();
        assertOk(ctrl.setEnabled(true));
        app.getPackageManager().getPreferredActivities(filters, preferred, ElauncherApp.PKG);
        assertEquals(List.of(launcher), preferred);
        // Enabling also starts an activity with the HOME category, so the new default takes effect
        // at once.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        assertOk(ctrl.setEnabled(false));
        // getPreferredActivities appends to the lists passed in, so the old result must be cleared
        // before the second query.
        preferred.clear();
        app.getPackageManager().getPreferredActivities(filters, preferred, ElauncherApp.PKG);
        assertTrue(preferred.isEmpty());
    }

    @Test
    public void kioskAppAndMode() {
        // The short "pkg/.Class" form is expanded: ".MainActivity" becomes
        // "com.example.scan.MainActivity", and it is stored as two "key = value" strings.
        assertOk(ctrl.setKioskApp("com.example.scan/.MainActivity"));
        assertEquals(List.of("packageName = com.example.scan", "className = com.example.scan.MainActivity"),
                setting("KioskApp"));
        assertOk(ctrl.setMode(1));
        // Mode 1 is stored as the string "true", not as a boolean.
        assertEquals("true", setting("KioskMode"));
        // Only 0 and 1 are valid modes, so 2 returns an error.
        assertError("ElauncherCtrl, setMode failed: mode is out of range (0 or 1).", ctrl.setMode(2));
    }

    @Test
    public void appListsBlackListAndWhiteList() {
        // A comma-separated argument is split into a list, one entry per package.
        assertOk(ctrl.setLauncherAppList("com.a,com.b"));
        assertEquals(List.of("com.a", "com.b"), setting("LauncherApp"));
        assertOk(ctrl.setBlackPackageList("com.c"));
        assertEquals(List.of("com.c"), setting("AppBlocker_Blacklist"));
        // An empty string removes the key rather than storing an empty list, so the setting reads
        // back as null.
        assertOk(ctrl.setBlackPackageList(""));
        assertEquals(null, setting("AppBlocker_Blacklist"));
        assertOk(ctrl.setWhiteAppActivityList("com.a/com.a.Main,com.b/com.b.Main"));
        assertEquals(List.of("com.a/com.a.Main", "com.b/com.b.Main"), setting("AppBlocker_Whitelist"));
    }

    @Test
    public void pinCodeAndRecentKeyLock() {
        assertOk(ctrl.setPINCode("2468"));
        assertEquals(List.of("2468"), setting("PinCode"));
        assertOk(ctrl.setPINCode(""));
        assertEquals(null, setting("PinCode"));
        assertOk(ctrl.setRecentKeyLock(true));
        // The flag is inverted: locking the recent key stores EnableRecentApps as "false".
        assertEquals("false", setting("EnableRecentApps"));
    }

    @Test
    public void wallpaperIsCopiedAndReloaded() throws Exception {
        Uapps.write(DIR + "/beach.png", "PNG-bytes");
        // The reload count is taken before the call, so the check measures exactly one reload
        // caused by setWallpaper.
        int reloads = ElauncherApp.INSTANCE.reloads;
        assertOk(ctrl.setWallpaper(DIR + "/beach.png"));
        // The image is copied byte for byte into Downloads as Wallpaper.png.
        assertEquals("PNG-bytes", download("Wallpaper.png"));
        // The reload arrives after the copy, so the test idles before comparing counts.
        Uapps.idle();
        assertEquals(reloads + 1, ElauncherApp.INSTANCE.reloads);
    }

    @Test
    public void exportResetAndImport() throws Exception {
        assertOk(ctrl.setMode(0));
        // Given a folder path ending in "/", export writes ELauncherSettings.txt inside it, with
        // JSON-style "key":"value" pairs.
        assertOk(ctrl.exportSettings(DIR + "/"));
        assertTrue(Uapps.read(DIR + "/ELauncherSettings.txt").contains("\"KioskMode\":\"false\""));
        assertOk(ctrl.resetSettings());
        assertEquals(null, setting("KioskMode"));
        // Import accepts the folder without a trailing slash and finds the exported file there.
        assertOk(ctrl.importSettings(DIR));
        assertEquals("false", setting("KioskMode"));
        assertError("ElauncherCtrl, importSetting(), assign file path is not exist.",
                ctrl.importSettings(DIR + "/none.txt"));
    }

    @Test
    public void notificationAndUiOptions() {
        assertOk(ctrl.enableAllowInteractiveNotification(true));
        assertOk(ctrl.enableFloatingNotification(false));
        assertOk(ctrl.setNotificationBubbleDuration(5));
        assertOk(ctrl.enableDashboard(true));
        assertOk(ctrl.setDisplayNotificationTab(false));
        assertOk(ctrl.setDisplayActionTab(true));
        assertOk(ctrl.setDisplaySettingTab(false));
        assertOk(ctrl.setDockApps("com.a,com.b"));
        assertEquals("true", setting("allow_interactive_notification"));
        assertEquals("false", setting("floating_notification"));
        // The bubble duration is stored as the integer 5, not as a string like the flags.
        assertEquals(5, setting("noti_bubble_duration"));
        assertEquals("true", setting("enable_dashboard"));
        assertEquals("false", setting("display_noti_tab"));
        assertEquals("true", setting("display_action_tab"));
        assertEquals("false", setting("display_setting_tab"));
        assertEquals(List.of("com.a", "com.b"), setting("dock_setting"));
        // The valid range is 1 to 10, so 11 is refused.
        assertError("ElauncherCtrl, setNotificationBubbleDuration duration value out of the range 1~10",
                ctrl.setNotificationBubbleDuration(11));
    }

    @Test
    public void urlShortcutAndSettingsCompliance() {
        assertOk(ctrl.setUrlLaunchShortcutWithBrowser("Intranet,http://intranet.example"));
        // "name,url" is split into a two-element String array.
        assertArrayEquals(new String[] {"Intranet", "http://intranet.example"},
                (String[]) setting("LauncherUrlCmds_browser"));
        assertOk(ctrl.setSettingComplianceEnable(true));
        assertEquals("true", setting("enable_setting_compliance"));
        assertOk(ctrl.setSettingComplianceOrder("SETTING_HOTSPOT,COMPLIANCE_TEXT"));
        // The order list is padded with "NONE" to four entries: two given values become four.
        assertEquals(List.of("SETTING_HOTSPOT", "COMPLIANCE_TEXT", "NONE", "NONE"), setting("setting_compliance_order"));
    }

    @Test
    public void olderVersionsRefuseNewerOptions() {
        // Version 20018 refuses enableDashboard and 20019 accepts it; compliance settings are
        // still refused at 20019.
        DeviceStandIns.installPackage(app, ElauncherApp.PKG, 20018);
        assertError("ElauncherCtrl, enableDashboard fail,version not support", ctrl.enableDashboard(true));
        DeviceStandIns.installPackage(app, ElauncherApp.PKG, 20019);
        assertOk(ctrl.enableDashboard(true));
        assertError("ElauncherCtrl, setSettingComplianceEnable fail,version not support",
                ctrl.setSettingComplianceEnable(true));
    }

    @Test
    public void olderVersionsAreSetThroughFiles() throws Exception {
        // At version 10535, every setter writes a file in Downloads instead of sending a request,
        // and the request count is checked at the end to prove it.
        DeviceStandIns.installPackage(app, ElauncherApp.PKG, 10535);
        int requests = ElauncherApp.INSTANCE.requests.size();
        assertOk(ctrl.setKioskApp("com.example.scan/com.example.scan.Main"));
        assertEquals("packageName=com.example.scan\nclassName=com.example.scan.Main", download("KioskApp.txt"));
        assertOk(ctrl.setMode(0));
        // setMode(0) disables kiosk by prefixing each KioskApp.txt line with "//", and setMode(1)
        // removes the prefix again.
        assertEquals("//packageName=com.example.scan\n//className=com.example.scan.Main", download("KioskApp.txt"));
        assertOk(ctrl.setMode(1));
        assertEquals("packageName=com.example.scan\nclassName=com.example.scan.Main", download("KioskApp.txt"));
        assertOk(ctrl.setLauncherAppList("com.a,com.b"));
        // In the file form, list entries are joined with "\r\n".
        assertEquals("com.a\r\ncom.b", download("LauncherApp.txt"));
        assertOk(ctrl.setBlackPackageList("com.c"));
        assertEquals("com.c", download("AppBlocker_Blacklist.txt"));
        assertOk(ctrl.setWhiteAppActivityList("com.a/com.a.Main"));
        assertEquals("com.a/com.a.Main", download("AppBlocker_Whitelist.txt"));
        assertOk(ctrl.setPINCode("2468"));
        assertEquals("2468", download("PinCode.txt"));
        assertOk(ctrl.setRecentKeyLock(false));
        // setRecentKeyLock(false) leaves EnableRecentApps.txt empty.
        assertEquals("", download("EnableRecentApps.txt"));
        assertError("ElauncherCtrl, resetSettings(), not support.", ctrl.resetSettings());
        // Idle before counting, so any request still queued would show up in the count.
        Uapps.idle();
        assertEquals(requests, ElauncherApp.INSTANCE.requests.size());
    }

    @Test
    public void theOldestVersionsUseTheOldFileNames() throws Exception {
        // At version 10300, the kiosk setting goes to ELauncher.ini and the app list to
        // 12Monitor.txt, and a bare package name with no class is accepted.
        DeviceStandIns.installPackage(app, ElauncherApp.PKG, 10300);
        assertOk(ctrl.setKioskApp("com.example.scan"));
        assertEquals("packageName=com.example.scan", download("ELauncher.ini"));
        assertOk(ctrl.setLauncherAppList("com.a"));
        assertEquals("com.a", download("12Monitor.txt"));
        assertError("ElauncherCtrl, setPINCode failed, ELauncher is not supported.", ctrl.setPINCode("2468"));
        // The refused PIN must leave no PinCode.txt behind.
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "PinCode.txt").exists());
    }
}
