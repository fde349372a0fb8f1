package com.drametix.api.keymap;

import static com.drametix.api.keymap.KeymappingCtrlTest.NOTES;
import static com.drametix.api.keymap.KeymappingCtrlTest.NOTES_MAIN;
import static com.drametix.api.Results.assertError;
import static com.drametix.api.Results.assertOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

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
import java.util.function.Supplier;

/**
 * HT730 and WD200: the settings app offers the programmable key service. Each host's test sets its
 * model before KeymappingCtrl first loads, and names the stand-in and the key code form it takes.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public abstract class SettingsHostKeymapping {
    private final String code;
    private final Supplier<ProgrammableKeyService> host;
    private KeymappingCtrl ctrl;
    private ProgrammableKeyService device;

    /** {@code host} answers the keys of this host's stand-in. */
    SettingsHostKeymapping(String code, Supplier<ProgrammableKeyService> host) {
        this.code = code;
        this.host = host;
    }

    /** Sets the model flag of this host. */
    abstract void setModel();

    @Before
    public void setUp() throws Exception {
        setModel();
        Application app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install(app);
        KeymappingCtrlTest.installLauncherApp(app);
        ctrl = KeymappingCtrl.getInstance(app);
        device = host.get();
    }

    @Test
    public void settingsServiceKeepsTheKeys() throws Exception {
        assertOk(ctrl.enableKeyMapping(true));
        assertTrue(device.getKeymappingEnabled().getBoolean("KeyRemapEnabled"));
        assertOk(ctrl.addKeyMappings("PROG_1", NOTES_MAIN + " " + NOTES, true, null, null, null, null, null));
        assertEquals(code, device.getKeymapping("PROG_1").getString("KeyCode"));
        assertEquals(code, ctrl.getKeyMapping("PROG_1").getString("KeyCode"));

        File folder = Files.createTempDirectory("keymap-settings").toFile();
        assertOk(ctrl.exportKeyMappings(folder.getPath()));
        assertOk(ctrl.resetKeyMapping("PROG_1"));
        assertEquals("610", ctrl.getKeyMapping("PROG_1").getString("KeyCode"));
        assertOk(ctrl.importKeyMappings(folder.getPath()));
        assertEquals(code, ctrl.getKeyMapping("PROG_1").getString("KeyCode"));
        assertTrue(ctrl.getKeyMapping("PROG_1").getBoolean("Wakeup"));
        assertOk(ctrl.resetKeyMappings());
        assertEquals("610", ctrl.getKeyMapping("PROG_1").getString("KeyCode"));

        // This copy of the service has no enable getter, default key or key list.
        assertError("device not supported", ctrl.getKeyMappingEnabled());
        assertError("Not Support getDefaultKeymapping function", ctrl.getDefaultKeyMapping("PROG_1"));
        assertError("Not Support getRemappableKeyList function", ctrl.getRemappableKeyList());
    }
}
