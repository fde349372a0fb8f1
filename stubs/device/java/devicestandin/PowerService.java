package devicestandin;

import android.os.Bundle;

import com.drametix.dmservice.IPowerCtrlAidl;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device service's power binding (com.drametix.dmservice,
 * action com.drametix.dmservice.action.Power), not device code: it records each request and
 * answers success; it reboots, resets and shuts down nothing.
 */
public class PowerService extends IPowerCtrlAidl.Stub {
    /** Each request received, as "Name(args)". */
    public final List<String> requests = new ArrayList<>();
    /** Wake locks held, by tag. */
    public final List<String> wakeLocks = new ArrayList<>();

    private synchronized Bundle record(String call) {
        requests.add(call);
        DeviceStandIns.log("dmservice.Power", call);
        return DeviceStandIns.result(0, "");
    }

    @Override
    public Bundle RunFactoryReset() {
        return record("RunFactoryReset()");
    }

    @Override
    public Bundle RunFactoryResetButKeepESIMs() {
        return record("RunFactoryResetButKeepESIMs()");
    }

    @Override
    public Bundle RunReboot() {
        Bundle reply = record("RunReboot()");
        reply.putBoolean("Result", true);
        return reply;
    }

    @Override
    public synchronized Bundle acquireWakeLock(String tag, long timeout) {
        wakeLocks.add(tag);
        return record("acquireWakeLock(" + tag + ", " + timeout + ")");
    }

    @Override
    public synchronized Bundle releaseWakeLock(String tag) {
        wakeLocks.remove(tag);
        return record("releaseWakeLock(" + tag + ")");
    }

    @Override
    public Bundle RunShutdown(boolean confirm) {
        return record("RunShutdown(" + confirm + ")");
    }

    @Override
    public Bundle changeLongPressPowerButtonBehavior(int behavior) {
        return record("changeLongPressPowerButtonBehavior(" + behavior + ")");
    }
}
