/*
 * Holds the whole graph setup as an immutable record that round-trips through a Mojang
 * serialization codec. Every with, add, remove and replace method builds a new GraphConfig and
 * leaves the receiver untouched, so callers must keep the returned value. The list editors copy
 * the current list into an ArrayList, apply one change and pass it to withFunctions or withSolids,
 * which freeze it with List.copyOf.
 */
package com.milelor.calculus.math;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

/** Complete graph state: function layers, optional solid-of-revolution overlays,
 *  scale, axis style and auto-rotation settings. */
public record GraphConfig(
    java.util.List<FunctionLayer> functions,
    java.util.List<SolidOverlay>  solids,
    double scale,
    double yScale,
    boolean showAxes,
    int axisColorRgb,
    int axisAlpha,
    boolean autoRotate,
    double rotationDegPerSec
) {
    /**
     * This must stay declared above CODEC. Static fields initialise in source order, and CODEC
     * reads DEFAULT's fields as its fallbacks, so moving it below would hit a null DEFAULT during
     * class initialisation.
     */
    public static final GraphConfig DEFAULT = new GraphConfig(
        List.of(FunctionLayer.DEFAULT),
        List.of(),
        4.0,
        2.0,
        true,
        0xE0E0E0,
        255,
        true,
        5.0
    );

    /**
     * Clamps to the byte range, e.g. 300 becomes 255 and -5 becomes 0.
     */
    private static int clampByte(int v) {
        return Math.max(0, Math.min(255, v));
    }

    /**
     * Every key is optional, and a missing one takes the DEFAULT value. Decoded values go straight
     * to the constructor, so the masking and clamping done in withAxisColor and withAxisAlpha is
     * not applied here.
     */
    public static final Codec<GraphConfig> CODEC = RecordCodecBuilder.create(inst -> inst.group(
        FunctionLayer.CODEC.listOf().optionalFieldOf("functions", DEFAULT.functions).forGetter(GraphConfig::functions),
        SolidOverlay.CODEC.listOf().optionalFieldOf("solids",    DEFAULT.solids).forGetter(GraphConfig::solids),
        Codec.DOUBLE.optionalFieldOf("scale",   DEFAULT.scale)         .forGetter(GraphConfig::scale),
        Codec.DOUBLE.optionalFieldOf("yScale",  DEFAULT.yScale)        .forGetter(GraphConfig::yScale),
        Codec.BOOL  .optionalFieldOf("showAxes",DEFAULT.showAxes)      .forGetter(GraphConfig::showAxes),
        Codec.INT   .optionalFieldOf("axisColorRgb", DEFAULT.axisColorRgb).forGetter(GraphConfig::axisColorRgb),
        Codec.INT   .optionalFieldOf("axisAlpha", DEFAULT.axisAlpha)   .forGetter(GraphConfig::axisAlpha),
        Codec.BOOL  .optionalFieldOf("autoRotate", DEFAULT.autoRotate).forGetter(GraphConfig::autoRotate),
        Codec.DOUBLE.optionalFieldOf("rotationDegPerSec", DEFAULT.rotationDegPerSec).forGetter(GraphConfig::rotationDegPerSec)
    ).apply(inst, GraphConfig::new));

    /** Primary function (first in the list); falls back to FunctionLayer.DEFAULT if list is empty. */
    public FunctionLayer primaryFunction() {
        // An empty list can come from withFunctions(List.of()) or from a decoded empty "functions"
        // array, because removeFunctionAt is the only editor that refuses to empty it.
        return functions.isEmpty() ? FunctionLayer.DEFAULT : functions.get(0);
    }

    /**
     * Both axis scales are set together, and neither value is checked, so zero or negative scales
     * pass through.
     */
    public GraphConfig withScale(double s, double ys) {
        return new GraphConfig(functions, solids, s, ys, showAxes, axisColorRgb, axisAlpha, autoRotate, rotationDegPerSec);
    }
    public GraphConfig withShowAxes(boolean v) {
        return new GraphConfig(functions, solids, scale, yScale, v, axisColorRgb, axisAlpha, autoRotate, rotationDegPerSec);
    }

    public GraphConfig withAxisColor(int rgb) {
        // Masking keeps the low 24 bits, e.g. 0x12345678 becomes 0x345678, so any alpha byte
        // passed in is dropped; opacity is set through withAxisAlpha.
        return new GraphConfig(functions, solids, scale, yScale, showAxes, rgb & 0xFFFFFF, axisAlpha, autoRotate, rotationDegPerSec);
    }

    public GraphConfig withAxisAlpha(int a) {
        return new GraphConfig(functions, solids, scale, yScale, showAxes, axisColorRgb, clampByte(a), autoRotate, rotationDegPerSec);
    }
    public GraphConfig withAutoRotate(boolean v) {
        return new GraphConfig(functions, solids, scale, yScale, showAxes, axisColorRgb, axisAlpha, v, rotationDegPerSec);
    }
    public GraphConfig withRotationSpeed(double dps) {
        return new GraphConfig(functions, solids, scale, yScale, showAxes, axisColorRgb, axisAlpha, autoRotate, dps);
    }

    public GraphConfig withFunctions(java.util.List<FunctionLayer> newList) {
        // List.copyOf stores an unmodifiable list detached from the caller's list, and it throws
        // on null elements.
        return new GraphConfig(java.util.List.copyOf(newList), solids, scale, yScale, showAxes, axisColorRgb, axisAlpha, autoRotate, rotationDegPerSec);
    }

    public GraphConfig addFunction(FunctionLayer f) {
        var n = new java.util.ArrayList<>(functions); n.add(f);
        return withFunctions(n);
    }
    /** Removes the layer at idx, but never the last remaining one. */
    public GraphConfig removeFunctionAt(int idx) {
        // Out-of-range indexes and attempts to remove the only layer return this unchanged, e.g.
        // size 1 with idx 0 keeps the list as is.
        if (idx < 0 || idx >= functions.size() || functions.size() <= 1) return this;
        var n = new java.util.ArrayList<>(functions); n.remove(idx);
        return withFunctions(n);
    }
    public GraphConfig replaceFunctionAt(int idx, FunctionLayer f) {
        // A bad index returns this instead of throwing.
        if (idx < 0 || idx >= functions.size()) return this;
        var n = new java.util.ArrayList<>(functions); n.set(idx, f);
        return withFunctions(n);
    }

    public GraphConfig withSolids(java.util.List<SolidOverlay> newList) {
        return new GraphConfig(functions, java.util.List.copyOf(newList), scale, yScale, showAxes, axisColorRgb, axisAlpha, autoRotate, rotationDegPerSec);
    }
    public GraphConfig addSolid(SolidOverlay s) {
        var n = new java.util.ArrayList<>(solids); n.add(s);
        return withSolids(n);
    }
    public GraphConfig removeSolidAt(int idx) {
        // Unlike removeFunctionAt, this may empty the list; DEFAULT itself starts with no solids.
        if (idx < 0 || idx >= solids.size()) return this;
        var n = new java.util.ArrayList<>(solids); n.remove(idx);
        return withSolids(n);
    }
    public GraphConfig replaceSolidAt(int idx, SolidOverlay s) {
        if (idx < 0 || idx >= solids.size()) return this;
        var n = new java.util.ArrayList<>(solids); n.set(idx, s);
        return withSolids(n);
    }
}
