package devicestandin;

import android.os.Bundle;

import com.drametix.logger.ILoggerAPI;

import java.io.IOException;

/**
 * Stand-in for the logger app's service (com.drametix.logger/.LoggerAPIAIDLService), not device
 * code: it keeps whether it is logging and its settings (the text of its settings file), writes
 * them as LoggerSetting.txt into the folder that export names, takes that file's contents from the
 * folder that import names, and clears them on reset. It writes no log.
 */
public class LoggerService extends ILoggerAPI.Stub {
    /** The settings file's name within the folder given. */
    public static final String CONFIG_FILE = "LoggerSetting.txt";

    /** Whether logging is on. */
    public boolean logging;
    /** The settings held now, as the settings file's text. */
    public String settings = "";

    private static Bundle result(String call, String error) {
        DeviceStandIns.log("logger", call + (error == null ? "" : " failed: " + error));
        return DeviceStandIns.result(error == null ? 0 : 1, error == null ? "" : error);
    }

    @Override
    public synchronized Bundle resetSettings() {
        settings = "";
        return result("resetSettings()", null);
    }

    @Override
    public synchronized Bundle importSettings(String folder) {
        try {
            settings = VendorApp.read(folder + "/" + CONFIG_FILE);
            return result("importSettings(" + folder + ")", null);
        } catch (IOException e) {
            return result("importSettings(" + folder + ")", "cannot read " + e.getMessage());
        }
    }

    @Override
    public synchronized Bundle exportSettings(String folder) {
        try {
            VendorApp.write(folder + "/" + CONFIG_FILE, settings);
            return result("exportSettings(" + folder + ")", null);
        } catch (IOException e) {
            return result("exportSettings(" + folder + ")", "cannot write " + e.getMessage());
        }
    }

    @Override
    public synchronized Bundle startLogging() {
        logging = true;
        return result("startLogging()", null);
    }

    @Override
    public synchronized Bundle stopLogging() {
        logging = false;
        return result("stopLogging()", null);
    }
}
