/*
 * Gives an app file operations that first try plain java.io and ParcelFileDescriptor access in its
 * own process, and fall back to a remote service reached through IFileManagerAidl. Most public
 * methods check their arguments and try the local route. On failure they call tryToBindService,
 * return an error Bundle if the static binder is still null, and otherwise take a ServiceHandler
 * ticket, make the remote call and release the ticket. Every result is a Bundle with an error code
 * (0 success, 1 error), usually with a message and sometimes with data, a descriptor or a stream
 * id. The binder and the ServiceHandler are static and shared, and the connection callback sets
 * and clears the binder.
 */
package com.drametix.api.file;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.drametix.api.util.ServiceHandler;
import com.drametix.dmservice.IFileManagerAidl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class FileCtrl {
    private static final String TAG = "DrametixSDK.FileCtrl";

    /**
     * Created lazily by getInstance; later calls return this same object whatever Context they
     * pass.
     */
    private static FileCtrl mInstance = null;

    /**
     * Static binder proxy written only by the connection callback. Null means no usable
     * connection, and each fallback path checks it right after tryToBindService.
     */
    private static IFileManagerAidl mAidl = null;
    /**
     * Handed with PKG_API_SERVICE to the ServiceHandler constructor to bind the service.
     */
    private static final String ACTION_BIND_SERVICE = "com.drametix.dmservice.action.filemanager";
    /**
     * Package name that checkServiceIsInstalled looks for among installed applications, also given
     * to ServiceHandler.
     */
    private static final String PKG_API_SERVICE = "com.drametix.dmservice";
    /**
     * Static and built only by the first constructor call, so the whole process shares one handler
     * and one set of tickets.
     */
    private static ServiceHandler mServiceHandler = null;
    private int mServiceChecked = -1; // -1 means not checked yet, 0 means service package not found, 1 means found
    /**
     * Holds the application context taken in the constructor, so the singleton does not keep the
     * caller's Activity or Service alive; openFile also starts activities from it.
     */
    private Context mContext;
    /**
     * Charset name used by getBytes in writeUTF8ToFile and by new String in readFromFile.
     */
    private static final String ENCODING_UTF8 = "UTF-8";

    // bundle
    public static final String BUNDLE_ERROR_CODE = "errorCode";
    public static final String BUNDLE_ERROR_MSG = "errorMsg";
    /**
     * Key under which createFileStream stores the opened descriptor; copyFile reads it back with
     * getParcelable.
     */
    public static final String BUNDLE_PARCEL_FILE_DESCRIPTOR = "ParcelFileDescriptor";
    /**
     * Key for the ticket id that createFileStream returns only on its service path; the caller
     * passes that id to closeFileStream.
     */
    public static final String BUNDLE_FILE_STREAM_ID = "FileStreamID";
    /**
     * Key for the raw bytes in the readFromFile result, beside the "Base64Data" and "UTF8Data"
     * keys.
     */
    public static final String BUNDLE_DATA = "Data";

    //--------------------------------------------------//
    // result code
    //--------------------------------------------------//
    public final static int RESULT_CODE_SUCCESS = 0;
    /**
     * Every failure uses this one code, so callers tell failures apart only by the message string.
     */
    public final static int RESULT_CODE_ERROR = 1;

    /**
     * True on API 29 and up; getAbsolutePath then prefixes absolute paths with INTERNAL_STORAGE
     * rather than the Environment external storage path.
     */
    private final boolean ANDROID_Q = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    //--------------------------------------------------//
    // File path
    //--------------------------------------------------//
    private static String USB_PATH = "USB";
    /**
     * Virtual device prefixes built by getAbsolutePath; pathConverter treats a path starting with
     * "FLASH/", "USB/" or "SD/" as a virtual device path.
     */
    private static String SDCARD_PATH = "SD";
    /**
     * Prefix getAbsolutePath adds on API 29 and up, so "/Download/a" becomes "/sdcard/Download/a".
     */
    private static String INTERNAL_STORAGE = "/sdcard";
    private static String FLASH_STORAGE = "FLASH";


    /**
     * The three callbacks only write the static mAidl, so a binder set here is seen by every
     * method until a disconnect or dead binding clears it back to null.
     */
    private ServiceHandler.ServiceConnectionCallback createServiceConnectionCallback() {
        return new ServiceHandler.ServiceConnectionCallback() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(TAG, String.format("Service %s is connected", name.getShortClassName()));
                try {
                    // asInterface wraps the raw IBinder in the proxy; if that throws, mAidl stays
                    // null and callers get the "FileManagerAidl is null" error.
                    mAidl = IFileManagerAidl.Stub.asInterface(service);
                    Log.d(TAG, "FileManagerAidl mAidl is " + (mAidl == null ? "null" : "not null"));
                }
                catch(Exception e){
                    e.printStackTrace();
                    mAidl = null;
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, String.format("Service %s is disconnected", name.getShortClassName()));
                // Clearing the proxy makes the next fallback call run tryToBindService again and
                // report an error until the service reconnects.
                mAidl = null;
            }

            @Override
            public void onBindingDied(ComponentName name) {
                Log.d(TAG, String.format("Service %s binding died", name.getShortClassName()));
                mAidl = null;
            }
        };
    }

    /**
     * Scans installed applications one time for PKG_API_SERVICE and records 1 or 0. The -1 guard
     * makes any later call return at once.
     */
    private void checkServiceIsInstalled() {
        if (mServiceChecked != -1)
            return;

        boolean focusPackageIsFound = false;
        PackageManager packageManager = mContext.getPackageManager();
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages)
        {
            if (packageInfo.packageName.equals(PKG_API_SERVICE))
            {
                focusPackageIsFound = true;
                break;
            }
        }

        // The result only sets mServiceChecked and a log line; binding is still attempted later
        // either way.
        if (focusPackageIsFound)
        {
            Log.d(TAG, "package " + PKG_API_SERVICE + " is found.");
            mServiceChecked = 1;
        }
        else
        {
            Log.d(TAG, "package " + PKG_API_SERVICE + " is not found");
            mServiceChecked = 0;
        }
    }

    /**
     * Reached only from getInstance. The context passed in matters only for the first instance,
     * because later calls reuse it.
     */
    private FileCtrl(Context context) {
        mContext = context.getApplicationContext();
        // Only the first construction builds the handler, so the callback it holds is the one
        // created for that instance.
        if (mServiceHandler == null)
            mServiceHandler = new ServiceHandler(mContext, PKG_API_SERVICE, ACTION_BIND_SERVICE, createServiceConnectionCallback());

        if (mServiceChecked == -1)
            checkServiceIsInstalled();
    }

    /**
     * Lazy creation with a plain null check; the context argument is ignored once the instance
     * exists.
     */
    public static FileCtrl getInstance(Context context) {
        if (mInstance == null)
            mInstance = new FileCtrl(context);

        return mInstance;
    }

    /**
     * Starts a fresh Bundle holding just the code and message; callers add data keys to it
     * afterwards.
     */
    private Bundle setBundleResult(int errorCode, String errorMsg) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_ERROR_CODE, errorCode);
        bundle.putString(BUNDLE_ERROR_MSG, errorMsg);

        return bundle;
    }

    /**
     * Writes the code and message into a Bundle the caller already holds, keeping its other keys.
     */
    private Bundle setBundleResult(Bundle bundle, int errorCode, String errorMsg) {
        bundle.putInt(BUNDLE_ERROR_CODE, errorCode);
        bundle.putString(BUNDLE_ERROR_MSG, errorMsg);

        return bundle;
    }

    /**
     * Callers ignore this boolean and decide only by whether mAidl is non-null right after the
     * call.
     */
    private boolean tryToBindService() {
        return mServiceHandler.bindService();
    }

    /**
     * Write UTF-8 encoding string to file, if the file is existed, it will be replaced.
     *
     * @param filepath The full filepath
     * @param content  String content
     * @return Bundle with the error code and message.
     */
    public Bundle writeUTF8ToFile(String filepath, String content) {
        if (TextUtils.isEmpty(filepath)) {
            return setBundleResult(RESULT_CODE_ERROR, "FileCtrl, writeUTF8ToFile failed: path cannot be empty.");
        }

        if (content == null) {
            return setBundleResult(RESULT_CODE_ERROR, "FileCtrl, writeUTF8ToFile failed: content is null.");
        }

        // A missing binder ends the call here, before writeToFile gets to try its local write.
        tryToBindService();

        if (mAidl == null) {
            return setBundleResult(RESULT_CODE_ERROR, "FileManagerAidl is null in writeUTF8ToFile");
        }

        // This outer ticket stays held while writeToFile runs, and writeToFile takes its own
        // ticket too.
        long fileStreamId = mServiceHandler.getImmortalTicket();

        Bundle bundle;
        try {
            // UTF-8 is a charset every Java platform must support, so the catch below is only the
            // checked exception the API demands.
            bundle = writeToFile(filepath, content.getBytes(ENCODING_UTF8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            bundle = setBundleResult(RESULT_CODE_ERROR, "writeUTF8ToFile failed");
        }

        // Released on both the success path and the encoding failure path.
        mServiceHandler.releaseTicket(fileStreamId);

        return bundle;
    }

    /**
     * Write byte array to file, if the file is existed, it will be replaced.
     *
     * @param filepath The full filepath
     * @param data     Byte array of data
     * @return Bundle with the error code and message, or null if the write could not be attempted.
     */
    public Bundle writeToFile(String filepath, byte[] data) {
        if (TextUtils.isEmpty(filepath)) {
            return setBundleResult(RESULT_CODE_ERROR, "FileCtrl, writeToFile failed: path cannot be empty.");
        }

        if (data == null) {
            return setBundleResult(RESULT_CODE_ERROR, "FileCtrl, writeToFile failed: content is null.");
        }

        // The binder is required up front even though the local write below may succeed without
        // it.
        tryToBindService();

        if (mAidl == null) {
            return setBundleResult(RESULT_CODE_ERROR, "FileManagerAidl is null in writeToFile");
        }

        // Held across the whole write and released below, even after the outer catch handles an
        // exception.
        long fileStreamId = mServiceHandler.getImmortalTicket();
        // Stays null if an exception reaches the outer catch, such as a RemoteException from
        // mAidl.writeToFile, so callers can receive null.
        Bundle bundle = null;

        // get pipe
        try {
            // Starts as an empty array; if createPipe throws, reading pipe[0] throws
            // ArrayIndexOutOfBoundsException, the outer catch handles it, and the method returns
            // null.
            ParcelFileDescriptor[] pipe = new ParcelFileDescriptor[0];
            try {
                pipe = ParcelFileDescriptor.createPipe();
            } catch (IOException e) {
                e.printStackTrace();
            }

            ParcelFileDescriptor readFD = pipe[0];
            ParcelFileDescriptor writeFD = pipe[1];

            // Stays false until the local copy reports success, which also decides whether the
            // service fallback runs.
            boolean result = false;
            // The data is written into the pipe on its own thread, so the reader below drains it
            // while it fills. Closing the write end lets the reader see end of stream.
            new Thread(() -> {
                OutputStream writeFdOutputStream = null;
                try {
                    // AutoCloseOutputStream closes writeFD when the stream closes, which is what
                    // lets the read side reach end of stream.
                    writeFdOutputStream = new ParcelFileDescriptor.AutoCloseOutputStream(writeFD);
                    writeFdOutputStream.write(data);
                    writeFdOutputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // If the wrapper constructor itself threw, writeFdOutputStream is still
                        // null at this close.
                        writeFdOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            // Local write path: the app writes the target file itself and reads the bytes from the
            // pipe.
            File file = new File(filepath);
            // An existing file is deleted so the new content fully replaces it. Parent folders are
            // created only when the file is absent, because an existing file implies they exist.
            if (file.exists()) {
                // file is existed, remove it firstly.
                boolean removeResult = file.delete();
                Log.i(TAG, String.format("writeToFile: File %s existed, remove result: %b", filepath, removeResult));
            } else {
                createFolders(filepath);
            }

            // Both stay null if FileOutputStream throws, so readFD has not been wrapped or closed
            // yet.
            OutputStream fileOutputStream = null;
            InputStream fdInputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                fdInputStream = new ParcelFileDescriptor.AutoCloseInputStream(readFD);
                // pipe copies whatever reaches the read end within its polling window and then
                // closes both streams, which also closes readFD.
                result = pipe(fdInputStream, fileOutputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // When FileOutputStream could not open the file, readFD was never wrapped, so the
            // service gets the untouched read end and drains the bytes the writer thread pushes
            // into it.
            if (!result) {
                result = mAidl.writeToFile(filepath, readFD);
            }

            // Success means either the local pipe copy or the service write returned true.
            if (result)
                bundle = setBundleResult(RESULT_CODE_SUCCESS, "Write to file successful");
            else
                bundle = setBundleResult(RESULT_CODE_ERROR, "Write to file failed");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Balances the ticket taken above on every path that got past the binder check.
        mServiceHandler.releaseTicket(fileStreamId);

        return bundle;
    }

    /**
     * Reads the contents of the file from disk and retrieves them as a byte array.
     *
     * @param filepath The full path of file
     * @return Bundle with the error code, message and contents.
     */
    public Bundle readFromFile(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return setBundleResult(RESULT_CODE_ERROR, "FileCtrl, readFromFile failed: path cannot be empty.");
        }

        // Like writeToFile, a null binder ends the read even when the file could be read locally.
        tryToBindService();

        if (mAidl == null) {
            return setBundleResult(RESULT_CODE_ERROR, "FileManagerAidl is null in readFromFile");
        }

        // Released after the finally block, so it is freed on both success and error.
        long fileStreamId = mServiceHandler.getImmortalTicket();

        Bundle bundle = null;

        ParcelFileDescriptor[] pipe;
        ParcelFileDescriptor readFD;
        ParcelFileDescriptor writeFD;
        ByteArrayOutputStream byteArrayOutputStream = null;
        InputStream inputStream = null;
        try {
            // Both pipe ends are closed and replaced when the file exists locally; otherwise the
            // service supplies its own descriptor below.
            pipe = ParcelFileDescriptor.createPipe();
            readFD = pipe[0];
            writeFD = pipe[1];

            File file = new File(filepath);
            boolean result = false;
            // A local file is read through its own descriptor in place of the pipe, which would
            // fill up with nothing reading it. Reading it and reading the service descriptor share
            // the read code below.
            if (file.exists()) {
                try {
                    writeFD.close();
                    readFD.close();
                    // A read-only descriptor on the local file; result = true selects the local
                    // read branch.
                    readFD = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                    result = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Collects the bytes read by either branch before they are copied into the result.
            byteArrayOutputStream = new ByteArrayOutputStream();
            if (result) {
                inputStream = new ParcelFileDescriptor.AutoCloseInputStream(readFD);
            } else {
                try {
                    // Passes true as keepContents, the flag that createFileStream maps to append
                    // mode rather than truncate mode.
                    ParcelFileDescriptor pfd = mAidl.createParcelFileDescriptor(filepath, true);
                    inputStream = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
                } catch (Exception e) {
                    // inputStream stays null, so the read block is skipped and this error Bundle
                    // is returned.
                    bundle = setBundleResult(RESULT_CODE_ERROR, e.getMessage());
                }
            }

            // inputStream stays null when the service could not provide the file
            if (inputStream != null) {
                byte[] data = null;
                byte[] buffer = new byte[1024];
                int len;
                // Reads in 1024-byte chunks while available() reports bytes. For a 2500-byte local
                // file that is 1024, 1024 and 452 bytes, then available() returns 0 and the loop
                // ends.
                while(inputStream.available() > 0) {
                    len = inputStream.read(buffer, 0, 1024);
                    byteArrayOutputStream.write( buffer , 0, len );
                }

                // The success Bundle carries three views of the same bytes: raw under BUNDLE_DATA,
                // Base64 text under "Base64Data" and a UTF-8 string under "UTF8Data".
                bundle = setBundleResult(RESULT_CODE_SUCCESS, "readFromFile successful");
                data = byteArrayOutputStream.toByteArray();

                bundle.putByteArray(BUNDLE_DATA, data);
                String base64 = Base64.encodeToString(data, Base64.DEFAULT);
                bundle.putString("Base64Data", base64);
                // Puts a second copy of the same bytes under BUNDLE_DATA, replacing the array
                // stored a few lines above.
                bundle.putByteArray(BUNDLE_DATA, byteArrayOutputStream.toByteArray());

                try {
                    // new String with a charset name replaces malformed byte sequences instead of
                    // throwing, so binary files still produce a (garbled) "UTF8Data" entry.
                    String utf8 = new String(data, ENCODING_UTF8);
                    bundle.putString("UTF8Data", utf8);
                } catch (Exception e) {;}
            }
        } catch (Exception e) {
            e.printStackTrace();
            bundle = setBundleResult(RESULT_CODE_ERROR, e.getMessage());
        } finally {
            // Closing the AutoCloseInputStream also closes the descriptor it wraps, whether local
            // or from the service.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Every path past the binder check reaches this release, because the catch handles all
        // exceptions.
        mServiceHandler.releaseTicket(fileStreamId);

        return bundle;
    }

    /**
     * Copy the file to destination path, if the destination is existed, it will be replaced.
     *
     * @param from_path the full path of file to copy
     * @param to_path   the destination path
     * @return Bundle with the error code and message.
     */
    public Bundle copyFile(String from_path, String to_path) {
        if (TextUtils.isEmpty(from_path)) {
            return setBundleResult(RESULT_CODE_ERROR, "FileCtrl, copyFile failed: fromPath cannot be empty.");
        }

        if (TextUtils.isEmpty(to_path)) {
            return setBundleResult(RESULT_CODE_ERROR, "FileCtrl, copyFile failed: toPath cannot be empty.");
        }

        // Exact string equality only, so "/a/b" and "/a//b" pass this check even though they name
        // the same file.
        if (from_path.equals(to_path)) {
            return setBundleResult(RESULT_CODE_ERROR, "FileCtrl, copyFile failed: fromPath is the same with toPath.");
        }

        // Placeholder result; every later path replaces it before returning.
        Bundle bundle = setBundleResult(RESULT_CODE_SUCCESS, "copyFile successful");
        //----------------------------------------------------------------------------------------------------
        // Copy the file via APK API firstly.
        //----------------------------------------------------------------------------------------------------
        File from_file = new File(from_path);
        File to_file = new File(to_path);
        // The local copy is tried only when this process can see and read the source file.
        if (from_file.exists() && from_file.canRead()) {
            if (to_file.exists()) {
                // file is existed, remove it firstly.
                boolean removeResult = to_file.delete();
                Log.i(TAG, String.format("copyFile: File %s existed, remove result: %b", to_path, removeResult));
            } else {
                createFolders(to_path);
            }

            boolean result = false;
            try {
                FileInputStream fileInputStream = new FileInputStream(from_file);
                FileOutputStream fileOutputStream = new FileOutputStream(to_file);
                // For a regular file, available() covers the whole file, so pipe copies everything
                // in its first pass and then still sleeps three times 200 ms before returning.
                result = pipe(fileInputStream, fileOutputStream);
                if (result)
                    bundle = setBundleResult(RESULT_CODE_SUCCESS, "copyFile successful");
                else
                    bundle = setBundleResult(RESULT_CODE_ERROR, "copyFile failed");

                // Returns from inside the try; FileNotFoundException or IOException falls through
                // to the service copy below.
                return bundle;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //----------------------------------------------------------------------------------------------------
        // Copy the file via API service.
        //----------------------------------------------------------------------------------------------------
        // check from_file is existed or not
        try {
            // exists checks locally and then through the service; any non-success code, including
            // a missing binder, ends the copy with this error.
            Bundle fileExistsbundle = exists(from_path);
            int errorCode = fileExistsbundle.getInt(BUNDLE_ERROR_CODE);
            if (errorCode != RESULT_CODE_SUCCESS) {
                bundle = setBundleResult(RESULT_CODE_ERROR, "copyFile failed: fromPath is not existed.");
                return bundle;
            }
        } catch (Exception e) {
            e.printStackTrace();
            bundle = setBundleResult(RESULT_CODE_ERROR, e.getMessage());
            return bundle;
        }

        InputStream fdInputStream;
        OutputStream fdOutputStream;
        ParcelFileDescriptor pfd = null;

        try {
            // createFileStream tries a local read-write, create, append open first and falls back
            // to a service descriptor.
            bundle = createFileStream(from_path, true);
            pfd = (ParcelFileDescriptor) bundle.getParcelable(BUNDLE_PARCEL_FILE_DESCRIPTOR);
            fdInputStream = new ParcelFileDescriptor.AutoCloseInputStream(pfd);

            // The Bundle from createFile is discarded; it reports an error when the file exists,
            // but the truncating open below handles that case anyway.
            createFile(to_path);
            // keepContents false selects truncate mode, so a longer old destination keeps no
            // leftover bytes past the new end.
            bundle = createFileStream(to_path, false);
            pfd = (ParcelFileDescriptor) bundle.getParcelable(BUNDLE_PARCEL_FILE_DESCRIPTOR);
            fdOutputStream = new ParcelFileDescriptor.AutoCloseOutputStream(pfd);

            byte[] buffer = new byte[1024];

            int length;
            // Same available()-driven 1024-byte chunk loop as readFromFile, writing each chunk to
            // the destination descriptor.
            while(fdInputStream.available() > 0) {
                length = fdInputStream.read(buffer, 0, 1024);
                fdOutputStream.write(buffer, 0, length);
            }

            // Closing each AutoClose stream also closes its descriptor.
            fdInputStream.close();
            fdOutputStream.close();

            bundle = setBundleResult(RESULT_CODE_SUCCESS, "copyFile success");
        } catch (Exception e) {
            e.printStackTrace();
            bundle = setBundleResult(RESULT_CODE_ERROR, e.getMessage());
        }

        return bundle;
    }

    /**
     * Create file, the missing parent folders are created first.
     *
     * @param filepath The full filepath to create
     * @return Bundle with the error code and message.
     * @throws SecurityException if a security manager exists and its checkWrite method denies write access to the file.
     */
    public Bundle createFile(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return setBundleResult(RESULT_CODE_ERROR, "FileCtrl, createFile failed: path be empty.");
        }

        Bundle bundle = new Bundle();
        File file = new File(filepath);
        // An existing file is reported as a failure rather than as success.
        if (file.exists()) {
            Log.i(TAG, String.format("createFile: File %s existed", filepath));
            bundle = setBundleResult(RESULT_CODE_ERROR, "createFile failed");
            return bundle;
        }
        // Precondition: the path must contain '/', since lastIndexOf returns -1 otherwise and
        // substring(0, -1) throws. For "/a/b/c.txt" this yields "/a/b/".
        String folderpath = filepath.substring(0, filepath.lastIndexOf("/")) + "/";
        createFolders(folderpath);

        //----------------------------------------------------------------------------------------------------
        // Create the file via APK API firstly.
        //----------------------------------------------------------------------------------------------------
        try {
            // The boolean result is not used; the existence check below decides instead.
            file.createNewFile();
            if (new File(filepath).exists()) {
                bundle = setBundleResult(RESULT_CODE_SUCCESS, "createFile successful");
                return bundle;
            }
        } catch (IOException e) {
            ;
        }

        //----------------------------------------------------------------------------------------------------
        // Create the file via API service.
        //----------------------------------------------------------------------------------------------------
        tryToBindService();

        // Reached when the local create threw IOException or the file still does not exist
        // afterwards.
        if (mAidl == null) {
            return setBundleResult(RESULT_CODE_ERROR, "FileManagerAidl is null in createFile");
        }

        long fileStreamId = mServiceHandler.getImmortalTicket();

        try {
            if (mAidl.createFile(filepath)) {
                bundle = setBundleResult(RESULT_CODE_SUCCESS, "createFile successful");
            } else {
                bundle = setBundleResult(RESULT_CODE_ERROR, "createFile failed");
            }

        } catch (Exception e) {
            e.printStackTrace();
            bundle = setBundleResult(RESULT_CODE_ERROR, e.getMessage());
        }

        mServiceHandler.releaseTicket(fileStreamId);

        return bundle;
    }

    /**
     * delete the file in destination path
     *
     * @param filepath the full path of file to delete
     * @return Bundle with the error code and message.
     */
    public Bundle deleteFile(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return setBundleResult(RESULT_CODE_ERROR, "FileCtrl, deleteFile failed: path be empty.");
        }

        Bundle bundle = new Bundle();

        File file = new File(filepath);

        //----------------------------------------------------------------------------------------------------
        // Delete the file via APK API firstly.
        //----------------------------------------------------------------------------------------------------
        try {
            // File.delete returns false for a missing file, a non-empty directory or a denied
            // delete; each of these falls through to the service.
            if (file.delete()) {
                bundle = setBundleResult(RESULT_CODE_SUCCESS, "deleteFile successful");
                return bundle;
            }
        } catch (Exception e) {
            ;
        }

        //----------------------------------------------------------------------------------------------------
        // Delete the file via API service.
        //----------------------------------------------------------------------------------------------------
        tryToBindService();

        // The binder is needed only after the local delete fails.
        if (mAidl == null) {
            return setBundleResult(RESULT_CODE_ERROR, "FileManagerAidl is null in deleteFile");
        }

        long fileStreamId = mServiceHandler.getImmortalTicket();

        try {
            if (mAidl.deleteFile(filepath)) {
                bundle = setBundleResult(RESULT_CODE_SUCCESS, "deleteFile successful");
            } else {
                bundle = setBundleResult(RESULT_CODE_ERROR, "deleteFile failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            bundle = setBundleResult(RESULT_CODE_ERROR, e.getMessage());
        }

        mServiceHandler.releaseTicket(fileStreamId);

        return bundle;
    }

    /**
     * Open the file for reading and writing, creating it if it doesn't exist.
     *
     * @param filepath     The full path of file to create stream
     * @param keepContents Append to the existing contents, or truncate them
     * @return Bundle with ParcelFileDescriptor
     */
    public Bundle createFileStream(String filepath, boolean keepContents) {
        if (TextUtils.isEmpty(filepath)) {
            return setBundleResult(RESULT_CODE_ERROR, "FileCtrl, createFileStream failed: filepath be empty.");
        }

        File file = new File(filepath);
        ParcelFileDescriptor fd = null;
        Bundle bundle;

        Log.d(TAG, String.format("Create PFD from %s", filepath));

        // Both modes open read-write and create the file if needed; keepContents only chooses
        // append versus truncate.
        int mode = keepContents
                ? (ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_APPEND)
                : (ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
        try {
            // A failed open arrives as FileNotFoundException, a subclass of IOException, which
            // sends control to the service fallback below.
            fd = ParcelFileDescriptor.open(file, mode);

            if (fd == null) {
                bundle = setBundleResult(RESULT_CODE_ERROR, "createFileStream failed");
            } else {
                bundle = setBundleResult(RESULT_CODE_SUCCESS, "createFileStream successful");
                bundle.putParcelable(BUNDLE_PARCEL_FILE_DESCRIPTOR, fd);
            }

            // The local path takes no ticket and puts no BUNDLE_FILE_STREAM_ID in the Bundle.
            return bundle;
        } catch (IOException e) {
            // Fallback used only when the local open threw.
            tryToBindService();

            if (mAidl == null) {
                return setBundleResult(RESULT_CODE_ERROR, "FileManagerAidl is null in createFileStream");
            }

            // On success this ticket stays held and its id goes back to the caller, who releases
            // it through closeFileStream. On failure it is released here.
            long fileStreamId = mServiceHandler.getImmortalTicket();

            try {
                fd = mAidl.createParcelFileDescriptor(filepath, keepContents);

                if (fd == null) {
                    mServiceHandler.releaseTicket(fileStreamId);
                    bundle = setBundleResult(RESULT_CODE_ERROR, "createFileStream failed");
                } else {
                    bundle = setBundleResult(RESULT_CODE_SUCCESS, "createFileStream successful");
                    bundle.putParcelable(BUNDLE_PARCEL_FILE_DESCRIPTOR, fd);
                    // The caller needs this id later for closeFileStream.
                    bundle.putLong(BUNDLE_FILE_STREAM_ID, fileStreamId);
                }

                return bundle;
            } catch (Exception ex) {
                ex.printStackTrace();
                mServiceHandler.releaseTicket(fileStreamId);
                bundle = setBundleResult(RESULT_CODE_ERROR, ex.getMessage());
                return bundle;
            }

        }
    }

    /**
     * Close the file stream opened via createFileStream()
     *
     * @param fileStreamId The file stream ID to close
     * @return Bundle with the error code and message.
     */
    public Bundle closeFileStream(long fileStreamId) {
        // Passes the id straight to releaseTicket; the result reflects only what releaseTicket
        // returns.
        boolean result = mServiceHandler.releaseTicket(fileStreamId);
        return (result) ? setBundleResult(RESULT_CODE_SUCCESS, "closeFileStream successful") :
            setBundleResult(RESULT_CODE_ERROR, "closeFileStream failed");
    }

    /**
     * Check the file or folder is existed, or not.
     *
     * @param filepath The full filepath to check
     * @return Bundle with the error code and message.
     */
    public Bundle exists(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return setBundleResult(RESULT_CODE_ERROR, "FileCtrl, exists failed: path be empty.");
        }

        Bundle bundle = new Bundle();
        File file = new File(filepath);
        try {
            // A path that exists locally succeeds without binding. A false local answer still asks
            // the service, which may see paths this app cannot.
            if (file.exists()) {
                bundle = setBundleResult(RESULT_CODE_SUCCESS, String.format("%s exists", filepath));
                return bundle;
            }
        } catch (Exception e) {
            ;
        }

        // Also reached from copyFile's service path, so a failed bind there reads as "fromPath is
        // not existed".
        tryToBindService();

        if (mAidl == null) {
            return setBundleResult(RESULT_CODE_ERROR, "FileManagerAidl is null in exists");
        }

        long fileStreamId = mServiceHandler.getImmortalTicket();

        try {
            if (mAidl.exists(filepath)) {
                bundle = setBundleResult(RESULT_CODE_SUCCESS, String.format("%s exists", filepath));
            } else {
                bundle = setBundleResult(RESULT_CODE_ERROR, String.format("%s doesn't exist", filepath));
            }
        } catch (Exception e) {
            e.printStackTrace();
            bundle = setBundleResult(RESULT_CODE_ERROR, e.getMessage());
        }

        mServiceHandler.releaseTicket(fileStreamId);

        return bundle;
    }

    /**
     * Check the path is directory, or not.
     *
     * @param filepath The full filepath to check
     * @return Bundle with the error code and message.
     */
    public Bundle isDirectory(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return setBundleResult(RESULT_CODE_ERROR, "FileCtrl, isDirectory failed: path be empty.");
        }

        Bundle bundle = new Bundle();
        File file = new File(filepath);
        try {
            // False for a missing path or a plain file alike, and both cases are passed on to the
            // service.
            if (file.isDirectory()) {
                bundle = setBundleResult(RESULT_CODE_SUCCESS, String.format("%s is directory", filepath));
                return bundle;
            }
        } catch (Exception e) {
            ;
        }

        tryToBindService();

        if (mAidl == null) {
            return setBundleResult(RESULT_CODE_ERROR, "FileManagerAidl is null in isDirectory");
        }

        long fileStreamId = mServiceHandler.getImmortalTicket();

        try {
            if (mAidl.isDirectory(filepath)) {
                bundle = setBundleResult(RESULT_CODE_SUCCESS, String.format("%s is directory", filepath));
            } else {
                bundle = setBundleResult(RESULT_CODE_ERROR, String.format("%s isn't directory", filepath));
            }
        } catch (Exception e) {
            e.printStackTrace();
            bundle = setBundleResult(RESULT_CODE_ERROR, e.getMessage());
        }

        mServiceHandler.releaseTicket(fileStreamId);

        return bundle;
    }

    /**
     * Open the file via system API.
     *
     * @param filepath The full filepath to open
     * @return Bundle with the error code and message.
     */
    public Bundle openFile(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return setBundleResult(RESULT_CODE_ERROR, "FileCtrl, openFile failed: path be empty.");
        }

        // The filepath startwith /Android/data or /Android/obb is not allowed for this operation
        if (filepath.startsWith("/Android/data") || filepath.startsWith("/sdcard/Android/data") || filepath.startsWith("/Android/obb") || filepath.startsWith("/sdcard/Android/obb")) {
            // The guard above is literal and case-sensitive, so a path such as
            // "/storage/emulated/0/Android/data/x" is not caught by it.
            return setBundleResult(RESULT_CODE_ERROR, "FileCtrl, openFile failed: /Android/data or /Android/obb is not allowed for this operation.");
        }

        Bundle bundle = new Bundle();
        try {
            File file = new File(filepath);
            if (file.exists()) {
                Log.e(TAG, "file " + filepath + " is found.");

                // get a content Uri through the FileProvider
                Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName(), file);
                // getType can return null for an unknown type, and the intent then carries a null
                // MIME type.
                String mimeType = mContext.getContentResolver().getType(uri);

                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(uri, mimeType);
                intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Needed because mContext is the application context, and starting an activity
                // from a non-Activity context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // With no app able to view the file, ActivityNotFoundException lands in the catch
                // and the service is asked to open it.
                mContext.startActivity(intent);
                return setBundleResult(RESULT_CODE_SUCCESS, "");
            }
        } catch (Exception e) {
            Log.e(TAG, "getUri: file " + filepath + " is invalid.");
        }

        tryToBindService();

        if (mAidl == null) {
            return setBundleResult(RESULT_CODE_ERROR, "FileManagerAidl is null in openFile");
        }

        long fileStreamId = mServiceHandler.getImmortalTicket();

        try {
            // The service checks existence before opening, so a missing file returns "file not
            // exist" rather than an open failure.
            if (!mAidl.exists(filepath)) {
                bundle = setBundleResult(RESULT_CODE_ERROR, "file not exist");
            } else {
                // Success here means only that the remote call returned without throwing.
                mAidl.openFile(filepath);
                bundle = setBundleResult(RESULT_CODE_SUCCESS, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            bundle = setBundleResult(RESULT_CODE_ERROR, e.getMessage());
        }

        mServiceHandler.releaseTicket(fileStreamId);

        return bundle;
    }

    /**
     * Asks the service first and then lists locally, keeping the longer listing. Unlike the other
     * methods, the service is always consulted.
     */
    public Bundle list(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return setBundleResult(RESULT_CODE_ERROR, "FileCtrl, list failed: path be empty.");
        }

        Bundle bundle = new Bundle();

        // A missing binder returns an error even if the local listing would have worked.
        tryToBindService();

        if (mAidl == null) {
            return setBundleResult(RESULT_CODE_ERROR, "FileManagerAidl is null in list");
        }

        String[] list = null, list2 = null;
        long fileStreamId = mServiceHandler.getImmortalTicket();
        try {
            // A null service listing leaves bundle as the empty Bundle and list as null.
            list = mAidl.list(filepath);
            if (list != null) {
                bundle = setBundleResult(RESULT_CODE_SUCCESS, "");
                bundle.putStringArray("List", list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Released before the local listing, which needs no ticket.
        mServiceHandler.releaseTicket(fileStreamId);
        File file = new File(filepath);

        try {
            // File.list returns null for a non-directory or on I/O error; list2.length then throws
            // NullPointerException, the catch swallows it, and list2 stays null.
            list2 = file.list();
            if (list2.length > 0) {
                bundle = setBundleResult(RESULT_CODE_SUCCESS, "");
                bundle.putStringArray("List", list2);
            }
        } catch (Exception e) {
            ;
        }

        // If only one listing is non-null, the bundle built for that listing is returned. If the
        // service returned null and the local listing is empty, the Bundle holds no keys, and
        // getInt on its error code reads the default 0, the success code.
        if (list == null && list2 == null) {
            return setBundleResult(RESULT_CODE_ERROR, String.format("%s list = null", filepath));
        }
        // keep the longer of the two listings
        if (list2 != null && list != null) {
            // On a tie the service listing wins. For example, 3 names from the service and 5
            // locally return the local 5.
            if (list2.length > list.length)
                bundle.putStringArray("List", list2);
            else
                bundle.putStringArray("List", list);
        }

        return bundle;
    }

    /**
     * Rename the file path
     *
     * @param filepath The full filepath to check
     * @param newName The new name
     * @return Bundle with the error code and message.
     */
    public Bundle renameTo(String filepath, String newName) {
        if (TextUtils.isEmpty(filepath)) {
            return setBundleResult(RESULT_CODE_ERROR, "FileCtrl, renameTo failed: path be empty.");
        }

        if (TextUtils.isEmpty(newName)) {
            return setBundleResult(RESULT_CODE_ERROR, "FileCtrl, renameTo failed: newName be empty.");
        }

        Bundle bundle = new Bundle();

        File file = new File(filepath);
        // The destination stays in the source's parent folder, so newName is a bare name. For
        // "/a/b.txt" and "c.txt" the target is "/a/c.txt".
        File dest = new File(file.getParent(), newName);

        try {
            // File.renameTo returns false rather than throwing on most failures, which sends
            // control to the service path.
            if (file.renameTo(dest)) {
                bundle = setBundleResult(RESULT_CODE_SUCCESS, "");
                return bundle;
            }
        } catch (Exception e) {
            ;
        }

        // Fall back to the API service.
        tryToBindService();

        // The service receives the original path and the bare new name, not the File built above.
        if (mAidl == null) {
            return setBundleResult(RESULT_CODE_ERROR, "FileManagerAidl is null in renameTo");
        }

        long fileStreamId = mServiceHandler.getImmortalTicket();

        try {
            // Only RemoteException is caught here; any other runtime exception from the call
            // propagates to the caller.
            if (mAidl.renameTo(filepath, newName))
                bundle = setBundleResult(RESULT_CODE_SUCCESS, "");
            else
                bundle = setBundleResult(RESULT_CODE_ERROR, "cannot rename file.");
        } catch (RemoteException e) {
            e.printStackTrace();
            bundle = setBundleResult(RESULT_CODE_ERROR, e.getMessage());
        }

        mServiceHandler.releaseTicket(fileStreamId);

        return bundle;
    }

    /**
     * Check the application is allowed to write or not.
     *
     * @param filepath The full filepath to check
     * @return Bundle with the error code and message.
     */
    public Bundle canWrite(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return setBundleResult(RESULT_CODE_ERROR, "FileCtrl, canWrite failed: path be empty.");
        }

        // The filepath startwith /Android/data or /Android/obb is not allowed for this operation
        if (filepath.startsWith("/Android/data") || filepath.startsWith("/sdcard/Android/data") || filepath.startsWith("/Android/obb") || filepath.startsWith("/sdcard/Android/obb")) {
            // The guard above uses the same literal, case-sensitive prefixes as openFile.
            return setBundleResult(RESULT_CODE_ERROR, "FileCtrl, canWrite failed: /Android/data or /Android/obb is not allowed for this operation.");
        }

        Bundle bundle = new Bundle();

        File file = new File(filepath);
        try {
            // A false local answer still asks the service, which may hold permissions this app
            // lacks.
            if (file.canWrite()) {
                bundle = setBundleResult(RESULT_CODE_SUCCESS, "");
                return bundle;
            }
        } catch (Exception e) {
            ;
        }

        // Fall back to the API service.
        tryToBindService();

        if (mAidl == null) {
            return setBundleResult(RESULT_CODE_ERROR, "FileManagerAidl is null in canWrite");
        }

        long fileStreamId = mServiceHandler.getImmortalTicket();

        try {
            // Answers through the service, whose access can differ from this app's.
            if (mAidl.canWrite(filepath))
                bundle = setBundleResult(RESULT_CODE_SUCCESS, "");
            else
                bundle = setBundleResult(RESULT_CODE_ERROR, "The application is not allowed to write the file.");
        } catch (RemoteException e) {
            e.printStackTrace();
            bundle = setBundleResult(RESULT_CODE_ERROR, e.getMessage());
        }

        mServiceHandler.releaseTicket(fileStreamId);

        return bundle;
    }

    /**
     * Check the application is allowed to read or not.
     *
     * @param filepath The full filepath to check
     * @return Bundle with the error code and message.
     */
    public Bundle canRead(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return setBundleResult(RESULT_CODE_ERROR, "FileCtrl, canRead failed: path be empty.");
        }

        // The filepath startwith /Android/data or /Android/obb is not allowed for this operation
        if (filepath.startsWith("/Android/data") || filepath.startsWith("/sdcard/Android/data") || filepath.startsWith("/Android/obb") || filepath.startsWith("/sdcard/Android/obb")) {
            // The guard above applies the same literal prefixes as canWrite.
            return setBundleResult(RESULT_CODE_ERROR, "FileCtrl, canRead failed: /Android/data or /Android/obb is not allowed for this operation.");
        }

        Bundle bundle = new Bundle();

        File file = new File(filepath);
        try {
            // A false local answer for a readable but privately stored file still goes to the
            // service.
            if (file.canRead()) {
                bundle = setBundleResult(RESULT_CODE_SUCCESS, "");
                return bundle;
            }
        } catch (Exception e) {
            ;
        }

        // Fall back to the API service.
        tryToBindService();

        if (mAidl == null) {
            return setBundleResult(RESULT_CODE_ERROR, "FileManagerAidl is null in canRead");
        }

        long fileStreamId = mServiceHandler.getImmortalTicket();

        try {
            // The service's own read check decides the result when the local check failed.
            if (mAidl.canRead(filepath))
                bundle = setBundleResult(RESULT_CODE_SUCCESS, "");
            else
                bundle = setBundleResult(RESULT_CODE_ERROR, "The application is not allowed to read the file.");
        } catch (RemoteException e) {
            e.printStackTrace();
            bundle = setBundleResult(RESULT_CODE_ERROR, e.getMessage());
        }

        mServiceHandler.releaseTicket(fileStreamId);

        return bundle;
    }

    /**
     * Returns the service's Bundle with a success code added but no message key; only a
     * RemoteException becomes an error Bundle.
     */
    public Bundle getExternalStorageInfo() {
        tryToBindService();

        if (mAidl == null)
            return setBundleResult(RESULT_CODE_ERROR, "FileManagerAidl is null in getExternalStorageInfo");

        Bundle ret = new Bundle();
        long fileStreamId = mServiceHandler.getImmortalTicket();
        try {
            // The keys in the returned Bundle are whatever the service puts there; only
            // BUNDLE_ERROR_CODE is added on this side.
            ret = mAidl.getExternalStorageInfo();
            ret.putInt(BUNDLE_ERROR_CODE, RESULT_CODE_SUCCESS);
        } catch (RemoteException e) {
            e.printStackTrace();
            ret.putInt(BUNDLE_ERROR_CODE, RESULT_CODE_ERROR);
            ret = setBundleResult(RESULT_CODE_ERROR, e.getMessage());
        }

        mServiceHandler.releaseTicket(fileStreamId);

        return ret;
    }

    /**
     * Sends a normalized path to the service and reports its answer under "REAL_PATH" only when
     * that answer differs from what was sent.
     */
    public Bundle pathConverter(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return setBundleResult(RESULT_CODE_ERROR, "FileCtrl, pathConverter failed: path be empty.");
        }

        tryToBindService();

        if (mAidl == null)
            return setBundleResult(RESULT_CODE_ERROR, "FileManagerAidl is null in pathConverter");

        Bundle ret = new Bundle();
        long fileStreamId = mServiceHandler.getImmortalTicket();
        try {
            // getAbsolutePath turns "usb/", "sd/" and "flash/" prefixes into virtual device paths
            // and gives bare absolute paths a storage prefix.
            String virtual_filepath = getAbsolutePath(filepath);
            // Paths under /sdcard, /storage or /mnt (in any case) skip that mapping and go to the
            // service exactly as given.
            if (filepath.toLowerCase().startsWith("/sdcard") || filepath.toLowerCase().startsWith("/storage") || filepath.toLowerCase().startsWith("/mnt"))
                virtual_filepath = filepath;
            // Any path not starting with "/" counts as a virtual device path too, so "docs/a.txt"
            // is treated like "USB/a.txt".
            boolean has_virtual_device = virtual_filepath.startsWith("FLASH/") || virtual_filepath.startsWith("USB/") || virtual_filepath.startsWith("SD/") || !virtual_filepath.startsWith("/");
            // For "usb/m/a.mp3" the service receives "USB/m/a.mp3". For "/Music/a.mp3" on API 29
            // and up it receives "/sdcard/Music/a.mp3".
            String real_filepath = mAidl.pathConverter(virtual_filepath);
            // A result unchanged from the caller's path (ignoring case), or from the mapped virtual
            // device path, is reported as NOT_EXIST for virtual device paths and as "No Changed"
            // for everything else.
            if (!filepath.toLowerCase().equals(real_filepath.toLowerCase())
                    && !(has_virtual_device && virtual_filepath.equals(real_filepath))) {
                // The success Bundle holds only REAL_PATH and the code, with no message key.
                ret.putString("REAL_PATH", real_filepath);
                ret.putInt(BUNDLE_ERROR_CODE, RESULT_CODE_SUCCESS);
            } else {
                // If the service returns "USB/m/a.mp3" unchanged for a virtual path the result is
                // NOT_EXIST; the same unchanged answer for a plain absolute path gives "No
                // Changed".
                if(has_virtual_device)
                    ret = setBundleResult(RESULT_CODE_ERROR, "NOT_EXIST");
                else
                    ret = setBundleResult(RESULT_CODE_ERROR, "No Changed");
            }

        } catch (Exception e) {
            e.printStackTrace();
            ret.putInt(BUNDLE_ERROR_CODE, RESULT_CODE_ERROR);
            ret = setBundleResult(RESULT_CODE_ERROR, e.getMessage());
        }
        mServiceHandler.releaseTicket(fileStreamId);

        return ret;
    }

    /**
     * Maps a caller path to the form pathConverter sends to the service; null input returns null.
     */
    private String getAbsolutePath(String relativePath) {
        String absolutePath = null;
        String lower_relativePath = relativePath;

        if (relativePath == null)
            return absolutePath;
        // Only the copy used for prefix matching is lowercased; the substrings below come from the
        // original string.
        lower_relativePath = lower_relativePath.toLowerCase();

        // Prefixes match case-insensitively, but the rest keeps the caller's casing. For example,
        // "usb/x".substring(3) gives "/x", so the result is "USB/x". Likewise "sd/x" gives "SD/x",
        // and "flash/x" and "flashstorage/x" both give "FLASH/x".
        if (lower_relativePath.startsWith("usb/"))
            absolutePath = USB_PATH + relativePath.substring(3);
        else if (lower_relativePath.startsWith("sd/"))
            absolutePath = SDCARD_PATH + relativePath.substring(2);
        else if (lower_relativePath.startsWith("/") && !(lower_relativePath.startsWith("/sdcard") || lower_relativePath.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath().toLowerCase()))) {
            // Reached for absolute paths outside /sdcard and the external storage directory. On
            // API 29 and up, "/Download/f" becomes "/sdcard/Download/f"; below 29 it gets the
            // Environment external storage path in front instead.
            if(ANDROID_Q) {
                absolutePath = INTERNAL_STORAGE + relativePath;
            } else {
                // Below API 29 the prefix is whatever path Environment reports for external
                // storage.
                absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath() + relativePath;
            }
        }
        else if (lower_relativePath.startsWith("flash/") || lower_relativePath.startsWith("flashstorage/"))
            absolutePath = FLASH_STORAGE + relativePath.substring(relativePath.indexOf('/'));
        else
            absolutePath = relativePath;

        // Paths matching no branch, such as "/sdcard/x" or "docs/x", come back unchanged.
        return absolutePath;
    }

    /**
     * Create the parent folders of filepath, it will separate every folder by "/".
     *
     * @param filepath The path whose parent folders are created
     * @throws SecurityException if a security manager exists and its checkWrite method denies write access to the file.
     */
    private void createFolders(String filepath) {
        // Drops the last path segment, so a file path yields its parent folder. A path with no '/'
        // makes lastIndexOf return -1 and substring throw.
        String folderpath = filepath.substring(0, filepath.lastIndexOf('/'));
        // A leading '/' gives an empty first element, so the first prefix built is "/". For
        // "/a/b/c.txt" the folder "/a/b" splits into "", "a" and "b".
        String[] directories = folderpath.split("/");
        StringBuilder sb = new StringBuilder();

        // Builds prefixes in order, "/", "/a/", "/a/b/", so each parent exists before mkdir
        // creates the child; a single-level mkdir is therefore enough.
        for (String dir : directories) {
            File subFile = null;

            sb.append(dir).append("/");

            subFile = new File(sb.toString());

            if (!subFile.exists()) {
                // The mkdir result is not checked, so a folder that cannot be created shows up
                // only later, when the file open fails.
                subFile.mkdir();
            } else {
                // Logs the full file path, not the prefix, once for each folder that already
                // exists.
                Log.w(TAG, String.format("createFolders: File %s is existed", filepath));
            }
        }
    }

    /**
     * Write data from read stream to write stream.
     * @param inputStream Read stream
     * @param outputStream  Write stream
     * @return boolean, "true" is successful or "false" is failed.
     * @throws IOException If flushing the write stream fails
     */
    private boolean pipe(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Copies by polling: the caller blocks for the full three rounds of sleep even when all
        // data arrived at once.
        boolean error;
        try {
            byte[] buffer = new byte[1024];
            int sleepCount = 0;

            // Each round drains what available() reports and then sleeps 200 ms. Bytes that arrive
            // during the third sleep are not copied, because the loop ends right after it.
            while (true) {

                /*
                 * Copy whatever data is available, then wait 200ms; stop after waiting 3 times.
                 * */
                while (inputStream.available() > 0) {
                    int len = inputStream.read(buffer, 0, 1024);
                    outputStream.write(buffer, 0, len);
                }
                // The sleeps give a writer thread on the other side of a pipe time to push more
                // bytes between drains.
                Thread.sleep(200);
                sleepCount++;
                if (sleepCount >= 3)  //Wait for up to 600ms in total, then move on to do other things.
                    break;
            }


            // Reached only when every read, write and sleep in the loop finished without throwing.
            error = false;
        } catch (Exception e) {
            // Any IOException or InterruptedException from the loop makes the method return false;
            // the streams are still closed in the finally block.
            e.printStackTrace();
            error = true;
        } finally {
            // Runs before the closes, so buffered bytes reach the output first. If flush throws,
            // the IOException leaves the method and the closes below are skipped.
            outputStream.flush();


            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }


        }
        // True only when the copy loop finished without an exception.
        return !error;

    }
}
