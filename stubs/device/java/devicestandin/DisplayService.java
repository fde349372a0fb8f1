/*
 * Each setter stores its argument in a public field and answers errorCode 0 whatever the value;
 * auto rotation, auto brightness, the lock screen switches and battery percentage have no getter
 * here, so only the fields show them.
 */
package devicestandin;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.drametix.dmservice.IDisplayCtrlAidl;

/**
 * Stand-in for the device service's display binding (com.drametix.dmservice,
 * action com.drametix.dmservice.action.display), not device code: it keeps each display setting
 * it is given and answers it under the key DisplayCtrl reads; the screen size is the simulated
 * display's ("Width", "Height" in pixels).
 */
public class DisplayService extends IDisplayCtrlAidl.Stub {
    public String displayTimeout = "60000";
    /** 1: stay awake while charging. */
    public int stayAwake;
    /** DisplayCtrl.SCREEN_ROTATION_* (0..5). */
    public int screenOrientation;
    public boolean autoRotation = true;
    public String fontSize = "1.0";
    /** 0..255. */
    public int backlightLevel = 128;
    /** 1: auto. */
    public int autoBrightness;
    public boolean screenLockDisabled;
    public boolean lockScreenNotification = true;
    public boolean batteryPercentage;
    public boolean gloveMode;

    private static Bundle ok(String call) {
        DeviceStandIns.log("dmservice.display", call);
        return DeviceStandIns.result(0, "");
    }

    @Override
    public synchronized Bundle SetDisplayTimeout(String timeout) {
        displayTimeout = timeout;
        return ok("SetDisplayTimeout(" + timeout + ")");
    }

    @Override
    public synchronized Bundle GetDisplayTimeout() {
        Bundle reply = ok("GetDisplayTimeout()");
        reply.putString("DisplayTimeout", displayTimeout);
        return reply;
    }

    @Override
    public synchronized Bundle SetStayAwake(int input) {
        stayAwake = input;
        return ok("SetStayAwake(" + input + ")");
    }

    @Override
    public synchronized Bundle GetStayAwake() {
        Bundle reply = ok("GetStayAwake()");
        reply.putInt("StayAwake", stayAwake);
        return reply;
    }

    @Override
    public synchronized Bundle SetScreenOrientation(int orientation) {
        screenOrientation = orientation;
        return ok("SetScreenOrientation(" + orientation + ")");
    }

    @Override
    public synchronized Bundle getScreenOrientation() {
        Bundle reply = ok("getScreenOrientation()");
        reply.putInt("ScreenOrientation", screenOrientation);
        return reply;
    }

    @Override
    public synchronized Bundle SetAutoRotation(boolean enabled) {
        autoRotation = enabled;
        return ok("SetAutoRotation(" + enabled + ")");
    }

    @Override
    public synchronized Bundle SetFontSize(String data) {
        fontSize = data;
        return ok("SetFontSize(" + data + ")");
    }

    @Override
    public synchronized Bundle GetFontSize() {
        Bundle reply = ok("GetFontSize()");
        reply.putString("FontSize", fontSize);
        return reply;
    }

    @Override
    public synchronized Bundle SetScreenBacklightLevel(int value) {
        backlightLevel = value;
        return ok("SetScreenBacklightLevel(" + value + ")");
    }

    @Override
    public synchronized Bundle GetScreenBacklightLevel() {
        Bundle reply = ok("GetScreenBacklightLevel()");
        reply.putInt("ScreenBacklightLevel", backlightLevel);
        return reply;
    }

    @Override
    public synchronized Bundle SetAutoBrightness(int mode) {
        autoBrightness = mode;
        return ok("SetAutoBrightness(" + mode + ")");
    }

    @Override
    public synchronized Bundle DisableScreenLock() {
        screenLockDisabled = true;
        return ok("DisableScreenLock()");
    }

    @Override
    public synchronized Bundle ShowLockScreenNotification(boolean show) {
        lockScreenNotification = show;
        return ok("ShowLockScreenNotification(" + show + ")");
    }

    @Override
    public synchronized Bundle setDisplayBatteryPercentage(boolean enable) {
        batteryPercentage = enable;
        return ok("setDisplayBatteryPercentage(" + enable + ")");
    }

    @Override
    public synchronized Bundle setGloveMode(boolean enabled) {
        gloveMode = enabled;
        return ok("setGloveMode(" + enabled + ")");
    }

    @Override
    public synchronized Bundle getGloveMode() {
        Bundle reply = ok("getGloveMode()");
        reply.putBoolean("GloveMode", gloveMode);
        return reply;
    }

    @Override
    public Bundle getScreenPixels() {
        Bundle reply = ok("getScreenPixels()");
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        reply.putInt("Width", metrics.widthPixels);
        reply.putInt("Height", metrics.heightPixels);
        return reply;
    }
}
