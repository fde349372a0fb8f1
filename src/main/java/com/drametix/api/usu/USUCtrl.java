/*
 * Sends commands to a scan service as Android broadcasts and waits for each reply. Every public
 * command sends one broadcast carrying the stored passcode and package name plus any command
 * extras, then waits until a reply notification arrives or 15 seconds pass. Commands run one at a
 * time on a single-thread executor, and the calling thread blocks on the returned future, so each
 * call is synchronous and concurrent callers are served in submission order. The wait uses a
 * shared volatile flag: createSendBundle raises it, the Observer callback update lowers it, and
 * IsReponseTimeOut polls it and writes the outcome into lastResultCode and lastResultMessage. The
 * reply bundle goes into replyQueue, where getResponseBundle takes it. Import and export stage the
 * settings file in a fixed folder, moving any file already there aside before the broadcast and
 * back after it.
 */
package com.drametix.api.usu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.drametix.api.file.FileCtrl;
import com.drametix.api.file.helper.FileHelper;

import java.io.File;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class USUCtrl implements Observer {
    /**
     * Reply wait limit in milliseconds, so 15000 is 15 seconds. IsReponseTimeOut compares elapsed
     * nanoseconds divided by 1,000,000 against it.
     */
    final int TimeOutForReceiveBroadcastAfterSentCommand = 15000;
    /**
     * Public names of reply actions and data extras. The command actions below are private, so
     * callers can send commands only through the methods of this class.
     */
    public final String API_GET_PAIRING_BARCODE_REPLY = "drametix.scanservice.bluetooth.get_pairing_barcode_reply";
    public final String API_GET_TARGET_SCANNER_STATUS_REPLY = "drametix.scanservice.bluetooth.get_target_scanner_reply";
    public final String API_TARGET_SCANNER = "drametix.scanservice.bluetooth.target_scanner_callback";
    public final String API_UNPAIR_REPLY = "drametix.scanservice.bluetooth.unpair_reply";
    public final String API_GET_SCANNER_SERIAL_NUMBER_REPLY = "drametix.scanservice.bluetooth.get_sn_reply";
    public final String API_GET_SCANNER_BLUETOOTH_NAME_REPLY = "drametix.scanservice.bluetooth.get_name_reply";
    public final String API_GET_SCANNER_BLUETOOTH_MAC_REPLY = "drametix.scanservice.bluetooth.get_address_reply";
    public final String API_GET_SCANNER_FIRMWARE_VERSION_REPLY = "drametix.scanservice.bluetooth.get_fw_reply";
    public final String API_GET_BATTERY_REPLY = "drametix.scanservice.bluetooth.get_battery_reply";
    public final String API_GET_TRIG_REPLY = "drametix.scanservice.bluetooth.get_trig_reply";
    public final String API_SET_TRIG_REPLY = "drametix.scanservice.bluetooth.set_trig_reply";
    public final String API_START_DECODE_REPLY = "drametix.scanservice.bluetooth.start_decode_reply";
    public final String API_STOP_DECODE_REPLY = "drametix.scanservice.bluetooth.stop_decode_reply";
    public final String API_GET_DATA_ACK_REPLY = "drametix.scanservice.bluetooth.get_ack_reply";
    public final String API_SET_DATA_ACK_REPLY = "drametix.scanservice.bluetooth.set_ack_reply";
    public final String API_GET_AUTO_CONNECTION_REPLY = "drametix.scanservice.bluetooth.get_auto_conn_reply";
    public final String API_SET_AUTO_CONNECTION_REPLY = "drametix.scanservice.bluetooth.set_auto_conn_reply";
    public final String API_GET_CONFIG_REPLY = "drametix.scanservice.bluetooth.get_config_reply";
    public final String API_SET_CONFIG_REPLY = "drametix.scanservice.bluetooth.set_config_reply";
    public final String API_GET_BLUETOOTH_SIGNAL_CHECKING_LEVEL_REPLY = "drametix.scanservice.bluetooth.get_bt_signal_checking_level_reply";
    public final String API_SET_BLUETOOTH_SIGNAL_CHECKING_LEVEL_REPLY = "drametix.scanservice.bluetooth.set_bt_signal_checking_level_reply";
    public final String API_GET_DATA_TERMINATOR_REPLY = "drametix.scanservice.bluetooth.get_data_terminator_reply";
    public final String API_SET_DATA_TERMINATOR_REPLY = "drametix.scanservice.bluetooth.set_data_terminator_reply";
    /**
     * The format-mode actions use a different prefix from the others, so copy each string exactly
     * when adding a new one.
     */
    public final String API_CHANGE_TO_SSI_FORMAT_REPLY = "com.drametix.bluetooth.changeToSSI_reply";
    public final String API_CHANGE_TO_RAW_FORMAT_REPLY = "com.drametix.bluetooth.changeToRAW_reply";
    public final String API_GET_FORMAT_REPLY = "com.drametix.bluetooth.getFormat_reply";
    public final String API_DATA_CODETYPE = "com.drametix.bluetooth.dataCodeType";
    public final String API_DATA = "drametix.scanservice.data";
    public final String API_DATALENGTH = "drametix.scanservice.datalength";
    public final String API_DATABYTE = "drametix.scanservice.databyte";
    public final String API_DATABYTELENGTH = "drametix.scanservice.databytelength";
    public final String API_DATAALL = "drametix.scanservice.dataall";
    public final String API_SET_INDICATOR_REPLY = "drametix.scanservice.bluetooth.set_indicator_reply";
    public final String API_EXPORT_SETTINGS_REPLY = "drametix.scanservice.bluetooth.export_settings_reply";
    public final String API_IMPORT_SETTINGS_REPLY = "drametix.scanservice.bluetooth.import_settings_reply";
    public final String API_UPLOAD_ALL_SETTINGS_REPLY = "drametix.scanservice.bluetooth.upload_all_settings_reply";
    /**
     * Request actions, one per command method. Each is broadcast with the passcode and packageName
     * extras that createSendBundle adds.
     */
    private final String API_GET_TARGET_SCANNER_STATUS = "drametix.scanservice.bluetooth.get_target_scanner";
    private final String API_GET_PAIRING_BARCODE = "drametix.scanservice.bluetooth.get_pairing_barcode";
    private final String API_GET_CONNECTED_SCANNERS = "drametix.scanservice.bluetooth.get_scanners";
    private final String API_SET_CONNECTED_SCANNER = "drametix.scanservice.bluetooth.set_scanner";
    private final String API_UNPAIR_CURRENT_SCANNER = "drametix.scanservice.bluetooth.unpair";
    private final String API_GET_SCANNER_SERIAL_NUMBER = "drametix.scanservice.bluetooth.get_sn";
    private final String API_GET_SCANNER_BLUETOOTH_NAME = "drametix.scanservice.bluetooth.get_name";
    private final String API_GET_SCANNER_BLUETOOTH_MAC = "drametix.scanservice.bluetooth.get_address";
    private final String API_GET_SCANNER_FIRMWARE_VERSION = "drametix.scanservice.bluetooth.get_fw";
    private final String API_GET_BATTERY = "drametix.scanservice.bluetooth.get_battery";
    private final String API_GET_TRIG = "drametix.scanservice.bluetooth.get_trig";
    private final String API_SET_TRIG = "drametix.scanservice.bluetooth.set_trig";
    private final String API_SCANNER_TRIGGER_START = "drametix.scanservice.bluetooth.start_decode";
    private final String API_SCANNER_TRIGGER_STOP = "drametix.scanservice.bluetooth.stop_decode";
    private final String API_SET_DATA_ACK = "drametix.scanservice.bluetooth.set_ack";
    private final String API_GET_DATA_ACK = "drametix.scanservice.bluetooth.get_ack";
    private final String API_SET_AUTO_CONNECTION = "drametix.scanservice.bluetooth.set_auto_conn";
    private final String API_GET_AUTO_CONNECTION = "drametix.scanservice.bluetooth.get_auto_conn";
    private final String API_GET_CONFIG = "drametix.scanservice.bluetooth.get_config";
    private final String API_SET_CONFIG = "drametix.scanservice.bluetooth.set_config";
    private final String API_SET_INDICATOR = "drametix.scanservice.bluetooth.set_indicator";
    private final String API_GET_BLUETOOTH_SIGNAL_CHECKING_LEVEL = "drametix.scanservice.bluetooth.get_bt_signal_checking_level";
    private final String API_SET_BLUETOOTH_SIGNAL_CHECKING_LEVEL = "drametix.scanservice.bluetooth.set_bt_signal_checking_level";
    private final String API_GET_DATA_TERMINATOR = "drametix.scanservice.bluetooth.get_data_terminator";
    private final String API_SET_DATA_TERMINATOR = "drametix.scanservice.bluetooth.set_data_terminator";
    private final String API_CHANGE_TO_SSI_FORMAT = "com.drametix.bluetooth.changeToSSI";
    private final String API_CHANGE_TO_RAW_FORMAT = "com.drametix.bluetooth.changeToRAW";
    private final String API_GET_FORMAT = "com.drametix.bluetooth.getFormat";
    private final String API_EXPORT_SETTINGS = "drametix.scanservice.bluetooth.export_settings";
    private final String API_IMPORT_SETTINGS = "drametix.scanservice.bluetooth.import_settings";
    private final String API_RESET_SETTINGS = "drametix.scanservice.bluetooth.reset_settings";
    private final String API_UPLOAD_ALL_SETTINGS = "drametix.scanservice.bluetooth.upload_all_settings";
    /**
     * Has one worker thread. Every command task, including its reply wait and any file staging,
     * runs here in submission order.
     */
    ExecutorService newSingleThreadExecutor;
    /**
     * Replaced on every later getInstance call. The worker thread reads it when it sends, so the
     * most recent caller's context is the one used.
     */
    Context context;
    private boolean IsWaitingForResponse;
    /**
     * Volatile because createSendBundle and IsReponseTimeOut run on the worker thread while update
     * may run on another thread. The polling loop must see the cleared value.
     */
    private volatile boolean IsStartCheckTimeout;
    /**
     * 0 after a reply arrived in time, -1 after a timeout, bad input, a file step failure or an
     * exception. It starts at -1 until the first command finishes.
     */
    private int lastResultCode = -1;
    /**
     * Holds "Success", a short failure text, or a full stack trace from setFailedResult.
     */
    private String lastResultMessage;
    // <editor-fold desc="Singleton Object" >
    private static volatile USUCtrl Instance;
    // </editor-fold>
    String packageName;
    /**
     * Read at send time on the worker thread, so a changed passcode applies to every command that
     * has not yet started.
     */
    String passcode;
    /**
     * The last object update received, cast to Bundle. It is kept even when null.
     */
    private Bundle responseBundle;
    /**
     * Read this after a command method returns. The value then belongs to the command just
     * finished, unless another thread has sent a command since.
     */
    public int getLastResultCode() {
        return lastResultCode;
    }

    public String getLastResultMessage() {
        return lastResultMessage;
    }
    /**
     * The folder part of this path is where import and export stage files. For example, it yields
     * "/sdcard/Drametix/USU/" for the staging folder and "/sdcard/Drametix/USU/previousUSU.conf"
     * for the moved-aside file.
     */
    final String DEFAULT_FILE_PATH = "/sdcard/Drametix/USU/USU.conf";

    /**
     * Only replaces the field. A command already queued on the executor but not yet started will
     * send the new value.
     */
    public void changePasscode(String passcode) {
        this.passcode = passcode;
    }

    /**
     * The first call builds the controller and registers it as an observer of a new
     * USUCtrlObervable. Every later call keeps the same instance but overwrites its passcode,
     * package name and context with the arguments. The last caller's values therefore apply to all
     * later commands.
     */
    public static USUCtrl getInstance(String packageName, String passcode,Context context) {

        // Double-checked locking. Instance is volatile, so the second null check inside the lock
        // stops two first callers from building two controllers.
        if (Instance == null) {
            synchronized (USUCtrl.class) {
                if (Instance == null) {
                    USUCtrl ctrl = new USUCtrl(packageName, passcode,context);
                    USUCtrlObervable usuObj = new USUCtrlObervable(context);
                    // The observer is registered before Instance is published, so the controller
                    // can already receive updates by the time any caller holds it.
                    usuObj.addObserver(ctrl);
                    Instance = ctrl;
                }
            }
        } else {
            // These writes happen outside the lock.
            Instance.passcode = passcode;
            Instance.packageName = packageName;
            Instance.context = context;
        }
        return Instance;
    }

    /**
     * Private so that instances come only from getInstance, which also wires up the observable.
     */
    private USUCtrl(String packageName, String passcode, Context context) {
        this.packageName = packageName;
        this.passcode = passcode;
        this.context = context;
        IsStartCheckTimeout =false;
        IsWaitingForResponse = true;
        newSingleThreadExecutor = Executors.newSingleThreadExecutor();
        // Submitting an empty task makes the executor start its worker thread now instead of on
        // the first real command.
        newSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Callback for the observable created in getInstance. Any notification ends whichever reply
     * wait is running, because the flag is not tied to a specific command. With a non-null
     * argument the reply bundle becomes the only item in replyQueue. A null argument still ends
     * the wait, and IsReponseTimeOut then reports "Success" with nothing queued.
     */
    @Override
    public void update(Observable o, Object arg) {
        IsWaitingForResponse = false;
        // A non-Bundle argument throws ClassCastException here, before the flag is cleared, so the
        // running command would then wait until it times out.
        responseBundle = (Bundle) arg;

        if (responseBundle != null) {
            try {
                // Clearing first keeps only the newest reply, so a reply nobody took from an
                // earlier command cannot be returned for this one.
                replyQueue.clear();
                replyQueue.add(responseBundle);
            } catch (Exception ex) {
                lastResultMessage = Log.getStackTraceString(ex);
                Log.e("USUCtrl", lastResultMessage);
            }
        }
        // Lowering this flag is what lets the IsReponseTimeOut loop exit with success on its next
        // 100 ms check.
        IsStartCheckTimeout =false;
        IsWaitingForResponse = true;
    }

    // <editor-fold desc="BT Scanner API" >
    public void GetPairingBarcode() {
        // Every command method follows this pattern. The task builds the extras, broadcasts the
        // action and waits for the reply or the timeout. The caller blocks until the task ends.
        // Afterwards read lastResultCode for the outcome and getResponseBundle for the reply
        // content.
        Future<?> future = newSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = createSendBundle();
                context.sendBroadcast(intent.setAction(API_GET_PAIRING_BARCODE).putExtras(bundle));
                // This wait runs on the worker thread, so the executor stays busy and later
                // commands stay queued until it ends.
                IsReponseTimeOut();
            }
        });
        // future.get makes the public method synchronous, so the result fields and the reply queue
        // are settled when it returns.
        try {
            // Get the object from future
            future.get();
        } catch (ExecutionException e) {
            // Wraps an exception thrown inside the task, such as one from sendBroadcast or the
            // file calls. It is recorded as code -1 with the stack trace.
            e.printStackTrace();
            setFailedResult(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            setFailedResult(e);
            // Restores the caller's interrupt status. The task is not cancelled and keeps running
            // on the worker thread, so it can still overwrite the result fields later.
            Thread.currentThread().interrupt();
        }

    }
    /**
     * Sends the target-scanner status request with no extra fields.
     */
    public void GetTargetScanner() {
        Future<?> future = newSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = createSendBundle();
                context.sendBroadcast(intent.setAction(API_GET_TARGET_SCANNER_STATUS).putExtras(bundle));
                IsReponseTimeOut();
            }
        });

        try {
            // Get the object from future
            future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            setFailedResult(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            setFailedResult(e);
            Thread.currentThread().interrupt();
        }
    }
    /**
     * Sends the unpair request. The code returns 0 once any reply notification arrives within 15
     * seconds.
     */
    public void AskScannerToUnpair() {
        Future<?> future = newSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = createSendBundle();
                context.sendBroadcast(intent.setAction(API_UNPAIR_CURRENT_SCANNER).putExtras(bundle));
                IsReponseTimeOut();
            }
        });

        try {
            // Get the object from future
            future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            setFailedResult(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            setFailedResult(e);
            Thread.currentThread().interrupt();
        }
    }
    /**
     * Asks for the serial number. The value comes back only in the reply bundle.
     */
    public void GetScannerSerialNumber() {
        Future<?> future = newSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = createSendBundle();
                context.sendBroadcast(intent.setAction(API_GET_SCANNER_SERIAL_NUMBER).putExtras(bundle));
                IsReponseTimeOut();
            }
        });

        try {
            // Get the object from future
            future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            setFailedResult(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            setFailedResult(e);
            Thread.currentThread().interrupt();
        }
    }
    /**
     * Asks for the scanner's Bluetooth name. Read it from getResponseBundle after the call.
     */
    public void GetScannerBluetoothName() {
        Future<?> future = newSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = createSendBundle();
                context.sendBroadcast(intent.setAction(API_GET_SCANNER_BLUETOOTH_NAME).putExtras(bundle));
                IsReponseTimeOut();
            }
        });

        try {
            // Get the object from future
            future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            setFailedResult(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            setFailedResult(e);
            Thread.currentThread().interrupt();
        }
    }
    /**
     * Asks for the scanner's Bluetooth address. The value comes back in the reply bundle.
     */
    public void GetScannerBluetoothMacAddress() {
        Future<?> future = newSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = createSendBundle();
                context.sendBroadcast(intent.setAction(API_GET_SCANNER_BLUETOOTH_MAC).putExtras(bundle));
                IsReponseTimeOut();
            }
        });

        try {
            // Get the object from future
            future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            setFailedResult(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            setFailedResult(e);
            Thread.currentThread().interrupt();
        }
    }
    /**
     * Asks for the firmware version. The value comes back in the reply bundle.
     */
    public void GetScannerFirmwareVersion() {
        Future<?> future = newSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = createSendBundle();
                context.sendBroadcast(intent.setAction(API_GET_SCANNER_FIRMWARE_VERSION).putExtras(bundle));
                IsReponseTimeOut();
            }
        });

        try {
            // Get the object from future
            future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            setFailedResult(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            setFailedResult(e);
            Thread.currentThread().interrupt();
        }
    }
    /**
     * Asks for the battery level. The value comes back in the reply bundle.
     */
    public void GetScannerBatteryLevel() {
        Future<?> future = newSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = createSendBundle();
                context.sendBroadcast(intent.setAction(API_GET_BATTERY).putExtras(bundle));
                IsReponseTimeOut();
            }
        });

        try {
            // Get the object from future
            future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            setFailedResult(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            setFailedResult(e);
            Thread.currentThread().interrupt();
        }
    }
    // </editor-fold>

    public void GetScannerTriggerKey() {
        // Reads the trigger-key setting. SetScannerTriggerKey writes it.
        Future<?> future = newSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = createSendBundle();
                context.sendBroadcast(intent.setAction(API_GET_TRIG).putExtras(bundle));
                IsReponseTimeOut();
            }
        });

        try {
            // Get the object from future
            future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            setFailedResult(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            setFailedResult(e);
            Thread.currentThread().interrupt();
        }
    }
    /**
     * Sends the flag under the extra key "trig". Both true and false are sent.
     */
    public void SetScannerTriggerKey(final boolean enable) {
        Future<?> future = newSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = createSendBundle();
                bundle.putBoolean("trig",enable);
                context.sendBroadcast(intent.setAction(API_SET_TRIG).putExtras(bundle));
                IsReponseTimeOut();
            }
        });

        try {
            // Get the object from future
            future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            setFailedResult(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            setFailedResult(e);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Sends the start-decode action. The call returns once the service replies or 15 seconds pass,
     * not when any scan data arrives.
     */
    public void StartDecode() {
        Future<?> future = newSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = createSendBundle();
                context.sendBroadcast(intent.setAction(API_SCANNER_TRIGGER_START).putExtras(bundle));
                IsReponseTimeOut();
            }
        });
        try {
            // Get the object from future
            future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            setFailedResult(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            setFailedResult(e);
            Thread.currentThread().interrupt();
        }
    }
    /**
     * Sends the stop-decode action. The wait and result handling are the same as for StartDecode.
     */
    public void StopDecode() {
        Future<?> future = newSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = createSendBundle();
                context.sendBroadcast(intent.setAction(API_SCANNER_TRIGGER_STOP).putExtras(bundle));
                IsReponseTimeOut();
            }
        });
        try {
            // Get the object from future
            future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            setFailedResult(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            setFailedResult(e);
            Thread.currentThread().interrupt();
        }
    }

    // <editor-fold desc="BT Beeper/LED Config" >
    public void GetDataACK() {
        // Reads the data acknowledgement setting. SetDataACK writes it under the key "ack".
        Future<?> future = newSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = createSendBundle();
                context.sendBroadcast(intent.setAction(API_GET_DATA_ACK).putExtras(bundle));
                IsReponseTimeOut();
            }
        });
        try {
            // Get the object from future
            future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            setFailedResult(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            setFailedResult(e);
            Thread.currentThread().interrupt();
        }
    }
    /**
     * Sends the flag under the extra key "ack".
     */
    public void SetDataACK(final boolean enable) {
        Future<?> future = newSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = createSendBundle();
                bundle.putBoolean("ack",enable);
                context.sendBroadcast(intent.setAction(API_SET_DATA_ACK).putExtras(bundle));
                IsReponseTimeOut();
            }
        });
        try {
            // Get the object from future
            future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            setFailedResult(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            setFailedResult(e);
            Thread.currentThread().interrupt();
        }
    }
    /**
     * Reads the auto-connection setting. SetAutoConnection writes it under the key "autoConn".
     */
    public void GetAutoConnection() {
        Future<?> future = newSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = createSendBundle();
                context.sendBroadcast(intent.setAction(API_GET_AUTO_CONNECTION).putExtras(bundle));
                IsReponseTimeOut();
            }
        });
        try {
            // Get the object from future
            future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            setFailedResult(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            setFailedResult(e);
            Thread.currentThread().interrupt();
        }
    }
    /**
     * Sends the flag under the extra key "autoConn".
     */
    public void SetAutoConnection(final boolean enable) {
        Future<?> future = newSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = createSendBundle();
                bundle.putBoolean("autoConn",enable);
                context.sendBroadcast(intent.setAction(API_SET_AUTO_CONNECTION).putExtras(bundle));
                IsReponseTimeOut();
            }
        });
        try {
            // Get the object from future
            future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            setFailedResult(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            setFailedResult(e);
            Thread.currentThread().interrupt();
        }
    }
    // </editor-fold>

    // <editor-fold desc="BT Symbology Config" >
    public void GetScannerSymbologyConfiguration() {
        // Asks for the whole symbology configuration. Each value comes back in the reply bundle.
        Future<?> future = newSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = createSendBundle();
                context.sendBroadcast(intent.setAction(API_GET_CONFIG).putExtras(bundle));
                IsReponseTimeOut();
            }
        });
        try {
            // Get the object from future
            future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            setFailedResult(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            setFailedResult(e);
            Thread.currentThread().interrupt();
        }
    }
    /**
     * A null or empty name returns at once. Nothing is sent and the result fields are not touched,
     * so they still describe the previous command.
     */
    public void SetScannerSymbologyConfiguration(final String symbologyName , final int value) {
        if (symbologyName == null || symbologyName.isEmpty())
            return;
        // Only "MSI" is range-checked. For example, ("MSI", 2) sets -1 and "Input Value Invalid"
        // without broadcasting, while ("MSI", 1) or any other name with any int goes through.
        if( symbologyName.equals("MSI") && (value != 1 && value != 0))
        {
            lastResultCode = -1;
            lastResultMessage = "Input Value Invalid";
            return;
        }
        Future<?> future = newSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = createSendBundle();
                // The symbology name itself is the extra key, so ("MSI", 1) sends an int extra
                // named "MSI" with value 1.
                bundle.putInt(symbologyName,value);
                context.sendBroadcast(intent.setAction(API_SET_CONFIG).putExtras(bundle));
                IsReponseTimeOut();
            }
        });
        try {
            // Get the object from future
            future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            setFailedResult(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            setFailedResult(e);
            Thread.currentThread().interrupt();
        }
    }
    // </editor-fold>

    // <editor-fold desc="BT Scanner Specific Config" >
    public void GetScannerBtSignalCheckingLevel() {
        // Reads the Bluetooth signal checking level. The value comes back in the reply bundle.
        Future<?> future = newSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = createSendBundle();
                context.sendBroadcast(intent.setAction(API_GET_BLUETOOTH_SIGNAL_CHECKING_LEVEL).putExtras(bundle));
                IsReponseTimeOut();
            }
        });

        try {
            // Get the object from future
            future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            setFailedResult(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            setFailedResult(e);
            Thread.currentThread().interrupt();
        }
    }
    /**
     * Sends the level under "btSignalCheckingLevel". Any int is passed on unchecked.
     */
    public void SetScannerBtSignalCheckingLevel(final int level) {
        Future<?> future = newSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = createSendBundle();
                bundle.putInt("btSignalCheckingLevel",level);
                context.sendBroadcast(intent.setAction(API_SET_BLUETOOTH_SIGNAL_CHECKING_LEVEL).putExtras(bundle));
                IsReponseTimeOut();
            }
        });

        try {
            // Get the object from future
            future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            setFailedResult(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            setFailedResult(e);
            Thread.currentThread().interrupt();
        }
    }
    /**
     * Reads the data terminator setting. The value comes back in the reply bundle.
     */
    public void GetScannerDataTerminator() {
        Future<?> future = newSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = createSendBundle();
                context.sendBroadcast(intent.setAction(API_GET_DATA_TERMINATOR).putExtras(bundle));
                IsReponseTimeOut();
            }
        });

        try {
            // Get the object from future
            future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            setFailedResult(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            setFailedResult(e);
            Thread.currentThread().interrupt();
        }
    }
    /**
     * Sends the value under "DataTerminator" without any range check.
     */
    public void SetScannerDataTerminator(final int terminator) {
        Future<?> future = newSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = createSendBundle();
                bundle.putInt("DataTerminator", terminator);
                context.sendBroadcast(intent.setAction(API_SET_DATA_TERMINATOR).putExtras(bundle));
                IsReponseTimeOut();
            }
        });

        try {
            // Get the object from future
            future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            setFailedResult(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            setFailedResult(e);
            Thread.currentThread().interrupt();
        }
    }
    // </editor-fold>

    // <editor-fold desc="Extract Data Format Format" >
    public void EnterIntoSsiMode() {
        // Asks the service to switch the data format to SSI mode. It has no extras.
        Future<?> future = newSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = createSendBundle();
                context.sendBroadcast(intent.setAction(API_CHANGE_TO_SSI_FORMAT).putExtras(bundle));
                IsReponseTimeOut();
            }
        });
        try {
            // Get the object from future
            future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            setFailedResult(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            setFailedResult(e);
            Thread.currentThread().interrupt();
        }
    }
    /**
     * Asks the service to switch the data format to RAW mode. It has no extras.
     */
    public void EnterIntoRawMode() {
        Future<?> future = newSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = createSendBundle();
                context.sendBroadcast(intent.setAction(API_CHANGE_TO_RAW_FORMAT).putExtras(bundle));
                IsReponseTimeOut();
            }
        });
        try {
            // Get the object from future
            future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            setFailedResult(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            setFailedResult(e);
            Thread.currentThread().interrupt();
        }
    }
    /**
     * Asks for the current data format. The answer comes back in the reply bundle.
     */
    public void ReceiveCurrentDataMode() {
        Future<?> future = newSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = createSendBundle();
                context.sendBroadcast(intent.setAction(API_GET_FORMAT).putExtras(bundle));
                IsReponseTimeOut();
            }
        });
        try {
            // Get the object from future
            future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            setFailedResult(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            setFailedResult(e);
            Thread.currentThread().interrupt();
        }
    }
    // </editor-fold>

    // <editor-fold desc="Indicator" >
    public void SendACKIndicator(final boolean withACK, final int beepTime, final boolean vibrate, final String ledColor) {
        // Sends all four indicator fields in one broadcast. ledColor is put as given, including
        // null.
        Future<?> future = newSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = createSendBundle();
                bundle.putBoolean("withACK",withACK);
                bundle.putInt("beepTime", beepTime);
                bundle.putBoolean("vibrate",vibrate);
                bundle.putString("ledColor", ledColor);
                context.sendBroadcast(intent.setAction(API_SET_INDICATOR).putExtras(bundle));
                IsReponseTimeOut();
            }
        });
        try {
            // Get the object from future
            future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            setFailedResult(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            setFailedResult(e);
            Thread.currentThread().interrupt();
        }
    }
    // </editor-fold>

    // <editor-fold desc="Import/Export Settings" >
    public void ExportSettings(final String filepath)
    {
        // The service always receives a path in the staging folder, never the caller's path. For a
        // path other than the default, an empty staging file is created, the service fills it
        // during the wait, and the file is copied out. Any file already at the default path is
        // kept as previousUSU.conf and renamed back afterwards.
        Future<?> future = newSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = createSendBundle();
                FileCtrl fileCtrl = FileCtrl.getInstance(context);
                // A null filepath throws here, before validation. The exception reaches future.get
                // and is recorded by setFailedResult.
                File userFile = new File(filepath);
                File usuFile = new File(DEFAULT_FILE_PATH);
                File previousFile = new File(usuFile.getParent(), "previousUSU" + ".conf");
                boolean isDefaultPath = filepath.equals(DEFAULT_FILE_PATH);
                // Returns after setting -1 without broadcasting or waiting.
                if (!FileHelper.isValidFilepath(fileCtrl, filepath, true)) {
                    lastResultCode = -1;
                    lastResultMessage = "Invalid parameter";
                    return;
                }
                // When the caller asks for the default path itself, no staging, copy or restore is
                // done.
                if (isDefaultPath)
                {
                    bundle.putString("filepath", DEFAULT_FILE_PATH);
                }
                else {
                    // FileCtrl results carry an "errorCode". This code treats 0 as success, or for
                    // exists as the file being present. renameTo receives only the new file name,
                    // so the file stays in the same folder.
                    if (fileCtrl.exists(usuFile.getPath()).getInt("errorCode") == 0)
                        if (fileCtrl.renameTo(usuFile.getPath(), previousFile.getName()).getInt("errorCode") != 0)
                        {
                            lastResultCode = -1;
                            lastResultMessage = "Cannot move file to target path.";
                            return;
                        }
                    // Its result is not checked. A failure here shows up later as a failed copy.
                    fileCtrl.createFile(usuFile.getPath());
                    bundle.putString("filepath",usuFile.getPath());
                }
                context.sendBroadcast(intent.setAction(API_EXPORT_SETTINGS).putExtras(bundle));
                // This sets code 0 or the timeout -1. The copy below runs in either case, so after
                // a timeout it copies whatever the staging file holds.
                IsReponseTimeOut();
                if (!isDefaultPath)
                {
                    // Example: for "/sdcard/backup/my.conf", the file is copied from
                    // "/sdcard/Drametix/USU/USU.conf" to that path. On failure the staging file is
                    // removed and the earlier default file is put back.
                    if (fileCtrl.copyFile(usuFile.getPath(), userFile.getPath()).getInt("errorCode") != 0) {
                        lastResultCode = -1;
                        lastResultMessage = "Cannot copy file to target path.";
                        fileCtrl.deleteFile(usuFile.getPath());
                        restorePreviousFile(fileCtrl, usuFile, previousFile);
                        return;
                    }
                    // A failed delete records -1 but does not return, so the restore below is
                    // still tried.
                    if (fileCtrl.deleteFile(usuFile.getPath()).getInt("errorCode") != 0) {
                        lastResultCode = -1;
                        lastResultMessage = "Cannot delete the template file.";
                    }
                    // Any later failure overwrites the success code that IsReponseTimeOut wrote.
                    if (fileCtrl.exists(previousFile.getPath()).getInt("errorCode") == 0)
                        if (fileCtrl.renameTo(previousFile.getPath(), usuFile.getName()).getInt("errorCode") != 0)
                        {
                            lastResultCode = -1;
                            lastResultMessage = "Cannot rename the previous file.";
                        }
                }
            }
        });
        try {
            // Get the object from future
            future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            setFailedResult(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            setFailedResult(e);
            Thread.currentThread().interrupt();
        }
    }
    /**
     * The caller's file is copied into the staging folder under its own name and that copy's path
     * is broadcast. After the wait the copy is deleted and any file it displaced is renamed back.
     */
    public void ImportSettings(final String filepath) {
        Future<?> future = newSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = createSendBundle();
                FileCtrl fileCtrl = FileCtrl.getInstance(context);
                // TextUtils.isEmpty is true for both null and "", so both set -1 without
                // broadcasting.
                if(TextUtils.isEmpty(filepath)) {
                    lastResultCode = -1;
                    lastResultMessage = "Invalid parameter";
                    return;
                }
                File userFile = new File(filepath);
                // Keeps the default folder and swaps in the caller's file name. For example,
                // "/sdcard/import/site.conf" becomes "/sdcard/Drametix/USU/site.conf". A caller
                // file named "USU.conf" in another folder therefore stages onto the default path,
                // which is first moved aside.
                File usuFile = new File(DEFAULT_FILE_PATH.substring(0,DEFAULT_FILE_PATH.lastIndexOf("/") +1) + userFile.getName());
                File previousFile = new File(usuFile.getParent(), "previousUSU" + ".conf");
                boolean isDefaultPath = filepath.equals(DEFAULT_FILE_PATH);

                if (isDefaultPath)
                {
                    bundle.putString("filepath", DEFAULT_FILE_PATH);
                    bundle.putString("filepath", DEFAULT_FILE_PATH);
                }
                else {
                    // Moves an existing file of the same name aside so that the copy cannot
                    // overwrite it.
                    if (fileCtrl.exists(usuFile.getPath()).getInt("errorCode") == 0)
                        if (fileCtrl.renameTo(usuFile.getPath(), previousFile.getName()).getInt("errorCode") != 0)
                        {
                            lastResultCode = -1;
                            lastResultMessage = "Cannot rename the existed file.";
                            return;
                        }
                    // On failure, the moved-aside file is renamed back so the folder is left as it
                    // was found.
                    if (fileCtrl.copyFile(userFile.getPath(), usuFile.getPath()).getInt("errorCode") != 0) {
                        lastResultCode = -1;
                        lastResultMessage = "Cannot copy file to target path.";
                        restorePreviousFile(fileCtrl, usuFile, previousFile);
                        return;
                    }
                    bundle.putString("filepath",usuFile.getPath());
                }
                // Sent only after the staged copy exists, so the service never receives a path
                // that has not been written.
                context.sendBroadcast(intent.setAction(API_IMPORT_SETTINGS).putExtras(bundle));
                IsReponseTimeOut();
                if (!isDefaultPath)
                {
                    // The staged copy is removed even if the wait timed out. If the delete fails,
                    // the previous file is restored and later steps are skipped.
                    if (fileCtrl.deleteFile(usuFile.getPath()).getInt("errorCode") != 0) {
                        lastResultCode = -1;
                        lastResultMessage = "Cannot delete the template file.";
                        restorePreviousFile(fileCtrl, usuFile, previousFile);
                        return;
                    }
                    // The rename back writes a failure code but does not undo anything else.
                    if (fileCtrl.exists(previousFile.getPath()).getInt("errorCode") == 0)
                        if (fileCtrl.renameTo(previousFile.getPath(), usuFile.getName()).getInt("errorCode") != 0)
                        {
                            lastResultCode = -1;
                            lastResultMessage = "Cannot rename the previous file.";
                        }
                }
            }
        });

        try {
            // Get the object from future
            future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            setFailedResult(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            setFailedResult(e);
            Thread.currentThread().interrupt();
        }
    }
    /**
     * Sends the reset action with only the passcode and package name.
     */
    public void ResetSettings() {
        Future<?> future = newSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = createSendBundle();
                context.sendBroadcast(intent.setAction(API_RESET_SETTINGS).putExtras(bundle));
                IsReponseTimeOut();
            }
        });

        try {
            // Get the object from future
            future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            setFailedResult(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            setFailedResult(e);
            Thread.currentThread().interrupt();
        }
    }
    /**
     * Sends the upload-all-settings action with no command extras.
     */
    public void UploadSettings() {
        Future<?> future = newSingleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = createSendBundle();
                context.sendBroadcast(intent.setAction(API_UPLOAD_ALL_SETTINGS).putExtras(bundle));
                IsReponseTimeOut();
            }
        });
        try {
            // Get the object from future
            future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            setFailedResult(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            setFailedResult(e);
            Thread.currentThread().interrupt();
        }
    }
    // </editor-fold>

    public ConcurrentLinkedQueue<Bundle> replyQueue = new ConcurrentLinkedQueue<>();
    /**
     * Takes and removes the reply, so a second call returns an empty Bundle. Nothing queued also
     * gives an empty Bundle instead of null.
     */
    public Bundle getResponseBundle() {
        if (replyQueue.isEmpty()) return new Bundle();
        return replyQueue.poll();
    }

    private Bundle createSendBundle(String... args) {
        Bundle bundle = new Bundle();
        // The wait for the reply starts before the command goes out, so a reply that comes at
        // once still ends it.
        IsStartCheckTimeout = true;

        // Both values are read on the worker thread when the task runs, not when the command
        // method was called.
        bundle.putString("passcode", passcode);
        bundle.putString("packageName", packageName);

        return bundle;
    }

    /**
     * Records the full stack trace as the message, so lastResultMessage can span many lines.
     */
    private void setFailedResult(Exception e) {
        lastResultCode = -1;
        lastResultMessage = Log.getStackTraceString(e);
    }

    /**
     * Puts the moved-aside file back under the staging file's name. A failed rename is ignored,
     * because the caller has already recorded a failure.
     */
    private void restorePreviousFile(FileCtrl fileCtrl, File usuFile, File previousFile) {
        if (fileCtrl.exists(previousFile.getPath()).getInt("errorCode") == 0)
            fileCtrl.renameTo(previousFile.getPath(), usuFile.getName());
    }

    /**
     * Synchronized on the controller, so two waits can never overlap even if called outside the
     * executor. It returns true on timeout. The command methods ignore the return value and rely
     * on the result fields.
     */
    synchronized boolean IsReponseTimeOut() {
        long startTime, endTime;
        double executeTime = 0;
        startTime = System.nanoTime();
        // The loop sleeps before its first check, so even an immediate reply takes at least about
        // 100 ms to be noticed.
        while (IsStartCheckTimeout) {
            try {
                // 每 100ms Check一次
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                // An interrupt only cuts one sleep short. The loop keeps waiting until the flag
                // clears or the limit passes.
                e.printStackTrace();
            }
            endTime = System.nanoTime();
            // Nanoseconds to milliseconds. For example, 15,000,100,000 ns elapsed gives 15000.1
            // ms, which exceeds 15000 and ends the wait with a timeout.
            executeTime = (double) (endTime - startTime) / 1000000;
            // With 100 ms sleeps, the timeout is found on roughly the 151st check, a little over
            // 15 seconds after the start.
            if (executeTime > TimeOutForReceiveBroadcastAfterSentCommand) {
                IsStartCheckTimeout = false;
                lastResultCode = -1;
                lastResultMessage = "Response timeout error";
                return true;
            }
        }
        // Reached only when update lowered the flag. Success means some reply notification arrived
        // in time, not that its content reports success.
        lastResultCode = 0;
        lastResultMessage = "Success";
        return false;
    }
}
