/*
 * Tests FotaCtrl.silentOSUpdate. It picks an updater activity by Build model, starts it with the
 * zip path and returns errorCode 0. It returns errorCode 1 for an empty path or when no activity
 * resolves. DeviceStandIns.install supplies the updater apps. After the start, the test idles the
 * main looper and reads the last request recorded by UpdaterApp as "package {auto=true,
 * specificPath=...}".
 */
package com.drametix.api.fota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import devicestandin.DeviceStandIns;
import devicestandin.UpdaterApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class FotaCtrlTest {
    private static final String ZIP = "/sdcard/update.zip";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install(app);
    }

    /**
     * Checks one model. The expected package is the activity name up to its last dot, so
     * com.innocomm.genericupdate.UpdateActivity gives com.innocomm.genericupdate.
     */
    private void assertUpdater(String model, String activity) {
        ShadowBuild.setModel(model);
        Bundle result = new FotaCtrl(app).silentOSUpdate(ZIP);
        // errorMsg is the assertion message, so a failure shows the controller's reason.
        assertEquals(result.getString("errorMsg"), 0, result.getInt("errorCode"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity, intent.getComponent().getClassName());
        assertEquals(activity.substring(0, activity.lastIndexOf('.')), intent.getComponent().getPackageName());
        // The activity is started from an application context, which Android requires to carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Runs pending main-thread work so the request is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> requests = UpdaterApp.INSTANCE.requests;
        // Only the last entry is checked, since earlier calls in the same test leave their own
        // entries.
        assertEquals(intent.getComponent().getPackageName() + " {auto=true, specificPath=" + ZIP + "}",
                requests.get(requests.size() - 1));
    }

    @Test
    public void silentOSUpdateStartsTheUpdaterOfTheModel() {
        assertUpdater("EA630", "com.drametix.genericupdate.UpdateActivity");
        assertUpdater("HG700", "com.drametix.mobolink.ficosupdate.UpdateActivity");
        // PA720 and TB128 map to the same updater.
        assertUpdater("PA720", "com.innocomm.genericupdate.UpdateActivity");
        assertUpdater("TB128", "com.innocomm.genericupdate.UpdateActivity");
    }

    @Test
    public void emptyPathAndMissingUpdaterAreErrors() {
        FotaCtrl ctrl = new FotaCtrl(app);
        // An empty path fails before any activity is started.
        assertEquals(1, ctrl.silentOSUpdate("").getInt("errorCode"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // With checkActivities on, the shadow throws ActivityNotFoundException for an intent
        // nothing resolves. silentOSUpdate then reports that exception in errorMsg with code 1.
        shadowOf(app).checkActivities(true);
        Bundle result = ctrl.silentOSUpdate(ZIP);
        assertEquals(1, result.getInt("errorCode"));
        assertTrue(result.getString("errorMsg").contains("ActivityNotFoundException"));
    }
}
