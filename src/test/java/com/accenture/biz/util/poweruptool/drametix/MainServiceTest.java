package com.accenture.biz.util.poweruptool.drametix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Base64;

import com.accenture.biz.util.poweruptool.drametix.MainServiceClient.CallFailed;

import devicestandin.DeviceStandIns;
import devicestandin.PowerService;
import devicestandin.ScanService;

import jp.co.galmemex.biz.util.poweruptool.BuildConfig;
import jp.co.galmemex.biz.util.poweruptool.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.List;

/**
 * In INSTRUMENTATION_TEST mode the test body runs off the main looper's thread, so broadcasts are
 * handled only when that looper runs; settle makes the test wait for that.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class MainServiceTest {
    /**
     * The action the scanner records each scan setting under; tests read the setting's NUM and
     * VALUE byte extras from these intents.
     */
    private static final String SETTING = "drametix.scanservice.setting";

    private Application app;
    private ScanService scanner;
    private MainServiceClient client;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install(app);
        scanner = DeviceStandIns.get(ScanService.class);
        client = new MainServiceClient(false);
        // The handshake hands the service this client's event binder, which is how the ReadBarcode
        // and ReadBarcodeCollection events below reach client.events.
        client.handshake();
    }

    @After
    public void tearDown() {
        // unbindDisposesTheFunctions unbinds and then replaces client, so this line always unbinds
        // a client that is still bound.
        client.unbind();
    }

    /** Lets the main looper deliver the broadcasts sent so far. */
    private static void settle() {
        // The empty task is queued behind the broadcasts already posted, so waiting for its result
        // means those have been delivered.
        DeviceStandIns.onMainThread(() -> null);
    }

    private void assertFails(String expectedMessage, String name, Object... args) throws Exception {
        // fail throws AssertionError, which is not CallFailed, so it escapes the catch. A call
        // that succeeds fails the test, and so does a refusal with a different message.
        try {
            client.call(name, args);
            fail(name + " should fail");
        } catch (CallFailed e) {
            assertEquals(expectedMessage, e.getMessage());
        }
    }

    private String[] event(String name) throws Exception {
        // Waits up to 3000 ms. On timeout event is null, and the comparison then fails naming the
        // expected event instead of throwing NullPointerException.
        String[] event = client.nextEvent(3000);
        assertEquals(name, event == null ? null : event[0]);
        return event;
    }

    private static void assertBarcode(JSONObject barcode, int type, String text) throws Exception {
        // The type is read with getString, so the number is compared as text. rawdata must be the
        // NO_WRAP Base64 of the text's UTF-8 bytes.
        assertEquals(String.valueOf(type), barcode.getString("type"));
        assertEquals(text, barcode.getString("data"));
        assertArrayEquals(text.getBytes("UTF-8"), Base64.decode(barcode.getString("rawdata"), Base64.NO_WRAP));
    }

    @Test
    public void handshakeRegistersEveryFunction() throws Exception {
        // A count taken before the second client binds, so the check below needs exactly one more
        // start broadcast from the second handshake, whatever setUp sent.
        int starts = scanner.received("drametix.scanservice.start").size();
        MainServiceClient second = new MainServiceClient(false);
        second.handshake();
        settle();
        assertEquals(starts + 1, scanner.received("drametix.scanservice.start").size());
        // Each of these must succeed with no arguments; a CallFailed from any of them propagates
        // and fails the test.
        for (String name : new String[] {"getVersionInfo", "getBatteryLevel", "getVolume", "isWifiEnabled",
                "isNetworkConnected", "getBarcodeCollection", "stopScanBarcode"}) {
            second.call(name);
        }
        second.unbind();
        // These refusals run on the first client after the second has unbound, so that client's
        // functions still answer.
        assertFails("no such function: noSuchFunction", "noSuchFunction");
        assertFails("setNotificationBuzzer: argument 2 is missing", "setNotificationBuzzer", 1);
    }

    @Test
    public void singleScanAnswersTheQueuedBarcodeOrNothingOnTimeOut() throws Exception {
        // Queued reads fire when a scan starts. The 3000 ms call answers the one barcode, with id
        // 1 reported as type 13. The 300 ms call finds nothing and answers "[]".
        scanner.queue(1, "4901234567894");
        JSONArray result = new JSONArray(client.call("startScanBarcode", 3000));
        assertEquals(1, result.length());
        assertBarcode(result.getJSONObject(0), 13, "4901234567894");
        assertEquals("[]", client.call("startScanBarcode", 300));
    }

    @Test
    public void continuousScanSendsEventsDropsRepeatsAndStops() throws Exception {
        client.call("startScanBarcodeContinuous", 20);
        settle();
        assertTrue(scanner.isScanning());
        // Id 11 comes back as type 1 and id 3 as type 11. The repeated "A-1" raises no event, so
        // the next event must already be B-2.
        scanner.read(11, "A-1");
        assertBarcode(new JSONObject(event("ReadBarcode")[1]), 1, "A-1");
        scanner.read(11, "A-1");
        scanner.read(3, "B-2");
        assertBarcode(new JSONObject(event("ReadBarcode")[1]), 11, "B-2");
        client.call("stopScanBarcode");
        settle();
        assertTrue(!scanner.isScanning());
    }

    @Test
    public void collectionModeCollectsHardwareTriggerReads() throws Exception {
        client.call("setCollectionMode", 3, 2);
        // While not scanning, read acts as a hardware trigger. After two reads with the count set
        // to 2, one ReadBarcodeCollection event arrives with null data, and the barcodes are
        // fetched with getBarcodeCollection.
        scanner.read(1, "first");
        scanner.read(1, "second");
        assertNull(event("ReadBarcodeCollection")[1]);
        JSONArray collection = new JSONArray(client.call("getBarcodeCollection"));
        assertEquals(2, collection.length());
        assertBarcode(collection.getJSONObject(1), 13, "second");

        client.call("setCollectionMode", 1);
        settle();
        List<Intent> settings = scanner.received(SETTING);
        // Only the second-to-last setting sent after mode 1 carries VALUE 7, so the index counts
        // from the end of the list.
        assertEquals((byte) 7, settings.get(settings.size() - 2).getByteExtra("VALUE", (byte) -1));
        client.call("setCollectionMode", 0);
        scanner.read(2, "single");
        assertBarcode(new JSONObject(event("ReadBarcode")[1]), 14, "single");

        // Mode 2 with no count and mode 3 with count 11 are refused with different messages.
        assertFails(app.getString(R.string.ERROR_BARCODE_002), "setCollectionMode", 2);
        assertFails(app.getString(R.string.ERROR_BARCODE_003), "setCollectionMode", 3, 11);
    }

    @Test
    public void collectionScanEndsAtTheCount() throws Exception {
        client.call("startScanBarcodeCollection", 3, 2, 5000);
        settle();
        assertTrue(scanner.isScanning());
        scanner.read(1, "one");
        scanner.read(1, "two");
        // The event arrives after the second of two reads, matching the count 2. After settle the
        // scan has stopped without stopScanBarcode.
        event("ReadBarcodeCollection");
        assertEquals(2, new JSONArray(client.call("getBarcodeCollection")).length());
        settle();
        assertTrue(!scanner.isScanning());
        assertFails(app.getString(R.string.ERROR_BARCODE_004), "startScanBarcodeCollection", 2, 2, 5000);
        assertFails(app.getString(R.string.ERROR_BARCODE_003), "startScanBarcodeCollection", 3, 0, 5000);
    }

    @Test
    public void scanConfigurationSendsSettings() throws Exception {
        // Settle first so that broadcasts still pending from setUp are already in before and are
        // not counted as new.
        settle();
        int before = scanner.received(SETTING).size();
        client.call("setBarcodeEnabled", 3, true);
        settle();
        List<Intent> settings = scanner.received(SETTING);
        // setBarcodeEnabled(3, true) sends exactly two settings: NUM 2 with VALUE 1, then NUM
        // 0x0c.
        assertEquals(before + 2, settings.size());
        assertEquals((byte) 2, settings.get(before).getByteExtra("NUM", (byte) -1));
        assertEquals((byte) 1, settings.get(before).getByteExtra("VALUE", (byte) -1));
        assertEquals((byte) 0x0c, settings.get(before + 1).getByteExtra("NUM", (byte) -1));
        assertFails(app.getString(R.string.ERROR_SCAN_CONFIG_001), "setBarcodeEnabled", 7, true);

        client.call("setCharsetEncoding", "Shift_JIS");
        client.call("setCharsetEncoding", "UTF-8");
        settle();
        List<Intent> encodings = scanner.received("drametix.scanservice.encoding");
        // Shift_JIS is sent as encoding 3 and UTF-8 as 0. Reading from the end isolates this
        // test's two calls.
        assertEquals(3, encodings.get(encodings.size() - 2).getIntExtra("encoding", -1));
        assertEquals(0, encodings.get(encodings.size() - 1).getIntExtra("encoding", -1));
        assertFails(app.getString(R.string.ERROR_SCAN_CONFIG_003), "setCharsetEncoding", "latin1");
    }

    @Test
    public void notificationBuzzerAndVibrator() throws Exception {
        client.call("setNotificationBuzzer", 1, false);
        client.call("setNotificationVibrator", 1, true);
        settle();
        List<Intent> sounds = scanner.received("drametix.scanservice.sound");
        // The defaults passed to getBooleanExtra are the opposite of the expected values, so a
        // missing extra fails the check.
        assertTrue(!sounds.get(sounds.size() - 1).getBooleanExtra("sound", true));
        List<Intent> vibrations = scanner.received("drametix.scanservice.vibration");
        assertTrue(vibrations.get(vibrations.size() - 1).getBooleanExtra("vibration", false));
        assertFails(app.getString(R.string.ERROR_NOTIFICATION_001), "setNotificationBuzzer", 2, true);
        assertFails(app.getString(R.string.ERROR_NOTIFICATION_001), "setNotificationVibrator", 0, true);
    }

    @Test
    public void userDefineKeySetReadAndReset() throws Exception {
        // Mapping key 601 to 5 reads back "5". Setting 0 resets it, and a reset key reads back as
        // its own code, "601".
        client.call("setUserDefineKey", 601, 5);
        assertEquals("5", client.call("getUserDefineKey", 601));
        client.call("setUserDefineKey", 601, 0);
        assertEquals("601", client.call("getUserDefineKey", 601));
        assertFails(app.getString(R.string.ERROR_KEY_001), "setUserDefineKey", 1234, 5);
    }

    @Test
    public void systemRebootReachesThePowerService() throws Exception {
        client.call("systemReboot");
        List<String> requests = DeviceStandIns.get(PowerService.class).requests;
        assertEquals("RunReboot()", requests.get(requests.size() - 1));
    }

    @Test
    public void baseFunctions() throws Exception {
        JSONObject version = new JSONObject(client.call("getVersionInfo"));
        assertEquals(BuildConfig.VERSION_NAME, version.getString("versionName"));
        assertEquals(BuildConfig.VERSION_CODE, version.getInt("versionCode"));
        // Answers are JSON text, so numbers and booleans compare as strings such as "80" and
        // "false".
        assertEquals("80", client.call("getBatteryLevel"));
        client.call("setVolume", 4);
        assertEquals("4", client.call("getVolume"));
        // The volume set through the service must reach the music stream of the real AudioManager.
        assertEquals(4, ((AudioManager) app.getSystemService(AudioManager.class)).getStreamVolume(AudioManager.STREAM_MUSIC));
        client.call("vibrate", 200);
        assertTrue(org.robolectric.Shadows.shadowOf((android.os.Vibrator) app.getSystemService(android.os.Vibrator.class)).isVibrating());
        client.call("setWifiEnabled", false);
        assertEquals("false", client.call("isWifiEnabled"));
        client.call("setWifiEnabled", true);
        assertEquals("true", client.call("isWifiEnabled"));
        assertEquals("true", client.call("isNetworkConnected"));
    }

    @Test
    public void unbindDisposesTheFunctions() throws Exception {
        client.unbind();
        scanner.read(1, "after unbind");
        // Once unbound, a read yields no event within 500 ms.
        assertNull(client.nextEvent(500));
        client = new MainServiceClient(false);
    }
}
