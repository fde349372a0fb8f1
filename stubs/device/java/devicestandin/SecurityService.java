package devicestandin;

import android.os.Bundle;

import com.drametix.dmservice.ISecurityCtrlAidl;

/**
 * Stand-in for the device service's security binding (com.drametix.dmservice,
 * action com.drametix.dmservice.action.security), not device code: it keeps the ADB debugging
 * switch it is given.
 */
public class SecurityService extends ISecurityCtrlAidl.Stub {
    /** The ADB debugging switch. */
    public volatile boolean adbDebugging;

    @Override
    public Bundle setAdbDebugging(boolean enabled) {
        DeviceStandIns.log("dmservice.security", "setAdbDebugging(" + enabled + ")");
        adbDebugging = enabled;
        return DeviceStandIns.result(0, "");
    }
}
