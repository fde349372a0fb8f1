package devicestandin;

import android.os.Bundle;

import com.drametix.dmservice.IEthernetCtrlAidl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the device service's Ethernet binding (com.drametix.dmservice,
 * action com.drametix.dmservice.action.ethernet), not device code: it keeps the IP settings given
 * for each of its interfaces (eth0) and answers them back.
 */
public class EthernetService extends IEthernetCtrlAidl.Stub {
    /** IP settings by interface: ipAssignment, ipAddress, prefixLength, gateway, dns1, dns2. */
    public final Map<String, Bundle> interfaces = new LinkedHashMap<>();

    public EthernetService() {
        interfaces.put("eth0", new Bundle());
    }

    private static Bundle reply(String call, int code, String message) {
        DeviceStandIns.log("dmservice.ethernet", call + (code == 0 ? "" : " refused: " + message));
        return DeviceStandIns.result(code, message);
    }

    @Override
    public synchronized Bundle setProperty(String name, int ipAssignment, String ipAddress, int prefixLength,
                                           String gateway, String dns1, String dns2) {
        String call = "setProperty(" + name + ", " + ipAssignment + ", " + ipAddress + "/" + prefixLength + ", "
                + gateway + ", " + dns1 + ", " + dns2 + ")";
        Bundle settings = interfaces.get(name);
        if (settings == null) {
            return reply(call, 1, "no interface " + name);
        }
        settings.putInt("IpAssignment", ipAssignment);
        settings.putString("IpAddress", ipAddress);
        settings.putInt("PrefixLength", prefixLength);
        settings.putString("Gateway", gateway);
        settings.putString("Dns1", dns1);
        settings.putString("Dns2", dns2);
        return reply(call, 0, "");
    }

    @Override
    public synchronized Bundle getProperty(String name) {
        Bundle settings = interfaces.get(name);
        if (settings == null) {
            return reply("getProperty(" + name + ")", 1, "no interface " + name);
        }
        Bundle reply = reply("getProperty(" + name + ")", 0, "");
        reply.putAll(settings);
        return reply;
    }

    @Override
    public synchronized Bundle getAvailableInterfaces() {
        Bundle reply = reply("getAvailableInterfaces()", 0, "");
        reply.putStringArrayList("Interfaces", new ArrayList<>(interfaces.keySet()));
        return reply;
    }
}
