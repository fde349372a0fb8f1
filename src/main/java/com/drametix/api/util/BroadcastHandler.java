package com.drametix.api.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

/**
 * Registers one broadcast receiver for a Ctrl class and keeps it registered while it is in use,
 * as {@link ServiceHandler} keeps a binding.
 * <p>
 * Each request holds a ticket while it waits for its reply: an ordinary ticket lapses on its own
 * after {@link #TICKET_LIFETIME_MS}. Once the last ticket is released, the receiver is unregistered
 * at once: it has no binding to keep warm, and left registered it would also get the replies to
 * another object's requests. The receiver is called on the main looper.
 */
public class BroadcastHandler extends TicketPool {

    private static final String TAG = "DrametixSDK";

    private final Context mContext;
    private final IntentFilter mFilter;
    private final BroadcastReceiver mReceiver;
    private boolean mRegistered = false;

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
            // With no ticket taken after this call, the registration is let go after a short delay.
            scheduleIdleWhenNoTicketLocked();
            return true;
        }
    }

    @Override
    void onLastTicketReleasedLocked() {
        onIdleLocked();
    }

    @Override
    void onIdleLocked() {
        if (!mRegistered) {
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
