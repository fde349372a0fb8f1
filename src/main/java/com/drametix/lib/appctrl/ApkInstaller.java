/*
 * Installs an APK by streaming the file into a new PackageInstaller session, committing it, and
 * blocking the calling thread until the install status arrives as a broadcast or the timeout
 * passes. A receiver registered just for that one call hands the status back through a shared
 * one-element array and a latch. The status is then forwarded to the caller's PendingIntent, if
 * one is given, and mapped to one of the three result codes. Uninstall sends its request with a
 * status intent for the same action but returns without waiting for it.
 */
package com.drametix.lib.appctrl;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Installs and uninstalls packages through PackageInstaller.
 */
class ApkInstaller {
    private static final String LOG_TAG = "appctrl";
    /**
     * Status broadcasts use this action, are addressed to this app's own package and reach a
     * receiver registered as not exported.
     */
    private static final String ACTION_INSTALL_STATUS = "com.drametix.lib.appctrl.INSTALL_STATUS";
    /** Longest wait for the installer's status. */
    private static final long INSTALL_TIMEOUT_SEC = 60;

    /** The install went through. */
    static final int RESULT_SUCCESS = 0;
    /** The install failed, or no status came in time. */
    static final int RESULT_FAILURE = -1;
    /** The install was blocked and may pass on a second attempt. */
    static final int RESULT_RETRY = -2;

    /**
     * Only static methods are used, so no instance is made.
     */
    private ApkInstaller() {
    }

    /**
     * Writes the APK into a new installer session, commits it and waits for the status. The
     * caller's PendingIntent, when given, is sent the same status.
     *
     * @return {@link #RESULT_SUCCESS} when installed, {@link #RESULT_RETRY} when blocked, else
     * {@link #RESULT_FAILURE}
     */
    static int installByPackageInstaller(Context context, String apkPath, String pkgName, PendingIntent intentSender) {
        File apk = new File(apkPath);
        // A missing path or a directory fails before any session is created.
        if (!apk.isFile()) {
            Log.e(LOG_TAG, "installByPackageInstaller, no such file: " + apkPath);
            return RESULT_FAILURE;
        }
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppPackageName(pkgName);
        params.setSize(apk.length());

        // One-element array so the anonymous receiver can hand its status back; STATUS_FAILURE
        // stands if the broadcast has no status extra.
        final int[] status = {PackageInstaller.STATUS_FAILURE};
        // Count of one: the first status broadcast releases the await below.
        final CountDownLatch done = new CountDownLatch(1);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                status[0] = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
                Log.d(LOG_TAG, "installByPackageInstaller, status " + status[0] + " "
                        + intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
                done.countDown();
            }
        };
        // Registered before commit so that a status sent right after commit is not missed.
        context.registerReceiver(receiver, new IntentFilter(ACTION_INSTALL_STATUS), Context.RECEIVER_NOT_EXPORTED);
        try {
            int sessionId = installer.createSession(params);
            try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                try (InputStream in = new FileInputStream(apk);
                     OutputStream out = session.openWrite("base.apk", 0, apk.length())) {
                    byte[] buffer = new byte[65536];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    // Flushes the written bytes to storage before commit.
                    session.fsync(out);
                } catch (IOException | RuntimeException e) {
                    // A failed write abandons the session, then the rethrow reaches the outer
                    // catch, which logs and returns RESULT_FAILURE.
                    session.abandon();
                    throw e;
                }
                Intent statusIntent = new Intent(ACTION_INSTALL_STATUS).setPackage(context.getPackageName());
                // Using sessionId as request code gives each session its own PendingIntent;
                // FLAG_MUTABLE lets the installer add its status extras to the intent.
                PendingIntent statusReceiver = PendingIntent.getBroadcast(context, sessionId, statusIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                // Commit returns at once; the result comes later through the status broadcast.
                session.commit(statusReceiver.getIntentSender());
            }
            // Waits up to 60 seconds; a timeout returns RESULT_FAILURE and nothing is sent to the
            // caller's intent.
            if (!done.await(INSTALL_TIMEOUT_SEC, TimeUnit.SECONDS)) {
                Log.e(LOG_TAG, "installByPackageInstaller, no status for " + pkgName);
                return RESULT_FAILURE;
            }
        } catch (IOException | RuntimeException e) {
            Log.e(LOG_TAG, "installByPackageInstaller, " + e);
            return RESULT_FAILURE;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up still see the interrupt.
            Thread.currentThread().interrupt();
            return RESULT_FAILURE;
        } finally {
            // Runs on every exit, the early returns included, so the receiver never outlives this
            // call.
            context.unregisterReceiver(receiver);
        }

        if (intentSender != null) {
            try {
                // The caller receives the raw installer status and the package name, not the
                // mapped result code.
                intentSender.send(context, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, status[0])
                        .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, pkgName));
            } catch (PendingIntent.CanceledException e) {
                Log.e(LOG_TAG, "installByPackageInstaller, caller's intent canceled");
            }
        }
        if (status[0] == PackageInstaller.STATUS_SUCCESS) {
            return RESULT_SUCCESS;
        }
        // Only STATUS_FAILURE_BLOCKED becomes RESULT_RETRY; any other status,
        // STATUS_PENDING_USER_ACTION included, becomes RESULT_FAILURE.
        return status[0] == PackageInstaller.STATUS_FAILURE_BLOCKED ? RESULT_RETRY : RESULT_FAILURE;
    }

    /**
     * Asks the installer to remove a package. The caller checks the installed packages for the
     * result.
     */
    static void Uninstall(Context context, String pkgName) {
        Intent statusIntent = new Intent(ACTION_INSTALL_STATUS).setPackage(context.getPackageName());
        // Request code 0 is fixed, so every uninstall reuses one PendingIntent and
        // FLAG_UPDATE_CURRENT refreshes it.
        PendingIntent statusReceiver = PendingIntent.getBroadcast(context, 0, statusIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        context.getPackageManager().getPackageInstaller().uninstall(pkgName, statusReceiver.getIntentSender());
    }
}
