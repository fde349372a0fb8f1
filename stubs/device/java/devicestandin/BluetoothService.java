package devicestandin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;

import com.drametix.dmservice.IBluetoothCtrlAidl;

/**
 * Stand-in for the device service's Bluetooth binding (com.drametix.dmservice,
 * action com.drametix.dmservice.action.bluetooth), not device code: an adapter with a paired
 * headset that is connected (A2DP) while the adapter is on; it keeps the switch, scan mode and name
 * it is given.
 */
public class BluetoothService extends IBluetoothCtrlAidl.Stub {
    public static final String MAC_ADDRESS = "00:1a:2b:3c:4d:5f";
    public static final String VERSION = "5.0";

    public boolean enabled = true;
    public int scanMode = BluetoothAdapter.SCAN_MODE_CONNECTABLE;
    public String name = "Drametix";

    private static Bundle ok(String call) {
        DeviceStandIns.log("dmservice.bluetooth", call);
        return DeviceStandIns.result(0, "");
    }

    @Override
    public Bundle getBluetoothMacAddress() {
        Bundle reply = ok("getBluetoothMacAddress()");
        reply.putString("getBluetoothMacAddress", MAC_ADDRESS);
        return reply;
    }

    @Override
    public synchronized Bundle getBluetoothConnectStatus() {
        Bundle reply = ok("getBluetoothConnectStatus()");
        reply.putInt("ConnectStatus", enabled ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED);
        return reply;
    }

    @Override
    public Bundle getBluetoothVersion() {
        Bundle reply = ok("getBluetoothVersion()");
        reply.putString("BluetoothVersion", VERSION);
        return reply;
    }

    /** The profile of the connected headset; none while the adapter is off. */
    @Override
    public synchronized Bundle getActiveBluetoothProfile() {
        Bundle reply = ok("getActiveBluetoothProfile()");
        reply.putString("ActiveBluetoothProfile", enabled ? "A2DP" : "");
        return reply;
    }

    @Override
    public synchronized Bundle enableBluetooth(boolean enabled) {
        this.enabled = enabled;
        return ok("enableBluetooth(" + enabled + ")");
    }

    @Override
    public synchronized Bundle setScanMode(int mode) {
        scanMode = mode;
        return ok("setScanMode(" + mode + ")");
    }

    @Override
    public synchronized Bundle setBluetoothName(String name) {
        this.name = name;
        return ok("setBluetoothName(" + name + ")");
    }
}
