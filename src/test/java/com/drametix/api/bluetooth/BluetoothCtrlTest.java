/*
 * Tests BluetoothCtrl, obtained through getInstance, against the BluetoothService from
 * DeviceStandIns, whose fields record the scan mode and name the controller sets. setUp turns
 * Bluetooth on before each test, because one test turns it off. The connect status and active
 * profile are expected to follow the adapter's on or off state.
 */
package com.drametix.api.bluetooth;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;

import devicestandin.BluetoothService;
import devicestandin.DeviceStandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class BluetoothCtrlTest {
    private BluetoothCtrl ctrl;
    private BluetoothService device;

    @Before
    public void setUp() {
        DeviceStandIns.install(RuntimeEnvironment.getApplication());
        device = DeviceStandIns.get(BluetoothService.class);
        // The controller comes from getInstance rather than a constructor, and enabling the
        // adapter here means every test starts with Bluetooth on.
        ctrl = BluetoothCtrl.getInstance(RuntimeEnvironment.getApplication());
        ok(ctrl.enableBluetooth(true));
    }

    private static Bundle ok(Bundle result) {
        // errorMsg is the failure message, and the bundle is returned so it can be checked and
        // read in one expression.
        assertEquals(result.getString("errorMsg"), 0, result.getInt("errorCode"));
        return result;
    }

    @Test
    public void macAddressIsAnsweredUnderBothKeys() {
        Bundle mac = ok(ctrl.getMacAddress());
        assertEquals(BluetoothService.MAC_ADDRESS, mac.getString("BluetoothMacAddress"));
        // The same address is stored under the literal key and under RESULT_KEY_BT_MAC.
        assertEquals(BluetoothService.MAC_ADDRESS, mac.getString(BluetoothCtrl.RESULT_KEY_BT_MAC));
    }

    @Test
    public void versionConnectStatusAndProfileFollowTheAdapter() {
        assertEquals(BluetoothService.VERSION, ok(ctrl.getBluetoothVersion()).getString("BluetoothVersion"));
        // With the adapter on, the status is connected and the active profile is A2DP. Turning it
        // off gives disconnected and an empty profile name, and both queries still succeed.
        assertEquals(BluetoothProfile.STATE_CONNECTED, ok(ctrl.getBluetoothConnectStatus()).getInt("ConnectStatus"));
        assertEquals("A2DP", ok(ctrl.getActiveBluetoothProfile()).getString("ActiveBluetoothProfile"));
        ok(ctrl.enableBluetooth(false));
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, ok(ctrl.getBluetoothConnectStatus()).getInt("ConnectStatus"));
        assertEquals("", ok(ctrl.getActiveBluetoothProfile()).getString("ActiveBluetoothProfile"));
    }

    @Test
    public void scanModeOnlyTakesTheAdapterModes() {
        ok(ctrl.setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE));
        assertEquals(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, device.scanMode);
        // A value of 99 is not an adapter scan mode. It is refused with Invalid mode, and the mode
        // set before stays recorded.
        Bundle bad = ctrl.setScanMode(99);
        assertEquals(1, bad.getInt("errorCode"));
        assertEquals("Invalid mode", bad.getString("errorMsg"));
        assertEquals(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, device.scanMode);
    }

    @Test
    public void nameIsSet() {
        ok(ctrl.setBluetoothName("Scanner-07"));
        // The name reaches the service unchanged.
        assertEquals("Scanner-07", device.name);
    }
}
