/*
 * Calls each PowerCtrl operation against the PowerService object and checks the request it logged.
 * Each call shown appends a text form of its method and arguments to device.requests, so the last
 * entry names the call just made. setUp installs the services before each test, and then a new
 * PowerCtrl is built for each test.
 */
package com.drametix.api.power;

import static com.drametix.api.Results.assertOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import devicestandin.DeviceStandIns;
import devicestandin.PowerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class PowerCtrlTest {
    private Application app;
    private PowerService device;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install(app);
        device = DeviceStandIns.get(PowerService.class);
    }

    /**
     * Fails if no request has been logged yet, so call it only after a controller call.
     */
    private String lastRequest() {
        return device.requests.get(device.requests.size() - 1);
    }

    @Test
    public void warmBootRebootsTheDevice() {
        Bundle result = new PowerCtrl(app).WarmBoot();
        assertOk(result);
        assertTrue(result.getBoolean("Result"));
        assertEquals("RunReboot()", lastRequest());
    }

    @Test
    public void shutDownPassesTheConfirmFlag() {
        assertOk(new PowerCtrl(app).ShutDown(true));
        assertEquals("RunShutdown(true)", lastRequest());
    }

    @Test
    public void factoryResetWithAndWithoutESIMs() {
        PowerCtrl ctrl = new PowerCtrl(app);
        assertOk(ctrl.ColdBoot());
        assertEquals("RunFactoryReset()", lastRequest());
        assertOk(ctrl.ColdBootButKeepESIMs());
        assertEquals("RunFactoryResetButKeepESIMs()", lastRequest());
    }

    @Test
    public void wakeLockIsHeldUnderThePackageNameUntilReleased() {
        PowerCtrl ctrl = new PowerCtrl(app);
        assertOk(ctrl.acquireWakeLock(5000));
        // The wake lock is requested under the app's package name, with the timeout of 5000 passed
        // through unchanged. Releasing it empties the device's set of held locks.
        assertEquals("acquireWakeLock(" + app.getPackageName() + ", 5000)", lastRequest());
        assertTrue(device.wakeLocks.contains(app.getPackageName()));
        assertOk(ctrl.releaseWakeLock());
        assertTrue(device.wakeLocks.isEmpty());
    }

    @Test
    public void longPressPowerButtonBehaviour() {
        // The behavior code 2 reaches the device unchanged.
        assertOk(new PowerCtrl(app).changeLongPressPowerButtonBehavior(2));
        assertEquals("changeLongPressPowerButtonBehavior(2)", lastRequest());
    }
}
