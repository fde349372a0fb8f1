/*
 * Tests RemovableStorageHelper under Robolectric: whether a USB device is attached, and which
 * mounted removable volumes sit on USB or SD disks. Each volume is registered twice. It goes into
 * the shadow StorageManager as a StorageVolume, and into a static map as a VolumeInfo carrying a
 * DiskInfo with the given flags, which the shadowed findVolumeByUuid serves by UUID. setUp clears
 * that map before each test because it is static and would otherwise carry volumes from one test
 * into the next.
 */
package com.drametix.api.file.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.DiskInfo;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.os.storage.VolumeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** The device's volumes and their disks, through a shadow of the hidden findVolumeByUuid. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@Config(shadows = RemovableStorageHelperTest.ShadowStorageManagerWithDisks.class)
public class RemovableStorageHelperTest {

    @Implements(StorageManager.class)
    public static class ShadowStorageManagerWithDisks extends ShadowStorageManager {
        /**
         * Static because Robolectric creates the shadow instances itself, so the test can only
         * reach the map through the class. It is keyed by the fs UUID given to addVolume.
         */
        static final Map<String, VolumeInfo> VOLUMES = new HashMap<>();

        @Implementation
        protected VolumeInfo findVolumeByUuid(String uuid) {
            // Gives null for a UUID never added, such as "unknown" in the second test.
            return VOLUMES.get(uuid);
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Needed because the static map outlives the test that filled it.
        ShadowStorageManagerWithDisks.VOLUMES.clear();
    }

    /**
     * The one uuid serves as the volume id, the /storage path segment, the description and the fs
     * UUID, and the volume is mounted. For example, addVolume("2222-SD", true, FLAG_SD) gives
     * /storage/2222-SD with VolumeInfo "public:2222-SD" on disk "disk:2222-SD".
     */
    private StorageVolume addVolume(String uuid, boolean removable, int diskFlags) {
        StorageVolume volume = new StorageVolumeBuilder(uuid, new File("/storage/" + uuid), uuid,
                UserHandle.SYSTEM, Environment.MEDIA_MOUNTED).setFsUuid(uuid).setIsRemovable(removable).build();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(volume);
        ShadowStorageManagerWithDisks.VOLUMES.put(uuid,
                new VolumeInfo("public:" + uuid, VolumeInfo.TYPE_PUBLIC, new DiskInfo("disk:" + uuid, diskFlags), null));
        return volume;
    }

    @Test
    public void usbOtgExistsOnceADeviceIsAttached() {
        // No USB device is attached yet.
        assertFalse(RemovableStorageHelper.usbOtgExists(app));
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0781, 0x5567, 0, 0, 0,
                null, null, "1.0", new UsbConfiguration[0], null, false, false, false, false, false).build(new IUsbSerialReader.Default());
        // The true argument grants the app permission for the added device.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        assertTrue(RemovableStorageHelper.usbOtgExists(app));
    }

    @Test
    public void removableUsbAndSdDisksAreFound() {
        // Before any volume is added, both lookups give null.
        assertNull(RemovableStorageHelper.getUsbUuid(app));
        assertNull(RemovableStorageHelper.getSdCardUuid(app));
        // This volume is on a USB disk but is not removable, so it must not be taken as the USB
        // drive.
        addVolume("1111-FIXED", false, DiskInfo.FLAG_USB);
        // This removable SD volume is added before 2222-SD. getSdCardUuid still answers 2222-SD,
        // while isFlashStorage accepts this one.
        StorageVolume flash = addVolume("FLASH-0001", true, DiskInfo.FLAG_SD);
        addVolume("2222-SD", true, DiskInfo.FLAG_SD);
        addVolume("3333-USB", true, DiskInfo.FLAG_USB);
        // Of the four volumes, only 3333-USB is both removable and flagged FLAG_USB.
        assertEquals("3333-USB", RemovableStorageHelper.getUsbUuid(app));
        assertEquals("2222-SD", RemovableStorageHelper.getSdCardUuid(app));
        assertTrue(RemovableStorageHelper.isFlashStorage(app, flash));
        // A UUID absent from the map is not reported as USB.
        assertFalse(RemovableStorageHelper.isUsb(app, "unknown"));
    }
}
