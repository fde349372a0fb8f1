/*
 * Every answer comes from this object's fields, not from a SIM or modem: SimCardExist is whatever
 * simPresent holds, usage is summed from the fixed traffic list by each entry's secondsAgo, and
 * download, rename, switch and delete only edit the esims list and activeIccid.
 */
package devicestandin;

import android.os.Bundle;

import com.drametix.api.telephony.NetworkDataUsage;
import com.drametix.dmservice.ITelephonyAidl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device service's telephony binding (com.drametix.dmservice,
 * action com.drametix.dmservice.action.telephony), not device code: a device with a SIM card, the
 * app traffic it counted (answered as NetworkDataUsage JSON under "NetworkDataUsage"), and the eSIM
 * profiles it downloads, renames, switches and deletes; it contacts no carrier.
 */
public class TelephonyService extends ITelephonyAidl.Stub {
    /**
     * The same fixed EID is answered on every call, whereas a real device reports the identifier
     * of its own eUICC.
     */
    public static final String EID = "89049032004008882600012345678901";

    /** Traffic counted for one app, secondsAgo seconds ago. */
    public static class Traffic {
        final long secondsAgo;
        final NetworkDataUsage usage;

        public Traffic(long secondsAgo, int uid, String app, long mobileRx, long mobileTx, long wifiRx, long wifiTx) {
            this.secondsAgo = secondsAgo;
            usage = new NetworkDataUsage(uid, app, mobileRx, mobileTx, wifiRx, wifiTx);
        }
    }

    /** A downloaded eSIM profile. */
    public static class ESim {
        public String iccid;
        public String name;
        public String activationCode;
    }

    public boolean simPresent = true;
    public final List<Traffic> traffic = new ArrayList<>(List.of(
            new Traffic(600, 10050, "Browser", 120000, 15000, 800000, 60000),
            new Traffic(7200, 10050, "Browser", 300000, 20000, 0, 0),
            new Traffic(259200, 10061, "Mail", 50000, 9000, 70000, 12000)));
    public final List<ESim> esims = new ArrayList<>();
    public String activeIccid;

    private static Bundle reply(String call, int code, String message) {
        DeviceStandIns.log("dmservice.telephony", call + (code == 0 ? "" : " refused: " + message));
        return DeviceStandIns.result(code, message);
    }

    private ESim find(String name) {
        for (ESim esim : esims) {
            if (esim.name.equals(name)) {
                return esim;
            }
        }
        return null;
    }

    @Override
    public synchronized Bundle isSimCardExist() {
        Bundle reply = reply("isSimCardExist()", 0, "");
        reply.putBoolean("SimCardExist", simPresent);
        return reply;
    }

    /** Each app's traffic of the last timeRangeSeconds summed, as NetworkDataUsage JSON. */
    @Override
    public synchronized Bundle getNetworkDataUsageWithRange(long timeRangeSeconds) {
        Map<Integer, NetworkDataUsage> apps = new LinkedHashMap<>();
        for (Traffic t : traffic) {
            if (t.secondsAgo > timeRangeSeconds) {
                continue;
            }
            NetworkDataUsage sum = apps.computeIfAbsent(t.usage.getUid(),
                    uid -> new NetworkDataUsage(uid, t.usage.getAppLabel(), 0, 0, 0, 0));
            sum.setMobileRxBytes(sum.getMobileRxBytes() + t.usage.getMobileRxBytes());
            sum.setMobileTxBytes(sum.getMobileTxBytes() + t.usage.getMobileTxBytes());
            sum.setWifiRxBytes(sum.getWifiRxBytes() + t.usage.getWifiRxBytes());
            sum.setWifiTxBytes(sum.getWifiTxBytes() + t.usage.getWifiTxBytes());
        }
        ArrayList<String> usage = new ArrayList<>();
        for (NetworkDataUsage app : apps.values()) {
            usage.add(app.toJson());
        }
        Bundle reply = reply("getNetworkDataUsageWithRange(" + timeRangeSeconds + ")", 0, "");
        reply.putStringArrayList("NetworkDataUsage", usage);
        return reply;
    }

    @Override
    public Bundle getNetworkDataUsage() {
        return getNetworkDataUsageWithRange(Long.MAX_VALUE);
    }

    @Override
    public Bundle downloadESimSubscription(String activateCode, boolean switchAfterDownload) {
        return downloadESimSubscriptionWithNickName(activateCode, null, switchAfterDownload);
    }

    @Override
    public synchronized Bundle downloadESimSubscriptionWithNickName(String activateCode, String nickName, boolean switchAfterDownload) {
        String call = "downloadESimSubscription(" + activateCode + ", " + nickName + ", " + switchAfterDownload + ")";
        if (activateCode == null || activateCode.isEmpty()) {
            return reply(call, 1, "no activation code");
        }
        ESim esim = new ESim();
        // The ICCID is made from a counter rather than taken from a downloaded profile: a fixed
        // five-digit prefix followed by the list size plus one, padded to 14 digits, so the first
        // download ends in 00000000000001.
        esim.iccid = String.format("89886%014d", esims.size() + 1);
        esim.name = nickName != null && !nickName.isEmpty() ? nickName : "eSIM " + (esims.size() + 1);
        esim.activationCode = activateCode;
        esims.add(esim);
        if (switchAfterDownload) {
            activeIccid = esim.iccid;
        }
        Bundle reply = reply(call, 0, "");
        reply.putString("ICCID", esim.iccid);
        return reply;
    }

    @Override
    public synchronized Bundle deleteESimSubscriptionByName(String name) {
        ESim esim = find(name);
        if (esim == null) {
            return reply("deleteESimSubscriptionByName(" + name + ")", 1, "no eSIM named " + name);
        }
        esims.remove(esim);
        if (esim.iccid.equals(activeIccid)) {
            activeIccid = null;
        }
        return reply("deleteESimSubscriptionByName(" + name + ")", 0, "");
    }

    @Override
    public synchronized Bundle switchESimByName(String name) {
        ESim esim = find(name);
        if (esim == null) {
            return reply("switchESimByName(" + name + ")", 1, "no eSIM named " + name);
        }
        activeIccid = esim.iccid;
        return reply("switchESimByName(" + name + ")", 0, "");
    }

    @Override
    public Bundle getEID() {
        Bundle reply = reply("getEID()", 0, "");
        reply.putString("EID", EID);
        return reply;
    }

    /** Each eSIM profile as JSON: iccid, displayName, active. */
    @Override
    public synchronized Bundle getSubscriptionInfo() {
        ArrayList<String> subscriptions = new ArrayList<>();
        try {
            for (ESim esim : esims) {
                subscriptions.add(new JSONObject().put("iccid", esim.iccid).put("displayName", esim.name)
                        .put("active", esim.iccid.equals(activeIccid)).toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Bundle reply = reply("getSubscriptionInfo()", 0, "");
        reply.putStringArrayList("SubscriptionInfo", subscriptions);
        return reply;
    }

    @Override
    public synchronized Bundle updateDisplayNameByIccid(String iccid, String displayName) {
        String call = "updateDisplayNameByIccid(" + iccid + ", " + displayName + ")";
        for (ESim esim : esims) {
            if (esim.iccid.equals(iccid)) {
                esim.name = displayName;
                return reply(call, 0, "");
            }
        }
        return reply(call, 1, "no eSIM with ICCID " + iccid);
    }
}
