package com.drametix.api.uapps;

import static com.drametix.api.uapps.Uapps.DIR;
import static com.drametix.api.Results.assertOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import devicestandin.DeviceStandIns;
import devicestandin.LoggerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class LoggerCtrlTest {
    private LoggerService logger;
    private LoggerCtrl ctrl;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install(app);
        // The service instance is fetched after install, so the test reads the same object the
        // controller talks to.
        logger = DeviceStandIns.get(LoggerService.class);
        Uapps.cleanDir();
        // The controller comes from getInstance, not a constructor.
        ctrl = LoggerCtrl.getInstance(app);
    }

    @Test
    public void startAndStopLogging() {
        assertOk(ctrl.startLogging());
        assertTrue(logger.logging);
        assertOk(ctrl.stopLogging());
        assertFalse(logger.logging);
    }

    @Test
    public void importThenExportThroughTheConfigName() throws Exception {
        Uapps.write(DIR + "/mine.txt", "Level=Debug");
        assertOk(ctrl.importSettings(DIR + "/mine.txt"));
        assertEquals("Level=Debug", logger.settings);
        // The logger's own config name must not be left in the folder after an import from another
        // name.
        assertFalse(new File(DIR + "/LoggerSetting.txt").exists());

        assertOk(ctrl.exportSettings(DIR + "/out.txt"));
        assertEquals("Level=Debug", Uapps.read(DIR + "/out.txt"));
        assertFalse(new File(DIR + "/LoggerSetting.txt").exists());
    }

    @Test
    public void aConfigFileAlreadyInTheFolderIsKept() throws Exception {
        Uapps.write(DIR + "/LoggerSetting.txt", "Level=Info");
        logger.settings = "Level=Error";
        // Export reads the live service settings ("Level=Error"), not the LoggerSetting.txt
        // already in the folder, which stays "Level=Info".
        assertOk(ctrl.exportSettings(DIR + "/out.txt"));
        assertEquals("Level=Error", Uapps.read(DIR + "/out.txt"));
        assertEquals("Level=Info", Uapps.read(DIR + "/LoggerSetting.txt"));
    }

    @Test
    public void resetAndTheServicesFailure() {
        logger.settings = "Level=Debug";
        assertOk(ctrl.resetSettings());
        assertEquals("", logger.settings);

        // Importing a folder path makes the service fail; its message is prefixed with
        // "LoggerCtrl, ImportSettings fail, message:" and errorCode is 1.
        Bundle result = ctrl.importSettings(DIR + "/");
        assertEquals(1, result.getInt("errorCode"));
        assertTrue(result.getString("errorMsg"), result.getString("errorMsg").startsWith("LoggerCtrl, ImportSettings fail, message:cannot read"));
    }
}
