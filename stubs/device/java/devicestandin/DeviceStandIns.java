package devicestandin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Stand-in installer, not device code: puts the stand-ins of the device's services and vendor
 * apps into Robolectric's simulated device. Each stand-in binder is registered for the exact
 * Intent its Ctrl binds, and each package the code looks for is installed. The stand-ins are made
 * once per process, so a Ctrl that keeps a binder between calls keeps talking to the same state.
 */
public final class DeviceStandIns {
    /** Package of the device management service. */
    public static final String DMSERVICE = "com.drametix.dmservice";

    private static final Map<String, IBinder> STAND_INS = new HashMap<>();
    private static final Map<ComponentName, Consumer<Intent>> ACTIVITIES = new HashMap<>();
    private static Instrumentation monitored;

    private DeviceStandIns() {
    }

    /** Installs every stand-in into the given application's device. */
    public static void install(Application app) {
        bind(app, DMSERVICE, "com.drametix.dmservice.action.Power", PowerService.class);
        bind(app, DMSERVICE, "com.drametix.dmservice.action.filemanager", FileManagerService.class);
        bind(app, DMSERVICE, "com.drametix.dmservice.action.general", GeneralService.class);
        bind(app, "com.drametix.appctrlservice", "com.drametix.appctrlapi.aidl", AppCtrlService.class);
        // issue 4: scan service and programmable key service

        // issue 5: key mapping and keypad

        // issue 6: files and storage

        // issue 7: app management

        // issue 8: device settings

        // issue 9: device control

        // issue 10: network

        // issue 11: analytics

        // issue 12: vendor apps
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

        // issue 13: USU Bluetooth scanner

    }

    /** The stand-in of that class made by {@link #install}, for a test that reads its record. */
    public static <T extends IBinder> T get(Class<T> type) {
        synchronized (STAND_INS) {
            return type.cast(STAND_INS.get(type.getName()));
        }
    }

    /** Registers the stand-in for {@code Intent(action)} within {@code pkg}, and installs pkg. */
    static void bind(Application app, String pkg, String action, Class<? extends IBinder> type) {
        Intent intent = new Intent(action).setPackage(pkg);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(pkg, type.getName()), standIn(type));
        installPackage(app, pkg, 1);
    }

    /** Registers the stand-in for the explicit component (with the action when not null). */
    static void bind(Application app, ComponentName component, String action, Class<? extends IBinder> type) {
        Intent intent = action == null ? new Intent() : new Intent(action);
        intent.setComponent(component);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, standIn(type));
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

    private static IBinder standIn(Class<? extends IBinder> type) {
        synchronized (STAND_INS) {
            IBinder binder = STAND_INS.get(type.getName());
            if (binder == null) {
                try {
                    binder = type.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                STAND_INS.put(type.getName(), binder);
            }
            return binder;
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

    /** Prints one line for a call a stand-in got, so a run shows what reached the device. */
    static void log(String standIn, String call) {
        System.out.println("[" + standIn + "] " + call);
    }
}
