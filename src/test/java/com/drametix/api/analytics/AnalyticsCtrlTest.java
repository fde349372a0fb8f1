package com.drametix.api.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import devicestandin.AnalyticsService;
import devicestandin.DeviceStandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class AnalyticsCtrlTest {
    /** A time after the stand-in's own first samples. */
    private static final long T = 4_000_000_000_000L;

    private Application app;
    private String pkg;
    private AnalyticsService device;
    private AnalyticsCtrl ctrl;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DeviceStandIns.install(app);
        device = DeviceStandIns.get(AnalyticsService.class);
        ctrl = AnalyticsCtrl.getInstance(app);
        pkg = app.getPackageName();
    }

    /**
     * Puts errorMsg in the assertion message, so a failed call shows its reason.
     */
    private static Bundle ok(Bundle result) {
        assertEquals(result.getString("errorMsg"), 0, result.getInt("errorCode"));
        return result;
    }

    /**
     * Matches by containment, so only the quoted part of the refusal message is pinned.
     */
    private static void refused(Bundle result, String message) {
        assertEquals(1, result.getInt("errorCode"));
        assertTrue(result.getString("errorMsg"), result.getString("errorMsg").contains(message));
    }

    /**
     * Each sample carries a single int under "Level" at the given time.
     */
    private void record(String item, long time, int value) {
        Bundle values = new Bundle();
        values.putInt("Level", value);
        device.record(item, time, values);
    }

    /** The DateTime of each record of a reply's HistoryList. */
    @SuppressWarnings("unchecked")
    private static List<Long> times(Bundle reply) {
        List<Long> times = new ArrayList<>();
        // ok runs first, so a refused query fails here instead of on a missing HistoryList.
        for (Bundle record : (ArrayList<Bundle>) ok(reply).getSerializable("HistoryList")) {
            times.add(record.getLong("DateTime"));
        }
        return times;
    }

    @Test
    public void enableServiceTurnsMonitoringOffAndOn() {
        ok(ctrl.enableService(false));
        assertFalse(device.serviceEnabled);
        ok(ctrl.enableService(true));
        assertTrue(device.serviceEnabled);
    }

    @Test
    public void perItemConfigurationReachesEachOwnCall() {
        AnalyticsService.Item storage = device.items.get("Storage");
        ok(ctrl.enableAnalysis(pkg, "Storage", false));
        ok(ctrl.setMonitoringInterval(pkg, "Storage", "30"));
        // With the cap at 2, recording T+1..T+3 leaves only T+2 and T+3 in the history.
        ok(ctrl.setHistoryCap(pkg, "Storage", "2"));
        ok(ctrl.setCriteria(pkg, "Storage", "AvailableMB<100"));
        ok(ctrl.resetCountTo(pkg, "Storage", 5));
        assertFalse(storage.enabled);
        assertEquals("30", storage.interval);
        assertEquals(2, storage.historyCap);
        assertEquals("AvailableMB<100", storage.criteria);
        assertEquals(5, storage.count);
        for (int i = 1; i <= 3; i++) {
            record("Storage", T + i, i);
        }
        assertEquals(List.of(T + 2, T + 3), times(ctrl.queryHistoryData(pkg, "Storage")));
    }

    @Test
    public void emptyOrUnknownItemIsRefused() {
        AnalyticsService.Item battery = device.items.get("Battery");
        refused(ctrl.enableAnalysis(pkg, "", false), "target cannot be empty");
        // The refused calls leave Battery as it was: still enabled, criteria still empty.
        refused(ctrl.setCriteria(pkg, "Battery", ""), "criteria cannot be empty");
        assertTrue(battery.enabled);
        assertEquals("", battery.criteria);
        refused(ctrl.queryCount(pkg, "Bluetooth"), "has null result");
    }

    @Test
    public void queriesAnswerTheItemsRecords() {
        record("Wifi", T + 10, -60);
        record("Wifi", T + 20, -70);
        assertEquals(-70, ok(ctrl.queryLatestData(pkg, "Wifi")).getInt("Level"));
        int count = ok(ctrl.queryCount(pkg, "Wifi")).getInt("Count");
        record("Wifi", T + 30, -50);
        assertEquals(count + 1, ok(ctrl.queryCount(pkg, "Wifi")).getInt("Count"));
        List<Long> history = times(ctrl.queryHistoryData(pkg, "Wifi"));
        assertEquals(List.of(T + 10, T + 20, T + 30), history.subList(history.size() - 3, history.size()));
        // The period T+10..T+25 includes its start and leaves out T+30.
        assertEquals(List.of(T + 10, T + 20), times(ctrl.QueryPeriodData(pkg, "Wifi", T + 10, T + 25)));
        ok(ctrl.SetDataQueryTime(pkg, T + 15, "Wifi"));
        // Setting the read time to T+15 leaves T+20 and T+30 unread. Reading them moves the
        // position past them, so the next read is empty.
        assertEquals(List.of(T + 20, T + 30), times(ctrl.GetUnreadData(pkg, "Wifi")));
        assertEquals(List.of(), times(ctrl.GetUnreadData(pkg, "Wifi")));
    }

    @Test
    public void rollbackRestoresThePreviousReadPosition() {
        ok(ctrl.SetDataQueryTime(pkg, T, "Wwan"));
        record("Wwan", T + 1, -80);
        assertEquals(List.of(T + 1), times(ctrl.GetUnreadData(pkg, "Wwan")));
        // After the read at T+1, rollback returns the read position to T, so the same record reads
        // as unread again.
        ok(ctrl.RollbackDataQueryTime(pkg, "Wwan"));
        assertEquals(List.of(T + 1), times(ctrl.GetUnreadData(pkg, "Wwan")));
    }

    @Test
    public void cleanHistoryDataEmptiesTheHistory() {
        record("Drop", T, 1);
        ok(ctrl.cleanHistoryData(pkg, "Drop"));
        assertEquals(List.of(), times(ctrl.queryHistoryData(pkg, "Drop")));
    }

    @Test
    public void registerEventAddsAndRemovesTheRecipient() {
        ok(ctrl.registerEvent("com.example.listener", "Battery", true));
        assertTrue(device.items.get("Battery").recipients.contains("com.example.listener"));
        ok(ctrl.registerEvent("com.example.listener", "Battery", false));
        assertFalse(device.items.get("Battery").recipients.contains("com.example.listener"));
    }

    @Test
    public void exportHistoryDataWritesOneCsvPerItem() throws Exception {
        File folder = Files.createTempDirectory("analytics").toFile();
        record("Battery", T, 42);
        ok(ctrl.exportHistoryData(folder.getPath()));
        // One file per item, named in lower case, even for items this test recorded nothing into.
        for (String name : new String[] {"battery", "storage", "wifi", "wwan", "drop", "usb_insert", "warm_boot"}) {
            assertTrue(name, new File(folder, name + ".csv").isFile());
        }
        List<String> lines = Files.readAllLines(new File(folder, "battery.csv").toPath());
        assertEquals("DateTime;Level", lines.get(0));
        // The header lists DateTime and the sample's keys separated by ';'. The sample recorded
        // last, T with level 42, is the last line.
        assertEquals(T + ";42", lines.get(lines.size() - 1));
        refused(ctrl.exportHistoryData(""), "folderpath cannot be empty");
    }
}
