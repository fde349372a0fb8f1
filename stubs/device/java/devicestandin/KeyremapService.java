package devicestandin;

import android.os.Bundle;

import com.drametix.dmservice.IKeyremapCtrlAidl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device service's keymap binding (com.drametix.dmservice, action
 * com.drametix.dmservice.action.keymap), not device code. It keeps the key configuration as the
 * text of keys_config.txt: export writes it, with default_keycodes.txt, into the folder; import
 * reads keys_config.txt from the folder and keeps it; reset brings back the default configuration.
 */
public class KeyremapService extends IKeyremapCtrlAidl.Stub {
    /** Each request received, as "Name(args)". */
    public final List<String> requests = new ArrayList<>();
    /** The key configuration, as keys_config.txt holds it. */
    public String config = defaultConfig();

    private static String defaultConfig() {
        StringBuilder config = new StringBuilder("<ProgrammableKeys>\n<KeyRemapEnabled>false</KeyRemapEnabled>\n");
        for (String key : ProgrammableKeyService.DEFAULT_KEY_CODES.keySet()) {
            config.append("<Key><KeyName>").append(key).append("</KeyName><KeyCode>")
                    .append(ProgrammableKeyService.DEFAULT_KEY_CODES.get(key)).append("</KeyCode><Wakeup>0</Wakeup></Key>\n");
        }
        return config.append("</ProgrammableKeys>\n").toString();
    }

    private void record(String call) {
        requests.add(call);
        DeviceStandIns.log("dmservice.keymap", call);
    }

    @Override
    public synchronized void exportSettings(String folderPath) {
        record("exportSettings(" + folderPath + ")");
        File folder = new File(folderPath);
        folder.mkdirs();
        try {
            Files.write(new File(folder, "keys_config.txt").toPath(), config.getBytes(StandardCharsets.UTF_8));
            Files.write(new File(folder, "default_keycodes.txt").toPath(),
                    ProgrammableKeyService.defaultKeyCodesXml().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            DeviceStandIns.log("dmservice.keymap", "export failed: " + e.getMessage());
        }
    }

    @Override
    public synchronized void importSettings(String folderPath) {
        record("importSettings(" + folderPath + ")");
        try {
            config = new String(Files.readAllBytes(new File(folderPath, "keys_config.txt").toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            DeviceStandIns.log("dmservice.keymap", "import failed: " + e.getMessage());
        }
    }

    @Override
    public synchronized void resetSettings() {
        record("resetSettings()");
        config = defaultConfig();
    }

    @Override
    public Bundle getGunKeyName() {
        record("getGunKeyName()");
        return keyNames("SCAN_GUN");
    }

    @Override
    public Bundle getScanGunKeyName() {
        record("getScanGunKeyName()");
        return keyNames("SCAN_LEFT", "SCAN_RIGHT", "SCAN_GUN");
    }

    @Override
    public Bundle getScanExtendedKeyName() {
        record("getScanExtendedKeyName()");
        return keyNames("SCAN_KEY");
    }

    /** The number and names of the device's keys of one kind. */
    private static Bundle keyNames(String... names) {
        Bundle reply = DeviceStandIns.result(0, "");
        reply.putInt("KeyCount", names.length);
        reply.putStringArray("KeyName", names);
        return reply;
    }
}
