/*
 * Exercises the USUCtrl singleton, created for a fixed package name and passcode, against the
 * UsuBluetoothScanner receiver on the Robolectric application. Most tests send a command through
 * reply, which demands result code 0 and returns the reply Bundle. They then compare that Bundle
 * with the scanner's public fields, or read those fields after a setter. The last test unregisters
 * the scanner to get the timeout result of -1.
 */
package com.drametix.api.usu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import devicestandin.DeviceStandIns;
import devicestandin.UsuBluetoothScanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class USUCtrlTest {
    /**
     * Passed to getInstance, and expected back as the scanner's lastPackageName, so every request
     * carries it.
     */
    private static final String PKG = "com.example.scanapp";

    private Application app;
    private UsuBluetoothScanner scanner;
    private USUCtrl ctrl;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install(app);
        scanner = UsuBluetoothScanner.get();
        // Each test has a new application, whose receivers the singleton of an earlier test lacks:
        // start from a new USUCtrl, as a new process does.
        Field instance = USUCtrl.class.getDeclaredField("Instance");
        instance.setAccessible(true);
        // The null target works only because Instance is static; if that field is renamed, every
        // test here fails in setUp.
        instance.set(null, null);
        ctrl = USUCtrl.getInstance(PKG, "1234", app);
    }

    /** Runs the command and answers the scanner's reply. */
    private Bundle reply(Runnable command) {
        command.run();
        // The result is read from the controller after run returns, so the test relies on each
        // command having its code and message set by then.
        assertEquals(ctrl.getLastResultMessage(), 0, ctrl.getLastResultCode());
        return ctrl.getResponseBundle();
    }

    @Test
    public void scannerInfoAndPairing() {
        // The pairing barcode must equal the scanner's HOST_ADDRESS constant, while the other
        // queries echo the scanner's own fields.
        assertEquals(UsuBluetoothScanner.HOST_ADDRESS, reply(ctrl::GetPairingBarcode).getString("pairingBarcode"));
        assertEquals(scanner.address, reply(ctrl::GetTargetScanner).getString("address"));
        assertEquals(scanner.serialNumber, reply(ctrl::GetScannerSerialNumber).getString("sn"));
        assertEquals(scanner.name, reply(ctrl::GetScannerBluetoothName).getString("name"));
        assertEquals(scanner.address, reply(ctrl::GetScannerBluetoothMacAddress).getString("address"));
        assertEquals(scanner.firmware, reply(ctrl::GetScannerFirmwareVersion).getString("fw"));
        assertEquals(scanner.battery, reply(ctrl::GetScannerBatteryLevel).getInt("battery"));
        reply(ctrl::AskScannerToUnpair);
        // After unpairing, the target scanner is still reported, but with connected false.
        assertFalse(reply(ctrl::GetTargetScanner).getBoolean("connected"));
    }

    @Test
    public void triggerKeyAndDecoding() {
        reply(() -> ctrl.SetScannerTriggerKey(false));
        assertFalse(reply(ctrl::GetScannerTriggerKey).getBoolean("trig"));
        reply(ctrl::StartDecode);
        assertTrue(scanner.decoding);
        reply(ctrl::StopDecode);
        assertFalse(scanner.decoding);
    }

    @Test
    public void ackAndAutoConnection() {
        reply(() -> ctrl.SetDataACK(false));
        assertFalse(reply(ctrl::GetDataACK).getBoolean("ack"));
        reply(() -> ctrl.SetAutoConnection(false));
        assertFalse(reply(ctrl::GetAutoConnection).getBoolean("autoConn"));
    }

    @Test
    public void configurationSignalLevelAndTerminator() {
        reply(() -> ctrl.SetScannerSymbologyConfiguration("Code39", 0));
        // The default of -1 tells a missing Code39 key apart from a stored 0.
        assertEquals(0, reply(ctrl::GetScannerSymbologyConfiguration).getInt("Code39", -1));
        // Value 2 for MSI is refused with Input Value Invalid, and the stored MSI stays at its
        // starting 0. It is called without reply because its code is not 0.
        ctrl.SetScannerSymbologyConfiguration("MSI", 2);
        assertEquals("Input Value Invalid", ctrl.getLastResultMessage());
        assertEquals(0, (int) scanner.config.get("MSI"));
        reply(() -> ctrl.SetScannerSymbologyConfiguration("MSI", 1));
        assertEquals(1, (int) scanner.config.get("MSI"));
        reply(() -> ctrl.SetScannerBtSignalCheckingLevel(3));
        assertEquals(3, reply(ctrl::GetScannerBtSignalCheckingLevel).getInt("btSignalCheckingLevel"));
        reply(() -> ctrl.SetScannerDataTerminator(2));
        assertEquals(2, reply(ctrl::GetScannerDataTerminator).getInt("DataTerminator"));
    }

    @Test
    public void dataFormatModes() {
        reply(ctrl::EnterIntoSsiMode);
        assertEquals("SSI", reply(ctrl::ReceiveCurrentDataMode).getString("format"));
        reply(ctrl::EnterIntoRawMode);
        assertEquals("RAW", reply(ctrl::ReceiveCurrentDataMode).getString("format"));
    }

    @Test
    public void ackIndicator() {
        reply(() -> ctrl.SendACKIndicator(true, 2, false, "green"));
        assertEquals("true,2,false,green", scanner.indicators.get(scanner.indicators.size() - 1));
    }

    @Test
    public void settingsFilesExportImportResetUpload() throws Exception {
        // DEFAULT_FILE_PATH is seeded with "kept" to prove that ExportSettings to another path
        // leaves the controller's default file untouched.
        File usu = new File(ctrl.DEFAULT_FILE_PATH);
        usu.getParentFile().mkdirs();
        Files.writeString(usu.toPath(), "kept");
        File exported = new File(Files.createTempDirectory("usu").toFile(), "mine.conf");
        reply(() -> ctrl.SetScannerDataTerminator(4));
        reply(() -> ctrl.ExportSettings(exported.getPath()));
        assertTrue(Files.readString(exported.toPath()).contains("DataTerminator=4"));
        assertEquals("kept", Files.readString(usu.toPath()));

        reply(ctrl::ResetSettings);
        // Reset brings DataTerminator to 0, and importing the exported file restores 4, so the
        // export held the live setting.
        assertEquals(0, scanner.settings.get("DataTerminator"));
        reply(() -> ctrl.ImportSettings(exported.getPath()));
        assertEquals(4, scanner.settings.get("DataTerminator"));

        // uploads is a running counter on the scanner, so the check compares it with its value
        // just before the call.
        int uploads = scanner.uploads;
        reply(ctrl::UploadSettings);
        assertEquals(uploads + 1, scanner.uploads);
    }

    @Test
    public void sessionCarriesPackageAndPasscodeAndKeepsTheReply() {
        reply(ctrl::GetScannerBatteryLevel);
        assertEquals(PKG, scanner.lastPackageName);
        assertEquals("1234", scanner.lastPasscode);
        // The new passcode applies to the following command, which then carries 5678.
        ctrl.changePasscode("5678");
        ctrl.GetScannerBatteryLevel();
        assertEquals("5678", scanner.lastPasscode);
        assertEquals("Success", ctrl.getLastResultMessage());
        // The first getResponseBundle holds the battery reply type and the second is empty, so a
        // reply can be read only once after a command.
        assertEquals(ctrl.API_GET_BATTERY_REPLY, ctrl.getResponseBundle().getString("replyType"));
        assertTrue(ctrl.getResponseBundle().isEmpty());
    }

    @Test
    public void commandWithNoReplyTimesOut() {
        // With the scanner unregistered, nothing answers, and the command ends with code -1 and a
        // timeout message.
        app.unregisterReceiver(scanner);
        ctrl.GetScannerBatteryLevel();
        assertEquals(-1, ctrl.getLastResultCode());
        assertEquals("Response timeout error", ctrl.getLastResultMessage());
    }
}
