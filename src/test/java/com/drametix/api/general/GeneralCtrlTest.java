/*
 * Tests GeneralCtrl against the GeneralService object from DeviceStandIns. setLanguage and
 * setImeCurrentKeyboard write into its language and keyboard fields, which the tests read back,
 * and a refused call leaves those fields as they were. Results.assertOk and assertRefused check
 * the returned Bundle.
 */
package com.drametix.api.general;

import static com.drametix.api.Results.assertOk;
import static com.drametix.api.Results.assertRefused;
import static org.junit.Assert.assertEquals;

import android.os.Build;

import devicestandin.DeviceStandIns;
import devicestandin.GeneralService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class GeneralCtrlTest {
    private GeneralCtrl ctrl;
    private GeneralService device;

    @Before
    public void setUp() {
        DeviceStandIns.install(RuntimeEnvironment.getApplication());
        // This is the same instance the controller reaches, so its fields show what the controller
        // sent.
        device = DeviceStandIns.get(GeneralService.class);
        ctrl = new GeneralCtrl(RuntimeEnvironment.getApplication());
    }

    @Test
    public void language() {
        assertOk(ctrl.setLanguage("ja-JP"));
        assertEquals("ja-JP", device.language);
        // An empty tag is refused, and the earlier ja-JP is kept.
        assertRefused(ctrl.setLanguage(""), "language cannot be empty");
        assertEquals("ja-JP", device.language);
    }

    @Test
    public void aKeyboardPackageAloneIsExpandedThroughItsInputMethodService() {
        assertOk(ctrl.setImeCurrentKeyboard(GeneralService.KEYBOARD_PACKAGE));
        // A bare package becomes package/.LatinIME, the id of its input method service.
        assertEquals(GeneralService.KEYBOARD_PACKAGE + "/.LatinIME", device.keyboard);
    }

    @Test
    public void aFullInputMethodIdIsPassedAsIs() {
        assertOk(ctrl.setImeCurrentKeyboard("com.example.ime/.SoftKeyboard"));
        assertEquals("com.example.ime/.SoftKeyboard", device.keyboard);
    }

    @Test
    public void aPackageWithoutAnInputMethodIsRefused() {
        // Cleared first, so the check below proves nothing was written.
        device.keyboard = null;
        assertRefused(ctrl.setImeCurrentKeyboard("com.example.notes"), "cannot find input method service");
        assertEquals(null, device.keyboard);
    }

    @Test
    public void serialAndBuildNumber() {
        // assertOk returns the checked Bundle, so a value can be read from it in one step; the
        // build number equals Build.DISPLAY.
        assertEquals(GeneralService.SERIAL_NUMBER, assertOk(ctrl.getDeviceSerialNumber()).getString("SerialNumber"));
        assertEquals(Build.DISPLAY, assertOk(ctrl.getDeviceBuildNumber()).getString("BuildNumber"));
    }
}
