package devicestandin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ApplicationPackageManager;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowPackageInstaller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the device's package manager service (the system side of PackageInstaller sessions
 * and of the hidden PackageManager.deletePackage), not device code. Robolectric keeps the
 * installed packages but drops the bytes a session is given and reports no delete on its own;
 * these two shadows, named in robolectric.properties, do what the device does: a committed
 * session's APK is parsed and its package installed, also when it was deleted before, and the
 * status goes to the session's receiver; a deleted package is removed and the observer is told
 * from the system's own thread.
 */
public final class PackageManagerService {

    private PackageManagerService() {
    }

    /** A PackageInstaller session: keeps the APK it is given and installs it on commit. */
    @Implements(PackageInstaller.Session.class)
    public static class InstallSession extends ShadowPackageInstaller.ShadowSession {
        private File apk;

        @Implementation
        protected OutputStream openWrite(String name, long offsetBytes, long lengthBytes) throws IOException {
            apk = File.createTempFile("session-", ".apk");
            apk.deleteOnExit();
            return new FileOutputStream(apk);
        }

        @Implementation
        protected void fsync(OutputStream out) {
        }

        @Implementation
        protected void commit(IntentSender statusReceiver) {
            Application app = RuntimeEnvironment.getApplication();
            PackageInfo info = apk == null ? null
                    : app.getPackageManager().getPackageArchiveInfo(apk.getPath(), PackageManager.GET_PERMISSIONS);
            Intent status = new Intent();
            if (info == null) {
                DeviceStandIns.log("packagemanager", "install: not a package");
                status.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_INVALID);
            } else {
                DeviceStandIns.log("packagemanager", "install: " + info.packageName + " " + info.versionCode);
                // Robolectric keeps a deleted package hidden until it leaves its deleted packages.
                shadowOf(app.getPackageManager()).getDeletedPackages().remove(info.packageName);
                shadowOf(app.getPackageManager()).installPackage(info);
                status.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
                        .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, info.packageName);
            }
            try {
                statusReceiver.sendIntent(app, 0, status, null, null);
            } catch (IntentSender.SendIntentException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The package manager: deletePackage removes the package and reports from another thread. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class DeletingPackageManager extends ShadowApplicationPackageManager {
        /** How long the device takes to delete a package. */
        private static final long DELETE_MS = 200;

        @Implementation
        protected void deletePackage(String packageName, IPackageDeleteObserver observer, int flags) {
            DeviceStandIns.log("packagemanager", "deletePackage(" + packageName + ")");
            new Thread(() -> {
                try {
                    Thread.sleep(DELETE_MS);
                    int code = PackageManager.DELETE_FAILED_INTERNAL_ERROR;
                    if (getInternalMutablePackageInfo(packageName) != null) {
                        deletePackage(packageName);
                        code = PackageManager.DELETE_SUCCEEDED;
                    }
                    if (observer != null) {
                        observer.packageDeleted(packageName, code);
                    }
                } catch (InterruptedException | RemoteException e) {
                    Thread.currentThread().interrupt();
                }
            }, "packagemanager-delete").start();
        }
    }
}
