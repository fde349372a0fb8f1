/*
 * Tests KeymappingCtrl when the programmable key app is missing. Each change exports the whole
 * configuration to the controller's external cache folder, edits keys_config.txt there, and
 * imports it back through KeyremapService. KeyremapService logs each call as a string in requests
 * and holds the current XML in config, so the tests check the last requests and the config text.
 * Reading the enable state, one-key reads and resets, and default queries return errors on this
 * path.
 */
package com.drametix.api.keymap;

import static com.drametix.api.keymap.KeymappingCtrlTest.NOTES;
import static com.drametix.api.keymap.KeymappingCtrlTest.NOTES_MAIN;
import static com.drametix.api.Results.assertError;
import static com.drametix.api.Results.assertOk;
import static com.drametix.api.keymap.KeymappingCtrlTest.param;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import devicestandin.DeviceStandIns;
import devicestandin.KeyremapService;
import devicestandin.ProgrammableKeyService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** No programmable key app, so the device service's keymap binding and keys_config.txt. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class KeymappingCtrlDmServiceTest {
    private Application app;
    private KeymappingCtrl ctrl;
    private KeyremapService device;
    /** The external cache folder KeymappingCtrl took when it was made (each test gets another). */
    private static String cacheDir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install(app);
        shadowOf(app.getPackageManager()).removePackage(ProgrammableKeyService.PACKAGE);
        // Gives com.example.notes a launcher activity so that activity key codes resolve.
        KeymappingCtrlTest.installLauncherApp(app);
        ctrl = KeymappingCtrl.getInstance(app);
        device = DeviceStandIns.get(KeyremapService.class);
        if (cacheDir == null) {
            cacheDir = app.getExternalCacheDir().getAbsolutePath() + "/";
        }
    }

    /**
     * Returns the last count entries, oldest first. For example, count 2 after enableKeyMapping
     * gives the export and then the import.
     */
    private List<String> lastRequests(int count) {
        return device.requests.subList(device.requests.size() - count, device.requests.size());
    }

    @Test
    public void enableKeyMappingEditsTheExportedConfigAndImportsIt() {
        Bundle result = ctrl.enableKeyMapping(true);
        assertOk(result);
        assertEquals("Enable key remap success", result.getString("errorMsg"));
        // An edit is an export to cacheDir followed by an import from it.
        assertEquals(List.of("exportSettings(" + cacheDir + ")", "importSettings(" + cacheDir + ")"), lastRequests(2));
        assertTrue(device.config.contains("<KeyRemapEnabled>true</KeyRemapEnabled>"));
        // The enable state can be written but not read back on this path.
        assertError("device not supported", ctrl.getKeyMappingEnabled());
    }

    @Test
    public void addKeyMappingsWritesTheKeyIntoTheConfig() {
        assertOk(ctrl.addKeyMappings("PROG_1", "131", true,
                "com.example.DOWN", new Bundle[] {param("side", "left")},
                "com.example.UP", new Bundle[] {param("side", "right")}, new Bundle[] {param("mode", "quick")}));
        assertEquals(List.of("exportSettings(" + cacheDir + ")", "importSettings(" + cacheDir + ")"), lastRequests(2));
        // Wakeup true is written as 1, and each param Bundle becomes a Param with Key and Value.
        assertTrue(device.config, device.config.contains("<KeyName>PROG_1</KeyName><KeyCode>131</KeyCode><Wakeup>1</Wakeup>"
                + "<BroadcastKeyDown><Action>com.example.DOWN</Action><ActionParams><Param><Key>side</Key><Value>left</Value></Param></ActionParams></BroadcastKeyDown>"
                + "<BroadcastKeyUp><Action>com.example.UP</Action><ActionParams><Param><Key>side</Key><Value>right</Value></Param></ActionParams></BroadcastKeyUp></Key>"));

        // An activity keeps its params and replaces the broadcasts; this host takes "activity package".
        assertOk(ctrl.addKeyMappings("PROG_1", NOTES + "/" + NOTES_MAIN, false, null, null, null, null,
                new Bundle[] {param("mode", "quick")}));
        // The key code is written as "activity package", with a space:
        // com.example.notes.MainActivity com.example.notes.
        assertTrue(device.config, device.config.contains("<KeyName>PROG_1</KeyName><KeyCode>" + NOTES_MAIN + " " + NOTES
                + "</KeyCode><Wakeup>0</Wakeup><StartActivityParams><Param><Key>mode</Key><Value>quick</Value></Param></StartActivityParams></Key>"));

        // This baseline shows that the rejected call adds exactly one request.
        int requests = device.requests.size();
        // A value with a leading space is refused after the export but before any import, so the
        // device config is not replaced.
        assertError("invalid Parameters", ctrl.addKeyMappings("PROG_1", "131", false,
                "com.example.DOWN", new Bundle[] {param("side", " left")}, null, null, null));
        assertEquals("exportSettings(" + cacheDir + ")", lastRequests(1).get(0));
        assertEquals(requests + 1, device.requests.size());
    }

    @Test
    public void oneKeyCallsAreNotSupported() {
        assertError("device not supported", ctrl.getKeyMapping("PROG_1"));
        assertError("device not supported", ctrl.resetKeyMapping("PROG_1"));
        assertError("Not Support getDefaultKeymapping function", ctrl.getDefaultKeyMapping("PROG_1"));
        assertError("Not Support getRemappableKeyList function", ctrl.getRemappableKeyList());
    }

    @Test
    public void exportResetAndImportTheWholeConfiguration() throws Exception {
        File folder = Files.createTempDirectory("keymap-d").toFile();
        assertOk(ctrl.enableKeyMapping(true));
        // Snapshot with remapping enabled, compared after the round trip.
        String config = device.config;
        assertOk(ctrl.exportKeyMappings(folder.getPath()));
        // The exported keys_config.txt matches the device config byte for byte, and
        // default_keycodes.txt is written beside it.
        assertEquals(config, new String(Files.readAllBytes(new File(folder, "keys_config.txt").toPath())));
        assertTrue(new File(folder, "default_keycodes.txt").exists());
        // Reset sends resetSettings() with no folder, and the config goes back to KeyRemapEnabled
        // false.
        assertOk(ctrl.resetKeyMappings());
        assertEquals("resetSettings()", lastRequests(1).get(0));
        assertTrue(device.config.contains("<KeyRemapEnabled>false</KeyRemapEnabled>"));
        // Import reads straight from the given folder, not the cache folder, and restores the
        // snapshot.
        assertOk(ctrl.importKeyMappings(folder.getPath()));
        assertEquals("importSettings(" + folder.getPath() + ")", lastRequests(1).get(0));
        assertEquals(config, device.config);
    }
}
