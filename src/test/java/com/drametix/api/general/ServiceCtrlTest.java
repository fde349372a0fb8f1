/*
 * Tests ServiceCtrl's reflective calls into service classes. executeMethod goes through the
 * dmservice package and action to ServiceCtrlService, passing it GeneralService, a method name and
 * arguments. executeServiceMethod names the service class and method directly. Each call answers a
 * Map with errorCode 0 on success and 1 for an unknown method, and puts the return value under
 * retInvoke.
 */
package com.drametix.api.general;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import devicestandin.DeviceStandIns;
import devicestandin.GeneralService;
import devicestandin.ServiceCtrlService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class ServiceCtrlTest {
    /**
     * Both calls take the fully qualified class name to name the service.
     */
    private static final String GENERAL = GeneralService.class.getName();

    private ServiceCtrl ctrl;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install(app);
        ctrl = new ServiceCtrl(app);
    }

    @Test
    public void executeMethodCallsTheNamedServiceClassWithTheArguments() {
        // This is a nested call: ServiceCtrlService.executeMethod is asked to run
        // GeneralService.setLanguage("fr"), and the result shows in the language field.
        Map<?, ?> result = (Map<?, ?>) ctrl.executeMethod("com.drametix.dmservice",
                "com.drametix.dmservice.action.servicectrl", ServiceCtrlService.class.getName(),
                "executeMethod", GENERAL, "setLanguage", "fr");
        assertEquals(result.toString(), 0, result.get("errorCode"));
        assertEquals("fr", DeviceStandIns.get(GeneralService.class).language);
    }

    @Test
    public void executeServiceMethodAnswersTheResultUnderRetInvoke() {
        // Argument 1 selects the second IMEI entry.
        Map<?, ?> result = (Map<?, ?>) ctrl.executeServiceMethod(GENERAL, "getIMEI", 1);
        assertEquals(result.toString(), 0, result.get("errorCode"));
        assertEquals(GeneralService.IMEI[1], ((Bundle) result.get("retInvoke")).getString("IMEI"));
    }

    @Test
    public void aMethodTheServiceLacksIsAnError() {
        Map<?, ?> result = (Map<?, ?>) ctrl.executeServiceMethod(GENERAL, "noSuchMethod");
        assertEquals(1, result.get("errorCode"));
    }
}
