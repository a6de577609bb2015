/*
 * Checks GraphConfig's immutable list editing. Functions never drop below one and solids may empty
 * out. Out-of-range indices return the same instance, lists are unmodifiable snapshots, and the
 * axis colour is masked while the alpha is clamped.
 */
package com.milelor.calculus.math;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class GraphConfigTest {

    private static final FunctionLayer F1 = FunctionLayer.DEFAULT;
    private static final FunctionLayer F2 = F1.withFunction("sin(x)");
    private static final FunctionLayer F3 = F1.withFunction("x");
    private static final SolidOverlay S1 = SolidOverlay.DEFAULT;
    private static final SolidOverlay S2 = S1.withEnabled(true);

    @Test
    void functionsNeverDropBelowOneAndBadIndicesChangeNothing() {
        GraphConfig one = GraphConfig.DEFAULT;
        // assertSame shows that removing the only function returns the unchanged instance.
        assertSame(one, one.removeFunctionAt(0)); // the last layer stays
        GraphConfig two = one.addFunction(F2);
        assertEquals(List.of(F1, F2), two.functions());
        assertEquals(List.of(F2), two.removeFunctionAt(0).functions());
        assertEquals(List.of(F1, F3), two.replaceFunctionAt(1, F3).functions());
        // -1 and 2 lie outside a two-element list, so neither removal nor replacement changes
        // anything.
        for (int bad : new int[] {-1, 2}) {
            assertSame(two, two.removeFunctionAt(bad));
            assertSame(two, two.replaceFunctionAt(bad, F3));
        }
    }

    @Test
    void solidsMayBecomeEmptyAndBadIndicesChangeNothing() {
        GraphConfig one = GraphConfig.DEFAULT.addSolid(S1);
        assertEquals(List.of(S1), one.solids());
        assertEquals(List.of(), one.removeSolidAt(0).solids());
        assertEquals(List.of(S2), one.replaceSolidAt(0, S2).solids());
        // For one solid, -1 and 1 are both out of range.
        for (int bad : new int[] {-1, 1}) {
            assertSame(one, one.removeSolidAt(bad));
            assertSame(one, one.replaceSolidAt(bad, S2));
        }
    }

    @Test
    void listsAreUnmodifiableSnapshotsAndPrimaryFallsBack() {
        List<FunctionLayer> mine = new ArrayList<>(List.of(F2, F1));
        GraphConfig cfg = GraphConfig.DEFAULT.withFunctions(mine);
        // Clearing the caller's list afterwards leaves the config unchanged, so withFunctions
        // keeps its own copy.
        mine.clear();
        assertEquals(List.of(F2, F1), cfg.functions());
        assertThrows(UnsupportedOperationException.class, () -> cfg.functions().add(F3));
        // The primary function is the first in the list.
        assertSame(F2, cfg.primaryFunction());
        // an empty list (only possible through withFunctions or the codec) falls back to DEFAULT
        assertSame(FunctionLayer.DEFAULT, cfg.withFunctions(List.of()).primaryFunction());
    }

    @Test
    void axisColourMaskAndAlphaClamp() {
        GraphConfig d = GraphConfig.DEFAULT;
        // The top byte is masked off, leaving 0x112233.
        assertEquals(0x112233, d.withAxisColor(0xFF112233).axisColorRgb());
        // Alpha is clamped to 0..255: -5 becomes 0 and 300 becomes 255.
        assertEquals(0, d.withAxisAlpha(-5).axisAlpha());
        assertEquals(128, d.withAxisAlpha(128).axisAlpha());
        assertEquals(255, d.withAxisAlpha(300).axisAlpha());
    }
}
