/*
 * Tests TelephonyCtrl against the TelephonyService object for SIM presence, per-app data usage and
 * eSIM management, and tests NetworkDataUsage's JSON form on its own. Usage replies carry a string
 * list under NetworkDataUsage with one JSON object per app, which usage turns back into objects.
 * The eSIM test is a single sequence in which each step depends on the state the step before it
 * left.
 */
package com.drametix.api.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import devicestandin.DeviceStandIns;
import devicestandin.TelephonyService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class TelephonyCtrlTest {
    private TelephonyCtrl ctrl;
    private TelephonyService device;

    @Before
    public void setUp() {
        DeviceStandIns.install(RuntimeEnvironment.getApplication());
        device = DeviceStandIns.get(TelephonyService.class);
        ctrl = new TelephonyCtrl(RuntimeEnvironment.getApplication());
    }

    private static Bundle ok(Bundle result) {
        assertEquals(result.getString("errorMsg"), 0, result.getInt("errorCode"));
        return result;
    }

    /**
     * Checks that the reply succeeded and converts its JSON string list into NetworkDataUsage
     * objects.
     */
    private static List<NetworkDataUsage> usage(Bundle result) {
        return NetworkDataUsage.convertToUsageList(ok(result).getStringArrayList("NetworkDataUsage"));
    }

    @Test
    public void simCardIsPresent() {
        assertTrue(ok(ctrl.isSimCardExist()).getBoolean("SimCardExist"));
    }

    @Test
    public void dataUsagePerAppOverAllTimeAndARange() {
        // Two apps over all time. The first, labelled Browser, has separate mobile and Wi-Fi
        // counts for bytes received and sent.
        List<NetworkDataUsage> all = usage(ctrl.getNetworkDataUsage());
        assertEquals(2, all.size());
        NetworkDataUsage browser = all.get(0);
        assertEquals(10050, browser.getUid());
        assertEquals("Browser", browser.getAppLabel());
        assertEquals(420000, browser.getMobileRxBytes());
        assertEquals(35000, browser.getMobileTxBytes());
        assertEquals(800000, browser.getWifiRxBytes());
        assertEquals(60000, browser.getWifiTxBytes());

        // A range of 3600 returns only one app, whose mobile received count of 120000 is below the
        // all-time 420000.
        List<NetworkDataUsage> lastHour = usage(ctrl.getNetworkDataUsageWithRange(3600));
        assertEquals(1, lastHour.size());
        assertEquals(120000, lastHour.get(0).getMobileRxBytes());
    }

    @Test
    public void usageJsonRoundTripAndListConversion() throws Exception {
        NetworkDataUsage usage = NetworkDataUsage.fromJson(new NetworkDataUsage(7, "Maps", 1, 2, 3, 4).toJson());
        assertEquals(7, usage.getUid());
        assertEquals("Maps", usage.getAppLabel());
        assertEquals(1, usage.getMobileRxBytes());
        assertEquals(2, usage.getMobileTxBytes());
        assertEquals(3, usage.getWifiRxBytes());
        assertEquals(4, usage.getWifiTxBytes());

        // A null label is left out of the JSON and reads back as an empty string.
        String noLabel = new NetworkDataUsage(8, null, 0, 0, 0, 0).toJson();
        assertTrue(!new JSONObject(noLabel).has("appLabel"));
        assertEquals("", NetworkDataUsage.fromJson(noLabel).getAppLabel());

        // Entries that fail to parse are skipped. Of the two strings, only the valid one with uid
        // 8 remains, and a null list gives an empty list.
        List<NetworkDataUsage> list = NetworkDataUsage.convertToUsageList(
                new ArrayList<>(Arrays.asList("{not json", noLabel)));
        assertEquals(1, list.size());
        assertEquals(8, list.get(0).getUid());
        assertTrue(NetworkDataUsage.convertToUsageList(null).isEmpty());
    }

    @Test
    public void eSimDownloadRenameSwitchAndDelete() throws Exception {
        assertEquals(TelephonyService.EID, ok(ctrl.getEID()).getString("EID"));
        // The first download passes true and becomes the active subscription. The second passes
        // false, so the active ICCID stays the work one.
        String work = ok(ctrl.downloadESimSubscriptionWithNickName("LPA:1$smdp.example$WORK", "Work", true)).getString("ICCID");
        String travel = ok(ctrl.downloadESimSubscription("LPA:1$smdp.example$TRAVEL", false)).getString("ICCID");
        assertEquals(work, device.activeIccid);

        ok(ctrl.updateDisplayNameByIccid(travel, "Travel"));
        // Switching by name finds the subscription through the display name just set, so the
        // rename has to come first.
        ok(ctrl.switchESimByName("Travel"));
        assertEquals(travel, device.activeIccid);
        ArrayList<String> subscriptions = ok(ctrl.getSubscriptionInfo()).getStringArrayList("SubscriptionInfo");
        // Index 1 holds the travel subscription, the second one downloaded.
        JSONObject second = new JSONObject(subscriptions.get(1));
        assertEquals("Travel", second.getString("displayName"));
        assertTrue(second.getBoolean("active"));

        // After Work is deleted one subscription remains, and switching to the deleted name is
        // refused.
        ok(ctrl.deleteESimSubscriptionByName("Work"));
        assertEquals(1, ok(ctrl.getSubscriptionInfo()).getStringArrayList("SubscriptionInfo").size());
        assertEquals(1, ctrl.switchESimByName("Work").getInt("errorCode"));
    }
}
