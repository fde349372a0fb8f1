/*
 * Tests SecurityCtrl's ADB switch against SecurityService and its lock screen type changes against
 * DmiService. setUp sets the lock screen to Swipe with an empty parameter before building the
 * controller, so each test starts from the same known type. assertType reads the type back after
 * each change.
 */
package com.drametix.api.security;

import static com.drametix.api.Results.assertOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import devicestandin.DeviceStandIns;
import devicestandin.DmiService;
import devicestandin.SecurityService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class SecurityCtrlTest {
    private SecurityCtrl ctrl;
    private DmiService dmi;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install(app);
        dmi = DeviceStandIns.get(DmiService.class);
        dmi.lockscreenType = "Swipe";
        dmi.lockscreenParam = "";
        ctrl = new SecurityCtrl(app);
    }

    private void assertType(String type) {
        Bundle result = ctrl.LockscreenGetType();
        assertOk(result);
        assertEquals(type, result.getString("Type"));
    }

    @Test
    public void adbDebuggingIsSwitchedOnTheDevice() {
        SecurityService device = DeviceStandIns.get(SecurityService.class);
        assertOk(ctrl.setAdbDebugging(true));
        assertTrue(device.adbDebugging);
        assertOk(ctrl.setAdbDebugging(false));
        assertFalse(device.adbDebugging);
    }

    @Test
    public void lockScreenTypeIsReadAndSetThroughEachType() {
        assertType("Swipe");
        // Each change passes the new type and credential, followed by the current type and
        // credential. Each step uses the credential that the step before it set.
        assertOk(ctrl.LockscreenSetType("PIN", "1234", "Swipe", ""));
        assertType("PIN");
        assertOk(ctrl.LockscreenSetType("Password", "secret", "PIN", "1234"));
        assertType("Password");
        assertOk(ctrl.LockscreenSetType("None", "", "Password", "secret"));
        assertType("None");
    }

    @Test
    public void lockScreenChangeNeedsKnownTypesAndTheCurrentCredential() {
        // Pattern is not among the accepted new types, so it is refused with the message checked
        // below.
        Bundle unknown = ctrl.LockscreenSetType("Pattern", "", "Swipe", "");
        assertEquals(1, unknown.getInt("errorCode"));
        assertEquals("SecurityCtrl LockscreenSetType newType is not supported.", unknown.getString("errorMsg"));
        assertOk(ctrl.LockscreenSetType("PIN", "1234", "Swipe", ""));
        // The wrong current PIN 0000 makes the change fail, so the type stays PIN.
        assertEquals(1, ctrl.LockscreenSetType("None", "", "PIN", "0000").getInt("errorCode"));
        assertType("PIN");
    }
}
