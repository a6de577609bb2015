/*
 * Immutable settings for one plotted layer: two expression strings, a method, bounds a and b, a
 * slice count, fill and curve colours with alphas, a texture block id and equation display
 * options. CODEC reads each field and uses DEFAULT's value when the field is absent, so partial
 * data still decodes. The with* methods each return a copy with one field replaced. Several of
 * them clamp or mask their input, but the canonical constructor and CODEC apply no such limits.
 */
package com.milelor.calculus.math;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record FunctionLayer(String function, String secondary, CalculusMethod method,
                            double a, double b, int slices, int colorRgb, int primaryAlpha,
                            int curveColorRgb, int curveAlpha,
                            String textureBlockId, boolean showEquation, double equationScale) {
    /**
     * Defaults: f(x) = x^2 over [0, 2] with 16 midpoint slices, fill 0x4FC3F7 and curve 0xFFE050,
     * both fully opaque. There is no texture, and the equation is hidden at scale 1.0.
     */
    public static final FunctionLayer DEFAULT = new FunctionLayer("x^2", "0", CalculusMethod.RIEMANN_MID,
            0.0, 2.0, 16, 0x4FC3F7, 0xFF, 0xFFE050, 0xFF, "", false, 1.0);

    /**
     * FunctionLayer::new takes its arguments by position, so the group must list fields in record
     * component order. Reordering either one silently swaps same-typed values such as a and b. The
     * method field is stored as a string and mapped through byName and getSerializedName.
     */
    public static final Codec<FunctionLayer> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.STRING.optionalFieldOf("function", DEFAULT.function).forGetter(FunctionLayer::function),
            Codec.STRING.optionalFieldOf("secondary", DEFAULT.secondary).forGetter(FunctionLayer::secondary),
            Codec.STRING.optionalFieldOf("method", DEFAULT.method.getSerializedName())
                    .xmap(CalculusMethod::byName, CalculusMethod::getSerializedName).forGetter(FunctionLayer::method),
            Codec.DOUBLE.optionalFieldOf("a", DEFAULT.a).forGetter(FunctionLayer::a),
            Codec.DOUBLE.optionalFieldOf("b", DEFAULT.b).forGetter(FunctionLayer::b),
            Codec.INT.optionalFieldOf("slices", DEFAULT.slices).forGetter(FunctionLayer::slices),
            Codec.INT.optionalFieldOf("colorRgb", DEFAULT.colorRgb).forGetter(FunctionLayer::colorRgb),
            Codec.INT.optionalFieldOf("primaryAlpha", DEFAULT.primaryAlpha).forGetter(FunctionLayer::primaryAlpha),
            Codec.INT.optionalFieldOf("curveColorRgb", DEFAULT.curveColorRgb).forGetter(FunctionLayer::curveColorRgb),
            Codec.INT.optionalFieldOf("curveAlpha", DEFAULT.curveAlpha).forGetter(FunctionLayer::curveAlpha),
            Codec.STRING.optionalFieldOf("textureBlockId", DEFAULT.textureBlockId).forGetter(FunctionLayer::textureBlockId),
            Codec.BOOL.optionalFieldOf("showEquation", DEFAULT.showEquation).forGetter(FunctionLayer::showEquation),
            Codec.DOUBLE.optionalFieldOf("equationScale", DEFAULT.equationScale).forGetter(FunctionLayer::equationScale)
    ).apply(inst, FunctionLayer::new));

    /**
     * Keeps an alpha value within 0..255: -5 becomes 0 and 300 becomes 255.
     */
    private static int clampByte(int v) { return Math.max(0, Math.min(255, v)); }

    public FunctionLayer with(CalculusMethod newMethod) {
        return new FunctionLayer(function, secondary, newMethod, a, b, slices, colorRgb, primaryAlpha,
                curveColorRgb, curveAlpha, textureBlockId, showEquation, equationScale);
    }

    public FunctionLayer withFunction(String expression) {
        return new FunctionLayer(expression, secondary, method, a, b, slices, colorRgb, primaryAlpha,
                curveColorRgb, curveAlpha, textureBlockId, showEquation, equationScale);
    }

    public FunctionLayer withSecondary(String expression) {
        return new FunctionLayer(function, expression, method, a, b, slices, colorRgb, primaryAlpha,
                curveColorRgb, curveAlpha, textureBlockId, showEquation, equationScale);
    }

    /**
     * Stores both bounds exactly as given; a is not required to be below b.
     */
    public FunctionLayer withBounds(double a, double b) {
        return new FunctionLayer(function, secondary, method, a, b, slices, colorRgb, primaryAlpha,
                curveColorRgb, curveAlpha, textureBlockId, showEquation, equationScale);
    }

    /**
     * Limits the slice count to 1..256: 0 becomes 1 and 1000 becomes 256.
     */
    public FunctionLayer withSlices(int newSlices) {
        int clamped = Math.max(1, Math.min(256, newSlices));
        return new FunctionLayer(function, secondary, method, a, b, clamped, colorRgb, primaryAlpha,
                curveColorRgb, curveAlpha, textureBlockId, showEquation, equationScale);
    }

    /**
     * Keeps only the low 24 RGB bits, so 0x80FF0000 is stored as 0xFF0000. Alpha is held
     * separately in primaryAlpha.
     */
    public FunctionLayer withColor(int colorRgb) {
        return new FunctionLayer(function, secondary, method, a, b, slices, colorRgb & 0xFFFFFF, primaryAlpha,
                curveColorRgb, curveAlpha, textureBlockId, showEquation, equationScale);
    }

    public FunctionLayer withPrimaryAlpha(int primaryAlpha) {
        return new FunctionLayer(function, secondary, method, a, b, slices, colorRgb, clampByte(primaryAlpha),
                curveColorRgb, curveAlpha, textureBlockId, showEquation, equationScale);
    }

    public FunctionLayer withCurveColor(int curveColorRgb) {
        return new FunctionLayer(function, secondary, method, a, b, slices, colorRgb, primaryAlpha,
                curveColorRgb & 0xFFFFFF, curveAlpha, textureBlockId, showEquation, equationScale);
    }

    public FunctionLayer withCurveAlpha(int curveAlpha) {
        return new FunctionLayer(function, secondary, method, a, b, slices, colorRgb, primaryAlpha,
                curveColorRgb, clampByte(curveAlpha), textureBlockId, showEquation, equationScale);
    }

    /**
     * A null id is stored as the empty string, which is the same value DEFAULT uses for no
     * texture.
     */
    public FunctionLayer withTextureBlockId(String blockId) {
        return new FunctionLayer(function, secondary, method, a, b, slices, colorRgb, primaryAlpha,
                curveColorRgb, curveAlpha, blockId == null ? "" : blockId, showEquation, equationScale);
    }

    public FunctionLayer withShowEquation(boolean show) {
        return new FunctionLayer(function, secondary, method, a, b, slices, colorRgb, primaryAlpha,
                curveColorRgb, curveAlpha, textureBlockId, show, equationScale);
    }

    /**
     * Limits the scale to 0.1..5.0: 10 becomes 5.0 and 0 becomes 0.1.
     */
    public FunctionLayer withEquationScale(double scale) {
        double clamped = Math.max(0.1, Math.min(5.0, scale));
        return new FunctionLayer(function, secondary, method, a, b, slices, colorRgb, primaryAlpha,
                curveColorRgb, curveAlpha, textureBlockId, showEquation, clamped);
    }
}
