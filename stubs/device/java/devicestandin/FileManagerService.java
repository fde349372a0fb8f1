package devicestandin;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.drametix.dmservice.IFileManagerAidl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device service's file manager binding (com.drametix.dmservice,
 * action com.drametix.dmservice.action.filemanager), not device code: it does each file operation
 * on this machine's files. The storage forms USB/, SD/ and FLASH/ map to folders of its own under
 * the temporary folder, each present while its volume is mounted.
 */
public class FileManagerService extends IFileManagerAidl.Stub {
    /** Root of the stand-in's removable and flash volumes. */
    public static final File VOLUMES = new File(System.getProperty("java.io.tmpdir"), "dmservice-volumes");
    /** Internal storage, as the device names it. */
    public static final String INTERNAL_STORAGE = "/sdcard";

    /** Volumes mounted now: USB, SD, FLASH. */
    public final List<String> mounted = new ArrayList<>(List.of("USB", "SD", "FLASH"));
    /** Files the service was asked to open in a viewer. */
    public final List<String> opened = new ArrayList<>();

    private static void log(String call) {
        DeviceStandIns.log("dmservice.filemanager", call);
    }

    /** The folder of a mounted volume. */
    public File volume(String name) {
        File folder = new File(VOLUMES, name.toLowerCase());
        folder.mkdirs();
        return folder;
    }

    @Override
    public boolean writeToFile(String path, ParcelFileDescriptor readFd) {
        log("writeToFile(" + path + ")");
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(readFd);
             OutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
            return true;
        } catch (IOException e) {
            log("writeToFile failed: " + e.getMessage());
            return false;
        }
    }

    @Override
    public ParcelFileDescriptor createParcelFileDescriptor(String path, boolean keepContents) {
        log("createParcelFileDescriptor(" + path + ", " + keepContents + ")");
        int mode = ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE
                | (keepContents ? ParcelFileDescriptor.MODE_APPEND : ParcelFileDescriptor.MODE_TRUNCATE);
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            return ParcelFileDescriptor.open(file, mode);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    @Override
    public boolean createFile(String path) {
        log("createFile(" + path + ")");
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean deleteFile(String path) {
        log("deleteFile(" + path + ")");
        return new File(path).delete();
    }

    @Override
    public boolean exists(String path) {
        log("exists(" + path + ")");
        return new File(path).exists();
    }

    @Override
    public boolean isDirectory(String path) {
        log("isDirectory(" + path + ")");
        return new File(path).isDirectory();
    }

    @Override
    public synchronized boolean openFile(String path) {
        log("openFile(" + path + ")");
        opened.add(path);
        return new File(path).exists();
    }

    @Override
    public String[] list(String path) {
        log("list(" + path + ")");
        return new File(path).list();
    }

    @Override
    public boolean renameTo(String path, String newName) {
        log("renameTo(" + path + ", " + newName + ")");
        File file = new File(path);
        return file.renameTo(new File(file.getParentFile(), newName));
    }

    @Override
    public boolean canWrite(String path) {
        log("canWrite(" + path + ")");
        return new File(path).canWrite();
    }

    @Override
    public boolean canRead(String path) {
        log("canRead(" + path + ")");
        return new File(path).canRead();
    }

    /** The path and the free and total bytes of each mounted volume. */
    @Override
    public synchronized Bundle getExternalStorageInfo() {
        log("getExternalStorageInfo()");
        Bundle info = new Bundle();
        for (String name : mounted) {
            File folder = volume(name);
            info.putString(name + "_PATH", folder.getAbsolutePath());
            info.putLong(name + "_FREE", folder.getUsableSpace());
            info.putLong(name + "_TOTAL", folder.getTotalSpace());
        }
        return info;
    }

    /**
     * Maps USB/, SD/ and FLASH/ to the volume's folder while it is mounted, and a relative path to
     * internal storage. Any other path, or one on a volume not mounted, comes back unchanged.
     */
    @Override
    public synchronized String pathConverter(String path) {
        log("pathConverter(" + path + ")");
        int slash = path.indexOf('/');
        String head = slash < 0 ? path : path.substring(0, slash);
        if (head.equals("USB") || head.equals("SD") || head.equals("FLASH")) {
            if (!mounted.contains(head)) {
                return path;
            }
            return volume(head).getAbsolutePath() + (slash < 0 ? "" : path.substring(slash));
        }
        if (!path.startsWith("/")) {
            return INTERNAL_STORAGE + "/" + path;
        }
        return path;
    }
}
