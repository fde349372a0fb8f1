/*
 * Builds MemoryStorageCtrl after installing the device services and checks all eight size queries
 * in pairs. Each reply must have errorCode 0 and a positive size, and every available size must
 * not exceed its total.
 */
package com.drametix.api.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import devicestandin.DeviceStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class MemoryStorageCtrlTest {

    /**
     * Asserts success and a positive value under key, naming the key in the failure message, and
     * returns the size so the caller can compare it.
     */
    private static long size(Bundle result, String key) {
        assertEquals(result.getString("errorMsg"), 0, result.getInt("errorCode"));
        assertTrue(key, result.getLong(key) > 0);
        return result.getLong(key);
    }

    @Test
    public void eightSizeQueries() {
        // The directory is created before the controller is built, so the internal storage queries
        // have a path to measure.
        new File("/sdcard").mkdirs(); // the device's internal storage
        DeviceStandIns.install(RuntimeEnvironment.getApplication());
        MemoryStorageCtrl ctrl = new MemoryStorageCtrl(RuntimeEnvironment.getApplication());
        assertTrue(size(ctrl.getAvailableRAMSize(), "AvailableRAMSize") <= size(ctrl.getTotalRAMSize(), "TotalRAMSize"));
        assertTrue(size(ctrl.getAvailableInternalStorageSize(), "AvailableInternalStorageSize")
                <= size(ctrl.getTotalInternalStorageSize(), "TotalInternalStorageSize"));
        assertTrue(size(ctrl.getAvailableExternalStorageSize(), "AvailableExternalStorageSize")
                <= size(ctrl.getTotalExternalStorageSize(), "TotalExternalStorageSize"));
        assertTrue(size(ctrl.getAvailableFlashSize(), "AvailableFlashSize") <= size(ctrl.getTotalFlashSize(), "TotalFlashSize"));
    }
}
