/*
 * Describes one solid of revolution as an immutable record that round-trips through a Mojang
 * serialization codec. It is edited through with methods, each returning a new copy with one field
 * changed. Those methods are the only place where colour is masked and angle and alpha are
 * clamped; decoding fills missing keys from DEFAULT.
 */
package com.milelor.calculus.math;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** A solid-of-revolution overlay: {@code function} and {@code secondary} over the bounds
 *  {@code [a, b]}, revolved around a horizontal or vertical axis at {@code axisOffset}.
 *  {@code revolutionDegrees} is clamped to {@code [0, 360]} by {@link #withRevolutionDegrees}.
 *  {@code colorAlpha} is the solid’s opacity (0 = invisible, 255 = opaque). */
public record SolidOverlay(
    boolean enabled,
    String function,
    String secondary,
    double a,
    double b,
    // Rotation axis orientation and its offset.
    boolean axisVertical,
    double axisOffset,
    int colorRgb,
    double revolutionDegrees,
    int colorAlpha
) {
    /**
     * Disabled by default. Its function is the upper half of a circle of radius 2 centred at x =
     * 2, which spans exactly the bounds 0 to 4. It is declared before CODEC because static fields
     * initialise in order and CODEC reads DEFAULT's fields.
     */
    public static final SolidOverlay DEFAULT = new SolidOverlay(
        false, "sqrt(4 - (x-2)^2)", "0",
        0, 4,
        false, 0,
        0xFF6E40,
        360.0,
        255
    );

    /**
     * Decoding applies no clamping or masking, so a stored revolutionDegrees of 720 or a
     * colorAlpha of 300 is kept as is.
     */
    public static final Codec<SolidOverlay> CODEC = RecordCodecBuilder.create(inst -> inst.group(
        Codec.BOOL   .optionalFieldOf("enabled", DEFAULT.enabled)         .forGetter(SolidOverlay::enabled),
        Codec.STRING .optionalFieldOf("function", DEFAULT.function)       .forGetter(SolidOverlay::function),
        Codec.STRING .optionalFieldOf("secondary", DEFAULT.secondary)     .forGetter(SolidOverlay::secondary),
        Codec.DOUBLE .optionalFieldOf("a", DEFAULT.a)                     .forGetter(SolidOverlay::a),
        Codec.DOUBLE .optionalFieldOf("b", DEFAULT.b)                     .forGetter(SolidOverlay::b),
        Codec.BOOL   .optionalFieldOf("axisVertical", DEFAULT.axisVertical).forGetter(SolidOverlay::axisVertical),
        Codec.DOUBLE .optionalFieldOf("axisOffset", DEFAULT.axisOffset)   .forGetter(SolidOverlay::axisOffset),
        Codec.INT    .optionalFieldOf("colorRgb", DEFAULT.colorRgb)       .forGetter(SolidOverlay::colorRgb),
        Codec.DOUBLE .optionalFieldOf("revolutionDegrees", DEFAULT.revolutionDegrees)
            .forGetter(SolidOverlay::revolutionDegrees),
        Codec.INT    .optionalFieldOf("colorAlpha", DEFAULT.colorAlpha).forGetter(SolidOverlay::colorAlpha)
    ).apply(inst, SolidOverlay::new));

    public SolidOverlay withEnabled(boolean v) { return new SolidOverlay(v, function, secondary, a, b, axisVertical, axisOffset, colorRgb, revolutionDegrees, colorAlpha); }
    public SolidOverlay withFunction(String f) { return new SolidOverlay(enabled, f, secondary, a, b, axisVertical, axisOffset, colorRgb, revolutionDegrees, colorAlpha); }
    public SolidOverlay withSecondary(String g) { return new SolidOverlay(enabled, function, g, a, b, axisVertical, axisOffset, colorRgb, revolutionDegrees, colorAlpha); }
    /**
     * The bounds are stored as given; a2 greater than b2 is neither swapped nor rejected.
     */
    public SolidOverlay withBounds(double a2, double b2) { return new SolidOverlay(enabled, function, secondary, a2, b2, axisVertical, axisOffset, colorRgb, revolutionDegrees, colorAlpha); }
    public SolidOverlay withAxisVertical(boolean v) { return new SolidOverlay(enabled, function, secondary, a, b, v, axisOffset, colorRgb, revolutionDegrees, colorAlpha); }
    public SolidOverlay withAxisOffset(double v) { return new SolidOverlay(enabled, function, secondary, a, b, axisVertical, v, colorRgb, revolutionDegrees, colorAlpha); }
    /**
     * Keeps the low 24 bits, e.g. 0xFF112233 becomes 0x112233; opacity is set separately through
     * withColorAlpha.
     */
    public SolidOverlay withColor(int rgb) { return new SolidOverlay(enabled, function, secondary, a, b, axisVertical, axisOffset, rgb & 0xFFFFFF, revolutionDegrees, colorAlpha); }
    public SolidOverlay withRevolutionDegrees(double deg) {
        // For example, 400 becomes 360 and -30 becomes 0.
        double clamped = Math.max(0, Math.min(360, deg));
        return new SolidOverlay(enabled, function, secondary, a, b, axisVertical, axisOffset, colorRgb, clamped, colorAlpha);
    }
    public SolidOverlay withColorAlpha(int a) {
        // The parameter a shadows the lower-bound field, so the bound must be passed as this.a; a
        // bare a there would copy the alpha into the lower bound. Alpha clamps to 0..255, e.g. 300
        // becomes 255.
        return new SolidOverlay(enabled, function, secondary, this.a, b, axisVertical, axisOffset, colorRgb, revolutionDegrees, Math.max(0, Math.min(255, a)));
    }
}
