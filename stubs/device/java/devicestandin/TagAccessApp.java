package devicestandin;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

/**
 * Stand-in for the TagAccess app (com.drametix.tagaccess), not device code. Its receiver takes
 * its settings from its config file {@link #CONFIG_FILE} on import, writes them there on export
 * and clears them on reset. Each request is answered by its "_reply" action with result (0 or 1),
 * message and the requesting packageName. The passcode is recorded with the request, not checked.
 */
public class TagAccessApp extends VendorApp {
    public static final String PKG = "com.drametix.tagaccess";
    public static final String CONFIG_FILE = "/sdcard/Drametix/TagAccess/TagAccess.conf";
    public static final TagAccessApp INSTANCE = new TagAccessApp();

    private static final String ACTIONS = "com.drametix.tagAccess.";

    /** The settings held now, as the config file's text. */
    public String settings = "";

    private TagAccessApp() {
        super("TagAccess");
    }

    static void install(Application app) {
        DeviceStandIns.installPackage(app, PKG, 1);
        INSTANCE.register(app, ACTIONS + "import", ACTIONS + "export", ACTIONS + "reset");
    }

    @Override
    void handle(Context context, Intent request) {
        String error = null;
        try {
            switch (request.getAction().substring(ACTIONS.length())) {
                case "import":
                    settings = read(CONFIG_FILE);
                    break;
                case "export":
                    write(CONFIG_FILE, settings);
                    break;
                case "reset":
                    settings = "";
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
        reply(context, request.getAction() + "_reply", request.getStringExtra("packageName"), result);
    }
}
