/*
 * Checks DebuggingCtrl's logcat capture against the DebuggingService captures map, which is keyed
 * by pid. Starting a capture returns a Pid in the result Bundle and records the file path under
 * that pid. Stopping by pid removes the entry, and stopping the same pid again returns the
 * device's own refusal unchanged. An empty path is refused before the device sees it.
 */
package com.drametix.api.debugging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import devicestandin.DebuggingService;
import devicestandin.DeviceStandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class DebuggingCtrlTest {
    private DebuggingCtrl ctrl;
    private DebuggingService device;

    @Before
    public void setUp() {
        DeviceStandIns.install(RuntimeEnvironment.getApplication());
        device = DeviceStandIns.get(DebuggingService.class);
        ctrl = new DebuggingCtrl(RuntimeEnvironment.getApplication());
    }

    @Test
    public void saveTheLogcatToAFileThenStopItByItsPid() {
        Bundle saved = ctrl.saveLogcatFile("/sdcard/logcat.txt", 30);
        // errorMsg is the assertion message, so a failed start reports why the controller refused.
        assertEquals(saved.getString("errorMsg"), 0, saved.getInt("errorCode"));
        int pid = saved.getInt("Pid");
        // The capture is stored under the pid the controller returned, which ties the returned Pid
        // to the device entry.
        assertEquals("/sdcard/logcat.txt", device.captures.get(pid));

        assertEquals(0, ctrl.stopSaveLogcat(pid).getInt("errorCode"));
        // The map held only this capture, so it is empty after the stop.
        assertTrue(device.captures.isEmpty());
        // The device's refusal of a pid it no longer runs reaches the caller.
        Bundle again = ctrl.stopSaveLogcat(pid);
        assertEquals(1, again.getInt("errorCode"));
        assertEquals("no logcat capture with pid " + pid, again.getString("errorMsg"));
    }

    @Test
    public void anEmptyPathIsRefusedBeforeTheDevice() {
        Bundle result = ctrl.saveLogcatFile("", 30);
        assertEquals(1, result.getInt("errorCode"));
        assertTrue(result.getString("errorMsg").contains("filePath cannot be empty"));
        // An empty map shows the refusal happened before any capture was started.
        assertTrue(device.captures.isEmpty());
    }
}
