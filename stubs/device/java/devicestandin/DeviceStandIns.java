package devicestandin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;


/**
 * Stand-in installer, not device code: puts the stand-ins of the device's services and vendor
 * apps into Robolectric's simulated device. Each stand-in binder is registered for the exact
 * Intent its Ctrl binds, and each package the code looks for is installed. The stand-ins are made
 * once per process, so a Ctrl that keeps a binder between calls keeps talking to the same state.
 */
public final class DeviceStandIns {
    /** Package of the device management service. */
    public static final String DMSERVICE = "com.drametix.dmservice";

    private static final Map<String, Object> STAND_INS = new HashMap<>();
    private static final Map<ComponentName, Consumer<Intent>> ACTIVITIES = new HashMap<>();
    private static Instrumentation monitored;
    private static Thread sClock;

    private DeviceStandIns() {
    }

    /** Installs every stand-in into the given application's device. */
    public static void install(Application app) {
        startClock();
        bind(app, DMSERVICE, "com.drametix.dmservice.action.Power", PowerService.class);
        bind(app, DMSERVICE, "com.drametix.dmservice.action.filemanager", FileManagerService.class);
        bind(app, DMSERVICE, "com.drametix.dmservice.action.general", GeneralService.class);
        bind(app, "com.drametix.appctrlservice", "com.drametix.appctrlapi.aidl", AppCtrlService.class);

        // scan service and programmable key service
        get(ScanService.class).attach(app);
        receive(app, ScanService.class, ScanService.ACTIONS);
        bind(app, new ComponentName(ProgrammableKeyService.PACKAGE, ProgrammableKeyService.PACKAGE + ".ProgrammableKeyService"),
                ProgrammableKeyService.ACTION, ProgrammableKeyService.class);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0));

        // key mapping and keypad
        bind(app, SettingsProgrammableKeyService.PACKAGE, ProgrammableKeyService.ACTION, SettingsProgrammableKeyService.class);
        get(SettingsProgrammableKeyService.class).handleActivityStarts();
        bind(app, new ComponentName(SettingsProgrammableKeyService.PACKAGE, HijackProgrammableKeyService.CLASS), null,
                HijackProgrammableKeyService.class);
        bind(app, DMSERVICE, "com.drametix.dmservice.action.keymap", KeyremapService.class);
        bind(app, DMSERVICE, "com.drametix.dmservice.action.keypadctrl", KeypadService.class);

        // files and storage
        bind(app, DMSERVICE, "com.drametix.dmservice.action.memory", MemoryService.class);

        // app management
        // (PackageManagerService and AppendModeStreams are shadows: robolectric.properties names them.)

        // device settings
        bind(app, DMSERVICE, "com.drametix.dmservice.action.audio", AudioService.class);
        bind(app, DMSERVICE, "com.drametix.dmservice.action.battery", BatteryService.class);
        bind(app, DMSERVICE, "com.drametix.dmservice.action.clock", ClockService.class);
        bind(app, DMSERVICE, "com.drametix.dmservice.action.debugging", DebuggingService.class);
        bind(app, DMSERVICE, "com.drametix.dmservice.action.developmentsetting", DevelopmentSettingService.class);
        bind(app, DMSERVICE, "com.drametix.dmservice.action.display", DisplayService.class);
        GeneralService.installKeyboard(app);

        // device control
        bind(app, DMSERVICE, "com.drametix.dmservice.action.safemoelock", SafeModeLockService.class);
        onActivityStart(new ComponentName(DMSERVICE, "com.drametix.dmservice.safemodelock.SafeModeLock"),
                get(SafeModeLockService.class)::lockActivityStarted);
        bind(app, DMSERVICE, "com.drametix.dmservice.action.scanner", ScannerService.class);
        bind(app, DMSERVICE, "com.drametix.dmservice.action.security", SecurityService.class);
        bind(app, DMSERVICE, "com.drametix.dmservice.action.dmi", DeviceDmiService.class);
        bind(app, DMSERVICE, "com.drametix.dmservice.action.servicectrl", ServiceCtrlService.class);
        bind(app, new ComponentName(DMSERVICE, ServiceCtrlService.class.getName()),
                "com.drametix.dmservice.action.servicectrl", ServiceCtrlService.class);
        bind(app, "com.drametix.dmiservice", "com.drametix.dmiservice.action.bind", DmiService.class);
        bind(app, new ComponentName("com.drametix.dmiservice", "com.drametix.dmiservice.DmiService"),
                "com.drametix.dmiservice.action.bind", DmiService.class);
        ScanServiceProfiles.register(app);

        // network
        bind(app, DMSERVICE, "com.drametix.dmservice.action.wlan", WlanService.class);
        bind(app, DMSERVICE, "com.drametix.dmservice.action.wlanadvanced", WlanAdvancedService.class);
        bind(app, DMSERVICE, "com.drametix.dmservice.action.ethernet", EthernetService.class);
        bind(app, DMSERVICE, "com.drametix.dmservice.action.telephony", TelephonyService.class);
        bind(app, DMSERVICE, "com.drametix.dmservice.action.bluetooth", BluetoothService.class);
        bind(app, DMSERVICE, "com.drametix.dmservice.action.location", LocationService.class);
        bind(app, DMSERVICE, "com.drametix.dmservice.action.nfc", NfcService.class);
        bind(app, DMSERVICE, "com.drametix.dmservice.action.apn", ApnService.class);

        // analytics
        bind(app, "com.drametix.analyticsservice", "com.drametix.analyticsservice.action.API", AnalyticsService.class);

        // vendor apps
        ElauncherApp.install(app);
        EnterpriseBrowserApp.install(app);
        EnterpriseKeyboardApp.install(app);
        bind(app, new ComponentName("com.drametix.logger", "com.drametix.logger.LoggerAPIAIDLService"), null,
                LoggerService.class);
        Rfid2KeyApp.install(app);
        ScanBridgeApp.install(app);
        StageGoApp.install(app);
        TagAccessApp.install(app);
        UsusAgent.install(app);
        UpdaterApp.install();

        // USU Bluetooth scanner
        UsuBluetoothScanner.register(app);
    }

    /**
     * The device's clock: Robolectric's simulated clock stands still unless advanced, so a thread
     * advances it with real time, as a device's clock runs. Timed waits and delayed messages of
     * the code then end as they do on a device.
     */
    private static synchronized void startClock() {
        if (sClock != null) {
            return;
        }
        sClock = new Thread(() -> {
            long last = System.nanoTime();
            while (true) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
                long now = System.nanoTime();
                ShadowSystemClock.advanceBy(Duration.ofNanos(now - last));
                last = now;
            }
        }, "device clock");
        sClock.setDaemon(true);
        sClock.start();
    }

    /** The stand-in of that class, made once per process, for a test that reads its record. */
    public static <T> T get(Class<T> type) {
        synchronized (STAND_INS) {
            Object standIn = STAND_INS.get(type.getName());
            if (standIn == null) {
                try {
                    standIn = type.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                STAND_INS.put(type.getName(), standIn);
            }
            return type.cast(standIn);
        }
    }

    /** Registers the stand-in receiver for the given broadcast actions. */
    static void receive(Application app, Class<? extends BroadcastReceiver> type, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        app.registerReceiver(get(type), filter, Context.RECEIVER_EXPORTED);
    }

    /** Registers the stand-in for {@code Intent(action)} within {@code pkg}, and installs pkg. */
    static void bind(Application app, String pkg, String action, Class<? extends IBinder> type) {
        Intent intent = new Intent(action).setPackage(pkg);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(pkg, type.getName()), get(type));
        installPackage(app, pkg, 1);
    }

    /** Registers the stand-in for the explicit component (with the action when not null). */
    static void bind(Application app, ComponentName component, String action, Class<? extends IBinder> type) {
        Intent intent = action == null ? new Intent() : new Intent(action);
        intent.setComponent(component);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, get(type));
        installPackage(app, component.getPackageName(), 1);
    }

    /** Installs a package with the given version code. */
    public static void installPackage(Application app, String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.versionName = String.valueOf(versionCode);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = pkg;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Runs the handler on the main thread, as the activity would run, each time an activity of that
     * component is started. One monitor serves every stand-in activity: Instrumentation asks only
     * the first monitor that matches a start.
     */
    static void onActivityStart(ComponentName component, Consumer<Intent> handler) {
        synchronized (ACTIVITIES) {
            ACTIVITIES.put(component, handler);
            Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
            if (instrumentation == monitored) {
                return;
            }
            monitored = instrumentation;
            instrumentation.addMonitor(new Instrumentation.ActivityMonitor() {
                @Override
                public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                    Consumer<Intent> started;
                    synchronized (ACTIVITIES) {
                        started = ACTIVITIES.get(intent.getComponent());
                    }
                    if (started != null) {
                        Intent copy = new Intent(intent);
                        new Handler(Looper.getMainLooper()).post(() -> started.accept(copy));
                    }
                    return null;
                }
            });
        }
    }

    /** Runs the task on the main thread, where Robolectric wants it, and answers its result. */
    public static <T> T onMainThread(Callable<T> task) {
        FutureTask<T> future = new FutureTask<>(task);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            future.run();
        } else {
            new Handler(Looper.getMainLooper()).post(future);
        }
        try {
            return future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    /** A reply in the form the Ctrls read: errorCode (0 ok, 1 error) and errorMsg. */
    static Bundle result(int errorCode, String errorMsg) {
        Bundle reply = new Bundle();
        reply.putInt("errorCode", errorCode);
        reply.putString("errorMsg", errorMsg);
        return reply;
    }

    /** Prints one line for a call a stand-in got, so a run shows what reached the device. */
    static void log(String standIn, String call) {
        System.out.println("[" + standIn + "] " + call);
    }
}
