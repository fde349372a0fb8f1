package com.drametix.api.uapps;

import static com.drametix.api.uapps.Uapps.DIR;
import static com.drametix.api.Results.assertError;
import static com.drametix.api.Results.assertOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import devicestandin.DeviceStandIns;
import devicestandin.EnterpriseBrowserApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class EnterpriseBrowserCtrlTest {
    /**
     * This is a shared singleton, so its settings and license fields carry over between tests
     * unless something resets them.
     */
    private final EnterpriseBrowserApp browser = EnterpriseBrowserApp.INSTANCE;
    private Application app;
    private EnterpriseBrowserCtrl ctrl;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install(app);
        Uapps.cleanDir();
        ctrl = new EnterpriseBrowserCtrl(app);
    }

    @Test
    public void startUrlThenExportResetAndImport() throws Exception {
        // Spaces around "=" are trimmed, so "StartURL = url" is stored with the bare URL as its
        // value.
        Bundle result = ctrl.startURLSettings("StartURL = http://intranet.example/home");
        assertOk(result);
        // A current browser's reply names the method it handled.
        assertEquals("startURLSettings", result.getString("method"));
        assertEquals("http://intranet.example/home", browser.settings.get("StartURL"));

        assertOk(ctrl.exportSettings(DIR + "/eb.conf"));
        // Export writes one "key=value" line per setting, each ending in "\n".
        assertEquals("StartURL=http://intranet.example/home\n", Uapps.read(DIR + "/eb.conf"));
        assertOk(ctrl.resetSettings());
        assertTrue(browser.settings.isEmpty());
        assertOk(ctrl.importSettings(DIR + "/eb.conf"));
        assertEquals("http://intranet.example/home", browser.settings.get("StartURL"));
    }

    @Test
    public void licenseActivation() {
        // The call returns the app's "not activated" error, yet the app has still recorded the
        // license id and the enabled flag.
        assertError("license not activated: KEY-ID-1", ctrl.licenseActivate("KEY-ID-1", true));
        assertEquals("KEY-ID-1", browser.licenseId);
        assertTrue(browser.licenseEnabled);
    }

    @Test
    public void theAppsErrorCodeIsPassedOn() {
        // A setting with no "=" makes the app reply with errorCode 1, and its message is returned
        // unchanged.
        Bundle result = ctrl.startURLSettings("homepage");
        assertEquals(1, result.getInt("errorCode"));
        assertEquals("invalid setting: homepage", result.getString("errorMsg"));
    }

    @Test
    public void anOlderBrowserGetsTheRequestWithoutAnswering() {
        // At version 1010005 the result is OK but has no "method" key, because no reply comes
        // back; the setting appears only after idling.
        DeviceStandIns.installPackage(app, EnterpriseBrowserApp.PKG, 1010005);
        Bundle result = ctrl.startURLSettings("StartURL=http://old.example");
        assertOk(result);
        assertEquals(null, result.getString("method"));
        Uapps.idle();
        assertEquals("http://old.example", browser.settings.get("StartURL"));
    }
}
