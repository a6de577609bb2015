/*
 * Checks CalculusMethod's cycling order and its lookup by name.
 */
package com.milelor.calculus.math;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CalculusMethodTest {

    @Test
    void nextFollowsDeclarationOrderAndShellWrapsToRiemannLeft() {
        assertEquals(CalculusMethod.TRAPEZOID, CalculusMethod.RIEMANN_MID.next());
        assertEquals(CalculusMethod.RIEMANN_LEFT, CalculusMethod.SHELL.next());
    }

    @Test
    void byNameFindsASerialNameAndFallsBackToRiemannMid() {
        assertEquals(CalculusMethod.WASHER, CalculusMethod.byName("washer"));
        assertEquals(CalculusMethod.RIEMANN_MID, CalculusMethod.byName("nope"));
        // "SHELL" fails because lookup is case-sensitive, so it falls back to RIEMANN_MID like an
        // unknown name or null.
        assertEquals(CalculusMethod.RIEMANN_MID, CalculusMethod.byName("SHELL")); // case-sensitive
        assertEquals(CalculusMethod.RIEMANN_MID, CalculusMethod.byName(null));
    }
}
