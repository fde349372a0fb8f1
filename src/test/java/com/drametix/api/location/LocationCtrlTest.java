/*
 * Checks LocationCtrl against the LocationService object that DeviceStandIns holds. The tests
 * write to or read that object's public fields directly and compare them with the Bundles that
 * LocationCtrl returns. setUp installs the services before it builds the controller, and it does
 * this before each test.
 */
package com.drametix.api.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import devicestandin.DeviceStandIns;
import devicestandin.LocationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class LocationCtrlTest {
    private LocationCtrl ctrl;
    private LocationService device;

    @Before
    public void setUp() {
        DeviceStandIns.install(RuntimeEnvironment.getApplication());
        device = DeviceStandIns.get(LocationService.class);
        ctrl = new LocationCtrl(RuntimeEnvironment.getApplication());
    }

    private static Bundle ok(Bundle result) {
        assertEquals(result.getString("errorMsg"), 0, result.getInt("errorCode"));
        return result;
    }

    @Test
    public void modeTurnsGpsOffAndOnAsHighAccuracy() {
        // Mode 0 turns GPS off. Mode 1 is stored on the device as mode 3, the value the test name
        // calls high accuracy, and it then reads back as GPS open.
        ok(ctrl.setLocationMode(0));
        assertFalse(ok(ctrl.getGpsOpenStatus()).getBoolean("GpsOpenStatus"));
        ok(ctrl.setLocationMode(1));
        assertEquals(3, device.mode);
        assertTrue(ok(ctrl.getGpsOpenStatus()).getBoolean("GpsOpenStatus"));
    }

    @Test
    public void modeOutOfRangeIsRefused() {
        // Setting 0 first gives a known mode, so the final check shows that the refused values 4
        // and -1 left the device's mode unchanged.
        ok(ctrl.setLocationMode(0));
        assertEquals(1, ctrl.setLocationMode(4).getInt("errorCode"));
        assertEquals(1, ctrl.setLocationMode(-1).getInt("errorCode"));
        assertEquals(0, device.mode);
    }

    @Test
    public void gpsStatusListenerIsAdded() {
        // The count is compared with its value before the call, so only the listener this call
        // adds is measured.
        int before = device.listeners;
        ok(ctrl.addGpsStatusListener());
        assertEquals(before + 1, device.listeners);
    }

    @Test
    public void lastFixValues() {
        // The expected values come from the device object itself, so these checks hold for
        // whatever fix it holds. The delta of 0 demands exact equality.
        assertEquals(device.latitude, ok(ctrl.getLatitude()).getDouble("Latitude"), 0);
        assertEquals(device.longitude, ok(ctrl.getLongitude()).getDouble("Longitude"), 0);
        assertEquals(device.altitude, ok(ctrl.getAltitude()).getDouble("Altitude"), 0);
        assertEquals(device.accuracy, ok(ctrl.getAccuracy()).getFloat("Accuracy"), 0);
        assertEquals(device.speed, ok(ctrl.getSpeed()).getFloat("Speed"), 0);
        assertEquals("gps", ok(ctrl.getProvider()).getString("Provider"));
        assertEquals(device.utcTime, ok(ctrl.getUTCTime()).getLong("UTCTime"));
    }

    @Test
    public void allDataInOneReply() {
        // Changing one field just before the call shows that getAllData reflects the device's
        // values at the moment it is called.
        device.latitude = 51.5;
        Bundle all = ok(ctrl.getAllData());
        assertEquals(51.5, all.getDouble("Latitude"), 0);
        assertEquals(device.longitude, all.getDouble("Longitude"), 0);
        assertEquals(device.utcTime, all.getLong("UTCTime"));
        assertEquals("gps", all.getString("Provider"));
    }
}
