package com.drametix.api.uapps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** What the vendor app tests share: the device storage they use, and result checks. */
final class Uapps {
    /** A folder of the device's internal storage for the tests' files. */
    static final String DIR = "/sdcard/uapps-test";

    private Uapps() {
    }

    /** Makes an empty test folder on the device's storage. */
    static void cleanDir() throws IOException {
        File dir = new File(DIR);
        if (dir.exists()) {
            Files.walk(dir.toPath()).sorted((a, b) -> b.compareTo(a)).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
        dir.mkdirs();
    }

    static void write(String path, String text) throws IOException {
        new File(path).getParentFile().mkdirs();
        Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    static void assertOk(Bundle result) {
        assertEquals(result.getString("errorMsg"), 0, result.getInt("errorCode"));
    }

    static void assertFails(String message, Bundle result) {
        assertEquals(1, result.getInt("errorCode"));
        assertEquals(message, result.getString("errorMsg"));
    }

    /** Waits until the main looper has handled what was sent to the apps. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
