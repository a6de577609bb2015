/*
 * Checks that SolidOverlay's copy methods on DEFAULT clamp revolution degrees into 0 to 360 (NaN
 * kept), clamp colour alpha into 0 to 255 without disturbing the lower bound a, and keep only the
 * low 24 colour bits.
 */
package com.milelor.calculus.math;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SolidOverlayTest {

    private static final SolidOverlay D = SolidOverlay.DEFAULT;

    @ParameterizedTest(name = "revolution {0} -> {1}")
    @CsvSource({"-90, 0", "180, 180", "720, 360", "NaN, NaN"}) // NaN passes through
    void revolutionStaysWithin0And360(double in, double expected) {
        // With a delta of 0, JUnit still counts NaN as equal to NaN, so the NaN row passes only if
        // NaN comes back.
        assertEquals(expected, D.withRevolutionDegrees(in).revolutionDegrees(), 0);
    }

    @ParameterizedTest(name = "alpha {0} -> {1}")
    @CsvSource({"-1, 0", "128, 128", "300, 255"})
    void colourAlphaClampsAndKeepsTheLowerBound(int in, int expected) {
        SolidOverlay s = D.withBounds(1.5, 3).withColorAlpha(in);
        assertEquals(expected, s.colorAlpha());
        assertEquals(1.5, s.a(), 0); // the parameter named a must not replace the bound
    }

    @Test
    void colourKeepsOnly24Bits() {
        assertEquals(0x123456, D.withColor(0xFF123456).colorRgb());
    }
}
