package com.drametix.api.util;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * The tickets that keep a binding or a receiver registration while it is in use. An ordinary
 * ticket lapses on its own after {@link #TICKET_LIFETIME_MS}, an immortal one only when released.
 * Once no ticket is held, {@link #onIdleLocked()} lets go of what is held after
 * {@link #IDLE_DELAY_MS}, unless a ticket is taken meanwhile, so back-to-back calls reuse it; a
 * subclass may let go at once instead ({@link #onLastTicketReleasedLocked()}).
 */
abstract class TicketPool {

    /** An ordinary ticket is released on its own after this time. */
    static final long TICKET_LIFETIME_MS = 60000;
    /** Delay between the last ticket's release and letting go. */
    static final long IDLE_DELAY_MS = 1000;

    /** Guards the tickets and what the subclass holds. */
    final Object mLock = new Object();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Set<Long> mTickets = new HashSet<Long>();
    private long mLastTicket = 0;

    private final Runnable mIdleRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (mLock) {
                if (mTickets.isEmpty()) {
                    onIdleLocked();
                }
            }
        }
    };

    /** A new ticket that holds the binding; it lapses after {@link #TICKET_LIFETIME_MS}. */
    public long getTicket() {
        final long ticket = newTicket();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                releaseTicket(ticket);
            }
        }, TICKET_LIFETIME_MS);
        return ticket;
    }

    /**
     * Releases a ticket. Once none is held, {@link #onLastTicketReleasedLocked()} is called.
     *
     * @return true when the ticket was held
     */
    public boolean releaseTicket(long ticket) {
        synchronized (mLock) {
            if (!mTickets.remove(ticket)) {
                return false;
            }
            if (mTickets.isEmpty()) {
                onLastTicketReleasedLocked();
            }
            return true;
        }
    }

    /** A new ticket that lapses only when released. */
    long newTicket() {
        synchronized (mLock) {
            mHandler.removeCallbacks(mIdleRunnable);
            long ticket = ++mLastTicket;
            mTickets.add(ticket);
            return ticket;
        }
    }

    /**
     * Called under {@link #mLock} once the last ticket is released: lets go of what is held after
     * {@link #IDLE_DELAY_MS}.
     */
    void onLastTicketReleasedLocked() {
        scheduleIdleLocked();
    }

    /** Lets go of what is held after {@link #IDLE_DELAY_MS} when no ticket is held by then. */
    void scheduleIdleWhenNoTicketLocked() {
        if (mTickets.isEmpty()) {
            scheduleIdleLocked();
        }
    }

    private void scheduleIdleLocked() {
        mHandler.removeCallbacks(mIdleRunnable);
        mHandler.postDelayed(mIdleRunnable, IDLE_DELAY_MS);
    }

    /** Called under {@link #mLock} once no ticket is held: let go of the binding or registration. */
    abstract void onIdleLocked();
}
