package com.drametix.api.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Registers one broadcast receiver for a Ctrl class and keeps it registered while it is in use,
 * as {@link ServiceHandler} keeps a binding.
 * <p>
 * Each request holds a ticket while it waits for its reply: an ordinary ticket lapses on its own
 * after {@link #TICKET_LIFETIME_MS}. Once no ticket is held, the receiver is unregistered after a
 * short delay, so back-to-back requests reuse the registration. The receiver is called on the main
 * looper.
 */
public class BroadcastHandler {

    private static final String TAG = "DrametixSDK";

    /** An ordinary ticket is released on its own after this time. */
    private static final long TICKET_LIFETIME_MS = 60000;
    /** Delay between the last ticket's release and the unregistration. */
    private static final long UNREGISTER_DELAY_MS = 1000;

    private final Context mContext;
    private final IntentFilter mFilter;
    private final BroadcastReceiver mReceiver;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Object mLock = new Object();
    private final Set<Long> mTickets = new HashSet<Long>();
    private long mLastTicket = 0;
    private boolean mRegistered = false;

    private final Runnable mUnregisterRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (mLock) {
                if (!mTickets.isEmpty() || !mRegistered) {
                    return;
                }
                try {
                    mContext.unregisterReceiver(mReceiver);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "BroadcastHandler, unregister failed: " + e.getMessage());
                }
                mRegistered = false;
            }
        }
    };

    public BroadcastHandler(Context context, IntentFilter filter, BroadcastReceiver receiver) {
        mContext = context;
        mFilter = filter;
        mReceiver = receiver;
    }

    /**
     * Registers the receiver for the filter, unless it is registered already.
     *
     * @return true when the receiver is registered
     */
    public boolean RegisterBroadcastReciver() {
        synchronized (mLock) {
            if (!mRegistered) {
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        mContext.registerReceiver(mReceiver, mFilter);
                    } else {
                        mContext.registerReceiver(mReceiver, mFilter, Context.RECEIVER_EXPORTED);
                    }
                    mRegistered = true;
                } catch (RuntimeException e) {
                    Log.e(TAG, "BroadcastHandler, register failed: " + e.getMessage());
                    return false;
                }
            }
            // With no ticket taken after this call, the registration is let go like any other.
            if (mTickets.isEmpty()) {
                scheduleUnregisterLocked();
            }
            return true;
        }
    }

    /** A new ticket that holds the registration; it lapses after {@link #TICKET_LIFETIME_MS}. */
    public long getTicket() {
        final long ticket;
        synchronized (mLock) {
            mHandler.removeCallbacks(mUnregisterRunnable);
            ticket = ++mLastTicket;
            mTickets.add(ticket);
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                releaseTicket(ticket);
            }
        }, TICKET_LIFETIME_MS);
        return ticket;
    }

    /**
     * Releases a ticket. Once none is held, the receiver is unregistered after
     * {@link #UNREGISTER_DELAY_MS}.
     *
     * @return true when the ticket was held
     */
    public boolean releaseTicket(long ticket) {
        synchronized (mLock) {
            if (!mTickets.remove(ticket)) {
                return false;
            }
            if (mTickets.isEmpty()) {
                scheduleUnregisterLocked();
            }
            return true;
        }
    }

    private void scheduleUnregisterLocked() {
        mHandler.removeCallbacks(mUnregisterRunnable);
        mHandler.postDelayed(mUnregisterRunnable, UNREGISTER_DELAY_MS);
    }
}
