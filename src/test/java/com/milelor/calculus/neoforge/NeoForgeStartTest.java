/*
 * Loads the mod on the NeoForge client, starts a local world and places one graph block at POS,
 * which every test shares through the static server. The tests check that loading registered the
 * graph's block, item, block entity type, tab, payload and renderer. They also check that an
 * update sent through Services.NETWORK reaches the server and client block entities, that far or
 * spawn-protected senders change nothing, and that one tick with use held opens the config screen.
 */
package com.milelor.calculus.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.milelor.calculus.block.GraphBlockEntity;
import com.milelor.calculus.client.ClientHooks;
import com.milelor.calculus.client.screen.GraphConfigScreen;
import com.milelor.calculus.math.GraphConfig;
import com.milelor.calculus.network.UpdateGraphPayload;
import com.milelor.calculus.platform.Services;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Block;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NeoForgeStartTest {
    private static final BlockPos POS = new BlockPos(2, 64, 2);
    private static MinecraftServer server;

    @BeforeAll
    static void start() {
        ModLoader.load(Dist.CLIENT);
        server = Minecraft.getInstance().startLocalWorld();
        server.overworld().setBlock(POS, Services.REGISTRY.graphBlock().defaultBlockState(), Block.UPDATE_ALL);
    }

    @Test
    void startRegistersTheGraphAndItsClientParts() {
        Identifier id = Identifier.fromNamespaceAndPath("calculus", "graph_block");
        // One instance must come back from the NeoForge holder, from Services and from each
        // built-in registry, so the platform service and the registration agree.
        assertSame(CalculusNeoForge.GRAPH_BLOCK.get(), Services.REGISTRY.graphBlock());
        assertSame(Services.REGISTRY.graphBlock(), BuiltInRegistries.BLOCK.getValue(id));
        assertSame(Services.REGISTRY.graphItem(), BuiltInRegistries.ITEM.getValue(id));
        assertSame(Services.REGISTRY.graphBlockEntityType(), BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(id));
        assertEquals(List.of(Services.REGISTRY.graphItem()), BuiltInRegistries.CREATIVE_MODE_TAB
                .getValue(Identifier.fromNamespaceAndPath("calculus", "main")).getDisplayItems());
        assertNotNull(PayloadRegistrar.toServer(UpdateGraphPayload.TYPE));
        assertNotNull(BlockEntityRenderers.getProvider(Services.REGISTRY.graphBlockEntityType()));

        Minecraft mc = Minecraft.getInstance();
        // The block entity is read from the client level, so the block placed in start must
        // already be there.
        ClientHooks.openGraphScreen((GraphBlockEntity) mc.level.getBlockEntity(POS));
        assertInstanceOf(GraphConfigScreen.class, mc.screen);
    }

    @Test
    void aSentEditReachesTheServerAndComesBackToTheClient() {
        GraphConfig edited = GraphConfig.DEFAULT.withScale(6.0, 1.5).withShowAxes(false);
        Services.NETWORK.sendGraphUpdate(POS, edited);
        assertEquals(edited, ((GraphBlockEntity) server.overworld().getBlockEntity(POS)).config());
        assertEquals(edited, ((GraphBlockEntity) Minecraft.getInstance().level.getBlockEntity(POS)).config());
    }

    @Test
    void anEditFromBeyondLongReachOrUnderSpawnProtectionIsIgnored() {
        GraphBlockEntity graph = (GraphBlockEntity) server.overworld().getBlockEntity(POS);
        // The stored config is read first rather than assumed to be DEFAULT, so the result holds
        // whether or not the other edit test ran earlier.
        GraphConfig before = graph.config();
        server.player().setPos(POS.getX() + 300, POS.getY(), POS.getZ());
        Services.NETWORK.sendGraphUpdate(POS, GraphConfig.DEFAULT.withScale(3, 3));
        // Protection of 16 is tried from the origin, then reset to 0 because the world is shared
        // with the other tests.
        server.player().setPos(0, 0, 0);
        server.overworld().setSpawnProtection(16);
        Services.NETWORK.sendGraphUpdate(POS, GraphConfig.DEFAULT.withScale(5, 5));
        server.overworld().setSpawnProtection(0);
        assertEquals(before, graph.config());
    }

    @Test
    void theClientTickRunsTheLongReachUse() {
        Minecraft mc = Minecraft.getInstance();
        // A screen left open by another test is cleared, so only this tick can make the assertion
        // pass.
        mc.setScreen(null);
        // The eye sits 1.62 above the feet, so it is at the block's centre height, and at z =
        // -17.5 it is 19.5 blocks from the block's near face.
        mc.player.setPos(POS.getX() + 0.5, POS.getY() + 0.5 - 1.62, POS.getZ() - 19.5);
        mc.options.keyUse.setDown(true);
        mc.tick();
        assertInstanceOf(GraphConfigScreen.class, mc.screen);
    }
}
