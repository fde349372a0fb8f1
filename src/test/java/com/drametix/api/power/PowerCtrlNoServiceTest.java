/*
 * With no device services installed, PowerCtrl calls return errorCode 1 instead of throwing, and
 * WarmBoot's message reports that the service interface is null.
 */
package com.drametix.api.power;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** No device service is installed in this process. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class PowerCtrlNoServiceTest {

    @Test
    public void callFailsOnceTheBindWaitGivesUp() {
        PowerCtrl ctrl = new PowerCtrl(RuntimeEnvironment.getApplication());
        Bundle result = ctrl.WarmBoot();
        assertEquals(1, result.getInt("errorCode"));
        assertEquals("PowerCtrlAidl is null.", result.getString("errorMsg"));
        // ColdBoot and ColdBootButKeepESIMs are checked only for the error code, not for the
        // message.
        assertEquals(1, ctrl.ColdBoot().getInt("errorCode"));
        assertEquals(1, ctrl.ColdBootButKeepESIMs().getInt("errorCode"));
    }
}
