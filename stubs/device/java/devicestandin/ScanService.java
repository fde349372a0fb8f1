package devicestandin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.TreeSet;

/**
 * Stand-in for the device's scan service, not device code: it gets the drametix.scanservice.*
 * broadcasts the app sends and prints each one with its extras. It reads barcodes: one queued for
 * the next software scan key press answers that press, and one read while no scan runs is a
 * hardware trigger read. A read sends drametix.scanservice.data (extra text) and then
 * drametix.scanservice.dataall (extras databyte, datatype).
 */
public class ScanService extends BroadcastReceiver {
    public static final String[] ACTIONS = {
            "drametix.scanservice.start", "drametix.scanservice.setting",
            "drametix.scanservice.scan2key_setting", "drametix.scanservice.software_scankey",
            "drametix.scanservice.sound", "drametix.scanservice.vibration",
            "drametix.scanservice.encoding"};

    /** Every broadcast received, in order. */
    public final List<Intent> received = new ArrayList<>();

    private final Deque<Object[]> mQueued = new ArrayDeque<>();
    private boolean mScanning;
    private Context mContext;

    void attach(Context context) {
        mContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Object[] barcode = null;
        synchronized (this) {
            received.add(intent);
            DeviceStandIns.log("scanservice", intent.getAction().substring("drametix.scanservice.".length()) + describe(intent.getExtras()));
            if ("drametix.scanservice.software_scankey".equals(intent.getAction())) {
                mScanning = intent.getBooleanExtra("scan", false);
                if (mScanning) {
                    barcode = mQueued.poll();
                }
            }
        }
        if (barcode != null) {
            deliver((Integer) barcode[0], (String) barcode[1]);
        }
    }

    /** Holds a barcode (USS symbology id and text) for the next software scan key press. */
    public synchronized void queue(int type, String text) {
        mQueued.add(new Object[] {type, text});
    }

    /** Reads a barcode at once: it answers the scan running now, or is a hardware trigger read. */
    public void read(int type, String text) {
        deliver(type, text);
    }

    /** Whether the software scan key is pressed now. */
    public synchronized boolean isScanning() {
        return mScanning;
    }

    /** Barcodes still waiting for a key press; reads them as hardware trigger reads. */
    public void readQueued() {
        Object[] barcode;
        while ((barcode = pollQueued()) != null) {
            deliver((Integer) barcode[0], (String) barcode[1]);
        }
    }

    private synchronized Object[] pollQueued() {
        return mQueued.poll();
    }

    /** The received broadcasts of one action. */
    public synchronized List<Intent> received(String action) {
        List<Intent> result = new ArrayList<>();
        for (Intent intent : received) {
            if (intent.getAction().equals(action)) {
                result.add(intent);
            }
        }
        return result;
    }

    private void deliver(int type, String text) {
        DeviceStandIns.log("scanservice", "read " + type + " " + text);
        mContext.sendBroadcast(new Intent("drametix.scanservice.data").putExtra("text", text));
        mContext.sendBroadcast(new Intent("drametix.scanservice.dataall")
                .putExtra("databyte", text.getBytes(StandardCharsets.UTF_8)).putExtra("datatype", type));
    }

    private static String describe(Bundle extras) {
        if (extras == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (String key : new TreeSet<>(extras.keySet())) {
            text.append(' ').append(key).append('=').append(extras.get(key));
        }
        return text.toString();
    }
}
