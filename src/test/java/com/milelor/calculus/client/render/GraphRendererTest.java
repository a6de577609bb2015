package com.milelor.calculus.client.render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder.Vertex;
import com.milelor.calculus.block.GraphBlockEntity;
import com.milelor.calculus.math.CalculusMethod;
import com.milelor.calculus.math.FunctionLayer;
import com.milelor.calculus.math.GraphConfig;
import com.milelor.calculus.math.SolidOverlay;
import com.milelor.calculus.platform.Services;

import java.util.List;

import net.fabricmc.loader.FabricLauncher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.SubmitNodeStorage.Geometry;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GraphRendererTest {
    // Vertex counts: a box is 6 quads (24), an untextured Riemann slice a box and its accent box,
    // a curve or axis line a 4-sided tube (16), the halo two rings of 36 quads (288).
    static final int HALO = 288, SLICE = 48, LINE = 16;
    static Minecraft mc;
    static MinecraftServer server;
    static int nextX;

    @BeforeAll
    static void start() {
        FabricLauncher.launch();
        mc = Minecraft.getInstance();
        server = mc.startLocalWorld();
    }

    /** A graph placed at a spot of its own (spin and draw-in are kept per position); its client copy. */
    static GraphBlockEntity place() {
        BlockPos pos = new BlockPos(nextX += 10, 64, 0);
        server.overworld().setBlock(pos, Services.REGISTRY.graphBlock().defaultBlockState(), Block.UPDATE_ALL);
        return (GraphBlockEntity) mc.level.getBlockEntity(pos);
    }

    static SubmitNodeStorage frame(GraphBlockEntity be, GraphConfig cfg) {
        be.setConfig(cfg);
        return mc.levelRenderer.renderBlockEntity(be.getBlockPos());
    }

    /** One layer, y scale 1, no axes or curve, no spin: the frame is the halo, then the layer. */
    static GraphConfig layer(FunctionLayer fl) {
        return GraphConfig.DEFAULT.withFunctions(List.of(fl)).withScale(4, 1).withShowAxes(false).withAutoRotate(false);
    }

    static FunctionLayer fn(String f, CalculusMethod m, int slices) {
        return FunctionLayer.DEFAULT.withFunction(f).with(m).withSlices(slices);
    }

    static List<Integer> sizes(SubmitNodeStorage f) {
        return f.geometry.stream().map(g -> g.vertices().size()).toList();
    }

    static double minY(Geometry g) { return g.vertices().stream().mapToDouble(v -> v.y).min().orElseThrow(); }

    static double spanY(Geometry g) { return g.vertices().stream().mapToDouble(v -> v.y).max().orElseThrow() - minY(g); }

    static float[] positions(Geometry g) {
        float[] out = new float[g.vertices().size() * 3];
        for (int i = 0; i < g.vertices().size(); i++) {
            Vertex v = g.vertices().get(i);
            out[3 * i] = v.x; out[3 * i + 1] = v.y; out[3 * i + 2] = v.z;
        }
        return out;
    }

    /** The spin: the angle of the halo's first rim vertex about its centre. */
    static double spin(SubmitNodeStorage f) {
        List<Vertex> halo = f.geometry.get(0).vertices();
        return Math.toDegrees(Math.atan2(-(halo.get(1).z - halo.get(0).z), halo.get(1).x - halo.get(0).x));
    }

    @Test
    void aFrameOfThePlacedGraphDrawsItsHaloSlabsCurveAxesAndLabel() {
        GraphBlockEntity be = place();
        BlockPos pos = be.getBlockPos();
        SubmitNodeStorage f = mc.levelRenderer.renderBlockEntity(pos);
        // 16 mid-point slabs and the curve's 64 segments, then x-axis, y-axis, depth line and 4 ticks.
        assertEquals(List.of(HALO, 16 * SLICE + 64 * LINE, 7 * LINE), sizes(f));
        assertEquals(List.of(), f.texts);
        // The halo's centre sits on the block's top centre, seen from the player's eye.
        Vertex centre = f.geometry.get(0).vertices().get(0);
        assertArrayEquals(new float[] {pos.getX() + 0.5f, pos.getY() + 1.05f - (float) mc.player.getEyePosition().y, 0.5f},
                new float[] {centre.x, centre.y, centre.z}, 1e-4f);

        GraphConfig cfg = be.config();
        Services.NETWORK.sendGraphUpdate(pos, cfg.replaceFunctionAt(0, cfg.functions().get(0).withShowEquation(true)));
        f = mc.levelRenderer.renderBlockEntity(pos);
        assertEquals(List.of("x²", "x²"), f.texts.stream().map(SubmitNodeStorage.Text::text).toList());
        // The back face is the front turned half a turn: its x direction is reversed.
        Matrix4f front = f.texts.get(0).pose(), back = f.texts.get(1).pose();
        assertEquals(-front.m00(), back.m00(), 1e-6f);
        assertEquals(-front.m02(), back.m02(), 1e-6f);
    }

    @Test
    void eachMethodDrawsItsOwnSlicesAndAReversedRangeNothing() {
        GraphBlockEntity be = place();
        // f(x) = x on [0, 2] in 2 slices: vertex count and height span of the layer's geometry.
        Object[][] expected = {
                {CalculusMethod.RIEMANN_LEFT, 2 * SLICE, 1.005},   // heights 0 and 1, accent boxes 0.005 under the tops
                {CalculusMethod.RIEMANN_RIGHT, 2 * SLICE, 2.0},    // 1 and 2
                {CalculusMethod.RIEMANN_MID, 2 * SLICE, 1.5},      // 0.5 and 1.5
                {CalculusMethod.TRAPEZOID, 2 * 2 * 24, 2.0},       // body and slope boxes, 0..2
                {CalculusMethod.DISK, 2 * 384, 3.0},               // 32-sided cylinders, radii 0.5 and 1.5
                {CalculusMethod.WASHER, 4 * 384, 3.0},             // and holes of g = x/2
                {CalculusMethod.SHELL, 384 + 512, 1.5},            // the first shell has no inner wall
        };
        for (Object[] e : expected) {
            FunctionLayer fl = fn("x", (CalculusMethod) e[0], 2).withSecondary("x/2");
            SubmitNodeStorage f = frame(be, layer(fl));
            assertEquals(List.of(HALO, (int) e[1]), sizes(f), e[0].toString());
            assertEquals((double) e[2], spanY(f.geometry.get(1)), 1e-4, e[0].toString());
            assertEquals(List.of(HALO), sizes(frame(be, layer(fl.withBounds(2, 0)))), e[0].toString());
            assertEquals(List.of(HALO), sizes(frame(be, layer(fl.withBounds(1, 1)))), e[0].toString());
        }
    }

    @Test
    void aFormulaThatDoesNotParsePlotsAsZero() {
        GraphBlockEntity be = place();
        FunctionLayer zero = fn("0", CalculusMethod.RIEMANN_MID, 4);
        float[] expected = positions(frame(be, layer(zero).withShowAxes(true)).geometry.get(1));
        assertArrayEquals(expected, positions(frame(be, layer(zero.withFunction("2*(x")).withShowAxes(true)).geometry.get(1)));
    }

    @Test
    void aNegativeFunctionLiftsThePlotClearOfTheBlockTop() {
        GraphBlockEntity be = place();
        for (String f : new String[] {"-1", "1"}) {
            SubmitNodeStorage frame = frame(be, layer(fn(f, CalculusMethod.RIEMANN_MID, 1)));
            double blockTop = be.getBlockPos().getY() + 1.05 - mc.player.getEyePosition().y;
            assertEquals(blockTop, frame.geometry.get(0).vertices().get(0).y, 1e-4);   // the halo stays put
            // -1 is lifted by 1 + 0.02, its lowest point 0.02 above the top; 1 is not lifted.
            assertEquals(f.equals("-1") ? 0.02 : 0.0, minY(frame.geometry.get(1)) - blockTop, 1e-4, f);
        }
    }

    @Test
    void theDrawInShowsFewerSlicesUntilItEnds() throws InterruptedException {
        GraphBlockEntity be = place();
        GraphConfig cfg = layer(FunctionLayer.DEFAULT);
        GraphBlockEntityRenderer.startAnimation(be.getBlockPos(), 60_000);
        int shown = (frame(be, cfg).vertexCount() - HALO) / SLICE;
        assertTrue(shown < 16, "slices shown: " + shown);
        GraphBlockEntityRenderer.startAnimation(be.getBlockPos(), 1);
        Thread.sleep(5);
        assertEquals(List.of(HALO, 16 * SLICE), sizes(frame(be, cfg)));
    }

    @Test
    void autoRotationTurnsThePlotBetweenFramesAndHoldsItWhenOff() throws InterruptedException {
        GraphBlockEntity be = place();
        GraphConfig spinning = layer(FunctionLayer.DEFAULT).withAutoRotate(true).withRotationSpeed(90);
        assertEquals(0, spin(frame(be, spinning)), 1e-3);
        Thread.sleep(100);
        double turned = spin(frame(be, spinning));
        // 90°/s over at least 0.1 s, a frame gap counting at most 0.5 s.
        assertTrue(turned >= 9 - 1e-3 && turned <= 45 + 1e-3, "turned " + turned);
        GraphConfig still = spinning.withAutoRotate(false);
        assertEquals(turned, spin(frame(be, still)), 1e-3);
        Thread.sleep(50);
        assertEquals(turned, spin(frame(be, still)), 1e-3);
    }

    /** A Riemann layer's first slice shades its vertex colour to 70 %. */
    static int[] shaded(int rgb) {
        return new int[] {(int) ((rgb >> 16 & 255) * 0.7f), (int) ((rgb >> 8 & 255) * 0.7f), (int) ((rgb & 255) * 0.7f)};
    }

    @Test
    void aLayersBlockIdDrawsItWithThatBlocksSpriteAndTint() {
        GraphBlockEntity be = place();
        FunctionLayer fl = fn("1", CalculusMethod.RIEMANN_MID, 1);
        Object[][] blocks = {{Blocks.GRASS_BLOCK, "minecraft:grass_block", 0x91BD59}, {Blocks.STONE, "minecraft:stone", 0xFFFFFF}};
        for (Object[] b : blocks) {
            TextureAtlasSprite sprite = mc.getModelManager().getBlockStateModelSet()
                    .getParticleMaterial(((Block) b[0]).defaultBlockState()).sprite();
            Geometry slab = frame(be, layer(fl.withTextureBlockId((String) b[1]))).geometry.get(1);
            assertEquals(sprite.atlasLocation(), slab.renderType().texture());
            // A 4 x 1 x 0.5 box tiled once per unit: 8 + 8 + 2 quads, no accent box.
            assertEquals(72, slab.vertices().size());
            for (Vertex v : slab.vertices()) {
                assertArrayEquals(shaded((int) b[2]), new int[] {v.r, v.g, v.b}, (String) b[1]);
                assertTrue(v.u >= sprite.getU0() && v.u <= sprite.getU1() && v.v >= sprite.getV0() && v.v <= sprite.getV1());
            }
        }
        Geometry plain = frame(be, layer(fl.withTextureBlockId("minecraft:no_such_block"))).geometry.get(1);
        assertEquals("calculus:textures/effect/white.png", plain.renderType().texture().toString());
        Vertex v = plain.vertices().get(0);
        assertArrayEquals(shaded(FunctionLayer.DEFAULT.colorRgb()), new int[] {v.r, v.g, v.b});
        assertTrue(plain.vertices().stream().allMatch(p -> p.u == 0.5f && p.v == 0.5f));
    }

    @Test
    void aTexturedWallTilesAlongItsLengthWithUGoingRoundIt() {
        GraphBlockEntity be = place();
        FunctionLayer disk = fn("1", CalculusMethod.DISK, 1).withTextureBlockId("minecraft:stone");
        List<Vertex> v = frame(be, layer(disk)).geometry.get(1).vertices();
        int pieces = 0;
        for (int q = 0; q < v.size(); q += 4) {
            Vertex c = v.get(q + 2), d = v.get(q + 3);
            if (c.x == d.x && c.y == d.y && c.z == d.z) continue; // an end cap: its last corner repeats
            pieces++;
            // Corners 0 and 1 keep one U at one angle round the axis; V runs a whole tile along the length.
            assertEquals(v.get(q).u, v.get(q + 1).u);
            assertArrayEquals(new float[] {v.get(q).y, v.get(q).z}, new float[] {v.get(q + 1).y, v.get(q + 1).z}, 1e-5f);
            assertEquals(1, Math.abs(v.get(q + 1).x - v.get(q).x), 1e-4);
        }
        assertEquals(32 * 4, pieces); // 32 sides, 4 blocks long
    }

    @Test
    void enabledSolidsAreRevolvedAndDisabledOrUnturnedOnesAreNot() {
        GraphBlockEntity be = place();
        SolidOverlay sphere = SolidOverlay.DEFAULT.withEnabled(true);
        GraphConfig cfg = layer(FunctionLayer.DEFAULT).withSolids(List.of(
                sphere,                                  // 16 walls and 2 caps of 64 arc quads
                sphere.withRevolutionDegrees(180),       // 32 arc quads and the two cut faces of 16
                sphere.withAxisVertical(true),           // 16 shells of 64 sides, the first without a hole
                SolidOverlay.DEFAULT,
                sphere.withRevolutionDegrees(0),
                sphere.withAxisVertical(true).withRevolutionDegrees(180))); // 32 sides and two cut faces a shell
        SubmitNodeStorage f = frame(be, cfg);
        assertEquals(List.of(HALO, 16 * SLICE, 18 * 256, 18 * 128 + 2 * 64, 64 * (12 + 15 * 16),
                32 * (12 + 15 * 16) + 16 * 8), sizes(f));
        // The half turn spans the whole turn's width across the axis, and half of it the other way.
        assertEquals(span(f.geometry.get(4), 0), span(f.geometry.get(5), 0), 1e-4);
        assertEquals(span(f.geometry.get(4), 2) / 2, span(f.geometry.get(5), 2), 1e-4);
    }

    static double span(Geometry g, int axis) {
        float[] p = positions(g);
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (int i = axis; i < p.length; i += 3) { min = Math.min(min, p[i]); max = Math.max(max, p[i]); }
        return max - min;
    }
}
