/*
 * Exercises FileCtrl, obtained through getInstance, against real files in a JUnit TemporaryFolder
 * and against the FileManagerService object. The tests cover text and byte round trips, create,
 * copy, rename and delete, and append versus truncate on streams. They also cover a stream opened
 * by the service, which carries a FileStreamID ticket that can be closed only once. Further tests
 * cover path queries and their refusals, openFile handed to the service, and mapping short volume
 * paths to mounted volume paths. Failures are checked with Results.assertError against the
 * controller's message.
 */
package com.drametix.api.file;

import static com.drametix.api.Results.assertOk;
import static com.drametix.api.Results.assertError;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import devicestandin.DeviceStandIns;
import devicestandin.FileManagerService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class FileCtrlTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private FileManagerService device;
    private FileCtrl ctrl;
    private String dir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install(app);
        device = DeviceStandIns.get(FileManagerService.class);
        ctrl = FileCtrl.getInstance(app);
        // The root has no trailing slash, so the tests build paths by appending "/name".
        dir = tmp.getRoot().getPath();
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), UTF_8);
    }

    /**
     * Writes text to the ParcelFileDescriptor in the Bundle. AutoCloseOutputStream closes the
     * descriptor when the try block ends, so the bytes are in the file before the test reads it.
     */
    private static void write(Bundle stream, String text) throws IOException {
        ParcelFileDescriptor pfd = stream.getParcelable("ParcelFileDescriptor");
        try (OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(pfd)) {
            out.write(text.getBytes(UTF_8));
        }
    }

    @Test
    public void writtenBytesAndTextReadBackTheSame() {
        // The folder "new" does not exist yet, and the write still succeeds.
        String path = dir + "/new/a.txt";
        // Non-ASCII text checks that the UTF-8 encoding is the same on the write and on the read
        // back.
        assertOk(ctrl.writeUTF8ToFile(path, "grüße"));
        Bundle read = ctrl.readFromFile(path);
        assertOk(read);
        assertEquals("grüße", read.getString("UTF8Data"));
        assertArrayEquals("grüße".getBytes(UTF_8), read.getByteArray("Data"));

        // Bytes 0xfe and 0xff are not valid UTF-8, so only the raw Data and the Base64Data are
        // compared.
        byte[] data = {0, 1, (byte) 0xfe, (byte) 0xff};
        assertOk(ctrl.writeToFile(path, data));
        read = ctrl.readFromFile(path);
        assertArrayEquals(data, read.getByteArray("Data"));
        assertArrayEquals(data, Base64.decode(read.getString("Base64Data"), Base64.DEFAULT));
    }

    @Test
    public void createCopyRenameAndDelete() throws IOException {
        String a = dir + "/sub/a.txt";
        assertOk(ctrl.createFile(a));
        assertTrue(new File(a).isFile());
        // A second createFile on a file that already exists fails.
        assertError("createFile failed", ctrl.createFile(a));

        Files.write(new File(a).toPath(), "content".getBytes(UTF_8));
        String b = dir + "/copy/b.txt";
        // The copy also creates the missing folder "copy".
        assertOk(ctrl.copyFile(a, b));
        assertEquals("content", read(b));

        // renameTo takes only the new name, and the file stays in its folder.
        assertOk(ctrl.renameTo(b, "c.txt"));
        assertFalse(new File(b).exists());
        assertEquals("content", read(dir + "/copy/c.txt"));

        assertOk(ctrl.deleteFile(dir + "/copy/c.txt"));
        assertFalse(new File(dir + "/copy/c.txt").exists());
    }

    @Test
    public void operationsOnAMissingFileFailAtTheServiceToo() {
        String missing = dir + "/missing.txt";
        assertError("deleteFile failed", ctrl.deleteFile(missing));
        assertError("cannot rename file.", ctrl.renameTo(missing, "b.txt"));
        assertError("copyFile failed: fromPath is not existed.", ctrl.copyFile(missing, dir + "/b.txt"));
        // The failed copy leaves no destination file behind.
        assertFalse(new File(dir + "/b.txt").exists());
    }

    @Test
    public void streamsAppendOrTruncate() throws IOException {
        String path = dir + "/s.txt";
        // false truncates and true appends: "ab" then "cd" gives "abcd", and then "x" with false
        // leaves just "x".
        write(ctrl.createFileStream(path, false), "ab");
        write(ctrl.createFileStream(path, true), "cd");
        assertEquals("abcd", read(path));
        write(ctrl.createFileStream(path, false), "x");
        assertEquals("x", read(path));
    }

    @Test
    public void serviceStreamHoldsATicketUntilClosed() throws IOException {
        // The folder does not exist, so the local open fails and the service opens the file.
        String path = dir + "/no/such/folder/s.txt";
        Bundle stream = ctrl.createFileStream(path, false);
        assertOk(stream);
        long id = stream.getLong("FileStreamID");
        // A positive id shows the stream came from the service and not from a local open.
        assertTrue(id > 0);
        write(stream, "via service");
        assertEquals("via service", read(path));
        assertOk(ctrl.closeFileStream(id));
        // The ticket is released by the first close, so a second close with the same id fails.
        assertError("closeFileStream failed", ctrl.closeFileStream(id));
    }

    @Test
    public void queriesAnswerForAnExistingFolder() throws IOException {
        new File(dir, "f.txt").createNewFile();
        assertOk(ctrl.exists(dir));
        assertOk(ctrl.isDirectory(dir));
        assertOk(ctrl.canRead(dir));
        assertOk(ctrl.canWrite(dir));
        Bundle list = ctrl.list(dir);
        assertOk(list);
        // list returns bare names rather than full paths.
        assertEquals(Arrays.asList("f.txt"), Arrays.asList(list.getStringArray("List")));
    }

    @Test
    public void queriesRefuseMissingAndPrivatePaths() throws IOException {
        String missing = dir + "/missing";
        assertError(missing + " doesn't exist", ctrl.exists(missing));
        new File(dir, "f.txt").createNewFile();
        assertError(dir + "/f.txt isn't directory", ctrl.isDirectory(dir + "/f.txt"));
        // For a missing folder, list reports the null listing in its message.
        assertError(missing + " list = null", ctrl.list(missing));
        // The refusal applies to a path under /sdcard and also to a path that starts directly with
        // /Android/obb.
        assertError("FileCtrl, canRead failed: /Android/data or /Android/obb is not allowed for this operation.",
                ctrl.canRead("/sdcard/Android/data/x"));
        assertError("FileCtrl, canWrite failed: /Android/data or /Android/obb is not allowed for this operation.",
                ctrl.canWrite("/Android/obb/x"));
    }

    @Test
    public void fileOutsideTheProviderIsOpenedByTheService() throws IOException {
        // A file in the temporary folder is handed to the service, which records its path in
        // opened.
        File file = tmp.newFile("outside.txt");
        assertOk(ctrl.openFile(file.getPath()));
        assertTrue(device.opened.contains(file.getPath()));
        assertError("file not exist", ctrl.openFile(dir + "/missing.txt"));
    }

    @Test
    public void storageInfoAndPathMapping() {
        Bundle info = ctrl.getExternalStorageInfo();
        assertOk(info);
        assertEquals(device.volume("SD").getAbsolutePath(), info.getString("SD_PATH"));

        String usb = device.volume("USB").getAbsolutePath();
        // Mapping examples: "usb/data/a.txt" becomes the USB volume path plus "/data/a.txt".
        // "flashstorage/a.txt" becomes the FLASH volume path plus "/a.txt".
        assertEquals(usb + "/data/a.txt", ctrl.pathConverter("usb/data/a.txt").getString("REAL_PATH"));
        assertEquals(device.volume("FLASH").getAbsolutePath() + "/a.txt",
                ctrl.pathConverter("flashstorage/a.txt").getString("REAL_PATH"));
        // With or without a leading slash, "Download/a.txt" maps under /sdcard. A path already
        // under /sdcard gives the "No Changed" error.
        assertEquals("/sdcard/Download/a.txt", ctrl.pathConverter("/Download/a.txt").getString("REAL_PATH"));
        assertEquals("/sdcard/Download/a.txt", ctrl.pathConverter("Download/a.txt").getString("REAL_PATH"));
        assertError("No Changed", ctrl.pathConverter("/sdcard/a.txt"));

        // Once the USB and FLASH volumes are unmounted, paths that start with their prefixes give
        // NOT_EXIST.
        device.mounted.remove("USB");
        device.mounted.remove("FLASH");
        try {
            assertError("NOT_EXIST", ctrl.pathConverter("usb/a.txt"));
            assertError("NOT_EXIST", ctrl.pathConverter("flashstorage/a.txt"));
        } finally {
            device.mounted.add("USB");
            device.mounted.add("FLASH");
        }
    }
}
