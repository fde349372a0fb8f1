/*
 * Turns symbology and charset requests into broadcast Intents for a scan service.
 * setBarcodeEnabled looks the symbology code up in a static table built once at class load and
 * sends one setting broadcast per table entry with value 1 or 0. For some codes it then sends
 * extra fixed settings through sendSetting. setCharsetEncoding normalizes a charset name to one of
 * four integer codes and sends it under a separate action. The barcode scan-state caches are read
 * before any symbology change, and no state is kept between calls besides the Context.
 */
package com.accenture.biz.util.poweruptool.drametix.domain.scan_config;

import android.content.Context;
import android.content.Intent;

import com.accenture.biz.util.poweruptool.drametix.domain.barcode.CollectionScanStateCache;
import com.accenture.biz.util.poweruptool.drametix.domain.barcode.ContinuousScanStateCache;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Disposable;
import jp.co.galmemex.biz.util.poweruptool.R;

/**
 * Symbology function.
 */
public class SymbologyFunction implements Disposable {

    private static final String ACTION_ENCODING = "drametix.scanservice.encoding";
    private static final String ACTION_SETTING = "drametix.scanservice.setting";
    /**
     * The NUM_, EXT_ and VALUE_ constants are the fixed follow-up settings sent by
     * setBarcodeEnabled; an EXT_ value is only sent with extend true, and every VALUE_..._LENGTH
     * constant is 0.
     */
    private static final byte EXT_ISBT_SUBOPTION = (byte) 0x0c;
    private static final byte NUM_CHECK_ISBT_TABLE = (byte) 0xa8;
    private static final byte VALUE_CHECK_ISBT_TABLE_ENABLE = 1;
    private static final byte NUM_ISBT_CONCATENATION_MODE = (byte) 0xa9;
    private static final byte VALUE_ISBT_CONCATENATION_AUTODISCRIMINATE = 2;
    private static final byte NUM_UPC_LINK_MODE = (byte) 0xbe;
    private static final byte EXT_UPC_LINK_MODE = (byte) 0x0c;
    private static final byte VALUE_UPC_LINK_MODE_AUTODISCRIMINATE_UPC_COMPOSITES = 2;
    private static final byte NUM_UPC_E1 = (byte) 0x0c;
    private static final byte VALUE_UPC_E1_ENABLE = 1;
    private static final byte VALUE_UPC_E1_DISABLE = 0;
    private static final byte NUM_CODABAR_LENGTH_1 = (byte) 0x18;
    private static final byte VALUE_CODABAR_LENGTH_1 = (byte) 0;
    private static final byte NUM_CODABAR_LENGTH_2 = (byte) 0x19;
    private static final byte VALUE_CODABAR_LENGTH_2 = (byte) 0;

    private static final byte NUM_CODE39_LENGTH_1 = (byte) 0x12;
    private static final byte VALUE_CODE39_LENGTH_1 = (byte) 0;
    private static final byte NUM_CODE39_LENGTH_2 = (byte) 0x13;
    private static final byte VALUE_CODE39_LENGTH_2 = (byte) 0;

    private static final byte NUM_CODE32_PREFIX = (byte) 0xe7;
    private static final byte VALUE_CODE32_PREFIX_ENABLE = 1;

    private static final byte NUM_ITF_LENGTH_1 = (byte) 0x16;
    private static final byte VALUE_ITF_LENGTH_1 = (byte) 0;
    private static final byte NUM_ITF_LENGTH_2 = (byte) 0x17;
    private static final byte VALUE_ITF_LENGTH_2 = (byte) 0;

    private static final byte NUM_MSI_LENGTH_1 = (byte) 0x1e;
    private static final byte VALUE_MSI_LENGTH_1 = (byte) 0;
    private static final byte NUM_MSI_LENGTH_2 = (byte) 0x1f;
    private static final byte VALUE_MSI_LENGTH_2 = (byte) 0;

    private static final byte NUM_CODE128_LENGTH_1 = (byte) 0xd1;
    private static final byte VALUE_CODE128_LENGTH_1 = (byte) 0;
    private static final byte NUM_CODE128_LENGTH_2 = (byte) 0xd2;
    private static final byte VALUE_CODE128_LENGTH_2 = (byte) 0;

    private static final byte NUM_CODE93_LENGTH_1 = (byte) 0x1a;
    private static final byte VALUE_CODE93_LENGTH_1 = (byte) 0;
    private static final byte NUM_CODE93_LENGTH_2 = (byte) 0x1b;
    private static final byte VALUE_CODE93_LENGTH_2 = (byte) 0;

    /**
     * Maps a symbology code to the settings that switch it. It is filled only in the static block,
     * where codes 7, 8, 15, 19 and 20 are absent, so those codes throw.
     */
    private static final Map<Integer, SymbologyEntry[]> SYMBOLOGY_TABLE = new HashMap<>();

    private final Context mContext;

    public SymbologyFunction(Context context) {
        mContext = context;
    }

    /**
     * Broadcasts for a code go out in a fixed order: table entries first, then extras. An unknown
     * code throws before any broadcast is sent.
     */
    public void setBarcodeEnabled(int symbology, boolean enabled) {
        // Because this returns instead of throwing, the caller gets no sign that nothing was sent.
        if (ContinuousScanStateCache.isActive() || CollectionScanStateCache.isActive()) {
            // Settings are left unchanged during continuous scan or collection scan.
            return;
        }

        SymbologyEntry[] entries = SYMBOLOGY_TABLE.get(symbology);
        if (entries == null) {
            throw new IllegalArgumentException(mContext.getString(R.string.ERROR_SCAN_CONFIG_001));
        }

        // One value serves every table entry: true gives 1 and false gives 0, cast to byte so the
        // receiver gets a byte extra.
        byte value = (byte) (enabled ? 1 : 0);
        // Extras keep their Java types: TYPE and INDEX go as int, EXTEND as boolean, and EXT, NUM
        // and VALUE as byte, so a receiver must read each with the matching getter; EXT is added
        // only for extended entries.
        for (SymbologyEntry entry : entries) {
            Intent intent = new Intent(ACTION_SETTING);
            intent.putExtra("TYPE", 1);
            intent.putExtra("INDEX", 2);
            intent.putExtra("EXTEND", entry.extend);
            if (entry.extend) {
                intent.putExtra("EXT", entry.ext);
            }
            intent.putExtra("NUM", entry.num);
            intent.putExtra("VALUE", value);
            mContext.sendBroadcast(intent);
        }

        // Code 3 is the only case sent on both enable and disable, with the NUM_UPC_E1 value
        // following the flag. The blocks below run only on enable, so disabling leaves their
        // settings as they were.
        if (symbology == 3) {
            sendSetting(false, (byte) 0,
                    NUM_UPC_E1, enabled ? VALUE_UPC_E1_ENABLE : VALUE_UPC_E1_DISABLE);
        }
        if (symbology == 10 && enabled) {
            sendSetting(true, EXT_ISBT_SUBOPTION,
                    NUM_CHECK_ISBT_TABLE, VALUE_CHECK_ISBT_TABLE_ENABLE);
            sendSetting(true, EXT_ISBT_SUBOPTION,
                    NUM_ISBT_CONCATENATION_MODE, VALUE_ISBT_CONCATENATION_AUTODISCRIMINATE);
        }
        if (symbology == 9 && enabled) {
            sendSetting(false, (byte) 0,
                    NUM_ITF_LENGTH_1, VALUE_ITF_LENGTH_1);
            sendSetting(false, (byte) 0,
                    NUM_ITF_LENGTH_2, VALUE_ITF_LENGTH_2);
        }
        if (symbology == 11 && enabled) {
            sendSetting(false, (byte) 0,
                    NUM_CODE128_LENGTH_1, VALUE_CODE128_LENGTH_1);
            sendSetting(false, (byte) 0,
                    NUM_CODE128_LENGTH_2, VALUE_CODE128_LENGTH_2);
        }
        if (symbology == 12 && enabled) {
            sendSetting(false, (byte) 0,
                    NUM_CODE93_LENGTH_1, VALUE_CODE93_LENGTH_1);
            sendSetting(false, (byte) 0,
                    NUM_CODE93_LENGTH_2, VALUE_CODE93_LENGTH_2);
        }
        // For example, enabling code 13 sends two table broadcasts (NUM 0 and 86) and three more
        // here, five in all; disabling it sends only the two table broadcasts with value 0.
        if (symbology == 13 && enabled) {
            sendSetting(false, (byte) 0,
                    NUM_CODE32_PREFIX, VALUE_CODE32_PREFIX_ENABLE);
            sendSetting(false, (byte) 0,
                    NUM_CODE39_LENGTH_1, VALUE_CODE39_LENGTH_1);
            sendSetting(false, (byte) 0,
                    NUM_CODE39_LENGTH_2, VALUE_CODE39_LENGTH_2);
        }
        if (symbology == 14 && enabled) {
            sendSetting(false, (byte) 0,
                    NUM_CODABAR_LENGTH_1, VALUE_CODABAR_LENGTH_1);
            sendSetting(false, (byte) 0,
                    NUM_CODABAR_LENGTH_2, VALUE_CODABAR_LENGTH_2);
        }
        if (symbology == 16 && enabled) {
            sendSetting(false, (byte) 0,
                    NUM_MSI_LENGTH_1, VALUE_MSI_LENGTH_1);
            sendSetting(false, (byte) 0,
                    NUM_MSI_LENGTH_2, VALUE_MSI_LENGTH_2);
        }
        // Code 21 sends its two extended table entries first, then the UPC link mode setting with
        // its own EXT value.
        if (symbology == 21 && enabled) {
            sendSetting(true, EXT_UPC_LINK_MODE,
                    NUM_UPC_LINK_MODE, VALUE_UPC_LINK_MODE_AUTODISCRIMINATE_UPC_COMPOSITES);
        }
    }

    /**
     * Builds the same Intent shape as the loop in setBarcodeEnabled; ext is ignored when extend is
     * false, which is why callers pass 0 there.
     */
    private void sendSetting(boolean extend, byte ext, byte num, byte value) {
        Intent intent = new Intent(ACTION_SETTING);
        intent.putExtra("TYPE", 1);
        intent.putExtra("INDEX", 2);
        intent.putExtra("EXTEND", extend);
        if (extend) {
            intent.putExtra("EXT", ext);
        }
        intent.putExtra("NUM", num);
        intent.putExtra("VALUE", value);
        mContext.sendBroadcast(intent);
    }

    public void setCharsetEncoding(String charset) {
        // Removing hyphens and underscores and lowercasing makes "UTF-8", "utf_8" and "UTF8" all
        // match "utf8", and makes "Shift_JIS" match "shiftjis".
        String normalized = normalizeCharset(charset);
        final int encoding;
        // Unlike setBarcodeEnabled, this makes no scan-state check, so the encoding broadcast goes
        // out even during a continuous or collection scan.
        if ("utf8".equals(normalized)) {
            encoding = 0;
        } else if ("gbk".equals(normalized)) {
            encoding = 1;
        } else if ("big5".equals(normalized)) {
            encoding = 2;
        } else if ("shiftjis".equals(normalized)) {
            encoding = 3;
        } else {
            // A null or empty name normalizes to "" and ends up here, as does any charset outside
            // the four listed.
            throw new IllegalArgumentException(mContext.getString(R.string.ERROR_SCAN_CONFIG_003));
        }

        Intent intent = new Intent(ACTION_ENCODING);
        intent.putExtra("encoding", encoding);
        mContext.sendBroadcast(intent);
    }

    private String normalizeCharset(String charset) {
        if (charset == null) {
            return "";
        }
        return charset.replaceAll("[-_]", "").toLowerCase(Locale.ROOT);
    }

    /**
     * This varargs helper returns the array the call site builds, so each table row can list one
     * or more entries inline.
     */
    private static SymbologyEntry[] entries(SymbologyEntry... entries) {
        return entries;
    }

    @Override
    public void dispose() {
    }

    /**
     * Holds the addressing for one broadcast: num is always sent, and ext only when extend is
     * true. The two-argument constructor sets ext to 0 for non-extended entries.
     */
    private static final class SymbologyEntry {
        final boolean extend;
        final byte ext;
        final byte num;

        SymbologyEntry(boolean extend, byte num) {
            this(extend, (byte) 0, num);
        }

        SymbologyEntry(boolean extend, byte ext, byte num) {
            this.extend = extend;
            this.ext = ext;
            this.num = num;
        }
    }

    static {
        // Runs once when the class loads, and the map is not changed afterwards. Several codes map
        // to more than one entry; for example, 18 sends three extended settings, each with EXT 1.
        SYMBOLOGY_TABLE.put(1, entries(new SymbologyEntry(false, (byte) 3)));
        SYMBOLOGY_TABLE.put(2, entries(new SymbologyEntry(false, (byte) 4)));
        SYMBOLOGY_TABLE.put(3, entries(new SymbologyEntry(false, (byte) 2)));
        SYMBOLOGY_TABLE.put(4, entries(new SymbologyEntry(false, (byte) 1)));
        SYMBOLOGY_TABLE.put(5, entries(new SymbologyEntry(true, (byte) 2, (byte) 62)));
        SYMBOLOGY_TABLE.put(6, entries(new SymbologyEntry(true, (byte) 1, (byte) 34)));
        SYMBOLOGY_TABLE.put(9, entries(new SymbologyEntry(false, (byte) 6)));
        SYMBOLOGY_TABLE.put(10, entries(new SymbologyEntry(false, (byte) 84)));
        SYMBOLOGY_TABLE.put(11, entries(new SymbologyEntry(false, (byte) 8)));
        SYMBOLOGY_TABLE.put(12, entries(new SymbologyEntry(false, (byte) 9)));
        SYMBOLOGY_TABLE.put(13, entries(new SymbologyEntry(false, (byte) 0), new SymbologyEntry(false, (byte) 86)));
        SYMBOLOGY_TABLE.put(14, entries(new SymbologyEntry(false, (byte) 7)));
        SYMBOLOGY_TABLE.put(16, entries(new SymbologyEntry(false, (byte) 11)));
        // Code 17 mixes two EXT values, so entries with the same extend flag may still differ in
        // ext.
        SYMBOLOGY_TABLE.put(17, entries(new SymbologyEntry(true, (byte) 1, (byte) 37), new SymbologyEntry(true, (byte) 2, (byte) 61)));
        SYMBOLOGY_TABLE.put(18, entries(new SymbologyEntry(true, (byte) 1, (byte) 82),
                new SymbologyEntry(true, (byte) 1, (byte) 83),
                new SymbologyEntry(true, (byte) 1, (byte) 84)));
        SYMBOLOGY_TABLE.put(21, entries(new SymbologyEntry(true, (byte) 1, (byte) 86), new SymbologyEntry(true, (byte) 1, (byte) 85)));
        SYMBOLOGY_TABLE.put(22, entries(new SymbologyEntry(true, (byte) 4, (byte) 0x8f)));
        SYMBOLOGY_TABLE.put(23, entries(new SymbologyEntry(false, (byte) 14)));
        SYMBOLOGY_TABLE.put(24, entries(new SymbologyEntry(true, (byte) 1, (byte) 38)));
        SYMBOLOGY_TABLE.put(25, entries(new SymbologyEntry(false, (byte) 15)));
        SYMBOLOGY_TABLE.put(26, entries(new SymbologyEntry(true, (byte) 1, (byte) 36)));
        SYMBOLOGY_TABLE.put(27, entries(new SymbologyEntry(false, (byte) -29)));
    }
}
