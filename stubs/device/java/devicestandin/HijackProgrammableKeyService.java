package devicestandin;

import android.os.Bundle;

import com.android.settings.hijack.IProgrammableKeyAidl;

/**
 * Stand-in for the programmable key service of the WD200's settings app (component
 * com.android.settings/com.android.settings.hijack.service.IProgrammableKeyService), not device
 * code. It keeps its own keys the way {@link ProgrammableKeyService} does and offers the seven
 * calls of this copy of the interface. KeymappingCtrl finds these methods by reflection, so they
 * are declared here.
 */
public class HijackProgrammableKeyService extends IProgrammableKeyAidl.Stub {
    public static final String CLASS = "com.android.settings.hijack.service.IProgrammableKeyService";

    /** This service's keys and enable state. */
    public final ProgrammableKeyService keys = new ProgrammableKeyService("settings.hijack");

    @Override
    public Bundle importSettings(String folderPath) {
        return keys.importSettings(folderPath);
    }

    @Override
    public Bundle exportSettings(String folderPath) {
        return keys.exportSettings(folderPath);
    }

    @Override
    public Bundle resetSettings() {
        return keys.resetSettings();
    }

    @Override
    public Bundle setKeymapping(String keyName, String keyCode, boolean wakeup, String broadcastDownAction,
            Bundle broadcastDownParams, String broadcastUpAction, Bundle broadcastUpParams, Bundle startActivityParams) {
        return keys.setKeymapping(keyName, keyCode, wakeup, broadcastDownAction, broadcastDownParams,
                broadcastUpAction, broadcastUpParams, startActivityParams);
    }

    @Override
    public Bundle getKeymapping(String keyName) {
        return keys.getKeymapping(keyName);
    }

    @Override
    public Bundle resetKeymapping(String keyName) {
        return keys.resetKeymapping(keyName);
    }

    @Override
    public Bundle enableKeymapping(boolean enabled) {
        return keys.enableKeymapping(enabled);
    }
}
