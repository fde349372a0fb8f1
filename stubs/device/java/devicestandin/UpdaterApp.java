package devicestandin;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's OS updater app, not device code: the UpdateActivity of
 * com.drametix.genericupdate, or on some models of com.innocomm.genericupdate or
 * com.drametix.mobolink.ficosupdate, which FotaCtrl.silentOSUpdate and AppCtrl.OSUpdate start. Each
 * start is recorded and printed with its request (auto, specificPath); nothing is updated.
 */
public final class UpdaterApp {
    public static final UpdaterApp INSTANCE = new UpdaterApp();

    /** Each request received, as "package {auto=..., specificPath=...}". */
    public final List<String> requests = new ArrayList<>();

    private UpdaterApp() {
    }

    static void install() {
        for (String pkg : new String[] {"com.drametix.genericupdate", "com.innocomm.genericupdate",
                "com.drametix.mobolink.ficosupdate"}) {
            DeviceStandIns.onActivityStart(new ComponentName(pkg, pkg + ".UpdateActivity"), intent -> {
                String request = pkg + " " + VendorApp.describe(intent.getExtras());
                synchronized (INSTANCE) {
                    INSTANCE.requests.add(request);
                    DeviceStandIns.log("updater", request);
                }
            });
        }
    }
}
