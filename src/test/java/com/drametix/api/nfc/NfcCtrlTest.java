/*
 * Switches the NFC adapter off and then on through NfcCtrl. After each call it checks both
 * errorCode 0 and the enabled flag of the NfcService object. Turning the adapter off first means
 * the final true can only come from the second call.
 */
package com.drametix.api.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import devicestandin.DeviceStandIns;
import devicestandin.NfcService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class NfcCtrlTest {

    @Test
    public void adapterTurnsOffAndOn() {
        DeviceStandIns.install(RuntimeEnvironment.getApplication());
        NfcService device = DeviceStandIns.get(NfcService.class);
        NfcCtrl ctrl = new NfcCtrl(RuntimeEnvironment.getApplication());
        assertEquals(0, ctrl.setNfcAdapter(false).getInt("errorCode"));
        assertFalse(device.enabled);
        assertEquals(0, ctrl.setNfcAdapter(true).getInt("errorCode"));
        assertTrue(device.enabled);
    }
}
