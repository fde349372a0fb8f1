package com.accenture.biz.util.poweruptool.drametix.domain.barcode;

/**
 * Static cache for collection scan state.
 */
public final class CollectionScanStateCache {
    /** collection scan state. */
    private static boolean m_active = false;

    /** private constructor. do not instantiate me. */
    private CollectionScanStateCache(){
        // do nothing.
    }

    /**
     * get collection scan state.
     * @return collection scan state.
     */
    public static synchronized boolean isActive(){
        // The flag is static, so it is shared process-wide and outlives a binding. Synchronized
        // keeps reads and writes consistent across threads.
        return m_active;
    }

    /**
     * set collection scan state.
     * @param newStateActive boolean
     */
    public static synchronized void setActive(final boolean newStateActive){
        m_active = newStateActive;
    }
}
