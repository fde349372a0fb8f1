/*
 * Keeps APN profiles in memory, parsed from the apnProfile XML given to add or update, along with
 * an active profile name and an airplane-mode flag. Each call is logged and answered through
 * DeviceStandIns.result with code 0, or code 1 and a message. Network state (bearer and WWAN
 * address) follows only from airplane mode and whether a profile is active; no radio or carrier is
 * consulted.
 */
package devicestandin;

import android.os.Bundle;
import android.util.Xml;

import com.drametix.dmservice.IApnCtrlAidl;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device service's APN binding (com.drametix.dmservice,
 * action com.drametix.dmservice.action.apn), not device code: it keeps the APN profiles parsed from
 * the apnProfile XML it is given (each item's fields stored under the APN table's column names,
 * the profile known by its name), the active profile and the airplane mode, and answers the mobile
 * network's state from them.
 */
public class ApnService extends IApnCtrlAidl.Stub {
    /** XML field name to APN column name, where they differ. */
    private static final Map<String, String> COLUMNS = Map.of(
            "authType", "authtype", "mobileCountryCode", "mcc", "mobileNetworkCode", "mnc",
            "apnProtocol", "protocol", "roamingProtocol", "roaming_protocol", "mvnoType", "mvno_type",
            "mvnoMatchData", "mvno_match_data", "username", "user", "enabled", "carrier_enabled");
    /**
     * A fixed address, reported only while a profile is active and airplane mode is off; no
     * network assigns it.
     */
    public static final String WWAN_IP_ADDRESS = "10.64.12.7";

    /** APN profiles by name, each by column. */
    public final Map<String, Map<String, String>> profiles = new LinkedHashMap<>();
    public String active;
    public boolean airplaneMode;
    private int lastId;

    private static Bundle reply(String call, int code, String message) {
        DeviceStandIns.log("dmservice.apn", call + (code == 0 ? "" : " refused: " + message));
        return DeviceStandIns.result(code, message);
    }

    /** The items of an apnProfile XML, each by column. */
    private static List<Map<String, String>> parse(String xml) throws Exception {
        List<Map<String, String>> items = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if ("item".equals(parser.getName())) {
                items.add(new LinkedHashMap<>());
            } else if ("field".equals(parser.getName()) && !items.isEmpty()) {
                String field = parser.getAttributeValue(null, "name");
                items.get(items.size() - 1).put(COLUMNS.getOrDefault(field, field), parser.nextText());
            }
        }
        return items;
    }

    /** Adds the profiles (adding) or changes saved ones (not adding); refuses all if any name fails. */
    private synchronized Bundle store(String call, String xml, boolean adding) {
        List<Map<String, String>> items;
        try {
            items = parse(xml);
        } catch (Exception e) {
            return reply(call, 1, "bad profile XML: " + e.getMessage());
        }
        if (items.isEmpty()) {
            return reply(call, 1, "no item in profile XML");
        }
        for (Map<String, String> item : items) {
            String name = item.get("name");
            if (name == null || name.isEmpty()) {
                return reply(call, 1, "an item has no name");
            }
            if (adding == profiles.containsKey(name)) {
                return reply(call, 1, name + (adding ? " exists" : " does not exist"));
            }
        }
        for (Map<String, String> item : items) {
            Map<String, String> profile = adding ? new LinkedHashMap<>() : profiles.get(item.get("name"));
            if (adding) {
                profile.put("_id", String.valueOf(++lastId));
                profiles.put(item.get("name"), profile);
            }
            profile.putAll(item);
        }
        return reply(call, 0, "");
    }

    @Override
    public Bundle ApnAddProfile(String profile) {
        return store("ApnAddProfile(" + profile.length() + " chars)", profile, true);
    }

    @Override
    public Bundle ApnUpdateProfile(String profile) {
        return store("ApnUpdateProfile(" + profile.length() + " chars)", profile, false);
    }

    @Override
    public synchronized Bundle ApnProfileIsExist(String name) {
        String call = "ApnProfileIsExist(" + name + ")";
        return profiles.containsKey(name) ? reply(call, 0, "") : reply(call, 1, name + " does not exist");
    }

    @Override
    public synchronized Bundle ApnDeleteProfile(String name) {
        String call = "ApnDeleteProfile(" + name + ")";
        if (profiles.remove(name) == null) {
            return reply(call, 1, name + " does not exist");
        }
        if (name.equals(active)) {
            active = null;
        }
        return reply(call, 0, "");
    }

    @Override
    public synchronized Bundle ApnDeleteAll() {
        profiles.clear();
        active = null;
        return reply("ApnDeleteAll()", 0, "");
    }

    @Override
    public synchronized Bundle ApnSetActiveProfile(String name) {
        String call = "ApnSetActiveProfile(" + name + ")";
        if (!profiles.containsKey(name)) {
            return reply(call, 1, name + " does not exist");
        }
        active = name;
        return reply(call, 0, "");
    }

    @Override
    public synchronized Bundle ApnGetActivieProfileApnName() {
        if (active == null) {
            return reply("ApnGetActivieProfileApnName()", 1, "no active APN");
        }
        Bundle reply = reply("ApnGetActivieProfileApnName()", 0, "");
        reply.putString("ApnName", active);
        return reply;
    }

    @Override
    public synchronized Bundle ApnGetNameList() {
        Bundle reply = reply("ApnGetNameList()", 0, "");
        reply.putStringArrayList("ApnNameList", new ArrayList<>(profiles.keySet()));
        return reply;
    }

    @Override
    public synchronized Bundle ApnGetProfile(String name) {
        Map<String, String> profile = profiles.get(name);
        if (profile == null) {
            return reply("ApnGetProfile(" + name + ")", 1, name + " does not exist");
        }
        Bundle reply = reply("ApnGetProfile(" + name + ")", 0, "");
        for (Map.Entry<String, String> column : profile.entrySet()) {
            reply.putString(column.getKey(), column.getValue());
        }
        reply.putString("current", name.equals(active) ? "1" : null);
        return reply;
    }

    @Override
    public synchronized Bundle setAirplaneMode(boolean enabled) {
        airplaneMode = enabled;
        return reply("setAirplaneMode(" + enabled + ")", 0, "");
    }

    /** A data connection is up while airplane mode is off and an APN is active. */
    private boolean connected() {
        return !airplaneMode && active != null;
    }

    @Override
    public synchronized Bundle getActiveNetworkBearers() {
        Bundle reply = reply("getActiveNetworkBearers()", 0, "");
        reply.putString("ActiveNetworkBearers", connected() ? "LTE" : "");
        return reply;
    }

    @Override
    public synchronized Bundle getWWANIpAddress() {
        Bundle reply = reply("getWWANIpAddress()", 0, "");
        reply.putString("WWANIpAddress", connected() ? WWAN_IP_ADDRESS : "");
        return reply;
    }

    /** Signal in dBm, none in airplane mode. */
    @Override
    public synchronized Bundle getSignalStrength() {
        Bundle reply = reply("getSignalStrength()", 0, "");
        // A fixed -87 dBm, or Integer.MAX_VALUE in airplane mode, whatever profile is active; no
        // radio is measured.
        reply.putInt("SignalStrength", airplaneMode ? Integer.MAX_VALUE : -87);
        return reply;
    }

    @Override
    public Bundle getDefaultDataSubscriptionId() {
        Bundle reply = reply("getDefaultDataSubscriptionId()", 0, "");
        // Always subscription 1, whatever SIM state the device is in.
        reply.putInt("DefaultDataSubscriptionId", 1);
        return reply;
    }

    @Override
    public Bundle getSupportNetworkBearers() {
        Bundle reply = reply("getSupportNetworkBearers()", 0, "");
        // A fixed list; it does not depend on any modem.
        reply.putStringArrayList("SupportNetworkBearers", new ArrayList<>(List.of("GSM", "WCDMA", "LTE")));
        return reply;
    }
}
