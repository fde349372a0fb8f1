package com.accenture.biz.util.poweruptool.drametix.domain.barcode;

import android.util.Log;

/**
 * Converts Drametix USS symbology ids to biz barcode types.
 */
final class UssSymbolIdMapper {
    /** fallback value when mapping is missing. */
    static final int UNKNOWN = -1;
    private UssSymbolIdMapper() { }

    /**
     * Maps a USS symbology id to the library barcode type.
     * @param ussSymbolId USS symbology id
     * @return barcode type, or {@link #UNKNOWN} */
    static int toBizType(final int ussSymbolId) {
		Log.d("UssSymbolIdMapper - toBizType", "ussSymbolId -> " + ussSymbolId);
        // Exact ids win over the ranges below. Some ids share a type: 9 and 16 give 3, and 28 and
        // 44 give 17.
        switch (ussSymbolId) {
            case 1:
                return 13;
            case 2:
                return 14;
            case 3:
                return 11;
            case 6:
                return 9;
            case 7:
                return 12;
            case 8:
                return 4;
            case 9:
                return 3;
            case 10:
                return 2;
            case 11:
                return 1;
            case 14:
                return 16;
            case 15:
                return 23;
            case 16:
                return 3;
            case 17:
                return 25;
            case 25:
                return 10;
            case 26:
                return 27;
            case 27:
                return 26;
            case 28:
                return 17;
            case 32:
                return 15;
            case 34:
                return 6;
            case 37:
                return 24;
            case 44:
                return 17;
            case 45:
                return 5;
            case 183:
                return 22;
        }

        // symbology id ranges
        if (ussSymbolId >= 0x30 && ussSymbolId <= 0x32) {
            return 18;
        }

        // Both 0x51..0x59 and 0x61..0x68 give 21. 0x60 falls between them and gives UNKNOWN.
        if (ussSymbolId >= 0x51 && ussSymbolId <= 0x59) {
            return 21;
        }

        if (ussSymbolId >= 0x61 && ussSymbolId <= 0x68) {
            return 21;
        }

        // Any id not listed, including a negative one, gives -1.
        return UNKNOWN;
    }
}
