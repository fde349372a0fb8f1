/*
 * Checks that each BatteryCtrl query succeeds and returns the value reported by the BatteryService
 * from DeviceStandIns, each under its own key. It also checks that setChargingLimit stores its
 * argument in that service. setUp installs the services and builds a new controller for every
 * test.
 */
package com.drametix.api.battery;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import devicestandin.BatteryService;
import devicestandin.DeviceStandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class BatteryCtrlTest {
    private BatteryCtrl ctrl;

    @Before
    public void setUp() {
        DeviceStandIns.install(RuntimeEnvironment.getApplication());
        ctrl = new BatteryCtrl(RuntimeEnvironment.getApplication());
    }

    /** The call succeeded and carries the device's value under that key. */
    private static void assertValue(Object expected, String key, Bundle result) {
        // errorMsg is the failure message, so a refused call shows its own reason.
        assertEquals(result.getString("errorMsg"), 0, result.getInt("errorCode"));
        // Bundle.get returns the boxed stored value, so an int expectation must match an Integer
        // under the key, not a Long or a String.
        assertEquals(key, expected, result.get(key));
    }

    @Test
    public void eachStatusQueryAnswersTheDevicesValue() {
        // Numeric results compare as Integer and text results as String, each under the key named
        // in the same call.
        assertValue(80, "BatteryLevel", ctrl.getBatteryLevel());
        assertValue("Discharging", "ChargingStatus", ctrl.getChargingStatus());
        assertValue("Unplugged", "PluggedInStatus", ctrl.getPluggedInStatus());
        assertValue(96, "StateOfHealth", ctrl.getStateOfHealth());
        assertValue(285, "Temperature", ctrl.getTemperature());
        assertValue(4120, "Voltage", ctrl.getVoltage());
        assertValue(850, "Current", ctrl.getCurrent());
        assertValue(42, "CycleCount", ctrl.getCycleCount());
        assertValue("BT2403180042", "SerialNumber", ctrl.getSerialNumber());
        assertValue("Li-ion", "Technology", ctrl.getTechnology());
        assertValue("2024-03-18", "DateOfManufacture", ctrl.getDateOfManufacture());
        assertValue(3000, "BackupBatteryVoltage", ctrl.getBackupBatteryVoltage());
        assertValue("Full", "BackupBatteryChargingStatus", ctrl.getBackupBatteryChargingStatus());
    }

    @Test
    public void chargingLimit() {
        Bundle result = ctrl.setChargingLimit(80);
        assertEquals(0, result.getInt("errorCode"));
        // The limit reaches the service unchanged.
        assertEquals(80, DeviceStandIns.get(BatteryService.class).chargingLimit);
    }
}
