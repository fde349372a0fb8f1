package devicestandin;

import android.content.ComponentName;
import android.os.Bundle;

import com.android.settings.IProgrammableKeyAidl;

/**
 * Stand-in for the programmable key service of the HT730's settings app (package
 * com.android.settings, action com.drametix.programmablekey.action.bind), not device code. It keeps
 * its own keys the way {@link ProgrammableKeyService} does and offers the seven calls of this copy
 * of the interface. KeymappingCtrl finds these methods by reflection, so they are declared here.
 * The settings app's ProgrammableKeyImport, ProgrammableKeyExport and ProgrammableKeyReset
 * activities (started by KeyAPI) import from or export to the folder in their "filepath" extra,
 * or reset, with these keys.
 */
public class SettingsProgrammableKeyService extends IProgrammableKeyAidl.Stub {
    public static final String PACKAGE = "com.android.settings";

    /** This service's keys and enable state. */
    public final ProgrammableKeyService keys = new ProgrammableKeyService("settings.programmablekey");

    /** Handles the starts of the settings app's programmable key activities, on the main thread. */
    void handleActivityStarts() {
        for (String activity : new String[] {"ProgrammableKeyImport", "ProgrammableKeyExport", "ProgrammableKeyReset"}) {
            DeviceStandIns.onActivityStart(new ComponentName(PACKAGE, PACKAGE + "." + activity), intent -> {
                String folder = intent.getStringExtra("filepath");
                Bundle result = activity.endsWith("Reset") ? resetSettings()
                        : folder == null ? DeviceStandIns.result(1, "no folder given")
                        : activity.endsWith("Import") ? importSettings(folder) : exportSettings(folder);
                DeviceStandIns.log("settings.programmablekey", activity + " started: " + result.getString("errorMsg"));
            });
        }
    }

    @Override
    public Bundle importSettings(String dir_name) {
        return keys.importSettings(dir_name);
    }

    @Override
    public Bundle exportSettings(String dir_name) {
        return keys.exportSettings(dir_name);
    }

    @Override
    public Bundle resetSettings() {
        return keys.resetSettings();
    }

    @Override
    public Bundle setKeymapping(String target, String keyname, boolean pass_reserved_key,
            String broadcast_down_action, Bundle broadcast_down_extra, String broadcast_up_action,
            Bundle broadcast_up_extra, Bundle start_activity_extra) {
        return keys.setKeymapping(target, keyname, pass_reserved_key, broadcast_down_action,
                broadcast_down_extra, broadcast_up_action, broadcast_up_extra, start_activity_extra);
    }

    @Override
    public Bundle getKeymapping(String target) {
        return keys.getKeymapping(target);
    }

    @Override
    public Bundle resetKeymapping(String target) {
        return keys.resetKeymapping(target);
    }

    @Override
    public Bundle enableKeymapping(boolean enable) {
        return keys.enableKeymapping(enable);
    }
}
