/*
 * Checks that each DevelopmentSettingCtrl switch stores a boolean under its own setting key in the
 * DevelopmentSettingService items map. Each test makes one controller call, and the resulting
 * Bundle is passed to assertSet. Java evaluates that argument before assertSet's body runs, so the
 * map already holds the write when it is read.
 */
package com.drametix.api.development;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import devicestandin.DevelopmentSettingService;
import devicestandin.DeviceStandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class DevelopmentSettingCtrlTest {
    private DevelopmentSettingCtrl ctrl;
    private DevelopmentSettingService device;

    @Before
    public void setUp() {
        DeviceStandIns.install(RuntimeEnvironment.getApplication());
        device = DeviceStandIns.get(DevelopmentSettingService.class);
        ctrl = new DevelopmentSettingCtrl(RuntimeEnvironment.getApplication());
    }

    /**
     * This helper first fails with the controller's errorMsg if errorCode is not 0, and only then
     * inspects the device map.
     */
    private void assertSet(String key, boolean expected, Bundle result) {
        assertEquals(result.getString("errorMsg"), 0, result.getInt("errorCode"));
        // expected is boxed to a Boolean and compared with the map entry. A key that was never
        // written gives null and fails the check.
        assertEquals(expected, device.items.get(key));
    }

    @Test
    public void desktopMode() {
        assertSet("force_desktop_mode_on_external_displays", true, ctrl.setDesktopMode(true));
    }

    @Test
    public void resizableActivities() {
        assertSet("force_resizable_activities", true, ctrl.setResizableActivities(true));
    }

    @Test
    public void freeformSupport() {
        assertSet("enable_freeform_support", true, ctrl.setFreeformSupport(true));
    }
}
