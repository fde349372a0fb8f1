package devicestandin;

import android.os.Bundle;

import com.drametix.dmservice.IBatteryCtrlAidl;

/**
 * Stand-in for the device service's battery binding (com.drametix.dmservice,
 * action com.drametix.dmservice.action.battery), not device code: each status query answers a
 * plain value of a healthy battery under a key named after the query (getBatteryLevel answers
 * "BatteryLevel"); the charging limit it is given is kept.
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

    @Override
    public Bundle getChargingStatus() {
        return answer("ChargingStatus", "Charging");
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
        return answer("BatteryLevel", 85);
    }

    @Override
    public Bundle getPluggedInStatus() {
        return answer("PluggedInStatus", "USB");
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
