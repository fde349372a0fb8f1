/*
 * Exercises ApnCtrl under Robolectric against the services that DeviceStandIns installs, reading
 * each call's result Bundle, where errorCode 0 means success and 1 means failure. setUp deletes
 * every stored profile and turns airplane mode off, so each test starts with no profiles and the
 * radio on. Profiles go in as XML built by item and profile. They are read back by name through
 * the name list, the profile getter and the active-profile calls.
 */
package com.drametix.api.apn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import devicestandin.ApnService;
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
public class ApnCtrlTest {
    private ApnCtrl ctrl;

    @Before
    public void setUp() {
        // The services are installed first, and the controller is then built on the same
        // application.
        DeviceStandIns.install(RuntimeEnvironment.getApplication());
        ctrl = new ApnCtrl(RuntimeEnvironment.getApplication());
        // Both calls must succeed, or setUp fails before the test body runs.
        ok(ctrl.ApnDeleteAll());
        ok(ctrl.setAirplaneMode(false));
    }

    private static Bundle ok(Bundle result) {
        // errorMsg is the assertion message, so a failing call shows its own reason. The bundle is
        // returned so one expression can both check a call and read from it.
        assertEquals(result.getString("errorMsg"), 0, result.getInt("errorCode"));
        return result;
    }

    private static void assertError(Bundle result) {
        // Only the code is checked here, not the message.
        assertEquals(1, result.getInt("errorCode"));
    }

    private static String item(String name, String apn, String proxy) {
        // Every item gets numeric 24008, country code 240, network code 08, user user1 and
        // password pw; only name, apn and proxy vary. The values are concatenated unescaped, so
        // callers pass plain text.
        return "<item index=\"0\"><field name=\"name\">" + name + "</field><field name=\"numeric\">24008</field>"
                + "<field name=\"mobileCountryCode\">240</field><field name=\"mobileNetworkCode\">08</field>"
                + "<field name=\"apn\">" + apn + "</field><field name=\"username\">user1</field>"
                + "<field name=\"password\">pw</field><field name=\"proxy\">" + proxy + "</field></item>";
    }

    private static String profile(String... items) {
        // Wraps the items in an apnProfile root after an XML declaration; with no arguments it
        // yields an empty root.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><apnProfile>" + String.join("", items) + "</apnProfile>";
    }

    @Test
    public void profilesAreAddedReadUpdatedAndDeleted() {
        ok(ctrl.ApnAddProfile(profile(item("Telia", "internet.telia.se", "192.168.0.148"),
                item("Test", "apn", "192.168.0.178"))));
        ok(ctrl.ApnProfileIsExist("Telia"));
        // The names are expected in exactly this order, which here is both the order of the items
        // and alphabetical order.
        assertEquals(List.of("Telia", "Test"), ok(ctrl.ApnGetNameList()).getStringArrayList("ApnNameList"));

        Bundle telia = ok(ctrl.ApnGetProfile("Telia"));
        assertEquals("internet.telia.se", telia.getString("apn"));
        // The item's mobileCountryCode, mobileNetworkCode and username come back under mcc, mnc
        // and user, and mnc keeps its leading zero as the string 08.
        assertEquals("240", telia.getString("mcc"));
        assertEquals("08", telia.getString("mnc"));
        assertEquals("user1", telia.getString("user"));
        // A field the item never had reads as null, not as an empty string.
        assertNull(telia.getString("mmsc"));

        ok(ctrl.ApnUpdateProfile(profile(item("Telia", "online.telia.se", "10.0.0.1"))));
        assertEquals("online.telia.se", ok(ctrl.ApnGetProfile("Telia")).getString("apn"));
        // Updating a name that no stored profile has is an error, so update never adds a profile.
        assertError(ctrl.ApnUpdateProfile(profile(item("Nobody", "x", "y"))));

        ok(ctrl.ApnDeleteProfile("Test"));
        // After deletion, the existence check answers with errorCode 1 rather than a false flag.
        assertError(ctrl.ApnProfileIsExist("Test"));
        ok(ctrl.ApnDeleteAll());
        // With no profiles the list is present and empty, not missing.
        assertEquals(List.of(), ok(ctrl.ApnGetNameList()).getStringArrayList("ApnNameList"));
    }

    @Test
    public void emptyOrBrokenProfileIsRefused() {
        // An empty string is refused with this exact message.
        assertEquals("ApnCtrl, ApnAddProfile failed: profileData cannot be empty.",
                ctrl.ApnAddProfile("").getString("errorMsg"));
        // Unclosed XML is refused, and so is a well-formed item that has only an apn field and no
        // name.
        assertError(ctrl.ApnAddProfile("<apnProfile><item>"));
        assertError(ctrl.ApnAddProfile(profile("<item><field name=\"apn\">x</field></item>")));
        // Neither refused input left a profile behind.
        assertEquals(List.of(), ok(ctrl.ApnGetNameList()).getStringArrayList("ApnNameList"));
    }

    @Test
    public void activeProfileCarriesTheDataConnection() {
        ok(ctrl.ApnAddProfile(profile(item("Telia", "internet.telia.se", ""))));
        // Activating an unknown name fails. While no profile is active, the WWAN address is an
        // empty string and the call still succeeds.
        assertError(ctrl.ApnSetActiveProfile("Other"));
        assertEquals("", ok(ctrl.getWWANIpAddress()).getString("WWANIpAddress"));
        ok(ctrl.ApnSetActiveProfile("Telia"));
        // Answers the profile's name under ApnName, not its apn field.
        assertEquals("Telia", ok(ctrl.ApnGetActivieProfileApnName()).getString("ApnName"));
        // Once a profile is active, the address matches ApnService.WWAN_IP_ADDRESS and the bearer
        // reads LTE.
        assertEquals(ApnService.WWAN_IP_ADDRESS, ok(ctrl.getWWANIpAddress()).getString("WWANIpAddress"));
        assertEquals("LTE", ok(ctrl.getActiveNetworkBearers()).getString("ActiveNetworkBearers"));
    }

    @Test
    public void airplaneModeDropsTheRadio() {
        ok(ctrl.ApnAddProfile(profile(item("Telia", "internet.telia.se", ""))));
        ok(ctrl.ApnSetActiveProfile("Telia"));
        assertEquals(-87, ok(ctrl.getSignalStrength()).getInt("SignalStrength"));
        // With airplane mode on, the bearer becomes an empty string and signal strength is
        // reported as Integer.MAX_VALUE instead of a reading, yet both calls still succeed.
        ok(ctrl.setAirplaneMode(true));
        assertEquals("", ok(ctrl.getActiveNetworkBearers()).getString("ActiveNetworkBearers"));
        assertEquals(Integer.MAX_VALUE, ok(ctrl.getSignalStrength()).getInt("SignalStrength"));
    }

    @Test
    public void subscriptionAndSupportedBearers() {
        // Subscription id 1 and these three bearers, in this order, are expected without any
        // profile set up.
        assertEquals(1, ok(ctrl.getDefaultDataSubscriptionId()).getInt("DefaultDataSubscriptionId"));
        assertEquals(List.of("GSM", "WCDMA", "LTE"),
                ok(ctrl.getSupportNetworkBearers()).getStringArrayList("SupportNetworkBearers"));
    }
}
