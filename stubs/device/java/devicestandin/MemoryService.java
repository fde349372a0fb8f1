package devicestandin;

import android.os.Bundle;

import com.drametix.dmservice.IMemoryStorageCtrlAidl;

import java.io.File;
import java.lang.management.ManagementFactory;

/**
 * Stand-in for the device service's memory binding (com.drametix.dmservice,
 * action com.drametix.dmservice.action.memory), not device code: it answers this machine's
 * memory, the internal storage /sdcard, and the file manager stand-in's SD (external) and FLASH
 * volumes, in bytes, under the query's name less "get" (e.g. "TotalRAMSize"), with errorCode 0.
 */
public class MemoryService extends IMemoryStorageCtrlAidl.Stub {

    private static Bundle size(String query, long bytes) {
        DeviceStandIns.log("dmservice.memory", "get" + query + "() = " + bytes);
        Bundle reply = DeviceStandIns.result(0, "");
        reply.putLong(query, bytes);
        return reply;
    }

    private static com.sun.management.OperatingSystemMXBean system() {
        return (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
    }

    private static File volume(String name) {
        return DeviceStandIns.get(FileManagerService.class).volume(name);
    }

    @Override
    public Bundle getTotalRAMSize() {
        return size("TotalRAMSize", system().getTotalMemorySize());
    }

    @Override
    public Bundle getAvailableRAMSize() {
        return size("AvailableRAMSize", system().getFreeMemorySize());
    }

    @Override
    public Bundle getTotalInternalStorageSize() {
        return size("TotalInternalStorageSize", new File(FileManagerService.INTERNAL_STORAGE).getTotalSpace());
    }

    @Override
    public Bundle getAvailableInternalStorageSize() {
        return size("AvailableInternalStorageSize", new File(FileManagerService.INTERNAL_STORAGE).getUsableSpace());
    }

    @Override
    public Bundle getTotalExternalStorageSize() {
        return size("TotalExternalStorageSize", volume("SD").getTotalSpace());
    }

    @Override
    public Bundle getAvailableExternalStorageSize() {
        return size("AvailableExternalStorageSize", volume("SD").getUsableSpace());
    }

    @Override
    public Bundle getTotalFlashSize() {
        return size("TotalFlashSize", volume("FLASH").getTotalSpace());
    }

    @Override
    public Bundle getAvailableFlashSize() {
        return size("AvailableFlashSize", volume("FLASH").getUsableSpace());
    }
}
