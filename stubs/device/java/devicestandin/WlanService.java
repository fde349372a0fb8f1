/*
 * Profiles, the connection and the adapter state live only in this object's map and fields.
 * Connecting just records the SSID, so the address, signal and state answers come from that record
 * and fixed constants rather than from a radio.
 */
package devicestandin;

import android.os.Bundle;

import com.drametix.dmservice.IWlanCtrlAidl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the device service's Wi-Fi binding (com.drametix.dmservice,
 * action com.drametix.dmservice.action.wlan), not device code: it keeps the saved Wi-Fi profiles
 * with their IP, proxy and randomized MAC settings, the connection, the captive portal, adapter and
 * hotspot settings it is given, and answers them back. A yes/no query answers errorCode 0 for yes.
 */
public class WlanService extends IWlanCtrlAidl.Stub {
    /**
     * Fixed values: getWLANMACAddress always reports MAC_ADDRESS, and every connection reports
     * BSSID as its access point.
     */
    public static final String MAC_ADDRESS = "00:1a:2b:3c:4d:5e";
    public static final String BSSID = "f0:9f:c2:10:20:30";
    /** The address a profile without a static IP gets. */
    public static final String DHCP_ADDRESS = "192.168.1.23";
    public static final int SIGNAL_DBM = -58;

    /** A saved Wi-Fi profile. */
    public static class Profile {
        public String password;
        public int securityMode;
        public String certPath;
        public String identity;
        public int ipAssignment;
        public String ipAddress;
        public int prefixLength;
        public String gateway;
        public String dns1;
        public String dns2;
        public int proxySetting;
        public String pacUrl;
        public String host;
        public int port;
        public String excList;
        public boolean randomizedMac = true;
    }

    public final Map<String, Profile> profiles = new LinkedHashMap<>();
    public String connected;
    public boolean wifiEnabled = true;
    public boolean turnOnAuto;
    public boolean networkNotification;
    public int captivePortalMode;
    public String captivePortalHttpUrl;
    public int captivePortalUseHttps;
    public String captivePortalHttpsUrl;
    public boolean hotspotEnabled;
    /** Hotspot configuration: ssid, password, securityMode, band, autoShutdown. */
    public Object[] hotspot;

    private static Bundle ok(String call) {
        DeviceStandIns.log("dmservice.wlan", call);
        return DeviceStandIns.result(0, "");
    }

    private static Bundle refused(String call, String message) {
        DeviceStandIns.log("dmservice.wlan", call + " refused: " + message);
        return DeviceStandIns.result(1, message);
    }

    @Override
    public synchronized Bundle setWifiProfile(String ssid, String password, int securityMode) {
        Profile profile = profiles.computeIfAbsent(ssid, k -> new Profile());
        profile.password = password;
        profile.securityMode = securityMode;
        return ok("setWifiProfile(" + ssid + ", ******, " + securityMode + ")");
    }

    @Override
    public synchronized Bundle setWifiEnterpriseProfile(String ssid, String certPath, String identity, String password) {
        Profile profile = profiles.computeIfAbsent(ssid, k -> new Profile());
        profile.certPath = certPath;
        profile.identity = identity;
        profile.password = password;
        return ok("setWifiEnterpriseProfile(" + ssid + ", " + certPath + ", " + identity + ")");
    }

    @Override
    public synchronized Bundle getWifiProfile(String ssid) {
        String call = "getWifiProfile(" + ssid + ")";
        Profile profile = profiles.get(ssid);
        if (profile == null) {
            return refused(call, ssid + " is not saved");
        }
        Bundle reply = ok(call);
        reply.putInt("SecurityMode", profile.securityMode);
        return reply;
    }

    @Override
    public synchronized Bundle setIpAssignmentProfile(String ssid, int ipAssignment, String ipAddress, int prefixLength,
                                                      String gateway, String dns1, String dns2) {
        String call = "setIpAssignmentProfile(" + ssid + ", " + ipAssignment + ", " + ipAddress + "/" + prefixLength
                + ", " + gateway + ", " + dns1 + ", " + dns2 + ")";
        Profile profile = profiles.get(ssid);
        if (profile == null) {
            return refused(call, ssid + " is not saved");
        }
        profile.ipAssignment = ipAssignment;
        profile.ipAddress = ipAddress;
        profile.prefixLength = prefixLength;
        profile.gateway = gateway;
        profile.dns1 = dns1;
        profile.dns2 = dns2;
        return ok(call);
    }

    @Override
    public synchronized Bundle getIpAssignmentProfile(String ssid) {
        String call = "getIpAssignmentProfile(" + ssid + ")";
        Profile profile = profiles.get(ssid);
        if (profile == null) {
            return refused(call, ssid + " is not saved");
        }
        Bundle reply = ok(call);
        reply.putInt("IpAssignment", profile.ipAssignment);
        reply.putString("IpAddress", profile.ipAddress);
        reply.putInt("PrefixLength", profile.prefixLength);
        reply.putString("Gateway", profile.gateway);
        reply.putString("Dns1", profile.dns1);
        reply.putString("Dns2", profile.dns2);
        return reply;
    }

    @Override
    public synchronized Bundle setProxyProfile(String ssid, int proxySetting, String pacUrl, String host, int port, String excList) {
        String call = "setProxyProfile(" + ssid + ", " + proxySetting + ", " + pacUrl + ", " + host + ":" + port + ", " + excList + ")";
        Profile profile = profiles.get(ssid);
        if (profile == null) {
            return refused(call, ssid + " is not saved");
        }
        profile.proxySetting = proxySetting;
        profile.pacUrl = pacUrl;
        profile.host = host;
        profile.port = port;
        profile.excList = excList;
        return ok(call);
    }

    @Override
    public synchronized Bundle getProxyProfile(String ssid) {
        String call = "getProxyProfile(" + ssid + ")";
        Profile profile = profiles.get(ssid);
        if (profile == null) {
            return refused(call, ssid + " is not saved");
        }
        Bundle reply = ok(call);
        reply.putInt("ProxySettings", profile.proxySetting);
        reply.putString("PacFileUrl", profile.pacUrl);
        reply.putString("Host", profile.host);
        reply.putInt("Port", profile.port);
        reply.putString("ExcList", profile.excList);
        return reply;
    }

    @Override
    public synchronized Bundle deleteProfile(String ssid) {
        String call = "deleteProfile(" + ssid + ")";
        if (profiles.remove(ssid) == null) {
            return refused(call, ssid + " is not saved");
        }
        if (ssid.equals(connected)) {
            connected = null;
        }
        return ok(call);
    }

    @Override
    public synchronized Bundle isProfileExisted(String ssid) {
        String call = "isProfileExisted(" + ssid + ")";
        return profiles.containsKey(ssid) ? ok(call) : refused(call, ssid + " is not saved");
    }

    @Override
    public synchronized Bundle connectProfile(String ssid) {
        String call = "connectProfile(" + ssid + ")";
        if (!profiles.containsKey(ssid)) {
            return refused(call, ssid + " is not saved");
        }
        if (!wifiEnabled) {
            // Any saved profile connects at once when Wi-Fi is on, whatever its password or
            // security mode, because nothing is authenticated.
            return refused(call, "Wi-Fi is off");
        }
        connected = ssid;
        return ok(call);
    }

    @Override
    public synchronized Bundle getConnectedProfile() {
        if (connected == null) {
            return refused("getConnectedProfile()", "not connected");
        }
        Bundle reply = ok("getConnectedProfile()");
        reply.putString("ssid", connected);
        reply.putString("bssid", BSSID);
        return reply;
    }

    @Override
    public synchronized Bundle removeAllProfiles() {
        profiles.clear();
        connected = null;
        return ok("removeAllProfiles()");
    }

    @Override
    public synchronized Bundle isProfilesEmpty() {
        return profiles.isEmpty() ? ok("isProfilesEmpty()")
                : refused("isProfilesEmpty()", profiles.size() + " profiles saved");
    }

    @Override
    public synchronized Bundle setCaptivePortalMode(int mode) {
        captivePortalMode = mode;
        return ok("setCaptivePortalMode(" + mode + ")");
    }

    @Override
    public synchronized Bundle setCaptivePortalHttpUrl(String url) {
        captivePortalHttpUrl = url;
        return ok("setCaptivePortalHttpUrl(" + url + ")");
    }

    @Override
    public synchronized Bundle setCaptivePortalUseHttps(int mode) {
        captivePortalUseHttps = mode;
        return ok("setCaptivePortalUseHttps(" + mode + ")");
    }

    @Override
    public synchronized Bundle setCaptivePortalHttpsUrl(String url) {
        captivePortalHttpsUrl = url;
        return ok("setCaptivePortalHttpsUrl(" + url + ")");
    }

    /** Turning Wi-Fi off drops the connection. */
    @Override
    public synchronized Bundle setWifiAdapter(boolean enabled) {
        wifiEnabled = enabled;
        if (!enabled) {
            connected = null;
        }
        return ok("setWifiAdapter(" + enabled + ")");
    }

    @Override
    public synchronized Bundle getWifiRandomizedMac(String ssid) {
        String call = "getWifiRandomizedMac(" + ssid + ")";
        Profile profile = profiles.get(ssid);
        if (profile == null) {
            return refused(call, ssid + " is not saved");
        }
        Bundle reply = ok(call);
        reply.putBoolean("enabled", profile.randomizedMac);
        return reply;
    }

    @Override
    public synchronized Bundle setWifiRandomizedMac(String ssid, boolean enabled) {
        String call = "setWifiRandomizedMac(" + ssid + ", " + enabled + ")";
        Profile profile = profiles.get(ssid);
        if (profile == null) {
            return refused(call, ssid + " is not saved");
        }
        profile.randomizedMac = enabled;
        return ok(call);
    }

    @Override
    public Bundle getWLANMACAddress() {
        Bundle reply = ok("getWLANMACAddress()");
        reply.putString("MACAddress", MAC_ADDRESS);
        return reply;
    }

    /** The connected profile's static address, else the DHCP one; none when not connected. */
    @Override
    public synchronized Bundle getWLANIpAddress() {
        Bundle reply = ok("getWLANIpAddress()");
        Profile profile = connected == null ? null : profiles.get(connected);
        String address = profile == null ? "" : profile.ipAddress != null ? profile.ipAddress : DHCP_ADDRESS;
        reply.putString("IpAddress", address);
        return reply;
    }

    @Override
    public synchronized Bundle getWLANSignalStrength() {
        Bundle reply = ok("getWLANSignalStrength()");
        // The answer is -127 when not connected and otherwise the fixed SIGNAL_DBM (-58), rather
        // than a measured level.
        reply.putInt("SignalStrength", connected == null ? -127 : SIGNAL_DBM);
        return reply;
    }

    @Override
    public synchronized Bundle getWLANConnectState() {
        Bundle reply = ok("getWLANConnectState()");
        reply.putString("ConnectState", connected == null ? "DISCONNECTED" : "CONNECTED");
        return reply;
    }

    @Override
    public synchronized Bundle setWifiTurnOnAuto(boolean enabled) {
        turnOnAuto = enabled;
        return ok("setWifiTurnOnAuto(" + enabled + ")");
    }

    @Override
    public synchronized Bundle setWifiNetworkNotification(boolean enabled) {
        networkNotification = enabled;
        return ok("setWifiNetworkNotification(" + enabled + ")");
    }

    @Override
    public synchronized Bundle setWifiHotSpotEnable(boolean enabled) {
        hotspotEnabled = enabled;
        return ok("setWifiHotSpotEnable(" + enabled + ")");
    }

    @Override
    public synchronized Bundle setWifiHotSpotConfiguration(String ssid, String password, int securityMode, int band, boolean autoShutdown) {
        hotspot = new Object[] {ssid, password, securityMode, band, autoShutdown};
        return ok("setWifiHotSpotConfiguration(" + ssid + ", ******, " + securityMode + ", " + band + ", " + autoShutdown + ")");
    }
}
