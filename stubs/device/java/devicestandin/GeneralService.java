package devicestandin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputMethod;

import com.drametix.dmservice.IGeneralCtrlAidl;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device service's general binding (com.drametix.dmservice,
 * action com.drametix.dmservice.action.general), not device code: it keeps the language and the
 * keyboard it is given, answers plain identity values (IMEI and IMSI for SIM slots 0 and 1; -1
 * answers slot 0) and the network information of wlan0, and records shell commands without running
 * them.
 */
public class GeneralService extends IGeneralCtrlAidl.Stub {
    public static final String SERIAL_NUMBER = "DT00A1B2C3";
    public static final String[] IMEI = {"356938035643809", "356938035643817"};
    /** The keyboard app installed on the device (installKeyboard). */
    public static final String KEYBOARD_PACKAGE = "com.android.inputmethod.latin";
    public static final String[] IMSI = {"440101234567890", "440109876543210"};

    public String language;
    public String keyboard;
    /** Shell commands received, in order. */
    public final List<String> commands = new ArrayList<>();

    private static Bundle ok(String call) {
        DeviceStandIns.log("dmservice.general", call);
        return DeviceStandIns.result(0, "");
    }

    private static Bundle refused(String call, String message) {
        DeviceStandIns.log("dmservice.general", call + ": " + message);
        return DeviceStandIns.result(1, message);
    }

    @Override
    public synchronized Bundle setLanguage(String language) {
        this.language = language;
        return ok("setLanguage(" + language + ")");
    }

    @Override
    public synchronized Bundle setImeCurrentKeyboard(String imeId) {
        keyboard = imeId;
        return ok("setImeCurrentKeyboard(" + imeId + ")");
    }

    @Override
    public Bundle getDeviceSerialNumber() {
        Bundle reply = ok("getDeviceSerialNumber()");
        reply.putString("SerialNumber", SERIAL_NUMBER);
        return reply;
    }

    @Override
    public Bundle getDeviceBuildNumber() {
        Bundle reply = ok("getDeviceBuildNumber()");
        reply.putString("BuildNumber", Build.DISPLAY);
        return reply;
    }

    /** Slot -1 answers the first SIM. */
    @Override
    public Bundle getIMEI(int slot) {
        if (slot < -1 || slot >= IMEI.length) {
            return refused("getIMEI(" + slot + ")", "invalid slot " + slot);
        }
        Bundle reply = ok("getIMEI(" + slot + ")");
        reply.putString("IMEI", IMEI[Math.max(slot, 0)]);
        return reply;
    }

    @Override
    public Bundle getIMSI(int slot) {
        if (slot < -1 || slot >= IMSI.length) {
            return refused("getIMSI(" + slot + ")", "invalid slot " + slot);
        }
        Bundle reply = ok("getIMSI(" + slot + ")");
        reply.putString("IMSI", IMSI[Math.max(slot, 0)]);
        return reply;
    }

    /** The device's network interface: only wlan0 is there. */
    @Override
    public Bundle getNetworkInformation(String item) {
        if (!"wlan0".equals(item)) {
            return refused("getNetworkInformation(" + item + ")", "no network interface " + item);
        }
        Bundle reply = ok("getNetworkInformation(" + item + ")");
        reply.putString("Interface", item);
        reply.putString("MacAddress", "02:00:00:00:00:01");
        reply.putString("IpAddress", "10.0.2.15");
        return reply;
    }

    /** Installs the device's keyboard app with its input method service. */
    static void installKeyboard(Application app) {
        ComponentName ime = new ComponentName(KEYBOARD_PACKAGE, KEYBOARD_PACKAGE + ".LatinIME");
        DeviceStandIns.installPackage(app, KEYBOARD_PACKAGE, 1);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(ime);
        shadowOf(app.getPackageManager()).addIntentFilterForService(ime, new IntentFilter(InputMethod.SERVICE_INTERFACE));
    }

    @Override
    public synchronized String runSysCmd(String command) {
        commands.add(command);
        DeviceStandIns.log("dmservice.general", "runSysCmd(" + command + ")");
        return "";
    }
}
