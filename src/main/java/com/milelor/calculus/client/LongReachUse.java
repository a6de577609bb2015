package com.milelor.calculus.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.milelor.calculus.block.GraphBlock;
import com.milelor.calculus.block.GraphBlockEntity;
import com.milelor.calculus.client.screen.GraphConfigScreen;
import com.milelor.calculus.math.FunctionLayer;
import com.milelor.calculus.math.GraphConfig;
import com.milelor.calculus.platform.Services;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side long-reach interaction with graph blocks.
 *
 * <ol>
 *   <li><b>Use key.</b> Pressing use while looking at a graph block beyond normal interaction
 *       range (up to {@link #MAX_REACH} blocks) opens its config screen with an empty hand,
 *       or sets its texture when holding a block.</li>
 *   <li><b>Ctrl.</b> Pressing Ctrl snaps the view to the recently observed graph block closest
 *       to the crosshair. Observations stay valid for {@link #OBSERVE_TTL_MS}.</li>
 * </ol>
 */
public final class LongReachUse {

    private static final double MAX_REACH = 256.0;
    private static final long OBSERVE_TTL_MS = 8000L;

    /**
     * Previous tick's key states, so each action fires once per press rather than every tick the
     * key is held.
     */
    private static boolean wasUseKeyDown = false;
    private static boolean wasCtrlDown = false;

    /**
     * Graph blocks reported via {@link #observeGraphBlock}, with the time they were last seen.
     * Consumed by the ctrl-snap handler.
     */
    private static final Map<BlockPos, Long> seenGraphs = new HashMap<>();

    private LongReachUse() {}

    /** Records that a Calculus graph was seen at the given position. */
    public static void observeGraphBlock(BlockPos pos) {
        seenGraphs.put(pos.immutable(), System.currentTimeMillis());
    }

    /** Call once per client tick. */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            wasUseKeyDown = false;
            wasCtrlDown = false;
            return;
        }
        long now = System.currentTimeMillis();
        // Drop graphs not observed within the last 8000 ms, before either key handler reads the
        // map.
        seenGraphs.entrySet().removeIf(e -> now - e.getValue() > OBSERVE_TTL_MS);

        // --- Use key ---
        boolean inScreen = mc.screen != null;
        boolean useDown = mc.options.keyUse.isDown();
        // Ignored while any screen is open, so clicks and keys inside GUIs never trigger
        // long-reach actions.
        if (!inScreen && useDown && !wasUseKeyDown) {
            tryUseFromAfar(mc);
        }
        wasUseKeyDown = useDown;

        // --- Ctrl: snap view to the graph closest to the crosshair (angularly) ---
        boolean ctrlDown = InputConstants.isKeyDown(mc.getWindow(), 341)
                || InputConstants.isKeyDown(mc.getWindow(), 345);
        if (!inScreen && ctrlDown && !wasCtrlDown) {
            snapToClosestAngularGraph(mc);
        }
        wasCtrlDown = ctrlDown;
    }

    private static void tryUseFromAfar(Minecraft mc) {
        Vec3 start = mc.player.getEyePosition(1f);
        Vec3 look = mc.player.getViewVector(1f);
        // The ray runs MAX_REACH (256) blocks along the view vector.
        Vec3 end = start.add(look.x * MAX_REACH, look.y * MAX_REACH, look.z * MAX_REACH);
        // Fluid.NONE lets the ray pass through water and lava to reach a graph behind them.
        BlockHitResult hit = mc.level.clip(new ClipContext(start, end,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, mc.player));
        if (hit.getType() == HitResult.Type.MISS) return;

        BlockPos pos = hit.getBlockPos();
        BlockState state = mc.level.getBlockState(pos);
        if (!(state.getBlock() instanceof GraphBlock)) return;

        // Short-reach click would already handle this — only intervene for long-reach hits.
        double reach = mc.player.blockInteractionRange();
        // Within reach plus one block of the centre, the normal interaction handles it. With reach
        // 4.5, only hits farther than 5.5 blocks are taken here.
        if (mc.player.getEyePosition().distanceTo(Vec3.atCenterOf(pos)) <= reach + 1.0) return;

        BlockEntity be = mc.level.getBlockEntity(pos);
        if (!(be instanceof GraphBlockEntity gbe)) return;

        ItemStack held = mc.player.getMainHandItem();
        if (held.isEmpty()) {
            // Bare-hand long-reach: open the config screen (same as close-range).
            mc.setScreen(new GraphConfigScreen(gbe));
            return;
        }
        // Held block: set every function's texture to the held block's id. Right-clicking
        // with the graph block itself CLEARS the texture.
        if (held.getItem() instanceof BlockItem bi) {
            Block heldBlock = bi.getBlock();
            boolean clearing = (heldBlock == state.getBlock());
            String newTexId;
            if (clearing) {
                newTexId = "";
            } else {
                Identifier id = BuiltInRegistries.BLOCK.getKey(heldBlock);
                newTexId = id == null ? "" : id.toString();
            }
            GraphConfig cfg = gbe.config();
            ArrayList<FunctionLayer> fns = new ArrayList<>(cfg.functions());
            for (int i = 0; i < fns.size(); i++) fns.set(i, fns.get(i).withTextureBlockId(newTexId));
            // The client does not call setConfig. The new config goes to the server, which applies
            // it and syncs it back.
            Services.NETWORK.sendGraphUpdate(pos, cfg.withFunctions(fns));
        }
    }

    /**
     * Ctrl: rotate the player's view so the graph with the smallest angular offset from the
     * crosshair ends up dead-center.
     */
    private static void snapToClosestAngularGraph(Minecraft mc) {
        if (seenGraphs.isEmpty()) return;
        Vec3 eye = mc.player.getEyePosition(1f);
        // Normalize so the dot product below equals cos(angle).
        Vec3 view = mc.player.getViewVector(1f).normalize();

        BlockPos best = null;
        // Starts at cos(180°). The cos < 0 check below also drops any graph more than 90° off the
        // crosshair.
        double bestCos = -1.0;
        for (BlockPos pos : seenGraphs.keySet()) {
            Vec3 toBlock = Vec3.atCenterOf(pos).subtract(eye);
            double lenSq = toBlock.lengthSqr();
            if (lenSq < 1e-3) continue; // player is effectively at this block's center
            Vec3 dir = toBlock.normalize();
            double cos = view.dot(dir);
            if (cos < 0) continue;
            if (cos > bestCos) {
                bestCos = cos;
                best = pos;
            }
        }
        if (best == null) return;

        Vec3 toTarget = Vec3.atCenterOf(best).subtract(eye);
        double horiz = Math.sqrt(toTarget.x * toTarget.x + toTarget.z * toTarget.z);
        // Inverse of the view-vector formula:
        //   y = -sin(pitch); horiz = cos(pitch); x = -sin(yaw)*horiz; z = cos(yaw)*horiz.
        float yaw = (float) Math.toDegrees(Math.atan2(-toTarget.x, toTarget.z));
        float pitch = (float) -Math.toDegrees(Math.atan2(toTarget.y, horiz));
        mc.player.setYRot(yaw);
        mc.player.setXRot(pitch);
        // Previous-tick rotations are set too, so interpolation doesn't render a sweep from the
        // old angle.
        mc.player.yRotO = yaw;
        mc.player.xRotO = pitch;
    }

}
