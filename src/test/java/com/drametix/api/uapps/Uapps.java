package com.drametix.api.uapps;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** What the vendor app tests share: the device storage they use. */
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

    /** Waits until the main looper has handled what was sent to the apps. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
