/*
 * Tests ConfigWriter's edits of keys_config.txt. It turns KeyRemapEnabled on, and it replaces one
 * Key element matched by KeyName while leaving other keys untouched. Each setUp rewrites the file
 * from CONFIG, because the writer is a singleton and the file path is fixed from the first setUp
 * only. A write returns false and leaves the file as it was when no key name matches, when the
 * root lacks KeyRemapEnabled, or when the file is missing.
 */
package com.drametix.api.keymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import devicestandin.DeviceStandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class ConfigWriterTest {
    /**
     * This config holds two keys. PROG_1 has a key-down broadcast that the replacement must drop,
     * and PROG_2 must come through unchanged.
     */
    private static final String CONFIG = "<ProgrammableKeys><KeyRemapEnabled>false</KeyRemapEnabled>"
            + "<Key><KeyName>PROG_1</KeyName><KeyCode>610</KeyCode><Wakeup>0</Wakeup>"
            + "<BroadcastKeyDown><Action>old.DOWN</Action></BroadcastKeyDown></Key>"
            + "<Key><KeyName>PROG_2</KeyName><KeyCode>27</KeyCode><Wakeup>0</Wakeup></Key></ProgrammableKeys>";

    /** keys_config.txt in the external cache folder the writer took when it was made. */
    private static File config;
    private ConfigWriter writer;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install(app);
        // The singleton may come from an earlier test's application, which is why config is set
        // only once below.
        writer = ConfigWriter.getInstance(app);
        if (config == null) {
            config = new File(app.getExternalCacheDir(), "keys_config.txt");
        }
        // The cache folder may not exist yet.
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), CONFIG.getBytes());
    }

    private String config() throws Exception {
        return new String(Files.readAllBytes(config.toPath()));
    }

    @Test
    public void writesTheEnableStateAndOneKeyIntoKeysConfig() throws Exception {
        // The flag is flipped from false to true first, and the PROG_1 replacement below must keep
        // it.
        assertTrue(writer.writeProgramKeyEnabledToXml(true));
        ProgramKeyEntity entity = new ProgramKeyEntity();
        entity.setKeyName("PROG_1");
        entity.setKeyCode("131");
        entity.setWakeUp(1);
        BroadcastKeyUpEntity up = new BroadcastKeyUpEntity();
        up.setActionName("new.UP");
        up.addUpParams("side", "left");
        entity.setKeyUpEntity(up);
        entity.addStartActivityParamEntities("mode", "quick");
        // toString gives JSON in which the up action is named BroadcastKeyUpAction.
        assertTrue(entity.toString(), entity.toString().contains("\"BroadcastKeyUpAction\":\"new.UP\""));
        assertTrue(writer.writeProgramKeyEntityToXml(entity));
        // endsWith ignores whatever comes before the root. The new PROG_1 drops old.DOWN and
        // writes KeyCode, Wakeup, BroadcastKeyUp and StartActivityParams in that order.
        assertTrue(config(), config().endsWith("<ProgrammableKeys><KeyRemapEnabled>true</KeyRemapEnabled>"
                + "<Key><KeyName>PROG_1</KeyName><KeyCode>131</KeyCode><Wakeup>1</Wakeup>"
                + "<BroadcastKeyUp><Action>new.UP</Action><ActionParams><Param><Key>side</Key><Value>left</Value></Param></ActionParams></BroadcastKeyUp>"
                + "<StartActivityParams><Param><Key>mode</Key><Value>quick</Value></Param></StartActivityParams></Key>"
                + "<Key><KeyName>PROG_2</KeyName><KeyCode>27</KeyCode><Wakeup>0</Wakeup></Key></ProgrammableKeys>"));
    }

    @Test
    public void leavesTheFileAsItIsWhenNothingMatches() throws Exception {
        ProgramKeyEntity entity = new ProgramKeyEntity();
        entity.setKeyName("NO_KEY");
        entity.setKeyCode("131");
        assertFalse(writer.writeProgramKeyEntityToXml(entity));
        // The file is unchanged byte for byte.
        assertEquals(CONFIG, config());

        // A root without KeyRemapEnabled has nothing to toggle.
        Files.write(config.toPath(), "<ProgrammableKeys/>".getBytes());
        assertFalse(writer.writeProgramKeyEnabledToXml(true));
        config.delete();
        // The write does not create a missing file.
        assertFalse(writer.writeProgramKeyEnabledToXml(true));
        assertFalse(config.exists());
    }
}
