/*
 * Provides plain java.io helpers that read and write whole files, plus static path utilities.
 * These join folder and file names, rewrite removable-storage paths for one device and SDK
 * combination, and validate file or folder paths through FileCtrl queries. The instance read and
 * write methods touch only the local file system and report failure as null or false.
 * FileCtrlHelper uses that result to decide when to fall back to the service.
 */
package com.drametix.api.file.helper;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.drametix.api.file.FileCtrl;
import com.drametix.api.machine.Machine;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileHelper {
    private static final String TAG = "FileHelper";

    public static String getPathForPA760A9AndEA630A9(Context context, String path) {
        // The check is for API level 28 exactly, so on any other release the path is returned
        // unchanged, even when one of the two Machine flags is set.
        final boolean isAndroidP = Build.VERSION.SDK_INT == Build.VERSION_CODES.P;

        boolean isPA760OfPInit = Machine.PA760 && isAndroidP;
        boolean isEA630OfPInit = Machine.EA630 && isAndroidP;

        final boolean isPA760OrEA630OfA9 = isPA760OfPInit || isEA630OfPInit;

        if (!isPA760OrEA630OfA9) {
            return path;
        }

        boolean isUsb = false;
        boolean isSDCard = false;

        String usbUuid = RemovableStorageHelper.getUsbUuid(context);
        if(usbUuid != null){
            isUsb = path.contains(usbUuid);
        }

        String sdCardUuid = RemovableStorageHelper.getSdCardUuid(context);
        if(sdCardUuid != null){
            isSDCard = path.contains(sdCardUuid);
        }

        boolean isFlash = path.toLowerCase().contains("flashstorage");

        // With an SD card uuid of "1A2B-3C4D", "/storage/1A2B-3C4D/a.txt" becomes
        // "/mnt/media_rw/1A2B-3C4D/a.txt". A path outside /storage/, or one matching no volume and
        // no "flashstorage", is returned as is.
        if (path.startsWith("/storage/") && (isFlash || isSDCard || isUsb)) {
            Log.i(FileHelper.TAG, "original path: " + path);
            return path.replace("/storage/", "/mnt/media_rw/");
        }

        return path;
    }

    public byte[] readFile(String filePath) {
        File file = new File(filePath);
        // A missing file gives null, the same as a read error, while an existing empty file gives
        // a zero-length array.
        if (!file.exists()) {
            return null;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            BufferedInputStream bis = new BufferedInputStream(fis);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            byte buf[] = new byte[1024];
            int bytesRead;

            while ((bytesRead = bis.read(buf, 0, buf.length)) != -1) {
                bos.write(buf, 0, bytesRead);
            }
            bos.flush();
            bis.close();

            byte data[] = bos.toByteArray();
            bos.close();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
        }

        return null;
    }

    public boolean writeFile(String filePath, byte[] data) {
        File file = new File(filePath);
        FileOutputStream fos = null;
        try {
            // FileOutputStream opened without an append flag truncates an existing file. A null
            // data array throws inside the try and yields false.
            fos = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fos);

            bos.write(data);
            bos.flush();
            bos.close();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }

        return false;
    }

    /**
     * Adds a separator only when the folder lacks a trailing one, so "/a/b" with "c" and "/a/b/"
     * with "c" both give "/a/b/c".
     */
    public static String getFullFilePath(String folderPath, String fileName) {
        final String end = File.separator;
        String fileFullPath;

        if (folderPath.endsWith(end)) {
            fileFullPath = folderPath + fileName;
        } else {
            fileFullPath = folderPath + File.separator + fileName;
        }

        return fileFullPath;
    }

    public static boolean isValidFilepath(FileCtrl fileCtrl, String filePath, boolean checkWrite) {
        return isValidPath(fileCtrl, filePath, checkWrite, false);
    }

    public static boolean isValidFolderPath(FileCtrl fileCtrl, String folderPath, boolean checkWrite) {
        return isValidPath(fileCtrl, folderPath, checkWrite, true);
    }

    public static boolean isValidPath(FileCtrl fileCtrl, String path, boolean checkWrite, boolean mustFolder) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        if (!path.contains(File.separator)) {
            return false;
        }

        // Requires at least one folder level before the last '/'. "/a.txt" leaves "", which splits
        // into one element and fails, while "/sdcard/a.txt" leaves "/sdcard", which gives two
        // elements and passes.
        int separatorCount = path.substring(0, path.lastIndexOf('/')).split("/").length;
        if (separatorCount < 2) {
            return false;
        }

        boolean existss = (fileCtrl.exists(path).getInt("errorCode") == 0);
        boolean canWrite = (fileCtrl.canWrite(path).getInt("errorCode") == 0);

        // A trailing '/' marks a folder without asking the service. Otherwise the service's
        // isDirectory decides, and the result must match mustFolder.
        final boolean isFolder = path.endsWith("/") || (fileCtrl.isDirectory(path).getInt("errorCode") == 0);
        if (mustFolder && !isFolder) {
            return false;
        }

        if (!mustFolder && isFolder) {
            return false;
        }

        // An existing path that the service reports as not writable is rejected, even when only
        // read access was asked for.
        if (existss && !canWrite) {
            return false;
        }

        // walk up the parent folders until one is accessible
        while (true) {
            // Strips the last segment and checks the parent. For "/a/b/c.txt" the checks go to
            // "/a/b", then "/a", then "", and the first one that passes returns true. A missing
            // errorCode counts as failure through the default 1.
            String filePath = path.substring(0, path.lastIndexOf(File.separator));

            boolean pass;
            if (checkWrite) {
                pass = fileCtrl.canWrite(filePath).getInt("errorCode", 1) == 0;
            } else {
                pass = fileCtrl.canRead(filePath).getInt("errorCode", 1) == 0;
            }

            if (pass) {
                return true;

            } else {
                if (filePath.equals(path) || filePath.isEmpty()) {
                    break;
                }

                path = filePath;
            }
        }

        return false;
    }
}
