/*
 * Tests AppCtrl's jobs one by one: reading a package archive, installing and removing the sample
 * package with and without a caller's PendingIntent, running a shell command, and opening the OS
 * updater for the current model. Robolectric's shadows expose the broadcasts and started
 * activities that AppCtrl produces.
 */
package com.drametix.lib.appctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Bundle;

import devicestandin.DeviceStandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.file.Files;

/** AppCtrl's jobs that AppManagementCtrl does not reach through the app control service. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class AppCtrlTest {
    /** The small package the build links with aapt (src/test/apk). */
    private static final String APK = new File("target/sample.apk").getAbsolutePath();
    /**
     * The package name the sample archive declares, used both as the expected PackageName and as
     * the install target.
     */
    private static final String SAMPLE = "com.drametix.sample";

    private Application app;
    private AppCtrl ctrl;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install(app);
        ctrl = new AppCtrl(app);
    }

    @Test
    public void installAppReadsTheArchiveAndTellsTheCallersIntent() throws Exception {
        Bundle archive = ctrl.getPackageArchiveInfo(APK);
        assertEquals("Sample", archive.getString("AppName"));
        assertEquals(SAMPLE, archive.getString("PackageName"));
        assertEquals(7, archive.getInt("VersionCode"));
        assertEquals("1.7", archive.getString("VersionName"));

        Intent done = new Intent("com.example.INSTALLED").setPackage(app.getPackageName());
        // The PendingIntent is mutable so the install result can add EXTRA_STATUS to it; the
        // broadcast is then found by its action.
        PendingIntent caller = PendingIntent.getBroadcast(app, 0, done, PendingIntent.FLAG_MUTABLE);
        assertEquals(0, ctrl.InstallApp(APK, SAMPLE, caller));
        // The package manager's versionCode shows the install took effect, matching the 7 read
        // from the archive.
        assertEquals(7, app.getPackageManager().getPackageInfo(SAMPLE, 0).versionCode);
        Intent status = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> done.getAction().equals(i.getAction())).findFirst().get();
        assertEquals(PackageInstaller.STATUS_SUCCESS, status.getIntExtra(PackageInstaller.EXTRA_STATUS, -1));
        assertEquals(0, ctrl.RemoveApp(SAMPLE));
        // This reinstall uses the two-argument InstallApp with no caller intent, and
        // getAppInfoByPkgName returns the version code as a string.
        assertEquals(0, ctrl.InstallApp(APK, SAMPLE));
        assertEquals("7", ctrl.getAppInfoByPkgName(SAMPLE).get("AppVersionCode"));

        // A text file with an .apk name is not a package, so its archive info is null and
        // InstallApp returns 1.
        File text = File.createTempFile("notes", ".apk");
        Files.writeString(text.toPath(), "not a package");
        assertNull(ctrl.getPackageArchiveInfo(text.getPath()));
        assertEquals(1, ctrl.InstallApp(text.getPath(), SAMPLE));
    }

    @Test
    public void runSysCmdGivesStdoutThenStderrAndErrorForExit255() {
        // The command writes stderr before stdout, yet stdout comes first in the result, so
        // runSysCmd gathers the two streams apart and joins them stdout first.
        assertEquals("out\nerr\n", ctrl.runSysCmd("echo err >&2; echo out"));
        // Exit status 255 makes runSysCmd return "Error" in place of the printed output.
        assertEquals("Error", ctrl.runSysCmd("echo out; (exit 255)"));
    }

    @Test
    public void osUpdateOpensTheUpdaterOfTheModel() {
        // The updater activity depends on Build.MODEL, so each model is set in turn and the class
        // of the next started activity is compared.
        ShadowBuild.setModel("HG700");
        ctrl.OSUpdate("/sdcard/update.zip");
        assertEquals("com.drametix.mobolink.ficosupdate.UpdateActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ShadowBuild.setModel("TB128");
        ctrl.OSUpdate("/sdcard/update.zip");
        assertEquals("com.innocomm.genericupdate.UpdateActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
