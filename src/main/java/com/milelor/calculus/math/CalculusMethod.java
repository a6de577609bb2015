/*
 * Pairs each calculus method with a lowercase key used for storage and a readable label for
 * display. byName maps a stored key back to its constant, and next steps through the constants in
 * declaration order.
 */
package com.milelor.calculus.math;

import net.minecraft.util.StringRepresentable;

public enum CalculusMethod implements StringRepresentable {
    RIEMANN_LEFT("riemann_left", "Riemann (left)"),
    RIEMANN_RIGHT("riemann_right", "Riemann (right)"),
    RIEMANN_MID("riemann_mid", "Riemann (mid)"),
    TRAPEZOID("trapezoid", "Trapezoid"),
    DISK("disk", "Disk method"),
    WASHER("washer", "Washer method"),
    SHELL("shell", "Shell method");

    private final String serial;
    private final String display;

    CalculusMethod(String serial, String display) {
        this.serial = serial;
        this.display = display;
    }

    @Override
    public String getSerializedName() {
        return serial;
    }

    public String displayName() {
        return display;
    }

    /**
     * Unknown keys and null fall back to RIEMANN_MID, because equals returns false for every
     * constant. Decoding therefore never fails on a bad key.
     */
    public static CalculusMethod byName(String name) {
        for (CalculusMethod m : values()) {
            if (m.serial.equals(name)) return m;
        }
        return RIEMANN_MID;
    }

    /**
     * Wraps from the last constant to the first: SHELL has ordinal 6, so (6 + 1) % 7 = 0 gives
     * RIEMANN_LEFT.
     */
    public CalculusMethod next() {
        CalculusMethod[] vs = values();
        return vs[(ordinal() + 1) % vs.length];
    }
}
