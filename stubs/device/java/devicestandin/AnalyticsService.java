/*
 * Every overridden call logs itself through DeviceStandIns.log, and all but EnableService and
 * GetDiagMonData change or read only the Item named by token, under the object's lock. History is
 * trimmed from its oldest end to historyCap, with a negative cap counting as zero, while count is
 * kept apart from history. GetUnreadData returns records strictly after readPosition and saves the
 * old position for RollbackDataQueryTime.
 */
package devicestandin;

import android.os.Bundle;

import com.drametix.analyticsservice.AnalyticServiceAidlInterface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the device's analytics service (com.drametix.analyticsservice,
 * action com.drametix.analyticsservice.action.API), not device code: it keeps plain state per
 * monitored item (Battery, Storage, Wifi, Wwan, Drop, UsbInsert, WarmBoot) and answers the
 * queries from it. Each item starts with one sample of plain values; {@link #record} adds more.
 * A record carries "DateTime" (UTC milliseconds) and the item's value; histories are answered
 * under "HistoryList". An unknown item gets no reply (null).
 */
public class AnalyticsService extends AnalyticServiceAidlInterface.Stub {
    public static final String[] ITEMS = {"Battery", "Storage", "Wifi", "Wwan", "Drop", "UsbInsert", "WarmBoot"};

    /** The state the service keeps for one item. */
    public static class Item {
        public boolean enabled = true;
        public String interval = "15";
        public int historyCap = 100;
        public String criteria = "";
        public Bundle criteriaConditions;
        public int count;
        public final ArrayList<Bundle> history = new ArrayList<>();
        /** Records up to this DateTime count as read; the previous position, for a rollback. */
        public long readPosition;
        public long previousReadPosition;
        /** Packages registered for this item's events. */
        public final Set<String> recipients = new LinkedHashSet<>();
        public String geofence;
    }

    public boolean serviceEnabled = true;
    public final Map<String, Item> items = new LinkedHashMap<>();

    public AnalyticsService() {
        long now = System.currentTimeMillis();
        Bundle[] samples = {values("Level", 80), values("AvailableMB", 2048), values("RSSI", -55),
                values("RSSI", -85), values("Count", 0), values("Count", 0), values("Count", 0)};
        for (int i = 0; i < ITEMS.length; i++) {
            items.put(ITEMS[i], new Item());
            record(ITEMS[i], now, samples[i]);
        }
    }

    private static Bundle values(String key, int value) {
        Bundle values = new Bundle();
        values.putInt(key, value);
        return values;
    }

    /** Adds a record of the item taken at dateTime, keeping at most the item's history cap. */
    public synchronized void record(String item, long dateTime, Bundle values) {
        Item state = items.get(item);
        Bundle record = new Bundle(values);
        record.putLong("DateTime", dateTime);
        state.history.add(record);
        state.count++;
        trim(state);
    }

    private static void trim(Item state) {
        while (state.history.size() > Math.max(state.historyCap, 0)) {
            state.history.remove(0);
        }
    }

    private synchronized Item item(String call, String item) {
        DeviceStandIns.log("analyticsservice", call);
        return items.get(item);
    }

    private static Bundle list(List<Bundle> records) {
        Bundle reply = new Bundle();
        reply.putSerializable("HistoryList", new ArrayList<>(records));
        return reply;
    }

    private static List<Bundle> between(Item state, long from, long to) {
        List<Bundle> found = new ArrayList<>();
        for (Bundle record : state.history) {
            long time = record.getLong("DateTime");
            if (time >= from && time <= to) {
                found.add(record);
            }
        }
        return found;
    }

    @Override
    public synchronized Bundle QueryLatestData(String requestPackage, String token) {
        Item state = item("QueryLatestData(" + requestPackage + ", " + token + ")", token);
        if (state == null) {
            return null;
        }
        return state.history.isEmpty() ? new Bundle() : new Bundle(state.history.get(state.history.size() - 1));
    }

    @Override
    public synchronized Bundle QueryCount(String requestPackage, String token) {
        Item state = item("QueryCount(" + requestPackage + ", " + token + ")", token);
        if (state == null) {
            return null;
        }
        return values("Count", state.count);
    }

    @Override
    public synchronized Bundle QueryHistoryData(String requestPackage, String token) {
        Item state = item("QueryHistoryData(" + requestPackage + ", " + token + ")", token);
        return state == null ? null : list(state.history);
    }

    @Override
    public synchronized Bundle SetMonitoringInterval(String requestPackage, String token, String minutesWiFi) {
        Item state = item("SetMonitoringInterval(" + requestPackage + ", " + token + ", " + minutesWiFi + ")", token);
        if (state == null) {
            return null;
        }
        state.interval = minutesWiFi;
        return new Bundle();
    }

    @Override
    public synchronized Bundle SetHistoryCap(String requestPackage, String token, String cap) {
        Item state = item("SetHistoryCap(" + requestPackage + ", " + token + ", " + cap + ")", token);
        if (state == null) {
            return null;
        }
        try {
            state.historyCap = Integer.parseInt(cap.trim());
        } catch (NumberFormatException e) {
            return null;
        }
        trim(state);
        return new Bundle();
    }

    @Override
    public synchronized Bundle CleanHistoryData(String requestPackage, String token) {
        Item state = item("CleanHistoryData(" + requestPackage + ", " + token + ")", token);
        if (state == null) {
            return null;
        }
        state.history.clear();
        return new Bundle();
    }

    @Override
    public synchronized Bundle ResetCountTo(String requestPackage, String token, int cc) {
        Item state = item("ResetCountTo(" + requestPackage + ", " + token + ", " + cc + ")", token);
        if (state == null) {
            return null;
        }
        state.count = cc;
        return values("Count", cc);
    }

    @Override
    public synchronized Bundle SetCriteria(String requestPackage, String token, String strCrit) {
        Item state = item("SetCriteria(" + requestPackage + ", " + token + ", " + strCrit + ")", token);
        if (state == null) {
            return null;
        }
        state.criteria = strCrit;
        return new Bundle();
    }

    @Override
    public synchronized Bundle GetCriteria(String requestPackage, String token) {
        Item state = item("GetCriteria(" + requestPackage + ", " + token + ")", token);
        if (state == null) {
            return null;
        }
        Bundle reply = new Bundle();
        reply.putString("Criteria", state.criteria);
        return reply;
    }

    @Override
    public synchronized Bundle RegisterEvent(String requestPackage, String token, boolean arg) {
        Item state = item("RegisterEvent(" + requestPackage + ", " + token + ", " + arg + ")", token);
        if (state == null) {
            return null;
        }
        if (arg) {
            state.recipients.add(requestPackage);
        } else {
            state.recipients.remove(requestPackage);
        }
        return new Bundle();
    }

    @Override
    public synchronized Bundle EnableAnalysis(String requestPackage, String token, boolean arg) {
        Item state = item("EnableAnalysis(" + requestPackage + ", " + token + ", " + arg + ")", token);
        if (state == null) {
            return null;
        }
        state.enabled = arg;
        return new Bundle();
    }

    @Override
    public synchronized Bundle EnableService(boolean arg) {
        DeviceStandIns.log("analyticsservice", "EnableService(" + arg + ")");
        serviceEnabled = arg;
        return new Bundle();
    }

    /** One line per item: name, enabled, count and history size. */
    @Override
    public synchronized String GetDiagMonData(String requestPackage) {
        DeviceStandIns.log("analyticsservice", "GetDiagMonData(" + requestPackage + ")");
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, Item> entry : items.entrySet()) {
            Item state = entry.getValue();
            data.append(entry.getKey()).append(';').append(state.enabled).append(';').append(state.count)
                    .append(';').append(state.history.size()).append('\n');
        }
        return data.toString();
    }

    @Override
    public synchronized Bundle SetGeofenceRule(String requestPackage, String token, String operatorCode,
                                               double latitude, double longitude, double radius) {
        Item state = item("SetGeofenceRule(" + requestPackage + ", " + token + ", " + operatorCode + ", "
                + latitude + ", " + longitude + ", " + radius + ")", token);
        if (state == null) {
            return null;
        }
        state.geofence = operatorCode + ";" + latitude + ";" + longitude + ";" + radius;
        return new Bundle();
    }

    @Override
    public synchronized Bundle DeleteGeofenceRule(String requestPackage, String token) {
        Item state = item("DeleteGeofenceRule(" + requestPackage + ", " + token + ")", token);
        if (state == null) {
            return null;
        }
        state.geofence = null;
        return new Bundle();
    }

    @Override
    public synchronized Bundle SetDataQueryTime(String requestPackage, long utcDateTime, String token) {
        Item state = item("SetDataQueryTime(" + requestPackage + ", " + utcDateTime + ", " + token + ")", token);
        if (state == null) {
            return null;
        }
        state.previousReadPosition = state.readPosition;
        state.readPosition = utcDateTime;
        return new Bundle();
    }

    @Override
    public synchronized Bundle RollbackDataQueryTime(String requestPackage, String token) {
        Item state = item("RollbackDataQueryTime(" + requestPackage + ", " + token + ")", token);
        if (state == null) {
            return null;
        }
        state.readPosition = state.previousReadPosition;
        return new Bundle();
    }

    /** The records after the read position; the position then moves to the last of them. */
    @Override
    public synchronized Bundle GetUnreadData(String requestPackage, String token) {
        Item state = item("GetUnreadData(" + requestPackage + ", " + token + ")", token);
        if (state == null) {
            return null;
        }
        List<Bundle> unread = between(state, state.readPosition + 1, Long.MAX_VALUE);
        if (!unread.isEmpty()) {
            state.previousReadPosition = state.readPosition;
            state.readPosition = unread.get(unread.size() - 1).getLong("DateTime");
        }
        return list(unread);
    }

    @Override
    public synchronized Bundle QueryPeriodData(String requestPackage, String token, long startUTCDateTime, long endUTCDateTime) {
        Item state = item("QueryPeriodData(" + requestPackage + ", " + token + ", " + startUTCDateTime + ", "
                + endUTCDateTime + ")", token);
        return state == null ? null : list(between(state, startUTCDateTime, endUTCDateTime));
    }

    @Override
    public synchronized Bundle SetCriteriaAdditionalConditions(String requestPackage, String token, Bundle extra) {
        Item state = item("SetCriteriaAdditionalConditions(" + requestPackage + ", " + token + ", " + extra + ")", token);
        if (state == null) {
            return null;
        }
        state.criteriaConditions = extra;
        return new Bundle();
    }

    @Override
    public synchronized Bundle GetCriteriaAdditionalConditions(String requestPackage, String token) {
        Item state = item("GetCriteriaAdditionalConditions(" + requestPackage + ", " + token + ")", token);
        if (state == null) {
            return null;
        }
        return state.criteriaConditions == null ? new Bundle() : new Bundle(state.criteriaConditions);
    }
}
