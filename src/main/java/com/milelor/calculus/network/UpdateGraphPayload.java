/*
 * Carries a block position and a full graph configuration from client to server, encoding each
 * field by hand in a fixed order. The codec writes the position and then calls writeConfig, which
 * writes the function layers, the solid overlays and the scalar settings. The readers must consume
 * exactly the same sequence of types, so a field added on one side must be added on the other at
 * the same place. Reading clamps the list counts and guarantees at least one function layer.
 */
package com.milelor.calculus.network;

import com.milelor.calculus.Calculus;
import com.milelor.calculus.math.CalculusMethod;
import com.milelor.calculus.math.FunctionLayer;
import com.milelor.calculus.math.GraphConfig;
import com.milelor.calculus.math.SolidOverlay;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Sent from client to server to persist updated graph configuration.
 */
public record UpdateGraphPayload(BlockPos pos, GraphConfig config) implements CustomPacketPayload {

    public static final Type<UpdateGraphPayload> TYPE =
            new Type<>(Calculus.id("update_graph"));

    /**
     * How far a player's eye may be from the graph's centre for the server to apply an edit: the
     * long reach of 256 blocks, plus one for the hit's offset from the centre.
     */
    public static final double MAX_EDIT_DISTANCE = 257.0;

    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateGraphPayload> STREAM_CODEC =
            StreamCodec.of(
                    (RegistryFriendlyByteBuf buf, UpdateGraphPayload p) -> {
                        buf.writeBlockPos(p.pos());
                        writeConfig(buf, p.config());
                    },
                    (RegistryFriendlyByteBuf buf) -> new UpdateGraphPayload(
                            buf.readBlockPos(),
                            readConfig(buf)
                    ));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static GraphConfig readConfig(FriendlyByteBuf buf) {
        // The count is clamped to 0..64 before allocating. A claimed count of 1000 reads only 64
        // layers, and a negative count reads none.
        int fnCount = Math.max(0, Math.min(64, buf.readVarInt()));
        List<FunctionLayer> functions = new ArrayList<>(fnCount);
        for (int i = 0; i < fnCount; i++) functions.add(readFunction(buf));
        // An empty list gets a single FunctionLayer.DEFAULT, so the resulting config always has at
        // least one function.
        if (functions.isEmpty()) functions.add(FunctionLayer.DEFAULT);

        // Solids are clamped the same way but may stay empty.
        int solidCount = Math.max(0, Math.min(64, buf.readVarInt()));
        List<SolidOverlay> solids = new ArrayList<>(solidCount);
        for (int i = 0; i < solidCount; i++) solids.add(readSolid(buf));

        // The scalars follow in exactly the order writeConfig emits them. Swapping any two would
        // shift every later read.
        double scale = buf.readDouble();
        double yScale = buf.readDouble();
        boolean showAxes = buf.readBoolean();
        int axisRgb = buf.readVarInt();
        int axisAlpha = buf.readVarInt();
        boolean autoRotate = buf.readBoolean();
        double rotSpeed = buf.readDouble();
        return new GraphConfig(functions, solids, scale, yScale, showAxes, axisRgb, axisAlpha,
                autoRotate, rotSpeed);
    }

    private static void writeConfig(FriendlyByteBuf buf, GraphConfig cfg) {
        // Each list is prefixed by its size so the reader knows how many entries follow.
        buf.writeVarInt(cfg.functions().size());
        for (FunctionLayer f : cfg.functions()) writeFunction(buf, f);
        buf.writeVarInt(cfg.solids().size());
        for (SolidOverlay s : cfg.solids()) writeSolid(buf, s);
        buf.writeDouble(cfg.scale());
        buf.writeDouble(cfg.yScale());
        buf.writeBoolean(cfg.showAxes());
        buf.writeVarInt(cfg.axisColorRgb());
        buf.writeVarInt(cfg.axisAlpha());
        buf.writeBoolean(cfg.autoRotate());
        buf.writeDouble(cfg.rotationDegPerSec());
    }

    private static FunctionLayer readFunction(FriendlyByteBuf buf) {
        // Expression strings are limited to 2048 characters on both read and write. A longer
        // string makes the buffer throw rather than truncate.
        String fn = buf.readUtf(2048);
        String gn = buf.readUtf(2048);
        // The method travels as its ordinal, and floorMod maps any integer into range. With three
        // constants, for example, 5 becomes 2 and -1 becomes 2.
        int methodOrd = Math.floorMod(buf.readVarInt(), CalculusMethod.values().length);
        CalculusMethod m = CalculusMethod.values()[methodOrd];
        double a = buf.readDouble();
        double b = buf.readDouble();
        int slices = buf.readVarInt();
        int rgb = buf.readVarInt();
        int primaryAlpha = buf.readVarInt();
        int curveRgb = buf.readVarInt();
        int curveAlpha = buf.readVarInt();
        // The texture block id has a 256-character limit, matching writeFunction.
        String texId = buf.readUtf(256);
        boolean showEquation = buf.readBoolean();
        double equationScale = buf.readDouble();
        return new FunctionLayer(fn, gn, m, a, b, slices, rgb, primaryAlpha, curveRgb,
                curveAlpha, texId, showEquation, equationScale);
    }

    private static void writeFunction(FriendlyByteBuf buf, FunctionLayer f) {
        buf.writeUtf(f.function(), 2048);
        buf.writeUtf(f.secondary(), 2048);
        // Sending the ordinal ties the wire format to the enum's declaration order.
        buf.writeVarInt(f.method().ordinal());
        buf.writeDouble(f.a());
        buf.writeDouble(f.b());
        buf.writeVarInt(f.slices());
        buf.writeVarInt(f.colorRgb());
        buf.writeVarInt(f.primaryAlpha());
        buf.writeVarInt(f.curveColorRgb());
        buf.writeVarInt(f.curveAlpha());
        buf.writeUtf(f.textureBlockId(), 256);
        buf.writeBoolean(f.showEquation());
        buf.writeDouble(f.equationScale());
    }

    private static SolidOverlay readSolid(FriendlyByteBuf buf) {
        // The reads must mirror writeSolid field for field, including the boolean between the
        // bounds and the axis offset.
        boolean enabled = buf.readBoolean();
        String fn = buf.readUtf(2048);
        String gn = buf.readUtf(2048);
        double a = buf.readDouble();
        double b = buf.readDouble();
        boolean axisVertical = buf.readBoolean();
        double axisOffset = buf.readDouble();
        int rgb = buf.readVarInt();
        double revDeg = buf.readDouble();
        int alpha = buf.readVarInt();
        return new SolidOverlay(enabled, fn, gn, a, b, axisVertical, axisOffset, rgb, revDeg, alpha);
    }

    private static void writeSolid(FriendlyByteBuf buf, SolidOverlay s) {
        buf.writeBoolean(s.enabled());
        buf.writeUtf(s.function(), 2048);
        buf.writeUtf(s.secondary(), 2048);
        buf.writeDouble(s.a());
        buf.writeDouble(s.b());
        buf.writeBoolean(s.axisVertical());
        buf.writeDouble(s.axisOffset());
        buf.writeVarInt(s.colorRgb());
        buf.writeDouble(s.revolutionDegrees());
        buf.writeVarInt(s.colorAlpha());
    }
}
