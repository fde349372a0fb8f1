package devicestandin;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;

import com.drametix.dmservice.IBatteryCtrlAidl;

import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the device service's battery binding (com.drametix.dmservice,
 * action com.drametix.dmservice.action.battery), not device code: each status query answers under
 * a key named after the query (getBatteryLevel answers "BatteryLevel"): level, charging and plugged
 * state from the device's battery (the sticky ACTION_BATTERY_CHANGED that DeviceStandIns sets), the
 * rest plain values of a healthy battery; the charging limit it is given is kept.
 */
public class BatteryService extends IBatteryCtrlAidl.Stub {
    /** Charging limit in percent; 100 until one is set. */
    public int chargingLimit = 100;

    private static Bundle answer(String key, Object value) {
        DeviceStandIns.log("dmservice.battery", "get" + key + "()");
        Bundle reply = DeviceStandIns.result(0, "");
        if (value instanceof Integer) {
            reply.putInt(key, (Integer) value);
        } else {
            reply.putString(key, String.valueOf(value));
        }
        return reply;
    }

    /** The device's battery, as the sticky ACTION_BATTERY_CHANGED tells it. */
    private static Intent battery() {
        return RuntimeEnvironment.getApplication().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public Bundle getChargingStatus() {
        int status = battery().getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        return answer("ChargingStatus", status == BatteryManager.BATTERY_STATUS_CHARGING ? "Charging"
                : status == BatteryManager.BATTERY_STATUS_FULL ? "Full" : "Discharging");
    }

    @Override
    public Bundle getCycleCount() {
        return answer("CycleCount", 42);
    }

    @Override
    public Bundle getDateOfManufacture() {
        return answer("DateOfManufacture", "2024-03-18");
    }

    @Override
    public Bundle getBatteryLevel() {
        Intent battery = battery();
        return answer("BatteryLevel", battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    @Override
    public Bundle getPluggedInStatus() {
        int plugged = battery().getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        return answer("PluggedInStatus", plugged == BatteryManager.BATTERY_PLUGGED_AC ? "AC"
                : plugged == BatteryManager.BATTERY_PLUGGED_USB ? "USB"
                : plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS ? "Wireless" : "Unplugged");
    }

    @Override
    public Bundle getSerialNumber() {
        return answer("SerialNumber", "BT2403180042");
    }

    @Override
    public Bundle getStateOfHealth() {
        return answer("StateOfHealth", 96);
    }

    @Override
    public Bundle getTechnology() {
        return answer("Technology", "Li-ion");
    }

    /** Tenths of a degree Celsius. */
    @Override
    public Bundle getTemperature() {
        return answer("Temperature", 285);
    }

    /** Millivolts. */
    @Override
    public Bundle getVoltage() {
        return answer("Voltage", 4120);
    }

    /** Milliamperes, positive while charging. */
    @Override
    public Bundle getCurrent() {
        return answer("Current", 850);
    }

    /** Millivolts. */
    @Override
    public Bundle getBackupBatteryVoltage() {
        return answer("BackupBatteryVoltage", 3000);
    }

    @Override
    public Bundle getBackupBatteryChargingStatus() {
        return answer("BackupBatteryChargingStatus", "Full");
    }

    @Override
    public synchronized Bundle setChargingLimit(int capacity) {
        DeviceStandIns.log("dmservice.battery", "setChargingLimit(" + capacity + ")");
        chargingLimit = capacity;
        return DeviceStandIns.result(0, "");
    }
}
