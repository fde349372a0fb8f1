package devicestandin;

import android.os.Bundle;

import com.drametix.dmservice.IScannerCtrlAidl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device service's scanner binding (com.drametix.dmservice,
 * action com.drametix.dmservice.action.scanner), not device code: it keeps the scanner settings
 * as the text of the last file imported and writes that text to the file an export names. The
 * EA-series calls do the same and are recorded under their own names.
 */
public class ScannerService extends IScannerCtrlAidl.Stub {
    /** The scanner settings, as a settings file holds them. */
    public String settings = "";
    /** Each request received, as "Name(path)". */
    public final List<String> requests = new ArrayList<>();

    private static Bundle reply(int errorCode, String errorMsg) {
        return DeviceStandIns.result(errorCode, errorMsg);
    }

    private synchronized Bundle importFrom(String call, String path) {
        requests.add(call + "(" + path + ")");
        DeviceStandIns.log("dmservice.scanner", call + "(" + path + ")");
        try {
            settings = Files.readString(new File(path).toPath(), StandardCharsets.UTF_8);
            return reply(0, "");
        } catch (IOException e) {
            return reply(1, "cannot read " + path);
        }
    }

    private synchronized Bundle exportTo(String call, String path) {
        requests.add(call + "(" + path + ")");
        DeviceStandIns.log("dmservice.scanner", call + "(" + path + ")");
        File file = new File(path);
        file.getAbsoluteFile().getParentFile().mkdirs();
        try {
            Files.writeString(file.toPath(), settings, StandardCharsets.UTF_8);
            return reply(0, "");
        } catch (IOException e) {
            return reply(1, "cannot write " + path);
        }
    }

    @Override
    public Bundle importSettings(String path) {
        return importFrom("importSettings", path);
    }

    @Override
    public Bundle exportSettings(String path) {
        return exportTo("exportSettings", path);
    }

    @Override
    public Bundle importEaSeriesSettings(String path) {
        return importFrom("importEaSeriesSettings", path);
    }

    @Override
    public Bundle exportEaSeriesSettings(String path) {
        return exportTo("exportEaSeriesSettings", path);
    }
}
