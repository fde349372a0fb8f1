package devicestandin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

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
        // issue 4: scan service and programmable key service
        get(ScanService.class).attach(app);
        receive(app, ScanService.class, ScanService.ACTIONS);
        bind(app, new ComponentName(ProgrammableKeyService.PACKAGE, ProgrammableKeyService.PACKAGE + ".ProgrammableKeyService"),
                ProgrammableKeyService.ACTION, ProgrammableKeyService.class);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));

        // issue 5: key mapping and keypad
        bind(app, SettingsProgrammableKeyService.PACKAGE, ProgrammableKeyService.ACTION, SettingsProgrammableKeyService.class);
        bind(app, new ComponentName(SettingsProgrammableKeyService.PACKAGE, HijackProgrammableKeyService.CLASS), null,
                HijackProgrammableKeyService.class);
        bind(app, DMSERVICE, "com.drametix.dmservice.action.keymap", KeyremapService.class);
        bind(app, DMSERVICE, "com.drametix.dmservice.action.keypadctrl", KeypadService.class);

        // issue 6: files and storage

        // issue 7: app management

        // issue 8: device settings

        // issue 9: device control

        // issue 10: network

        // issue 11: analytics

        // issue 12: vendor apps

        // issue 13: USU Bluetooth scanner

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
        shadowOf(app.getPackageManager()).installPackage(info);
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

    /** Prints one line for a call a stand-in got, so a run shows what reached the device. */
    static void log(String standIn, String call) {
        System.out.println("[" + standIn + "] " + call);
    }
}
