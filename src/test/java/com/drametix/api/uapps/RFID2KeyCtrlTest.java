package com.drametix.api.uapps;

import static com.drametix.api.uapps.Uapps.DIR;
import static com.drametix.api.Results.assertOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import devicestandin.DeviceStandIns;
import devicestandin.Rfid2KeyApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class RFID2KeyCtrlTest {
    private final Rfid2KeyApp rfid2Key = Rfid2KeyApp.INSTANCE;
    private RFID2KeyCtrl ctrl;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install(app);
        Uapps.cleanDir();
        ctrl = new RFID2KeyCtrl(app);
    }

    @Test
    public void importFromAFolderThenExport() throws Exception {
        Uapps.write(DIR + "/RFID2Key.conf", "Prefix=A");
        // Given a folder, import reads RFID2Key.conf inside it.
        assertOk(ctrl.importSettings(DIR, "1234"));
        assertEquals("Prefix=A", rfid2Key.settings);

        assertOk(ctrl.exportSettings(DIR + "/out.conf"));
        assertEquals("Prefix=A", Uapps.read(DIR + "/out.conf"));
    }

    @Test
    public void resetAndMode() {
        rfid2Key.settings = "Prefix=A";
        assertOk(ctrl.resetSettings("1234"));
        assertEquals("", rfid2Key.settings);
        // Each request from a new object, back to back, gets its own reply.
        for (int i = 0; i < 4; i++) {
            // Each pass builds a new controller and expects OK, so back-to-back calls from
            // different objects must each get their own reply.
            assertOk(new RFID2KeyCtrl(RuntimeEnvironment.getApplication()).setMode(true, "1234"));
        }
        assertEquals(Boolean.TRUE, rfid2Key.mode);
    }

    @Test
    public void theAppsFailureIsPassedOn() {
        Bundle result = ctrl.importSettings(DIR + "/none.conf", "1234");
        assertEquals(1, result.getInt("errorCode"));
        // A missing file gives errorCode 1 and a message with the "RFID2KeyCtrl, ImportSettings
        // fail, message:" prefix ahead of the app's text.
        assertTrue(result.getString("errorMsg"), result.getString("errorMsg").startsWith("RFID2KeyCtrl, ImportSettings fail, message:cannot access"));
    }

    @Test
    public void aCallFromTheMainThreadIsRefusedAtOnce() throws Exception {
        CompletableFuture<Bundle> result = new CompletableFuture<>();
        // In INSTRUMENTATION_TEST mode the test runs on its own thread, so posting to the main
        // looper is what puts the call on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> result.complete(ctrl.setMode(true, "1234")));
        // The 2-second limit checks that the refusal comes back at once instead of waiting for a
        // reply.
        assertEquals("RFID2KeyCtrl, SetMode fail: cannot be called from main thread.",
                result.get(2, TimeUnit.SECONDS).getString("errorMsg"));
    }
}
