package com.drametix.api.uapps;

import static com.drametix.api.uapps.Uapps.DIR;
import static com.drametix.api.Results.assertError;
import static com.drametix.api.Results.assertOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import devicestandin.DeviceStandIns;
import devicestandin.ScanBridgeApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class ScanBridgeCtrlTest {
    private final ScanBridgeApp scanBridge = ScanBridgeApp.INSTANCE;
    private Application app;
    private ScanBridgeCtrl ctrl;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install(app);
        Uapps.cleanDir();
        ctrl = new ScanBridgeCtrl(app);
    }

    @Test
    public void importThenExport() throws Exception {
        Uapps.write(DIR + "/in.conf", "Suffix=CR");
        assertOk(ctrl.importSettings(DIR + "/in.conf"));
        assertEquals("Suffix=CR", scanBridge.settings);

        assertOk(ctrl.exportSettings(DIR + "/out.conf"));
        assertEquals("Suffix=CR", Uapps.read(DIR + "/out.conf"));
    }

    @Test
    public void resetClearsTheSettings() {
        scanBridge.settings = "Suffix=CR";
        assertOk(ctrl.resetSettings());
        assertEquals("", scanBridge.settings);
    }

    @Test
    public void theAppsFailureIsPassedOn() {
        Bundle result = ctrl.importSettings(DIR);
        assertEquals(1, result.getInt("errorCode"));
        // Unlike some other controllers, this one adds no prefix: the message starts with the
        // app's "cannot access" text, with errorCode 1.
        assertTrue(result.getString("errorMsg"), result.getString("errorMsg").startsWith("cannot access"));
    }

    @Test
    public void nothingIsSentWhenScanBridgeIsMissing() {
        // The request count is taken before the package is removed, so the final check proves the
        // failed reset sent nothing.
        int sent = scanBridge.requests.size();
        shadowOf(app.getPackageManager()).deletePackage(ScanBridgeApp.PKG);
        assertError("ScanBridgeCtrlScanBridgeCtrlPkgName, resetSettings(), ScanBridge was not installed.",
                ctrl.resetSettings());
        assertEquals(sent, scanBridge.requests.size());
    }
}
