/*
 * Checks TagAccessCtrl's settings import, export and reset against TagAccessApp from
 * devicestandin, using files in the Uapps test folder. setUp empties that folder before each test.
 * An import copies the file's text into the app's settings, and an export writes them to
 * TagAccess.conf in the folder given. A reset leaves the settings as an empty string.
 */
package com.drametix.api.uapps;

import static com.drametix.api.uapps.Uapps.DIR;
import static com.drametix.api.Results.assertOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import devicestandin.DeviceStandIns;
import devicestandin.TagAccessApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class TagAccessCtrlTest {
    private final TagAccessApp tagAccess = TagAccessApp.INSTANCE;
    private TagAccessCtrl ctrl;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install(app);
        // Emptying the folder first keeps a file left by an earlier test, such as
        // out/TagAccess.conf, from satisfying a later assertion.
        Uapps.cleanDir();
        ctrl = new TagAccessCtrl(app);
    }

    @Test
    public void importThenExportToAFolder() throws Exception {
        Uapps.write(DIR + "/in.conf", "Beep=1");
        assertOk(ctrl.importSettings(DIR + "/in.conf", "1234"));
        assertEquals("Beep=1", tagAccess.settings);

        // The target is a folder ending in a slash, and the exported file is expected inside it
        // under the fixed name TagAccess.conf.
        assertOk(ctrl.exportSettings(DIR + "/out/"));
        assertEquals("Beep=1", Uapps.read(DIR + "/out/TagAccess.conf"));
    }

    @Test
    public void resetClearsTheSettings() {
        tagAccess.settings = "Beep=1";
        assertOk(ctrl.resetSettings("1234"));
        assertEquals("", tagAccess.settings);
    }

    @Test
    public void importOfAMissingFileIsRefused() {
        Bundle result = ctrl.importSettings(DIR + "/none.conf", "1234");
        assertEquals(1, result.getInt("errorCode"));
        assertTrue(result.getString("errorMsg"), result.getString("errorMsg").startsWith("TagAccessCtrl, ImportSettings fail"));
        // No recorded request means the missing file was refused before anything was sent to the
        // app.
        assertTrue(tagAccess.requests.isEmpty());
    }
}
