package com.drametix.api.keymap;

import static com.drametix.api.keymap.KeymappingCtrlTest.NOTES;
import static com.drametix.api.keymap.KeymappingCtrlTest.NOTES_MAIN;
import static com.drametix.api.keymap.KeymappingCtrlTest.assertError;
import static com.drametix.api.keymap.KeymappingCtrlTest.assertOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.drametix.api.machine.Machine;

import devicestandin.DeviceStandIns;
import devicestandin.ProgrammableKeyService;
import devicestandin.HijackProgrammableKeyService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.nio.file.Files;

/** Host B: the WD200, whose settings app offers the programmable key service as a component. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class KeymappingCtrlWD200Test {
    /** The WD200 takes an activity as "activity package". */
    private static final String CODE = NOTES_MAIN + " " + NOTES;
    private KeymappingCtrl ctrl;
    private ProgrammableKeyService device;

    @Before
    public void setUp() throws Exception {
        Machine.WD200 = true;
        Application app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install(app);
        KeymappingCtrlTest.installLauncherApp(app);
        ctrl = KeymappingCtrl.getInstance(app);
        device = DeviceStandIns.get(HijackProgrammableKeyService.class).keys;
    }

    @Test
    public void settingsServiceKeepsTheKeys() throws Exception {
        assertOk(ctrl.enableKeyMapping(true));
        assertTrue(device.getKeymappingEnabled().getBoolean("KeyRemapEnabled"));
        assertOk(ctrl.addKeyMappings("PROG_1", NOTES_MAIN + " " + NOTES, true, null, null, null, null, null));
        assertEquals(CODE, device.getKeymapping("PROG_1").getString("KeyCode"));
        assertEquals(CODE, ctrl.getKeyMapping("PROG_1").getString("KeyCode"));

        File folder = Files.createTempDirectory("keymap-b").toFile();
        assertOk(ctrl.exportKeyMappings(folder.getPath()));
        assertOk(ctrl.resetKeyMapping("PROG_1"));
        assertEquals("610", ctrl.getKeyMapping("PROG_1").getString("KeyCode"));
        assertOk(ctrl.importKeyMappings(folder.getPath()));
        assertEquals(CODE, ctrl.getKeyMapping("PROG_1").getString("KeyCode"));
        assertOk(ctrl.resetKeyMappings());
        assertEquals("610", ctrl.getKeyMapping("PROG_1").getString("KeyCode"));

        // This copy of the service has no enable getter, default key or key list.
        assertError("device not supported", ctrl.getKeyMappingEnabled());
        assertError("Not Support getDefaultKeymapping function", ctrl.getDefaultKeyMapping("PROG_1"));
        assertError("Not Support getRemappableKeyList function", ctrl.getRemappableKeyList());
    }
}
