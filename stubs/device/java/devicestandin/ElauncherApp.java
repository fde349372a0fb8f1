package devicestandin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ELauncher app (com.ute.eu.ELauncher), not device code. It keeps the settings
 * its setting broadcasts carry, one per extra (a list replaces the stored one unless "append" is
 * true), drops the one a delete broadcast names, clears them all on reset, writes them to the
 * export path as JSON and reads them back from the import path. It counts the starts of its
 * ReloadConfigActivity. It is installed with version {@link #VERSION} and its home activity.
 */
public class ElauncherApp extends VendorApp {
    public static final String PKG = "com.ute.eu.ELauncher";
    /** A version with every setting broadcast (2.2). */
    public static final int VERSION = 2020000;
    public static final ElauncherApp INSTANCE = new ElauncherApp();

    /** The settings held now, by extra name. */
    public final Map<String, Object> settings = new LinkedHashMap<>();
    /** How often ReloadConfigActivity was started. */
    public int reloads;

    private ElauncherApp() {
        super("ELauncher");
    }

    static void install(Application app) {
        DeviceStandIns.installPackage(app, PKG, VERSION);
        ComponentName home = new ComponentName(PKG, PKG + ".Launcher");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, homeFilter);
        INSTANCE.register(app, PKG + ".action.setting", PKG + ".action.delete", PKG + ".action.reset",
                PKG + ".action.export", PKG + ".action.import");
        DeviceStandIns.onActivityStart(new ComponentName(PKG, PKG + ".ReloadConfigActivity"), intent -> {
            synchronized (INSTANCE) {
                INSTANCE.reloads++;
                DeviceStandIns.log("ELauncher", "ReloadConfigActivity started");
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    void handle(Context context, Intent request) {
        Bundle extras = request.getExtras() == null ? new Bundle() : request.getExtras();
        String action = request.getAction().substring((PKG + ".action.").length());
        try {
            switch (action) {
                case "setting":
                    boolean append = extras.getBoolean("append", false);
                    for (String key : extras.keySet()) {
                        Object value = extras.get(key);
                        if (key.equals("append")) {
                            continue;
                        }
                        if (append && value instanceof List && settings.get(key) instanceof List) {
                            ((List<Object>) settings.get(key)).addAll((List<Object>) value);
                        } else {
                            settings.put(key, value);
                        }
                    }
                    break;
                case "delete":
                    settings.remove(extras.getString("delete"));
                    break;
                case "reset":
                    settings.clear();
                    break;
                case "export":
                    write(extras.getString("path"), new JSONObject(settings).toString());
                    break;
                case "import":
                    JSONObject json = new JSONObject(read(extras.getString("path")));
                    settings.clear();
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        Object value = json.get(key);
                        if (value instanceof JSONArray) {
                            List<String> list = new ArrayList<>();
                            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                                list.add(((JSONArray) value).getString(i));
                            }
                            value = list;
                        }
                        settings.put(key, value);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            DeviceStandIns.log("ELauncher", action + " failed: " + e);
        }
    }
}
