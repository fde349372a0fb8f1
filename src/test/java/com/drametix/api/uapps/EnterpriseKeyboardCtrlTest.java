package com.drametix.api.uapps;

import static com.drametix.api.uapps.Uapps.DIR;
import static com.drametix.api.Results.assertError;
import static com.drametix.api.Results.assertOk;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import devicestandin.DeviceStandIns;
import devicestandin.EnterpriseKeyboardApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class EnterpriseKeyboardCtrlTest {
    private final EnterpriseKeyboardApp keyboard = EnterpriseKeyboardApp.INSTANCE;
    private Application app;
    private EnterpriseKeyboardCtrl ctrl;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install(app);
        Uapps.cleanDir();
        ctrl = new EnterpriseKeyboardCtrl(app);
    }

    @Test
    public void importThenExportToAFolder() throws Exception {
        Uapps.write(DIR + "/ek.conf", "layout=qwerty");
        assertOk(ctrl.importSettings(DIR + "/ek.conf"));
        // Import completes asynchronously, so the test idles before reading the keyboard state.
        Uapps.idle();
        assertEquals("layout=qwerty", keyboard.settings);

        // A destination ending in "/" is treated as a folder, and the file is written inside it as
        // settings.conf.
        assertOk(ctrl.exportSettings(DIR + "/out/"));
        assertEquals("layout=qwerty", Uapps.read(DIR + "/out/settings.conf"));
    }

    @Test
    public void importOfTheSavedConfigKeepsIt() throws Exception {
        // This is the path where the keyboard keeps its own config; importing from it must still
        // apply the file's content.
        String saved = "/sdcard/drametix/EnterpriseKeyboard/settings.conf";
        Uapps.write(saved, "layout=dvorak");
        assertOk(ctrl.importSettings(saved));
        Uapps.idle();
        assertEquals("layout=dvorak", keyboard.settings);
    }

    @Test
    public void resetClearsTheSettings() {
        keyboard.settings = "layout=azerty";
        assertOk(ctrl.resetSettings());
        Uapps.idle();
        // Reset leaves an empty string, not null.
        assertEquals("", keyboard.settings);
    }

    @Test
    public void nothingIsAskedWhenTheKeyboardIsMissing() {
        // Removing the package makes the installed check fail before any request is made.
        shadowOf(app.getPackageManager()).deletePackage(EnterpriseKeyboardApp.PKG);
        assertError("EnterpriseKeyboardCtrl, exortSetting(), EnterpriseKeyboard was not installed.",
                ctrl.exportSettings(DIR + "/out.conf"));
    }
}
