package devicestandin;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.drametix.api.util.Encryption;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the software update agent USUS (com.drametix.usus, its receiver
 * .ApiReceiver for "usus.API"), not device code. It keeps its config as plain text: "export"
 * writes it, encrypted with the config file cipher, to "path"; "import" decrypts the file at
 * "path" and takes it as its config; "reset" restores {@link #DEFAULT_CONFIG}, a config with no
 * server and no repository. It is installed with version {@link #VERSION}.
 */
public class UsusAgent extends VendorApp {
    public static final String PKG = "com.drametix.usus";
    /** A version whose config has update policies and repositories. */
    public static final int VERSION = 10112;
    public static final String DEFAULT_CONFIG = "{\"ServerUrl\":\"\",\"OperationMode\":0,\"Passcode\":\"\","
            + "\"SelectedApps\":\"\",\"UpdatePolicy\":{\"InstalledApp\":true,\"NewApp\":false},\"Repositories\":[]}";
    public static final UsusAgent INSTANCE = new UsusAgent();

    /** The config held now. */
    public String config = DEFAULT_CONFIG;

    private UsusAgent() {
        super("USUS");
    }

    static void install(Application app) {
        DeviceStandIns.installPackage(app, PKG, VERSION);
        INSTANCE.register(app, "usus.API");
    }

    @Override
    void handle(Context context, Intent request) {
        String function = request.getStringExtra("function");
        String path = request.getStringExtra("path");
        try {
            switch (String.valueOf(function)) {
                case "export":
                    write(path, Encryption.Encrypt(config.getBytes(StandardCharsets.UTF_8)));
                    break;
                case "import":
                    config = new String(Encryption.Decrypt(readBytes(path)), StandardCharsets.UTF_8);
                    break;
                case "reset":
                    config = DEFAULT_CONFIG;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            DeviceStandIns.log("USUS", function + " failed: " + e);
        }
    }
}
