/*
 * Checks WlanAdvancedCtrl's power-save and roaming settings against the WlanAdvancedService from
 * DeviceStandIns. setNewSetting takes power save mode, roaming trigger, roaming delta and scan
 * period in that order, and assertSettings reads the same four back from the service. Export
 * writes WlanAdvanced.txt into a folder, and import reads it back from a folder. A missing file or
 * an out-of-range value fails with errorCode 1 and leaves the service unchanged.
 */
package com.drametix.api.wlan;

import static com.drametix.api.Results.assertOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import devicestandin.DeviceStandIns;
import devicestandin.WlanAdvancedService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class WlanAdvancedCtrlTest {
    /**
     * TemporaryFolder gives each test a fresh root, so an export from one test never feeds another
     * test's import.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private WlanAdvancedCtrl ctrl;
    private WlanAdvancedService device;

    @Before
    public void setUp() {
        DeviceStandIns.install(RuntimeEnvironment.getApplication());
        device = DeviceStandIns.get(WlanAdvancedService.class);
        ctrl = WlanAdvancedCtrl.getInstance(RuntimeEnvironment.getApplication());
    }

    private void assertSettings(int powerSave, int trigger, int delta, int scanPeriod) {
        assertEquals(powerSave, device.powerSaveMode);
        assertEquals(trigger, device.roamingTrigger);
        assertEquals(delta, device.roamingDelta);
        assertEquals(scanPeriod, device.roamingScanPeriod);
    }

    @Test
    public void exportedSettingsImportBack() {
        String folder = new File(tmp.getRoot(), "wlan").getPath();
        assertOk(ctrl.setNewSetting(0, 30, 5, 20));
        assertOk(ctrl.exportSettings(folder));
        assertTrue(new File(folder, "WlanAdvanced.txt").isFile());

        assertOk(ctrl.setNewSetting(1, 120, 30, 60));
        assertSettings(1, 120, 30, 60);
        // Import takes the folder, not the file, and restores the values saved before the second
        // setNewSetting.
        assertOk(ctrl.importSettings(folder));
        assertSettings(0, 30, 5, 20);
    }

    @Test
    public void importWithoutTheFileDoesNotReachTheService() {
        assertOk(ctrl.setNewSetting(1, 10, 0, 0));
        // The root holds no WlanAdvanced.txt, so import stops with file not found, and the
        // settings made just before are still in the service.
        Bundle result = ctrl.importSettings(tmp.getRoot().getPath());
        assertEquals(1, result.getInt("errorCode"));
        assertEquals("file not found", result.getString("errorMsg"));
        assertSettings(1, 10, 0, 0);
    }

    @Test
    public void settingsOutOfRangeAreAllReportedAndNotSent() {
        assertOk(ctrl.setNewSetting(0, 70, 10, 10));
        // Each value sits one step outside its range: 2 against 0 or 1, 9 against 10 to 120, 31
        // against 0 to 30, 61 against 0 to 60. The message lists every failure in argument order
        // instead of stopping at the first.
        Bundle result = ctrl.setNewSetting(2, 9, 31, 61);
        assertEquals(1, result.getInt("errorCode"));
        assertEquals("PowerSaveMode out of range(0 or 1). roamingTrigger out of range(10 ~ 120). "
                + "roamingDelta out of range(0 ~ 30). roamingScanPeriod out of range(0 ~ 60).", result.getString("errorMsg"));
        assertSettings(0, 70, 10, 10);
    }
}
