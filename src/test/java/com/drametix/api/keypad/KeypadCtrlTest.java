/*
 * Drives KeypadCtrl against the device services installed into the Robolectric application and
 * checks each setter by reading the value back through its paired getter. Each call returns a
 * Bundle, and ok checks its errorCode before any value is read.
 */
package com.drametix.api.keypad;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import devicestandin.DeviceStandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class KeypadCtrlTest {
    private KeypadCtrl ctrl;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install(app);
        ctrl = new KeypadCtrl(app);
    }

    /**
     * Fails with the reply's errorMsg as the message when errorCode is not 0, then hands the
     * Bundle back so a getter's value can be read in the same expression.
     */
    private static Bundle ok(Bundle result) {
        assertEquals(result.getString("errorMsg"), 0, result.getInt("errorCode"));
        return result;
    }

    @Test
    public void pressSoundAndVibration() {
        ok(ctrl.setSound(false));
        // The default of true passed to getBoolean means a missing Sound key fails the check
        // instead of quietly reading as false.
        assertEquals(false, ok(ctrl.getSound()).getBoolean("Sound", true));
        ok(ctrl.setVibration(false));
        assertEquals(false, ok(ctrl.getVibration()).getBoolean("Vibration", true));
    }

    @Test
    public void backlight() {
        ok(ctrl.setBacklight(false));
        assertEquals(false, ok(ctrl.getBacklight()).getBoolean("Backlight", true));
    }

    @Test
    public void keypadMode() {
        ok(ctrl.setMode(2));
        assertEquals(2, ok(ctrl.getMode()).getInt("Mode"));
    }

    @Test
    public void functionModeAndKey() {
        ok(ctrl.setFunctionMode(true));
        assertEquals(true, ok(ctrl.getFunctionMode()).getBoolean("FunctionMode"));
        ok(ctrl.setFunctionKey(true));
        assertEquals(true, ok(ctrl.getFunctionKey()).getBoolean("FunctionKey"));
    }

    @Test
    public void alphaModeAndKey() {
        ok(ctrl.setAlphaMode(true));
        assertEquals(true, ok(ctrl.getAlphaMode()).getBoolean("AlphaMode"));
        ok(ctrl.setAlphaKey(true));
        assertEquals(true, ok(ctrl.getAlphaKey()).getBoolean("AlphaKey"));
    }
}
