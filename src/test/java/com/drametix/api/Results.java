package com.drametix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

/** Asserts on the SDK's Bundle results: errorCode 0 (ok) or 1 (error), and errorMsg. */
public final class Results {
    private Results() {
    }

    /** errorCode 0; answers the result for reading its values. */
    public static Bundle assertOk(Bundle result) {
        assertEquals(result.getString("errorMsg"), 0, result.getInt("errorCode"));
        return result;
    }

    /** errorCode 1 with exactly this message. */
    public static void assertError(String message, Bundle result) {
        assertEquals(1, result.getInt("errorCode"));
        assertEquals(message, result.getString("errorMsg"));
    }

    /** errorCode 1 with a message that contains this text. */
    public static void assertRefused(Bundle result, String text) {
        assertEquals(1, result.getInt("errorCode"));
        assertTrue(result.getString("errorMsg"), result.getString("errorMsg").contains(text));
    }
}
