/*
 * Holds process-wide multi-decode settings in static fields: a mode flag, a count starting at 2
 * and a full-read flag, all read and written only through methods synchronized on the class.
 */
package com.accenture.biz.util.poweruptool.drametix.domain.scan_config;

/**
 * Multi decode cache.
 */
public final class MultiDecodeSettingsCache {

    public static final int COUNT_DEFAULT = 2;

    private static boolean m_modeEnabled = false;
    private static int m_count = COUNT_DEFAULT;
    private static boolean m_fullReadEnabled = false;

    private MultiDecodeSettingsCache() {
    }

    public static synchronized boolean isModeEnabled() {
        return m_modeEnabled;
    }

    public static synchronized int getCount() {
        return m_count;
    }

    public static synchronized boolean isFullReadEnabled() {
        return m_fullReadEnabled;
    }

    /**
     * Writes all three values under one lock; count is stored as given with no range check, so
     * zero or negative values pass through.
     */
    public static synchronized void set(boolean modeEnabled, int count, boolean fullReadEnabled) {
        m_modeEnabled = modeEnabled;
        m_count = count;
        m_fullReadEnabled = fullReadEnabled;
    }
}
