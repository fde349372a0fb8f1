package devicestandin;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Enterprise Browser app (com.drametix.enterprisebrowser), not device code. Its
 * "setting.api.action" receiver keeps the key=value settings that startURLSettings gives, records
 * the licence id and switch that licenseActivateSettings gives and always refuses the activation
 * (no licence can be checked here), clears the settings on reset, writes them to FilePath on
 * export and reads them back on import. Each request is answered by "setting.api.action.result" to
 * the requesting package, with errorCode as a double (the Ctrl reads it with getDouble) and
 * errorMsg. It is installed with version {@link #VERSION}.
 */
public class EnterpriseBrowserApp extends VendorApp {
    public static final String PKG = "com.drametix.enterprisebrowser";
    /** A version that answers each request (above 1.1.0.5). */
    public static final int VERSION = 1010006;
    public static final EnterpriseBrowserApp INSTANCE = new EnterpriseBrowserApp();

    /** The settings held now, e.g. StartURL. */
    public final Map<String, String> settings = new LinkedHashMap<>();
    /** The licence id and switch last given. */
    public String licenseId;
    public boolean licenseEnabled;

    private EnterpriseBrowserApp() {
        super("EnterpriseBrowser");
    }

    static void install(Application app) {
        DeviceStandIns.installPackage(app, PKG, VERSION);
        INSTANCE.register(app, "setting.api.action");
    }

    @Override
    void handle(Context context, Intent request) {
        String method = request.getStringExtra("method");
        String error = null;
        try {
            switch (String.valueOf(method)) {
                case "resetSettings":
                    settings.clear();
                    break;
                case "exportSettings":
                    StringBuilder text = new StringBuilder();
                    for (Map.Entry<String, String> setting : settings.entrySet()) {
                        text.append(setting.getKey()).append('=').append(setting.getValue()).append('\n');
                    }
                    write(request.getStringExtra("FilePath"), text.toString());
                    break;
                case "importSettings":
                    String imported = read(request.getStringExtra("FilePath"));
                    settings.clear();
                    for (String line : imported.split("\n")) {
                        error = error != null ? error : put(line);
                    }
                    break;
                case "startURLSettings":
                    error = put(request.getStringExtra("keySetString"));
                    break;
                case "licenseActivateSettings":
                    String[] fields = request.getStringExtra("keySetString").split(",");
                    licenseId = fields[0].substring("id:".length());
                    licenseEnabled = Boolean.parseBoolean(fields[1].substring("enable:".length()));
                    // No licence can be checked here, so none is activated.
                    error = "license not activated: " + licenseId;
                    break;
                default:
                    error = "unknown method " + method;
            }
        } catch (Exception e) {
            error = e.toString();
        }
        Bundle result = new Bundle();
        result.putString("method", method);
        result.putDouble("errorCode", error == null ? 0 : 1);
        result.putString("errorMsg", error == null ? method + " success" : error);
        reply(context, "setting.api.action.result", request.getStringExtra("pkgName"), result);
    }

    /** Stores "key=value"; answers an error for text without "=". */
    private String put(String keyValue) {
        int at = keyValue.indexOf('=');
        if (keyValue.isEmpty()) {
            return null;
        }
        if (at <= 0) {
            return "invalid setting: " + keyValue;
        }
        settings.put(keyValue.substring(0, at), keyValue.substring(at + 1));
        return null;
    }
}
