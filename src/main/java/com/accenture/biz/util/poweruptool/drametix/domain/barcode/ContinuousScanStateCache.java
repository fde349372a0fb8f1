package com.accenture.biz.util.poweruptool.drametix.domain.barcode;

/**
 * Static cache for continuous scan state.
 */
public final class ContinuousScanStateCache {
    /** continuous scan state. */
    private static boolean m_active = false;
    /** private constructor. do not instantiate me. */
    private ContinuousScanStateCache(){
        // do nothing.
    }

    /**
     * get continuous scan state.
     * @return boolean
     */
    public static synchronized boolean isActive(){
        // This is separate from the collection flag. Both are static and process-wide, not tied to
        // one stub or binding.
        return m_active;
    }

    /**
     * set continuous scan state.
     * @param newStateActive boolean
     */
    public static synchronized void setActive(final boolean newStateActive){
        m_active = newStateActive;
    }
}
