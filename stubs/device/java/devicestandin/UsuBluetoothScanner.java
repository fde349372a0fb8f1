/*
 * All scanner state lives in this one receiver's fields and maps and is only answered back by
 * broadcast. reset_settings refills the maps with fixed defaults. set_indicator only records its
 * request and upload_all_settings only counts it.
 */
package devicestandin;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Stand-in for the device scan service's Bluetooth scanner commands (broadcasts
 * drametix.scanservice.bluetooth.COMMAND and com.drametix.bluetooth.changeToSSI, changeToRAW,
 * getFormat), not device code: it keeps the values a connected scanner keeps and answers each
 * command with the broadcast COMMAND_reply. A getter answers under the key its setter sends (trig,
 * ack, autoConn, btSignalCheckingLevel, DataTerminator, one int per symbology for the
 * configuration); the info getters under the command's noun (sn, name, address, fw, battery), the
 * data format under "format". export_settings writes the settings to the given "filepath" as
 * key=value lines; import_settings reads them back. Each command's passcode and packageName are
 * recorded, not checked. No scanner, radio or beeper is driven.
 */
public class UsuBluetoothScanner extends BroadcastReceiver {
    private static final String BT = "drametix.scanservice.bluetooth.";
    private static final String FORMAT = "com.drametix.bluetooth.";
    private static final String[] COMMANDS = {"get_pairing_barcode", "get_target_scanner", "unpair", "get_sn",
            "get_name", "get_address", "get_fw", "get_battery", "get_trig", "set_trig", "start_decode",
            "stop_decode", "get_ack", "set_ack", "get_auto_conn", "set_auto_conn", "get_config", "set_config",
            "get_bt_signal_checking_level", "set_bt_signal_checking_level", "get_data_terminator",
            "set_data_terminator", "set_indicator", "export_settings", "import_settings", "reset_settings",
            "upload_all_settings"};
    /** This device's Bluetooth address, the content of its pairing barcode. */
    public static final String HOST_ADDRESS = "02:00:00:1A:2B:3C";

    private static UsuBluetoothScanner instance;

    /**
     * The identity and battery values are fixed at these starting values unless a caller assigns
     * the fields. The battery never drains, unlike a real scanner's.
     */
    public String serialNumber = "S21A00123";
    public String name = "BT-Scanner-0123";
    public String address = "00:11:22:AA:BB:CC";
    public String firmware = "FW-1.04";
    public int battery = 85;
    public boolean paired = true;
    public boolean decoding;
    /** The settings, by the key each setter sends. */
    public final Map<String, Object> settings = new TreeMap<>();
    /** The symbology configuration, by symbology name. */
    public final Map<String, Integer> config = new TreeMap<>();
    /** Indicators requested, as "withACK,beepTime,vibrate,ledColor". */
    public final List<String> indicators = new ArrayList<>();
    /** Times the settings were uploaded to the scanner. */
    public int uploads;
    public String lastPasscode;
    public String lastPackageName;

    private UsuBluetoothScanner() {
        resetSettings();
    }

    /** The stand-in, made once per process. */
    public static synchronized UsuBluetoothScanner get() {
        if (instance == null) {
            instance = new UsuBluetoothScanner();
        }
        return instance;
    }

    /** Registers the stand-in for every scanner command on the application. */
    static void register(Application app) {
        IntentFilter filter = new IntentFilter();
        for (String command : COMMANDS) {
            filter.addAction(BT + command);
        }
        filter.addAction(FORMAT + "changeToSSI");
        filter.addAction(FORMAT + "changeToRAW");
        filter.addAction(FORMAT + "getFormat");
        app.registerReceiver(get(), filter, Context.RECEIVER_EXPORTED);
    }

    private void resetSettings() {
        settings.clear();
        config.clear();
        settings.put("trig", true);
        settings.put("ack", true);
        settings.put("autoConn", true);
        settings.put("btSignalCheckingLevel", 1);
        settings.put("DataTerminator", 0);
        settings.put("format", "RAW");
        for (String symbology : new String[] {"Code128", "Code39", "EAN13", "UPCA", "QRCode", "DataMatrix"}) {
            config.put(symbology, 1);
        }
        config.put("MSI", 0);
    }

    private void put(Bundle reply, String key) {
        Object value = settings.get(key);
        if (value instanceof Boolean) {
            reply.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            reply.putInt(key, (Integer) value);
        } else {
            reply.putString(key, String.valueOf(value));
        }
    }

    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        String command = action.startsWith(BT) ? action.substring(BT.length()) : action.substring(FORMAT.length());
        DeviceStandIns.log("scanservice.bluetooth", command + " " + new TreeSet<>(extras.keySet()));
        lastPasscode = extras.getString("passcode");
        lastPackageName = extras.getString("packageName");
        Bundle reply = new Bundle();
        switch (command) {
            case "get_pairing_barcode":
                reply.putString("pairingBarcode", HOST_ADDRESS);
                break;
            case "get_target_scanner":
                reply.putBoolean("connected", paired);
                reply.putString("address", paired ? address : "");
                break;
            case "unpair":
                paired = false;
                reply.putBoolean("connected", false);
                break;
            case "get_sn":
                reply.putString("sn", serialNumber);
                break;
            case "get_name":
                reply.putString("name", name);
                break;
            case "get_address":
                reply.putString("address", address);
                break;
            case "get_fw":
                reply.putString("fw", firmware);
                break;
            case "get_battery":
                reply.putInt("battery", battery);
                break;
            case "start_decode":
            case "stop_decode":
                decoding = command.equals("start_decode");
                reply.putBoolean("decoding", decoding);
                break;
            case "get_config":
                for (Map.Entry<String, Integer> symbology : config.entrySet()) {
                    reply.putInt(symbology.getKey(), symbology.getValue());
                }
                break;
            case "set_config":
                for (String key : extras.keySet()) {
                    if (extras.get(key) instanceof Integer) {
                        config.put(key, extras.getInt(key));
                        reply.putInt(key, extras.getInt(key));
                    }
                }
                break;
            case "changeToSSI":
            case "changeToRAW":
                settings.put("format", command.substring("changeTo".length()));
                put(reply, "format");
                break;
            case "getFormat":
                put(reply, "format");
                break;
            case "set_indicator":
                indicators.add(extras.getBoolean("withACK") + "," + extras.getInt("beepTime") + ","
                        + extras.getBoolean("vibrate") + "," + extras.getString("ledColor"));
                break;
            case "export_settings":
                reply.putBoolean("result", exportSettings(extras.getString("filepath")));
                break;
            case "import_settings":
                reply.putBoolean("result", importSettings(extras.getString("filepath")));
                break;
            case "reset_settings":
                resetSettings();
                break;
            case "upload_all_settings":
                uploads++;
                break;
            default:
                // get_X answers setting X; set_X stores the value its extra carries
                String key = command.substring(4);
                key = key.equals("auto_conn") ? "autoConn" : key.equals("bt_signal_checking_level")
                        ? "btSignalCheckingLevel" : key.equals("data_terminator") ? "DataTerminator" : key;
                if (command.startsWith("set_")) {
                    settings.put(key, extras.get(key));
                }
                put(reply, key);
                break;
        }
        context.sendBroadcast(new Intent(action + "_reply").putExtras(reply));
    }

    private boolean exportSettings(String filepath) {
        Properties file = new Properties();
        for (Map.Entry<String, Object> setting : settings.entrySet()) {
            file.setProperty(setting.getKey(), String.valueOf(setting.getValue()));
        }
        for (Map.Entry<String, Integer> symbology : config.entrySet()) {
            file.setProperty(symbology.getKey(), String.valueOf(symbology.getValue()));
        }
        try (Writer out = new FileWriter(filepath)) {
            file.store(out, "USU scanner " + serialNumber);
            return true;
        } catch (IOException e) {
            DeviceStandIns.log("scanservice.bluetooth", "export failed: " + e.getMessage());
            return false;
        }
    }

    /** Applies each key=value line of the file: a setting keeps its type, other keys are symbologies. */
    private boolean importSettings(String filepath) {
        Properties file = new Properties();
        try (Reader in = new FileReader(filepath)) {
            file.load(in);
        } catch (IOException e) {
            DeviceStandIns.log("scanservice.bluetooth", "import failed: " + e.getMessage());
            return false;
        }
        try {
            for (String key : file.stringPropertyNames()) {
                Object current = settings.get(key);
                String value = file.getProperty(key);
                if (current == null) {
                    config.put(key, Integer.valueOf(value));
                } else {
                    settings.put(key, current instanceof Boolean ? (Object) Boolean.parseBoolean(value)
                            : current instanceof Integer ? (Object) Integer.valueOf(value) : value);
                }
            }
        } catch (NumberFormatException e) {
            DeviceStandIns.log("scanservice.bluetooth", "import failed: " + e.getMessage());
            return false;
        }
        return true;
    }
}
