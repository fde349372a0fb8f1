/*
 * Pins down UssSymbolIdMapper.toBizType. It checks single ids with their own mapping (1 to 13, 9
 * and 16 to 3, 44 to 17, 183 to 22), the runs 0x30–0x32 to 18 and 0x51–0x59 and 0x61–0x68 to 21,
 * and ids that must give UNKNOWN: 4, 0x60, 0x69 and the negative -1. Only the ends of each run are
 * checked.
 */
package com.accenture.biz.util.poweruptool.drametix.domain.barcode;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UssSymbolIdMapperTest {

    @Test
    public void exactIdsWinOverRanges() {
        assertEquals(13, UssSymbolIdMapper.toBizType(1));
        assertEquals(3, UssSymbolIdMapper.toBizType(9));
        assertEquals(3, UssSymbolIdMapper.toBizType(16));
        assertEquals(17, UssSymbolIdMapper.toBizType(44));
        assertEquals(22, UssSymbolIdMapper.toBizType(183));
    }

    @Test
    public void rangesAndTheGapBetweenThem() {
        assertEquals(18, UssSymbolIdMapper.toBizType(0x30));
        assertEquals(18, UssSymbolIdMapper.toBizType(0x32));
        assertEquals(21, UssSymbolIdMapper.toBizType(0x51));
        assertEquals(21, UssSymbolIdMapper.toBizType(0x59));
        // 0x60 lies between the two runs mapped to 21 yet gives UNKNOWN, so 21 comes from two
        // separate ranges, not one span from 0x51 to 0x68.
        assertEquals(UssSymbolIdMapper.UNKNOWN, UssSymbolIdMapper.toBizType(0x60));
        assertEquals(21, UssSymbolIdMapper.toBizType(0x61));
        assertEquals(21, UssSymbolIdMapper.toBizType(0x68));
    }

    @Test
    public void unknownAndNegativeIdsGiveUnknown() {
        assertEquals(UssSymbolIdMapper.UNKNOWN, UssSymbolIdMapper.toBizType(4));
        assertEquals(UssSymbolIdMapper.UNKNOWN, UssSymbolIdMapper.toBizType(0x69));
        assertEquals(UssSymbolIdMapper.UNKNOWN, UssSymbolIdMapper.toBizType(-1));
    }
}
