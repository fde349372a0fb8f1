/*
 * Tests ScannerCtrl's import and export of settings and profiles against the ScannerService and
 * ScanServiceProfiles objects. setUp deletes DIR and the profile export folder, then recreates
 * DIR, so each test starts with empty folders. Settings calls append a text form to
 * device.requests, and lastRequest checks the newest entry. The Machine.EA300 flag routes the
 * plain settings calls to the EA-series calls. Profile import and reset need the main looper idled
 * before their effect shows.
 */
package com.drametix.api.scanner;

import static com.drametix.api.Results.assertOk;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.drametix.api.machine.Machine;

import devicestandin.DeviceStandIns;
import devicestandin.FileManagerService;
import devicestandin.ScanServiceProfiles;
import devicestandin.ScannerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class ScannerCtrlTest {
    /**
     * The working folder for test files. setUp empties it by deleting it and making it again.
     */
    private static final File DIR = new File("/sdcard/Download/scannerctrl");

    private Application app;
    private ScannerService device;
    private ScannerCtrl ctrl;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install(app);
        device = DeviceStandIns.get(ScannerService.class);
        delete(DIR);
        delete(ScanServiceProfiles.EXPORT_FOLDER);
        DIR.mkdirs();
        ctrl = new ScannerCtrl(app);
    }

    /**
     * Deletes depth first, because File.delete removes only empty directories. listFiles returns
     * null for a plain file or a missing path, which ends the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Writes text to the named file inside DIR and returns its full path, ready to pass to the
     * controller.
     */
    private static String write(String name, String text) throws IOException {
        File file = new File(DIR, name);
        Files.writeString(file.toPath(), text);
        return file.getPath();
    }

    private static String read(String path) throws IOException {
        return Files.readString(new File(path).toPath());
    }

    private String lastRequest() {
        return device.requests.get(device.requests.size() - 1);
    }

    @Test
    public void settingsFileIsImportedAndExported() throws IOException {
        String in = write("in.conf", "Beep=On");
        assertOk(ctrl.importSettings(in));
        assertEquals("importSettings(" + in + ")", lastRequest());
        String out = DIR + "/out.conf";
        assertOk(ctrl.exportSettings(out));
        assertEquals("exportSettings(" + out + ")", lastRequest());
        // The exported file holds the imported text, which shows that export writes out the
        // settings the import gave the device.
        assertEquals("Beep=On", read(out));
    }

    @Test
    public void eaSeriesFormsAndTheEaModelsUseTheEaSeriesCalls() throws IOException {
        String in = write("ea.conf", "Volume=3");
        assertOk(ctrl.importEaSeriesSettings(in));
        assertEquals("importEaSeriesSettings(" + in + ")", lastRequest());
        String out = DIR + "/ea-out.conf";
        assertOk(ctrl.exportEaSeriesSettings(out));
        assertEquals("Volume=3", read(out));

        // With EA300 set, the plain importSettings and exportSettings go to the EA-series calls.
        // The finally block resets the static flag so later tests see the default model.
        Machine.EA300 = true;
        try {
            assertOk(ctrl.importSettings(write("ea2.conf", "Volume=5")));
            assertTrue(lastRequest().startsWith("importEaSeriesSettings("));
            assertOk(ctrl.exportSettings(out));
            assertEquals("exportEaSeriesSettings(" + out + ")", lastRequest());
            assertEquals("Volume=5", read(out));
        } finally {
            Machine.EA300 = false;
        }
    }

    @Test
    public void ussProfilesAreImportedExportedAndReset() throws IOException {
        ScanServiceProfiles scanService = ScanServiceProfiles.INSTANCE;
        String profile = write("warehouse.profile", "name=warehouse");
        assertOk(ctrl.importUSSProfile(profile));
        shadowOf(Looper.getMainLooper()).idle();
        // The profile is stored under its file name, with the file's content as the value.
        assertEquals("name=warehouse", scanService.profiles.get("warehouse.profile"));

        String out = DIR + "/export";
        assertOk(ctrl.exportUSSProfile(out));
        assertEquals("name=warehouse", read(out + "/warehouse.profile"));
        // Export also writes the default profile next to the imported one.
        assertTrue(new File(out, ScanServiceProfiles.DEFAULT_PROFILE).exists());

        assertOk(ctrl.resetUSSProfile());
        shadowOf(Looper.getMainLooper()).idle();
        // Reset leaves only the default profile with its default content, and a later export
        // writes just that one file.
        assertEquals(Map.of(ScanServiceProfiles.DEFAULT_PROFILE, "name=default\n"), scanService.profiles);
        assertOk(ctrl.exportUSSProfile(DIR + "/after-reset"));
        assertArrayEquals(new String[] {ScanServiceProfiles.DEFAULT_PROFILE}, new File(DIR, "after-reset").list());
    }

    @Test
    public void missingFilesStorageAndScanServiceAreErrors() {
        FileManagerService files = DeviceStandIns.get(FileManagerService.class);
        // The request count before the error cases. If it is unchanged at the end, none of the
        // refused calls reached the device.
        int requests = device.requests.size();
        assertEquals(1, ctrl.importSettings("").getInt("errorCode"));
        // Removing USB from the mounted set makes any path under USB fail as not existing. The
        // finally block puts it back for later tests.
        files.mounted.remove("USB");
        try {
            Bundle unmounted = ctrl.exportSettings("USB/scanner.conf");
            assertEquals("ScannerCtrl, exportSettings() failed: filepath not exist.", unmounted.getString("errorMsg"));
        } finally {
            files.mounted.add("USB");
        }
        assertEquals(requests, device.requests.size());
        assertEquals("target file is not exist.", ctrl.importUSSProfile(DIR + "/none.profile").getString("errorMsg"));

        // Once the scan service package is removed, reset answers Not Support.
        shadowOf(app.getPackageManager()).removePackage(ScanServiceProfiles.PACKAGE);
        assertEquals("Not Support.", ctrl.resetUSSProfile().getString("errorMsg"));
    }
}
