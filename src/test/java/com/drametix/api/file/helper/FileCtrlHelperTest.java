/*
 * Checks FileCtrlHelper's byte-level file operations in a TemporaryFolder, and FileHelper's static
 * path checks, which take a FileCtrl. One test writes, appends, reads, checks existence and
 * deletes a single file. Another writes through getOutputStream, calls closeFileStream, and reads
 * the file back with getInputStream from the same helper. The last test lists file and folder
 * paths that the validators accept or refuse, and shows how getFullFilePath joins a folder and a
 * name.
 */
package com.drametix.api.file.helper;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.drametix.api.file.FileCtrl;

import devicestandin.DeviceStandIns;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.FileInputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class FileCtrlHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private String dir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install(app);
        dir = tmp.getRoot().getPath();
    }

    /**
     * A null byte array stays null, so a missing file can be checked with assertNull.
     */
    private static String text(byte[] data) {
        return data == null ? null : new String(data, UTF_8);
    }

    @Test
    public void writeAppendReadExistsAndDelete() {
        FileCtrlHelper helper = new FileCtrlHelper(app);
        String path = dir + "/a.txt";
        // The first write has no append flag and starts the file. The two appends then give
        // "abcdef".
        assertTrue(helper.writeFile(path, "ab".getBytes(UTF_8)));
        assertTrue(helper.writeFile(path, "cd".getBytes(UTF_8), true));
        assertTrue(helper.writeFile(path, "ef".getBytes(UTF_8), true));
        // A folder can be written neither directly nor through a service stream.
        assertFalse(helper.writeFile(dir, "gh".getBytes(UTF_8)));
        assertEquals("abcdef", text(helper.readFile(path)));
        assertTrue(helper.exists(path));
        assertTrue(helper.delete(path));
        assertFalse(helper.exists(path));
        // Deleting a file that is already gone returns false, and reading it returns null.
        assertFalse(helper.delete(path));
        assertNull(helper.readFile(path));
    }

    @Test
    public void streamsWriteThenRead() throws Exception {
        String path = dir + "/s.txt";
        FileCtrlHelper writer = new FileCtrlHelper(app);
        // The try block closes the output stream before closeFileStream is called on the same
        // helper.
        try (OutputStream out = writer.getOutputStream(path, false)) {
            out.write("stream".getBytes(UTF_8));
        }
        writer.closeFileStream();
        // The cast is needed because the FileChannel is used to move back to the start.
        try (FileInputStream in = (FileInputStream) writer.getInputStream(path)) {
            // Robolectric opens MODE_APPEND at the end of the file; a device reads from the start.
            in.getChannel().position(0);
            assertEquals("stream", text(in.readAllBytes()));
        }
        // A path ending in a slash names a folder, so getInputStream returns null.
        assertNull(new FileCtrlHelper(app).getInputStream(dir + "/"));
    }

    @Test
    public void pathAndFolderValidation() throws Exception {
        FileCtrl ctrl = FileCtrl.getInstance(app);
        String file = tmp.newFile("f.txt").getPath();
        assertTrue(FileHelper.isValidFilepath(ctrl, file, true));
        // A file in a folder that does not exist yet is accepted when the third argument is true.
        assertTrue(FileHelper.isValidFilepath(ctrl, dir + "/new/g.txt", true));
        assertTrue(FileHelper.isValidFolderPath(ctrl, dir, false));
        // A folder path with a trailing slash that does not exist yet is accepted when the third
        // argument is true.
        assertTrue(FileHelper.isValidFolderPath(ctrl, dir + "/new/", true));
        // A folder passed as a file path is refused, and so is a file passed as a folder path.
        assertFalse(FileHelper.isValidFilepath(ctrl, dir, true));
        assertFalse(FileHelper.isValidFolderPath(ctrl, file, true));
        // A file directly at the root ("/g.txt") and a relative name ("g.txt") are both refused.
        assertFalse(FileHelper.isValidFilepath(ctrl, "/g.txt", true));
        assertFalse(FileHelper.isValidFilepath(ctrl, "g.txt", true));
        assertEquals(dir + "/g.txt", FileHelper.getFullFilePath(dir, "g.txt"));
        // The folder and the name are joined with a single slash, whether or not the folder
        // already ends with one.
        assertEquals(dir + "/g.txt", FileHelper.getFullFilePath(dir + "/", "g.txt"));
    }
}
