/*
 * Provides file read, write, delete and exists operations that try java.io.File first. They fall
 * back to the FileCtrl service when the file is not found locally, or, for reads and writes, when
 * the local operation fails. Service reads and writes open a stream through createFileStream and
 * wrap the returned ParcelFileDescriptor in an auto-closing Java stream. They must then call
 * closeFileStream so that the stored stream id is released at the service. writeFile and readFile
 * make that call themselves; callers of getInputStream or getOutputStream must make it afterwards.
 */
package com.drametix.api.file.helper;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.drametix.api.file.FileCtrl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Tracks at most one open FileCtrl service stream per instance. mFileStreamId is -1 when none is
 * open, and a second open is refused until closeFileStream succeeds. A locally opened stream
 * carries no id, so it leaves mFileStreamId at -1.
 */
public class FileCtrlHelper {

    private final String KEY_PARCEL_FILE_DESCRIPTOR = "ParcelFileDescriptor";
    private final String KEY_FILE_STREAM_ID = "FileStreamID";
    private final String BUNDLE_ERROR_CODE = "errorCode";
    private final int RESULT_CODE_SUCCESS = 0;
    private final FileCtrl mFileCtrl;
    private long mFileStreamId;

    public FileCtrlHelper(Context context) {
        mFileCtrl = FileCtrl.getInstance(context);
        resetFileStreamId();
    }

    /**
     * Appends File.separator only when it is missing: "/data/x" becomes "/data/x/", and "/data/x/"
     * is returned unchanged.
     */
    public String toEndWithFileSeparator(String path) {
        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }

        return path;
    }

    /**
     * A file visible to java.io.File is deleted locally and that result is returned with no
     * service fallback. Otherwise the service's exists check decides whether the service delete is
     * tried at all.
     */
    public boolean delete(String filePath) {
        File file = new File(filePath);

        if (file.exists()) {
            return file.delete();
        } else {
            if (!exists(filePath)) {
                return false;
            }
        }

        // not reachable through java.io.File, delete through FileCtrl
        return mFileCtrl.deleteFile(filePath).getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS;
    }

    private void resetFileStreamId() {
        mFileStreamId = -1;
    }

    public boolean exists(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        }

        // A success code from the service means the path exists. Any other errorCode is treated as
        // absent.
        Bundle b = mFileCtrl.exists(filePath);
        return b.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS;
    }

    /**
     * Writes directly first. If that fails, it falls back to a FileCtrl stream that overwrites
     * (append false). Returns true when the data was written.
     */
    public boolean writeFile(String filePath, byte[] data) {
        if (new FileHelper().writeFile(filePath, data)) {
            return true;
        }

        return writeFile(filePath, data, false);
    }

    public boolean writeFile(String filePath, byte[] data, boolean append) {
        OutputStream output = null;
        try {
            // A null stream makes the write throw. The exception is printed and false returned.
            output = getOutputStream(filePath, append);
            BufferedOutputStream bos = new BufferedOutputStream(output);
            bos.write(data);
            bos.flush();

            bos.close(); // The buffer stream must close first!
            // Releases the service stream id once the data is written. The call in finally then
            // finds the id already reset and returns, but it tries again if the close here failed
            // at the service.
            closeFileStream();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ignored) {
                }
                closeFileStream();
            }
        }

        return false;
    }

    public byte[] readFile(String filePath) {
        // FileHelper returns null only when the file is missing locally or the read failed. An
        // empty local file therefore yields an empty array and never reaches the service.
        byte[] data = new FileHelper().readFile(filePath);
        if (data != null) {
            //成功读取
            return data;
        }

        InputStream input = null;
        try {
            // Returns null without opening a stream when the path is not found locally or through
            // the service.
            if (!exists(filePath)) {
                return null;
            }

            input = getInputStream(filePath);
            BufferedInputStream bis = new BufferedInputStream(input);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            byte buf[] = new byte[1024];
            int bytesRead;

            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((bytesRead = bis.read(buf, 0, buf.length)) != -1) {
                bos.write(buf, 0, bytesRead);
            }

            bos.flush();
            closeFileStream();

            return bos.toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ignored) {
                }
                closeFileStream();
            }
        }

        return null;
    }

    public InputStream getInputStream(String filePath) {
        // A helper holds at most one tracked service stream. A held id means the previous stream
        // was not released through closeFileStream.
        if (mFileStreamId != -1) {
            Log.e(getClass().getSimpleName(), "Stream is opened. Maybe use another FileCtrlHelper");
            return null;
        }

        // A path ending in the separator, such as "/sdcard/docs/", is rejected before any service
        // call.
        if (filePath.endsWith(File.separator)) {
            Log.e(getClass().getSimpleName(), "invalid file path: " + filePath);
            return null;
        }

        Bundle b = mFileCtrl.createFileStream(filePath, true);
        if (b.getInt(BUNDLE_ERROR_CODE) != RESULT_CODE_SUCCESS) {
            return null;
        }

        if (b.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS) {
            ParcelFileDescriptor pfd = b.getParcelable(KEY_PARCEL_FILE_DESCRIPTOR);
            // If the reply has no stream id, the default -1 leaves the helper untracked, so
            // closeFileStream never contacts the service for this stream.
            mFileStreamId = b.getLong(KEY_FILE_STREAM_ID, -1);
            return new ParcelFileDescriptor.AutoCloseInputStream(pfd);

        } else {
            return null;
        }
    }

    public OutputStream getOutputStream(String filePath, boolean append) {
        if (mFileStreamId != -1) {
            Log.e(getClass().getSimpleName(), "File stream is opening. Maybe use another FileCtrlHelper");
            return null;
        }

        // The append flag is passed straight to createFileStream. Any errorCode other than success
        // gives null.
        Bundle b = mFileCtrl.createFileStream(filePath, append);
        if (b.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS) {
            ParcelFileDescriptor pfd = b.getParcelable(KEY_PARCEL_FILE_DESCRIPTOR);
            mFileStreamId = b.getLong(KEY_FILE_STREAM_ID, -1);
            return new ParcelFileDescriptor.AutoCloseOutputStream(pfd);

        } else {
            return null;
        }
    }

    public void closeFileStream() {
        if (mFileStreamId == -1) {
            //stream id already reset.
            return;
        }

        Bundle b = mFileCtrl.closeFileStream(mFileStreamId);
        // If the close fails, the id is kept. This instance then refuses new streams, and the next
        // closeFileStream retries the same id.
        if (b.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS) {
            resetFileStreamId();
        }
    }
}
