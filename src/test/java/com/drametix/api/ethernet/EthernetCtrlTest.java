/*
 * Checks that EthernetCtrl lists "eth0" as the only available interface, and that settings applied
 * to it read back through getProperty under their own keys. Empty or unknown interface names are
 * refused.
 */
package com.drametix.api.ethernet;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import devicestandin.DeviceStandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class EthernetCtrlTest {
    private EthernetCtrl ctrl;

    @Before
    public void setUp() {
        DeviceStandIns.install(RuntimeEnvironment.getApplication());
        ctrl = new EthernetCtrl(RuntimeEnvironment.getApplication());
    }

    @Test
    public void propertySetOnAnAvailableInterfaceReadsBack() {
        Bundle interfaces = ctrl.getAvailableInterfaces();
        assertEquals(0, interfaces.getInt("errorCode"));
        assertEquals(List.of("eth0"), interfaces.getStringArrayList("Interfaces"));

        // Arguments in order: interface name, an int of 0, IP address, prefix length, gateway, and
        // two further addresses. The last of these reads back as Dns2.
        Bundle set = ctrl.setProperty("eth0", 0, "172.16.0.9", 16, "172.16.0.1", "172.16.0.2", "8.8.4.4");
        assertEquals(set.getString("errorMsg"), 0, set.getInt("errorCode"));
        Bundle property = ctrl.getProperty("eth0");
        assertEquals(0, property.getInt("errorCode"));
        assertEquals("172.16.0.9", property.getString("IpAddress"));
        assertEquals(16, property.getInt("PrefixLength"));
        assertEquals("172.16.0.1", property.getString("Gateway"));
        assertEquals("8.8.4.4", property.getString("Dns2"));
    }

    @Test
    public void emptyOrUnknownInterfaceIsRefused() {
        assertEquals("EthernetCtrlAidl, setProperty failed: name cannot be empty.",
                ctrl.setProperty("", 0, "1.2.3.4", 24, null, null, null).getString("errorMsg"));
        // "eth9" is not in the interface list, so the set is refused.
        assertEquals(1, ctrl.setProperty("eth9", 0, "1.2.3.4", 24, null, null, null).getInt("errorCode"));
    }
}
