package devicestandin;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

/**
 * Stand-in for the RFID2Key app (com.drametix.rfid2key), not device code. Its receiver takes the
 * settings (the text of RFID2Key.conf) from "filepath" on import, writes them there on export,
 * clears them on reset and keeps the data io mode that setmode gives. Each request is answered by
 * its ".reply" action with result (0 or 1), message and the requesting packageName. The passcode
 * is recorded with the request, not checked.
 */
public class Rfid2KeyApp extends VendorApp {
    public static final String PKG = "com.drametix.rfid2key";
    public static final Rfid2KeyApp INSTANCE = new Rfid2KeyApp();

    /** The settings held now, as the config file's text. */
    public String settings = "";
    /** The data io mode last set. */
    public Boolean mode;

    private Rfid2KeyApp() {
        super("RFID2Key");
    }

    static void install(Application app) {
        DeviceStandIns.installPackage(app, PKG, 1);
        INSTANCE.register(app, PKG + ".import", PKG + ".export", PKG + ".reset", PKG + ".setmode");
    }

    @Override
    void handle(Context context, Intent request) {
        String error = null;
        try {
            switch (request.getAction().substring(PKG.length() + 1)) {
                case "import":
                    settings = read(request.getStringExtra("filepath"));
                    break;
                case "export":
                    write(request.getStringExtra("filepath"), settings);
                    break;
                case "reset":
                    settings = "";
                    break;
                case "setmode":
                    mode = (Boolean) request.getExtras().get("mode");
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            error = "cannot access " + e.getMessage();
        }
        Bundle result = new Bundle();
        result.putInt("result", error == null ? 0 : 1);
        result.putString("message", error == null ? "success" : error);
        result.putString("packageName", request.getStringExtra("packageName"));
        reply(context, request.getAction() + ".reply", request.getStringExtra("packageName"), result);
    }
}
