/*
 * Checks what using a placed graph block does on the client and on the server, in one shared local
 * world started with the Fabric launcher. An empty or non-block hand opens the editor on the
 * client, sneaking cycles the first function's method, and a held block sets or clears every
 * layer's texture. Before each test the block is placed again and the server player's action-bar
 * messages are cleared. The client player is also reset to standing, with an empty hand and no
 * screen, so lastMessage and the configs reflect only that test. Comparing serverConfig with
 * clientConfig checks that a change made on use reaches the client copy.
 */
package com.milelor.calculus.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.milelor.calculus.client.screen.GraphConfigScreen;
import com.milelor.calculus.math.CalculusMethod;
import com.milelor.calculus.math.FunctionLayer;
import com.milelor.calculus.math.GraphConfig;
import com.milelor.calculus.platform.Services;

import java.util.List;

import net.fabricmc.loader.FabricLauncher;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GraphBlockUseTest {
    private static final BlockPos POS = new BlockPos(3, 64, 3);
    private static final Minecraft mc = Minecraft.getInstance();
    private static MinecraftServer server;

    @BeforeAll
    static void start() {
        FabricLauncher.launch();
        server = mc.startLocalWorld();
    }

    @BeforeEach
    void placeGraph() {
        server.overworld().setBlock(POS, Services.REGISTRY.graphBlock().defaultBlockState(), Block.UPDATE_ALL);
        server.player().getActionBarMessages().clear();
        mc.player.setShiftKeyDown(false);
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        mc.setScreen(null);
    }

    private static GraphConfig serverConfig() {
        return ((GraphBlockEntity) server.overworld().getBlockEntity(POS)).config();
    }

    private static GraphConfig clientConfig() {
        return ((GraphBlockEntity) mc.level.getBlockEntity(POS)).config();
    }

    private static String lastMessage() {
        List<?> messages = server.player().getActionBarMessages();
        // Takes the newest action-bar message. With an empty list the index is -1 and get throws,
        // so it is called only after a use that reports something.
        return messages.get(messages.size() - 1).toString();
    }

    @Test
    void emptyHandOpensTheEditorOnTheClientOnly() {
        assertEquals(InteractionResult.SUCCESS, mc.useOn(POS));
        assertInstanceOf(GraphConfigScreen.class, mc.screen);
        mc.setScreen(null);
        // The server side of the same use answers CONSUME, opens nothing and leaves the config at
        // its default.
        assertEquals(InteractionResult.CONSUME, server.useOn(POS));
        assertNull(mc.screen);
        assertEquals(GraphConfig.DEFAULT, serverConfig());
    }

    @Test
    void withoutAGraphEntityTheUseIsPassedOn() {
        BlockPos empty = new BlockPos(40, 64, 40);
        // Calls use straight on the block state at a spot where no graph was placed, so there is
        // no GraphBlockEntity to act on.
        assertEquals(InteractionResult.PASS, Services.REGISTRY.graphBlock().defaultBlockState()
                .use(mc.level, mc.player, new BlockHitResult(empty, HitResult.Type.BLOCK)));
    }

    @Test
    void sneakUseCyclesFunctionOnesMethodAndWrapsAfterShell() {
        mc.player.setShiftKeyDown(true);
        assertEquals(InteractionResult.SUCCESS, mc.useOn(POS));
        // One sneak-use moves the default layer's method on to TRAPEZOID. The message numbers the
        // layer from 1 and names the method by its display name.
        assertEquals(CalculusMethod.TRAPEZOID, serverConfig().functions().get(0).method());
        assertEquals(serverConfig(), clientConfig());
        assertEquals("Function 1 method: Trapezoid", lastMessage());
        assertNull(mc.screen);

        for (int i = 0; i < 4; i++) mc.useOn(POS); // disk, washer, shell, then round
        // After shell the cycle wraps to RIEMANN_LEFT, not back to the method the layer started
        // with.
        assertEquals(CalculusMethod.RIEMANN_LEFT, clientConfig().functions().get(0).method());
        assertEquals("Function 1 method: Riemann (left)", lastMessage());
    }

    @Test
    void aHeldBlockSetsEveryLayersTextureAndTheGraphBlockClearsIt() {
        // Gives the config two layers first, so the assertions below show the held block reaching
        // every layer, not just the first.
        Services.NETWORK.sendGraphUpdate(POS, GraphConfig.DEFAULT.addFunction(FunctionLayer.DEFAULT.withFunction("x")));
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STONE));
        assertEquals(InteractionResult.SUCCESS, mc.useOn(POS));
        assertEquals(List.of("minecraft:stone", "minecraft:stone"),
                clientConfig().functions().stream().map(FunctionLayer::textureBlockId).toList());
        assertEquals("Graph texture: minecraft:stone", lastMessage());
        assertNull(mc.screen);

        // The graph item is itself a block item, yet using it clears the texture to the empty
        // string on every layer instead of setting one.
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Services.REGISTRY.graphItem()));
        mc.useOn(POS);
        assertEquals(List.of("", ""), serverConfig().functions().stream().map(FunctionLayer::textureBlockId).toList());
        assertEquals("Graph texture cleared", lastMessage());
    }

    @Test
    void aNonBlockItemActsAsAnEmptyHand() {
        // A stick has no block to take a texture from, so the use falls through to opening the
        // editor and changes nothing.
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
        assertEquals(InteractionResult.SUCCESS, mc.useOn(POS));
        assertInstanceOf(GraphConfigScreen.class, mc.screen);
        assertEquals(GraphConfig.DEFAULT, serverConfig());
    }
}
