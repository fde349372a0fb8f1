/*
 * Drives StageGoCtrl against the StageGoApp receiver that DeviceStandIns.install registers on the
 * Robolectric application. Each test checks both the Bundle a call returns and the field the
 * receiver stored. A successful reply carries errorCode 0 and "Success" under a key named for the
 * command. The last test unregisters the receiver, so its call gets no answer.
 */
package com.drametix.api.uapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import devicestandin.DeviceStandIns;
import devicestandin.StageGoApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class StageGoCtrlTest {
    private final StageGoApp stageGo = StageGoApp.INSTANCE;
    private Application app;
    private StageGoCtrl ctrl;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install(app);
        ctrl = new StageGoCtrl(app);
    }

    /**
     * The errorMsg is the assertion's message, so a failing call shows its own reason rather than
     * only a code mismatch.
     */
    private static void assertAnswered(String key, Bundle result) {
        assertEquals(result.getString("errorMsg"), 0, result.getInt("errorCode"));
        assertEquals("Success", result.getString(key));
    }

    @Test
    public void reportPathAndMaxCount() {
        assertAnswered("SetReportPath", ctrl.setReportPath("/sdcard/reports"));
        assertEquals("/sdcard/reports", stageGo.reportPath);
        assertAnswered("MaxNumberOfReportsSaved", ctrl.setReportMaxNum(7));
        assertEquals(7, stageGo.maxReports);
    }

    @Test
    public void bootupScriptOnSetAndLoadAndRun() throws Exception {
        assertAnswered("EnableBootupScript", ctrl.enabledBootupScript(true));
        assertTrue(stageGo.bootupScriptEnabled);
        // Both scripts go in as one comma-separated string and must come back as a list in the
        // same order.
        assertAnswered("SetBootupScripts", ctrl.setBootupScript("/sdcard/a.sgo,/sdcard/b.sgo"));
        assertEquals(List.of("/sdcard/a.sgo", "/sdcard/b.sgo"), stageGo.bootupScripts);

        // loadAndRunScript is given a real temporary file, because the receiver records the path
        // it ran.
        File script = File.createTempFile("stagego", ".sgo");
        script.deleteOnExit();
        Bundle result = ctrl.loadAndRunScript(script.getPath(), 3000);
        assertAnswered("Result", result);
        // Only the last entry of scriptsRun is checked, since the list may already hold runs from
        // other tests on the shared instance.
        assertEquals(script.getPath(), stageGo.scriptsRun.get(stageGo.scriptsRun.size() - 1));
    }

    @Test
    public void passcodeAndScanMode() {
        assertAnswered("SettingPasscode", ctrl.setPasscode("123456"));
        assertEquals("123456", stageGo.passcode);
        assertAnswered("ScanMode", ctrl.setScanMode("1"));
        assertEquals("1", stageGo.scanMode);
    }

    @Test
    public void noAnswerFails() {
        // With the receiver gone, setScanMode gets no answer and must report errorCode 1 with a
        // message naming the class and method.
        app.unregisterReceiver(stageGo);
        Bundle result = ctrl.setScanMode("2");
        assertEquals(1, result.getInt("errorCode"));
        assertEquals("StageGoCtrl, setScanMode fail", result.getString("errorMsg"));
    }
}
