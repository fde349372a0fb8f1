package devicestandin;

import android.os.Bundle;

import com.drametix.dmi.IDmiAidl;

/**
 * Stand-in for the device service's DMI binding (com.drametix.dmservice,
 * action com.drametix.dmservice.action.dmi), not device code: it keeps each I/O module's state
 * under the module names the device service uses (the older lowercase ones, and DozeMode), all
 * enabled at first, and refuses names it does not know. DmiCtrl calls these methods by reflection
 * on this class, so it declares them itself.
 */
public class DeviceDmiService extends IDmiAidl.Stub {
    /** The I/O modules of the device service, by name: 1 enabled, 0 disabled. */
    public final DmiService.Modules modules = new DmiService.Modules("dmservice.dmi", "keyboard", "ime",
            "flash", "gps", "Camera", "Touch", "usb", "usb_mtp_mode", "WLAN", "WWAN", "Bluetooth", "DozeMode");

    @Override
    public Bundle EnableModule(String module) {
        return modules.set("EnableModule", module, 1);
    }

    @Override
    public Bundle DisableModule(String module) {
        return modules.set("DisableModule", module, 0);
    }

    @Override
    public Bundle GetModuleStatus(String module) {
        return modules.status(module);
    }
}
