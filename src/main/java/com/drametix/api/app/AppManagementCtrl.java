package com.drametix.api.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.drametix.api.file.FileCtrl;
import com.drametix.api.file.helper.FileCtrlHelper;
import com.drametix.api.machine.Machine;
import com.drametix.api.util.InternalExecutor;
import com.drametix.api.util.ServiceHandler;
import com.drametix.appctrlapi.aidl.IAppCtrlAidl;
import com.drametix.appctrlapi.aidl.IAppCtrlAidlCallback;
import com.drametix.dmservice.IGeneralCtrlAidl;
import com.drametix.lib.appctrl.AppCtrl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Instances hold no fields of their own. The instance monitor serves only as the wait and notify
 * point that the install tasks and the version-read tasks use to wake the calling thread.
 */
public class AppManagementCtrl {

    /**
     * Action and target package for the app-control binding. bindService puts both on the intent,
     * so the intent names one package explicitly rather than resolving any matching service.
     */
    private static final String ACTION_BIND_SERVICE = "com.drametix.appctrlapi.aidl";
    private static final String PKG_API_SERVICE = "com.drametix.appctrlservice";

    /**
     * Proxy set by onServiceConnected and cleared by onServiceDisconnected. Every public operation
     * tests it for null after tryToBindService and answers "AppCtrlAidl is null" when no
     * connection was made in time.
     */
    private static IAppCtrlAidl mAppCtrlAidl = null;

    private static final String ACTION_BIND_DMSERVICE = "com.drametix.dmservice.action.general";
    private static final String PKG_API_DMSERVICE = "com.drametix.dmservice";
    /**
     * Created once per process by the constructor, and only when Machine.TB85 is true.
     * tryToBindDMService dereferences it, so it must run only under that same condition, as
     * runSysCmd ensures.
     */
    private static ServiceHandler mDMServiceHandler;
    /**
     * Proxy for the general-control service. It is assigned and cleared only by the callback from
     * createDMServiceConnectionCallback, and only runSysCmd reads it.
     */
    private static IGeneralCtrlAidl GeneralCtrlAidl;
    private static int mDMServiceChecked = -1;
    /**
     * True from onServiceConnected until onServiceDisconnected. While it is true, unbindService
     * schedules nothing, so a live connection is not torn down by the delayed unbind runnable.
     */
    private static boolean serviceHandler;

    /**
     * Every Bundle returned here carries one of these two codes under BUNDLE_ERROR_CODE. Callers
     * such as the three-argument installApp compare the stored int against RESULT_CODE_SUCCESS.
     */
    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_ERROR = 1;
    public static final String BUNDLE_ERROR_MSG = "errorMsg";
    public static final String BUNDLE_ERROR_CODE = "errorCode";
    /**
     * Extra result keys are added next to the code and message. Name lists go under
     * BUNDLE_RESULT_APP_NAME_LIST and package lists under BUNDLE_RESULT_PKG_NAME_LIST, so one
     * reader works for the running, installed, built-in, disabled and all variants.
     */
    public static final String BUNDLE_RESULT_APP_NAME_LIST = "AppNameList";
    public static final String BUNDLE_RESULT_PKG_NAME_LIST = "PkgNameList";
    public static final String BUNDLE_RESULT_SERVICEINFO_NAME_LIST = "ServiceInfoNameList";
    public static final String BUNDLE_RESULT_CMD = "SysCmdResult";
    public static final String BUNDLE_RESULT_APP_INFO = "AppInfo";

    /**
     * Application context shared by all static code, including the connection callbacks and the
     * unbind runnable.
     */
    private static Context mContext;
    private static final String TAG = "DrametixSDK";
    /**
     * bindService uses this connection object together with isServiceConnected to decide whether
     * to start a new binding, to do nothing, or to discard a binding that never connected.
     */
    private static ServiceConnection serviceConnection;
    private static boolean isServiceConnected;
    /**
     * Handler on the main looper. It is used only to post and cancel runnableUnbindService.
     */
    private static Handler mHandler;
    private static int mServiceChecked = -1;
    /**
     * Guards bindService and the unbind runnable. The connection callbacks notify it to wake a
     * bindService call that is parked in its 3-second wait.
     */
    private static final Object mLocker = new Object();

    /**
     * Uses the application context rather than the passed one, because it is kept in a static
     * field that outlives the caller. The handler is rebuilt each time from that context's main
     * looper.
     */
    public AppManagementCtrl(Context context) {
        mContext = context.getApplicationContext();
        mHandler = new Handler(mContext.getMainLooper());

        // The installed-package scan runs only while mServiceChecked is still -1, so only the
        // first instance in a process pays for listing every application.
        if (mServiceChecked == -1) {
            checkServiceIsInstalled();
        }

        // The general-control binding is prepared only when Machine.TB85 is true; runSysCmd routes
        // to GeneralCtrlAidl under the same condition. The ServiceHandler is created once and
        // reused by later instances.
        if (Machine.TB85) {
            if (mDMServiceHandler == null) {
                mDMServiceHandler = new ServiceHandler(mContext, PKG_API_DMSERVICE,
                        ACTION_BIND_DMSERVICE, createDMServiceConnectionCallback());
            }
            if (mDMServiceChecked == -1) {
                checkDMGeneralService();
            }
        }
    }

    /**
     * Records whether com.drametix.dmservice appears among installed applications: 1 found, 0 not
     * found, -1 not yet checked.
     */
    private void checkDMGeneralService() {
        if (mDMServiceChecked != -1) {
            return;
        }
        boolean hasDefaultHandler = false;
        // getInstalledApplications(0) lists only the packages this app may see. On newer Android
        // versions a missing entry can therefore mean the package is hidden from this app, not
        // only that it is not installed.
        final List<ApplicationInfo> apps = mContext.getPackageManager()
                .getInstalledApplications(0);
        for (ApplicationInfo aInfo : apps) {
            if (aInfo.packageName.equals(PKG_API_DMSERVICE)) {
                hasDefaultHandler = true;
                break;
            }
        }
        if (hasDefaultHandler) {
            Log.i(TAG, "GeneralCtrl, package com.drametix.dmservice is found.");
            mDMServiceChecked = 1;
        } else {
            Log.e(TAG, "GeneralCtrl, package com.drametix.dmservice is not found");
            mDMServiceChecked = 0;
        }
    }

    /**
     * The callback only swaps GeneralCtrlAidl. After a disconnect or a dead binding, runSysCmd
     * sees null until a later bind through mDMServiceHandler connects again.
     */
    private ServiceHandler.ServiceConnectionCallback createDMServiceConnectionCallback() {
        return new ServiceHandler.ServiceConnectionCallback() {

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                Log.i(TAG, String.format("GeneralCtrl, Service %s is connected", componentName.getShortClassName()));
                GeneralCtrlAidl = IGeneralCtrlAidl.Stub.asInterface(iBinder);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                Log.i(TAG, String.format("GeneralCtrl, Service %s is disconnected", componentName.getShortClassName()));
                GeneralCtrlAidl = null;
            }

            @Override
            public void onBindingDied(ComponentName name) {
                GeneralCtrlAidl = null;
            }
        };
    }

    /**
     * Returns false without binding when called from the main thread. Otherwise it returns
     * ServiceHandler.bindService's result; runSysCmd does not look at that result and checks
     * GeneralCtrlAidl directly.
     */
    private boolean tryToBindDMService() {
        try {
            ensureNotOnMainThread(mContext);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            return false;
        }
        return mDMServiceHandler.bindService();
    }

    /**
     * Performs the same scan as checkDMGeneralService, but for PKG_API_SERVICE, and records 1
     * (found) or 0 (not found) in mServiceChecked. A value other than -1 makes later calls return
     * at once.
     */
    private void checkServiceIsInstalled() {
        if (mServiceChecked != -1) {
            return;
        }
        boolean hasDefaultHandler = false;
        final List<ApplicationInfo> apps = mContext.getPackageManager()
                .getInstalledApplications(0);
        for (ApplicationInfo aInfo : apps) {
            if (aInfo.packageName.equals(PKG_API_SERVICE)) {
                hasDefaultHandler = true;
                break;
            }
        }
        if (hasDefaultHandler) {
            Log.i(TAG, "AppCtrl, package com.drametix.appctrlservice is found.");
            mServiceChecked = 1;
        } else {
            Log.e(TAG, "AppCtrl, package com.drametix.appctrlservice is not found");
            mServiceChecked = 0;
        }
    }

    /**
     * Get APK package name
     *
     * @param apkFilePath APK file absolute path
     * @return package name, null if error
     */
    public String getAppPackageName(String apkFilePath) {
        PackageManager pm = mContext.getPackageManager();
        FileCtrlHelper fc = new FileCtrlHelper(mContext);

        String pkgName = null;
        try {
            // getPackageArchiveInfo needs a real file path, so the source is first copied through
            // FileCtrlHelper into a file in the external cache named tempApk plus the current
            // millisecond count. Paths that only FileCtrlHelper can open are handled this way too.
            File tempApkFile = new File(mContext.getExternalCacheDir(), "tempApk" + System.currentTimeMillis() + ".apk");
            try (InputStream fis = fc.getInputStream(apkFilePath);
                 OutputStream fos = new FileOutputStream(tempApkFile)) {
                int readCount;
                byte[] buffer = new byte[1024];
                // Copies in 1 KB chunks until read returns 0 or -1. The try-with-resources closes
                // both streams before the copy is parsed.
                while ((readCount = fis.read(buffer)) > 0) {
                    fos.write(buffer, 0, readCount);
                }
            }
            // The archive is parsed before the temp copy is deleted. If the file is not a parsable
            // APK, pack is null, and pack.packageName then throws into the catch, so the method
            // returns null.
            PackageInfo pack = pm.getPackageArchiveInfo(tempApkFile.getPath(), 0);
            if (!fc.delete(tempApkFile.getPath())) {
                Log.d(TAG, "Executor getPackageName: fail to delete tempApkFile");
            }
            pkgName = pack.packageName;
        } catch (Exception ignored) {
        }
        // This cleanup sits outside the try, so the helper's streams are closed on both the
        // success path and the failure path.
        fc.closeFileStream(); // Release file streams.
        return pkgName;
    }

    /**
     * Builds the base reply that every public method returns. Methods that return data add their
     * extra keys to this Bundle afterwards.
     */
    private Bundle setBundleResult(int code, String msg) {
        Bundle retBundle = new Bundle();
        retBundle.putInt(BUNDLE_ERROR_CODE, code);
        retBundle.putString(BUNDLE_ERROR_MSG, msg);
        return retBundle;
    }

    /**
     * Throws only when the current thread's looper is the main looper. Service connection
     * callbacks arrive on the main thread, so a wait there for the connection could never be
     * woken. Threads without a looper pass.
     */
    private static void ensureNotOnMainThread(Context context) throws IllegalStateException {
        Looper looper = Looper.myLooper();
        if (looper != null && looper == context.getMainLooper()) {
            throw new IllegalStateException(
                    "calling this from your main thread can lead to deadlock");
        }
    }

    /**
     * Every operation calls this before it reads mAppCtrlAidl. On the main thread it returns
     * without binding, and the operation then works with whatever proxy is already held, possibly
     * none.
     */
    private void tryToBindService() {
        try {
            ensureNotOnMainThread(mContext);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            return;
        }
        // Binding runs on a separate thread so that join can put an upper bound on how long this
        // caller blocks, even if bindService stalls.
        Thread thread = new BindServiceMonitor(mContext);
        thread.start();
        try {
            synchronized (thread) {
                // Returns early once BindServiceMonitor.run() has finished. The 5 s limit
                // sits above the 3 s connection wait inside bindService().
                thread.join(5000);
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Worker thread that only runs the static bindService. The notify in run targets the thread's
     * own monitor, which is the same monitor Thread.join waits on.
     */
    class BindServiceMonitor extends Thread {
        private Context context;

        public BindServiceMonitor(Context ctx) {
            this.context = ctx;
        }

        @Override
        public void run() {
            this.execute();

            synchronized (this) {
                notify();
            }
        }

        void execute() {
            bindService();
        }
    }

    private static boolean isServiceHandlerHeld() {
        return serviceHandler;
    }

    private static void holdServiceHandler() {
        serviceHandler = true;
    }

    /**
     * Clears the flag before calling unbindService, so that unbindService actually posts the
     * delayed unbind instead of returning with nothing scheduled.
     */
    private static void releaseServiceHandler() {
        serviceHandler = false;
        unbindService();
    }

    /**
     * The method lock on the class and the mLocker block allow only one bind attempt at a time.
     * The 3-second wait releases only mLocker, which lets the main-thread callback enter mLocker
     * and notify the waiting thread.
     */
    private static synchronized void bindService() {

        synchronized (mLocker) {
            // Set only when the system accepts the bind request. The 3-second wait runs only in
            // that case, so a refused bind returns at once.
            boolean async = false;
            // A new binding is built only when there is no connection object and no live
            // connection. A connection object left over from a bind that never connected goes to
            // the else branch instead.
            if (serviceConnection == null && !isServiceConnected) {
                serviceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                        Log.i(TAG, String.format("AppCtrl, Service %s is connected", componentName.getShortClassName()));
                        // asInterface wraps the raw binder as the IAppCtrlAidl proxy that every
                        // operation calls.
                        mAppCtrlAidl = IAppCtrlAidl.Stub.asInterface(iBinder);
                        isServiceConnected = true;
                        // Marking the handler as held stops unbindService from scheduling an
                        // unbind while this connection is live.
                        holdServiceHandler();
                        synchronized (mLocker) {
                            Log.v(TAG, "AppCtrl, Locker notify at connected");
                            // Wakes a bindService thread parked in mLocker.wait(3000). If no
                            // thread is waiting, the notify has no effect and nothing blocks.
                            mLocker.notify();
                        }
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName componentName) {
                        Log.i(TAG, String.format("AppCtrl, Service %s is disconnected", componentName.getShortClassName()));
                        isServiceConnected = false;
                        mAppCtrlAidl = null;
                        // The handler is released, this binding is unbound and the connection
                        // state is reset, so the next bindService() call takes the
                        // create-and-bind branch again.
                        releaseServiceHandler();
                        // releaseServiceHandler has just posted a delayed unbind. It is cancelled
                        // here because this connection is unbound directly on the next line.
                        mHandler.removeCallbacks(runnableUnbindService);
                        try {
                            // unbindService throws IllegalArgumentException for a connection that
                            // is not registered, so the failure is logged rather than allowed to
                            // escape the system callback.
                            mContext.unbindService(this);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        serviceConnection = null;
                        synchronized (mLocker) {
                            Log.v(TAG, "AppCtrl, Locker notify at disconnected");
                            mLocker.notify();
                        }
                    }
                };

                // Issues the bind only when no proxy is held. BIND_AUTO_CREATE asks the system to
                // start the service if it is not running.
                if (mAppCtrlAidl == null) {
                    Intent intent = new Intent(ACTION_BIND_SERVICE);
                    intent.setPackage(PKG_API_SERVICE);
                    Log.i(TAG, "AppCtrl, Binding AppCtrlService");
                    // A false return means no matching service could be bound. serviceConnection
                    // stays set, so the next call enters the else branch, unbinds it and clears
                    // it, and only the call after that tries again.
                    if (mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) async = true;
                }
                try {
                    Log.i(TAG, "AppCtrl, Locker wait for 3 sec.");
                    if (async) {
                        synchronized (mLocker) {
                            // Waits at most 3 seconds for a connect or disconnect notify. On
                            // timeout the caller carries on and its operation sees mAppCtrlAidl
                            // still null.
                            mLocker.wait(3000);
                        }
                    }
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            } else {
                // This is the usual path on every call after a successful connect, because the
                // live connection is simply reused.
                Log.e(TAG, String.format("AppCtrl, Not bind, isSrvConnNull=%b, isSrvConned=%b",
                        serviceConnection == null, isServiceConnected));
                // A connection object without a proxy means a bind that never completed. It is
                // unbound and dropped so that the next call can try a fresh binding.
                if (mAppCtrlAidl == null) {
                    try {
                        mContext.unbindService(serviceConnection);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    serviceConnection = null;
                }
            }

        }
    }

    /**
     * Runs on the main handler one second after being posted. Under mLocker it unbinds whatever
     * connection object is current at that moment, which may differ from the one current when it
     * was posted.
     */
    private static Runnable runnableUnbindService = new Runnable() {
        @Override
        public void run() {
            synchronized (mLocker) {
                if (serviceConnection != null) {
                    try {
                        mContext.unbindService(serviceConnection);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Log.e(TAG, "AppCtrl, unbind service failed, servConn is null");
                }
            }
        }
    };

    /**
     * Schedules the unbind only while no live connection holds the handler. Removing the runnable
     * first keeps at most one pending, so repeated calls restart the 1-second delay.
     */
    private static void unbindService() {
        if (!isServiceHandlerHeld()) {
            mHandler.removeCallbacks(runnableUnbindService);
            mHandler.postDelayed(runnableUnbindService, 1000);
        }
    }

    /**
     * Install APK program
     *
     * @param apkFilePath APK file absolute path
     * @param pkgName     App package name
     * @return (Bundle) 0 - error code<br>
     * 1 - error message<br>
     */
    public Bundle installApp(final String apkFilePath, final String pkgName) {
        Log.i(TAG, String.format("AppCtrl, installApp(%s, %s)", apkFilePath, pkgName));

        if (TextUtils.isEmpty(apkFilePath) || TextUtils.isEmpty(pkgName)) {
            return setBundleResult(RESULT_CODE_ERROR, "Cannot be empty");
        }

        FileCtrlHelper fc = new FileCtrlHelper(mContext);

        // Existence is checked through FileCtrlHelper, not File. A path that File cannot see can
        // therefore still pass this check, and the File checks below decide which install path
        // runs.
        if (!fc.exists(apkFilePath)) {
            return setBundleResult(RESULT_CODE_ERROR, "APK not found");
        }

        boolean canRead = false;
        File apkFile = new File(apkFilePath);
        if (apkFile.exists() && apkFile.canRead()) {
            canRead = true;
        }

        // Rejects the call only when all three checks fail: File cannot read the APK, the storage
        // permission is not granted, and the PKG_API_DMSERVICE package is not found. For example,
        // an unreadable file with the permission granted still goes on to the copy path.
        if (!canRead
                && mContext.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                && !checkPkgExist(PKG_API_DMSERVICE)) {
            return setBundleResult(RESULT_CODE_ERROR, "file can't read and do not have dmservice");
        }

        // The APK's own package name must match pkgName exactly. A null result from
        // getAppPackageName fails here as well, with "apk is null" in the message.
        String apkPkgName = getAppPackageName(apkFilePath);

        if (!pkgName.equals(apkPkgName)) {
            return setBundleResult(RESULT_CODE_ERROR, "Inconsistent package name: "
                    + "apk is " + apkPkgName);
        }


        Bundle retBundle;
        AppCtrl appCtrl = new AppCtrl(mContext);
        int result;

        // Directly readable files are passed to AppCtrl.InstallApp as they are. Other files are
        // first copied through FileCtrlHelper into the external cache so that AppCtrl gets a path
        // it can open.
        if (canRead) {

            // Only a return value of 0 from AppCtrl.InstallApp counts as success. The error
            // message carries no detail about the failure.
            result = appCtrl.InstallApp(apkFilePath, pkgName);

            if (result == 0) {
                retBundle = setBundleResult(RESULT_CODE_SUCCESS, "install succeeded");
            } else {
                retBundle = setBundleResult(RESULT_CODE_ERROR, String.format("install failed"));
            }

        } else {
            try {

                File tempApkFile = new File(mContext.getExternalCacheDir(), "tempApk" + System.currentTimeMillis() + ".apk");
                try (InputStream fis = fc.getInputStream(apkFilePath);
                     OutputStream fos = new FileOutputStream(tempApkFile)) {
                    int readCount;
                    byte[] buffer = new byte[1024];
                    while ((readCount = fis.read(buffer)) > 0) {
                        fos.write(buffer, 0, readCount);
                    }
                } catch (Exception copyEx) {
                    // A failed copy deletes the partial temp file and rethrows, so the outer catch
                    // reports "install failed" without leaving a broken file behind.
                    fc.delete(tempApkFile.getPath());
                    throw copyEx;
                }

                result = appCtrl.InstallApp(tempApkFile.getPath(), pkgName);

                // The temp copy is deleted whatever the install result. A failed delete is only
                // logged.
                if (!fc.delete(tempApkFile.getPath())) {
                    Log.d(TAG, "Executor installApp: fail to delete tempApkFile");
                }

                if (result == 0) {
                    retBundle = setBundleResult(RESULT_CODE_SUCCESS, "install succeeded");
                } else {
                    retBundle = setBundleResult(RESULT_CODE_ERROR, String.format("install failed"));
                }

            } catch (Exception e) {
                retBundle = setBundleResult(RESULT_CODE_ERROR, String.format("install failed"));
            }

            // The helper's streams are closed only on the copy path, because the readable path
            // never opens a stream through fc.
            fc.closeFileStream();
        }

        return retBundle;
    }

    /**
     * Install APK program and grant the given permissions after a successful install
     *
     * @param apkFilePath APK file absolute path
     * @param pkgName     App package name
     * @param permissions permissions to grant
     * @return (Bundle) 0 - error code<br>
     * 1 - error message<br>
     */
    public Bundle installApp(final String apkFilePath, final String pkgName, final String[] permissions) {
        // Permissions are granted only after a successful install, and the returned Bundle is then
        // grantAppPermission's. A failed grant therefore reports an error even though the app is
        // installed.
        Bundle retBundle = installApp(apkFilePath, pkgName);
        if (retBundle.getInt(BUNDLE_ERROR_CODE) == RESULT_CODE_SUCCESS) {
            retBundle = grantAppPermission(pkgName, permissions);
        }
        return retBundle;
    }
    /**
     * Sends the APK to the service over a pipe instead of by path. One executor task writes the
     * file into the pipe, a second has the service store the piped bytes with streamApk and
     * install that copy, and this thread waits on its own monitor for the install callback.
     */
    private Bundle installStreamedApp(final String apkFilePath, final String pkgName) {
        Log.i(TAG, String.format("AppCtrl, installStreamedApp(%s, %s)", apkFilePath, pkgName));

        if (TextUtils.isEmpty(apkFilePath)) {
            return setBundleResult(RESULT_CODE_ERROR, "AppCtrl, installStreamedApp failed: apkFilePath cannot be empty.");
        }
        if (TextUtils.isEmpty(pkgName)) {
            return setBundleResult(RESULT_CODE_ERROR, "AppCtrl, installStreamedApp failed: pkgName cannot be empty.");
        }

        // 檢測APK版本
        boolean checkApk = pkgName.toLowerCase().equals(PKG_API_SERVICE);
        int oldVer = 0;
        int newVer;
        // When the package being installed is the app-control service itself, the archive's
        // version code is read first, so it can be compared with the installed version after the
        // wait.
        if (checkApk){
            oldVer = getApkVersionInfo(apkFilePath, pkgName);
        }

        Bundle[] retBundle = new Bundle[1];
        Bundle failBundle = null;
        FileInputStream apkInputStream = null;
        FileCtrl fileCtrl = null;

        // Binding comes before the pipe is set up because mAppCtrlAidl is tested below to decide
        // whether the transfer tasks start at all.
        tryToBindService();
        try {
            apkInputStream = new FileInputStream(apkFilePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // If the path cannot be opened directly, FileCtrl supplies a ParcelFileDescriptor for
            // it, and the stream below is built on that descriptor.
            fileCtrl = FileCtrl.getInstance(mContext);
        }

        if (apkInputStream == null) {
            ParcelFileDescriptor fileDescriptor = fileCtrl.createFileStream(apkFilePath, true).getParcelable("ParcelFileDescriptor");
            apkInputStream = new FileInputStream(fileDescriptor.getFileDescriptor());
            Log.i(TAG, String.format("AppCtrl, create fileinputstream using dmservice FileCtrl"));
        }

        // Start pipeline data procedure.
        ParcelFileDescriptor[] pffs = {};

        try {
            pffs = ParcelFileDescriptor.createPipe();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // createPipe returns the read end first and the write end second. The read end goes to the
        // service and the write end is filled locally.
        final ParcelFileDescriptor readSide = pffs[0];
        final ParcelFileDescriptor writeSide = pffs[1];
        final FileInputStream fis = apkInputStream;

        if (mAppCtrlAidl != null) {
            // port data from inputStream to outputStream
            InternalExecutor.execute(new Runnable() {
                @Override
                public void run() { // Write local side.

                    OutputStream ostream = null;

                    try {
                        // AutoCloseOutputStream closes the write end of the pipe together with the
                        // stream. That close is what the reading side sees as end of file.
                        ostream = new ParcelFileDescriptor.AutoCloseOutputStream(writeSide); // Create IO stream.
                        byte[] buffer = new byte[4096];
                        int readBytes = 0;

                        // Reads from file from local side.
                        if (fis != null) {
                            // available() controls the loop, so reading stops whenever it reports
                            // 0, not only at the end of the file.
                            while (fis.available() > 0) {
                                int bytes = fis.read(buffer);
                                ostream.write(buffer, 0, bytes);
                                readBytes += bytes;
                            }
                        }

                        // Nothing could be streamed: write the whole file read through FileCtrlHelper instead.
                        if (readBytes == 0) {
                            ostream.write(new FileCtrlHelper(mContext).readFile(apkFilePath));
                        }

                        ostream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            // Both streams are closed in finally, so the reader reaches end of
                            // file even after an IOException during the copy.
                            if (fis != null) fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (ostream != null) {
                            try {
                                ostream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

            // Let the service receive the pipe data and install the streamed APK.
            InternalExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The service receives the read end and returns a path to its stored copy,
                        // which is passed straight on to the service's installApp.
                        String streamedApkPath = mAppCtrlAidl.streamApk(readSide, pkgName);
                        Log.v(TAG, String.format("Streamed apk to %s", streamedApkPath));
                        // The install result arrives later through this callback stub, where 0 is
                        // success. The stub sets retBundle[0] and then wakes the waiting caller.
                        mAppCtrlAidl.installApp(streamedApkPath, pkgName, new IAppCtrlAidlCallback.Stub() {
                            @Override
                            public void installAppCallback(String name, int result) throws RemoteException {
                                if (result == 0) {
                                    retBundle[0] = setBundleResult(RESULT_CODE_SUCCESS, String.format("install %s successful", pkgName));
                                } else {
                                    retBundle[0] = setBundleResult(RESULT_CODE_ERROR, String.format("install %s failed", pkgName));
                                }
                                // Notifying this instance's monitor wakes the wait below. The
                                // callback runs on a binder thread, not on the caller's thread.
                                synchronized (AppManagementCtrl.this) {
                                    AppManagementCtrl.this.notify();
                                }
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Any failure in the streaming or install call still stores an error and
                        // notifies, so the caller does not sit out the full timeout.
                        retBundle[0] = setBundleResult(RESULT_CODE_ERROR, String.format("install %s failed: %s", pkgName, ex.getMessage()));
                        synchronized (AppManagementCtrl.this) {
                            AppManagementCtrl.this.notify();
                        }
                    }
                }
            });
        } else {
            failBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrlAidl is null");
        }

        synchronized (this) {
            try {
                // Waits up to 40 seconds. If the callback notifies before this wait starts, the
                // notify is missed and the full 40 seconds pass, but retBundle[0] is already set
                // by then.
                this.wait(40000);
                if (checkApk){ // 只有appctrl需要驗證一下
                    // Rebinds before the version query, because the service being queried belongs
                    // to the package that was just installed.
                    tryToBindService();
                    try {
                        // Reads AppVersionCode from the nested app-info Bundle. A missing Bundle
                        // or a non-numeric value throws, and retBundle[0] keeps whatever the
                        // callback stored.
                        newVer = Integer.parseInt(getAppInfoByPkgName(pkgName).getBundle(BUNDLE_RESULT_APP_INFO).getString("AppVersionCode"));
                        // Success requires the archive version to be known (non-zero) and equal to
                        // the installed version. For example, 42 and 42 succeed, while an archive
                        // read as 0 always gives failure.
                        if (oldVer != 0 && oldVer == newVer){
                            retBundle[0] = setBundleResult(RESULT_CODE_SUCCESS, String.format("install %s successful", pkgName));
                        }
                        else {
                            retBundle[0] = setBundleResult(RESULT_CODE_ERROR, String.format("install %s failed", pkgName));
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                failBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrl, Locker wait failed in installApp()");
            }
        }

        // Results are chosen in order: first a result from the callback or version check, then the
        // null-proxy or interruption Bundle, then a generic failure when the wait timed out with
        // no result.
        if (retBundle[0] != null) {
            return retBundle[0];
        } else if (failBundle == null) {
            return setBundleResult(RESULT_CODE_ERROR, String.format("failed to install %s", pkgName));
        } else {
            return failBundle;
        }
    }
    /**
     * Works like installStreamedApp but passes the path itself to the service, so the service
     * process must be able to open apkFilePath on its own.
     */
    private Bundle installStorageApp(final String apkFilePath, final String pkgName) {
        Log.i(TAG, String.format("AppCtrl, installStorageApp(%s, %s)", apkFilePath, pkgName));

        if (TextUtils.isEmpty(apkFilePath)) {
            return setBundleResult(RESULT_CODE_ERROR, "AppCtrl, installStorageApp failed: apkFilePath cannot be empty.");
        }
        if (TextUtils.isEmpty(pkgName)) {
            return setBundleResult(RESULT_CODE_ERROR, "AppCtrl, installStorageApp failed: pkgName cannot be empty.");
        }
        tryToBindService();

        // 檢測APK版本
        boolean checkApk = pkgName.toLowerCase().equals(PKG_API_SERVICE);
        int oldVer = 0;
        int newVer;
        if (checkApk){
            oldVer = getApkVersionInfo(apkFilePath, pkgName);
        }

        Bundle[] retBundle = new Bundle[1];
        Bundle failBundle = null;
        // mAppCtrlAidl is not null-checked before this task. A null proxy throws inside the task,
        // and the catch reports it and notifies the waiting caller.
        InternalExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mAppCtrlAidl.installApp(apkFilePath, pkgName, new IAppCtrlAidlCallback.Stub() {
                        @Override
                        public void installAppCallback(String name, int result) {
                            if (result == 0){
                                retBundle[0] = setBundleResult(RESULT_CODE_SUCCESS, String.format("install %s successful", pkgName));
                            }
                            else {
                                retBundle[0] = setBundleResult(RESULT_CODE_ERROR, String.format("install %s failed", pkgName));
                            }
                            synchronized (AppManagementCtrl.this) {
                                AppManagementCtrl.this.notify();
                            }
                        }
                    });
                } catch (Exception ex){
                    ex.printStackTrace();
                    retBundle[0] = setBundleResult(RESULT_CODE_ERROR, String.format("install %s failed: %s",pkgName, ex.getMessage()));
                    synchronized (AppManagementCtrl.this) {
                        AppManagementCtrl.this.notify();
                    }
                }
            }
        });
        synchronized (this) {
            try {
                // Waits the same 40 seconds and runs the same self-update version check as
                // installStreamedApp.
                this.wait(40000);
                if (checkApk){ // 只有appctrl需要驗證一下
                    tryToBindService();
                    try {
                        newVer = Integer.parseInt(getAppInfoByPkgName(pkgName).getBundle(BUNDLE_RESULT_APP_INFO).getString("AppVersionCode"));
                        if (oldVer != 0 && oldVer == newVer){
                            retBundle[0] = setBundleResult(RESULT_CODE_SUCCESS, String.format("install %s successful", pkgName));
                        }
                        else {
                            retBundle[0] = setBundleResult(RESULT_CODE_ERROR, String.format("install %s failed", pkgName));
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                failBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrl, Locker wait failed in installApp()");
            }
        }
        if (retBundle[0] != null) {
            return retBundle[0];
        } else if (failBundle == null) {
            // Reached only when the wait timed out with no callback result. The message names both
            // the package and the source path.
            return setBundleResult(RESULT_CODE_ERROR, String.format("failed to install %s directly from %s", pkgName, apkFilePath));
        } else {
            return failBundle;
        }
    }

    /**
     * Uninstall APK program
     *
     * @param pkgName App package name
     * @return (Bundle) 0 - error code<br>
     * 1 - error message<br>
     */
    public Bundle removeApp(String pkgName) {
        Log.i(TAG, String.format("AppCtrl, removeApp(%s)", pkgName));

        if (TextUtils.isEmpty(pkgName)) {
            return setBundleResult(RESULT_CODE_ERROR, "AppCtrl, removeApp failed: pkgName cannot be empty.");
        }

        tryToBindService();

        Bundle retBundle;

        if (mAppCtrlAidl != null) {
            try {
                // The service returns an int status, and only 0 maps to success. A RemoteException
                // is reported with a fixed message, unlike the sibling methods, which append the
                // exception text.
                int result = mAppCtrlAidl.removeApp(pkgName);
                if (result == 0) {
                    retBundle = setBundleResult(RESULT_CODE_SUCCESS, "AppCtrl, removeApp success");
                } else {
                    retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrl, removeApp failed");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrl, removeApp failed");
            }
        } else {
            retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrlAidl is null");
        }
        return retBundle;
    }

    /**
     * Launch APK program
     *
     * @param pkgName App package name
     * @return (Bundle) 0 - error code<br>
     * 1 - error message<br>
     */
    public Bundle activateApp(String pkgName) {
        Log.i(TAG, String.format("AppCtrl, activateApp(%s)", pkgName));

        if (TextUtils.isEmpty(pkgName)) {
            return setBundleResult(RESULT_CODE_ERROR, "AppCtrl, activateApp failed: pkgName cannot be empty.");
        }

        tryToBindService();
        Bundle retBundle;

        if (mAppCtrlAidl != null) {
            try {
                // The service decides which activity to launch for the package. Only a return
                // value of 0 counts as success.
                int result = mAppCtrlAidl.activateApp(pkgName);
                if (result == 0) {
                    retBundle = setBundleResult(RESULT_CODE_SUCCESS, "AppCtrl, activateApp success");
                } else {
                    retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrl, activateApp failed");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                retBundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("AppCtrl, activateApp failed: %s", ex.getMessage()));
            }
        } else {
            retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrlAidl is null");
        }

        return retBundle;
    }

    /**
     * Launch APK program
     *
     * @param pkgName   App package name
     * @param className App activity name
     * @return (Bundle) 0 - error code<br>
     * 1 - error message<br>
     */
    public Bundle activateAppWithClassName(String pkgName, String className) {
        Log.i(TAG, String.format("AppCtrl, activateApp(%s)", pkgName));

        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(className)) {
            return setBundleResult(RESULT_CODE_ERROR, "AppCtrl, activateApp failed: pkgName and" +
                    " className cannot be empty.");
        }

        tryToBindService();
        Bundle retBundle;

        if (mAppCtrlAidl != null) {
            int result;
            try {
                // The first attempt treats className as relative and joins it to pkgName with a
                // dot. For example, com.a.b with Main gives com.a.b.Main.
                result = mAppCtrlAidl.activateAppWithClassName(pkgName, pkgName + "." + className);
                if (result == 0) {
                    retBundle = setBundleResult(RESULT_CODE_SUCCESS, "AppCtrl, activateApp success");
                } else {
                    // Check full class name.
                    if (className.startsWith(".")) {
                        className = pkgName + className;
                    }
                    result = mAppCtrlAidl.activateAppWithClassName(pkgName, className);
                    if (result == 0) {
                        retBundle = setBundleResult(RESULT_CODE_SUCCESS, "AppCtrl, activateApp success");
                    } else {
                        retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrl, activateApp failed");
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                retBundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("AppCtrl, activateApp failed: %s", ex.getMessage()));
            }
        } else {
            retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrlAidl is null");
        }

        return retBundle;
    }

    /**
     * 把App拉至前景
     *
     * @param packageName 要拉至前景的App的PackageName
     * @return 執行是否成功
     */
    public Bundle bringAppToFront(String packageName) {
        Log.i(TAG, "AppCtrl, bringAppToFront " + packageName);

        if (TextUtils.isEmpty(packageName)) {
            return setBundleResult(RESULT_CODE_ERROR, "AppCtrl, bringAppToFront failed: packageName cannot be empty.");
        }

        tryToBindService();
        Bundle retBundle;

        if (mAppCtrlAidl != null) {
            try {
                int result = mAppCtrlAidl.bringAppToFront(packageName);
                // This service method reports success as 1, not 0. Any other value is reported as
                // a failure or as an unsupported call.
                if (result == 1) {
                    retBundle = setBundleResult(RESULT_CODE_SUCCESS, "AppCtrl, bringAppToFront success");
                } else {
                    retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrl, bringAppToFront failed or not support");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                retBundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("AppCtrl, bringAppToFront failed: %s", ex.getMessage()));
            }
        } else {
            retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrlAidl is null");
        }

        return retBundle;
    }

    /**
     * Deactivate the APK program
     *
     * @param pkgName App package name
     * @return (Bundle) 0 - error code<br>
     * 1 - error message<br>
     */
    public Bundle deactivateApp(String pkgName) {
        Log.i(TAG, String.format("AppCtrl, deactivateApp(%s)", pkgName));

        if (TextUtils.isEmpty(pkgName)) {
            return setBundleResult(RESULT_CODE_ERROR, "AppCtrl, deactivateApp failed: pkgName cannot be empty.");
        }

        tryToBindService();
        Bundle retBundle;
        if (mAppCtrlAidl != null) {
            try {
                // Forwards the package name to the service's deactivateApp. Only a status of 0 is
                // success, and an exception's message is appended to the error.
                int result = mAppCtrlAidl.deactivateApp(pkgName);
                if (result == 0) {
                    retBundle = setBundleResult(RESULT_CODE_SUCCESS, "AppCtrl, deactivateApp success");
                } else {
                    retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrl, deactivateApp failed");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                retBundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("AppCtrl, deactivateApp failed: %s", ex.getMessage()));
            }
        } else {
            retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrlAidl is null");
        }

        return retBundle;
    }

    /**
     * Enable the APK program
     *
     * @param pkgName App package name
     * @return (Bundle) 0 - error code<br>
     * 1 - error message<br>
     */
    public Bundle enableApp(String pkgName) {
        Log.i(TAG, String.format("AppCtrl, enableApp(%s)", pkgName));

        if (TextUtils.isEmpty(pkgName)) {
            return setBundleResult(RESULT_CODE_ERROR, "AppCtrl, enableApp failed: pkgName cannot be empty.");
        }

        tryToBindService();
        Bundle retBundle;
        if (mAppCtrlAidl != null) {
            try {
                // The service's enableApp status is mapped the same way: 0 is success and anything
                // else is failure.
                int result = mAppCtrlAidl.enableApp(pkgName);
                if (result == 0) {
                    retBundle = setBundleResult(RESULT_CODE_SUCCESS, "AppCtrl, enableApp success");
                } else {
                    retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrl, enableApp failed");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                retBundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("AppCtrl, enableApp failed: %s", ex.getMessage()));
            }
        } else {
            retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrlAidl is null");
        }
        return retBundle;
    }

    /**
     * Disable the APK program
     *
     * @param pkgName App package name
     * @return (Bundle) 0 - error code<br>
     * 1 - error message<br>
     */
    public Bundle disableApp(String pkgName) {
        Log.i(TAG, String.format("AppCtrl, disableApp(%s)", pkgName));

        if (TextUtils.isEmpty(pkgName)) {
            return setBundleResult(RESULT_CODE_ERROR, "AppCtrl, disableApp failed: pkgName cannot be empty.");
        }

        tryToBindService();
        Bundle retBundle;
        if (mAppCtrlAidl != null) {
            try {
                // The service's disableApp status is mapped the same way, with 0 as success.
                int result = mAppCtrlAidl.disableApp(pkgName);
                if (result == 0) {
                    retBundle = setBundleResult(RESULT_CODE_SUCCESS, "AppCtrl, disableApp success");
                } else {
                    retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrl, disableApp failed");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                retBundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("AppCtrl, disableApp failed: %s", ex.getMessage()));
            }
        } else {
            retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrlAidl is null");
        }
        return retBundle;
    }

    /**
     * Clear APK program data
     *
     * @param pkgName App package name
     * @return (Bundle) 0 - error code<br>
     * 1 - error message<br>
     */
    public Bundle clearAppData(String pkgName) {
        Log.i(TAG, String.format("AppCtrl, clearAppData(%s)", pkgName));

        if (TextUtils.isEmpty(pkgName)) {
            return setBundleResult(RESULT_CODE_ERROR, "AppCtrl, clearAppData failed: pkgName cannot be empty.");
        }

        tryToBindService();
        Bundle retBundle;
        if (mAppCtrlAidl != null) {
            try {
                // Clearing data is done entirely by the service. The status 0 is success and any
                // other value is a plain failure.
                int result = mAppCtrlAidl.clearAppData(pkgName);
                if (result == 0) {
                    retBundle = setBundleResult(RESULT_CODE_SUCCESS, "AppCtrl, clearAppData success");
                } else {
                    retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrl, clearAppData failed");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                retBundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("AppCtrl, clearAppData failed: %s", ex.getMessage()));
            }
        } else {
            retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrlAidl is null");
        }
        return retBundle;
    }

    /**
     * Get a list of running applications name
     *
     * @return (Bundle) 0 - error code<br>
     * 1 - error message<br>
     * 2 - retAppNameList ArrayList<String>
     */
    public Bundle getRunningAppNameList() {
        tryToBindService();

        Log.i(TAG, String.format("AppCtrl, getRunningAppNameList()"));

        Bundle retBundle;

        if (mAppCtrlAidl != null) {
            try {
                List<String> retAppNameList = mAppCtrlAidl.getRunningAppNameList();
                // A null list from the service is the failure signal. An empty list still counts
                // as success and is stored as an empty ArrayList.
                if (retAppNameList != null) {
                    retBundle = setBundleResult(RESULT_CODE_SUCCESS, "AppCtrl, getRunningAppNameList success");
                    // The raw cast to ArrayList relies on generated AIDL proxies returning
                    // List<String> results as ArrayList instances.
                    retBundle.putStringArrayList(BUNDLE_RESULT_APP_NAME_LIST, (ArrayList) retAppNameList);
                } else {
                    retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrl, getRunningAppNameList failed");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                retBundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("AppCtrl, getRunningAppNameList failed: %s", ex.getMessage()));
            }
        } else {
            retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrlAidl is null");
        }
        return retBundle;
    }

    /**
     * Get a list of running applications package name
     *
     * @return result key:BUNDLE_RESULT_PKG_NAME_LIST, value:PkgNameList
     */
    public Bundle getRunningPkgNameList() {
        tryToBindService();

        Log.i(TAG, String.format("AppCtrl, getRunningPkgNameList()"));

        Bundle retBundle;
        if (mAppCtrlAidl != null) {
            try {
                List<String> retPkgNameList = mAppCtrlAidl.getRunningPkgNameList();
                if (retPkgNameList != null) {
                    retBundle = setBundleResult(RESULT_CODE_SUCCESS, "AppCtrl, getRunningPkgNameList success");
                    // Package names are stored under BUNDLE_RESULT_PKG_NAME_LIST. The app-name
                    // variant above stores under BUNDLE_RESULT_APP_NAME_LIST.
                    retBundle.putStringArrayList(BUNDLE_RESULT_PKG_NAME_LIST, (ArrayList) retPkgNameList);
                } else {
                    retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrl, getRunningPkgNameList failed");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                retBundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("AppCtrl, getRunningPkgNameList failed: %s", ex.getMessage()));
            }

        } else {
            retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrlAidl is null");
        }
        return retBundle;
    }

    /**
     * Get a list of installed applications name
     *
     * @return (Bundle) 0 - error code<br>
     * 1 - error message<br>
     * 2 - retAppNameList (ArrayList<String>)
     */
    public Bundle getInstallAppNameList() {
        tryToBindService();

        Log.i(TAG, String.format("AppCtrl, getInstallAppNameList()"));

        Bundle retBundle;
        if (mAppCtrlAidl != null) {
            try {
                List<String> retAppNameList = mAppCtrlAidl.getInstallAppNameList();
                // As with the running list, only null means failure, and an empty installed list
                // is reported as success.
                if (retAppNameList != null) {
                    retBundle = setBundleResult(RESULT_CODE_SUCCESS, "AppCtrl, getInstallAppNameList success");
                    retBundle.putStringArrayList(BUNDLE_RESULT_APP_NAME_LIST, (ArrayList) retAppNameList);
                } else {
                    retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrl, getInstallAppNameList failed");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                retBundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("AppCtrl, getInstallAppNameList failed: %s", ex.getMessage()));
            }
        } else {
            retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrlAidl is null");
        }
        return retBundle;
    }

    /**
     * Get a list of installed applications package name
     *
     * @return result key:BUNDLE_RESULT_PKG_NAME_LIST, value:PkgNameList
     */
    public Bundle getInstallPkgNameList() {
        tryToBindService();

        Log.i(TAG, String.format("AppCtrl, getInstallPkgNameList()"));

        Bundle retBundle;
        if (mAppCtrlAidl != null) {
            try {
                List<String> retPkgNameList = mAppCtrlAidl.getInstallPkgNameList();
                if (retPkgNameList != null) {
                    retBundle = setBundleResult(RESULT_CODE_SUCCESS, "AppCtrl, getInstallPkgNameList success");
                    // Same null-means-failure rule; the installed package names go under
                    // BUNDLE_RESULT_PKG_NAME_LIST.
                    retBundle.putStringArrayList(BUNDLE_RESULT_PKG_NAME_LIST, (ArrayList) retPkgNameList);
                } else {
                    retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrl, getInstallPkgNameList failed");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                retBundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("AppCtrl, getInstallPkgNameList failed: %s", ex.getMessage()));
            }

        } else {
            retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrlAidl is null");
        }
        return retBundle;
    }

    /**
     * Get a list of built-in system applications name
     *
     * @return (Bundle) 0 - error code<br>
     * 1 - error message<br>
     * 2 - retAppNameList (ArrayList<String>)
     */
    public Bundle getBuiltinSystemAppNameList() {
        tryToBindService();

        Log.i(TAG, String.format("AppCtrl, getBuiltinSystemAppNameList()"));

        Bundle retBundle;
        if (mAppCtrlAidl != null) {
            try {
                List<String> retAppNameList = mAppCtrlAidl.getBuiltinSystemAppNameList();
                // Built-in system app names follow the same rules as the other name lists.
                if (retAppNameList != null) {
                    retBundle = setBundleResult(RESULT_CODE_SUCCESS, "AppCtrl, getBuiltinSystemAppNameList success");
                    retBundle.putStringArrayList(BUNDLE_RESULT_APP_NAME_LIST, (ArrayList) retAppNameList);
                } else {
                    retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrl, getBuiltinSystemAppNameList failed");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                retBundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("AppCtrl, getBuiltinSystemAppNameList failed: %s", ex.getMessage()));
            }
        } else {
            retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrlAidl is null");
        }
        return retBundle;
    }

    /**
     * Get a list of built-in system applications package name
     *
     * @return result key:BUNDLE_RESULT_PKG_NAME_LIST, value:PkgNameList
     */
    public Bundle getBuiltinSystemPkgNameList() {
        tryToBindService();

        Log.i(TAG, String.format("AppCtrl, getBuiltinSystemPkgNameList()"));

        Bundle retBundle;
        if (mAppCtrlAidl != null) {
            try {
                List<String> retPkgNameList = mAppCtrlAidl.getBuiltinSystemPkgNameList();
                // Built-in system package names go under BUNDLE_RESULT_PKG_NAME_LIST.
                if (retPkgNameList != null) {
                    retBundle = setBundleResult(RESULT_CODE_SUCCESS, "AppCtrl, getBuiltinSystemPkgNameList success");
                    retBundle.putStringArrayList(BUNDLE_RESULT_PKG_NAME_LIST, (ArrayList) retPkgNameList);
                } else {
                    retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrl, getBuiltinSystemPkgNameList failed");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                retBundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("AppCtrl, getBuiltinSystemPkgNameList failed: %s", ex.getMessage()));
            }
        } else {
            retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrlAidl is null");
        }
        return retBundle;
    }

    /**
     * Get a list of disabled applications name
     *
     * @return (Bundle) 0 - error code<br>
     * 1 - error message<br>
     * 2 - retAppNameList (ArrayList<String>)
     */
    public Bundle getDisabledAppNameList() {
        tryToBindService();

        Log.i(TAG, String.format("AppCtrl, getDisabledAppNameList()"));

        Bundle retBundle;
        if (mAppCtrlAidl != null) {
            try {
                List<String> retAppNameList = mAppCtrlAidl.getDisabledAppNameList();
                // Disabled app names are returned under the shared app-name key, so callers cannot
                // tell which list a Bundle came from except by the method they called.
                if (retAppNameList != null) {
                    retBundle = setBundleResult(RESULT_CODE_SUCCESS, "AppCtrl, getDisabledAppNameList success");
                    retBundle.putStringArrayList(BUNDLE_RESULT_APP_NAME_LIST, (ArrayList) retAppNameList);
                } else {
                    retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrl, getDisabledAppNameList failed");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                retBundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("AppCtrl, getDisabledAppNameList failed: %s", ex.getMessage()));
            }
        } else {
            retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrlAidl is null");
        }
        return retBundle;
    }

    /**
     * Get a list of disabled applications package name
     *
     * @return result key:BUNDLE_RESULT_PKG_NAME_LIST, value:PkgNameList
     */
    public Bundle getDisabledPkgNameList() {
        tryToBindService();

        Log.i(TAG, String.format("AppCtrl, getDisabledPkgNameList()"));

        Bundle retBundle;

        if (mAppCtrlAidl != null) {
            try {
                List<String> retPkgNameList = mAppCtrlAidl.getDisabledPkgNameList();
                // Disabled package names go under the shared package-name key.
                if (retPkgNameList != null) {
                    retBundle = setBundleResult(RESULT_CODE_SUCCESS, "AppCtrl, getDisabledPkgNameList success");
                    retBundle.putStringArrayList(BUNDLE_RESULT_PKG_NAME_LIST, (ArrayList) retPkgNameList);
                } else {
                    retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrl, getDisabledPkgNameList failed");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                retBundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("AppCtrl, getDisabledPkgNameList failed: %s", ex.getMessage()));
            }
        } else {
            retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrlAidl is null");
        }
        return retBundle;
    }

    /**
     * Get a list of all applications name
     *
     * @return (Bundle) 0 - error code<br>
     * 1 - error message<br>
     * 2 - retAppNameList ArrayList<String>
     */
    public Bundle getAllAppNameList() {
        tryToBindService();

        Log.i(TAG, String.format("AppCtrl, getAllAppNameList()"));

        Bundle retBundle;
        if (mAppCtrlAidl != null) {
            try {
                List<String> retAppNameList = mAppCtrlAidl.getAllAppNameList();
                // The all-apps name list follows the same null-means-failure rule.
                if (retAppNameList != null) {
                    retBundle = setBundleResult(RESULT_CODE_SUCCESS, "AppCtrl, getAllAppNameList success");
                    retBundle.putStringArrayList(BUNDLE_RESULT_APP_NAME_LIST, (ArrayList) retAppNameList);
                } else {
                    retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrl, getAllAppNameList failed");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                retBundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("AppCtrl, getAllAppNameList failed: %s", ex.getMessage()));
            }
        } else {
            retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrlAidl is null");
        }
        return retBundle;
    }

    /**
     * Get a list of all applications package name
     *
     * @return result key:BUNDLE_RESULT_PKG_NAME_LIST, value:PkgNameList
     */
    public Bundle getAllPkgNameList() {
        tryToBindService();

        Log.i(TAG, String.format("AppCtrl, getAllPkgNameList()"));

        Bundle retBundle;
        if (mAppCtrlAidl != null) {
            try {
                // The all-packages list is also what getAllInstalledPkgNameList fetches on newer
                // Android versions when the app is not running as the system uid.
                List<String> retPkgNameList = mAppCtrlAidl.getAllPkgNameList();
                if (retPkgNameList != null) {
                    retBundle = setBundleResult(RESULT_CODE_SUCCESS, "AppCtrl, getAllPkgNameList success");
                    retBundle.putStringArrayList(BUNDLE_RESULT_PKG_NAME_LIST, (ArrayList) retPkgNameList);
                } else {
                    retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrl, getAllPkgNameList failed");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                retBundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("AppCtrl, getAllPkgNameList failed: %s", ex.getMessage()));
            }
        } else {
            retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrlAidl is null");
        }
        return retBundle;
    }

    /**
     * OS update
     *
     * @param updateZipPath The full path of the OS update package
     * @return (Bundle) 0 - error code<br>
     * 1 - error message<br>
     */
    public Bundle osUpdate(String updateZipPath) {
        Log.i(TAG, String.format("AppCtrl, osUpdate(%s)", updateZipPath));

        if (TextUtils.isEmpty(updateZipPath)) {
            return setBundleResult(RESULT_CODE_ERROR, "AppCtrl, osUpdate failed: updateZipPath cannot be empty.");
        }

        tryToBindService();
        Bundle retBundle;

        if (mAppCtrlAidl != null) {
            try {
                // This service call returns nothing, so success only means that the call did not
                // throw.
                mAppCtrlAidl.osUpdate(updateZipPath);
                retBundle = setBundleResult(RESULT_CODE_SUCCESS, "AppCtrl, osUpdate success");
            } catch (Exception ex) {
                ex.printStackTrace();
                retBundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("AppCtrl, osUpdate failed: %s", ex.getMessage()));
            }
        } else {
            retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrlAidl is null");
        }
        return retBundle;
    }


    /**
     * The run command
     *
     * @param command System command
     * @return cmdResult
     */
    public Bundle runSysCmd(String command) {
        Log.i(TAG, String.format("AppCtrl, runSysCmd(%s)", command));

        if (TextUtils.isEmpty(command)) {
            return setBundleResult(RESULT_CODE_ERROR, "AppCtrl, runSysCmd failed: command cannot be empty.");
        }

        Bundle retBundle;
        // When Machine.TB85 is true the command goes to the general-control service, otherwise to
        // the app-control service. Both paths store the output under BUNDLE_RESULT_CMD.
        if (Machine.TB85) {
            tryToBindDMService();
            if (GeneralCtrlAidl != null) {
                try {
                    String result = GeneralCtrlAidl.runSysCmd(command);
                    retBundle = setBundleResult(RESULT_CODE_SUCCESS, "AppCtrl, runSysCmd success");
                    // The output string is stored exactly as the service returned it, even if it
                    // is null or empty.
                    retBundle.putString(BUNDLE_RESULT_CMD, result);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    retBundle = setBundleResult(RESULT_CODE_ERROR,
                            String.format("AppCtrl, runSysCmd failed: %s", ex.getMessage()));
                }
            } else {
                retBundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("AppCtrl, runSysCmd failed: GeneralCtrlAidl NULL"));
            }
        } else {
            tryToBindService();
            if (mAppCtrlAidl != null) {
                try {
                    String result = mAppCtrlAidl.runSysCmd(command);
                    retBundle = setBundleResult(RESULT_CODE_SUCCESS, "AppCtrl, runSysCmd success");
                    retBundle.putString(BUNDLE_RESULT_CMD, result);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    retBundle = setBundleResult(RESULT_CODE_ERROR,
                            String.format("AppCtrl, runSysCmd failed: %s", ex.getMessage()));
                }
            } else {
                retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrlAidl is null");
            }
        }
        return retBundle;
    }

    /**
     * Obtain the excellent information of the APK program
     *
     * @param appName App name
     * @return (Bundle) 0 - error code<br>
     * 1 - error message<br>
     * 2 - AppInfoBundle<br>
     * 2.1 - AppName<br>
     * 2.2 - APPVersionName<br>
     * 2.3 - AppVersionCode<br>
     * 2.4 - FirstInstall<br>
     * 2.5 - LastUpdate<br>
     * 2.6 - AppPath<br>
     * 2.7 - PkgName<br>
     * 2.8 - SdkVersionName<br>
     * 2.9 - SdkVersionCode<br>
     */
    public Bundle getAppInfoByAppName(String appName) {
        Log.i(TAG, String.format("AppCtrl, getAppInfoByAppName(%s)", appName));

        if (TextUtils.isEmpty(appName)) {
            return setBundleResult(RESULT_CODE_ERROR, "AppCtrl, getAppInfoByAppName failed: appName cannot be empty.");
        }

        tryToBindService();

        Bundle retBundle;
        if (mAppCtrlAidl != null) {
            try {
                // The service map is copied key by key into a nested Bundle. An empty map is
                // reported as "not installed or cannot be parsed", and a null map throws into the
                // catch.
                Map<String, String> retAppInfo = mAppCtrlAidl.getAppInfoByAppName(appName);
                Bundle appInfo = new Bundle();
                for (String s : retAppInfo.keySet()) {
                    appInfo.putString(s, retAppInfo.get(s));
                }

                if (appInfo.isEmpty()) {
                    retBundle = setBundleResult(RESULT_CODE_ERROR,
                            "AppCtrl, getAppInfoByAppName failed: App is not installed or cannot be parsed");
                } else {
                    retBundle = setBundleResult(RESULT_CODE_SUCCESS, "AppCtrl, getAppInfoByAppName success");
                    retBundle.putBundle(BUNDLE_RESULT_APP_INFO, appInfo);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                retBundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("AppCtrl, getAppInfoByAppName failed: %s", ex.getMessage()));
            }
        } else {
            retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrlAidl is null");
        }

        return retBundle;
    }


    /**
     * Obtain the excellent information of the APK program
     *
     * @param pkgName App Package name
     * @return (Bundle) 0 - error code<br>
     * 1 - error message<br>
     * 2 - AppInfoBundle<br>
     * 2.1 - AppName<br>
     * 2.2 - APPVersionName<br>
     * 2.3 - AppVersionCode<br>
     * 2.4 - FirstInstall<br>
     * 2.5 - LastUpdate<br>
     * 2.6 - AppPath<br>
     * 2.7 - PkgName<br>
     * 2.8 - SdkVersionName<br>
     * 2.9 - SdkVersionCode<br>
     */
    public Bundle getAppInfoByPkgName(String pkgName) {
        Log.i(TAG, String.format("AppCtrl, getAppInfoByPkgName(%s)", pkgName));

        if (TextUtils.isEmpty(pkgName)) {
            return setBundleResult(RESULT_CODE_ERROR, "AppCtrl, getAppInfoByPkgName failed: pkgName cannot be empty.");
        }

        tryToBindService();

        Bundle retBundle;
        if (mAppCtrlAidl != null) {
            try {
                // The install methods read AppVersionCode from the nested Bundle this method
                // returns, so they depend on the key names the service puts in its map.
                Map<String, String> retAppInfo = mAppCtrlAidl.getAppInfoByPkgName(pkgName);
                Bundle appInfo = new Bundle();
                for (String s : retAppInfo.keySet()) {
                    appInfo.putString(s, retAppInfo.get(s));
                }

                if (appInfo.isEmpty()) {
                    retBundle = setBundleResult(RESULT_CODE_ERROR,
                            String.format("AppCtrl, getAppInfoByPkgName failed: App is not installed or cannot be parsed"));
                } else {
                    retBundle = setBundleResult(RESULT_CODE_SUCCESS, "AppCtrl, getAppInfoByPkgName success");
                    retBundle.putBundle(BUNDLE_RESULT_APP_INFO, appInfo);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                retBundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("AppCtrl, getAppInfoByPkgName failed: %s", ex.getMessage()));
            }
        } else {
            retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrlAidl is null");
        }
        return retBundle;
    }

    /**
     * Set the application as the default application
     *
     * @param action       Intent action
     * @param categories   Intent categories
     * @param packageName  App package name
     * @param activityName App activity name
     * @return (Bundle) 0 - error code<br>
     * 1 - error message<br>
     */
    public Bundle setDefaultApp(String action, String[] categories, String packageName, String activityName) {
        // categories.toString() logs the array reference, not its items. A null categories array
        // throws here, before any of the checks below.
        Log.i(TAG, String.format("AppCtrl, setDefaultApp(%s, %s, %s, %s)", action, categories.toString(), packageName, activityName));

        if (TextUtils.isEmpty(action)) {
            return setBundleResult(RESULT_CODE_ERROR, "AppCtrl, setDefaultApp failed: action cannot be empty.");
        }
        if (categories.length < 1) {
            return setBundleResult(RESULT_CODE_ERROR, "AppCtrl, setDefaultApp failed: categories is Empty.");
        }
        if (TextUtils.isEmpty(packageName)) {
            return setBundleResult(RESULT_CODE_ERROR, "AppCtrl, setDefaultApp failed: packageName cannot be empty.");
        }
        if (TextUtils.isEmpty(activityName)) {
            return setBundleResult(RESULT_CODE_ERROR, "AppCtrl, setDefaultApp failed: activityName cannot be empty.");
        }

        tryToBindService();
        Bundle retBundle;
        if (mAppCtrlAidl != null) {
            try {
                boolean result = mAppCtrlAidl.setDefaultApp(action, categories, packageName, activityName);
                if (result) {
                    retBundle = setBundleResult(RESULT_CODE_SUCCESS, "AppCtrl, setDefaultApp success");
                } else {
                    // A false return is reported with a message saying the current default must
                    // first be cleared with clearDefaultApps.
                    retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrl, setDefaultApp failed, for current Default is Launcher3, need to use clearDefaultApp to clear the default first");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                retBundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("AppCtrl, setDefaultApp failed: %s", ex.getMessage()));
            }
        } else {
            retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrlAidl is null");
        }
        return retBundle;
    }

    /**
     * Resolve the activity handling the given intent
     *
     * @param action      Intent action
     * @param categories  Intent categories
     * @param packageName App package name
     * @return (Bundle) 0 - error code<br>
     * 1 - error message<br>
     * plus the resolved entries as string values
     */
    public Bundle resolveActivity(String action, String[] categories, String packageName) {
        Log.i(TAG, String.format("AppCtrl, resolveActivityName(%s, %s)", categories.toString(), packageName));

        if (TextUtils.isEmpty(action)) {
            return setBundleResult(RESULT_CODE_ERROR, "AppCtrl, resolveActivity failed: action cannot be empty.");
        }
        if (categories.length < 1) {
            return setBundleResult(RESULT_CODE_ERROR, "AppCtrl, resolveActivity failed: categories is Empty.");
        }
        if (TextUtils.isEmpty(packageName)) {
            return setBundleResult(RESULT_CODE_ERROR, "AppCtrl, resolveActivity failed: packageName cannot be empty.");
        }

        tryToBindService();

        Bundle retBundle;
        if (mAppCtrlAidl != null) {
            try {

                Map<String, String> retResult = mAppCtrlAidl.resolveActivity(action, categories, packageName);
                if (retResult != null) {
                    retBundle = setBundleResult(RESULT_CODE_SUCCESS, "AppCtrl, resolveActivity success");
                    // Entries are placed flat in the result Bundle next to the code and message. A
                    // service key equal to errorCode or errorMsg would replace those values.
                    for (Map.Entry<String, String> stringStringEntry : retResult.entrySet()) {
                        retBundle.putString(stringStringEntry.getKey(), stringStringEntry.getValue());
                    }
                } else {
                    retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrl, resolveActivity failed");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                retBundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("AppCtrl, resolveActivity failed: %s", ex.getMessage()));
            }
        } else {
            retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrlAidl is null");
        }
        return retBundle;
    }

    /**
     * Query the services matching the given intent action
     *
     * @param action      Intent action
     * @param packageName App package name
     * @return (Bundle) 0 - error code<br>
     * 1 - error message<br>
     * 2 - ServiceInfoNameList (ArrayList<String>)<br>
     */
    public Bundle queryIntentService(String action, String packageName) {
        Log.i(TAG, String.format("AppCtrl, queryIntentService(%s, %s)", action, packageName));

        if (TextUtils.isEmpty(action)) {
            return setBundleResult(RESULT_CODE_ERROR, "AppCtrl, queryIntentService failed: action cannot be empty.");
        }

        if (TextUtils.isEmpty(packageName)) {
            return setBundleResult(RESULT_CODE_ERROR, "AppCtrl, queryIntentService failed: packageName cannot be empty.");
        }

        tryToBindService();
        Bundle retBundle;

        if (mAppCtrlAidl != null) {

            try {
                List<String> retResult = mAppCtrlAidl.queryIntentService(action, packageName);
                if (retResult != null) {
                    retBundle = setBundleResult(RESULT_CODE_SUCCESS, "AppCtrl, queryIntentService success");
                    // Matching service names are stored under BUNDLE_RESULT_SERVICEINFO_NAME_LIST;
                    // as with the other lists, only a null list counts as failure.
                    retBundle.putStringArrayList(BUNDLE_RESULT_SERVICEINFO_NAME_LIST, (ArrayList) retResult);
                } else {
                    retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrl, queryIntentService failed");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                retBundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("AppCtrl, queryIntentService failed: %s", ex.getMessage()));
            }


        } else {
            retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrlAidl is null");
        }


        return retBundle;
    }


    /**
     * 檢查App使否為系統App
     *
     * @return 是否為系統App
     */
    private boolean isSystemApp() {

        int uid;
        PackageManager pm = mContext.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            // Looks up this app's own ApplicationInfo. A failed lookup is treated as a system app,
            // which sends getAllInstalledPkgNameList to the package manager path.
            appInfo = pm.getApplicationInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return true;
        }
        uid = appInfo.uid;
        // Only the exact SYSTEM_UID counts as a system app; apps that merely have the system flag
        // do not.
        return uid == android.os.Process.SYSTEM_UID;
    }


    /**
     * Clear default applications
     *
     * @param packages ex. {"com.examlpe1.test1", "com.examlpe2.test2"}
     * @return (Bundle) 0 - error code<br>
     * 1 - error message<br>
     */
    public Bundle clearDefaultApps(String[] packages) {
        Log.i(TAG, String.format("AppCtrl, clearDefaultApps(%s)", packages.toString()));

        if (packages.length < 1) {
            return setBundleResult(RESULT_CODE_ERROR, "AppCtrl, clearDefaultApps failed: packages is Empty.");
        }
        tryToBindService();
        Bundle retBundle;
        String notFoundErrorMsg;
        List<String> allPkgList;

        if (mAppCtrlAidl != null) {
            try {
                // Every requested package must appear in the installed list. Missing names are
                // joined with commas (for example "a, b"), and the call returns before it reaches
                // the service.
                allPkgList = getAllInstalledPkgNameList();
                notFoundErrorMsg = "";
                for (String strPkg : packages) {
                    if (!allPkgList.contains(strPkg)) {
                        if (notFoundErrorMsg.isEmpty()) {
                            notFoundErrorMsg = strPkg;
                        } else {
                            notFoundErrorMsg += ", " + strPkg;
                        }
                    }
                }
                if (!notFoundErrorMsg.isEmpty()){
                    return setBundleResult(RESULT_CODE_ERROR, "AppCtrl, clearDefaultApps failed: invalid name: " + notFoundErrorMsg);
                }
                // The service receives the original array only after every name in it has been
                // confirmed as installed.
                boolean result = mAppCtrlAidl.clearDefaultAppsByPackages(packages);
                if (result) {
                    retBundle = setBundleResult(RESULT_CODE_SUCCESS, "AppCtrl, clearDefaultApps success");
                } else {
                    retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrl, clearDefaultApps failed");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                retBundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("AppCtrl, clearDefaultApps failed: %s", ex.getMessage()));
            }
        } else {
            retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrlAidl is null");
        }
        return retBundle;
    }

    private List<String> getAllInstalledPkgNameList(){
        // Checks package manager query API behavior.
        // Whether can list *all packages* w/ SDK 30.
        // If no, get list w/ the app control service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !isSystemApp()) {
            try {
                tryToBindService();
                // A null proxy gives an empty list, so in clearDefaultApps every requested package
                // then counts as not found.
                if (mAppCtrlAidl == null) {
                    return new ArrayList<>();
                }
                return mAppCtrlAidl.getAllPkgNameList();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Otherwise, or if the service call failed, list w/ package manager.
        final List<ApplicationInfo> packages = mContext.getPackageManager()
                .getInstalledApplications(0);
        List<ApplicationInfo> listedPackages = new ArrayList<>();
        for (ApplicationInfo appInfo : packages) {
            // Updated system apps, system apps and all others are added alike, so every entry ends
            // up in the list; the flag tests only pick which add statement runs.
            if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) {
                listedPackages.add(appInfo);
                continue;
            }
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                listedPackages.add(appInfo);
                continue;
            }
            listedPackages.add(appInfo);
        }
        List<String> allPkgList = new ArrayList<>();
        for (ApplicationInfo appInfo : listedPackages) {
            try {
                // Empty package names are skipped. A null name throws and is caught, which skips
                // only that entry.
                if (!appInfo.packageName.equals("")) {
                    allPkgList.add(appInfo.packageName);
                }
            } catch (NullPointerException n) {
                n.printStackTrace();
            }
        }
        return allPkgList;
    }

    /**
     * Clear default applications
     *
     * @param action     Intent action
     * @param categories Intent categories
     * @return (Bundle) 0 - error code<br>
     * 1 - error message<br>
     */
    public Bundle clearDefaultApps(String action, String[] categories) {
        Log.i(TAG, String.format("AppCtrl, clearDefaultApps(%s, %s)", action, categories.toString()));

        if (TextUtils.isEmpty(action)) {
            return setBundleResult(RESULT_CODE_ERROR, "AppCtrl, clearDefaultApps failed: action cannot be empty.");
        }
        if (categories.length < 1) {
            return setBundleResult(RESULT_CODE_ERROR, "AppCtrl, clearDefaultApps failed: categories is Empty.");
        }

        tryToBindService();
        Bundle retBundle;
        if (mAppCtrlAidl != null) {
            try {
                // Clears defaults by action and categories rather than by package, so no
                // installed-package check is made first.
                boolean result = mAppCtrlAidl.clearDefaultApps(action, categories);
                if (result) {
                    retBundle = setBundleResult(RESULT_CODE_SUCCESS, "AppCtrl, clearDefaultApps success");
                } else {
                    retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrl, clearDefaultApps failed");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                retBundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("AppCtrl, clearDefaultApps failed: %s", ex.getMessage()));
            }
        } else {
            retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrlAidl is null");
        }
        return retBundle;
    }


    /**
     * 檢查裝置上是否有這隻App
     *
     * @param pkgName App package name
     * @return 這個pkg是否存在
     */
    private boolean checkPkgExist(String pkgName) {
        PackageManager pm = mContext.getPackageManager();

        try {
            // getPackageInfo throws NameNotFoundException for unknown or hidden packages. The
            // fallback then asks getAllInstalledPkgNameList, which may query the service instead.
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
            if (packageInfo != null) {
                return true;
            }
        } catch (Exception ignored) {
        }

        List<String> allPkgList = getAllInstalledPkgNameList();
        // Any package missing from the fallback list counts as absent. installApp uses this for
        // PKG_API_DMSERVICE before deciding it cannot read the APK.
        if (allPkgList == null || !allPkgList.contains(pkgName)){
            return false;
        }
        return true;
    }

    /**
     * Set package permissions
     *
     * @param packageName App package name
     * @param permissions ex. new String[]{"android.permission.CAMERA" ,"android.permission.RECORD_AUDIO"}
     * @return (Bundle) 0 - error code<br>
     * 1 - error message<br>
     */
    public Bundle grantAppPermission(String packageName, String[] permissions) {
        Log.i(TAG, String.format("AppCtrl, grantAppPermission(%s)", packageName));
        if (TextUtils.isEmpty(packageName)) {
            return setBundleResult(RESULT_CODE_ERROR, "AppCtrl, grantAppPermission failed: packageName cannot be empty.");
        }

        tryToBindService();
        Bundle retBundle;
        if (mAppCtrlAidl != null) {
            try {
                // permissions is passed on exactly as given, with no empty check. A true return is
                // reported as "executed", not as confirmation that each permission was granted.
                boolean result = mAppCtrlAidl.grantAppPermission(packageName, permissions);
                if (result) {
                    retBundle = setBundleResult(RESULT_CODE_SUCCESS, "AppCtrl, grantAppPermission executed");
                } else {
                    retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrl, grantAppPermission failed");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                retBundle = setBundleResult(RESULT_CODE_ERROR,
                        String.format("AppCtrl, grantAppPermission failed: %s", ex.getMessage()));
            }
        } else {
            retBundle = setBundleResult(RESULT_CODE_ERROR, "AppCtrlAidl is null");
        }
        return retBundle;
    }
    /**
     * Reads the archive's version code by piping the file through the same kind of writer task as
     * installStreamedApp into the local streamApk, then parsing the copy. Returns 0 when parsing
     * fails, the package name differs, or 10 seconds pass.
     */
    private int getApkVersionInfo(final String apkFilePath, final String pkgName){
        // One-element arrays let the anonymous tasks store values that this method reads after the
        // wait.
        final ParcelFileDescriptor[] readSide = new ParcelFileDescriptor[1];
        final ParcelFileDescriptor[] writeSide = new ParcelFileDescriptor[1];
        final int[] apkversionCode = {0}; // 指向外部fun參數為int來獲得屬性
        final FileInputStream[] apkInputStream = {null};
        final FileCtrl[] fileCtrl = {null};

        try {
            apkInputStream[0] = new FileInputStream(apkFilePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            fileCtrl[0] = FileCtrl.getInstance(mContext);
        }

        if (apkInputStream[0] == null) {
            ParcelFileDescriptor fileDescriptor = fileCtrl[0].createFileStream(apkFilePath, true).getParcelable("ParcelFileDescriptor");
            apkInputStream[0] = new FileInputStream(fileDescriptor.getFileDescriptor());
            Log.i(TAG, String.format("AppCtrl, create fileinputstream using dmservice FileCtrl"));
        }

        // Start pipeline data procedure.
        ParcelFileDescriptor[] pffs = {};

        try {
            pffs = ParcelFileDescriptor.createPipe();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // createPipe returns the read end first and the write end second; the reader task gets the
        // read end and the writer task the write end.
        readSide[0] = pffs[0];
        writeSide[0] = pffs[1];

        // port data from inputStream to outputStream
        final FileInputStream fis = apkInputStream[0];
        InternalExecutor.execute(new Runnable() {
            @Override
            public void run() { // Write local side.
                ParcelFileDescriptor.AutoCloseOutputStream ostream = null;
                try {
                    ostream = new ParcelFileDescriptor.AutoCloseOutputStream(writeSide[0]); // Create IO stream.
                    byte[] buffer = new byte[4096];
                    int readBytes = 0;

                    // Reads from file from local side.
                    if (fis != null) {
                        while (fis.available() > 0) {
                            int bytes = fis.read(buffer);
                            ostream.write(buffer, 0, bytes);
                            readBytes += bytes;
                        }
                    }

                    // Nothing could be streamed: write the whole file read through FileCtrlHelper instead.
                    if (readBytes == 0) {
                        ostream.write(new FileCtrlHelper(mContext).readFile(apkFilePath));
                    }

                    ostream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fis != null) fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (ostream != null) {
                        try {
                            ostream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // Copy the pipe data into a temp APK and read its version code.
        InternalExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // This is the local streamApk, not the service method, so the copy is written
                    // to this app's own cache directory.
                    String streamedApkPath = streamApk(readSide[0], pkgName);
                    PackageInfo packageInfo = mContext.getPackageManager().getPackageArchiveInfo(streamedApkPath,0);
                    // A copy whose package name differs from pkgName leaves the code at 0, which
                    // the caller's version check treats as failure.
                    if (packageInfo != null && packageInfo.packageName.equals(pkgName)){
                        apkversionCode[0] = packageInfo.versionCode;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Notifies after a RemoteException as well, so the caller's wait ends early in
                // those outcomes too.
                synchronized (AppManagementCtrl.this) {
                    AppManagementCtrl.this.notify();
                }
            }
        });
        synchronized (this) {
            try {
                // Waits up to 10 seconds. Interruption or timeout returns whatever code has been
                // stored by then, 0 if none.
                this.wait(10000);
            } catch (Exception e) {
            }
        }
        return apkversionCode[0];
    }
    /**
     * Drains the read end of the pipe into a new temp file in the internal cache directory and
     * returns its path. Reads block until the writer closes its end.
     */
    private String streamApk(final ParcelFileDescriptor fd, final String pkgName) throws RemoteException {
        File tmpApkFile = null;
        ParcelFileDescriptor.AutoCloseInputStream fis = null;
        FileOutputStream fos = null;

        try {
            // createTempFile adds a unique middle part to the name, so repeated calls get distinct
            // files. A prefix shorter than three characters throws IllegalArgumentException out of
            // this method.
            tmpApkFile = File.createTempFile(pkgName, ".apk", mContext.getCacheDir());
            if (tmpApkFile != null) {
                Log.d(TAG, String.format("streamApk: tempApk = %s", tmpApkFile.toString()));
            } else {
                Log.d(TAG, "streamApk: tempApk = null");
            }

            fis = new ParcelFileDescriptor.AutoCloseInputStream(fd);
            fos = new FileOutputStream(tmpApkFile);
            byte[] buffer = new byte[1024];
            int bufflen = 0;
            // The loop ends when read returns -1 at end of stream. The temp file is left in place
            // for the caller to parse.
            while ((bufflen = fis.read(buffer, 0, buffer.length)) > 0) {
                fos.write(buffer, 0, bufflen);
            }
            fos.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The path is returned even after an IOException, so the caller may parse a partly written
        // file.
        if (tmpApkFile != null) return tmpApkFile.getPath();
        return null;
    }
}
