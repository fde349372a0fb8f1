/*
 * Exercises DisplayCtrl's setters and getters against the fields of the DisplayService object.
 * Most tests set a value and read it back through a getter or directly from the field. Many then
 * try an out-of-range value with assertRefused and check that the field still holds the earlier
 * value, which shows the range check happens in the controller. The lowest backlight level depends
 * on the device model, which the test changes through ShadowBuild. Screen size comes from the
 * system display metrics.
 */
package com.drametix.api.display;

import static com.drametix.api.Results.assertOk;
import static com.drametix.api.Results.assertRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.os.Bundle;

import devicestandin.DeviceStandIns;
import devicestandin.DisplayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class DisplayCtrlTest {
    private DisplayCtrl ctrl;
    private DisplayService device;

    @Before
    public void setUp() {
        DeviceStandIns.install(RuntimeEnvironment.getApplication());
        device = DeviceStandIns.get(DisplayService.class);
        ctrl = new DisplayCtrl(RuntimeEnvironment.getApplication());
    }

    @Test
    public void displayTimeout() {
        // The timeout is passed in as a string and comes back as the same string.
        assertOk(ctrl.SetDisplayTimeout("300000"));
        assertEquals("300000", assertOk(ctrl.GetDisplayTimeout()).getString("DisplayTimeout"));
    }

    @Test
    public void stayAwake() {
        assertOk(ctrl.SetStayAwake(1));
        assertEquals(1, assertOk(ctrl.GetStayAwake()).getInt("StayAwake"));
        // 1 is accepted and 2 is refused, and the field keeps the 1.
        assertRefused(ctrl.SetStayAwake(2), "input is out of range");
        assertEquals(1, device.stayAwake);
    }

    @Test
    public void screenOrientation() {
        assertOk(ctrl.SetScreenOrientation(DisplayCtrl.SCREEN_ROTATION_LANDSCAPE));
        assertEquals(DisplayCtrl.SCREEN_ROTATION_LANDSCAPE, assertOk(ctrl.getScreenOrientation()).getInt("ScreenOrientation"));
        // 6 and -1 are both refused, and the landscape value set before them remains on the
        // device.
        assertRefused(ctrl.SetScreenOrientation(6), "orientation is out of range");
        assertRefused(ctrl.SetScreenOrientation(-1), "orientation is out of range");
        assertEquals(DisplayCtrl.SCREEN_ROTATION_LANDSCAPE, device.screenOrientation);
    }

    @Test
    public void autoRotation() {
        assertOk(ctrl.SetAutoRotation(false));
        assertFalse(device.autoRotation);
    }

    @Test
    public void fontSize() {
        assertOk(ctrl.SetFontSize("1.3"));
        assertEquals("1.3", assertOk(ctrl.GetFontSize()).getString("FontSize"));
        assertRefused(ctrl.SetFontSize(""), "data cannot be empty");
    }

    @Test
    public void backlightLevelAndAutoBrightness() {
        assertOk(ctrl.SetScreenBacklightLevel(200));
        assertEquals(200, assertOk(ctrl.GetScreenBacklightLevel()).getInt("ScreenBacklightLevel"));
        assertOk(ctrl.SetAutoBrightness(1));
        assertEquals(1, device.autoBrightness);
        // 200 is accepted above, while 256 is refused.
        assertRefused(ctrl.SetScreenBacklightLevel(256), "value is out of range");
        assertRefused(ctrl.SetAutoBrightness(2), "mode is out of range");
        // Both fields still hold the values from the accepted calls, so neither refusal reached
        // the device.
        assertEquals(200, device.backlightLevel);
        assertEquals(1, device.autoBrightness);
    }

    @Test
    public void lowestBacklightLevelIsZeroButOneOnThePa768() {
        // With the default model, 0 is a valid backlight level.
        assertOk(ctrl.SetScreenBacklightLevel(0));
        // ShadowBuild.setModel changes Build.MODEL for this test. After the change the same 0 is
        // refused and 1 becomes the lowest level accepted.
        ShadowBuild.setModel("PA768");
        assertRefused(ctrl.SetScreenBacklightLevel(0), "PA768 min val is 1");
        assertOk(ctrl.SetScreenBacklightLevel(1));
        assertEquals(1, device.backlightLevel);
    }

    @Test
    public void screenLockOffAndLockScreenNotification() {
        assertOk(ctrl.DisableScreenLock());
        assertTrue(device.screenLockDisabled);
        assertOk(ctrl.ShowLockScreenNotification(false));
        assertFalse(device.lockScreenNotification);
    }

    @Test
    public void batteryPercentage() {
        assertOk(ctrl.setDisplayBatteryPercentage(true));
        assertTrue(device.batteryPercentage);
    }

    @Test
    public void gloveMode() {
        assertOk(ctrl.setGloveMode(true));
        assertTrue(assertOk(ctrl.getGloveMode()).getBoolean(DisplayCtrl.BUNDLE_GLOVE_MODE));
        assertOk(ctrl.setGloveMode(false));
        // This getter call is not wrapped in assertOk, so only the returned flag is checked.
        assertFalse(ctrl.getGloveMode().getBoolean(DisplayCtrl.BUNDLE_GLOVE_MODE));
    }

    @Test
    public void screenPixels() {
        Bundle result = assertOk(ctrl.getScreenPixels());
        assertEquals(Resources.getSystem().getDisplayMetrics().widthPixels, result.getInt("Width"));
        assertEquals(Resources.getSystem().getDisplayMetrics().heightPixels, result.getInt("Height"));
        // If width and height were both 0, the equality checks above would pass trivially. This
        // positive check rules that out.
        assertTrue(result.getInt("Width") > 0);
    }
}
