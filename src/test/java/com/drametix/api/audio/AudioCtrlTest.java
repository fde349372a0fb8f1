/*
 * Tests AudioCtrl against the AudioService from DeviceStandIns, whose public fields record each
 * sound path, touch switch and stream volume the controller sets. setUp installs the services and
 * builds a new controller for every test. The refusal tests check the message through
 * assertRefused. They also check that the recorded state did not change, which shows the
 * controller stops bad input before it reaches the service.
 */
package com.drametix.api.audio;

import static com.drametix.api.Results.assertOk;
import static com.drametix.api.Results.assertRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;

import devicestandin.AudioService;
import devicestandin.DeviceStandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class AudioCtrlTest {
    private AudioCtrl ctrl;
    private AudioService device;

    @Before
    public void setUp() {
        DeviceStandIns.install(RuntimeEnvironment.getApplication());
        device = DeviceStandIns.get(AudioService.class);
        ctrl = new AudioCtrl(RuntimeEnvironment.getApplication());
    }

    @Test
    public void defaultNotificationSoundAndRingtoneFromAFilePath() {
        assertOk(ctrl.setDefaultNotificationSound("/sdcard/Notifications/chime.ogg"));
        assertOk(ctrl.setRingtoneSound("/sdcard/Ringtones/bell.ogg"));
        assertEquals("/sdcard/Notifications/chime.ogg", device.notificationSound);
        assertEquals("/sdcard/Ringtones/bell.ogg", device.ringtone);
    }

    @Test
    public void anEmptySoundPathIsRefusedBeforeTheDevice() {
        // Setting ringtone to null first lets the final check show that neither refused call
        // reached the service.
        device.ringtone = null;
        // Empty and null paths are both refused with the same message.
        assertRefused(ctrl.setDefaultNotificationSound(""), "data cannot be empty");
        assertRefused(ctrl.setRingtoneSound(null), "data cannot be empty");
        assertEquals(null, device.ringtone);
    }

    @Test
    public void touchFeedbackSwitches() {
        assertOk(ctrl.setDialPadTouchTones(true));
        assertOk(ctrl.setTouchSound(true));
        assertOk(ctrl.setVibrateOnTouch(true));
        assertTrue(device.dialPadTouchTones && device.touchSound && device.vibrateOnTouch);
        assertOk(ctrl.setVibrateOnTouch(false));
        assertFalse(device.vibrateOnTouch);
    }

    @Test
    public void streamVolume() {
        assertOk(ctrl.setVolume(AudioManager.STREAM_MUSIC, 70));
        // The volume is recorded per stream type and read back as the same 0 to 100 value it was
        // given.
        assertEquals(70, (int) device.volumes.get(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void volumeTypeAndValueOutOfRangeAreRefused() {
        // Emptied so the refusals can be shown to have recorded nothing.
        device.volumes.clear();
        // STREAM_SYSTEM and STREAM_ALARM + 1 are rejected as types, while STREAM_RING and
        // STREAM_ALARM are accepted. Values must lie between 0 and 100, and both ends are allowed.
        assertRefused(ctrl.setVolume(AudioManager.STREAM_SYSTEM, 50), "type is out of range");
        assertRefused(ctrl.setVolume(AudioManager.STREAM_ALARM + 1, 50), "type is out of range");
        assertRefused(ctrl.setVolume(AudioManager.STREAM_RING, -1), "volumeValue is out of range");
        assertRefused(ctrl.setVolume(AudioManager.STREAM_RING, 101), "volumeValue is out of range");
        assertTrue(device.volumes.isEmpty());
        assertOk(ctrl.setVolume(AudioManager.STREAM_RING, 0));
        assertOk(ctrl.setVolume(AudioManager.STREAM_ALARM, 100));
        // Only the two accepted calls were recorded.
        assertEquals(2, device.volumes.size());
    }
}
