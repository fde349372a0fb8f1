/*
 * Keeps one process-wide trigger mode integer, starting at LEVEL (0), read and replaced through
 * methods synchronized on the class, with no check on stored values.
 */
package com.accenture.biz.util.poweruptool.drametix.domain.scan_config;

/**
 * Trigger mode cache.
 */
public final class TriggerModeCache {

    public static final int LEVEL = 0;

    private static int m_triggerMode = LEVEL;

    private TriggerModeCache() {
    }

    public static synchronized int get() {
        return m_triggerMode;
    }

    public static synchronized void set(int triggerMode) {
        m_triggerMode = triggerMode;
    }
}
