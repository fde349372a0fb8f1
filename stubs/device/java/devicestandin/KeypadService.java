package devicestandin;

import android.os.Bundle;

import com.drametix.dmservice.IKeypadCtrlAidl;

/**
 * Stand-in for the device service's keypad binding (com.drametix.dmservice, action
 * com.drametix.dmservice.action.keypadctrl), not device code: each setter stores its value and the
 * matching getter answers it under the setting's name (Sound, Vibration, Backlight, Mode,
 * FunctionMode, FunctionKey, AlphaMode, AlphaKey). It starts as a keypad with sound, vibration
 * and backlight on, in mode 0, with function and alpha mode and keys off.
 */
public class KeypadService extends IKeypadCtrlAidl.Stub {
    private final Bundle mState = new Bundle();

    public KeypadService() {
        mState.putBoolean("Sound", true);
        mState.putBoolean("Vibration", true);
        mState.putBoolean("Backlight", true);
        mState.putInt("Mode", 0);
        for (String name : new String[] {"FunctionMode", "FunctionKey", "AlphaMode", "AlphaKey"}) {
            mState.putBoolean(name, false);
        }
    }

    private static Bundle ok() {
        return DeviceStandIns.result(0, "");
    }

    private synchronized Bundle set(String name, boolean enable) {
        DeviceStandIns.log("dmservice.keypadctrl", "set" + name + "(" + enable + ")");
        mState.putBoolean(name, enable);
        return ok();
    }

    private synchronized Bundle get(String name) {
        DeviceStandIns.log("dmservice.keypadctrl", "get" + name + "()");
        Bundle reply = ok();
        reply.putBoolean(name, mState.getBoolean(name));
        return reply;
    }

    @Override
    public Bundle setSound(boolean enable) {
        return set("Sound", enable);
    }

    @Override
    public Bundle getSound() {
        return get("Sound");
    }

    @Override
    public Bundle setVibration(boolean enable) {
        return set("Vibration", enable);
    }

    @Override
    public Bundle getVibration() {
        return get("Vibration");
    }

    @Override
    public Bundle setBacklight(boolean enable) {
        return set("Backlight", enable);
    }

    @Override
    public Bundle getBacklight() {
        return get("Backlight");
    }

    @Override
    public synchronized Bundle setMode(int mode) {
        DeviceStandIns.log("dmservice.keypadctrl", "setMode(" + mode + ")");
        mState.putInt("Mode", mode);
        return ok();
    }

    @Override
    public synchronized Bundle getMode() {
        DeviceStandIns.log("dmservice.keypadctrl", "getMode()");
        Bundle reply = ok();
        reply.putInt("Mode", mState.getInt("Mode"));
        return reply;
    }

    @Override
    public Bundle setFunctionMode(boolean enable) {
        return set("FunctionMode", enable);
    }

    @Override
    public Bundle getFunctionMode() {
        return get("FunctionMode");
    }

    @Override
    public Bundle setFunctionKey(boolean enable) {
        return set("FunctionKey", enable);
    }

    @Override
    public Bundle getFunctionKey() {
        return get("FunctionKey");
    }

    @Override
    public Bundle setAlphaMode(boolean enable) {
        return set("AlphaMode", enable);
    }

    @Override
    public Bundle getAlphaMode() {
        return get("AlphaMode");
    }

    @Override
    public Bundle setAlphaKey(boolean enable) {
        return set("AlphaKey", enable);
    }

    @Override
    public Bundle getAlphaKey() {
        return get("AlphaKey");
    }
}
