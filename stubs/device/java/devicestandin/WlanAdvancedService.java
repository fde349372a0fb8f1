/*
 * The settings are only stored in these fields and in the exported file, and none reaches a Wi-Fi
 * driver. A failed read or write is thrown as IllegalStateException.
 */
package devicestandin;

import android.os.Bundle;

import com.drametix.dmservice.IWlanAdvancedCtrlAidl;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

/**
 * Stand-in for the device service's Wi-Fi advanced binding (com.drametix.dmservice,
 * action com.drametix.dmservice.action.wlanadvanced), not device code: it keeps the power-save and
 * roaming settings it is given, exports them to FOLDER/WlanAdvanced.txt and imports them from there.
 */
public class WlanAdvancedService extends IWlanAdvancedCtrlAidl.Stub {
    public static final String FILE_NAME = "WlanAdvanced.txt";

    public int powerSaveMode = 1;
    public int roamingTrigger = 70;
    public int roamingDelta = 10;
    public int roamingScanPeriod = 10;

    private static void log(String call) {
        DeviceStandIns.log("dmservice.wlanadvanced", call);
    }

    @Override
    public synchronized void exportSettings(String folderPath) {
        log("exportSettings(" + folderPath + ")");
        Properties settings = new Properties();
        settings.setProperty("PowerSaveMode", String.valueOf(powerSaveMode));
        settings.setProperty("RoamingTrigger", String.valueOf(roamingTrigger));
        settings.setProperty("RoamingDelta", String.valueOf(roamingDelta));
        settings.setProperty("RoamingScanPeriod", String.valueOf(roamingScanPeriod));
        File folder = new File(folderPath);
        folder.mkdirs();
        try (Writer out = new FileWriter(new File(folder, FILE_NAME))) {
            settings.store(out, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized void importSettings(String folderPath) {
        log("importSettings(" + folderPath + ")");
        Properties settings = new Properties();
        try (Reader in = new FileReader(new File(folderPath, FILE_NAME))) {
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        powerSaveMode = Integer.parseInt(settings.getProperty("PowerSaveMode"));
        roamingTrigger = Integer.parseInt(settings.getProperty("RoamingTrigger"));
        roamingDelta = Integer.parseInt(settings.getProperty("RoamingDelta"));
        roamingScanPeriod = Integer.parseInt(settings.getProperty("RoamingScanPeriod"));
    }

    @Override
    public synchronized Bundle setNewSetting(int powerSaveMode, int roamingTrigger, int roamingDelta, int roamingScanPeriod) {
        log("setNewSetting(" + powerSaveMode + ", " + roamingTrigger + ", " + roamingDelta + ", " + roamingScanPeriod + ")");
        this.powerSaveMode = powerSaveMode;
        this.roamingTrigger = roamingTrigger;
        this.roamingDelta = roamingDelta;
        this.roamingScanPeriod = roamingScanPeriod;
        return DeviceStandIns.result(0, "");
    }
}
