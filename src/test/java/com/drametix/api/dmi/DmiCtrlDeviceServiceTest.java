/*
 * On a device without the com.drametix.dmiservice package, checks that a DMI module set through
 * DmiCtrl reaches DeviceDmiService under that service's own module name, with DISABLE stored as 0.
 * The status reads back through DCMO_Get. The status check is the package-private helper shared
 * from DmiCtrlTest.
 */
package com.drametix.api.dmi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import devicestandin.DeviceDmiService;
import devicestandin.DeviceStandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** A device without the DMI service package: DmiCtrl uses the device service's DMI binding. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class DmiCtrlDeviceServiceTest {
    private DmiCtrl ctrl;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install(app);
        // The package is removed after the services are installed and before DmiCtrl is
        // constructed.
        shadowOf(app.getPackageManager()).removePackage("com.drametix.dmiservice");
        ctrl = new DmiCtrl(app);
    }

    @Test
    public void modulesGoToTheDeviceServiceUnderItsNames() {
        DeviceDmiService device = DeviceStandIns.get(DeviceDmiService.class);
        DmiCtrlTest.assertStatus(ctrl.DCMO_Set(DmiCtrl.DMI_USB_MTP_MODE, DmiCtrl.DISABLE), DmiCtrl.DISABLE);
        // Here the USB MTP module is stored as "usb_mtp_mode", and DISABLE appears in the map as
        // 0.
        assertEquals(0, (int) device.modules.get("usb_mtp_mode"));
        DmiCtrlTest.assertStatus(ctrl.DCMO_Get(DmiCtrl.DMI_USB_MTP_MODE), DmiCtrl.DISABLE);
    }
}
