package com.drametix.api.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.TimeUnit;

/**
 * Binds one device service for a Ctrl class and keeps the binding while it is in use.
 * <p>
 * The service is bound by action within a package, by component, or by component with an action.
 * {@link #bindService()} waits a few seconds at most for the connection, which Android delivers on
 * the main looper, so it must not be called from the main thread. Each use of the service holds a
 * ticket: an ordinary ticket lapses on its own after {@link #TICKET_LIFETIME_MS}, an immortal one
 * only when released. Once no ticket is held, the service is unbound after a short delay, so
 * back-to-back calls reuse the binding.
 */
public class ServiceHandler extends TicketPool {

    private static final String TAG = "DrametixSDK";

    /** Longest wait for onServiceConnected in bindService(). */
    private static final long BIND_TIMEOUT_MS = 3000;

    /**
     * Receives the connection events of the bound service. The Ctrl classes set and clear their
     * interface reference here.
     */
    public interface ServiceConnectionCallback {
        void onServiceConnected(ComponentName componentName, IBinder iBinder);

        void onServiceDisconnected(ComponentName componentName);

        void onBindingDied(ComponentName componentName);
    }

    private final Context mContext;
    private final Intent mIntent;
    private final ServiceConnectionCallback mCallback;
    private boolean mBound = false;
    private boolean mConnected = false;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A binding that hands out no binder is not a connection; the caller's wait runs out.
            if (service == null) {
                Log.e(TAG, "ServiceHandler, null binding for " + mIntent);
                return;
            }
            mCallback.onServiceConnected(name, service);
            synchronized (mLock) {
                mConnected = true;
                mLock.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (mLock) {
                // After this handler unbinds, the connection is no longer its concern.
                if (!mBound) {
                    return;
                }
                mConnected = false;
            }
            mCallback.onServiceDisconnected(name);
        }

        @Override
        public void onBindingDied(ComponentName name) {
            synchronized (mLock) {
                if (!mBound) {
                    return;
                }
                unbindLocked();
            }
            mCallback.onBindingDied(name);
        }
    };

    /** Binds {@code Intent(action)} within {@code packageName}. */
    public ServiceHandler(Context context, String packageName, String action, ServiceConnectionCallback callback) {
        this(context, new Intent(action).setPackage(packageName), callback);
    }

    /** Binds the given component. */
    public ServiceHandler(Context context, ComponentName componentName, ServiceConnectionCallback callback) {
        this(context, new Intent().setComponent(componentName), callback);
    }

    /** Binds the given component with the given action. */
    public ServiceHandler(Context context, ComponentName componentName, String action, ServiceConnectionCallback callback) {
        this(context, new Intent(action).setComponent(componentName), callback);
    }

    private ServiceHandler(Context context, Intent intent, ServiceConnectionCallback callback) {
        mContext = context;
        mIntent = intent;
        mCallback = callback;
    }

    /**
     * Returns true at once when connected. Otherwise binds, if not bound yet, and waits up to
     * {@link #BIND_TIMEOUT_MS} for the connection.
     *
     * @return true when the service is connected
     */
    public boolean bindService() {
        synchronized (mLock) {
            if (mConnected) {
                return true;
            }
            if (!mBound) {
                Log.i(TAG, "ServiceHandler, bind " + mIntent);
                mBound = mContext.bindService(mIntent, mConnection, Context.BIND_AUTO_CREATE);
                if (!mBound) {
                    Log.e(TAG, "ServiceHandler, bind refused: " + mIntent);
                    return false;
                }
            }
            // The wait is measured in real time, whatever the system clock does meanwhile.
            long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(BIND_TIMEOUT_MS);
            long remaining = BIND_TIMEOUT_MS;
            while (!mConnected && remaining > 0) {
                try {
                    mLock.wait(remaining);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
                remaining = TimeUnit.NANOSECONDS.toMillis(deadline - System.nanoTime());
            }
            if (!mConnected) {
                Log.e(TAG, "ServiceHandler, no connection within " + BIND_TIMEOUT_MS + " ms: " + mIntent);
            }
            // With no ticket taken after this call, the binding is let go like any other.
            scheduleIdleWhenNoTicketLocked();
            return mConnected;
        }
    }

    /** A new ticket that holds the binding until it is released. */
    public long getImmortalTicket() {
        return newTicket();
    }

    @Override
    void onIdleLocked() {
        if (mBound) {
            Log.i(TAG, "ServiceHandler, unbind " + mIntent);
            unbindLocked();
        }
    }

    private void unbindLocked() {
        if (mBound) {
            try {
                mContext.unbindService(mConnection);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "ServiceHandler, unbind failed: " + e.getMessage());
            }
        }
        mBound = false;
        mConnected = false;
    }
}
