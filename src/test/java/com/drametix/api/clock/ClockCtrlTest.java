/*
 * Checks that ClockCtrl passes each clock setting to the device's ClockService and reads it back
 * through the matching getter, under a fixed Bundle key for each setting. Every test first
 * installs the device services and then builds the controller. Results.assertOk both checks that a
 * call succeeded and returns its Bundle, so a getter's value can be read straight from it. The
 * last test puts known values into the ClockService fields. It then shows that out-of-range or
 * empty arguments are refused with a message and that those fields stay unchanged.
 */
package com.drametix.api.clock;

import static com.drametix.api.Results.assertOk;
import static com.drametix.api.Results.assertRefused;
import static org.junit.Assert.assertEquals;


import devicestandin.ClockService;
import devicestandin.DeviceStandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class ClockCtrlTest {
    private ClockCtrl ctrl;

    @Before
    public void setUp() {
        // Device services are installed before the controller is constructed, and this happens
        // ahead of every test.
        DeviceStandIns.install(RuntimeEnvironment.getApplication());
        ctrl = new ClockCtrl(RuntimeEnvironment.getApplication());
    }

    @Test
    public void ntpServer() {
        assertOk(ctrl.setNTPServer("time.google.com"));
        assertEquals("time.google.com", assertOk(ctrl.getNTPServer()).getString("NtpServer"));
    }

    @Test
    public void timeMode() {
        assertOk(ctrl.setTimeMode(0));
        assertEquals(0, assertOk(ctrl.getTimeMode()).getInt("TimeMode"));
        assertOk(ctrl.setTimeMode(1));
        assertEquals(1, assertOk(ctrl.getTimeMode()).getInt("TimeMode"));
    }

    @Test
    public void manualDateAndTime() {
        // Date and time are set in two calls: the date as day/month/year and the time as
        // hours:minutes. The getter joins them with one space, giving "31/12/2019 23:59".
        assertOk(ctrl.setManualDate("31/12/2019"));
        assertOk(ctrl.setManualTime("23:59"));
        assertEquals("31/12/2019 23:59", assertOk(ctrl.getManualTime()).getString("ManualTime"));
    }

    @Test
    public void timeZoneMode() {
        assertOk(ctrl.setTimeZoneMode(0));
        assertEquals(0, assertOk(ctrl.getTimeZoneMode()).getInt("TimeZoneMode"));
        assertOk(ctrl.setTimeZoneMode(1));
        assertEquals(1, assertOk(ctrl.getTimeZoneMode()).getInt("TimeZoneMode"));
    }

    @Test
    public void timeZone() {
        assertOk(ctrl.setTimeZone("GMT+08:00"));
        assertEquals("GMT+08:00", assertOk(ctrl.getTimeZone()).getString("TimeZone"));
    }

    @Test
    public void hourFormat() {
        assertOk(ctrl.setTimeFormat(12));
        assertEquals(12, assertOk(ctrl.getTimeFormat()).getInt("TimeFormat"));
        assertOk(ctrl.setTimeFormat(24));
        assertEquals(24, assertOk(ctrl.getTimeFormat()).getInt("TimeFormat"));
    }

    @Test
    public void valuesOutOfRangeOrEmptyAreRefusedBeforeTheDevice() {
        ClockService device = DeviceStandIns.get(ClockService.class);
        // These fields are seeded with values the refused calls would overwrite. If any refusal
        // reached the device, one of the closing checks would see a changed field.
        device.timeMode = 1;
        device.timeZoneMode = 1;
        device.timeFormat = 24;
        device.ntpServer = "pool.ntp.org";
        // The mode setters take 0 and 1, as the earlier tests show. Here 2 is just above that
        // range and -1 just below it.
        assertRefused(ctrl.setTimeMode(2), "mode is out of range");
        assertRefused(ctrl.setTimeZoneMode(-1), "mode is out of range");
        // 12 and 24 are the formats accepted above; 13 lies between them and is refused.
        assertRefused(ctrl.setTimeFormat(13), "timeFormat is out of range");
        assertRefused(ctrl.setNTPServer(""), "NTPServerURL cannot be empty");
        assertRefused(ctrl.setManualDate(""), "date cannot be empty");
        // A null time is refused with the same empty message that "" gets.
        assertRefused(ctrl.setManualTime(null), "time cannot be empty");
        assertRefused(ctrl.setTimeZone(""), "timeZone cannot be empty");
        // Unchanged fields show that each refusal came from the controller before any device call.
        assertEquals(1, device.timeMode);
        assertEquals(1, device.timeZoneMode);
        assertEquals(24, device.timeFormat);
        assertEquals("pool.ntp.org", device.ntpServer);
    }
}
