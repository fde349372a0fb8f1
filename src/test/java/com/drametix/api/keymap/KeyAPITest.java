/*
 * Tests KeyAPI's launches of the com.android.settings import, export and reset activities. Forms
 * that take a Context start the activity with FLAG_ACTIVITY_NEW_TASK, as Android requires outside
 * an activity. Forms that take an Activity and a request code start it for a result without that
 * flag. A folder rides in the "filepath" extra only when one is given and not empty. Exporting to
 * a folder also leaves keys_config.txt there once the main looper has run.
 */
package com.drametix.api.keymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import devicestandin.DeviceStandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class KeyAPITest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install(app);
    }

    /**
     * Checks the component and the NEW_TASK flag, and that the filepath extra is present exactly
     * when filepath is non-null.
     */
    private static void assertStarts(String activity, String filepath, boolean newTask, Intent intent) {
        assertEquals(new ComponentName("com.android.settings", activity), intent.getComponent());
        assertEquals(filepath, intent.getStringExtra("filepath"));
        // getStringExtra alone gives null both for an absent extra and for one holding null;
        // hasExtra tells them apart.
        assertEquals(filepath != null, intent.hasExtra("filepath"));
        assertEquals(newTask, (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void contextFormsStartTheSettingsActivitiesInANewTask() throws Exception {
        // A real temporary folder lets the exported file be checked.
        String folder = Files.createTempDirectory("keyapi").toString();
        KeyAPI.exportSettings(app, folder);
        assertStarts(KeyAPI.CLS_NAME_EXPORT, folder, true, shadowOf(app).getNextStartedActivity());
        // Runs pending main-thread work so keys_config.txt is written before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(folder, "keys_config.txt").exists());
        KeyAPI.importSettings(app, folder);
        assertStarts(KeyAPI.CLS_NAME_IMPORT, folder, true, shadowOf(app).getNextStartedActivity());
        // An empty folder sends no filepath extra at all.
        KeyAPI.importSettings(app, "");
        assertStarts(KeyAPI.CLS_NAME_IMPORT, null, true, shadowOf(app).getNextStartedActivity());
        KeyAPI.exportSettings(app);
        assertStarts(KeyAPI.CLS_NAME_EXPORT, null, true, shadowOf(app).getNextStartedActivity());
        KeyAPI.resetSettings(app);
        assertStarts(KeyAPI.CLS_NAME_RESET, null, true, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void activityFormsStartForAResult() {
        // In this looper mode the test runs off the main thread, and Robolectric builds activities
        // on the main thread.
        Activity act = DeviceStandIns.onMainThread(() -> Robolectric.buildActivity(Activity.class).setup().get());
        ShadowActivity shadow = shadowOf(act);
        KeyAPI.importSettings(act, "/sdcard/keys", 7);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // The request code passed in comes back with the started intent.
        assertEquals(7, started.requestCode);
        assertStarts(KeyAPI.CLS_NAME_IMPORT, "/sdcard/keys", false, started.intent);
        KeyAPI.exportSettings(act, 8);
        started = shadow.getNextStartedActivityForResult();
        assertEquals(8, started.requestCode);
        assertStarts(KeyAPI.CLS_NAME_EXPORT, null, false, started.intent);
        KeyAPI.resetSettings(act, 9);
        started = shadow.getNextStartedActivityForResult();
        assertEquals(9, started.requestCode);
        assertStarts(KeyAPI.CLS_NAME_RESET, null, false, started.intent);
        assertFalse(started.intent.hasExtra("filepath"));
    }
}
