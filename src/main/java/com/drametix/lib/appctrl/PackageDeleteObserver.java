package com.drametix.lib.appctrl;

import android.content.pm.IPackageDeleteObserver;

/**
 * Receives the result of PackageManager.deletePackage, keeps its return code and wakes the thread
 * waiting on the mutex it was built with.
 */
class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
    private final Object mMutex;
    private volatile int mReturnCode = 0;

    PackageDeleteObserver(Object mutex) {
        mMutex = mutex;
    }

    @Override
    public void packageDeleted(String packageName, int returnCode) {
        synchronized (mMutex) {
            mReturnCode = returnCode;
            mMutex.notifyAll();
        }
    }

    /** The code from packageDeleted: 1 (PackageManager.DELETE_SUCCEEDED) when deleted, 0 before any result. */
    int getReturnCode() {
        return mReturnCode;
    }
}
