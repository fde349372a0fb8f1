package devicestandin;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the StageGo app (com.drametix.stagego2), not device code. Its "stagego.api.action"
 * receiver keeps each setting the request carries (report path, most reports kept, boot-up script
 * switch and list, passcode, scan mode) and answers "ActionStageGoResult" to the requesting
 * package with that key set to "Success". LoadAndRun records the script, not running it, and
 * answers Result "Success" when the script file exists, else "Fail" with the script as FailItems,
 * and the report path.
 */
public class StageGoApp extends VendorApp {
    public static final String PKG = "com.drametix.stagego2";
    public static final StageGoApp INSTANCE = new StageGoApp();

    public String reportPath;
    public int maxReports;
    public boolean bootupScriptEnabled;
    public List<String> bootupScripts = new ArrayList<>();
    public String passcode;
    public String scanMode;
    /** The scripts asked to load and run, in order. */
    public final List<String> scriptsRun = new ArrayList<>();

    private StageGoApp() {
        super("StageGo");
    }

    static void install(Application app) {
        DeviceStandIns.installPackage(app, PKG, 1);
        INSTANCE.register(app, "stagego.api.action");
    }

    @Override
    void handle(Context context, Intent request) {
        Bundle extras = request.getExtras();
        Bundle result = new Bundle();
        for (String key : extras.keySet()) {
            switch (key) {
                case "SetReportPath":
                    reportPath = extras.getString(key);
                    break;
                case "MaxNumberOfReportsSaved":
                    maxReports = extras.getInt(key);
                    break;
                case "EnableBootupScript":
                    bootupScriptEnabled = extras.getBoolean(key);
                    break;
                case "SetBootupScripts":
                    bootupScripts = Arrays.asList(extras.getString(key).split("\n"));
                    break;
                case "SettingPasscode":
                    passcode = extras.getString(key);
                    break;
                case "ScanMode":
                    scanMode = extras.getString(key);
                    break;
                case "LoadAndRun":
                    String script = extras.getString(key);
                    scriptsRun.add(script);
                    boolean found = script != null && new File(script).isFile();
                    result.putString("Result", found ? "Success" : "Fail");
                    result.putString("ReportPath", reportPath);
                    if (!found) {
                        result.putString("FailItems", script);
                    }
                    continue;
                default:
                    continue;
            }
            result.putString(key, "Success");
        }
        reply(context, "ActionStageGoResult", extras.getString("PackageName"), result);
    }
}
