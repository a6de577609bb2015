package com.milelor.calculus.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.milelor.calculus.Calculus;
import com.milelor.calculus.block.GraphBlockEntity;
import com.milelor.calculus.client.LongReachUse;
import com.milelor.calculus.math.CalculusMethod;
import com.milelor.calculus.math.Expression;
import com.milelor.calculus.math.FunctionLayer;
import com.milelor.calculus.math.GraphConfig;
import com.milelor.calculus.math.MathPretty;
import com.milelor.calculus.math.SolidOverlay;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Two-phase renderer:
 *
 * <ol>
 *   <li><b>{@link #extractRenderState}</b> runs once per frame per BE.
 *       We use it to parse the formula strings (if they changed) and
 *       cache the AST. We also compute auto-rotation here (advancing
 *       the per-instance angle by {@code rotationDegPerSec * dt}) so
 *       that the actual draw work in {@link #submit} has no persistent
 *       mutable state. The BE position is also reported to
 *       {@link LongReachUse}.</li>
 *   <li><b>{@link #submit}</b> builds vertex data from the cached
 *       {@link GraphRenderState}.</li>
 * </ol>
 */
public class GraphBlockEntityRenderer implements BlockEntityRenderer<GraphBlockEntity, GraphRenderState> {

    private static final Identifier WHITE_TEX = Calculus.id("textures/effect/white.png");
    /**
     * Both types use the translucent entity pipeline on the white texture, so vertex alpha
     * controls transparency.
     */
    private static final RenderType OPAQUE = RenderTypes.entityTranslucent(WHITE_TEX);
    private static final RenderType FADED  = RenderTypes.entityTranslucent(WHITE_TEX);

    // Cache parsed AST per GraphConfig instance; identity comparison is a
    // cheap way to detect a changed configuration.
    private @Nullable GraphConfig lastConfig;
    /**
     * All seven per-layer arrays are replaced, never mutated, when the config changes. Render
     * states that already hold the old arrays therefore keep one consistent set.
     */
    private Expression.Node[]      lastF = new Expression.Node[0];
    private Expression.Node[]      lastG = new Expression.Node[0];
    private Expression.Node[]      lastSolidF = new Expression.Node[0];
    private Expression.Node[]      lastSolidG = new Expression.Node[0];
    // Per-layer sprite cache. Resolves the block id (e.g. "minecraft:stone")
    // to an atlas sprite at extract time. Null entries mean "no texture for
    // this slice" and the renderer falls back to the vertex colour. Indexed
    // parallel to lastF / lastG (function index).
    private TextureAtlasSprite[]   lastSprites = new TextureAtlasSprite[0];
    private Identifier[] lastSpriteAtlases = new Identifier[0];
    private int[]                  lastSpriteTints = new int[0];    // -1 = no tint; else 0xRRGGBB

    /**
     * Persistent per-block-entity rotation angle, kept off the render
     * state so it survives between frames.
     */
    private static final class AnglePersist {
        double angle = 0;
        long   lastMs = 0;
    }
    private final Map<BlockPos, AnglePersist> anglePersist = new HashMap<>();

    /**
     * Animation state for the curve "draw in" effect. The rendered slice
     * count grows from 0 to the configured maximum over
     * {@code durationMs} milliseconds.
     *
     * <p>Static because animations are per-block-position and started
     * from outside the renderer instance. The map is keyed by
     * {@link BlockPos}.
     */
    private static final class AnimationState {
        final long startMs;
        final long durationMs;
        AnimationState(long startMs, long durationMs) {
            this.startMs = startMs;
            // Duration is at least 1 ms, which keeps the division in extract finite. A duration of
            // 0 completes on the next frame.
            this.durationMs = Math.max(1, durationMs);
        }
    }
    private static final Map<BlockPos, AnimationState> ANIMATIONS = new HashMap<>();

    /**
     * Begin (or restart) the draw-in animation on a GraphBlock at
     * {@code pos}. {@code durationMs} is the total time for the curve to
     * grow from zero to its final state.
     */
    public static void startAnimation(BlockPos pos, long durationMs) {
        // Replaces any running animation at this position and restarts from the current wall-clock
        // time. The key is an immutable copy, so a later change to a mutable position cannot move
        // the entry.
        ANIMATIONS.put(pos.immutable(), new AnimationState(System.currentTimeMillis(), durationMs));
    }

    private final Font font;

    public GraphBlockEntityRenderer(BlockEntityRendererProvider.Context ctx) {
        this.font = ctx.font();
    }

    @Override public GraphRenderState createRenderState() { return new GraphRenderState(); }

    @Override
    public void extractRenderState(GraphBlockEntity be, GraphRenderState state, float partialTicks,
                                    Vec3 cameraPosition,
                                    ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderState.extractBase(be, state, breakProgress);
        GraphConfig cfg = be.config();
        state.config = cfg;

        // Only re-parse formulas when the config identity changes.
        if (cfg != lastConfig) {
            // Every per-layer array is rebuilt at the same length n, so index i refers to the same
            // layer in all of them. The render state and submit depend on that alignment.
            int n = cfg.functions().size();
            lastF = new Expression.Node[n];
            lastG = new Expression.Node[n];
            lastSprites = new TextureAtlasSprite[n];
            lastSpriteAtlases = new Identifier[n];
            lastSpriteTints = new int[n];
            for (int i = 0; i < n; i++) {
                FunctionLayer fl = cfg.functions().get(i);
                lastF[i] = parseSafe(fl.function());
                lastG[i] = parseSafe(fl.secondary());
                TextureAtlasSprite sprite = lookupSprite(fl.textureBlockId());
                lastSprites[i] = sprite;
                lastSpriteAtlases[i] = sprite == null ? null : sprite.atlasLocation();
                // Per-layer tint colour from the vanilla block colormap
                // (grass / leaves). -1 means "no tint".
                lastSpriteTints[i] = (sprite == null) ? -1
                        : lookupTint(fl.textureBlockId());
            }
            int sn = cfg.solids().size();
            lastSolidF = new Expression.Node[sn];
            lastSolidG = new Expression.Node[sn];
            for (int i = 0; i < sn; i++) {
                SolidOverlay s = cfg.solids().get(i);
                lastSolidF[i] = parseSafe(s.function());
                lastSolidG[i] = parseSafe(s.secondary());
            }
            // Set only after all arrays are filled. The next frame with the same config object
            // reuses this parse. The cache holds one config at a time, so blocks with differing
            // configs re-parse whenever the previous extract was for another config.
            lastConfig = cfg;
        }
        state.fNodes = lastF;
        state.gNodes = lastG;
        state.solidFNodes = lastSolidF;
        state.solidGNodes = lastSolidG;
        state.sprites = lastSprites;
        state.spriteAtlases = lastSpriteAtlases;
        state.spriteTints = lastSpriteTints;
        // Pre-compute vertical offset so curves with negative y values
        // don't go through the floor. We sample a coarse x grid and
        // find min y across all functions and solids; the floor (y=0 in
        // graph coordinates) is moved up so even the lowest point sits
        // above the block surface.
        state.yLift = computeYLift(cfg, lastF, lastG, lastSolidF, lastSolidG);

        // Runs after extractBase, because extractBase fills state.blockPos. The angle and
        // animation lookups below also read state.blockPos.
        LongReachUse.observeGraphBlock(state.blockPos);

        // Auto-rotation: advance the per-BE angle by dt * degreesPerSecond
        // so the rotation speed doesn't depend on the frame rate.
        AnglePersist ap = anglePersist.computeIfAbsent(state.blockPos.immutable(), k -> new AnglePersist());
        long now = System.currentTimeMillis();
        // The first frame gets dt 0 because lastMs is still 0. Gaps are clamped to 0.5 s so a long
        // pause cannot jump the angle, and a clock stepping backwards gives 0.
        double dtSec = ap.lastMs == 0 ? 0 : Math.max(0, Math.min(0.5, (now - ap.lastMs) / 1000.0));
        ap.lastMs = now;
        if (cfg.autoRotate()) ap.angle += cfg.rotationDegPerSec() * dtSec;
        // Wraps into [0, 360) for negative rates too. For example, an angle of -30 becomes ((-30 %
        // 360) + 360) % 360 = 330.
        ap.angle = ((ap.angle % 360) + 360) % 360;
        state.spinDegrees = (float) ap.angle;
        // Halo pulse from wall-clock time, 4 s period.
        state.pulse = 0.5f + 0.5f * (float) Math.sin((now % 4000L) / 4000.0 * Math.PI * 2.0);

        // Compute the draw-in animation progress (0 → 1). With no active
        // animation we treat the curve as fully drawn. Animations are
        // started via {@link #startAnimation}.
        AnimationState anim = ANIMATIONS.get(state.blockPos);
        if (anim == null) {
            state.animProgress = 1f;
        } else {
            // Example: 250 ms into a 1000 ms animation gives linear 0.25. A start time in the
            // future gives a negative value, which is held at 0.
            double linear = (double) (now - anim.startMs) / anim.durationMs;
            if (linear >= 1.0) {
                state.animProgress = 1f;
                // The finished entry is removed, so later frames take the no-animation path at
                // progress 1.
                ANIMATIONS.remove(state.blockPos);
            } else if (linear <= 0.0) {
                state.animProgress = 0f;
            } else {
                // Ease-in-out (smoothstep) so the curve "draws itself".
                double eased = linear * linear * (3.0 - 2.0 * linear);
                // Example: linear 0.25 eases to 0.25² × 2.5 = 0.15625. Linear 0.5 stays 0.5.
                state.animProgress = (float) eased;
            }
        }
    }

    private static Expression.Node parseSafe(String s) {
        // A formula that fails to parse becomes the constant 0. The layer then plots flat instead
        // of aborting the frame.
        try { return Expression.parse(s); }
        catch (Expression.ParseException e) { return Expression.constant(0); }
    }

    /**
     * Resolves a block id (e.g. {@code "minecraft:stone"}) to the particle
     * sprite of its default state. Returns {@code null} on any error
     * (malformed id, unknown block, models not available) so the caller
     * can fall back to the vertex-colour rendering path.
     */
    private static @Nullable TextureAtlasSprite lookupSprite(String blockId) {
        // An empty or null id means the layer has no texture.
        if (blockId == null || blockId.isEmpty()) return null;
        Identifier id;
        try { id = Identifier.parse(blockId); } catch (Exception e) { return null; }
        // The block registry is defaulted, so getValue on an unknown id would not reveal the miss.
        // Checking containsKey first is what makes an unknown id fall back to vertex colour.
        if (!BuiltInRegistries.BLOCK.containsKey(id)) return null;
        Block block = BuiltInRegistries.BLOCK.getValue(id);
        if (block == null) return null;
        // Catching all throwables here keeps the fall-back path safe.
        try {
            ModelManager modelMgr =
                    Minecraft.getInstance().getModelManager();
            if (modelMgr == null) return null;
            BlockStateModelSet modelSet =
                    modelMgr.getBlockStateModelSet();
            if (modelSet == null) return null;
            // Particle material is used as the representative sprite of
            // this block.
            Material.Baked material =
                    modelSet.getParticleMaterial(block.defaultBlockState());
            return material == null ? null : material.sprite();
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Pulls the {@code BlockTintSource.color(state)} value for the block at
     * tint-index 0 from the client's {@link BlockColors}. Returns
     * {@code -1} if the block has no tint source or if the lookup fails.
     */
    private static int lookupTint(String blockId) {
        try {
            Identifier id = Identifier.parse(blockId);
            if (!BuiltInRegistries.BLOCK.containsKey(id)) return -1;
            Block block = BuiltInRegistries.BLOCK.getValue(id);
            if (block == null) return -1;
            BlockState state = block.defaultBlockState();
            BlockColors blockColors = Minecraft.getInstance().getBlockColors();
            if (blockColors == null) return -1;
            BlockTintSource source =
                    blockColors.getTintSource(state, 0);
            return source == null ? -1 : source.color(state);
        } catch (Throwable t) {
            return -1;
        }
    }

    /** Scans the configured ranges and computes how far the plot must be lifted to clear the floor. */
    private static float computeYLift(GraphConfig cfg, Expression.Node[] fs, Expression.Node[] gs,
                                       Expression.Node[] sfs, Expression.Node[] sgs) {
        double yScale = cfg.yScale();
        // Both start at 0, so the lift is never negative and the x-axis (y = 0) is always part of
        // the scanned range.
        double minVal = 0, maxVal = 0;
        int samples = 64;
        for (int idx = 0; idx < cfg.functions().size(); idx++) {
            FunctionLayer fl = cfg.functions().get(idx);
            // Empty or reversed ranges are skipped, matching the guard in submit. The span (b - a)
            // is later a divisor.
            if (fl.b() <= fl.a()) continue;
            // Disk and washer solids extend to both sides of the x-axis, so a radius r contributes
            // -r as well as +r.
            boolean radial = fl.method() == CalculusMethod.DISK
                || fl.method() == CalculusMethod.WASHER;
            // 65 samples are taken, including both ends of [a, b].
            for (int i = 0; i <= samples; i++) {
                double xi = fl.a() + (fl.b() - fl.a()) * i / samples;
                double fv = safe(fs[idx], xi);
                double gv = safe(gs[idx], xi);
                if (radial) {
                    double r = Math.abs(fv);
                    if (fl.method() == CalculusMethod.WASHER) r = Math.max(r, Math.abs(gv));
                    if (-r < minVal) minVal = -r;
                    if (r > maxVal)  maxVal = r;
                } else {
                    if (fv < minVal) minVal = fv;
                    if (fv > maxVal) maxVal = fv;
                }
            }
        }
        for (int idx = 0; idx < cfg.solids().size(); idx++) {
            SolidOverlay s = cfg.solids().get(idx);
            if (!s.enabled() || s.b() <= s.a()) continue;
            for (int i = 0; i <= samples; i++) {
                double xi = s.a() + (s.b() - s.a()) * i / samples;
                double fv = safe(sfs[idx], xi);
                double gv = safe(sgs[idx], xi);
                // A vertical-axis solid keeps its f/g heights. A horizontal-axis solid around y =
                // c reaches from c - maxR to c + maxR.
                if (s.axisVertical()) {
                    minVal = Math.min(minVal, Math.min(fv, gv));
                    maxVal = Math.max(maxVal, Math.max(fv, gv));
                } else {
                    double c = s.axisOffset();
                    double maxR = Math.max(Math.abs(fv - c), Math.abs(gv - c));
                    minVal = Math.min(minVal, c - maxR);
                    maxVal = Math.max(maxVal, c + maxR);
                }
            }
        }
        // Example: a lowest sample of -2 with yScale 0.5 gives a lift of 1.0, returned as 1.02.
        // Plots that never go below 0 get exactly 0.
        double lift = Math.max(0, -minVal * yScale);
        // The +0.02 cushions sub-block precision so the floor really clears.
        return (float) (lift + (lift > 0 ? 0.02 : 0));
    }

    @Override
    public void submit(GraphRenderState state, PoseStack pose,
                       SubmitNodeCollector collector, CameraRenderState camera) {
        GraphConfig cfg = state.config;
        float scale  = (float) cfg.scale();
        float yScale = (float) cfg.yScale();
        float depth  = 0.5f;
        float yLift  = state.yLift;

        int axisRgb = cfg.axisColorRgb();
        int axisR = (axisRgb >> 16) & 0xFF, axisG = (axisRgb >> 8) & 0xFF, axisB = axisRgb & 0xFF;
        int axisAlpha = cfg.axisAlpha();

        pose.pushPose();
        // Block centre, just above the top face, raised by the lift. The rotation below then turns
        // the plot about the block's vertical centre line.
        pose.translate(0.5f, 1.05f + yLift, 0.5f);
        pose.mulPose(Axis.YP.rotationDegrees(state.spinDegrees));
        // Shift so the plot is centred on the block's rotation axis.
        pose.translate(-scale * 0.5f, 0f, -depth * 0.5f);

        // Soft holo halo under the plot — a flat translucent disk on
        // the floor. The pulse is precomputed in extractRenderState.
        FunctionLayer primary = cfg.functions().isEmpty() ? FunctionLayer.DEFAULT
                : cfg.functions().get(0);
        int prgb = primary.colorRgb();
        int pcr = (prgb >> 16) & 0xFF, pcg = (prgb >> 8) & 0xFF, pcb = prgb & 0xFF;
        final float pulse = state.pulse;
        // Drawn at -yLift, which cancels the lift, so the halo stays on the block top while the
        // plot rises.
        collector.submitCustomGeometry(pose, FADED, (poseRef, vc) ->
            drawHalo(vc, poseRef, scale, depth, -yLift, pcr, pcg, pcb, pulse)
        );

        // Per-function slabs.
        //
        // When {@code state.sprites[idx]} is non-null the slabs are drawn
        // textured with the sprite's atlas; otherwise they use the plain
        // white texture and the vertex colour. The draw-in animation grows
        // the rendered slice count from 0 to the configured maximum, gated
        // by {@code state.animProgress}. When {@code animProgress >= 1.0}
        // the slice count equals the configured value.
        final float animProgress = state.animProgress;
        for (int i = 0; i < cfg.functions().size(); i++) {
            FunctionLayer fl = cfg.functions().get(i);
            if (fl.b() <= fl.a()) continue;

            // Slice count is clamped to 1..256, so dx is finite and the geometry per layer is
            // bounded.
            int slices = Math.max(1, Math.min(256, fl.slices()));
            double dx = (fl.b() - fl.a()) / slices;
            // Maps the layer's [a, b] onto the full plot width. For example, scale 4 over [0, 2]
            // gives 2 blocks per math unit.
            float xPerUnit = scale / (float)(fl.b() - fl.a());

            // Rounding up means any progress above 0 shows at least one slice. For example, 10
            // slices at progress 0.15625 show 2.
            final int visibleSlices = (int) Math.ceil(slices * animProgress);
            if (visibleSlices <= 0) continue;

            int rgb = fl.colorRgb();
            int cr = (rgb >> 16) & 0xFF, cg = (rgb >> 8) & 0xFF, cb = rgb & 0xFF;
            int pa = fl.primaryAlpha();

            // When a textured slab is active, vertices carry white (or the
            // block's vanilla tint) so the sprite shows through; otherwise
            // the layer colour is used as the vertex colour.
            final @Nullable TextureAtlasSprite sprite = state.sprites[i];
            final boolean textured = sprite != null;
            // Vertices are white when the block has no tint, so the sprite shows unmodified.
            final int tint = state.spriteTints[i];    // -1 if none
            final int sliceR, sliceG, sliceB;
            if (textured) {
                if (tint == -1) {
                    sliceR = sliceG = sliceB = 255;
                } else {
                    sliceR = (tint >> 16) & 0xFF;
                    sliceG = (tint >> 8) & 0xFF;
                    sliceB = tint & 0xFF;
                }
            } else {
                sliceR = cr; sliceG = cg; sliceB = cb;
            }

            int curveRgb = fl.curveColorRgb();
            int ccR = (curveRgb >> 16) & 0xFF, ccG = (curveRgb >> 8) & 0xFF, ccB = curveRgb & 0xFF;
            int ccA = fl.curveAlpha();

            // Capture the parsed AST so submit doesn't touch the cache.
            Expression.Node f = state.fNodes[i];
            Expression.Node g = state.gNodes[i];
            final double a = fl.a();

            CalculusMethod method = fl.method();
            // Textured slabs use a translucent render type bound to the
            // sprite's atlas; untextured ones use the white texture.
            final RenderType opaqueType =
                    state.spriteAtlases[i] != null ? RenderTypes.entityTranslucent(
                                       state.spriteAtlases[i])
                             : OPAQUE;

            // The lambda runs later, so it uses only the final locals captured here, never the
            // cache fields. A method with no case draws no slab, but its curve is still drawn.
            collector.submitCustomGeometry(pose, opaqueType, (poseRef, vc) -> {
                switch (method) {
                    case RIEMANN_LEFT:  drawRiemann(vc, poseRef, f, a, dx, visibleSlices, xPerUnit, yScale, depth, sliceR, sliceG, sliceB, pa, 0.0, sprite);  break;
                    case RIEMANN_RIGHT: drawRiemann(vc, poseRef, f, a, dx, visibleSlices, xPerUnit, yScale, depth, sliceR, sliceG, sliceB, pa, 1.0, sprite);  break;
                    case RIEMANN_MID:   drawRiemann(vc, poseRef, f, a, dx, visibleSlices, xPerUnit, yScale, depth, sliceR, sliceG, sliceB, pa, 0.5, sprite);  break;
                    case TRAPEZOID:     drawTrapezoid(vc, poseRef, f, a, dx, visibleSlices, xPerUnit, yScale, depth, sliceR, sliceG, sliceB, pa, sprite); break;
                    case DISK:          drawDisks(vc, poseRef, f, a, dx, visibleSlices, xPerUnit, yScale, sliceR, sliceG, sliceB, pa, sprite);            break;
                    case WASHER:        drawWashers(vc, poseRef, f, g, a, dx, visibleSlices, xPerUnit, yScale, sliceR, sliceG, sliceB, pa, sprite);       break;
                    case SHELL:         drawShells(vc, poseRef, f, a, dx, visibleSlices, xPerUnit, yScale, sliceR, sliceG, sliceB, pa, sprite);                break;
                    default:            break;
                }
                // The curve is tied to showAxes, so hiding axes also hides every layer's curve.
                // The washer's second curve uses a fixed colour, not the config.
                if (cfg.showAxes()) {
                    drawCurve(vc, poseRef, f, a, dx, visibleSlices, xPerUnit, yScale, ccR, ccG, ccB, ccA);
                    if (method == CalculusMethod.WASHER) {
                        drawCurve(vc, poseRef, g, a, dx, visibleSlices, xPerUnit, yScale, 255, 120, 220, ccA);
                    }
                }
            });

            // Floating equation label hovering above the slab, submitted
            // via the collector's text channel. Two-sided: we draw the
            // label twice, once facing forward and once mirrored, so it's
            // legible from both sides of the board.
            //
            // The label fades in once the curve is mostly drawn in (≥ 70 %
            // of the animation) so it doesn't flicker during the draw-in.
            if (fl.showEquation()) {
                String prettyEq = MathPretty.format(fl.function());
                // Example: progress 0.85 gives (0.85 - 0.7) / 0.3 = 0.5. The label is invisible
                // below 0.7.
                float labelFade = (animProgress >= 1f) ? 1f
                        : Math.max(0f, Math.min(1f, (animProgress - 0.7f) / 0.3f));
                if (!prettyEq.isEmpty() && labelFade > 0f) {
                    Component eq = Component.literal(prettyEq);
                    // At full fade a curve alpha below 8 still shows the label at alpha 8.
                    int baseAlpha = Math.max(8, fl.curveAlpha());
                    int textAlpha = Math.max(0, Math.min(255,
                            (int) (baseAlpha * labelFade)));
                    // The colour is packed as ARGB: the faded alpha goes in the top byte and the
                    // curve RGB below it.
                    int packedColor = (textAlpha << 24) | (fl.curveColorRgb() & 0x00FFFFFF);
                    int width = font.width(eq);
                    // Example: scale 4 and equationScale 1 give 0.04 world units per font pixel.
                    float ts = 0.04f * (scale / 4.0f) * (float) fl.equationScale();
                    // Labels stack upward by layer index. For example, yScale 1, layer 1 and
                    // equationScale 1 give 2 + 0.4 + 0.35 = 2.75.
                    float labelY = yScale * 2.0f + 0.4f + i * 0.35f * (float) fl.equationScale();
                    // Front face of the label.
                    pose.pushPose();
                    pose.translate(scale * 0.5f, labelY, depth * 0.5f);
                    // The negative y scale turns the font's downward y axis upward. The x offset
                    // of -width/2 centres the text.
                    pose.scale(ts, -ts, ts);
                    // Full-bright packed light, so the label ignores world lighting.
                    collector.submitText(pose, -width / 2f, 0, eq.getVisualOrderText(),
                            false, Font.DisplayMode.NORMAL,
                            Geometry.FULL_BRIGHT, packedColor, 0, 0);
                    pose.popPose();
                    // Back face — mirrored so the text reads correctly
                    // from behind the board.
                    pose.pushPose();
                    pose.translate(scale * 0.5f, labelY, depth * 0.5f);
                    pose.mulPose(Axis.YP.rotationDegrees(180f));
                    pose.scale(ts, -ts, ts);
                    collector.submitText(pose, -width / 2f, 0, eq.getVisualOrderText(),
                            false, Font.DisplayMode.NORMAL,
                            Geometry.FULL_BRIGHT, packedColor, 0, 0);
                    pose.popPose();
                }
            }
        }

        // Draw the axes once, after the slabs.
        if (cfg.showAxes()) {
            collector.submitCustomGeometry(pose, OPAQUE, (poseRef, vc) -> {
                drawAxes(vc, poseRef, scale, yScale, depth, yLift, axisR, axisG, axisB, axisAlpha);
            });
        }

        // Solid of revolution overlays, one geometry submission each.
        for (int i = 0; i < cfg.solids().size(); i++) {
            SolidOverlay s = cfg.solids().get(i);
            if (!s.enabled() || s.b() <= s.a()) continue;
            int rgb = s.colorRgb();
            int sR = (rgb >> 16) & 0xFF, sG = (rgb >> 8) & 0xFF, sB = rgb & 0xFF;
            int sA = s.colorAlpha();
            Expression.Node sf = state.solidFNodes[i];
            Expression.Node sg = state.solidGNodes[i];
            double sa = s.a();
            double sb = s.b();
            // Solids take their slice count from the first function layer, or from the default
            // layer when there are no function layers.
            int slices = Math.max(1, Math.min(256, primary.slices()));
            double dx = (sb - sa) / slices;
            // Each solid maps its own [a, b] onto the full plot width, independent of the function
            // layers.
            float xPerUnit = scale / (float)(sb - sa);
            // Apply the same draw-in animation used by slab methods so
            // the revolved solid sweeps from x=a to x=b as the graph
            // draws itself in. Once animProgress hits 1.0 this is a no-op.
            final int sVisibleSlices = (int) Math.ceil(slices * animProgress);
            if (sVisibleSlices <= 0) continue;
            // The revolution angle also animates 0 → revolutionDegrees,
            // so the solid sweeps open as the angle increases.
            final double sRevDeg = s.revolutionDegrees() * animProgress;
            if (sRevDeg <= 0.001) continue;
            collector.submitCustomGeometry(pose, OPAQUE, (poseRef, vc) -> {
                // Solids always pass no sprite, so they are vertex-coloured.
                drawRevolve(vc, poseRef, sf, sg, sa, dx, sVisibleSlices, xPerUnit, yScale,
                        s.axisVertical(), s.axisOffset(), sRevDeg, sR, sG, sB, sA, null);
            });
        }
        pose.popPose();
    }

    public boolean shouldRenderOffScreen() { return true; }
    public int getViewDistance() { return 256; }

    @Override
    public AABB getRenderBoundingBox(GraphBlockEntity be) {
        BlockPos pos = be.getBlockPos();
        // Extends 16 blocks west and north, 32 east, south and up, and 4 down, so the plot stays
        // drawn while it extends past the block.
        return new AABB(
                pos.getX() - 16, pos.getY() - 4, pos.getZ() - 16,
                pos.getX() + 32, pos.getY() + 32, pos.getZ() + 32);
    }

    // ---- Drawing ----

    private static void drawRiemann(VertexConsumer vc, PoseStack.Pose pose,
                                     Expression.Node f, double a, double dxMath,
                                     int slices, float xPerUnit, float yScale, float depth,
                                     int r, int g, int b, int alpha, double sampleFrac,
                                     @Nullable TextureAtlasSprite sprite) {
        for (int i = 0; i < slices; i++) {
            double xL = a + i * dxMath;
            double xR = xL + dxMath;
            // sampleFrac picks the sample point: 0 is the left edge, 1 the right edge, 0.5 the
            // midpoint.
            double xS = xL + dxMath * sampleFrac;
            float h = (float)(safe(f, xS) * yScale);
            float x0 = (float)((xL - a) * xPerUnit);
            float x1 = (float)((xR - a) * xPerUnit);
            // Slight per-column brightness variation in the slab itself.
            float t = i / (float) Math.max(1, slices - 1);
            int rr = (int) Math.min(255, r * (0.7f + 0.6f * t));
            int gg = (int) Math.min(255, g * (0.7f + 0.6f * t));
            int bb = (int) Math.min(255, b * (0.7f + 0.6f * t));
            // Solid column rectangle drawn as a box. yLo /
            // yHi order matters — flip when curve is negative.
            float y0 = Math.min(0f, h);
            float y1 = Math.max(0f, h);
            Geometry.box(vc, pose, x0, y0, 0, x1, y1, depth, rr, gg, bb, alpha, sprite);
            // Top accent ribbon — only emitted for vertex-coloured slabs.
            if (sprite == null) {
                // The 0.005-thick ribbon lies inside the slab at its outer edge: just under the
                // top for positive h, just above the bottom for negative h.
                float edgeY = (h >= 0f) ? y1 : y0;
                int er = Math.min(255, rr + 60);
                int eg = Math.min(255, gg + 60);
                int eb = Math.min(255, bb + 60);
                Geometry.box(vc, pose, x0, edgeY - (h >= 0 ? 0.005f : 0f),
                        0, x1, edgeY + (h < 0 ? 0.005f : 0f),
                        depth, er, eg, eb, alpha, null);
            }
        }
    }

    private static void drawTrapezoid(VertexConsumer vc, PoseStack.Pose pose,
                                       Expression.Node f, double a, double dxMath,
                                       int slices, float xPerUnit, float yScale, float depth,
                                       int r, int g, int b, int alpha,
                                       @Nullable TextureAtlasSprite sprite) {
        for (int i = 0; i < slices; i++) {
            double xL = a + i * dxMath;
            double xR = xL + dxMath;
            float yL = (float)(safe(f, xL) * yScale);
            float yR = (float)(safe(f, xR) * yScale);
            float x0 = (float)((xL - a) * xPerUnit);
            float x1 = (float)((xR - a) * xPerUnit);
            // The trapezoid silhouette is sloped; we approximate it with
            // a body box from 0 to min(yL, yR) plus a lighter box spanning
            // [min, max] on top.
            float yMin = Math.min(yL, yR);
            float yMax = Math.max(yL, yR);
            float bodyLo = Math.min(0f, yMin);
            float bodyHi = Math.max(0f, yMin);
            Geometry.box(vc, pose, x0, bodyLo, 0, x1, bodyHi, depth, r, g, b, alpha, sprite);
            // Approximate slope as a small box from yMin to yMax at
            // the same x-range so the silhouette is visible.
            int rr = Math.min(255, r + 40);
            int gg = Math.min(255, g + 40);
            int bb = Math.min(255, b + 40);
            Geometry.box(vc, pose, x0, yMin, 0, x1, yMax, depth, rr, gg, bb, alpha, sprite);
        }
    }

    private static void drawDisks(VertexConsumer vc, PoseStack.Pose pose,
                                   Expression.Node f, double a, double dxMath,
                                   int slices, float xPerUnit, float yScale,
                                   int r, int g, int b, int alpha,
                                   @Nullable TextureAtlasSprite sprite) {
        for (int i = 0; i < slices; i++) {
            // Each disk is sized from the function at the slice midpoint. Near-zero radii are
            // skipped.
            double xMid = a + (i + 0.5) * dxMath;
            float  radius = (float) Math.abs(safe(f, xMid) * yScale);
            if (radius < 0.001f) continue;
            float x0 = (float)((xMid - dxMath * 0.5 - a) * xPerUnit);
            float x1 = (float)((xMid + dxMath * 0.5 - a) * xPerUnit);
            // Tone shift so disks are easy to tell apart
            float t = i / (float) Math.max(1, slices - 1);
            int rr = (int) Math.min(255, r * (0.6f + 0.7f * t));
            int gg = (int) Math.min(255, g * (0.6f + 0.7f * t));
            int bb = (int) Math.min(255, b * (0.6f + 0.7f * t));
            // 3D disk: axis along +X spans the slice, radius is the
            // function value. Cylinder tessellated to 32 sides.
            Geometry.cylinderX(vc, pose, x0, x1, 0, 0, radius, 32, rr, gg, bb, alpha, sprite);
        }
    }

    private static void drawWashers(VertexConsumer vc, PoseStack.Pose pose,
                                     Expression.Node f, Expression.Node g,
                                     double a, double dxMath, int slices,
                                     float xPerUnit, float yScale,
                                     int r, int gColor, int b, int alpha,
                                     @Nullable TextureAtlasSprite sprite) {
        for (int i = 0; i < slices; i++) {
            double xMid = a + (i + 0.5) * dxMath;
            float rOuter = (float) Math.abs(safe(f, xMid) * yScale);
            float rInner = (float) Math.abs(safe(g, xMid) * yScale);
            if (rOuter < 0.001f) continue;
            // The larger radius always becomes the outer one, whichever of f and g it came from.
            if (rInner > rOuter) { float tmp = rOuter; rOuter = rInner; rInner = tmp; }
            float x0 = (float)((xMid - dxMath * 0.5 - a) * xPerUnit);
            float x1 = (float)((xMid + dxMath * 0.5 - a) * xPerUnit);
            // Outer cylinder.
            Geometry.cylinderX(vc, pose, x0, x1, 0, 0, rOuter, 32, r, gColor, b, alpha, sprite);
            // Inner cylinder marks the hole — darker when untextured so
            // the cut is legible. Extended slightly past the slice ends
            // to avoid coplanar z-fighting with the outer cylinder caps.
            if (rInner > 0.001f) {
                // Untextured holes use a quarter of the layer colour. Textured holes keep the
                // colour and rely on the sprite.
                int dr = sprite != null ? r : Math.max(0, r / 4);
                int dg = sprite != null ? gColor : Math.max(0, gColor / 4);
                int db = sprite != null ? b : Math.max(0, b / 4);
                Geometry.cylinderX(vc, pose, x0 - 0.001f, x1 + 0.001f, 0, 0,
                        rInner, 32, dr, dg, db, alpha, sprite);
            }
        }
    }

    private static void drawShells(VertexConsumer vc, PoseStack.Pose pose,
                                    Expression.Node f, double a, double dxMath,
                                    int slices, float xPerUnit, float yScale,
                                    int r, int g, int b, int alpha,
                                    @Nullable TextureAtlasSprite sprite) {
        for (int i = 0; i < slices; i++) {
            double xL = a + i * dxMath;
            double xR = xL + dxMath;
            double xMid = (xL + xR) * 0.5;
            float  h = (float) (safe(f, xMid) * yScale);
            // Zero-height shells are skipped.
            if (Math.abs(h) < 0.001f) continue;
            // Shell radii are measured from local x 0, so the axis sits at x = a and the first
            // shell is solid (inner radius 0).
            float rOuter = (float) ((xR - a) * xPerUnit);
            float rInner = (float) ((xL - a) * xPerUnit);
            if (rOuter < 0.001f) continue;
            float t = i / (float) Math.max(1, slices - 1);
            int rr = (int) Math.min(255, r * (0.6f + 0.7f * t));
            int gg = (int) Math.min(255, g * (0.6f + 0.7f * t));
            int bb = (int) Math.min(255, b * (0.6f + 0.7f * t));
            // 3D shell along +Y, cross-section in the X-Z plane.
            // Thickness is the dx of the slice, height spans 0..f(xMid).
            float y0 = Math.min(0f, h), y1 = Math.max(0f, h);
            Geometry.shellY(vc, pose, y0, y1, 0, 0, rOuter, rInner, 32, (float) (Math.PI * 2),
                    rr, gg, bb, alpha, sprite);
        }
    }

    /**
     * Draws the region between {@code f} and {@code g} revolved by
     * {@code revolutionDegrees} around either a vertical axis
     * (x = axisOffset, drawn as per-slice shells) or a horizontal axis
     * (y = axisOffset, drawn as outer/inner frustum walls with annular
     * end caps). For a partial revolution the two cut faces are closed
     * with {@link Geometry#radialFaceX}, or by each shell's own cut faces.
     */
    private static void drawRevolve(VertexConsumer vc, PoseStack.Pose pose,
                                     Expression.Node f, Expression.Node g,
                                     double a, double dxMath, int slices,
                                     float xPerUnit, float yScale,
                                     boolean axisVertical, double axisOffsetMath,
                                     double revolutionDegrees,
                                     int r, int gColor, int b, int alpha,
                                     @Nullable TextureAtlasSprite sprite) {
        // Half the 0.5 board depth, so revolved solids and curves sit on the board's middle plane.
        float depthCenter = 0.25f;
        // Revolution angle clamped to [0, 360] degrees, in radians.
        double revRadD = Math.max(0, Math.min(360, revolutionDegrees)) * Math.PI / 180.0;
        float revolveRad = (float) revRadD;
        if (revRadD < 1e-4) return;

        // A full sweep needs no radial faces at the cut ends.
        boolean fullRevolution = revRadD >= Math.PI * 2 - 1e-4;

        {
            // Arc tessellation proportional to the swept angle.
            int sidesFull = 64;
            // Arc sides scale with the swept angle, with at least 2. For example, 90 degrees gives
            // 64 × 0.25 = 16.
            int arcSides = Math.max(2, (int) Math.round(sidesFull * revRadD / (2 * Math.PI)));
            if (axisVertical) {
                // Vertical axis (x = C). Each slice is a shell with radii
                // [rMin, rMax] measured from the axis, spanning the
                // y-range between f and g at the slice midpoint.
                float axisLocalX = (float)((axisOffsetMath - a) * xPerUnit);
                for (int i = 0; i < slices; i++) {
                    double xL = a + i * dxMath;
                    double xR = xL + dxMath;
                    double xMid = (xL + xR) * 0.5;
                    double fMid = safe(f, xMid);
                    double gMid = safe(g, xMid);
                    float yLo = (float) (Math.min(fMid, gMid) * yScale);
                    float yHi = (float) (Math.max(fMid, gMid) * yScale);
                    if (yHi - yLo < 0.001f) continue;
                    // Radii are the distances of the slice's two edges from the axis. For example,
                    // slice [1, 2] with the axis at 0 gives 1 and 2 units before scaling.
                    float rMax = (float) (Math.max(Math.abs(xL - axisOffsetMath),
                                                    Math.abs(xR - axisOffsetMath)) * xPerUnit);
                    float rMin = (float) (Math.min(Math.abs(xL - axisOffsetMath),
                                                     Math.abs(xR - axisOffsetMath)) * xPerUnit);
                    if (rMax < 0.001f) continue;
                    float t = i / (float) Math.max(1, slices - 1);
                    int rr = (int) Math.min(255, r      * (0.6f + 0.7f * t));
                    int gg = (int) Math.min(255, gColor * (0.6f + 0.7f * t));
                    int bb = (int) Math.min(255, b      * (0.6f + 0.7f * t));
                    Geometry.shellY(vc, pose, yLo, yHi, axisLocalX, depthCenter,
                                     rMax, rMin, arcSides, revolveRad, rr, gg, bb, alpha, sprite);
                }
            } else {
                // Horizontal axis (y = C). Outer radius is the larger
                // distance of f/g from the axis, inner the smaller one;
                // inner collapses to 0 where f and g lie on opposite
                // sides of the axis.
                float axisLocalY = (float) (axisOffsetMath * yScale);
                // Radii are sampled at the N+1 slice boundaries, so adjacent panels share edge
                // radii and the walls join without gaps.
                int N = slices;     // sample boundaries 0..N (N+1 points, N panels)
                float[] xLocal = new float[N + 1];
                float[] rOuter = new float[N + 1];
                float[] rInner = new float[N + 1];
                boolean[] straddle = new boolean[N + 1];
                for (int i = 0; i <= N; i++) {
                    double xi = a + i * dxMath;
                    xLocal[i] = (float) ((xi - a) * xPerUnit);
                    double dF = safe(f, xi) - axisOffsetMath;
                    double dG = safe(g, xi) - axisOffsetMath;
                    rOuter[i] = (float) (Math.max(Math.abs(dF), Math.abs(dG)) * yScale);
                    // When f and g lie on opposite sides of the axis the region covers the axis.
                    // The inner radius is then 0. For example, dF 2 and dG -1 give outer 2, inner
                    // 0.
                    straddle[i] = (dF * dG) < 0;
                    rInner[i] = straddle[i] ? 0f : (float) (Math.min(Math.abs(dF), Math.abs(dG)) * yScale);
                }
                for (int i = 0; i < N; i++) {
                    float t = i / (float) Math.max(1, N - 1);
                    int rr = (int) Math.min(255, r      * (0.6f + 0.7f * t));
                    int gg = (int) Math.min(255, gColor * (0.6f + 0.7f * t));
                    int bb = (int) Math.min(255, b      * (0.6f + 0.7f * t));
                    // Outer wall — always.
                    Geometry.frustumArcX(vc, pose, xLocal[i], xLocal[i + 1], axisLocalY, depthCenter,
                            rOuter[i], rOuter[i + 1], arcSides,
                            0f, revolveRad,
                            rr, gg, bb, alpha, sprite);
                    // Inner (cut-out) wall — only when the inner radius
                    // is non-trivial at both ends of the panel.
                    if (rInner[i] > 0.001f && rInner[i + 1] > 0.001f) {
                        int dr = sprite != null ? rr : Math.max(0, r / 4);
                        int dg = sprite != null ? gg : Math.max(0, gColor / 4);
                        int db = sprite != null ? bb : Math.max(0, b / 4);
                        Geometry.frustumArcX(vc, pose, xLocal[i], xLocal[i + 1], axisLocalY, depthCenter,
                                rInner[i], rInner[i + 1], arcSides,
                                0f, revolveRad,
                                dr, dg, db, alpha, sprite);
                    }
                }
                // Annular end caps at x = a and x = b.
                Geometry.annulusX(vc, pose, xLocal[0], axisLocalY, depthCenter,
                        rInner[0], rOuter[0], arcSides, 0f, revolveRad,
                        -1, r, gColor, b, alpha, sprite);
                Geometry.annulusX(vc, pose, xLocal[N], axisLocalY, depthCenter,
                        rInner[N], rOuter[N], arcSides, 0f, revolveRad,
                        +1, r, gColor, b, alpha, sprite);
                // Partial sweep: close the two cut faces at angle 0 and
                // at the sweep angle with the signed f/g profile.
                if (!fullRevolution) {
                    // Cut faces use signed offsets, ordered by value rather than by magnitude, so
                    // a region that crosses the axis closes correctly on both sides.
                    float[] dInnerArr = new float[N + 1];
                    float[] dOuterArr = new float[N + 1];
                    for (int i = 0; i <= N; i++) {
                        double xi = a + i * dxMath;
                        double dF = (safe(f, xi) - axisOffsetMath) * yScale;
                        double dG = (safe(g, xi) - axisOffsetMath) * yScale;
                        if (dF >= dG) {
                            dOuterArr[i] = (float) dF;
                            dInnerArr[i] = (float) dG;
                        } else {
                            dOuterArr[i] = (float) dG;
                            dInnerArr[i] = (float) dF;
                        }
                    }
                    Geometry.radialFaceX(vc, pose, xLocal, dInnerArr, dOuterArr,
                            axisLocalY, depthCenter,
                            0f, -1, r, gColor, b, alpha, sprite);
                    Geometry.radialFaceX(vc, pose, xLocal, dInnerArr, dOuterArr,
                            axisLocalY, depthCenter,
                            revolveRad, +1, r, gColor, b, alpha, sprite);
                }
            }
        }
    }

    /**
     * Renders only the structural axes (x-axis, y-axis, a depth line and
     * tick marks). The function curve is drawn separately by
     * {@link #drawCurve}.
     */
    private static void drawAxes(VertexConsumer vc, PoseStack.Pose pose,
                                  float scale, float yScale, float depth, float yLift,
                                  int axisR, int axisG, int axisB, int axisAlpha) {
        // Line thickness in local units. Ticks use 60 % of it.
        float t = 0.03f;
        float zMid = depth * 0.5f;
        // x-axis (y = 0).
        Geometry.line(vc, pose, 0, 0, zMid, scale, 0, zMid, t, axisR, axisG, axisB, axisAlpha);
        // y-axis (x = 0), extended down to the lifted floor.
        float yMin = -yLift;
        float yMax = yScale * 2.5f;
        Geometry.line(vc, pose, 0, yMin, zMid, 0, yMax, zMid, t, axisR, axisG, axisB, axisAlpha);
        // Depth indicator line so the 3D structure is legible from above.
        Geometry.line(vc, pose, 0, 0, zMid, 0, 0, zMid + scale * 0.5f, t, axisR, axisG, axisB, axisAlpha);
        // Tick marks at integer positions along x.
        int ticks = (int) Math.floor(scale);
        for (int i = 1; i <= ticks; i++) {
            float xt = i;
            Geometry.line(vc, pose, xt, -0.05f, zMid, xt, 0.05f, zMid, t * 0.6f, axisR, axisG, axisB, axisAlpha);
        }
    }

    /**
     * Function curve drawn as a sequence of short line segments at the
     * board's mid depth.
     */
    private static void drawCurve(VertexConsumer vc, PoseStack.Pose pose,
                                   Expression.Node f, double a, double dxMath,
                                   int slices, float xPerUnit, float yScale,
                                   int r, int g, int b, int alpha) {
        // At least 64 segments, else 4 per slice. For example, 10 slices give 64 segments.
        int seg = Math.max(slices * 4, 64);
        // The segments cover exactly slices × dx, so during the draw-in the curve ends where the
        // drawn slabs end.
        double segDx = dxMath * slices / seg;
        float depthCenter = 0.25f;
        for (int i = 0; i < seg; i++) {
            double x0 = a + i * segDx;
            double x1 = x0 + segDx;
            float p0x = (float)((x0 - a) * xPerUnit);
            float p1x = (float)((x1 - a) * xPerUnit);
            float p0y = (float)(safe(f, x0) * yScale);
            float p1y = (float)(safe(f, x1) * yScale);
            Geometry.line(vc, pose, p0x, p0y, depthCenter, p1x, p1y, depthCenter, 0.04f, r, g, b, alpha);
        }
    }

    private static void drawHalo(VertexConsumer vc, PoseStack.Pose pose,
                                  float scale, float depth, float yPlane,
                                  int r, int g, int b, float pulse) {
        // Example: scale 4 gives an outer radius of 2.6 and an inner radius of 2.18.
        float radius = scale * 0.5f + 0.6f;
        // With the pulse in [0, 1], the centre alpha runs 50–110 on the outer disk and 110–200 on
        // the inner one. Rim vertices are transparent.
        int outerA = (int)(50f + 60f * pulse);
        int innerA = (int)(110f + 90f * pulse);
        float cx = scale * 0.5f, cz = depth * 0.5f;
        int sides = 36;
        for (int i = 0; i < sides; i++) {
            float t0 = (float)(2 * Math.PI * i / sides);
            float t1 = (float)(2 * Math.PI * (i + 1) / sides);
            float x0 = cx + (float) Math.cos(t0) * radius;
            float z0 = cz + (float) Math.sin(t0) * radius;
            float x1 = cx + (float) Math.cos(t1) * radius;
            float z1 = cz + (float) Math.sin(t1) * radius;
            // Each segment is a quad of centre, two rim points and the
            // centre again, fading out towards the rim.
            haloVertex(vc, pose, cx, yPlane, cz, r, g, b, outerA);
            haloVertex(vc, pose, x0, yPlane, z0, r, g, b, 0);
            haloVertex(vc, pose, x1, yPlane, z1, r, g, b, 0);
            haloVertex(vc, pose, cx, yPlane, cz, r, g, b, outerA);
        }
        // Brighter inner ring for the "active" core. Drawn slightly
        // above the halo (yPlane + 0.02f) so it doesn't z-fight with
        // the outer ring.
        float innerR = scale * 0.5f + 0.18f;
        for (int i = 0; i < sides; i++) {
            float t0 = (float)(2 * Math.PI * i / sides);
            float t1 = (float)(2 * Math.PI * (i + 1) / sides);
            float x0 = cx + (float) Math.cos(t0) * innerR;
            float z0 = cz + (float) Math.sin(t0) * innerR;
            float x1 = cx + (float) Math.cos(t1) * innerR;
            float z1 = cz + (float) Math.sin(t1) * innerR;
            haloVertex(vc, pose, cx, yPlane + 0.02f, cz, 255, 255, 255, innerA);
            haloVertex(vc, pose, x0, yPlane + 0.02f, z0, r, g, b, innerA / 2);
            haloVertex(vc, pose, x1, yPlane + 0.02f, z1, r, g, b, innerA / 2);
            haloVertex(vc, pose, cx, yPlane + 0.02f, cz, 255, 255, 255, innerA);
        }
    }

    private static void haloVertex(VertexConsumer vc, PoseStack.Pose pose,
                                    float x, float y, float z, int r, int g, int b, int a) {
        // The UV samples the middle of the white texture, so the vertex colour alone sets the
        // tint. The light value is full bright.
        vc.addVertex(pose, x, y, z)
          .setColor(r, g, b, a)
          .setUv(0.5f, 0.5f)
          .setOverlay(OverlayTexture.NO_OVERLAY)
          .setLight(Geometry.FULL_BRIGHT)
          .setNormal(pose, 0f, 1f, 0f);
    }

    /**
     * Every sampled value goes through here. NaN, infinities and exceptions become 0, and results
     * are clamped to [-1024, 1024], so geometry and the lift stay bounded.
     */
    private static double safe(Expression.Node n, double x) {
        try {
            double v = n.eval(x);
            if (Double.isNaN(v) || Double.isInfinite(v)) return 0;
            if (v >  1024) return 1024;
            if (v < -1024) return -1024;
            return v;
        } catch (Throwable t) {
            return 0;
        }
    }
}
