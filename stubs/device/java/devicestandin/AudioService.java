package devicestandin;

import android.os.Bundle;

import com.drametix.dmservice.IAudioCtrlAidl;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device service's audio binding (com.drametix.dmservice,
 * action com.drametix.dmservice.action.audio), not device code: it keeps the default sounds, the
 * touch feedback switches and the stream volumes it is given; it plays nothing.
 */
public class AudioService extends IAudioCtrlAidl.Stub {
    public String notificationSound;
    public String ringtone;
    public boolean dialPadTouchTones;
    public boolean touchSound;
    public boolean vibrateOnTouch;
    /** Volume (0..100) by stream type. */
    public final Map<Integer, Integer> volumes = new HashMap<>();

    private static Bundle ok(String call) {
        DeviceStandIns.log("dmservice.audio", call);
        return DeviceStandIns.result(0, "");
    }

    @Override
    public synchronized Bundle setDefaultNotificationSound(String data) {
        notificationSound = data;
        return ok("setDefaultNotificationSound(" + data + ")");
    }

    @Override
    public synchronized Bundle setRingtoneSound(String data) {
        ringtone = data;
        return ok("setRingtoneSound(" + data + ")");
    }

    @Override
    public synchronized Bundle setDialPadTouchTones(boolean enabled) {
        dialPadTouchTones = enabled;
        return ok("setDialPadTouchTones(" + enabled + ")");
    }

    @Override
    public synchronized Bundle setTouchSound(boolean enabled) {
        touchSound = enabled;
        return ok("setTouchSound(" + enabled + ")");
    }

    @Override
    public synchronized Bundle setVibrateOnTouch(boolean enabled) {
        vibrateOnTouch = enabled;
        return ok("setVibrateOnTouch(" + enabled + ")");
    }

    @Override
    public synchronized Bundle setVolume(int type, int volumeValue) {
        volumes.put(type, volumeValue);
        return ok("setVolume(" + type + ", " + volumeValue + ")");
    }
}
