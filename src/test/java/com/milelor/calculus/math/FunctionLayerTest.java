/*
 * Checks that FunctionLayer's with-methods clamp counts, alphas and scales, mask colours to 24
 * bits, and turn a null texture into an empty string.
 */
package com.milelor.calculus.math;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import static org.junit.jupiter.api.Assertions.assertEquals;

class FunctionLayerTest {

    private static final FunctionLayer D = FunctionLayer.DEFAULT;

    @ParameterizedTest(name = "slices {0} -> {1}")
    @CsvSource({"0, 1", "1, 1", "256, 256", "257, 256"})
    void slicesStayWithin1And256(int in, int expected) {
        assertEquals(expected, D.withSlices(in).slices());
    }

    @ParameterizedTest(name = "alpha {0} -> {1}")
    @CsvSource({"-5, 0", "128, 128", "300, 255"})
    void alphasClampToAByte(int in, int expected) {
        assertEquals(expected, D.withPrimaryAlpha(in).primaryAlpha());
        assertEquals(expected, D.withCurveAlpha(in).curveAlpha());
    }

    @Test
    void coloursKeepOnly24Bits() {
        // The top byte is dropped, so 0x80FF0000 becomes 0xFF0000.
        assertEquals(0xFF0000, D.withColor(0x80FF0000).colorRgb());
        assertEquals(0x123456, D.withCurveColor(0xFF123456).curveColorRgb());
    }

    @ParameterizedTest(name = "equation scale {0} -> {1}")
    @CsvSource({"0, 0.1", "2.5, 2.5", "10, 5.0"})
    void equationScaleStaysWithinTenthAndFive(double in, double expected) {
        assertEquals(expected, D.withEquationScale(in).equationScale(), 0);
    }

    @Test
    void nullTextureIsEmptyAndBoundsStayUnordered() {
        assertEquals("", D.withTextureBlockId("minecraft:stone").withTextureBlockId(null).textureBlockId());
        // Bounds given as 3 then 1 are kept as given, not swapped.
        FunctionLayer l = D.withBounds(3, 1);
        assertEquals(3.0, l.a(), 0);
        assertEquals(1.0, l.b(), 0);
    }
}
