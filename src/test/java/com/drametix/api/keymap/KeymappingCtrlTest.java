/*
 * Tests KeymappingCtrl when the com.drametix.programmablekey service is present. It covers adding,
 * reading, resetting and defaults for one key, the enable flag, and export, reset and import of
 * the whole configuration. Key codes are accepted as a number, a package, "package/activity" or
 * "activity package". Every app form reaches the service as "package/activity".
 * installLauncherApp, param and the NOTES constants are shared with the DM service and HT730
 * tests.
 */
package com.drametix.api.keymap;

import static com.drametix.api.Results.assertOk;
import static com.drametix.api.Results.assertError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import devicestandin.DeviceStandIns;
import devicestandin.ProgrammableKeyService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.nio.file.Files;

/** The programmable key service of com.drametix.programmablekey. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class KeymappingCtrlTest {
    static final String NOTES = "com.example.notes";
    static final String NOTES_MAIN = NOTES + ".MainActivity";

    private Application app;
    private KeymappingCtrl ctrl;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install(app);
        installLauncherApp(app);
        ctrl = KeymappingCtrl.getInstance(app);
    }

    /** An app with a launcher activity, for the key codes that name an app. */
    static void installLauncherApp(Application app) throws Exception {
        // The MAIN/LAUNCHER filter makes MainActivity the launch activity of NOTES, so a bare
        // package code expands to package/MainActivity.
        ComponentName main = new ComponentName(NOTES, NOTES_MAIN);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * Builds one parameter in the form the API takes, with "Key" and "Value" strings.
     */
    static Bundle param(String key, String value) {
        Bundle param = new Bundle();
        param.putString("Key", key);
        param.putString("Value", value);
        return param;
    }

    /**
     * Reads back the KeyCode the service stored, and fails the test if the read is not ok.
     */
    private String keyCodeOf(String keyName) {
        Bundle mapping = ctrl.getKeyMapping(keyName);
        assertOk(mapping);
        return mapping.getString("KeyCode");
    }

    /**
     * Maps a key with no wakeup, no broadcasts and no activity params.
     */
    private Bundle map(String keyName, String keyCode) {
        return ctrl.addKeyMappings(keyName, keyCode, false, null, null, null, null, null);
    }

    @Test
    public void enableStateIsKeptByTheService() {
        assertOk(ctrl.enableKeyMapping(true));
        assertTrue(ctrl.getKeyMappingEnabled().getBoolean("KeyRemapEnabled"));
        assertOk(ctrl.enableKeyMapping(false));
        assertFalse(ctrl.getKeyMappingEnabled().getBoolean("KeyRemapEnabled"));
    }

    @Test
    public void keyCodeFormsReachTheServiceAsParsed() {
        // A native key code is stored as given.
        assertOk(map("PROG_2", "131"));
        assertEquals("131", keyCodeOf("PROG_2"));
        // A bare package is expanded to package/activity.
        assertOk(map("PROG_2", NOTES));
        assertEquals(NOTES + "/" + NOTES_MAIN, keyCodeOf("PROG_2"));
        assertOk(map("PROG_2", NOTES + "/" + NOTES_MAIN));
        assertEquals(NOTES + "/" + NOTES_MAIN, keyCodeOf("PROG_2"));
        // The "activity package" form is turned around into package/activity.
        assertOk(map("PROG_2", NOTES_MAIN + " " + NOTES));
        assertEquals(NOTES + "/" + NOTES_MAIN, keyCodeOf("PROG_2"));
        // A package with no launcher activity and a three-part path are both refused; a null code
        // gets its own message.
        assertError("invalid Key Code", map("PROG_2", "com.example.none"));
        assertError("invalid Key Code", map("PROG_2", "a/b/c"));
        assertError("Key Name and Key Code shouldn't be null", map("PROG_2", null));
    }

    @Test
    public void broadcastAndStartActivityParamsAreFlattenedIntoBundles() {
        // The mapping has two down params, one up param and one activity param.
        assertOk(ctrl.addKeyMappings("SCAN_GUN", NOTES + "/" + NOTES_MAIN, true,
                "com.example.DOWN", new Bundle[] {param("side", "left"), param("hand", "right")},
                "com.example.UP", new Bundle[] {param("side", "left")},
                new Bundle[] {param("mode", "quick")}));
        Bundle mapping = ctrl.getKeyMapping("SCAN_GUN");
        assertTrue(mapping.getBoolean("Wakeup"));
        assertEquals("com.example.DOWN", mapping.getString("BroadcastKeyDown"));
        // Params come back flattened into one Bundle per kind, mapping each key to its value.
        assertEquals("right", mapping.getBundle("DownParams").getString("hand"));
        assertEquals("left", mapping.getBundle("DownParams").getString("side"));
        assertEquals("com.example.UP", mapping.getString("BroadcastKeyUp"));
        assertEquals("left", mapping.getBundle("UpParams").getString("side"));
        assertEquals("quick", mapping.getBundle("StartActivityParams").getString("mode"));

        // A native key code starts no activity, so its activity params are dropped.
        assertOk(ctrl.addKeyMappings("SCAN_GUN", "66", false, "", null, null, null,
                new Bundle[] {param("mode", "quick")}));
        mapping = ctrl.getKeyMapping("SCAN_GUN");
        assertEquals(null, mapping.getBundle("StartActivityParams"));
        // An empty down action is stored as no broadcast.
        assertEquals(null, mapping.getString("BroadcastKeyDown"));

        // A key with a leading space and an empty value are each refused, with a message naming
        // their side. The check of keyCodeOf below shows the 66 mapping was kept.
        assertError("invalid Broadcast Down Parameters", ctrl.addKeyMappings("SCAN_GUN", "66", false,
                "com.example.DOWN", new Bundle[] {param(" side", "left")}, null, null, null));
        assertError("invalid Broadcast Up Parameters", ctrl.addKeyMappings("SCAN_GUN", "66", false,
                null, null, "com.example.UP", new Bundle[] {param("side", "")}, null));
        assertEquals("66", keyCodeOf("SCAN_GUN"));
    }

    @Test
    public void readResetAndDefaultsOfOneKey() {
        assertOk(map("PROG_1", "131"));
        assertEquals("131", keyCodeOf("PROG_1"));
        // PROG_1 defaults to 610, the code it returns to after resetKeyMapping.
        assertEquals("610", ctrl.getDefaultKeyMapping("PROG_1").getString("KeyCode"));
        assertOk(ctrl.resetKeyMapping("PROG_1"));
        assertEquals("610", keyCodeOf("PROG_1"));
        // The list starts with SCAN_LEFT and has one entry per default code of
        // ProgrammableKeyService.
        String[] keys = ctrl.getRemappableKeyList().getStringArray("ProgrammableKeysSet");
        assertEquals("SCAN_LEFT", keys[0]);
        assertEquals(ProgrammableKeyService.DEFAULT_KEY_CODES.size(), keys.length);
    }

    @Test
    public void defaultKeyCodeIsReadFromTheExportedFile() throws Exception {
        // /sdcard is created so the file can be written there, and the file is deleted so the test
        // shows the call creates it.
        new File("/sdcard").mkdirs();
        File file = new File("/sdcard/drametix/KeySharp/default_keycodes.txt");
        file.delete();
        Bundle result = ctrl.getDefaultKeyCode("DPAD_UP");
        assertOk(result);
        // DPAD_UP has the default code 19.
        assertEquals("19", result.getString("DefaultKeyCode"));
        assertTrue(file.exists());
        assertError("Parsing default keycode fail", ctrl.getDefaultKeyCode("NO_KEY"));
    }

    @Test
    public void exportResetAndImportTheWholeConfiguration() throws Exception {
        File folder = Files.createTempDirectory("keymap-c").toFile();
        assertOk(ctrl.addKeyMappings("PROG_1", NOTES + "/" + NOTES_MAIN, true, "com.example.DOWN",
                new Bundle[] {param("side", "left")}, "com.example.UP", null, new Bundle[] {param("mode", "quick")}));
        // The whole mapping Bundle as text, compared after the round trip.
        String mapped = ctrl.getKeyMapping("PROG_1").toString();
        assertOk(ctrl.exportKeyMappings(folder.getPath()));
        assertTrue(new File(folder, "default_keycodes.txt").exists());
        assertOk(ctrl.resetKeyMappings());
        // The reset returns PROG_1 to 610 before the import.
        assertEquals("610", keyCodeOf("PROG_1"));
        assertOk(ctrl.importKeyMappings(folder.getPath()));
        assertEquals(mapped, ctrl.getKeyMapping("PROG_1").toString());

        new File(folder, "default_keycodes.txt").delete();
        // A folder without default_keycodes.txt is refused on import, and exporting to /keys is
        // refused as well.
        assertError("invalid parameters", ctrl.importKeyMappings(folder.getPath()));
        assertError("invalid parameters", ctrl.exportKeyMappings("/keys"));
    }
}
