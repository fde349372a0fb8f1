package devicestandin;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

/**
 * Stand-in for the ScanBridge app (com.drametix.scanbridge), not device code. Its receiver takes
 * its settings (a config file's text) from "filepath" on import, writes them there on export and
 * clears them on reset. Import and reset are answered by "import_reply" and "reset_reply" with
 * result (0 or 1) and message; export is answered by the file alone.
 */
public class ScanBridgeApp extends VendorApp {
    public static final String PKG = "com.drametix.scanbridge";
    public static final ScanBridgeApp INSTANCE = new ScanBridgeApp();

    /** The settings held now, as the config file's text. */
    public String settings = "";

    private ScanBridgeApp() {
        super("ScanBridge");
    }

    static void install(Application app) {
        DeviceStandIns.installPackage(app, PKG, 1);
        INSTANCE.register(app, PKG + ".import", PKG + ".export", PKG + ".reset");
    }

    @Override
    void handle(Context context, Intent request) {
        String function = request.getAction().substring(PKG.length() + 1);
        String error = null;
        try {
            switch (function) {
                case "import":
                    settings = read(request.getStringExtra("filepath"));
                    break;
                case "export":
                    write(request.getStringExtra("filepath"), settings);
                    return;
                case "reset":
                    settings = "";
                    break;
                default:
                    return;
            }
        } catch (IOException e) {
            if (function.equals("export")) {
                DeviceStandIns.log("ScanBridge", "export failed: " + e);
                return;
            }
            error = "cannot access " + e.getMessage();
        }
        Bundle result = new Bundle();
        result.putInt("result", error == null ? 0 : 1);
        result.putString("message", error == null ? "success" : error);
        reply(context, request.getAction() + "_reply", request.getStringExtra("packageName"), result);
    }
}
