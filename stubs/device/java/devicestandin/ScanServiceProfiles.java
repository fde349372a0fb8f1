package devicestandin;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the scan service's profile broadcasts (com.drametix.scanservice, actions
 * com.drametix.scanservice.action.IMPORT_PROFILE, EXPORT_ALL_PROFILES and FACTORY_RESET), not
 * device code: it keeps the USS profiles as file name and text, starting with the default
 * profile; an import adds the file the broadcast names, an export replaces what the scan service's
 * export folder holds with every profile, and a factory reset keeps only the default profile.
 */
public class ScanServiceProfiles extends BroadcastReceiver {
    public static final String PACKAGE = "com.drametix.scanservice";
    public static final String ACTION_IMPORT = PACKAGE + ".action.IMPORT_PROFILE";
    public static final String ACTION_EXPORT = PACKAGE + ".action.EXPORT_ALL_PROFILES";
    public static final String ACTION_RESET = PACKAGE + ".action.FACTORY_RESET";
    public static final String EXTRA_PATH = PACKAGE + ".extra.PATH";
    public static final String DEFAULT_PROFILE = "default_uss_profile.profile";
    /** Where the scan service exports its profiles. */
    public static final File EXPORT_FOLDER = new File(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q
            ? "/sdcard/Android/data/com.drametix.scanservice/files/profile" : "/sdcard/USSExport/Profile");
    /** The one receiver, kept once per process like the stand-in services. */
    public static final ScanServiceProfiles INSTANCE = new ScanServiceProfiles();

    /** The profiles, by file name. */
    public final Map<String, String> profiles = new LinkedHashMap<>();

    private ScanServiceProfiles() {
        reset();
    }

    /** Registers the receiver on the application and installs the scan service package. */
    static void register(Application app) {
        IntentFilter filter = new IntentFilter(ACTION_IMPORT);
        filter.addAction(ACTION_EXPORT);
        filter.addAction(ACTION_RESET);
        app.registerReceiver(INSTANCE, filter, Context.RECEIVER_EXPORTED);
        DeviceStandIns.installPackage(app, PACKAGE, 1);
    }

    private void reset() {
        profiles.clear();
        profiles.put(DEFAULT_PROFILE, "name=default\n");
    }

    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        DeviceStandIns.log("scanservice", action.substring(action.lastIndexOf('.') + 1)
                + (intent.hasExtra(EXTRA_PATH) ? "(" + intent.getStringExtra(EXTRA_PATH) + ")" : "()"));
        try {
            if (ACTION_IMPORT.equals(action)) {
                File file = new File(intent.getStringExtra(EXTRA_PATH));
                profiles.put(file.getName(), Files.readString(file.toPath(), StandardCharsets.UTF_8));
            } else if (ACTION_EXPORT.equals(action)) {
                EXPORT_FOLDER.mkdirs();
                for (File exported : EXPORT_FOLDER.listFiles()) {
                    exported.delete();
                }
                for (Map.Entry<String, String> profile : profiles.entrySet()) {
                    Files.writeString(new File(EXPORT_FOLDER, profile.getKey()).toPath(), profile.getValue(),
                            StandardCharsets.UTF_8);
                }
            } else if (ACTION_RESET.equals(action)) {
                reset();
            }
        } catch (IOException e) {
            DeviceStandIns.log("scanservice", "failed: " + e);
        }
    }
}
