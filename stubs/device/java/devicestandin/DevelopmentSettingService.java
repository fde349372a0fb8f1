package devicestandin;

import android.os.Bundle;

import com.drametix.dmservice.IDevelopmentSettingCtrlAidl;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device service's development settings binding (com.drametix.dmservice,
 * action com.drametix.dmservice.action.developmentsetting), not device code: it keeps each
 * developer option it is given, by its settings key.
 */
public class DevelopmentSettingService extends IDevelopmentSettingCtrlAidl.Stub {
    /** Developer options set, by settings key. */
    public final Map<String, Boolean> items = new HashMap<>();

    @Override
    public synchronized Bundle setGenericItem(String setItem, boolean enable) {
        DeviceStandIns.log("dmservice.developmentsetting", "setGenericItem(" + setItem + ", " + enable + ")");
        items.put(setItem, enable);
        return DeviceStandIns.result(0, "");
    }
}
