package devicestandin;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import java.io.IOException;

/**
 * Stand-in for the Enterprise Keyboard app (com.drametix.enterprisekeyboard), not device code:
 * its SettingsByIntentActivity, started with extra "Request", writes the settings it holds to its
 * settings file on "export", takes the file's contents as its settings on "import", and clears
 * them on "reset".
 */
public class EnterpriseKeyboardApp {
    public static final String PKG = "com.drametix.enterprisekeyboard";
    /** The keyboard's settings file. */
    public static final String SETTINGS_FILE = "/sdcard/drametix/EnterpriseKeyboard/settings.conf";
    public static final EnterpriseKeyboardApp INSTANCE = new EnterpriseKeyboardApp();

    /** The settings held now, as the settings file's text. */
    public String settings = "";

    private EnterpriseKeyboardApp() {
    }

    static void install(Application app) {
        DeviceStandIns.installPackage(app, PKG, 1);
        DeviceStandIns.onActivityStart(new ComponentName(PKG, PKG + ".service.SettingsByIntentActivity"),
                INSTANCE::onStart);
    }

    private synchronized void onStart(Intent intent) {
        String request = intent.getStringExtra("Request");
        DeviceStandIns.log("EnterpriseKeyboard", "SettingsByIntentActivity Request=" + request);
        try {
            switch (String.valueOf(request)) {
                case "export":
                    VendorApp.write(SETTINGS_FILE, settings);
                    break;
                case "import":
                    settings = VendorApp.read(SETTINGS_FILE);
                    break;
                case "reset":
                    settings = "";
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            DeviceStandIns.log("EnterpriseKeyboard", request + " failed: " + e);
        }
    }
}
