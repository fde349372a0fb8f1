/*
 * Checks that DeviceInfoCtrl reports the GeneralService serial number, IMEI and IMSI constants,
 * and Build.DISPLAY, each under its own Bundle key. IMEI and IMSI accept SIM slots 0 and 1, and
 * the overloads without a slot return slot 0's value. Slots on either side of that range are
 * refused with a "parameter error, sim slot" message. Network information is passed through as the
 * device returns it, including the device's error for an unknown interface.
 */
package com.drametix.api.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Bundle;

import devicestandin.DeviceStandIns;
import devicestandin.GeneralService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class DeviceInfoCtrlTest {
    private DeviceInfoCtrl ctrl;

    @Before
    public void setUp() {
        DeviceStandIns.install(RuntimeEnvironment.getApplication());
        ctrl = new DeviceInfoCtrl(RuntimeEnvironment.getApplication());
    }

    /**
     * The errorCode is checked before the value, with errorMsg as the failure message, so a
     * refusal shows up as such and not as a wrong value.
     */
    private static void assertValue(String expected, String key, Bundle result) {
        assertEquals(result.getString("errorMsg"), 0, result.getInt("errorCode"));
        assertEquals(expected, result.getString(key));
    }

    private static void assertBadSlot(Bundle result) {
        assertEquals(1, result.getInt("errorCode"));
        // contains is used rather than equals, so the exact wording around the slot in the message
        // is not pinned down.
        assertTrue(result.getString("errorMsg"), result.getString("errorMsg").contains("parameter error, sim slot"));
    }

    @Test
    public void serialAndBuildNumber() {
        assertValue(GeneralService.SERIAL_NUMBER, "SerialNumber", ctrl.getDeviceSerialNumber());
        assertValue(Build.DISPLAY, "BuildNumber", ctrl.getDeviceBuildNumber());
    }

    @Test
    public void imeiWithoutASlotAndForSlotsZeroAndOne() {
        // The call without a slot and the call for slot 0 must return the same first entry.
        assertValue(GeneralService.IMEI[0], "IMEI", ctrl.getIMEI());
        assertValue(GeneralService.IMEI[0], "IMEI", ctrl.getIMEI(0));
        assertValue(GeneralService.IMEI[1], "IMEI", ctrl.getIMEI(1));
        // Slots 2 and -1 lie on either side of the accepted 0..1.
        assertBadSlot(ctrl.getIMEI(2));
        assertBadSlot(ctrl.getIMEI(-1));
    }

    @Test
    public void imsiWithoutASlotAndForSlotsZeroAndOne() {
        assertValue(GeneralService.IMSI[0], "IMSI", ctrl.getIMSI());
        assertValue(GeneralService.IMSI[0], "IMSI", ctrl.getIMSI(0));
        assertValue(GeneralService.IMSI[1], "IMSI", ctrl.getIMSI(1));
        assertBadSlot(ctrl.getIMSI(2));
        assertBadSlot(ctrl.getIMSI(-1));
    }

    @Test
    public void networkInformationIsTheDevicesReplyAsIs() {
        assertValue("02:00:00:00:00:01", "MacAddress", ctrl.getNetworkInformation("wlan0"));
        Bundle unknown = ctrl.getNetworkInformation("eth9");
        assertEquals(1, unknown.getInt("errorCode"));
        // The controller returns the device's errorMsg word for word.
        assertEquals("no network interface eth9", unknown.getString("errorMsg"));
    }
}
