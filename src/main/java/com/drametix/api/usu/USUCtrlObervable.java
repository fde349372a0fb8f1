/*
 * Turns every broadcast from the scan service whose action is in its filter into an Observable
 * notification. The receiver takes the intent's extras, adds the action under the key replyType
 * and passes the Bundle to the registered observers. Observers tell replies apart only by
 * replyType, so they must switch on that key. The string fields are the actions the filter
 * accepts: replies to bluetooth scanner requests, decoded data broadcasts, format changes and
 * settings import, export, reset and upload replies.
 */
package com.drametix.api.usu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import java.util.Observable;

class USUCtrlObervable extends Observable {

    /**
     * Reply actions to scanner requests; each string is also the replyType value observers
     * receive.
     */
    private final String API_GET_PAIRING_BARCODE_REPLY = "drametix.scanservice.bluetooth.get_pairing_barcode_reply";
    private final String API_GET_TARGET_SCANNER_STATUS_REPLY = "drametix.scanservice.bluetooth.get_target_scanner_reply";
    private final String API_TARGET_SCANNER = "drametix.scanservice.bluetooth.target_scanner_callback";
    private final String API_UNPAIR_REPLY = "drametix.scanservice.bluetooth.unpair_reply";
    private final String API_GET_SCANNER_SERIAL_NUMBER_REPLY = "drametix.scanservice.bluetooth.get_sn_reply";
    private final String API_GET_SCANNER_BLUETOOTH_NAME_REPLY = "drametix.scanservice.bluetooth.get_name_reply";
    private final String API_GET_SCANNER_BLUETOOTH_MAC_REPLY = "drametix.scanservice.bluetooth.get_address_reply";
    private final String API_GET_SCANNER_FIRMWARE_VERSION_REPLY = "drametix.scanservice.bluetooth.get_fw_reply";
    private final String API_GET_BATTERY_REPLY = "drametix.scanservice.bluetooth.get_battery_reply";
    private final String API_GET_TRIG_REPLY = "drametix.scanservice.bluetooth.get_trig_reply";
    private final String API_SET_TRIG_REPLY = "drametix.scanservice.bluetooth.set_trig_reply";
    private final String API_START_DECODE_REPLY = "drametix.scanservice.bluetooth.start_decode_reply";
    private final String API_STOP_DECODE_REPLY = "drametix.scanservice.bluetooth.stop_decode_reply";
    private final String API_GET_DATA_ACK_REPLY = "drametix.scanservice.bluetooth.get_ack_reply";
    private final String API_SET_DATA_ACK_REPLY = "drametix.scanservice.bluetooth.set_ack_reply";
    private final String API_GET_AUTO_CONNECTION_REPLY = "drametix.scanservice.bluetooth.get_auto_conn_reply";
    private final String API_SET_AUTO_CONNECTION_REPLY = "drametix.scanservice.bluetooth.set_auto_conn_reply";
    private final String API_GET_CONFIG_REPLY = "drametix.scanservice.bluetooth.get_config_reply";
    private final String API_SET_CONFIG_REPLY = "drametix.scanservice.bluetooth.set_config_reply";
    private final String API_GET_BLUETOOTH_SIGNAL_CHECKING_LEVEL_REPLY = "drametix.scanservice.bluetooth.get_bt_signal_checking_level_reply";
    private final String API_SET_BLUETOOTH_SIGNAL_CHECKING_LEVEL_REPLY = "drametix.scanservice.bluetooth.set_bt_signal_checking_level_reply";
    private final String API_GET_DATA_TERMINATOR_REPLY = "drametix.scanservice.bluetooth.get_data_terminator_reply";
    private final String API_SET_DATA_TERMINATOR_REPLY = "drametix.scanservice.bluetooth.set_data_terminator_reply";

    /**
     * These three use a different prefix from the other reply actions, but the filter matches them
     * exactly like the rest.
     */
    private final String API_CHANGE_TO_SSI_FORMAT_REPLY = "com.drametix.bluetooth.changeToSSI_reply";
    private final String API_CHANGE_TO_RAW_FORMAT_REPLY = "com.drametix.bluetooth.changeToRAW_reply";
    private final String API_GET_FORMAT_REPLY = "com.drametix.bluetooth.getFormat_reply";

    /**
     * Data actions carry scan results rather than replies to requests, yet they pass through the
     * same notification path.
     */
    private final String API_DATA_CODETYPE = "com.drametix.bluetooth.dataCodeType";
    private final String API_DATA = "drametix.scanservice.data";
    private final String API_DATALENGTH = "drametix.scanservice.datalength";
    private final String API_DATABYTE = "drametix.scanservice.databyte";
    private final String API_DATABYTELENGTH = "drametix.scanservice.databytelength";
    private final String API_DATAALL = "drametix.scanservice.dataall";
    private final String API_SET_INDICATOR_REPLY = "drametix.scanservice.bluetooth.set_indicator_reply";

    /**
     * Replies for settings transfer, forwarded like every other action with no special handling.
     */
    private final String API_EXPORT_SETTINGS_REPLY = "drametix.scanservice.bluetooth.export_settings_reply";
    private final String API_IMPORT_SETTINGS_REPLY = "drametix.scanservice.bluetooth.import_settings_reply";
    private final String API_RESET_SETTINGS_REPLY = "drametix.scanservice.bluetooth.reset_settings_reply";
    private final String API_UPLOAD_ALL_SETTINGS_REPLY = "drametix.scanservice.bluetooth.upload_all_settings_reply";

    /**
     * Registers mReceiver for all listed actions at once; no observer is added here, so callers
     * attach observers after construction.
     */
    public USUCtrlObervable(Context ctx) {
        context = ctx;

        IntentFilter intentFilter;
        intentFilter = new IntentFilter();
        intentFilter.addAction(API_GET_PAIRING_BARCODE_REPLY);
        intentFilter.addAction(API_GET_TARGET_SCANNER_STATUS_REPLY);
        intentFilter.addAction(API_TARGET_SCANNER);
        intentFilter.addAction(API_UNPAIR_REPLY);
        intentFilter.addAction(API_GET_SCANNER_SERIAL_NUMBER_REPLY);
        intentFilter.addAction(API_GET_SCANNER_BLUETOOTH_NAME_REPLY);
        intentFilter.addAction(API_GET_SCANNER_BLUETOOTH_MAC_REPLY);
        intentFilter.addAction(API_GET_SCANNER_FIRMWARE_VERSION_REPLY);
        intentFilter.addAction(API_GET_BATTERY_REPLY);
        intentFilter.addAction(API_GET_TRIG_REPLY);
        intentFilter.addAction(API_SET_TRIG_REPLY);
        intentFilter.addAction(API_START_DECODE_REPLY);
        intentFilter.addAction(API_STOP_DECODE_REPLY);
        intentFilter.addAction(API_GET_DATA_ACK_REPLY);
        intentFilter.addAction(API_SET_DATA_ACK_REPLY);
        intentFilter.addAction(API_GET_AUTO_CONNECTION_REPLY);
        intentFilter.addAction(API_SET_AUTO_CONNECTION_REPLY);
        intentFilter.addAction(API_GET_CONFIG_REPLY);
        intentFilter.addAction(API_SET_CONFIG_REPLY);
        intentFilter.addAction(API_GET_BLUETOOTH_SIGNAL_CHECKING_LEVEL_REPLY);
        intentFilter.addAction(API_SET_BLUETOOTH_SIGNAL_CHECKING_LEVEL_REPLY);
        intentFilter.addAction(API_GET_DATA_TERMINATOR_REPLY);
        intentFilter.addAction(API_SET_DATA_TERMINATOR_REPLY);
        intentFilter.addAction(API_CHANGE_TO_SSI_FORMAT_REPLY);
        intentFilter.addAction(API_CHANGE_TO_RAW_FORMAT_REPLY);
        intentFilter.addAction(API_GET_FORMAT_REPLY);
        intentFilter.addAction(API_DATA_CODETYPE);
        intentFilter.addAction(API_DATA);
        intentFilter.addAction(API_DATALENGTH);
        intentFilter.addAction(API_DATABYTE);
        intentFilter.addAction(API_DATABYTELENGTH);
        intentFilter.addAction(API_DATAALL);
        intentFilter.addAction(API_SET_INDICATOR_REPLY);
        intentFilter.addAction(API_EXPORT_SETTINGS_REPLY);
        intentFilter.addAction(API_IMPORT_SETTINGS_REPLY);
        intentFilter.addAction(API_RESET_SETTINGS_REPLY);
        intentFilter.addAction(API_UPLOAD_ALL_SETTINGS_REPLY);
        // From Android 14 (UPSIDE_DOWN_CAKE) a receiver registered at runtime must state whether
        // other apps may reach it, and RECEIVER_EXPORTED lets broadcasts sent by other apps
        // arrive; older versions take the two-argument call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
            context.registerReceiver(mReceiver, intentFilter);
        else
            context.registerReceiver(mReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    /**
     * Registered without a Handler, so it runs on the main thread and observers are notified
     * there.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // a broadcast without extras still reports its reply type
            if (bundle == null) {
                bundle = new Bundle();
            }
            // For example, a get_battery_reply reaches observers with its own extras plus
            // replyType set to drametix.scanservice.bluetooth.get_battery_reply.
            bundle.putString("replyType", intent.getAction());
            sendChanged(bundle);
        }
    };

    /**
     * setChanged must come first: Observable.notifyObservers does nothing unless the changed flag
     * is set, and it clears that flag before calling the observers.
     */
    private void sendChanged(Bundle data){
        setChanged();
        notifyObservers(data);
    }

    /**
     * Set by the constructor and used there to register the receiver.
     */
    Context context;

}
