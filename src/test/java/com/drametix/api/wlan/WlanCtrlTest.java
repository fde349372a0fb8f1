/*
 * Drives WlanCtrl against the WlanService from DeviceStandIns. Results are checked with assertOk
 * and assertError, which expects errorCode 1, and stored state is checked through the service's
 * public fields. setUp removes all profiles and turns the adapter on, so each test starts with no
 * saved network and Wi-Fi enabled. Several checks return ok or error as a yes or no answer, such
 * as isProfilesEmpty and isProfileExisted.
 */
package com.drametix.api.wlan;

import static com.drametix.api.Results.assertOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import devicestandin.DeviceStandIns;
import devicestandin.WlanService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class WlanCtrlTest {
    private WlanCtrl wlan;
    private WlanService device;

    @Before
    public void setUp() {
        DeviceStandIns.install(RuntimeEnvironment.getApplication());
        device = DeviceStandIns.get(WlanService.class);
        wlan = new WlanCtrl(RuntimeEnvironment.getApplication());
        // Connect and status checks below assume the adapter is on, and profile checks assume
        // nothing is saved; these two calls give every test that start.
        assertOk(wlan.removeAllProfiles());
        assertOk(wlan.setWifiAdapter(true));
    }

    private static void assertError(Bundle result) {
        assertEquals(1, result.getInt("errorCode"));
    }

    @Test
    public void profileIsSavedReadConnectedAndDeleted() {
        // isProfilesEmpty answers ok while nothing is saved, and an error once a profile exists.
        assertOk(wlan.isProfilesEmpty());
        assertOk(wlan.setWifiProfile("Office", "secret", 2));
        // The security mode passed as 2 comes back under SecurityMode.
        assertEquals(2, wlan.getWifiProfile("Office").getInt("SecurityMode"));
        assertOk(wlan.isProfileExisted("Office"));
        assertError(wlan.isProfilesEmpty());

        assertOk(wlan.connectProfile("Office"));
        Bundle connected = wlan.getConnectedProfile();
        assertOk(connected);
        assertEquals("Office", connected.getString("ssid"));
        // The BSSID of the connection is the service's constant, not something the test chose.
        assertEquals(WlanService.BSSID, connected.getString("bssid"));

        assertOk(wlan.deleteProfile("Office"));
        assertError(wlan.isProfileExisted("Office"));
        // Deleting the connected profile also ends the connection, and a deleted profile can no
        // longer be connected.
        assertError(wlan.getConnectedProfile());
        assertError(wlan.connectProfile("Office"));
    }

    @Test
    public void enterpriseProfileAndRemoveAll() {
        assertOk(wlan.setWifiEnterpriseProfile("Corp", "/sdcard/ca.pem", "alice", "pw"));
        assertEquals("alice", device.profiles.get("Corp").identity);
        // An empty password with security mode 0 is accepted, unlike an empty SSID.
        assertOk(wlan.setWifiProfile("Guest", "", 0));
        assertOk(wlan.removeAllProfiles());
        assertOk(wlan.isProfilesEmpty());
        assertError(wlan.getWifiProfile("Corp"));
    }

    @Test
    public void emptySsidIsRefusedBeforeTheService() {
        // The empty SSID is refused inside WlanCtrl with its own message, so the service never
        // gets a profile.
        Bundle result = wlan.setWifiProfile("", "secret", 2);
        assertError(result);
        assertEquals("WlanCtrl, setWifiProfile failed: ssid cannot be empty.", result.getString("errorMsg"));
        assertTrue(device.profiles.isEmpty());
    }

    @Test
    public void ipAssignmentProxyAndRandomizedMacPerProfile() {
        assertOk(wlan.setWifiProfile("Lab", "pw", 2));
        // After the SSID come 0, the address, prefix length, gateway and two DNS servers, each
        // read back under its own key.
        assertOk(wlan.setIpAssignmentProfile("Lab", 0, "10.0.0.5", 24, "10.0.0.1", "8.8.8.8", "1.1.1.1"));
        Bundle ip = wlan.getIpAssignmentProfile("Lab");
        assertEquals("10.0.0.5", ip.getString("IpAddress"));
        assertEquals(24, ip.getInt("PrefixLength"));
        assertEquals("10.0.0.1", ip.getString("Gateway"));
        assertEquals("1.1.1.1", ip.getString("Dns2"));

        // The proxy is given 1, an empty string, host, port and the list read back under ExcList;
        // the empty string is not read back.
        assertOk(wlan.setProxyProfile("Lab", 1, "", "proxy.lab", 3128, "localhost"));
        Bundle proxy = wlan.getProxyProfile("Lab");
        assertEquals(1, proxy.getInt("ProxySettings"));
        assertEquals("proxy.lab", proxy.getString("Host"));
        assertEquals(3128, proxy.getInt("Port"));
        assertEquals("localhost", proxy.getString("ExcList"));

        assertOk(wlan.setWifiRandomizedMac("Lab", false));
        // A default of true makes a missing enabled key fail the check instead of passing as
        // false.
        assertFalse(wlan.getWifiRandomizedMacStatus("Lab").getBoolean("enabled", true));
        // A profile that was never saved has no MAC status and gives an error.
        assertError(wlan.getWifiRandomizedMacStatus("Nowhere"));
    }

    @Test
    public void captivePortalModeAndUrls() {
        assertOk(wlan.setCaptivePortalMode(2));
        assertOk(wlan.setCaptivePortalUseHttps(1));
        assertOk(wlan.setCaptivePortalHttpUrl("http://check.example/gen"));
        assertOk(wlan.setCaptivePortalHttpsUrl("https://check.example/gen"));
        assertEquals(2, device.captivePortalMode);
        assertEquals(1, device.captivePortalUseHttps);
        assertEquals("http://check.example/gen", device.captivePortalHttpUrl);
        assertEquals("https://check.example/gen", device.captivePortalHttpsUrl);

        // Mode 3, a use-HTTPS value of 2 and an empty HTTPS URL are each refused, and the mode
        // stays at the earlier 2.
        assertError(wlan.setCaptivePortalMode(3));
        assertError(wlan.setCaptivePortalUseHttps(2));
        assertError(wlan.setCaptivePortalHttpsUrl(""));
        assertEquals(2, device.captivePortalMode);
    }

    @Test
    public void adapterAutoTurnOnAndNotification() {
        assertOk(wlan.setWifiProfile("Office", "pw", 2));
        assertOk(wlan.connectProfile("Office"));
        assertOk(wlan.setWifiAdapter(false));
        assertFalse(device.wifiEnabled);
        // Turning the adapter off drops the connection made just before.
        assertError(wlan.getConnectedProfile());

        assertOk(wlan.setWifiTurnOnAuto(true));
        assertOk(wlan.setWifiNetworkNotification(true));
        assertTrue(device.turnOnAuto);
        assertTrue(device.networkNotification);
    }

    @Test
    public void statusFollowsTheConnection() {
        // Right after setUp, nothing is connected, yet the MAC address is available.
        assertEquals("DISCONNECTED", wlan.getWLANConnectState().getString("ConnectState"));
        assertEquals(WlanService.MAC_ADDRESS, wlan.getWLANMACAddress().getString("MACAddress"));
        assertOk(wlan.setWifiProfile("Office", "pw", 2));
        assertOk(wlan.connectProfile("Office"));
        assertEquals("CONNECTED", wlan.getWLANConnectState().getString("ConnectState"));
        assertEquals(WlanService.DHCP_ADDRESS, wlan.getWLANIpAddress().getString("IpAddress"));
        Bundle signal = wlan.getWLANSignalStrength();
        assertOk(signal);
        // Once connected, the signal strength is the service's SIGNAL_DBM constant.
        assertEquals(WlanService.SIGNAL_DBM, signal.getInt("SignalStrength"));
    }

    @Test
    public void hotspotEnableAndConfiguration() {
        assertOk(wlan.setWifiHotSpotConfiguration("Handheld", "hotspot-pw", 4, 1, true));
        assertOk(wlan.setWifiHotSpotEnable(true));
        assertTrue(device.hotspotEnabled);
        // hotspot holds the configuration arguments in call order: index 0 is the name, index 3
        // the fourth argument (1) and index 4 the boolean.
        assertEquals("Handheld", device.hotspot[0]);
        assertEquals(1, device.hotspot[3]);
        assertEquals(true, device.hotspot[4]);
    }
}
