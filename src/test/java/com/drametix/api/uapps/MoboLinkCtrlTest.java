/*
 * Robolectric tests for MoboLinkCtrl, which keeps its configuration as a JSON file at a fixed
 * /sdcard path. Each test starts with no file. Single-key setters merge into the file, so keys not
 * set keep their defaults. SetMoboLinkConfig rewrites the whole file. An invalid server URL is
 * refused before any file is written.
 */
package com.drametix.api.uapps;

import static com.drametix.api.Results.assertError;
import static com.drametix.api.Results.assertOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import devicestandin.DeviceStandIns;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class MoboLinkCtrlTest {
    /**
     * Every setter reads and writes this one file.
     */
    private static final String CONFIG = "/sdcard/MoboLink.conf";
    private MoboLinkCtrl ctrl;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install(app);
        // The file is deleted and its parent folder is created, so each test begins from a missing
        // file and the first write can still succeed.
        new File(CONFIG).delete();
        new File(CONFIG).getParentFile().mkdirs();
        ctrl = new MoboLinkCtrl(app);
    }

    private static JSONObject config() throws Exception {
        return new JSONObject(Uapps.read(CONFIG));
    }

    @Test
    public void eachKeyIsSetAndTheOthersKeepTheirDefaults() throws Exception {
        assertOk(ctrl.SetServerURL("https://mdm.example.com/enroll"));
        JSONObject config = config();
        assertEquals("https://mdm.example.com/enroll", config.getString("serverURL"));
        // The first setter creates the file with defaults: showUI true and autoRun false.
        assertEquals(true, config.getBoolean("showUI"));
        assertEquals(false, config.getBoolean("autoRun"));

        assertOk(ctrl.SetRebootstrap(true));
        assertOk(ctrl.SetShowUI(false));
        assertOk(ctrl.SetConnectionNotification(true));
        assertOk(ctrl.SetEventNotification(true));
        assertOk(ctrl.SetMessageNotification(true));
        assertOk(ctrl.SetUserConfigurable(false));
        assertOk(ctrl.SetAutoRun(true));
        // The comparison is on the exact text, so both key order and values are fixed: serverURL,
        // rebootstrap, showUI, autoRun, then the three notification keys and userConfigurable.
        assertEquals("{\"serverURL\":\"https://mdm.example.com/enroll\",\"rebootstrap\":true,\"showUI\":false,"
                + "\"autoRun\":true,\"connectionNotification\":true,\"eventNotification\":true,"
                + "\"messageNotification\":true,\"userConfigurable\":false}", Uapps.read(CONFIG));
    }

    @Test
    public void theWholeConfigReplacesTheFile() throws Exception {
        assertOk(ctrl.SetAutoRun(true));
        assertOk(ctrl.SetMoboLinkConfig("https://mdm.example.com", false, true, true, false, false, true, null));
        JSONObject config = config();
        assertEquals("https://mdm.example.com", config.getString("serverURL"));
        assertEquals(true, config.getBoolean("connectionNotification"));
        // The autoRun written just before is gone, which shows the file is replaced rather than
        // merged.
        assertFalse(config.has("autoRun"));
    }

    @Test
    public void anInvalidUrlLeavesTheFileAlone() {
        // A URL with no scheme returns "invalid parameters", and the config file is never created.
        assertError("invalid parameters", ctrl.SetServerURL("mdm.example.com"));
        assertFalse(new File(CONFIG).exists());
    }
}
