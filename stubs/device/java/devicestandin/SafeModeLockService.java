package devicestandin;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.drametix.dmservice.ISafeModeLockCtrlAidl;

import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the device service's safe mode lock binding (com.drametix.dmservice,
 * action com.drametix.dmservice.action.safemoelock), not device code: it answers whether the lock
 * is on and the default launcher of Robolectric's package manager. The lock itself is set by the
 * service's lock activity (SafeModeLock): its start sets the lock from the "enable" extra.
 */
public class SafeModeLockService extends ISafeModeLockCtrlAidl.Stub {
    /** Whether the safe mode lock is on. */
    public volatile boolean enabled;

    /** The service's lock activity was started: it sets the lock as the extras say. */
    void lockActivityStarted(Intent intent) {
        DeviceStandIns.log("dmservice.safemodelock", "SafeModeLock started " + VendorApp.describe(intent.getExtras()));
        enabled = intent.getBooleanExtra("enable", false);
    }

    private static Bundle reply(int errorCode, String errorMsg) {
        return DeviceStandIns.result(errorCode, errorMsg);
    }

    @Override
    public Bundle isSafeModeLockEnabled() {
        DeviceStandIns.log("dmservice.safemodelock", "isSafeModeLockEnabled()");
        Bundle reply = reply(0, "");
        reply.putBoolean("enable", enabled);
        return reply;
    }

    @Override
    public Bundle getLauncherPackageName() {
        DeviceStandIns.log("dmservice.safemodelock", "getLauncherPackageName()");
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        if (launcher == null) {
            return reply(1, "no launcher");
        }
        Bundle reply = reply(0, "");
        reply.putString("launcher", launcher.activityInfo.packageName);
        return reply;
    }
}
