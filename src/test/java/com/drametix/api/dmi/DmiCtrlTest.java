/*
 * With the DMI service package present, checks that DmiCtrl sends GPS to DmiService and doze mode
 * to DeviceDmiService, and that each status reads back. It also checks the refusals: an empty
 * item, NOT_SUPPORT used as a value to set, and a module the service does not know.
 */
package com.drametix.api.dmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import devicestandin.DeviceDmiService;
import devicestandin.DeviceStandIns;
import devicestandin.DmiService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** The device has the DMI service package (com.drametix.dmiservice), so DmiCtrl uses it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class DmiCtrlTest {
    private DmiCtrl ctrl;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install(app);
        ctrl = new DmiCtrl(app);
    }

    /**
     * Shared with DmiCtrlDeviceServiceTest. A passing result has errorCode 0, KEY_RESULT true and
     * KEY_STATUS equal to the expected status.
     */
    static void assertStatus(Bundle result, int status) {
        assertEquals(result.getString("errorMsg"), 0, result.getInt("errorCode"));
        assertTrue(result.getBoolean(DmiCtrl.KEY_RESULT));
        assertEquals(status, result.getInt(DmiCtrl.KEY_STATUS));
    }

    @Test
    public void modulesGoToTheDmiServiceAndDozeModeToTheDeviceService() {
        DmiService dmi = DeviceStandIns.get(DmiService.class);
        DeviceDmiService device = DeviceStandIns.get(DeviceDmiService.class);
        // The lower-case string "gps" is accepted, and the setting lands in the DMI service's map
        // under "GPS".
        assertStatus(ctrl.DCMO_Set("gps", DmiCtrl.DISABLE), DmiCtrl.DISABLE);
        assertEquals(0, (int) dmi.modules.get("GPS"));
        assertStatus(ctrl.DCMO_Get(DmiCtrl.DMI_GPS), DmiCtrl.DISABLE);
        assertStatus(ctrl.DCMO_Set(DmiCtrl.DMI_GPS, DmiCtrl.ENABLE), DmiCtrl.ENABLE);

        assertStatus(ctrl.DCMO_Set(DmiCtrl.DMI_DOZE_MODE, DmiCtrl.DISABLE), DmiCtrl.DISABLE);
        assertEquals(0, (int) device.modules.get("DozeMode"));
        assertStatus(ctrl.DCMO_Get(DmiCtrl.DMI_DOZE_MODE), DmiCtrl.DISABLE);
        // GPS still reads ENABLE after doze mode changes, which shows each service keeps its own
        // module state.
        assertStatus(ctrl.DCMO_Get(DmiCtrl.DMI_GPS), DmiCtrl.ENABLE);
    }

    @Test
    public void badItemsAreRefused() {
        assertEquals(1, ctrl.DCMO_Set("", DmiCtrl.ENABLE).getInt("errorCode"));
        assertEquals("DmiCtrl, DCMO_Get failed: cmdData cannot be empty.", ctrl.DCMO_Get("").getString("errorMsg"));
        // NOT_SUPPORT is a status that can be read back, but it is refused as a value to set.
        assertEquals(1, ctrl.DCMO_Set(DmiCtrl.DMI_GPS, DmiCtrl.NOT_SUPPORT).getInt("errorCode"));
        Bundle get = ctrl.DCMO_Get("Scanner");
        assertEquals(1, get.getInt("errorCode"));
        // An unknown module gives KEY_RESULT false on a get.
        assertFalse(get.getBoolean(DmiCtrl.KEY_RESULT));
        Bundle set = ctrl.DCMO_Set("Scanner", DmiCtrl.ENABLE);
        assertEquals(1, set.getInt("errorCode"));
        assertEquals("module Scanner is not supported", set.getString("errorMsg"));
        // A set on an unknown module returns the service's message and reports the status as
        // NOT_SUPPORT.
        assertEquals(DmiCtrl.NOT_SUPPORT, set.getInt(DmiCtrl.KEY_STATUS));
    }
}
