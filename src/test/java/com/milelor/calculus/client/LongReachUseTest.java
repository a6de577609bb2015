/*
 * Checks the client-side use and Ctrl actions that work on graph blocks beyond normal reach,
 * driven by holding keys and ticking the client. One graph placed at the origin persists across
 * tests. Each test therefore first resets its config, releases use and Ctrl with a tick, closes
 * any screen, empties the hand and puts the player 20 blocks away facing it. Pressing use opens
 * the editor with an empty hand or sends the held block as the texture. Ctrl turns the view toward
 * the recently drawn graph nearest the crosshair.
 */
package com.milelor.calculus.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.milelor.calculus.block.GraphBlockEntity;
import com.milelor.calculus.client.screen.GraphConfigScreen;
import com.milelor.calculus.math.GraphConfig;
import com.milelor.calculus.platform.Services;

import net.fabricmc.loader.FabricLauncher;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LongReachUseTest {
    private static final BlockPos GRAPH = new BlockPos(0, 64, 0);
    /**
     * The key code handed to the window's key state, so holding Ctrl is simulated without real
     * input.
     */
    private static final int LEFT_CTRL = 341;
    private static final Minecraft mc = Minecraft.getInstance();
    private static MinecraftServer server;

    @BeforeAll
    static void start() {
        FabricLauncher.launch();
        server = mc.startLocalWorld();
        server.overworld().setBlock(GRAPH, Services.REGISTRY.graphBlock().defaultBlockState(), Block.UPDATE_ALL);
    }

    @BeforeEach
    void standTwentyBlocksSouthLookingAtTheGraph() {
        Services.NETWORK.sendGraphUpdate(GRAPH, GraphConfig.DEFAULT);
        release();
        mc.setScreen(null);
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Feet at 64.5 - 1.62 put the eye, 1.62 above them, level with the block centre at 64.5.
        // From z -19.5 the centre at z 0.5 is then 20 blocks straight ahead at yaw 0 and pitch 0.
        standAt(0.5, 64.5 - 1.62, -19.5, 0, 0);
    }

    private static void standAt(double x, double y, double z, float yaw, float pitch) {
        mc.player.setPos(x, y, z);
        mc.player.setYRot(yaw);
        mc.player.setXRot(pitch);
    }

    private static void release() {
        mc.options.keyUse.setDown(false);
        mc.getWindow().setKeyDown(LEFT_CTRL, false);
        // The tick lets the client see the keys go up, so the next pressUse counts as a new press.
        mc.tick();
    }

    private static void pressUse() {
        mc.options.keyUse.setDown(true);
        mc.tick();
    }

    private static String serverTexture() {
        return ((GraphBlockEntity) server.overworld().getBlockEntity(GRAPH)).config().functions().get(0).textureBlockId();
    }

    @Test
    void useFromAfarOpensTheEditorOrSendsTheHeldTexture() {
        pressUse();
        assertInstanceOf(GraphConfigScreen.class, mc.screen);

        release();
        mc.setScreen(null);
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STONE));
        pressUse();
        assertEquals("minecraft:stone", serverTexture());
        assertNull(mc.screen);
    }

    @Test
    void useFiresOnceAPressOutsideScreensAndOnlyBeyondReach() {
        pressUse();
        mc.setScreen(null);
        // Holding use for another tick must not open the editor again, because one press gives one
        // use.
        mc.tick(); // still held
        assertNull(mc.screen);

        release();
        var open = new GraphConfigScreen((GraphBlockEntity) mc.level.getBlockEntity(GRAPH));
        mc.setScreen(open);
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STONE));
        // With a screen already open the press is ignored: the same screen stays and no texture
        // reaches the server.
        pressUse();
        assertSame(open, mc.screen);
        assertEquals("", serverTexture());

        release();
        mc.setScreen(null);
        standAt(0.5, 64.5 - 1.62, -4.5, 0, 0); // 5 blocks: within reach 4.5 + 1
        pressUse();
        // Inside normal reach this long-range use does nothing, so the server texture stays empty.
        assertEquals("", serverTexture());
    }

    @Test
    void ctrlTurnsTheViewToTheDrawnGraphNearestTheCrosshairButNotBehind() throws InterruptedException {
        BlockPos aside = new BlockPos(12, 64, 0);
        BlockPos behind = new BlockPos(0, 64, -40);
        server.overworld().setBlock(aside, Services.REGISTRY.graphBlock().defaultBlockState(), Block.UPDATE_ALL);
        server.overworld().setBlock(behind, Services.REGISTRY.graphBlock().defaultBlockState(), Block.UPDATE_ALL);
        // Rendering each graph records it as drawn, and Ctrl picks its target from these records.
        mc.levelRenderer.renderBlockEntity(GRAPH);
        mc.levelRenderer.renderBlockEntity(aside);
        mc.levelRenderer.renderBlockEntity(behind);
        standAt(0.5, 64.5 - 1.62, -19.5, -60, 10); // looking left of GRAPH, so aside is nearer the crosshair

        mc.getWindow().setKeyDown(LEFT_CTRL, true);
        mc.tick();
        // aside's centre is 12 east and 20 north of the eye: yaw atan2(-12, 20), pitch 0
        assertEquals((float) Math.toDegrees(Math.atan2(-12, 20)), mc.player.getYRot(), 1e-4);
        assertEquals(0f, mc.player.getXRot(), 1e-4);
        // The previous-tick yaw is given the same value, so the turn is complete within this tick
        // and nothing between the old and new yaw is interpolated.
        assertEquals(mc.player.getYRot(), mc.player.yRotO);

        release();
        Thread.sleep(8100); // every observation is now too old
        mc.levelRenderer.renderBlockEntity(behind);
        // Only behind was drawn again after the wait. It lies at z -40, about 20 blocks behind the
        // eye at z -19.5, so Ctrl finds no target and the view keeps yaw 0 and pitch 0.
        standAt(0.5, 64.5 - 1.62, -19.5, 0, 0);
        mc.getWindow().setKeyDown(LEFT_CTRL, true);
        mc.tick();
        assertEquals(0f, mc.player.getYRot());
        assertEquals(0f, mc.player.getXRot());
    }
}
