/*
 * Tests SafeModeLockCtrl, which reads the lock state from SafeModeLockService and changes it by
 * starting a lock activity in another package. setUp registers one home activity and one plain
 * launcher activity with the shadow package manager, so the controller can tell a launcher package
 * from any other app. It then clears the singleton before calling getInstance. Tests take each
 * started Intent from the application shadow, and they idle the main looper so that posted work
 * finishes before the state is read back.
 */
package com.drametix.api.safemodelock;

import static com.drametix.api.Results.assertOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import devicestandin.DeviceStandIns;
import devicestandin.SafeModeLockService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class SafeModeLockCtrlTest {
    /**
     * The package that owns the home activity, which the controller reports as the default
     * launcher.
     */
    private static final String LAUNCHER = "com.example.launcher";
    /**
     * A package with only a launcher-category activity and no home activity, which setSafeModeLock
     * refuses as not a launcher app.
     */
    private static final String NOTES = "com.example.notes";

    private Application app;
    private SafeModeLockService device;
    private SafeModeLockCtrl ctrl;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install(app);
        device = DeviceStandIns.get(SafeModeLockService.class);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        addActivity(pm, new ComponentName(LAUNCHER, LAUNCHER + ".Home"), Intent.CATEGORY_HOME);
        addActivity(pm, new ComponentName(NOTES, NOTES + ".Main"), Intent.CATEGORY_LAUNCHER);
        // The singleton and its binding keep the context they were first made with: drop the
        // previous test's.
        ReflectionHelpers.setStaticField(SafeModeLockCtrl.class, "mInstance", null);
        ReflectionHelpers.setStaticField(SafeModeLockCtrl.class, "mServiceHandler", null);
        ctrl = SafeModeLockCtrl.getInstance(app);
    }

    /**
     * Registers the activity with a MAIN filter carrying the given category plus DEFAULT. DEFAULT
     * is what lets queries that match only default activities, such as looking up the home
     * activity, find it.
     */
    private static void addActivity(ShadowPackageManager pm, ComponentName activity, String category) throws Exception {
        pm.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(activity, filter);
    }

    /**
     * Takes the next started Intent and checks that it targets the SafeModeLock activity of
     * com.drametix.dmservice with FLAG_ACTIVITY_NEW_TASK, which starting an activity from an
     * application context requires. It returns the Intent for the extras checks. Each call uses up
     * one started Intent, so the calls must match the starts in order.
     */
    private Intent startedLockActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("com.drametix.dmservice", "com.drametix.dmservice.safemodelock.SafeModeLock"),
                intent.getComponent());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return intent;
    }

    /** Whether the lock is on once the lock activity has run. */
    private boolean lockEnabled() {
        shadowOf(Looper.getMainLooper()).idle();
        return ctrl.isSafeModeLockEnabled().getBoolean("enable");
    }

    @Test
    public void queriesAnswerTheLockStateAndTheDefaultLauncher() {
        // The flag is set directly on the service object, which shows that the query reads the
        // service's state.
        device.enabled = true;
        Bundle state = ctrl.isSafeModeLockEnabled();
        assertOk(state);
        assertTrue(state.getBoolean("enable"));
        Bundle launcher = ctrl.getLauncherPackageName();
        assertOk(launcher);
        assertEquals(LAUNCHER, launcher.getString("launcher"));
    }

    @Test
    public void setSafeModeLockStartsTheLockActivityInBothForms() {
        assertOk(ctrl.setSafeModeLock(true, LAUNCHER));
        Intent on = startedLockActivity();
        assertTrue(on.getBooleanExtra("enable", false));
        assertEquals(LAUNCHER, on.getStringExtra("launcher"));
        // The two-argument form sends no password extra.
        assertFalse(on.hasExtra("password"));
        assertTrue(lockEnabled());

        assertOk(ctrl.setSafeModeLock(true, LAUNCHER, "1234"));
        assertEquals("1234", startedLockActivity().getStringExtra("password"));

        // Turning the lock off sends only the enable flag, with neither launcher nor password,
        // even though both were passed.
        assertOk(ctrl.setSafeModeLock(false, LAUNCHER, "1234"));
        Intent off = startedLockActivity();
        assertFalse(off.getBooleanExtra("enable", true));
        assertFalse(off.hasExtra("launcher") || off.hasExtra("password"));
        assertFalse(lockEnabled());
    }

    @Test
    public void onlyALauncherPackageIsAccepted() {
        Bundle notLauncher = ctrl.setSafeModeLock(true, NOTES);
        assertEquals(1, notLauncher.getInt("errorCode"));
        assertTrue(notLauncher.getString("errorMsg").contains("not a launcher app"));
        // An empty package name fails with the same code. The final check shows that neither
        // refused call started an activity.
        assertEquals(1, ctrl.setSafeModeLock(true, "", "1234").getInt("errorCode"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
